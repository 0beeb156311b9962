/*
 * Holds the id of a group being formed face to face and the users who joined it, each reduced to a
 * nickname and a head image. Every field is read-only.
 */
package com.zalvolio.sitech.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A face-to-face group being built and the users who joined it.
 */
public class Face2faceBean extends BaseBean {
    private Data data;

    public Data getData() { return data; }

    public static class Data {
        private String groupId;
        /**
         * This is null until the object is filled, and nothing here creates an empty list.
         */
        private List<ForumFaceUser> forumFaceUserVos;

        public String getGroupId() { return groupId; }
        public List<ForumFaceUser> getForumFaceUserVos() { return forumFaceUserVos; }
    }

    public static class ForumFaceUser implements Serializable {
        private String userNickName;
        private String userHeadImg;

        public String getUserNickName() { return userNickName; }
        public String getUserHeadImg() { return userHeadImg; }
    }
}
