/*
 * Shows ProductForKey.Shop entries as product cards in a RecyclerView, with every row using the
 * same hot-product layout. Each bind loads the image and sets the names and a discount-adjusted
 * price. It may also show a struck-through list price, a promotion tag and advertising text, and
 * it wires a click that opens the product page. The shop list is held by reference and swapped
 * through setData, and a null list shows zero rows. Clicks cast the Context to BaseActivity, so
 * the adapter needs such an activity.
 */
package com.zalvolio.sitech.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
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

import app.util2.Logger2;

import common.StringUtils;

public class HotProductAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<ProductForKey.Shop> shops;

    public HotProductAdapter(Context context, List<ProductForKey.Shop> dataList) {
        this.mContext = context;
        shops = dataList;
    }

    /**
     * Subtracts the promotion discount from the list price when a promotion exists, and otherwise
     * returns the list price; a null shop gives 0. For example, price 100 with discount 15 gives
     * 85.
     */
    private double getActualPrice(ProductForKey.Shop data) {
        double price = 0;
        if (data == null) {
            return price;
        }
        if (data.getSpuPromotionVO() == null) {
            price = data.getPrice();
        } else {
            price = data.getPrice() - data.getSpuPromotionVO().getDiscount();
        }
        return price;
    }

    @Override
    public int getItemCount() {
        return shops == null ? 0 : shops.size();
    }

    /**
     * Each shop supplies its own view type, and null entries fall back to the default.
     * onCreateViewHolder ignores the type, so all rows share one layout.
     */
    @Override
    public int getItemViewType(int position) {
        if (shops != null && shops.size() > 0 && shops.get(position) != null) {
            return shops.get(position).getViewType();
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Log.d("", "" + position);
        Logger2.log("", "" + shops.size());
        // shops is non-null here because getItemCount reports 0 for a null list, so no bind
        // happens. A null entry returns early and leaves the holder as it was.
        final ProductForKey.Shop shop = shops.get(position);
        if (shop == null) {
            return;
        }

        if (holder instanceof HotProductViewHolder) {
            HotProductViewHolder hotProductViewHolder = (HotProductViewHolder) holder;

            // Set in both branches because a recycled holder keeps the visibility of its previous
            // row.
            if (NumberFormatUtils.isOdd(position)) {
                hotProductViewHolder.leftLine.setVisibility(View.VISIBLE);
            } else {
                hotProductViewHolder.leftLine.setVisibility(View.GONE);
            }


            Glide.with(mContext)
                    .load(shop.getImg())
                    .centerCrop()
                    .placeholder(R.drawable.default_img)
                    .dontAnimate()
                    .into(hotProductViewHolder.image);

            hotProductViewHolder.title.setText(shop.getSpuName());
            hotProductViewHolder.subTitle.setText(shop.getSpuExName());
            hotProductViewHolder.price.setText(""+NumberFormatUtils.formatTwoDecimals(getActualPrice(shop)));
            hotProductViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both format slots receive spuNo. The cast throws ClassCastException at click
                    // time if mContext is not a BaseActivity.
                    JumpUtil.jumpTo((BaseActivity) mContext, String.format(ProductClassifyActivity.PRODUCT_VIEW_URL, shop.getSpuNo(), shop.getSpuNo()));
                }
            });

            // Both promotion views are hidden first so a recycled holder does not keep showing
            // them for a row without a promotion.
            hotProductViewHolder.activity.setVisibility(View.GONE);
            hotProductViewHolder.realPrice.setVisibility(View.GONE);
            // Promotion type 2 shows the list price struck through next to the discounted price;
            // any other promotion shows its tag through TextHighlighter instead. setFlags replaces
            // all paint flags, and the strike stays on that paint, which does no harm because
            // realPrice is hidden on other rows.
            if (shop.getSpuPromotionVO() != null && 2 == shop.getSpuPromotionVO().getType()) {
                hotProductViewHolder.realPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                hotProductViewHolder.realPrice.setVisibility(View.VISIBLE);
                hotProductViewHolder.realPrice.setText(""+NumberFormatUtils.formatTwoDecimals(shop.getPrice()));
            } else {
                if (shop.getSpuPromotionVO() != null) {
                    hotProductViewHolder.activity.setVisibility(View.VISIBLE);
                    TextHighlighter.highlight(mContext, hotProductViewHolder.activity, shop.getSpuPromotionVO().getTag(), shop.getSpuPromotionVO().getType());
                }
            }

            hotProductViewHolder.sale.setVisibility(View.GONE);
            if (shop.getSpuPromotionVO() != null) {
                // Shown only for a non-empty adwords text; otherwise the reset above keeps it
                // hidden.
                if (!StringUtils.isEmpty(shop.getSpuPromotionVO().getAdwords())) {
                    hotProductViewHolder.sale.setVisibility(View.VISIBLE);
                    hotProductViewHolder.sale.setText(shop.getSpuPromotionVO().getAdwords());
                }
            }

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_for_key_hot, parent, false);
        return new HotProductViewHolder(view);
    }

    private class HotProductViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView title;
        private TextView subTitle;
        private TextView price;
        private LinearLayout root;
        private TextView sale;
        private TextView activity;
        private TextView realPrice;
        private View leftLine;

        public HotProductViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.id_iv_img);
            title = itemView.findViewById(R.id.id_tv_title);
            subTitle = itemView.findViewById(R.id.id_tv_sub_title);
            price = itemView.findViewById(R.id.id_tv_price);
            root = itemView.findViewById(R.id.id_llayout_root);
            leftLine = itemView.findViewById(R.id.id_left_line);
            sale = itemView.findViewById(R.id.id_tv_sale);
            activity = itemView.findViewById(R.id.id_tv_activity);
            realPrice = itemView.findViewById(R.id.id_tv_price_real);
        }
    }
    /**
     * Replaces the list reference without copying it and rebinds all rows; null empties the list.
     */
    public void setData(List<ProductForKey.Shop> dataList) {
        shops = dataList;
        notifyDataSetChanged();
    }
}
