/*
 * Event for forum activity changes: a name taken from the EV_BBS_ACT constants, plus either an
 * attached object or a message id, depending on which constructor is used. Every constructor sets
 * the name; the fields it doesn't take keep their defaults of null and 0, and the setters can
 * change any field later.
 */
package com.zalvolio.sitech.fragment.act;

import com.zalvolio.eventlibrary.BaseEvent;

public class BBSActEvent extends BaseEvent {
    public static final String EV_BBS_ACT_DETAIL = "com.zalvolio.sitech.bbs.act.detail";
    public static final String EV_BBS_ACT_PUBLISH = "com.zalvolio.sitech.bbs.act.publish";
    public static final String EV_BBS_ACT_SIGN = "com.zalvolio.sitech.bbs.act.sign";
    public static final String EV_BBS_ACT_CANCEL_SIGN = "com.zalvolio.sitech.bbs.act.cancel.sign";
    public static final String EV_BBS_ACT_DELETE = "com.zalvolio.sitech.bbs.act.delete";
    public static final String EV_BBS_ACT_REFRESH = "com.zalvolio.sitech.bbs.act.refresh";
    public static final String EV_BBS_ACT_STATUS_CHANGE = "com.zalvolio.sitech.bbs.act.status.change";
    /**
     * With these defaults, a listener reading an unset field gets an empty name, a null object or
     * 0.
     */
    private String eventName = "";
    private Object eventObj = null;
    private int messageId = 0;

    public BBSActEvent(String eventName) {
        super();
        this.eventName = eventName;
    }

    public BBSActEvent(String eventName, Object eventObj) {
        super();
        this.eventName = eventName;
        this.eventObj = eventObj;
    }

    public BBSActEvent(String eventName, int messageId) {
        super();
        this.eventName = eventName;
        this.messageId = messageId;
    }

    public String getEventName() {
        return eventName;
    }

    public Object getEventObj() {
        return eventObj;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setEventObj(Object eventObj) {
        this.eventObj = eventObj;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

}
