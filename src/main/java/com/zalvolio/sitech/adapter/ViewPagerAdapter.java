/*
 * Serves a fixed list of ready-made views as ViewPager pages, and uses each view itself as the key
 * for its page.
 */
package com.zalvolio.sitech.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * ViewPager 适配器
 */
public class ViewPagerAdapter extends PagerAdapter {

    private List<View> views;

    public ViewPagerAdapter(List<View> viewList) {
        this.views = viewList;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return views == null ? 0 : views.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Detaches by position, so the list must not be reordered while its pages are attached.
        container.removeView(views.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view is added directly, so it must not already have a parent, or addView throws.
        View view = views.get(position);
        container.addView(view);
        return view;
    }
}
