package com.zalvolio.sitech.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A forum post with its author and files.
 */
public class ForumPostDetail extends BaseBean {
    private Data data;

    public Data getData() { return data; }

    public static class Data implements Serializable {
        private String userId;
        private String myUserId;
        private List<MessageFile> messageFileList;

        public String getUserId() { return userId; }
        public String getMyUserId() { return myUserId; }
        public void setMyUserId(String myUserId) { this.myUserId = myUserId; }
        public List<MessageFile> getMessageFileList() { return messageFileList; }
    }

    public static class MessageFile implements Serializable {
        private String fileUrl;

        public String getFileUrl() { return fileUrl; }
    }
}
