/*
 * Message event tagged by one of six type constants. It carries either a session id or a single
 * message, depending on which constructor is used. The message list and the send flag are set
 * afterwards through setters.
 */
package com.zalvolio.sitech.model.nim.event;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

public class NIMMessageEvent {
    public static final String EV_CHAT_MESSAGE_GET = "com.zalvolio.sitech.chat.message.get";

    public static final String EV_CHAT_MESSAGE_DELETE = "com.zalvolio.sitech.chat.message.delete";

    public static final String EV_CHAT_MESSAGE_GET_ONE = "com.zalvolio.sitech.chat.message.get.one";

    public static final String EV_CHAT_MESSAGE_SEND = "com.zalvolio.sitech.chat.message.send";

    public static final String EV_CHAT_MESSAGE_RECEIVE = "com.zalvolio.sitech.chat.message.receive";

    public static final String EV_CHAT_MESSAGE_REVOKE = "com.zalvolio.sitech.chat.message.revoke";

    private String eventType = "";

    /**
     * Stays null when the IMMessage constructor is used, unlike eventType, which starts out empty.
     */
    private String sessonId;

    /**
     * Only the IMMessage constructor sets this, so it is null for events built with a session id.
     */
    private IMMessage message = null;

    private List<IMMessage> messages = null;

    private boolean isSend = false;

    public NIMMessageEvent(String eventType, String sessonId) {
        this.eventType = eventType;
        this.sessonId = sessonId;
    }

    public String getEventType() {
        return eventType;
    }

    public IMMessage getMessage() {
        return message;
    }

    public List<IMMessage> getMessages() {
        return messages;
    }

    public String getSessonId() {
        return sessonId;
    }

    public boolean isSend() {
        return isSend;
    }

    public void setMessages(List<IMMessage> messages) {
        this.messages = messages;
    }

    public void setSend(boolean send) {
        isSend = send;
    }

    /**
     * This constructor does not set sessonId, so getSessonId returns null for events built here.
     */
    public NIMMessageEvent(String eventType, IMMessage message) {
        this.eventType = eventType;
        this.message = message;
    }
}
