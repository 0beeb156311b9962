/*
 * Builds the same member grid rows as GroupMemberConverter, but the caller says whether the
 * current user owns the group instead of it being looked up. Rows come out with the owner first,
 * then the other members, an optional cap, the add placeholder and, for an owner, the remove
 * placeholder.
 */
package com.zalvolio.sitech.model.nim.groupmember;

import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 成员转换器
 */
public class GroupMemberManager {

    public static GroupMemberModel createMemberModel(Friend friend) {
        GroupMemberModel model = new GroupMemberModel();
        model.setFriend(friend);
        model.setMemberType(GroupMemberModel.TYPE_GROUP_MEMBER_NORMAL);
        return model;
    }

    /**
     * ownerId must be non-null. isOwner alone decides both the cap size and whether a remove row
     * is added; it is not checked against ownerId.
     */
    public static List<GroupMemberModel> createMemberModels(Map<String, TeamMember> members, String ownerId, boolean isOwner, boolean isLimit) {
        List<GroupMemberModel> memberModels = new ArrayList<>();
        for (TeamMember member : members.values()) {
            GroupMemberModel model = new GroupMemberModel();
            model.setMember(member);
            model.setMemberType(GroupMemberModel.TYPE_GROUP_MEMBER_NORMAL);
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

        // With isLimit, an owner is capped at 8 member rows and anyone else at 9, so after the
        // placeholders the list holds at most 10 entries. For example, 3 members for a non-owner
        // give 3 + 1 = 4 rows.
        if (isLimit) {
            if (isOwner) {
                if (memberModels.size() > 8) {
                    memberModels = memberModels.subList(0, 8);
                }
            } else {
                if (memberModels.size() > 9) {
                    memberModels = memberModels.subList(0, 9);
                }
            }
        }
        // The add row is appended in every case; an empty member map gives a one-entry list for a
        // non-owner.
        memberModels.add(new GroupMemberModel(null, GroupMemberModel.TYPE_GROUP_MEMBER_ADD));

        if (isOwner) {
            memberModels.add(new GroupMemberModel(null, GroupMemberModel.TYPE_GROUP_MEMBER_REMOVE));
        }


        return memberModels;
    }
}
