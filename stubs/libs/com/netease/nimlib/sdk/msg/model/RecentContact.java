// Stand-in for the NIM SDK (com.netease.nimlib): in-process, no server.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;

/** A session in the recent list, showing its last message. */
public class RecentContact implements Serializable {
    private final String contactId;
    private final SessionTypeEnum sessionType;
    private long time;
    private int unreadCount;
    private String content = "";
    private MsgTypeEnum msgType = MsgTypeEnum.undef;
    private String recentMessageId;
    private String fromNick;

    /**
     * The SDK's RecentContact is an interface that the SDK fills in. This class is built directly,
     * and unreadCount changes only through setUnreadCount, never through setMessage.
     */
    public RecentContact(String contactId, SessionTypeEnum sessionType, long time) {
        this.contactId = contactId;
        this.sessionType = sessionType;
        this.time = time;
    }

    /** Takes the shown fields from the session's latest message. */
    public void setMessage(IMMessage m) {
        time = m.getTime();
        content = m.getContent();
        msgType = m.getMsgType();
        recentMessageId = m.getUuid();
        fromNick = m.getFromNick();
    }

    public String getContactId() {
        return contactId;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    public long getTime() {
        return time;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getContent() {
        return content;
    }

    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    public String getRecentMessageId() {
        return recentMessageId;
    }

    public String getFromNick() {
        return fromNick;
    }
}
