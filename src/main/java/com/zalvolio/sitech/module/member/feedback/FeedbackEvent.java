/*
 * Named event with an optional payload, posted through EventBus. FeedbackDetailActivity switches
 * on the name and reloads for either constant below.
 */
package com.zalvolio.sitech.module.member.feedback;

import com.zalvolio.eventlibrary.BaseEvent;

public class FeedbackEvent extends BaseEvent {
    public static final String EV_FEEDBACK_SUBMIT = "com.zalvolio.sitech.feedback.submit";
    public static final String EV_FEEDBACK_CHANGE_STATE = "com.zalvolio.sitech.feedback.change.state";

    /**
     * Defaults are an empty name and a null payload; the constructor overwrites both.
     */
    private String eventName = "";
    private Object eventObj = null;

    public String getEventName() {
        return eventName;
    }

    public Object getEventObj() {
        return eventObj;
    }

    public FeedbackEvent(String eventName, Object eventObj) {
        this.eventName = eventName;
        this.eventObj = eventObj;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setEventObj(Object eventObj) {
        this.eventObj = eventObj;
    }
}
