/*
 * Feeds a ViewPager with pages from a fixed list of platform Fragments. On first use,
 * instantiateItem adds a fragment through the FragmentManager. It then places the fragment's root
 * view in the pager container and returns that view as the page key, which isViewFromObject
 * matches by identity. destroyItem only removes the view from the container, so the fragment stays
 * added and is reused on the next instantiate. Titles are read by position from a shared constant
 * array.
 */
package com.zalvolio.sitech.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.zalvolio.sitech.app.AppConstants;

import java.util.List;

public class BBSFragAdapter extends androidx.viewpager.widget.PagerAdapter {

    private List<Fragment> fragments;
    private int currentPosition = 0;
    private FragmentManager fragmentManager;

    public BBSFragAdapter(FragmentManager fm, List<Fragment> fragments) {
        this.fragments = fragments;
        fragmentManager = fm;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(fragments.get(position).getView());
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment f = fragments.get(position);
        if (!f.isAdded()) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // The tag is the fragment's simple class name, so two pages of the same class get the
            // same tag.
            ft.add(f, f.getClass().getSimpleName());
            ft.commit();
            /**
             * 这里使用了add，而该方法是异步的，所以我们需要强制它同步。不然有可能在下面调用getView的时候，为空
             */
            fragmentManager.executePendingTransactions();
        }
        // A view that still has a parent from an earlier pass is not added again, since a view can
        // have only one parent.
        if (f.getView().getParent() == null) {
            container.addView(f.getView());
        }
        return f.getView();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return AppConstants.TAB_TITLES[position];
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every notifyDataSetChanged rebuild all pages instead of keeping the
        // existing ones.
        return POSITION_NONE;
    }
}
