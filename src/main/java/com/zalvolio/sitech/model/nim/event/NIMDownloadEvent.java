/*
 * Immutable event that reports the outcome of a message download for a session, tagged by one of
 * the success, fail or cancel constants.
 */
package com.zalvolio.sitech.model.nim.event;

public class NIMDownloadEvent {
    public static final String EV_CHAT_MESSAGE_DOWNLOAD_SUCCESS = "com.zalvolio.sitech.chat.message.download.success";

    public static final String EV_CHAT_MESSAGE_DOWNLOAD_FAIL = "com.zalvolio.sitech.chat.message.download.fail";

    public static final String EV_CHAT_MESSAGE_DOWNLOAD_CANCEL = "com.zalvolio.sitech.chat.message.download.cancel";

    /**
     * The constructor replaces these empty-string defaults with its arguments, including null
     * ones.
     */
    private String eventType = "";

    private String sessonId = "";

    public NIMDownloadEvent(String eventType,String sessonId){
        this.eventType = eventType;
        this.sessonId = sessonId;
    }

    public String getEventType() {
        return eventType;
    }

    public String getSessonId() {
        return sessonId;
    }
}
