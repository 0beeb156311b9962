/*
 * Pages through a fixed list of fragments in a ViewPager by putting each fragment's own view into
 * the container, and tracks the primary page in currentPosition. The page object is the fragment's
 * view, matched by identity in isViewFromObject. destroyItem only detaches that view, so the
 * fragment stays added and its view is reused.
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

public class MainPagerAdapter extends PagerAdapter {
    /**
     * 当前页
     */
    private int currentPosition = 0;
    private List<Fragment> mFragments;
    private FragmentManager fragmentManager;

    public MainPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        mFragments = fragments;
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
        container.removeView(mFragments.get(position).getView());
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // TAB_TITLES needs at least as many entries as there are fragments.
        return AppConstants.TAB_TITLES[position];
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment currentPage = mFragments.get(position);
        boolean isAdd = currentPage.isAdded();
        if (!isAdd) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(currentPage, currentPage.getClass().getSimpleName());
            ft.commit();
            // Runs the add at once so that getView() below returns the created view. The fragment
            // is added without a container, so this adapter places its view.
            fragmentManager.executePendingTransactions();
        }
        // Skips addView while the view is still attached, since adding it again would throw.
        if (currentPage.getView().getParent() == null) {
            container.addView(currentPage.getView());
        }

        return currentPage.getView();
    }


    @Override
    public int getItemPosition(Object object) {
        // Makes notifyDataSetChanged rebuild every page.
        return PagerAdapter.POSITION_NONE;
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
