/*
 * Binds a list of AdvV2 ads into product-style image cards. Each bind loads the image from
 * getAdCode with Glide, shows the ad name and key, and shows a price from the attached
 * MallProductItemBean only when it is positive. It also toggles a left divider by position, paints
 * the row background and hands taps to AdvJumpHelper. A null list counts as zero rows.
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

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.MallProductItemBean;
import com.zalvolio.sitech.model.bean.adv_recommend.AdvV2;
import com.zalvolio.sitech.util.AdvJumpHelper;
import com.zalvolio.sitech.util.NumberFormatUtils;

import java.util.List;

/**
 * description:商城广告位适配器
 */
public class AdvAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<AdvV2> dataList;

    public AdvAdapter(Context context, List<AdvV2> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so onBindViewHolder is never reached while dataList is
        // null.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // A null entry returns early, which leaves the recycled holder showing whatever it was
        // last bound to.
        final AdvV2 adv = dataList.get(position);
        if (adv == null) {
            return;
        }
        // onCreateViewHolder only ever returns AdvViewHolder, so this check passes for every
        // holder this adapter creates.
        if (holder instanceof AdvViewHolder) {
            AdvViewHolder viewHolder = (AdvViewHolder) holder;
            // The ad code is used as the image source, fitted inside the view with no crossfade.
            com.bumptech.glide.Glide.with(context).load(adv.getAdCode())
                    .fitCenter()
                    .dontAnimate()
                    .into(viewHolder.image);
            viewHolder.title.setText(adv.getAdName());
            viewHolder.subTitle.setText(adv.getAdKey());
            // The price is cleared first because holders are recycled; without this, a row with no
            // positive price would keep the previous row's price.
            viewHolder.price.setText("");
            if (adv.getExtraInfo() != null) {
                MallProductItemBean extraInfo = adv.getExtraInfo();
                // The price is written only when it is positive. Zero, a negative price or missing
                // extra info leaves the price text empty.
                if (extraInfo != null && extraInfo.getPrice() > 0) {
                    viewHolder.price.setText("¥" + NumberFormatUtils
                            .parseAndFormat(String.valueOf(extraInfo.getPrice())));
                }
            }
            // Both branches set the divider's visibility, because a recycled view would otherwise
            // keep the state from its earlier position.
            if (NumberFormatUtils.isOdd(position)) {
                viewHolder.leftLine.setVisibility(View.VISIBLE);
            } else {
                viewHolder.leftLine.setVisibility(View.GONE);
            }
            viewHolder.rootLayout.setBackgroundColor(adv.getBgColorResId());
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click uses the adv captured at this bind, not a position looked up
                    // later.
                    AdvJumpHelper.handleAdvJump(context, adv);
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_good_product_img, parent, false);
        return new AdvViewHolder(view);
    }


    /**
     * Caches the card's child views once per inflated layout, so binding does no view lookups.
     */
    private class AdvViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView title;
        TextView subTitle;
        TextView price;
        LinearLayout rootLayout;
        View leftLine;

        public AdvViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv);
            title = itemView.findViewById(R.id.id_tv_title);
            subTitle = itemView.findViewById(R.id.id_tv_sub_title);
            price = itemView.findViewById(R.id.id_tv_price);
            rootLayout = itemView.findViewById(R.id.id_llayout_root);
            leftLine = itemView.findViewById(R.id.id_left_line);
        }
    }
}
