/*
 * Holds the user's message box in data: a total count and two lists of DetailsBean entries,
 * details and systemDetails. Each entry gives a type, type name, count, picture and a MsgBody with
 * a title and creation time. Several fields are public, so callers may read or write them directly
 * as well as through the accessors.
 */
package com.zalvolio.sitech.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Message box entries of the user.
 */
public class MessageBean extends BaseBean {
    public MessageBoxBean data;

    public static class MessageBoxBean implements Serializable {
        public int totalCount;
        /**
         * details is public and also has a getter and setter, so both paths read and write the
         * same list.
         */
        public List<DetailsBean> details;
        private List<DetailsBean> systemDetails;

        public List<DetailsBean> getSystemDetails() { return systemDetails; }
        public void setSystemDetails(List<DetailsBean> systemDetails) { this.systemDetails = systemDetails; }
        public List<DetailsBean> getDetails() { return details; }
        public void setDetails(List<DetailsBean> details) { this.details = details; }

        public static class DetailsBean implements Serializable {
            public int msgType;
            public String msgTypeName;
            public int count;
            public String pic;
            private MsgBody msgBody;

            public MsgBody getMsgBody() { return msgBody; }
            public int getMsgType() { return msgType; }
            public void setMsgType(int msgType) { this.msgType = msgType; }
            public String getMsgTypeName() { return msgTypeName; }
            public void setMsgTypeName(String msgTypeName) { this.msgTypeName = msgTypeName; }

            public static class MsgBody implements Serializable {
                private String title;
                private long createTime;

                public String getTitle() { return title; }
                public long getCreateTime() { return createTime; }
            }
        }
    }
}
