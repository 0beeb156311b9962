/*
 * FragmentPagerAdapter backed by a caller-supplied list of fragments, with one page per element in
 * list order.
 */
package com.zalvolio.sitech.view.chat.common.defaultfragmentpagercontainer;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class DefaultFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    DefaultFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // The list is kept by reference, so both methods read its current contents; a null list
        // gives zero pages and a null item.
        return this.fragments == null ? null : this.fragments.get(position);
    }

    @Override
    public int getCount() {
        return this.fragments == null ? 0 : this.fragments.size();
    }
}
