/*
 * Shows ProductForKey.Shop entries as product cards in a RecyclerView, with all rows using one
 * layout. Each bind loads the image with Glide, sets the names and the list price, and wires a
 * click that opens the product page. When a promotion exists, it also shows the promotion's
 * advertising text and highlighted tag. The list is held by reference, and a null list gives zero
 * rows. Clicks need the Context to be a BaseActivity.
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
import com.zalvolio.sitech.model.bean.ProductForKey;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.mall.ProductClassifyActivity;
import com.zalvolio.sitech.util.TextHighlighter;
import com.zalvolio.sitech.util.JumpUtil;
import com.zalvolio.sitech.util.NumberFormatUtils;

import java.util.List;

import common.StringUtils;

public class ProductForKeyAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<ProductForKey.Shop> shops;

    public ProductForKeyAdapter(Context context, List<ProductForKey.Shop> dataList) {
        this.mContext = context;
        shops = dataList;
    }


    @Override
    public int getItemCount() {
        return shops == null ? 0 : shops.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each shop supplies its view type, and null entries get the default. onCreateViewHolder
        // ignores the type.
        if (shops != null && shops.size() > 0 && shops.get(position) != null) {
            return shops.get(position).getViewType();
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // shops is non-null here because getItemCount returns 0 for a null list. A null entry
        // returns early and leaves the holder unchanged.
        final ProductForKey.Shop shop = shops.get(position);
        if (shop == null) {
            return;
        }

        if (holder instanceof ProductViewHolder) {
            ProductViewHolder productViewHolder = (ProductViewHolder) holder;
            // centerCrop fills the image view, default_img shows until the load completes, and
            // dontAnimate skips Glide's transition.
            Glide.with(mContext)
                    .load(shop.getImg())
                    .centerCrop()
                    .placeholder(R.drawable.default_img)
                    .dontAnimate()
                    .into(productViewHolder.image);

            productViewHolder.title.setText(shop.getSpuName());
            productViewHolder.subTitle.setText(shop.getSpuExName());
            // The list price is shown as is, formatted by formatTrimmed; no promotion discount is
            // subtracted.
            productViewHolder.price.setText(""+ NumberFormatUtils.formatTrimmed(shop.getPrice()));

            productViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both format slots get spuNo. The cast throws ClassCastException at click
                    // time if mContext is not a BaseActivity.
                    JumpUtil.jumpTo((BaseActivity) mContext, String.format(ProductClassifyActivity.PRODUCT_VIEW_URL, shop.getSpuNo(), shop.getSpuNo()));
                }
            });

            // Hidden first, then shown only for non-empty adwords, so a recycled holder does not
            // keep the previous row's text.
            productViewHolder.sale.setVisibility(View.GONE);
            if (shop.getSpuPromotionVO() != null) {
                if (!StringUtils.isEmpty(shop.getSpuPromotionVO().getAdwords())) {
                    productViewHolder.sale.setVisibility(View.VISIBLE);
                    productViewHolder.sale.setText(shop.getSpuPromotionVO().getAdwords());
                }
            }

            productViewHolder.activity.setVisibility(View.GONE);
            // Any promotion shows its tag, whatever its type; the type is handed to
            // TextHighlighter.
            if (shop.getSpuPromotionVO() != null) {
                productViewHolder.activity.setVisibility(View.VISIBLE);
                TextHighlighter.highlight(mContext, productViewHolder.activity, shop.getSpuPromotionVO().getTag(), shop.getSpuPromotionVO().getType());
            }

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // attachToRoot is false so RecyclerView attaches the view itself, while the parent still
        // supplies layout params.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_for_key, parent, false);
        return new ProductViewHolder(view);
    }

    private class ProductViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView title;
        private TextView subTitle;
        private TextView price;
        private LinearLayout root;
        private TextView sale;
        private TextView activity;

        public ProductViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.id_iv_img);
            title = itemView.findViewById(R.id.id_tv_title);
            subTitle = itemView.findViewById(R.id.id_tv_sub_title);
            price = itemView.findViewById(R.id.id_tv_price);
            root = itemView.findViewById(R.id.id_llayout_root);
            sale = itemView.findViewById(R.id.id_tv_sale);
            activity = itemView.findViewById(R.id.id_tv_activity);
        }
    }
}
