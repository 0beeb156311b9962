/*
 * Keeps a process-wide map from string keys to IMMessage objects, reached through a lazily created
 * singleton. Adding under an existing key replaces the stored message, removing a missing key
 * changes nothing, and each call logs the key under the nim_cache tag.
 */
package com.zalvolio.sitech.model.nim.message;

import android.annotation.SuppressLint;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;

import app.util2.Logger2;

/**
 * NIM撤回消息缓存单例
 */

public class NIMRevokeMessages {
    private static NIMRevokeMessages instance;

    /**
     * The map is public and not synchronized, so callers may read or change it directly.
     */
    @SuppressLint("UseSparseArrays")
    public HashMap<String, IMMessage> revokeMessageMap = new HashMap<>();

    private NIMRevokeMessages() {

    }

    /**
     * Creation is double-checked under the class lock, so the instance is built on the first call.
     */
    public static NIMRevokeMessages getInstance() {
        if (instance == null) {
            synchronized (NIMRevokeMessages.class) {
                if (instance == null) {
                    instance = new NIMRevokeMessages();
                }
            }
        }
        return instance;
    }

    public void addMessageCache(String key, IMMessage message) {
        Logger2.log("nim_cache", "add = " + key);
        revokeMessageMap.put(key, message);
    }

    public void removeMessageCache(String key) {
        Logger2.log("nim_cache", "remove = " + key);
        revokeMessageMap.remove(key);
    }
}
