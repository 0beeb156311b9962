/*
 * Lays out a "more products" screen whose rows carry their own view type. Each shop-list row holds
 * a nested RecyclerView that shows that row's shop list as a two-column grid through
 * ProductMoreAdapter. The adapter extends UltimateViewAdapter but supplies no header or footer
 * holders, so only the two-argument onCreateViewHolder produces rows. Item ids are positions, and
 * setDataList swaps in a new list and redraws everything.
 */
package com.zalvolio.sitech.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.ProductMoreContent;
import com.zalvolio.sitech.view.SwipeItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Each row's type comes from the item's own getViewType. Only VIEW_TYPE_SHOP_LIST gets a content holder; other types get an empty one.
 */
public class ProductMoreAdapter2 extends UltimateViewAdapter<UltimateRecyclerviewViewHolder> {

    /**
     * Must match the value that ProductMoreContent.getViewType returns for rows that hold a shop
     * list. Any other value falls to the empty holder.
     */
    public static final int VIEW_TYPE_SHOP_LIST = 1006;

    public static final int VIEW_TYPE_OTHER = 1007;

    private List<ProductMoreContent> productList;

    private Context context;

    private Activity activity;

    private LayoutInflater inflater;

    private List<SwipeItemLayout> swipeLayouts = new ArrayList<>();

    private OnItemClickListener itemClickListener = null;

    public ProductMoreAdapter2(Context mContext, List<ProductMoreContent> dataList) {
        // The constructor needs an Activity, because the cast throws for any other Context. The
        // context field is not set here.
        activity = (Activity) mContext;
        this.productList = dataList;
        // Stable ids come from getItemId, which returns the position. An item's id is therefore
        // its index, not something tied to the item.
        setHasStableIds(true);
    }

    @Override
    public int getAdapterItemCount() {
        return productList == null ? 0 : productList.size();
    }

    @Override
    public int getItemViewType(int position) {

        // An empty or null list, or a null element, falls back to the base class view type. That
        // type is not VIEW_TYPE_SHOP_LIST, so the row gets the empty holder.
        if (productList != null && productList.size() > 0) {
            if (productList.get(position) == null) {
                return super.getItemViewType(position);
            }

            return productList.get(position).getViewType();
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    /**
     * Header and footer hooks return no holder, and no header id is set apart, so the adapter
     * relies on having no header or footer views.
     */
    @Override
    public UltimateRecyclerviewViewHolder onCreateViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public UltimateRecyclerviewViewHolder newFooterHolder(View view) {
        return null;
    }

    @Override
    public UltimateRecyclerviewViewHolder newHeaderHolder(View view) {
        return null;
    }

    @Override
    public long generateHeaderId(int position) {
        // Every position reports header id 0.
        return 0;
    }

    @Override
    public void onBindViewHolder(final UltimateRecyclerviewViewHolder holder, final int position) {
        if (holder instanceof ShopListViewHolder) {
            // Each bind builds a new two-column grid manager and a new ProductMoreAdapter for that
            // row's shop list. A recycled holder therefore never shows the previous row's
            // products.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 2);
            ((ShopListViewHolder) holder).shopList.setLayoutManager(gridLayoutManager);
            ((ShopListViewHolder) holder).shopList.setAdapter(new ProductMoreAdapter(activity,  productList.get(position).getShopList()));
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the same as the position, so moving or inserting items changes the ids of the
        // rows that follow.
        return position;
    }


    @NonNull
    @Override
    public UltimateRecyclerviewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The context field is set from the parent only when no activity is held. The inflater
        // below is always built from the activity.
        if (activity == null) {
            context = parent.getContext();
        }

        // The inflater is created on first use and reused for every later row.
        if (inflater == null) {
            inflater = LayoutInflater.from(activity);
        }
        View view;
        switch (viewType) {
            case VIEW_TYPE_SHOP_LIST:
                //产品列表
                view = inflater.inflate(R.layout.listitem_content, parent, false);
                // The layout must contain a RecyclerView with id rv, or shopList is null when it
                // is bound.
                return new ShopListViewHolder(view);
            default:
                break;
        }
        // Any type other than the shop list gets a bare View with no content, so those rows show
        // nothing.
        return new EmptyViewHolder(new View(parent.getContext()));
    }

    /**
     * The lookups throw if the layout uses other view classes for these ids.
     */
    public class ProductViewHolder extends UltimateRecyclerviewViewHolder {
        private ImageView icon;
        private TextView title;
        private TextView subTitle;
        private TextView price;
        private LinearLayout layoutRoot;
        private View leftLine;

        public ProductViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.id_iv_img);
            title = itemView.findViewById(R.id.id_tv_title);
            subTitle = itemView.findViewById(R.id.id_tv_sub_title);
            price = itemView.findViewById(R.id.id_tv_price);
            layoutRoot = itemView.findViewById(R.id.id_llayout_root);
            leftLine = itemView.findViewById(R.id.id_left_line);
        }
    }

    /**
     * The listener receives the clicked view and its adapter position.
     */
    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    private class EmptyViewHolder extends UltimateRecyclerviewViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class ShopListViewHolder extends UltimateRecyclerviewViewHolder {
        RecyclerView shopList;

        public ShopListViewHolder(View itemView) {
            super(itemView);
            shopList = itemView.findViewById(R.id.rv);
        }
    }

    public void setItemClickListener(OnItemClickListener listener) {
        // The listener is only stored here.
        this.itemClickListener = listener;
    }

    /**
     * The list reference is replaced, not copied, and notifyDataSetChanged rebinds every row.
     * Passing null gives a list with no rows.
     */
    public void setDataList(List<ProductMoreContent> dataList) {
        this.productList = dataList;
        this.notifyDataSetChanged();
    }
}
