/*
 * Event tagged by one of six miscellaneous chat type constants, optionally carrying the message it
 * concerns.
 */
package com.zalvolio.sitech.model.nim.event;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public class NIMOtherEvent {
    public static final String EV_CHAT_START_ACTIVITY = "com.zalvolio.sitech.chat.start.activtiy";

    public static final String EV_CHAT_LIST_MOVE_TO_LAST = "com.zalvolio.sitech.chat.list.move.to.last";

    public static final String EV_CHAT_SEND_AUDIO_AVCHAT = "com.zalvolio.sitech.chat.send.audio_avchat";

    public static final String EV_CHAT_SEND_VIDEO_AVCHAT = "com.zalvolio.sitech.chat.send.video_avchat";

    public static final String EV_CHAT_REMOVE_CONV = "com.zalvolio.sitech.chat.remove.conv";

    public static final String EV_CLICK_TO_RESEND = "com.zalvolio.sitech.chat.click.resend";

    private String eventType = "";

    /**
     * Null for events built with the single-argument constructor, because only the two-argument
     * constructor sets it.
     */
    private IMMessage message = null;

    public NIMOtherEvent(String eventType){
        this.eventType = eventType;
    }

    public String getEventType() {
        return eventType;
    }

    public IMMessage getMessage() {
        return message;
    }

    /**
     * Constructor for event types that refer to a specific message.
     */
    public NIMOtherEvent(String eventType, IMMessage message){
        this.eventType = eventType;
        this.message = message;
    }
}
