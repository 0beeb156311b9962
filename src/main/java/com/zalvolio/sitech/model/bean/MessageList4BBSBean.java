/*
 * Holds a page of forum system messages as public data.list. Each ListBean gives note and user
 * ids, text, a thumbnail, a jumpType string and a creation time, all read-only.
 */
package com.zalvolio.sitech.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A page of forum system messages.
 */
public class MessageList4BBSBean extends BaseBean {
    public MsgItemBean data;

    public static class MsgItemBean implements Serializable {
        /**
         * This field is public and has no accessors, so callers read data.list directly. Either
         * data or list stays null until the object is filled.
         */
        public List<ListBean> list;

        public static class ListBean implements Serializable {
            private String noteId;
            private String userId;
            private String content;
            private String thumbnail;
            private String jumpType;
            private long createTime;

            public String getNoteId() { return noteId; }
            public String getUserId() { return userId; }
            public String getContent() { return content; }
            public String getThumbnail() { return thumbnail; }
            public String getJumpType() { return jumpType; }
            public long getCreateTime() { return createTime; }
        }
    }
}
