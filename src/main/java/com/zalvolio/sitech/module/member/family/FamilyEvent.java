/*
 * Carries a named family-change notification over EventBus, with an optional payload object.
 * Senders pass one of the EV_ constants as the name. MyFamilyActivity switches on that name and,
 * for the two delete names, casts the payload to the member data. Field initializers run before
 * either constructor body, so the constructor arguments replace the defaults.
 */
package com.zalvolio.sitech.module.member.family;

import com.zalvolio.eventlibrary.BaseEvent;

public class FamilyEvent extends BaseEvent{
    public FamilyEvent(String eventName) {
        this.eventName = eventName;
    }

    private String eventName = "";

    private Object eventObj = null;

    public static final String EV_FAMILY_RELATION_MQTT = "com.zalvolio.sitech.family.mqtt";
    public static final String EV_FAMILY_MEMBER_ADD = "com.zalvolio.sitech.family.add.member";
    public static final String EV_FAMILY_MEMBER_UPDATE = "com.zalvolio.sitech.family.update.member";
    public static final String EV_FAMILY_MEMBER_DELETE = "com.zalvolio.sitech.family.delete.member";
    public static final String EV_FAMILY_OWNER_DELETE = "com.zalvolio.sitech.family.delete.owner";

    public String getEventName() {
        return eventName;
    }

    public Object getEventObj() {
        return eventObj;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setEventObj(Object eventObj) {
        this.eventObj = eventObj;
    }

    public FamilyEvent(String eventName, Object eventObj) {
        this.eventName = eventName;
        this.eventObj = eventObj;
    }

}
