/*
 * Reports whether a user is a club member and, in memberInfo, the membership's type, level and
 * club name. memberInfo stays null until it is filled, whatever member holds.
 */
package com.zalvolio.sitech.model.bean;

import java.io.Serializable;

/**
 * Whether a user is a club member, with the membership.
 */
public class FriendByCarMemberInfoBean implements Serializable {
    private boolean member;
    private FriendMemberInfo memberInfo;

    public boolean isMember() { return member; }
    public FriendMemberInfo getMemberInfo() { return memberInfo; }

    public static class FriendMemberInfo implements Serializable {
        private int memberType;
        private int level;
        private String clubName;

        public int getMemberType() { return memberType; }
        public int getLevel() { return level; }
        public String getClubName() { return clubName; }
    }
}
