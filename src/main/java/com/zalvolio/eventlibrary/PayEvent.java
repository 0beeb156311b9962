package com.zalvolio.eventlibrary;

/**
 * An event name plus an optional payload; subscribers switch on getEventName().
 */
public class PayEvent extends BaseEvent {
    private String eventName = "";
    private Object eventObj = null;

    public PayEvent(String eventName) {
        this.eventName = eventName;
    }

    public PayEvent(String eventName, Object eventObj) {
        this.eventName = eventName;
        this.eventObj = eventObj;
    }

    public String getEventName() {
        return eventName;
    }

    public Object getEventObj() {
        return eventObj;
    }
}
