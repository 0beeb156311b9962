/*
 * Binds a grid of chat members in which each GroupMemberModel row is an add button, a remove
 * button or a member. For the signed-in user, a member row takes its avatar from the local user
 * store; for anyone else it comes from an asynchronous NIM lookup. A name is also fetched
 * asynchronously, in team or one-to-one mode. Holders are recycled while lookups are pending, so
 * each holder records the account it currently shows, and callbacks for any other account are
 * dropped. Clicks open the member's homepage, or open the person list to create a group or to add
 * or remove team members.
 */
package com.zalvolio.sitech.view.chat.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.IMConvsInfoEx;
import com.zalvolio.sitech.model.bean.IMUserBean;
import com.zalvolio.sitech.model.nim.groupmember.GroupMemberModel;
import com.zalvolio.sitech.model.nim.userinfo.NIMUserInfoGetter;
import com.zalvolio.sitech.model.nim.userinfo.NIMUserNameGetter;
import com.zalvolio.sitech.module.base.BaseMvpActivity;
import com.zalvolio.sitech.module.bbs.PersonalHomepageActivity;
import com.zalvolio.sitech.module.im.ImConstants;
import com.zalvolio.sitech.module.im.PersonListActivity;
import com.zalvolio.sitech.view.CustomHeadView;

import java.util.ArrayList;

import listener.TabClickListener;
import app.session.UserInfoStore;

public class GroupMemberAdapter extends BaseListAdapter<GroupMemberAdapter.GroupMemberHolder, GroupMemberModel> {
    private BaseMvpActivity activity;
    private String chatId;
    /** Set by the team screens (group info, group members): chatId is then the team id. */
    private boolean teamMode;

    public GroupMemberAdapter(BaseMvpActivity activity, String chatId) {
        this.activity = activity;
        this.chatId = chatId;
    }

    public GroupMemberAdapter(BaseMvpActivity activity, String chatId, adapter.GroupMemberAdapterConfig config) {
        this(activity, chatId);
        this.teamMode = true;
    }

    @Override
    protected void bindItem(GroupMemberHolder holder, GroupMemberModel item, int position) {
        // bindMember runs first: it clears the holder's account and hides the name on button rows.
        // bindNormalMember then makes the name visible again, which a recycled button row needs.
        bindMember(holder, item);
        if (item.getMemberType().equals("group_normal_member")) {
            bindNormalMember(holder, accountOf(item));
        }
    }

