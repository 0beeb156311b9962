/*
 * Builds the rows of a group member grid from NIM team members. The owner comes first, then the
 * other members, optionally capped, then an add placeholder and, when the current user owns the
 * group, a remove placeholder. Whether the viewer is the owner is decided by comparing ownerId
 * with the logged-in user id from UserInfoStore. createMemberModel instead wraps a single Friend
 * as a normal row.
 */
package com.zalvolio.sitech.model.nim.groupmember;

import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.session.UserInfoStore;

/**
 * 成员转换器
 */
public class GroupMemberConverter {

    /**
     * Wraps a friend as a normal row; the member field stays null, so getMember on this row
     * returns null.
     */
    public static GroupMemberModel createMemberModel(Friend friend) {
        GroupMemberModel model = new GroupMemberModel();
        model.setFriend(friend);
        model.setMemberType(GroupMemberModel.TYPE_GROUP_MEMBER_NORMAL);
        return model;
    }

    /**
     * ownerId must not be null, because equals is called on it and throws NullPointerException
     * otherwise. The iteration order of the map decides the order of non-owner rows.
     */
    public static List<GroupMemberModel> createMemberModels(Map<String, TeamMember> members, String ownerId,
                                                            boolean isLimit) {
        boolean isOwner = false;
        String myUserId = UserInfoStore.getInstance().getUser().getUserId();
        if (ownerId.equals(myUserId)) {
            isOwner = true;
        }
        List<GroupMemberModel> memberModels = new ArrayList<>();
        for (TeamMember member : members.values()) {
            GroupMemberModel model = new GroupMemberModel();
            model.setMember(member);
            model.setMemberType(GroupMemberModel.TYPE_GROUP_MEMBER_NORMAL);
            // The owner's row is inserted at the front as soon as it is found, so it leads the
            // list wherever it sat in the map.
            if (ownerId.equals(model.getMember().getAccount())) {
                memberModels.add(0, model);
            } else {
                memberModels.add(model);
            }
        }
        GroupMemberModel owner = null;
        for (GroupMemberModel memberModel : memberModels) {
            if (ownerId.equals(memberModel.getMember().getAccount())) {
                owner = memberModel;
            }
        }
        if (owner != null) {
            memberModels.set(0, owner);
        }

        // The caps keep the grid at ten entries: an owner sees 8 members plus add and remove,
        // anyone else 9 members plus add. For example, 12 members viewed by the owner give 8 + 2 =
        // 10 rows, and 5 members viewed by a non-owner give 5 + 1 = 6.
        if (isLimit) {
            if (isOwner) {
                if (memberModels.size() > 8) {
                    // subList returns a view over the ArrayList, and the adds below append through
                    // that view into the backing list.
                    memberModels = memberModels.subList(0, 8);
                }
            } else {
                if (memberModels.size() > 9) {
                    memberModels = memberModels.subList(0, 9);
                }
            }
        }
        memberModels.add(new GroupMemberModel(null, GroupMemberModel.TYPE_GROUP_MEMBER_ADD));

        if (isOwner) {
            memberModels.add(new GroupMemberModel(null, GroupMemberModel.TYPE_GROUP_MEMBER_REMOVE));
        }
        return memberModels;
    }
}
