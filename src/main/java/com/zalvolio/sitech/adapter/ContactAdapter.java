/*
 * Lists invite contacts, each with a local name (mail name, else phone), a display nickname
 * (remark, else nickname) and a fixed "授权" button. The button passes the row view to
 * OnContactClickListener. Each bind starts an asynchronous NIMUserInfoGetter lookup whose result
 * sets the avatar with a member type and level tag. The holder records the contact it was bound
 * to, so a late result for a row that has since been recycled is dropped.
 */
package com.zalvolio.sitech.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.IMConvsInfoEx;
import com.zalvolio.sitech.model.bean.LocalContactDataBean;
import com.zalvolio.sitech.model.nim.userinfo.NIMUserInfoGetter;
import com.zalvolio.sitech.view.CustomHeadView;

import java.util.ArrayList;
import java.util.List;

import common.StringUtils;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactViewHolder> {
    private Context context;
    private List<LocalContactDataBean.InviteContactInfo> list;
    /**
     * Receives the row view when the follow-status button is tapped; without one, taps do nothing.
     */
    OnContactClickListener listener;

    public ContactAdapter(Context context, List<LocalContactDataBean.InviteContactInfo> mLists) {
        this.context = context;
        setList(mLists);
    }

    private void setList(List<LocalContactDataBean.InviteContactInfo> mLists) {
        // A null list becomes an empty one, so getItemCount and binding need no null checks. A
        // non-null list is kept by reference.
        list = mLists == null ? new ArrayList<>() : mLists;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Swaps the list and redraws every row.
     */
    public void updateList(List<LocalContactDataBean.InviteContactInfo> mLists) {
        setList(mLists);
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(ContactViewHolder holder, final int position) {
        final LocalContactDataBean.InviteContactInfo contact = list.get(position);
        // A non-empty remark takes priority over the user's own nickname.
        String nick = StringUtils.isEmpty(contact.getRemark()) ? contact.getNickName() : contact.getRemark();
        // The contact's mail name is shown when present, otherwise the phone number.
        holder.localName.setText(StringUtils.isEmpty(contact.getMailName()) ? contact.getPhone() : contact.getMailName());
        holder.nickname.setText(nick);
        // Color and label are set on every bind, so a recycled row always starts from the default
        // button look.
        holder.followStatus.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        holder.followStatus.setText("授权");

        // 关注状态为空时显示无EVH账号
        if (StringUtils.isEmpty(contact.getFollowStatus())) {
            holder.nickname.setText("无EVH账号");
        }
        // Only the row view is passed to the listener, not the position or the contact.
        holder.followStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onContactClick(holder.itemView);
                }
            }
        });
        // Records which contact this holder now shows; the asynchronous callbacks compare against
        // it by identity.
        holder.boundContact = contact;
        NIMUserInfoGetter.getUserAndExInfo(contact.getUserId(), new NIMUserInfoGetter.OnUserAndExInfoAwarded() {
            @Override
            public void onAwarded(NimUserInfo user, IMConvsInfoEx exInfo) {
                // Example: a holder bound to contact A is scrolled and rebound to B before A's
                // lookup returns. boundContact is then B, so A's result is discarded instead of
                // overwriting B's avatar.
                if (holder.boundContact != contact) {
                    return;
                }
                // The avatar tag level comes from combineTypeLevel on the member type and level in
                // the extended info.
                holder.headIcon.setHeadArrayWithTag(context, new String[]{contact.getHeadImg()},
                        holder.headIcon.combineTypeLevel(exInfo.getMemberType(), exInfo.getMemberLevel()), "", -1);
            }

            @Override
            public void onFailed() {
                if (holder.boundContact != contact) {
                    return;
                }
                // On failure the same head image is shown with a tag level of 0.
                holder.headIcon.setHeadArrayWithTag(context, new String[]{contact.getHeadImg()}, 0, "", -1);
            }
        });
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_local, parent, false);
        return new ContactViewHolder(view);
    }


    public class ContactViewHolder extends RecyclerView.ViewHolder {

        public TextView nickname;
        public TextView localName;
        public CustomHeadView headIcon;
        public TextView followStatus;
        /**
         * The contact last bound to this holder, used to reject stale lookup results.
         */
        LocalContactDataBean.InviteContactInfo boundContact;

        public ContactViewHolder(View itemView) {
            super(itemView);
            nickname = itemView.findViewById(R.id.nickname);
            localName = itemView.findViewById(R.id.local_name);
            headIcon = itemView.findViewById(R.id.head_icon);
            followStatus = itemView.findViewById(R.id.follow_st);
        }
    }

    public void setOnContactClickListener(OnContactClickListener onItemClickListener) {
        this.listener = onItemClickListener;
    }

    public interface OnContactClickListener {
        void onContactClick(View view);
    }
}
