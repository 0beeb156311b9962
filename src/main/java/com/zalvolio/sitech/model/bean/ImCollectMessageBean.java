/*
 * Lists collected chat messages inside data, each with its ids, type and publish time. Each also
 * has a slot for the loaded IMMessage and a public isMissing flag.
 */
package com.zalvolio.sitech.model.bean;

import com.netease.nimlib.sdk.msg.model.IMMessage;
import java.io.Serializable;
import java.util.List;

/**
 * A page of the user's collected chat messages.
 */
public class ImCollectMessageBean extends BaseBean {
    private Data data;

    public Data getData() { return data; }

    public static class Data implements Serializable {
        private List<Message> forumCollects;

        public List<Message> getForumCollects() { return forumCollects; }
    }

    public static class Message implements Serializable {
        private String collectMsgId;
        private String sessionId;
        private int messageType;
        private long publishTime;
        /**
         * The field is transient, so Java serialization skips it. A copy read back from a stream
         * has imMsg null, and it must be set again with setImMsg.
         */
        private transient IMMessage imMsg;
        public boolean isMissing;

        public String getCollectMsgId() { return collectMsgId; }
        public String getSessionId() { return sessionId; }
        public int getMessageType() { return messageType; }
        public long getPublishTime() { return publishTime; }
        public IMMessage getImMsg() { return imMsg; }
        public void setImMsg(IMMessage imMsg) { this.imMsg = imMsg; }
    }
}
