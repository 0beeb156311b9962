/*
 * Shows user search results as rows, each with a nickname in which the current search keyword is
 * highlighted and a head image carrying the user's level. updateData replaces the list and the
 * keyword together before redrawing, and taps reach the adapter's listener with the row's layout
 * position. The list reference is shared with the caller, since removeItem changes it in place.
 */
package com.zalvolio.sitech.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.Condition;
import com.zalvolio.sitech.model.bean.SearchKeyword;
import com.zalvolio.sitech.util.TextHighlighter;
import com.zalvolio.sitech.view.CustomHeadView;

import java.util.List;

public class UserSearchAdapter extends RecyclerView.Adapter<UserSearchAdapter.UserViewHolder> {
    private List<SearchKeyword.UserInfo> users;
    private LayoutInflater inflater;
    private Context context;
    private String keyword;
    private OnUserItemClickListener itemListener;

    public void setOnItemClickListener(OnUserItemClickListener listener) {
        itemListener = listener;
    }

    /**
     * The keyword and the list are both set before the refresh, so every rebound row highlights
     * against the new keyword.
     */
    public void updateData(List<SearchKeyword.UserInfo> datas, String keyword) {
        users = datas;
        this.keyword = keyword;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return users == null ? 0 : users.size();
    }

    public void onItemInserted(int position) {
        notifyItemInserted(position);
    }

    public void removeItem(int position) {
        // The list shrinks before the notification, so the count read afterwards already leaves
        // out the removed row.
        users.remove(position);
        notifyItemRemoved(position);
    }

    public void updateItem(Condition.Content data, int position) {
    }

    public Object getItem(int position) {
        // Returns null only when no list is set; an out-of-range position still throws from get.
        return users == null ? null : users.get(position);
    }

    public UserSearchAdapter(Context context, List<SearchKeyword.UserInfo> datas) {
        this.context = context;
        users = datas;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        SearchKeyword.UserInfo item = users.get(position);
        if (item == null) {
            return;
        }
        // The keyword is null until updateData runs, since the constructor does not set it.
        TextHighlighter.highlight(context, holder.titleView, item.getNickName(), keyword);
        holder.headView.setHeadWithTagText(context, item.getHeadImg(), item.getLevel());
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_user, parent, false);
        return new UserViewHolder(view, itemListener);
    }

    class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AppCompatTextView titleView;
        CustomHeadView headView;
        AppCompatImageView headImageView;

        public UserViewHolder(View itemView, OnUserItemClickListener listener) {
            super(itemView);
            titleView = itemView.findViewById(R.id.id_tv_title);
            headView = itemView.findViewById(R.id.id_head);
            headImageView = itemView.findViewById(R.id.id_iv_headImg);
            // The row layout holds both a custom head and a plain image; the custom head is shown
            // and the plain image is hidden.
            headView.setVisibility(View.VISIBLE);
            headImageView.setVisibility(View.GONE);
            // Assigns the adapter's field, not a holder field, so onClick always uses the listener
            // the adapter holds at tap time.
            itemListener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (null != itemListener) {
                itemListener.onItemClick(v, getLayoutPosition());
            }
        }
    }

    public interface OnUserItemClickListener {
        void onItemClick(View v, int position);
    }
}
