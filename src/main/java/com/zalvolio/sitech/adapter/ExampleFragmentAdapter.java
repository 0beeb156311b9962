/*
 * Lists product categories in a RecyclerView and picks each row's layout from the entry's own type
 * value: either a title row with a three-column grid of that category's shops, or an advertisement
 * image row. The context and inflater are taken from the first parent passed to
 * onCreateViewHolder. Binding, image loading and clicks later use that context, and openCategory
 * casts it to BaseActivity to start the product list screen. The adapter also listens to a
 * ViewPager and moves the enabled state between indicator children, but only once an indicator
 * layout is present.
 */
package com.zalvolio.sitech.adapter;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.zalvolio.sitech.R;
import com.bumptech.glide.Glide;
import com.zalvolio.sitech.model.bean.GetCategory;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.mall.ProductMoreActivity;

import java.util.List;

import common.StringUtils;

public class ExampleFragmentAdapter extends RecyclerView.Adapter implements ViewPager.OnPageChangeListener {


    /**
     * getItemViewType returns each category's type unchanged, so a category's type must equal one
     * of these codes for a row layout to be chosen.
     */
    public static final int VIEW_TYPE_TITLE = 1001;
    public static final int VIEW_TYPE_AD = 1002;


    private List<GetCategory.Info> categories;
    private LayoutInflater inflater;
    private LinearLayout indicatorLayout;
    private Context context;
    private int currentPage = 0;


    public ExampleFragmentAdapter(List<GetCategory.Info> categories) {
        this.categories = categories;
    }

    /**
     * Replaces the whole list and redraws every row without a per-item comparison.
     */
    public void setCategories(List<GetCategory.Info> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only the first parent's context is kept, and it is used for every later bind, Glide load
        // and click.
        if (context == null) context = parent.getContext();
        if (inflater == null) inflater = LayoutInflater.from(context);
        View layout;
        switch (viewType) {
            case VIEW_TYPE_TITLE:
                layout = inflater.inflate(R.layout.item_product_title,
                        parent, false);
                return new TitleViewHolder(layout);

            case VIEW_TYPE_AD:
                layout = inflater.inflate(R.layout.item_product_classify_ad, parent,
                        false);
                return new ClassifyAdViewHolder(layout);

            default:
                break;
        }

        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // Rows take their type from the data, and an empty list falls back to the RecyclerView
        // default type.
        if (categories.size()>0) {
            return categories.get(position).getType();
        }

            return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        GetCategory.Info info = categories.get(position);
        if (info == null) return;
        if (holder instanceof TitleViewHolder) {
            TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
            // The row at position 0 shows bigView and hides smallView, and every other title row
            // does the opposite, so only the first row differs.
            if(position==0){
                titleViewHolder.bigView.setVisibility(View.VISIBLE);
                titleViewHolder.smallView.setVisibility(View.GONE);

            }else {
                titleViewHolder.bigView.setVisibility(View.GONE);
                titleViewHolder.smallView.setVisibility(View.VISIBLE);

            }
                // The placeholder shows while the image loads, and dontAnimate skips the
                // transition so a recycled row switches images at once.
                Glide.with(context).load(info.getMcoverImg())
                        .placeholder(R.drawable.default_img)
                        .centerCrop()
                        .dontAnimate()
                        .into(titleViewHolder.iconImage);
            titleViewHolder.titleText.setText(info.getName());

            // A new grid manager and ShopAdapter are set on every bind, so a recycled row never
            // keeps another category's shops.
            GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
            titleViewHolder.recyclerView.setLayoutManager(layoutManager);
            titleViewHolder.recyclerView.setAdapter(new ShopAdapter(context,
                    info.getShopList()));
            // The lambda captures this row's info, so a click opens the category that was bound
            // here.
            titleViewHolder.titleLayout.setOnClickListener(v -> openCategory(info, v));
        } else if (holder instanceof ClassifyAdViewHolder) {
            ClassifyAdViewHolder adViewHolder = (ClassifyAdViewHolder) holder;
            // With no cover image, the pending request is cleared and the view hidden, so a
            // recycled row does not keep showing a previous ad.
            if (!StringUtils.isEmpty(info.getMcoverImg())) {
                adViewHolder.adImage.setVisibility(View.VISIBLE);
                Glide.with(context).load(info.getMcoverImg())
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(adViewHolder.adImage);
            } else {
                Glide.with(context).clear(adViewHolder.adImage);
                adViewHolder.adImage.setVisibility(View.GONE);
            }
        }
        if (holder instanceof CategoryViewHolder) {
            CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;

        }
    }

    private void openCategory(GetCategory.Info info, View view) {
        Bundle bundle = new Bundle();
        bundle.putString("title", info.getName());
        // The id is passed as text under categoryIds, with the category name as title.
        bundle.putString("categoryIds", "" + info.getId());
        ((BaseActivity) context).launchActivity(ProductMoreActivity.class, bundle);
    }


    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return categories == null ? 0 : categories.size();
    }

    @Override
    public void onPageScrolled(int position, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        if (indicatorLayout == null) return;
        // The old child is disabled before the new one is enabled, and currentPage then records
        // the new index for the next change. For example, moving from page 0 to page 2 disables
        // child 0 and enables child 2.
        indicatorLayout.getChildAt(currentPage).setEnabled(false);
        indicatorLayout.getChildAt(position).setEnabled(true);
        currentPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    private class CategoryViewHolder extends RecyclerView.ViewHolder {

        RecyclerView listView;

        ImageView iconImage;
        TextView titleText, priceText, oldPriceText, countText, tagText;


        public CategoryViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class ClassifyAdViewHolder extends RecyclerView.ViewHolder {

        ImageView adImage;

        public ClassifyAdViewHolder(View itemView) {
            super(itemView);
            adImage =  itemView.findViewById(R.id.id_iv_ad);
        }
    }

    /**
     * Holds the views found in item_product_title: the header layout that opens the category, its
     * icon and name, the two views toggled by position, and the nested shop grid.
     */
    private class TitleViewHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;
        View bigView;
        View smallView;
        ImageView iconImage;
        TextView titleText;
        LinearLayout titleLayout;

        public TitleViewHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.id_rv);
            titleLayout = itemView.findViewById(R.id.id_llayout_title);
            titleText = itemView.findViewById(R.id.id_top_title);
            iconImage = itemView.findViewById(R.id.id_iv_icon);
            smallView = itemView.findViewById(R.id.id_view_small);
            bigView = itemView.findViewById(R.id.id_view_big);

        }
    }

    private class AdImageViewHolder extends RecyclerView.ViewHolder {

        ImageView adImage;

        public AdImageViewHolder(View itemView) {
            super(itemView);
            adImage =  itemView.findViewById(R.id.id_iv_ad);
        }
    }
}