    @Override
    public GroupMemberHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated without attaching; RecyclerView adds them itself.
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_person_info, parent, false);
        return new GroupMemberHolder(root);
    }

    private void bindMember(GroupMemberHolder holder, GroupMemberModel item) {
        // Cleared before every bind so a pending lookup for the holder's previous account cannot
        // paint over an add or remove button.
        holder.boundAccount = null;
        switch (item.getMemberType()) {
            case "group_add_member":
                bindAddButton(holder);
                break;
            case "group_remove_member":
                bindRemoveButton(holder);
                break;
            case "group_normal_member":
                bindFriend(holder, accountOf(item));
                break;
        }
    }

    /** A friend row (one-to-one chat) or a team member row (team screens). */
    private static String accountOf(GroupMemberModel item) {
        // The friend's account wins when present; otherwise the team member's account is used.
        return item.getFriend() != null ? item.getFriend().getAccount() : item.getMember().getAccount();
    }

    private void bindFriend(GroupMemberHolder holder, String account) {
        holder.boundAccount = account;
        // 当前登录用户直接使用本地信息，其他成员异步获取
        if (UserInfoStore.getInstance().getUser().getUserId().equals(account)) {
            // Without friend member info the type-level tag falls back to 0, while the user's own
            // level is still shown.
            if (UserInfoStore.getInstance().getFriendMemberInfo() != null) {
                holder.avatar.setHeadWithTag(holder.avatar.getContext(),
                        UserInfoStore.getInstance().getUser().getAvatarUrl(),
                        holder.avatar.combineTypeLevel(UserInfoStore.getInstance().getFriendMemberInfo().getMemberType(), UserInfoStore.getInstance().getFriendMemberInfo().getLevel()),
                        UserInfoStore.getInstance().getUser().getLevel());
            } else {
                holder.avatar.setHeadWithTag(holder.avatar.getContext(),
                        UserInfoStore.getInstance().getUser().getAvatarUrl(),
                        0, UserInfoStore.getInstance().getUser().getLevel());
            }
        } else {
            NIMUserInfoGetter.getUserAndExInfo(account, new NIMUserInfoGetter.OnUserAndExInfoAwarded() {
                @Override
                public void onAwarded(NimUserInfo user, IMConvsInfoEx exInfo) {
                    // The holder was rebound to another account while the lookup ran, so this
                    // result is stale.
                    if (!account.equals(holder.boundAccount)) {
                        return;
                    }
                    holder.avatar.setHeadWithTag(holder.avatar.getContext(), user.getAvatar(),
                            holder.avatar.combineTypeLevel(exInfo.getMemberType(), exInfo.getMemberLevel()), exInfo.getUserLevel());
                }

                @Override
                public void onFailed() {

                }
            });
        }

        // Every member row, the signed-in user's own included, opens that account's homepage.
        holder.itemView.setOnClickListener(view -> openProfile(account, view));
    }

    private void openProfile(String account, View view) {
        // The account travels under the key userId, the only extra the homepage gets.
        Bundle bundle = new Bundle();
        bundle.putString("userId", account);
        activity.launchActivity(PersonalHomepageActivity.class, bundle);
    }

    private void bindRemoveButton(GroupMemberHolder holder) {
        holder.name.setVisibility(View.GONE);
        holder.avatar.setHeadWithTagText(holder.avatar.getContext(), String.valueOf(R.mipmap.png_chat_group_member_remove), "");
        holder.itemView.setOnClickListener(new TabClickListener() {
            @Override
            protected void onTabClick(View view) {
                // 点击无操作
                if (teamMode) {
                    // Only in team mode does this tap lead anywhere: the picker opens for removal.
                    openMemberPicker(ImConstants.TYPE_GROUP_MEMBER_DEL);
                }
            }
        });
    }

    private void bindAddButton(GroupMemberHolder holder) {
        holder.name.setVisibility(View.GONE);
        holder.avatar.setHeadWithTagText(holder.avatar.getContext(), String.valueOf(R.mipmap.png_chat_group_member_add), "");
        holder.itemView.setOnClickListener(new TabClickListener() {
            @Override
            protected void onTabClick(View view) {
                if (teamMode) {
                    openMemberPicker(ImConstants.TYPE_GROUP_MEMBER_ADD);
                    return;
                }
                // Here chatId is used as a user id: it becomes the only entry of member_info for
                // the create-group list.
                Intent intent = new Intent(activity, PersonListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", "type_create_group");
                ArrayList<IMUserBean> memberInfo = new ArrayList<>();
                IMUserBean imUserBean = new IMUserBean();
                imUserBean.setUserId(chatId);
                memberInfo.add(imUserBean);
                bundle.putSerializable("member_info", memberInfo);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * The person list picks members to add to or remove from the team; it gets the current
     * members, which it leaves out (add) or offers (remove).
     */
    private void openMemberPicker(String type) {
        // Only member rows are collected; add and remove buttons are skipped, so rows [A, B, add,
        // remove] give member_info [A, B].
        ArrayList<IMUserBean> memberInfo = new ArrayList<>();
        for (GroupMemberModel model : items) {
            if (GroupMemberModel.TYPE_GROUP_MEMBER_NORMAL.equals(model.getMemberType())) {
                IMUserBean bean = new IMUserBean();
                bean.setUserId(accountOf(model));
                memberInfo.add(bean);
            }
        }
        Intent intent = new Intent(activity, PersonListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        // The picker receives the team id as group_id along with the chosen action type.
        bundle.putString("group_id", chatId);
        bundle.putSerializable("member_info", memberInfo);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    private void bindNormalMember(GroupMemberHolder holder, String account) {
        holder.name.setVisibility(View.VISIBLE);
        NIMUserNameGetter.OnNameAwarded showName = new NIMUserNameGetter.OnNameAwarded() {
            @Override
            public void onAwarded(String name) {
                // Same stale-result check as the avatar lookup: a name for a previous account is
                // discarded.
                if (!account.equals(holder.boundAccount)) {
                    return;
                }
                holder.name.setText(name);
            }

            @Override
            public void onFailed() {

            }
        };
        // In team mode the name is resolved in the context of team chatId; otherwise it is
        // resolved as a P2P contact with no session id.
        if (teamMode) {
            NIMUserNameGetter.getShowName(account, SessionTypeEnum.Team, chatId, showName);
        } else {
            NIMUserNameGetter.getShowName(account, SessionTypeEnum.P2P, null, showName);
        }
    }

    final class GroupMemberHolder extends RecyclerView.ViewHolder {
        CustomHeadView avatar;
        TextView name;
        /**
         * Account the row currently shows, or null on add and remove rows; the async callbacks
         * compare against it.
         */
        String boundAccount;

        private GroupMemberHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.chv_group_member_avatar);
            name = itemView.findViewById(R.id.tv_group_member_name);
        }
    }
}
