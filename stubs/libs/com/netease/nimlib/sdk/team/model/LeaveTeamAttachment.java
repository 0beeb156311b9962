// Stand-in for the NIM SDK (com.netease.nimlib): in-process, no server.
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;

import java.util.Collections;
import java.util.Map;

public class LeaveTeamAttachment extends NotificationAttachment {
    @Override
    protected Map<String, Object> values() {
        return Collections.singletonMap("type", "LeaveTeam");
    }
}
