/*
 * Shows keyword-search product results through UltimateViewAdapter. Rows come from shopList, which
 * setListData takes from the first ProductForKeyContent, so nothing shows until that method has
 * run. Each bound row shows the image, names and a display price (price minus any promotion
 * discount). Depending on the promotion, it adds a struck-through original price, a promotion tag
 * and ad words. A tap opens the product page through JumpUtil. Header and footer hooks build
 * nothing, and item ids equal positions.
 */
package com.zalvolio.sitech.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.ProductForKey;
import com.zalvolio.sitech.model.bean.ProductForKeyContent;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.mall.ProductClassifyActivity;
import com.zalvolio.sitech.util.JumpUtil;
import com.zalvolio.sitech.util.NumberFormatUtils;
import com.zalvolio.sitech.util.TextHighlighter;
import com.zalvolio.sitech.view.SwipeItemLayout;

import java.util.ArrayList;
import java.util.List;

import common.StringUtils;

public class ProductForKeyAdapter2 extends UltimateViewAdapter<UltimateRecyclerviewViewHolder> {
    private List<SwipeItemLayout> selectedLayouts = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    private OnItemClickListener listener = null;
    private List<ProductForKeyContent> listData;
    public static final int VIEW_TYPE_PRODUCT = 1006;
    public static final int VIEW_TYPE_FOOTER = 1007;
    private List<ProductForKey.Shop> shopList;
    private Activity activity;

    public ProductForKeyAdapter2(Context context, List<ProductForKeyContent> listData) {
        // The context must be an Activity. It is used for Glide loads and, cast further to
        // BaseActivity, for opening product pages.
        activity = (Activity) context;
        this.listData = listData;
        // Stable ids combine with getItemId returning the position, so an id follows the slot, not
        // the product.
        this.setHasStableIds(true);
    }

    @Override
    public UltimateRecyclerviewViewHolder newHeaderHolder(View view) {
        // No header or footer holders are built; these hooks return null.
        return null;
    }

    @Override
    public UltimateRecyclerviewViewHolder newFooterHolder(View view) {
        return null;
    }

