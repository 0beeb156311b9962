/*
 * Displays phone contacts to invite, each row showing the address-book name, the app nickname and
 * an avatar loaded asynchronously through NIMUserInfoGetter. The list is never null because
 * setContacts swaps a null argument for an empty list, and updateContacts goes through it before
 * redrawing. Each holder remembers the contact it was last bound to, so late avatar callbacks for
 * a recycled row are dropped. Row taps go to an optional ContactClickListener.
 */
package com.zalvolio.sitech.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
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

/**
 * 通讯录邀请适配器
 */
public class InviteContactAdapter extends RecyclerView.Adapter<InviteContactAdapter.ContactViewHolder> {

    private List<LocalContactDataBean.InviteContactInfo> contacts;
    private Context context;
    ContactClickListener clickListener;

    public InviteContactAdapter(Context ct, List<LocalContactDataBean.InviteContactInfo> mLists) {
        context = ct;
        setContacts(mLists);
    }

    private void setContacts(List<LocalContactDataBean.InviteContactInfo> mLists) {
        // A null list becomes an empty ArrayList, which lets getItemCount call size() without a
        // null check.
        contacts = mLists == null ? new ArrayList<>() : mLists;
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    // 更新数据
    public void updateContacts(List<LocalContactDataBean.InviteContactInfo> mLists) {
        setContacts(mLists);
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(ContactViewHolder holder, final int position) {
        final LocalContactDataBean.InviteContactInfo inviteContactInfo = contacts.get(position);
        // A remark, when present, replaces the nickname.
        String nickname = StringUtils.isEmpty(inviteContactInfo.getRemark()) ?
                inviteContactInfo.getNickName() : inviteContactInfo.getRemark();

        // The address-book name falls back to the phone number when it is empty.
        holder.localNameText.setText(StringUtils.isEmpty(inviteContactInfo.getMailName()) ?
                inviteContactInfo.getPhone() : inviteContactInfo.getMailName());
        holder.nicknameText.setText(nickname);
        holder.followStatusText.setVisibility(View.GONE);
        // Contacts with no follow status get a fixed label instead of a nickname, overwriting the
        // one set above.
        if (StringUtils.isEmpty(inviteContactInfo.getFollowStatus())) {
            holder.nicknameText.setText("无EVH账号");
        }
        holder.swipeRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the row view is passed, not the position or the contact, and the listener
                // may be null.
                if (clickListener != null) {
                    clickListener.onItemClick(holder.itemView);
                }
            }
        });

        // Recording the bound contact before the lookup lets each callback check that the holder
        // still shows this contact. If the holder was rebound meanwhile, the identity check fails
        // and the stale result is ignored.
        holder.boundContact = inviteContactInfo;
        NIMUserInfoGetter.getUserAndExInfo(inviteContactInfo.getUserId(), new NIMUserInfoGetter.OnUserAndExInfoAwarded() {
            @Override
            public void onAwarded(NimUserInfo user, IMConvsInfoEx ex) {
                if (holder.boundContact != inviteContactInfo) {
                    return;
                }
                // Member type and level from the extended info decide the avatar tag.
                holder.headIcon.setHeadArrayWithTag(context, new String[]{inviteContactInfo.getHeadImg()},
                        holder.headIcon.combineTypeLevel(ex.getMemberType(), ex.getMemberLevel()), "",-1);
            }

            @Override
            public void onFailed() {
                if (holder.boundContact != inviteContactInfo) {
                    return;
                }
                // On lookup failure the avatar is still set, with a tag value of 0.
                holder.headIcon.setHeadArrayWithTag(context, new String[]{inviteContactInfo.getHeadImg()},
                        0, "",-1);
            }
        });
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_local, parent, false);
        return new ContactViewHolder(view);
    }


    public class ContactViewHolder extends RecyclerView.ViewHolder {
        public TextView nicknameText;
        public TextView localNameText;
        public CustomHeadView headIcon;
        public TextView followStatusText;
        public RelativeLayout swipeRoot;
        /**
         * Reference to the contact last bound, compared by identity in the avatar callbacks.
         */
        private LocalContactDataBean.InviteContactInfo boundContact;

        public ContactViewHolder(View itemView) {
            super(itemView);
            nicknameText = itemView.findViewById(R.id.nickname);
            localNameText = itemView.findViewById(R.id.local_name);
            headIcon = itemView.findViewById(R.id.head_icon);
            followStatusText = itemView.findViewById(R.id.follow_st);
            swipeRoot = itemView.findViewById(R.id.item_contact_swipe_root);
        }
    }


    public interface ContactClickListener {
        void onItemClick(View view);
    }

    public void setOnItemClickListener(ContactClickListener onItemClickListener) {
        clickListener = onItemClickListener;
    }
}
