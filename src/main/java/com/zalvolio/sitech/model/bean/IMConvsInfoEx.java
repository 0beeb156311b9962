package com.zalvolio.sitech.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Extra information of a chat user or conversation: membership, level and pinned conversations.
 */
public class IMConvsInfoEx implements Serializable {
    private int memberType;
    private int memberLevel;
    private String userLevel;
    private List<TopBean> top;

    public int getMemberType() { return memberType; }
    public int getMemberLevel() { return memberLevel; }
    public String getUserLevel() { return userLevel; }
    public List<TopBean> getTop() { return top; }

    public static class TopBean implements Serializable {
        private String id;

        public String getId() { return id; }
    }
}
