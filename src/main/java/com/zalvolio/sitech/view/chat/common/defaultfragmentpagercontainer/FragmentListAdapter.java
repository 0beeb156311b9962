/*
 * Feeds a ViewPager from a list of fragments, where page i is element i of the list.
 */
package com.zalvolio.sitech.view.chat.common.defaultfragmentpagercontainer;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentListAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragmentList;

    FragmentListAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int i) {
        // The list is kept by reference rather than copied, so the pager reads its current
        // contents. A null list gives a count of 0.
        return fragmentList == null ? null : fragmentList.get(i);
    }

    @Override
    public int getCount() {
        return fragmentList == null ? 0 : fragmentList.size();
    }
}
