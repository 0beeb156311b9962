/*
 * Serves a ViewPager from a list of Views built by the caller. Each page is the list's view
 * itself: it is added to the container on instantiate and removed on destroy, and it also serves
 * as the page key compared by identity. A null list yields zero pages.
 */
package com.zalvolio.sitech.adapter;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class MyAdapter extends androidx.viewpager.widget.PagerAdapter {
	private List<View>views;

	/**
	 * 初试化
	 * @param views
	 */
	public MyAdapter(List<View>views) {
		this.views=views;
	}

	/**
	 * 获取集合长度
	 */
	@Override
	public int getCount() {
		return views == null ? 0 : views.size();
	}
   
	/**
	 * 对两个数据进行比较，判断是否相同
	 */
	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0==arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}

}
