/*
 * Supplies an UltimateViewAdapter with popular-comment rows inflated from
 * item_post_info_popular_comment. The row count is fixed at ten whatever the user list holds.
 * Binding only stores each row's position in its view tag, which the holder's click handler passes
 * to the CommentClickListener. The header and footer hooks return null or do nothing.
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

import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.SearchKeyword;

import java.util.List;

public class PopularCommentAdapter extends UltimateViewAdapter<PopularCommentAdapter.CommentViewHolder> {

    private List<SearchKeyword.UserInfo> users;
    private Activity activity;
    private String keyword;
    public PopularCommentAdapter(Context context, List<SearchKeyword.UserInfo> listData){
        // The context must be an Activity; any other Context fails this cast with a
        // ClassCastException.
        activity = (Activity) context;
        this.users = listData;
        // With stable ids on, getItemId returns the position itself, so an id belongs to a row
        // slot rather than to a user.
        setHasStableIds(true);
    }

    private CommentClickListener clickListener = null;

    @Override
    public CommentViewHolder newFooterHolder(View view) {
        return null;
    }

    @Override
    public CommentViewHolder newHeaderHolder(View view) {
        return null;
    }

    public  class CommentViewHolder extends UltimateRecyclerviewViewHolder implements  View.OnClickListener{
        private AppCompatImageView avatarImage;
        private AppCompatTextView nameText;

        public CommentViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                // The tag is the Integer set in onBindViewHolder, so it gives the position as last
                // bound.
                clickListener.onItemClick(view, (int) view.getTag());
            }
        }
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_post_info_popular_comment,
                parent,false);
        return new PopularCommentHolderImpl(this, view);
    }

    @Override
    public long generateHeaderId(int position){
        return 0;
    }

    @Override
    public int getAdapterItemCount() {
        // Always reports ten rows; the size of users plays no part.
        return 10;
    }

    @Override
    public void onBindViewHolder(final CommentViewHolder holder, final int position){
        holder.itemView.setTag(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    public void setOnItemClickListener(CommentClickListener listener) {
        clickListener = listener;
    }

    public void setUsers(List<SearchKeyword.UserInfo> listData, String keyword) {
        this.users = listData;
        // Stores the new data without notifying, so visible rows change only when they are next
        // rebound.
        this.keyword = keyword;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public interface CommentClickListener {
        void onItemClick(View view, int position);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
