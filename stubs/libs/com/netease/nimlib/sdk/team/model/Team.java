// Stand-in for the NIM SDK (com.netease.nimlib): in-process, no server.
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.NIMStandIn;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's Team is an interface with getters such as icon, announcement and verify type. This
 * class keeps every field in one map and has typed getters only for name and extension.
 */
public class Team implements Serializable {
    private final String id;
    private final String creator;
    private final Map<TeamFieldEnum, Object> fields = new ConcurrentHashMap<>();
    private TeamMessageNotifyTypeEnum messageNotifyType = TeamMessageNotifyTypeEnum.All;

    public Team(String id, String creator, Map<TeamFieldEnum, ? extends Serializable> fields) {
        this.id = id;
        this.creator = creator;
        this.fields.putAll(fields);
    }

    public String getId() {
        return id;
    }

    public String getCreator() {
        return creator;
    }

    public String getName() {
        return (String) fields.get(TeamFieldEnum.Name);
    }

    public String getExtension() {
        return (String) fields.get(TeamFieldEnum.Extension);
    }

    public Object getField(TeamFieldEnum field) {
        return fields.get(field);
    }

    public void setField(TeamFieldEnum field, Object value) {
        fields.put(field, value);
    }

    public int getMemberCount() {
        Map<String, TeamMember> members = NIMStandIn.MEMBERS.get(id);
        return members == null ? 0 : members.size();
    }

    public boolean isMyTeam() {
        Map<String, TeamMember> members = NIMStandIn.MEMBERS.get(id);
        return members != null && members.containsKey(NIMStandIn.account());
    }

    public TeamMessageNotifyTypeEnum getMessageNotifyType() {
        return messageNotifyType;
    }

    public void setMessageNotifyType(TeamMessageNotifyTypeEnum messageNotifyType) {
        this.messageNotifyType = messageNotifyType;
    }
}
