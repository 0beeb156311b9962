// Stand-in for the NIM SDK (com.netease.nimlib): in-process, no server.
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;

import java.util.HashMap;
import java.util.Map;

public class UpdateTeamAttachment extends NotificationAttachment {
    private final Map<TeamFieldEnum, Object> updatedFields;

    public UpdateTeamAttachment(Map<TeamFieldEnum, Object> updatedFields) {
        this.updatedFields = new HashMap<>(updatedFields);
    }

    public Map<TeamFieldEnum, Object> getUpdatedFields() {
        return updatedFields;
    }

    /** The first changed field. */
    public TeamFieldEnum getField() {
        return updatedFields.keySet().iterator().next();
    }

    @Override
    protected Map<String, Object> values() {
        Map<String, Object> v = new HashMap<>();
        for (Map.Entry<TeamFieldEnum, Object> e : updatedFields.entrySet()) {
            v.put(e.getKey().name(), e.getValue());
        }
        return v;
    }
}
