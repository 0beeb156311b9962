/*
 * Lists product categories in a RecyclerView, where each GetCategory.Info supplies its own view
 * type. TYPE_TITLE rows show an icon, a name and a nested three-column grid of the category's
 * shops; TYPE_AD rows show a single cover image. onCreateViewHolder takes the context and inflater
 * from the first parent it sees, and onBindViewHolder relies on them being set. Tapping a title
 * bar opens ProductMoreActivity for that category. The class also acts as a ViewPager page
 * listener that moves an enabled state across indicator children.
 */
package com.zalvolio.sitech.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.GetCategory;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.mall.ProductMoreActivity;

import java.util.List;

import common.StringUtils;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ViewPager.OnPageChangeListener {
    /**
     * These values are compared against GetCategory.Info.getType(), so the data must use 1001 or
     * 1002 for its rows to get a holder.
     */
    public static final int TYPE_TITLE = 1001;
    public static final int TYPE_AD = 1002;

    private List<GetCategory.Info> categories;

    private LayoutInflater inflater;
    /**
     * Index of the indicator child that is currently enabled; onPageSelected uses it to disable
     * the old one.
     */
    private int currentPage = 0;
    private LinearLayout indicatorLayout;
    private Context context;

    public CategoryAdapter(List<GetCategory.Info> mlist) {
        categories = mlist;
    }

    /**
     * Sends the name as title and the id as a string under categoryIds. context must be a
     * BaseActivity for the cast to work.
     */
    private void openCategory(GetCategory.Info info, View view) {
        Bundle bundle = new Bundle();
        bundle.putString("title", info.getName());
        bundle.putString("categoryIds", "" + info.getId());
        ((BaseActivity) context).launchActivity(ProductMoreActivity.class, bundle);
    }

    @Override
    public int getItemCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each row's type comes straight from its data item rather than from its position.
        if (categories.size() > 0) {
            return categories.get(position).getType();
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final GetCategory.Info info = categories.get(position);
        // Null entries are left unbound, so the recycled holder keeps whatever it showed before.
        if (info == null) {
            return;
        }
        if (holder instanceof CategoryTitleViewHolder) {
            // Only the first row gets the big divider; every later title row gets the small one.
            CategoryTitleViewHolder hold = (CategoryTitleViewHolder) holder;
            // 第一项显示大分割线，其余显示小分割线
            if (position == 0) {
                ((CategoryTitleViewHolder) holder).bigDivider.setVisibility(View.VISIBLE);
                ((CategoryTitleViewHolder) holder).smallDivider.setVisibility(View.GONE);
            } else {
                ((CategoryTitleViewHolder) holder).bigDivider.setVisibility(View.GONE);
                ((CategoryTitleViewHolder) holder).smallDivider.setVisibility(View.VISIBLE);
            }

            Glide
                    .with(context)
                    .load(info.getMcoverImg())
                    .placeholder(R.drawable.default_img).fitCenter().dontAnimate().into(((CategoryTitleViewHolder) holder).iconImage);
            ((CategoryTitleViewHolder) holder).titleText.setText(info.getName());
            // A new grid manager and ShopAdapter are built on every bind, so the nested list
            // reflects this row's shop list even after recycling.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
            ((CategoryTitleViewHolder) holder).shopRecycler.setLayoutManager(gridLayoutManager);
            ShopAdapter shopAdapter = new ShopAdapter(context, info.getShopList());
            ((CategoryTitleViewHolder) holder).shopRecycler.setAdapter(shopAdapter);
            ((CategoryTitleViewHolder) holder).titleBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openCategory(info, view);
                }
            });
        } else if (holder instanceof AdViewHolder) {
            AdViewHolder hold = (AdViewHolder) holder;
            // An empty cover clears any pending Glide load on the recycled view and hides it, so
            // an earlier advert image does not stay in this row.
            if (!StringUtils.isEmpty(info.getMcoverImg())) {
                hold.adImage.setVisibility(View.VISIBLE);
                Glide
                        .with(context)
                        .load(info.getMcoverImg())
                        .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                        .into(hold.adImage);
            } else {
                Glide.with(context).clear(hold.adImage);
                hold.adImage.setVisibility(View.GONE);
            }

        }

        if (holder instanceof ProductViewHolder) {
            ProductViewHolder hold = (ProductViewHolder) holder;
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        // Context and inflater are taken lazily from the parent, since the constructor receives
        // only the list.
        if (null == context) {
            context = parent.getContext();
        }
        if (null == inflater) {
            inflater = LayoutInflater.from(context);
        }
        switch (viewType) {
            case TYPE_TITLE:
                view = inflater.inflate(R.layout.item_product_title, parent, false);
                return new CategoryTitleViewHolder(view);
            case TYPE_AD:
                view = inflater.inflate(R.layout.item_product_classify_ad, parent, false);
                return new AdViewHolder(view);

        }
        // Any type other than TYPE_TITLE or TYPE_AD falls through to a null holder.
        return null;
    }


    @Override
    public void onPageSelected(int position) {
        // With no indicator layout, only currentPage is tracked. Otherwise the previous dot is
        // disabled and the new one enabled; for example, moving from page 0 to page 2 disables
        // child 0 and enables child 2.
        if (indicatorLayout != null) {
            indicatorLayout.getChildAt(currentPage).setEnabled(false);
            indicatorLayout.getChildAt(position).setEnabled(true);
        }
        currentPage = position;
    }

    /**
     * Holds the title bar, icon, name, both dividers and the nested shop grid of a TYPE_TITLE row.
     */
    private class CategoryTitleViewHolder extends RecyclerView.ViewHolder {
        RecyclerView shopRecycler;
        TextView titleText;
        ImageView iconImage;
        LinearLayout titleBar;
        View smallDivider;
        View bigDivider;


        public CategoryTitleViewHolder(View itemView) {
            super(itemView);
            shopRecycler = itemView.findViewById(R.id.id_rv);
            titleBar = itemView.findViewById(R.id.id_llayout_title);
            titleText = itemView.findViewById(R.id.id_top_title);
            iconImage = itemView.findViewById(R.id.id_iv_icon);
            smallDivider = itemView.findViewById(R.id.id_view_small);
            bigDivider = itemView.findViewById(R.id.id_view_big);

        }
    }


    private class ProductViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;
        RecyclerView itemList;
        TextView nameText;
        TextView priceText;
        TextView salesText;
        TextView originalPriceText;
        TextView tagText;


        public ProductViewHolder(View itemView) {
            super(itemView);
        }

    }

    private class ImageAdViewHolder extends RecyclerView.ViewHolder {
        ImageView adImage;

        public ImageAdViewHolder(View itemView) {
            super(itemView);
            adImage = itemView.findViewById(R.id.id_iv_ad);
        }
    }

    private class AdViewHolder extends RecyclerView.ViewHolder {
        ImageView adImage;

        public AdViewHolder(View itemView) {
            super(itemView);
            adImage = itemView.findViewById(R.id.id_iv_ad);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }


    public void setCategories(List<GetCategory.Info> mlist) {
        // Swaps the list reference and rebinds every row.
        categories = mlist;
        notifyDataSetChanged();
    }


}
