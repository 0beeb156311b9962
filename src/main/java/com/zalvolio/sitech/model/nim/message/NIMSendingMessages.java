/*
 * Holds messages queued for sending, keyed by the sending id that NIMMessageSender.sendMessages
 * writes into each message's local extension. NIMMessagesGetter reads the public map to append the
 * pending messages of a session, and removes entries once the fetched history contains them.
 */
package com.zalvolio.sitech.model.nim.message;

import android.annotation.SuppressLint;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;

import app.util2.Logger2;

/**
 * NIMSendingMessages
 *
 * @desc 消息发送缓存
 */
public class NIMSendingMessages {
    private static NIMSendingMessages instance;

    /**
     * Public so that NIMMessagesGetter can iterate it; nothing in the sender removes entries, so
     * they stay until a history fetch finds the message.
     */
    @SuppressLint("UseSparseArrays")
    public HashMap<String, IMMessage> sendingMessageMap = new HashMap<>();

    private NIMSendingMessages() {

    }

    public static NIMSendingMessages getInstance() {
        if (instance == null) {
            synchronized (NIMSendingMessages.class) {
                if (instance == null) {
                    instance = new NIMSendingMessages();
                }
            }
        }
        return instance;
    }

    /**
     * A repeated key replaces the earlier message, and each add and remove logs the key under
     * nim_cache.
     */
    public void addMessageCache(String key, IMMessage message) {
        Logger2.log("nim_cache", "add = " + key);
        sendingMessageMap.put(key, message);
    }

    public void removeMessageCache(String key) {
        Logger2.log("nim_cache", "remove = " + key);
        sendingMessageMap.remove(key);
    }
}
