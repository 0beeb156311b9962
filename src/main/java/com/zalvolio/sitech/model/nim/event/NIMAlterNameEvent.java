/*
 * Immutable event carrying a chat id and a new name, tagged by one of the three rename type
 * constants.
 */
package com.zalvolio.sitech.model.nim.event;

public class NIMAlterNameEvent {
    public static final String EV_CHAT_ALTER_GROUP_NAME = "com.zalvolio.sitech.chat.alter.group.name";

    public static final String EV_CHAT_ALTER_REMARK = "com.zalvolio.sitech.chat.alter.remark";

    public static final String EV_CHAT_ALTER_NAME_IN_GROUP = "com.zalvolio.sitech.chat.name.group";

    /**
     * The empty-string defaults are always overwritten by the constructor, so passing a null
     * argument leaves a null field.
     */
    private String eventType = "";

    private String chatId = "";

    private String newName = "";

    public NIMAlterNameEvent(String eventType,String chatId,String newName){
        this.eventType = eventType;
        this.chatId = chatId;
        this.newName = newName;
    }

    public String getChatId() {
        return chatId;
    }

    public String getEventType() {
        return eventType;
    }

    public String getNewName() {
        return newName;
    }
}
