/*
 * Lists the members of the user's family network. Each Data entry has a numeric id, nickname,
 * member name, mobile number and avatar, and every field is read-only once filled.
 */
package com.zalvolio.sitech.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Members of the user's family network.
 */
public class MyFamilyMember extends BaseBean {
    private List<Data> data;

    public List<Data> getData() { return data; }

    public static class Data implements Serializable {
        private int id;
        private String nickName;
        private String memberName;
        private String mobile;
        private String avatarUrl;

        public int getId() { return id; }
        public String getNickName() { return nickName; }
        public String getMemberName() { return memberName; }
        public String getMobile() { return mobile; }
        public String getAvatarUrl() { return avatarUrl; }
    }
}
