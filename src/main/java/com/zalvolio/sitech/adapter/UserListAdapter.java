/*
 * Shows IM users as rows, each with a nickname and an avatar loaded through Glide. Each bind
 * stores the row's position in the item view's tag. The holder's click handler reads that tag back
 * and passes it, with the view, to the listener set through setOnItemClickListener. updateList
 * swaps in a new list and keyword together.
 */
package com.zalvolio.sitech.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.IMUserBean;

import java.util.List;

public class UserListAdapter extends UltimateViewAdapter<UserListAdapter.UserViewHolder> {
    private List<IMUserBean> listData;
    private Activity activity;
    private String keyword;
    private OnItemClickListener itemClickListener = null;

    public UserListAdapter(Context context, List<IMUserBean> listData) {
        this.activity = (Activity) context;
        this.listData = listData;
        setHasStableIds(true);
    }

    @Override
    public int getAdapterItemCount() {
        // listData must be non-null here, because size() is called on it directly.
        return listData.size();
    }

    @Override
    public void onBindViewHolder(final UserViewHolder holder, final int position) {
        // The tag is set before the null check, so a row whose bean is null still reports its
        // position when clicked.
        holder.itemView.setTag(position);
        IMUserBean bean = listData.get(position);
        if (bean == null) return;
        holder.titleView.setText(bean.getUserNickName());
        // The placeholder shows while the avatar loads. centerCrop fills the image view, and
        // dontAnimate skips the fade-in.
        Glide.with(activity).load(bean.getUserHeadImg())
                .centerCrop()
                .placeholder(R.drawable.bbs_search_default_avator)
                .dontAnimate()
                .into(holder.avatarView);
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(activity).inflate(R.layout.item_user_all, parent, false);
        return new UserItemViewHolder(v);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the stable id.
        return position;
    }

    @Override
    public UserViewHolder newFooterHolder(View view) {
        return null;
    }

    @Override
    public UserViewHolder newHeaderHolder(View view) {
        return null;
    }

    @Override
    public long generateHeaderId(int position) {
        return 0;
    }

    /**
     * 点击item事件
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Replaces the list and keyword without sending any change notification.
     */
    public void updateList(List<IMUserBean> listData, String keyword) {
        this.listData = listData;
        this.keyword = keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * 正文的ViewHolder
     */
    public class UserViewHolder extends UltimateRecyclerviewViewHolder implements View.OnClickListener {
        private AppCompatTextView titleView;
        private AppCompatImageView avatarView;

        public UserViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.id_tv_title);
            avatarView = itemView.findViewById(R.id.id_iv_headImg);
            // The holder is its own click listener, set once at creation. Because the position
            // comes from the tag at click time, a recycled holder reports the row it currently
            // shows.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Taps are ignored while no listener is set.
            if (null != itemClickListener) {
                itemClickListener.onItemClick(view, (int) view.getTag());
            }
        }
    }

    /**
     * The concrete holder that onCreateViewHolder returns.
     */
    private class UserItemViewHolder extends UserViewHolder {
        UserItemViewHolder(View itemView) {
            super(itemView);
        }
    }
}
