// Stand-in for the NIM SDK (com.netease.nimlib): in-process, no server.
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.NIMStandIn;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.List;

/**
 * Has no observeTeamRemove or observeMemberRemove, unlike the SDK.
 */
public class TeamServiceObserver {
    public void observeTeamUpdate(Observer<List<Team>> observer, boolean register) {
        NIMStandIn.observe(NIMStandIn.TEAM, observer, register);
    }

    public void observeMemberUpdate(Observer<List<TeamMember>> observer, boolean register) {
        NIMStandIn.observe(NIMStandIn.MEMBER, observer, register);
    }
}
