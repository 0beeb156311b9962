/*
 * Acts only as an outer class for FamilyMember. A FamilyMember holds one member's numeric id,
 * nickname, member name and mobile, all with getters and setters.
 */
package com.zalvolio.sitech.model.bean.family;

import java.io.Serializable;

/**
 * Family accounts: members and owners.
 */
public class FamilyBean implements Serializable {
    public static class FamilyMember implements Serializable {
        /**
         * The id defaults to 0 when unset.
         */
        private int id;
        private String nickName;
        private String memberName;
        private String mobile;

        public int getId() { return id; }
        public void setId(int id) { this.id = id; }
        public String getNickName() { return nickName; }
        public void setNickName(String nickName) { this.nickName = nickName; }
        public String getMemberName() { return memberName; }
        public void setMemberName(String memberName) { this.memberName = memberName; }
        public String getMobile() { return mobile; }
        public void setMobile(String mobile) { this.mobile = mobile; }
    }
}
