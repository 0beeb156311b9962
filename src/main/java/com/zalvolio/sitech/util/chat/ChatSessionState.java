/*
 * Static holders shared across the process for chat screens: the cached soft-keyboard height (400
 * until set), the id and type of the chat currently open (empty string and None by default), and a
 * check for locally tagged welcome messages. Setters overwrite the values with no validation.
 */
package com.zalvolio.sitech.util.chat;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class ChatSessionState {
    /**
     * 键盘弹出高度暂时缓存起来
     */
    private static int keyboardHeight = 400;
    private static String currentChatId = "";
    private static SessionTypeEnum currentChatType = SessionTypeEnum.None;

    public static final String WELCOME_TAG = "_custom_wel_tag";

    public static int getKeyboardHeight() {
        return keyboardHeight;
    }

    public static void setKeyboardHeight(int keyboardHeight) {
        ChatSessionState.keyboardHeight = keyboardHeight;
    }

    public static String getCurrentChatId() {
        return currentChatId;
    }

    public static void setCurrentChatId(String chatId) {
        currentChatId = chatId;
    }

    public static SessionTypeEnum getCurrentChatType() {
        return currentChatType;
    }

    public static void setCurrentChatType(SessionTypeEnum currentChatType) {
        ChatSessionState.currentChatType = currentChatType;
    }

    /**
     * Compares the "tag" entry of the local extension, if present, with WELCOME_TAG.
     */
    public static boolean isWelcomeMessage(IMMessage imMessage) {
        // Calling equals on the constant means a missing or null "tag" entry gives false instead
        // of throwing.
        return imMessage.getLocalExtension() != null && WELCOME_TAG.equals(imMessage.getLocalExtension().get("tag"));
    }
}
