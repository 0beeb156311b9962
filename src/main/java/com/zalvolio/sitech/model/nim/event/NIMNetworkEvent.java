/*
 * Event for connection state changes, named by one of three status constants and extending
 * BaseEvent. An optional payload object is fixed at construction. A single message or a message
 * list can be attached later through setters.
 */
package com.zalvolio.sitech.model.nim.event;

import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zalvolio.eventlibrary.BaseEvent;

import java.util.List;

public class NIMNetworkEvent extends BaseEvent {
    public static final String EV_CHAT_CONNECT_ST_DISCONNECT = "com.zalvolio.sitech.chat.connect.st.disconnect";
    public static final String EV_CHAT_CONNECT_ST_CONNECTING = "com.zalvolio.sitech.chat.connect.st.connecting";
    public static final String EV_CHAT_CONNECT_ST_NORMAL = "com.zalvolio.sitech.chat.connect.st.normal";

    private String eventName = "";

    /**
     * Stays null when the one-argument constructor is used.
     */
    private Object eventObj = null;

    /**
     * Neither constructor sets this, so it stays null until setMessage is called.
     */
    private IMMessage message = null;

    /**
     * Neither constructor sets this, so it stays null until setMessages is called.
     */
    private List<IMMessage> messages = null;

    public NIMNetworkEvent(String eventName){
        this.eventName = eventName;
    }

    public NIMNetworkEvent(String eventName,Object eventObj){
        this.eventName = eventName;
        this.eventObj = eventObj;
    }

    public String getEventName() {
        return eventName;
    }

    public Object getEventObj() {
        return eventObj;
    }

    public IMMessage getMessage() {
        return message;
    }

    public List<IMMessage> getMessages() {
        return messages;
    }

    public void setMessage(IMMessage message) {
        this.message = message;
    }

    public void setMessages(List<IMMessage> messages) {
        this.messages = messages;
    }
}
