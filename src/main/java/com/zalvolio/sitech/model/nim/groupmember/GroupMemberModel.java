/*
 * Holds one entry of a group member grid. A normal entry wraps a TeamMember or a Friend, while add
 * and remove entries carry only their type.
 */
package com.zalvolio.sitech.model.nim.groupmember;

import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.io.Serializable;

/**
 * GroupMemberModel data model
 */
public class GroupMemberModel implements Serializable {
    /**
     * memberType takes one of these three values; add and remove rows are built with no member and
     * no friend.
     */
    public static final String TYPE_GROUP_MEMBER_NORMAL = "group_normal_member";
    public static final String TYPE_GROUP_MEMBER_ADD = "group_add_member";
    public static final String TYPE_GROUP_MEMBER_REMOVE = "group_remove_member";

    private Friend friend;
    private TeamMember member;
    private String memberType;

    public GroupMemberModel() {

    }

    public Friend getFriend() {
        return friend;
    }

    public TeamMember getMember() {
        return member;
    }

    public String getMemberType() {
        return memberType;
    }

    public void setFriend(Friend friend) {
        this.friend = friend;
    }

    public void setMember(TeamMember member) {
        this.member = member;
    }

    public void setMemberType(String memberType) {
        this.memberType = memberType;
    }

    /**
     * Used for placeholder rows with a null member; the friend field stays null.
     */
    public GroupMemberModel(TeamMember member, String memberType) {
        this.member = member;
        this.memberType = memberType;
    }
}
