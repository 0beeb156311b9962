/*
 * Binds category products into a grid of image cards, each with a Glide-loaded image, a formatted
 * title, a subtitle and a trimmed price. Tapping a card opens the product page built from its
 * spuNo and skuNo. Two bottom views are switched by list size and position, so exactly one of them
 * is visible on each bound card. A null list counts as zero rows.
 */
package com.zalvolio.sitech.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.GetCategory;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.mall.ProductClassifyActivity;
import com.zalvolio.sitech.util.JumpUtil;
import com.zalvolio.sitech.util.NumberFormatUtils;
import com.zalvolio.sitech.util.TextHighlighter;

import java.util.List;

/**
 * description: 商品分类适配器
 */
public class ShopAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<GetCategory.Shop> shopList;

    public ShopAdapter(Context context, List<GetCategory.Shop> dataList) {
        this.context = context;
        this.shopList = dataList;
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so onBindViewHolder is not reached without a list.
        return shopList == null ? 0 : shopList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final GetCategory.Shop shop = shopList.get(position);
        if (shop == null) {
            return;
        }
        if (holder instanceof ShopViewHolder) {
            ShopViewHolder viewHolder = (ShopViewHolder) holder;
            // Example: with 2 items both show bottomTwo. With 5 items, positions 0 to 2 show
            // bottomOne and positions 3 and 4 show bottomTwo.
            if (shopList != null && shopList.size() <= 2) {
                viewHolder.bottomOne.setVisibility(View.GONE);
                viewHolder.bottomTwo.setVisibility(View.VISIBLE);
            } else {
                if (position > 2) {
                    viewHolder.bottomOne.setVisibility(View.GONE);
                    viewHolder.bottomTwo.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.bottomOne.setVisibility(View.VISIBLE);
                    viewHolder.bottomTwo.setVisibility(View.GONE);
                }

            }

            // The image is fitted inside the view, with a default placeholder while it loads and
            // no animation.
            com.bumptech.glide.Glide.with(context).load(shop.getImg())
                    .fitCenter()
                    .placeholder(R.drawable.default_img)
                    .dontAnimate()
                    .into(viewHolder.image);

            viewHolder.title.setText(TextHighlighter.formatTitle(shop.getSpuName()));
            viewHolder.subTitle.setText(shop.getSpuExName());
            // The price is shown without a currency symbol, as formatTrimmed returns it.
            viewHolder.price.setText(NumberFormatUtils.formatTrimmed(shop.getPrice()));

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The context must be a BaseActivity or the cast throws on tap. The URL takes
                    // the spuNo and then the skuNo.
                    JumpUtil.openUrl((BaseActivity) context,
                            String.format(ProductClassifyActivity.PRODUCT_VIEW_URL, shop.getSpuNo(), shop.getSkuNo()));
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only ShopViewHolder is ever created, so the instanceof check in onBindViewHolder passes
        // for every row.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_good_product_fragment_img, parent, false);
        return new ShopViewHolder(view);
    }


    /**
     * Caches the card's views, including the two bottom views whose visibility is set on every
     * bind.
     */
    private class ShopViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;
        TextView subTitle;
        TextView price;

        View bottomOne;
        View bottomTwo;

        public ShopViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv);
            title = itemView.findViewById(R.id.id_tv_title);
            subTitle = itemView.findViewById(R.id.id_tv_sub_title);
            price = itemView.findViewById(R.id.id_tv_price);
            bottomOne = itemView.findViewById(R.id.id_bottom1);
            bottomTwo = itemView.findViewById(R.id.id_bottom2);
        }
    }
}
