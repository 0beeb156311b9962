/*
 * Shows a list of advertisement entries as product cards, loading each image with Glide and
 * filling in the title, subtitle and optional price. Taps are sent to AdvJumpHelper with the
 * tapped entry. Every holder is a ProductViewHolder, since onCreateViewHolder builds no other
 * type.
 */
package com.zalvolio.sitech.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.MallProductItemBean;
import com.zalvolio.sitech.model.bean.adv_recommend.AdvV2;
import com.zalvolio.sitech.util.AdvJumpHelper;
import com.zalvolio.sitech.util.NumberFormatUtils;

import java.util.List;

public class MallHomeAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<AdvV2> advList;

    public MallHomeAdapter(Context context, List<AdvV2> advList) {
        this.context = context;
        this.advList = advList;
    }

    @Override
    public int getItemCount() {
        return advList == null ? 0 : advList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AdvV2 adv = advList.get(position);
        if (adv == null) {
            return;
        }

        if (holder instanceof ProductViewHolder) {

            ProductViewHolder productHolder = (ProductViewHolder) holder;
            // The ad code is used as the image source, fitted inside the view without a fade
            // animation.
            Glide.with(context)
                    .load(adv.getAdCode())
                    .fitCenter()
                    .dontAnimate()
                    .into(productHolder.imageView);
            productHolder.titleView.setText(adv.getAdName());
            productHolder.subTitleView.setText(adv.getAdKey());
            // The price is cleared first so a recycled card never keeps an earlier price. It is
            // set again only when the extra info reports a price above zero; for example, 199
            // becomes the yen sign followed by the formatted number.
            productHolder.priceView.setText("");
            if (adv.getExtraInfo() != null) {

                MallProductItemBean mallProductItemBean = adv.getExtraInfo();
                if (mallProductItemBean != null) {

                    if (mallProductItemBean.getPrice() > 0) {

                        productHolder.priceView.setText("¥" + NumberFormatUtils.parseAndFormat(String.valueOf(mallProductItemBean.getPrice())));
                    }
                }
            }
            // Odd positions show the left divider and even ones hide it: position 1 shows it,
            // while positions 0 and 2 do not.
            if (NumberFormatUtils.isOdd(position)) {
                productHolder.leftLine.setVisibility(View.VISIBLE);
            } else {
                productHolder.leftLine.setVisibility(View.GONE);
            }
            productHolder.rootLayout.setBackgroundColor(adv.getBgColorResId());
            // A new listener is set on every bind, so a tap always reaches the entry currently
            // shown at this position.
            productHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    AdvJumpHelper.handleAdvJump(context,adv);

                }
            });
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_mall_home_good_product_img, parent, false);
        return new ProductViewHolder(view);
    }

    /**
     * Looks up the card's views once at creation, so binding only has to set their contents.
     */
    private class ProductViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView titleView;
        TextView subTitleView;
        TextView priceView;
        LinearLayout rootLayout;
        View leftLine;

        public ProductViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv);
            titleView = itemView.findViewById(R.id.id_tv_title);
            subTitleView = itemView.findViewById(R.id.id_tv_sub_title);
            priceView = itemView.findViewById(R.id.id_tv_price);
            rootLayout = itemView.findViewById(R.id.id_llayout_root);
            leftLine = itemView.findViewById(R.id.id_left_line);
        }
    }
}
