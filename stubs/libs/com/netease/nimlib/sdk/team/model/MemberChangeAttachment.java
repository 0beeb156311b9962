// Stand-in for the NIM SDK (com.netease.nimlib): in-process, no server.
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.NotificationType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemberChangeAttachment extends NotificationAttachment {
    private final NotificationType type;
    private final ArrayList<String> targets;

    public MemberChangeAttachment(NotificationType type, List<String> targets) {
        this.type = type;
        this.targets = new ArrayList<>(targets);
    }

    public NotificationType getType() {
        return type;
    }

    public ArrayList<String> getTargets() {
        return targets;
    }

    @Override
    protected Map<String, Object> values() {
        Map<String, Object> v = new HashMap<>();
        v.put("type", type.name());
        v.put("targets", targets);
        return v;
    }
}