    @Override
    public UltimateRecyclerviewViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_product_for_key, viewGroup, false);
        // Every product row uses the same layout and holder type.
        return new PromotionViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

    }

    @Override
    public void onBindViewHolder(final UltimateRecyclerviewViewHolder holder, final int position) {
        // Rows index shopList, whose size getAdapterItemCount reports, rather than listData.
        final ProductForKey.Shop shop = shopList.get(position);
        if (shop == null) {
            return;
        }

        if (holder instanceof PromotionViewHolder) {
            PromotionViewHolder promotionHolder = (PromotionViewHolder) holder;

            com.bumptech.glide.Glide.with(activity).load(shop.getImg())
                    .centerCrop()
                    .placeholder(R.drawable.default_img)
                    .dontAnimate()
                    .into(promotionHolder.image);

            promotionHolder.title.setText(shop.getSpuName());
            promotionHolder.subTitle.setText(shop.getSpuExName());

            promotionHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast needs the activity to be a BaseActivity. The URL is formatted from
                    // PRODUCT_VIEW_URL with the shop's spuNo as both arguments.
                    JumpUtil.openUrl((BaseActivity) activity,
                            String.format(ProductClassifyActivity.PRODUCT_VIEW_URL, shop.getSpuNo(), shop.getSpuNo()));
                }
            });

            // Example: price 100.0 with a promotion discount of 20.0 passes 80.0 to
            // formatTwoDecimals.
            promotionHolder.price.setText("¥" + NumberFormatUtils.formatTwoDecimals(getDisplayPrice(shop)));
            // Both promotion views are hidden first because holders are recycled; the checks below
            // turn them back on only when they apply.
            promotionHolder.activityTag.setVisibility(View.GONE);
            promotionHolder.realPrice.setVisibility(View.GONE);

            if (shop.getSpuPromotionVO() != null && 2 == shop.getSpuPromotionVO().getType()) {
                // setFlags replaces the paint's flags with strike-through plus anti-aliasing
                // rather than adding to them.
                promotionHolder.realPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //设置中间横线
                promotionHolder.realPrice.setVisibility(View.VISIBLE);
                // The struck-through text shows the undiscounted price, next to the discounted
                // price above.
                promotionHolder.realPrice.setText("¥" + NumberFormatUtils.formatTwoDecimals(shop.getPrice()));
            }

            // The tag is shown for any promotion, whatever its type.
            if (shop.getSpuPromotionVO() != null) {
                promotionHolder.activityTag.setVisibility(View.VISIBLE);
                TextHighlighter.applyPromotionTag(activity,
                        promotionHolder.activityTag, shop.getSpuPromotionVO()
                                .getTag(), shop.getSpuPromotionVO().getType());
            }

            // Reset for recycled holders; the ad words are shown only when a promotion has
            // non-empty ad words.
            promotionHolder.saleTag.setVisibility(View.GONE);

            if (shop.getSpuPromotionVO() != null && !StringUtils.isEmpty(shop.getSpuPromotionVO().getAdwords())) {
                promotionHolder.saleTag.setVisibility(View.VISIBLE);
                promotionHolder.saleTag.setText(shop.getSpuPromotionVO().getAdwords());
            }
        }
    }

    @Override
    public int getAdapterItemCount() {
        return shopList == null ? 0 : shopList.size();
    }

    @Override
    public long generateHeaderId(int position) {
        return 0;
    }


    /**
     * Holds the views of one product row, including the sale and activity tags and the
     * struck-through price.
     */
    private class PromotionViewHolder extends UltimateRecyclerviewViewHolder {
        private ImageView image;
        private TextView title;
        private TextView subTitle;
        private TextView price;
        private LinearLayout rootLayout;
        private TextView saleTag;
        private TextView activityTag;
        private TextView realPrice;

        public PromotionViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.id_iv_img);
            title = itemView.findViewById(R.id.id_tv_title);
            subTitle = itemView.findViewById(R.id.id_tv_sub_title);
            price = itemView.findViewById(R.id.id_tv_price);
            rootLayout = itemView.findViewById(R.id.id_llayout_root);
            saleTag = itemView.findViewById(R.id.id_tv_sale);
            activityTag = itemView.findViewById(R.id.id_tv_activity);
            realPrice = itemView.findViewById(R.id.id_tv_price_real);
        }
    }

    private class FooterViewHolder extends UltimateRecyclerviewViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class EmptyViewHolder extends UltimateRecyclerviewViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class ProductViewHolder extends UltimateRecyclerviewViewHolder {
        private ImageView image;
        private TextView title;
        private TextView subTitle;
        private TextView price;
        private LinearLayout rootLayout;
        private View leftLine;

        public ProductViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.id_iv_img);
            title = itemView.findViewById(R.id.id_tv_title);
            subTitle = itemView.findViewById(R.id.id_tv_sub_title);
            price = itemView.findViewById(R.id.id_tv_price);
            rootLayout = itemView.findViewById(R.id.id_llayout_root);
            leftLine = itemView.findViewById(R.id.id_left_line);
        }
    }

    private class RecyclerViewHolder extends UltimateRecyclerviewViewHolder {
        RecyclerView recyclerView;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.rv);
        }
    }

    /**
     * 获取展示的价格
     */
    private double getDisplayPrice(ProductForKey.Shop data) {
        // A null shop yields 0.
        if (data == null) {
            return 0;
        }
        //没有促销活动
        if (data.getSpuPromotionVO() == null) {
            // Without a promotion the list price is shown unchanged.
            return data.getPrice();
        }
        //有促销活动

        return data.getPrice() - data.getSpuPromotionVO().getDiscount();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        // Returns the position as the stable id.
        return position;
    }

    /**
     * listData is always replaced. shopList comes from the first entry when it exists.
     * Otherwise shopList is cleared, so no shops are shown after the redraw.
     */
    public void setListData(List<ProductForKeyContent> listData) {
        this.listData = listData;

        // Entries after the first are not read.
        if (listData != null && listData.size() > 0 && listData.get(0) != null) {
            shopList = listData.get(0).getShopList();
        } else {
            shopList = null;
        }


        // A full redraw is needed because the row count can change completely when shopList is
        // swapped.
        this.notifyDataSetChanged();
    }
}
