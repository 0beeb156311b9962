/*
 * Event for group membership and chat setting changes, tagged by one of seven type constants. It
 * carries either a chat id or a Bundle, never both. Each constructor sets only one of them, and
 * the class has no setters to fill in the other.
 */
package com.zalvolio.sitech.model.nim.event;

import android.os.Bundle;

public class NIMRelationEvent {
    public static final String EV_CHAT_GROUP_ADD_MEMBER = "com.zalvolio.sitech.chat.add.member";

    public static final String EV_CHAT_GROUP_DELETE_MEMBER = "com.zalvolio.sitech.chat.delete.member";

    public static final String EV_CHAT_CLEAR_RECORD = "com.zalvolio.sitech.chat.clear.record";

    public static final String EV_CHAT_LEAVE_GROUP = "com.zalvolio.sitech.chat.leave.group";

    public static final String EV_CHAT_BLACK_CHANGE = "com.zalvolio.sitech.chat.black.change";

    public static final String EV_CHAT_ISTOP_CHANGE = "com.zalvolio.sitech.chat.istop.change";

    public static final String EV_CHAT_ISMUTE_CHANGE = "com.zalvolio.sitech.chat.ismute.change";

    private String eventType = "";

    /**
     * Null for events built with the Bundle constructor.
     */
    private String chatId;

    /**
     * Null for events built with the chat id constructor.
     */
    private Bundle bundle = null;

    public NIMRelationEvent(String eventType,String chatId){
        this.eventType = eventType;
        this.chatId = chatId;
    }

    public NIMRelationEvent(String eventType, Bundle bundle){
        this.eventType = eventType;
        this.bundle = bundle;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public String getChatId() {
        return chatId;
    }

    public String getEventType() {
        return eventType;
    }
}
