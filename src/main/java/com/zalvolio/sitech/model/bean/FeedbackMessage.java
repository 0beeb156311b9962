/*
 * Holds one message of a feedback thread: its clientId, text, creation time and attached image
 * strings. Every field is read-only.
 */
package com.zalvolio.sitech.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One message of a feedback conversation.
 */
public class FeedbackMessage implements Serializable {
    private String clientId;
    private String content;
    private long createTime;
    private List<String> imgs;

    public String getClientId() { return clientId; }
    public String getContent() { return content; }
    public long getCreateTime() { return createTime; }
    public List<String> getImgs() { return imgs; }
}
