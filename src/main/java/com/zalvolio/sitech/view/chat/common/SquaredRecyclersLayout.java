/*
 * Spreads a list of items over pages of fixed-size grids in a ViewPager, with a horizontal list of
 * dots marking the current page. populate fills the last page until it holds lineCount times
 * columnCount items and then starts another. Each page is a RecyclerView with its own instance of
 * the caller's SquaredItemAdapter subclass. The pager and the dot list both read the shared
 * recyclerViews list, and the page listener keeps currentPage in step for the dots. Item adapters
 * size each cell after layout from this container's size minus the dot list's height.
 */
package com.zalvolio.sitech.view.chat.common;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalvolio.sitech.R;

import java.util.ArrayList;
import java.util.List;

import app.util2.Logger2;

/**
 * 多个相同视图的shuffling。包括了与之配套的RecyclerView的Adapter。
 */
public class SquaredRecyclersLayout extends RelativeLayout {
    /**
     * lineCount is the grid's span count and divides the width; columnCount divides the height.
     * Their product is the page capacity.
     */
    private int columnCount;
    private int lineCount;
    private int currentPage = 0;
    /**
     * Shared by reference with RecyclerPagerAdapter and counted by IndicatorAdapter, so both see
     * pages as they are added.
     */
    private List<RecyclerView> recyclerViews = new ArrayList<>();
    private List<SquaredItemAdapter> adapters = new ArrayList<>();
    private ViewPager viewPager;
    private RecyclerView indicatorList;
    private PagerAdapter pagerAdapter;
    private RecyclerView.Adapter indicatorAdapter;

    public SquaredRecyclersLayout(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Creates one page. The adapter class needs a no-arg constructor. If instantiation fails, the
     * error is logged, no page is added and an IllegalArgumentException is thrown.
     */
    private void addAdapter(Class<SquaredItemAdapter> adapterClass, Activity activity) {
        SquaredItemAdapter adapter;
        try {
            adapter = adapterClass.newInstance();
            adapter.setActivity(activity);
            // The adapter's recyclerView is the indicator list, not this page; it serves only to
            // post the resize and to supply its height.
            adapter.recyclerView = indicatorList;
            adapter.pagerAdapter = pagerAdapter;
            adapter.container = this;
            // Names cross over: the adapter's columnCount takes lineCount and its rowCount takes
            // columnCount, which matches the grid's span count of lineCount.
            adapter.columnCount = lineCount;
            adapter.rowCount = columnCount;
            RecyclerView recyclerView = new RecyclerView(getContext());
            LinearLayoutManager linearLayoutManager = new GridLayoutManager(getContext(), lineCount);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(adapter);
            adapters.add(adapter);
            recyclerViews.add(recyclerView);
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.log("chat", e.getMessage());
            throw new IllegalArgumentException(e);
        }
    }

    private void initViews(Context context) {
        inflate(context, R.layout.layout_squared, this);
        indicatorList = findViewById(R.id.rv_squared_indicator);
        viewPager = findViewById(R.id.vp_squared_container);
        initPager();
        initIndicator();
    }

    private void initIndicator() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        indicatorList.setLayoutManager(linearLayoutManager);
        indicatorAdapter = new IndicatorAdapter();
        indicatorList.setAdapter(indicatorAdapter);
    }

    private void initPager() {
        pagerAdapter = new RecyclerPagerAdapter(recyclerViews);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Rebinding every dot is enough because onBindViewHolder picks the selected shape
                // by comparing each position with currentPage.
                currentPage = position;
                indicatorAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void populate(List items, Class adapterClass, int lineCount, int columnCount, Activity activity) {
        this.lineCount = lineCount;
        this.columnCount = columnCount;
        // Pages are never cleared, so a second call keeps filling the last existing page, and an
        // empty list adds none. With lineCount 4 and columnCount 2 a page holds 8, so 10 items
        // give pages of 8 and 2 and two dots.
        for (Object item : items) {
            // 当前页已满时新建一页
            if (adapters.size() == 0 || adapters.get(adapters.size() - 1).getItemCount() >= lineCount * columnCount) {
                addAdapter(adapterClass, activity);
            }
            adapters.get(adapters.size() - 1).addItem(item);
        }
        // Both adapters are notified once, after all pages exist.
        indicatorAdapter.notifyDataSetChanged();
        pagerAdapter.notifyDataSetChanged();
    }

    public SquaredRecyclersLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SquaredRecyclersLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private class RecyclerPagerAdapter extends PagerAdapter {
        private List<RecyclerView> pages;

        private RecyclerPagerAdapter(List<RecyclerView> recyclerViews) {
            this.pages = recyclerViews;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // Each page's key object is its RecyclerView itself, so an identity comparison
            // suffices.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The same RecyclerView instance is added again whenever the pager instantiates this
            // position after destroyItem removed it.
            container.addView(pages.get(position));
            return pages.get(position);
        }
    }

    private class IndicatorAdapter extends RecyclerView.Adapter<IndicatorAdapter.IndicatorHolder> {

        @NonNull
        @Override
        public IndicatorHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_indicator, parent, false);
            return new IndicatorHolder(root);
        }

        @Override
        public void onBindViewHolder(@NonNull IndicatorHolder viewHolder, int position) {
            if (position == currentPage) {
                viewHolder.indicator.setBackgroundResource(R.drawable.shape_indicator_selected);
            } else {
                viewHolder.indicator.setBackgroundResource(R.drawable.shape_indicator_unselected);
            }
        }

        @Override
        public int getItemCount() {
            // One dot per page.
            return recyclerViews.size();
        }

        final class IndicatorHolder extends RecyclerView.ViewHolder {
            ImageView indicator;

            private IndicatorHolder(View itemView) {
                super(itemView);
                indicator = itemView.findViewById(R.id.iv_item_indicator);
            }
        }
    }

    /**
     * 抽象的item adapter，绑定时按行列数统一设置item的宽度和高度。
     */
    public static abstract class SquaredItemAdapter<K extends RecyclerView.ViewHolder, T> extends BaseListAdapter<K, T> {
        private RecyclerView recyclerView;
        private SquaredRecyclersLayout container;
        private PagerAdapter pagerAdapter;
        private int rowCount;
        private int columnCount;
        protected Activity activity;

        private void resizeItem(RecyclerView.ViewHolder holder) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            // Example: a container 1080 by 600 with a 40-pixel-high indicator list, lineCount 4
            // and columnCount 2 gives cells 1080 / 4 = 270 wide and (600 - 40) / 2 = 280 high.
            lp.width = container.getWidth() / columnCount;
            lp.height = (container.getHeight() - recyclerView.getHeight()) / rowCount;
            holder.itemView.setLayoutParams(lp);
            // Notifies the pager after each resize so the ViewPager checks its pages again.
            pagerAdapter.notifyDataSetChanged();
        }

        public void setActivity(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected void bindItem(final K holder, T item, int position) {
            // Subclasses bind content in onBindItem; sizing is left to this class.
            onBindItem(holder, item, position);
            // 等布局完成后再按容器尺寸调整item大小
            recyclerView.post(()->resizeItem(holder));
        }

        protected abstract void onBindItem(final K holder, T item, int position);
    }
}
