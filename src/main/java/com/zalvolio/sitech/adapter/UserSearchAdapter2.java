/*
 * Shows user search results with the nickname highlighted for the current keyword and a
 * CustomHeadView avatar. The avatar is drawn right away from the search data, then redrawn with
 * member type and level once NIM info arrives. updateData and setKeyword only store values without
 * redrawing, so changes appear at the next bind or when the caller notifies. Item ids are
 * positions, and row clicks report the position tag.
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

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.IMConvsInfoEx;
import com.zalvolio.sitech.model.bean.SearchKeyword;
import com.zalvolio.sitech.model.nim.userinfo.NIMUserInfoGetter;
import com.zalvolio.sitech.util.TextHighlighter;
import com.zalvolio.sitech.view.CustomHeadView;

import java.util.List;

public class UserSearchAdapter2 extends UltimateViewAdapter<UserSearchAdapter2.UserSearchViewHolder> {

    private List<SearchKeyword.UserInfo> userList;
    private String keyword;
    private Activity activity;

    public UserSearchAdapter2(Context context, List<SearchKeyword.UserInfo> listData) {
        activity = (Activity) context;
        this.userList = listData;
        setHasStableIds(true);
    }

    private UserSearchItemClickListener itemClickListener = null;

    public interface UserSearchItemClickListener {
        public void onItemClick(View view, int position);
    }

    @Override
    public UserSearchViewHolder onCreateViewHolder(final ViewGroup parent) {
        final View view;
        view = LayoutInflater.from(activity).inflate(R.layout.item_user_all, parent, false);
        return new UserSearchItemHolder(this, view);
    }

    @Override
    public int getAdapterItemCount() {
        return userList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(final UserSearchViewHolder holder, final int position) {
        // The position tag is set before the null check, so clicks on a null row still report it.
        holder.itemView.setTag(position);

        final SearchKeyword.UserInfo searchUser = userList.get(position);
        // A null entry stores a null tag, so any lookup still pending for an earlier user finds a
        // mismatch and is dropped.
        holder.headView.setTag(R.id.id_head, searchUser);
        if (searchUser == null) return;

        // The keyword stays null until updateData or setKeyword supplies it.
        TextHighlighter.highlight(activity, holder.nameView, searchUser.getNickName(), keyword);

        // This first draw uses only the search result's image and level.
        holder.headView.setHeadWithTagText(activity, searchUser.getHeadImg(), searchUser.getLevel());
        // The callback writes to the holder it captured only while that holder still shows this
        // user; a late result for a rebound holder is dropped.
        NIMUserInfoGetter.getUserAndExInfo(searchUser.getUserId(), new NIMUserInfoGetter.OnUserAndExInfoAwarded() {
            @Override
            public void onAwarded(NimUserInfo user, IMConvsInfoEx exInfo) {
                if (holder.headView.getTag(R.id.id_head) != searchUser) return;
                // A single-element image array, an empty string and -1 are passed along with the
                // combined member type and level.
                holder.headView.setHeadArrayWithTag(activity, new String[]{searchUser.getHeadImg()}, holder.headView.combineTypeLevel(exInfo.getMemberType(),exInfo.getMemberLevel()),"", -1);
            }

            @Override
            public void onFailed() {
                if (holder.headView.getTag(R.id.id_head) != searchUser) return;
                // When the lookup fails, the avatar is redrawn with 0 in place of the combined
                // type and level.
                holder.headView.setHeadArrayWithTag(activity, new String[]{searchUser.getHeadImg()}, 0,"", -1);
            }
        });
    }

    public void setOnItemClickListener(UserSearchItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Neither field change triggers a redraw, so the caller must notify the adapter.
     */
    public void updateData(List<SearchKeyword.UserInfo> listData, String keyword) {
        this.userList = listData;
        this.keyword = keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public UserSearchViewHolder newFooterHolder(View view) {
        return null;
    }

    @Override
    public UserSearchViewHolder newHeaderHolder(View view) {
        return null;
    }

    /**
     * The row layout contains both a plain image view and a CustomHeadView; the constructor hides
     * the first and shows the second.
     */
    public class UserSearchViewHolder extends UltimateRecyclerviewViewHolder implements View.OnClickListener {
        private AppCompatTextView nameView;
        private CustomHeadView headView;
        private AppCompatImageView headImgView;

        public UserSearchViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.id_tv_title);
            headView = itemView.findViewById(R.id.id_head);
            headImgView = itemView.findViewById(R.id.id_iv_headImg);
            headImgView.setVisibility(View.GONE);
            headView.setVisibility(View.VISIBLE);
            itemView.setOnClickListener(UserSearchViewHolder.this);
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null){
                // The tag is the Integer position set in onBindViewHolder.
                itemClickListener.onItemClick(view, (Integer) view.getTag());
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public long generateHeaderId(int position) {
        return 0;
    }
}
