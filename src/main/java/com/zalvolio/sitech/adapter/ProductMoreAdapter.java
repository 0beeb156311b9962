/*
 * Shows ProductMore.Shop items as product cards with an image, title, subtitle and price, and
 * opens a product page when a card is tapped. getItemViewType reports each shop's own view type,
 * but onCreateViewHolder builds a ProductViewHolder from item_product_more for every type. So
 * every bound holder goes through the card branch. Position parity decides whether a side line is
 * shown, and the page address is ProductClassifyActivity.PRODUCT_VIEW_URL filled with the shop's
 * spuNo and skuNo.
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
import com.zalvolio.sitech.model.bean.ProductMore;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.mall.ProductClassifyActivity;
import com.zalvolio.sitech.util.JumpUtil;
import com.zalvolio.sitech.util.NumberFormatUtils;

import java.util.List;

public class ProductMoreAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Held by reference; a null list shows no rows.
     */
    private List<ProductMore.Shop> shops;

    public ProductMoreAdapter(Context ctx, List<ProductMore.Shop> data) {
        this.context = ctx;
        this.shops = data;
    }

    @Override
    public int getItemCount() {
        return null == shops ? 0 : shops.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the shop's own view type. A null entry falls back to the default type 0 from super.
        if (shops != null && shops.size() > 0 && shops.get(position) != null) {
            return shops.get(position).getViewType();
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final ProductMore.Shop shop = shops.get(position);
        // Null entries bind nothing, so the recycled card keeps its previous content.
        if (null == shop) {
            return;
        }

        if (holder instanceof ProductViewHolder) {
            final ProductViewHolder productViewHolder = (ProductViewHolder) holder;
            // The divider is shown when NumberFormatUtils.isOdd reports the position odd. For
            // example, positions 1 and 3 show it, while 0 and 2 hide it.
            if (NumberFormatUtils.isOdd(position)) {
                productViewHolder.leftLine.setVisibility(View.VISIBLE);
            } else {
                productViewHolder.leftLine.setVisibility(View.GONE);
            }

            productViewHolder.rootLayout.setBackgroundColor(shop.getBgColorResId());
            // Glide crops the image to the view, shows default_img until it loads, and skips the
            // fade so recycled cards swap images at once.
            Glide.with(context)
                    .load(shop.getImg())
                    .centerCrop()
                    .placeholder(R.drawable.default_img)
                    .dontAnimate()
                    .into(productViewHolder.imageView);

            productViewHolder.titleView.setText(shop.getSpuName());
            productViewHolder.subTitleView.setText(shop.getSpuExName());
            // The price is prefixed with ¥ and formatted by NumberFormatUtils.formatTwoDecimals.
            productViewHolder.priceView.setText("¥" + NumberFormatUtils.formatTwoDecimals(
                    shop.getPrice()));

            productViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The context is cast to BaseActivity when the card is tapped, so the adapter
                    // must be built with a BaseActivity or the tap throws ClassCastException. The
                    // URL's format slots take spuNo first, then skuNo.
                    JumpUtil.jumpTo((BaseActivity) context,
                            String.format(ProductClassifyActivity.PRODUCT_VIEW_URL, shop.getSpuNo(), shop.getSkuNo()));
                }
            });
        }
    }

    @Override
    public @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The same layout and holder are used whatever viewType is asked for.
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_product_more, parent, false);
        return new ProductViewHolder(view);
    }

    /**
     * Caches the image, texts, root layout and side line of one product card.
     */
    private class ProductViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView titleView;
        private TextView subTitleView;
        private TextView priceView;
        private LinearLayout rootLayout;
        private View leftLine;

        public ProductViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.id_iv_img);
            titleView = itemView.findViewById(R.id.id_tv_title);
            subTitleView = itemView.findViewById(R.id.id_tv_sub_title);
            priceView = itemView.findViewById(R.id.id_tv_price);
            rootLayout = itemView.findViewById(R.id.id_llayout_root);
            leftLine = itemView.findViewById(R.id.id_left_line);
        }
    }
}
