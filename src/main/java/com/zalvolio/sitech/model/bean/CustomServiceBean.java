/*
 * Carries the service contact's ids and a prompt message in a read-only Data block. callUserIds is
 * held as one String, not as a list.
 */
package com.zalvolio.sitech.model.bean;

/**
 * Customer service account to chat with.
 */
public class CustomServiceBean extends BaseBean {
    private Data data;

    public Data getData() { return data; }

    public static class Data {
        private String userId;
        private String workId;
        private String promptMsg;
        private String callUserIds;

        public String getUserId() { return userId; }
        public String getWorkId() { return workId; }
        public String getPromptMsg() { return promptMsg; }
        public String getCallUserIds() { return callUserIds; }
    }
}
