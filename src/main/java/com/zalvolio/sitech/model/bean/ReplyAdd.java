/*
 * Returns the result of adding a reply: data gives the new reply's numeric id and its text.
 */
package com.zalvolio.sitech.model.bean;

import java.io.Serializable;

/**
 * Result of adding a reply.
 */
public class ReplyAdd extends BaseBean {
    private Data data;

    public Data getData() { return data; }

    public static class Data implements Serializable {
        /**
         * This defaults to 0 if the field is absent.
         */
        private int replyId;
        private String replyInfo;

        public int getReplyId() { return replyId; }
        public String getReplyInfo() { return replyInfo; }
    }
}
