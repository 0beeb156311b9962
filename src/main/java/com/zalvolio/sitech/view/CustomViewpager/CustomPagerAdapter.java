package com.zalvolio.sitech.view.CustomViewpager;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Adapter for CustomViewPager; pages are supplied by the subclass.
 */
public abstract class CustomPagerAdapter extends PagerAdapter {
}
