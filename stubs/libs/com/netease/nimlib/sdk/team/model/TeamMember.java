// Stand-in for the NIM SDK (com.netease.nimlib): in-process, no server.
package com.netease.nimlib.sdk.team.model;

import java.io.Serializable;

/**
 * Has no getTid or getType, and isMute is always false here.
 */
public class TeamMember implements Serializable {
    private final String account;
    private String teamNick;
    private boolean mute;

    public TeamMember(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }

    public String getTeamNick() {
        return teamNick;
    }

    public void setTeamNick(String teamNick) {
        this.teamNick = teamNick;
    }

    public boolean isMute() {
        return mute;
    }
}
