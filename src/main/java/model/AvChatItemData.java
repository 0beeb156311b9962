package model;

/**
 * One participant cell of a team call: whose cell, the call state (0 connecting, 1 joined,
 * 2 no answer, 3 hung up), the current volume and whether video is on.
 */
public class AvChatItemData {
    public String sessionId;
    public String account;
    public int avChatState;
    public int volume;
    public boolean videoEnabled;
}
