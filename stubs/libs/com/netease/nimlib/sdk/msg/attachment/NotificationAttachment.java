// Stand-in for the NIM SDK (com.netease.nimlib): in-process, no server.
package com.netease.nimlib.sdk.msg.attachment;

import org.json.JSONObject;

import java.util.Map;

/** Base of the attachments of notification messages (team changes, call records). */
public abstract class NotificationAttachment implements MsgAttachment {
    protected abstract Map<String, Object> values();

    @Override
    public String toJson(boolean send) {
        return new JSONObject(values()).toString();
    }
}
