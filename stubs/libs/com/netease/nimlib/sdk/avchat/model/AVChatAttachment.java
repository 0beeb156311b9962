// Stand-in for the NIM SDK (com.netease.nimlib): in-process, no server.
package com.netease.nimlib.sdk.avchat.model;

import com.netease.nimlib.sdk.avchat.constant.AVChatRecordState;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;

import java.util.HashMap;
import java.util.Map;

/** The record of a finished call, attached to an avchat message. */
public class AVChatAttachment extends NotificationAttachment {
    private final AVChatType type;
    private final AVChatRecordState state;
    private final int duration;

    public AVChatAttachment(AVChatType type, AVChatRecordState state, int duration) {
        this.type = type;
        this.state = state;
        this.duration = duration;
    }

    public AVChatType getType() {
        return type;
    }

    public AVChatRecordState getState() {
        return state;
    }

    /** In seconds. */
    public int getDuration() {
        return duration;
    }

    @Override
    protected Map<String, Object> values() {
        Map<String, Object> v = new HashMap<>();
        v.put("type", type.getValue());
        v.put("status", state.getValue());
        v.put("duration", duration);
        return v;
    }
}
