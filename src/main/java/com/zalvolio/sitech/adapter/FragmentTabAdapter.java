/*
 * Pages a fixed list of fragments by placing their views straight into the ViewPager instead of
 * using fragment containers. instantiateItem adds a fragment by its class's simple name the first
 * time, then attaches its view; that view is the page key, and destroyItem only detaches it again.
 * setPrimaryItem records the visible page for getCurrentPosition.
 */
package com.zalvolio.sitech.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.zalvolio.sitech.app.AppConstants;

import java.util.List;

public class FragmentTabAdapter extends PagerAdapter {

    private List<Fragment> fragments;

    private FragmentManager fragmentManager;

    private int currentPosition = 0;

    public FragmentTabAdapter(FragmentManager fm, List<Fragment> fragments) {
        this.fragments = fragments;
        this.fragmentManager = fm;
    }


    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        currentPosition = position;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the view is removed; the fragment stays added, so a later instantiateItem just
        // reattaches the same view.
        container.removeView(fragments.get(position).getView());
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // TAB_TITLES needs at least as many entries as there are fragments, or this throws.
        return AppConstants.TAB_TITLES[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = fragments.get(position);
        if (!fragment.isAdded()) {
            // 如果fragment还没有added
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(fragment, fragment.getClass().getSimpleName());
            ft.commit();
            // Runs the commit at once so the fragment is added before its view is read below; if
            // the view is still null, null is returned as the key.
            fragmentManager.executePendingTransactions();
        }
        if (null != fragment.getView()) {
            if (fragment.getView().getParent() == null) {
                container.addView(fragment.getView());
            }
        }
        return fragment.getView();
    }
    @Override
    public int getItemPosition(Object object) {
        // Always returning POSITION_NONE makes notifyDataSetChanged rebuild every page.
        return POSITION_NONE;
    }
    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

}
