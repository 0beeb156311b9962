/*
 * Lists MemberMenu entries as icon-and-label rows from the adapter's own list, which starts empty;
 * the constructor stores the context and then calls loadMenus once.
 */
package com.zalvolio.sitech.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.MemberMenu;

import java.util.ArrayList;
import java.util.List;

public class MemberMenuAdapter extends BaseAdapter {
	private List<MemberMenu> menus = new ArrayList<MemberMenu>();
	Context context = null;

	public MemberMenuAdapter(Context context) {
		this.context = context;
		loadMenus();
	}

	public void loadMenus() {

	}

	@Override
	public long getItemId(int position) {
		// The row id is the position, so ids do not stay with an entry when the list changes.
		return position;
	}

	@Override
	public Object getItem(int position) {
		return menus.get(position);
	}

	@Override
	public int getCount() {
		return menus.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses convertView and the holder kept in its tag, so findViewById runs once per
		// inflated row.
		MemberMenuViewHolder holder = null;
		if (convertView == null) {
			holder = new MemberMenuViewHolder();
			convertView = View.inflate(context,
					R.layout.custom_member_single_menu, null);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.id_img_singleMenu);
			holder.label = (TextView) convertView
					.findViewById(R.id.id_text_singleMenu);
			convertView.setTag(holder);
		} else {
			holder = (MemberMenuViewHolder) convertView.getTag();
		}
		MemberMenu item = menus.get(position);
		// getIcon is used as a drawable resource id and getName as the label text.
		holder.icon.setImageResource(item.getIcon());
		holder.label.setText(item.getName());
		return convertView;
	}

	static class MemberMenuViewHolder {
		/** 图标 */
		ImageView icon;
		/** 标签 */
		TextView label;
	}
}
