// Stand-in for the NIM SDK (com.netease.nimlib): in-process; what the app's backend gives the IM server is asked of it (NIMStandIn).
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMStandIn;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;
import com.netease.nimlib.sdk.team.model.LeaveTeamAttachment;
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.team.model.UpdateTeamAttachment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Teams live in NIMStandIn; each change is also sent to the team as a notification message, as the
 * server does. Codes: 408 not logged in, 803 no such team, 802 not the owner, 809 already a member,
 * 808 the team takes applications only.
 */
public class TeamService {
    // Team ids are numbered apart from the account ids, as the real service keeps them.
    private static final AtomicLong IDS = new AtomicLong(80000000);

    private static Map<String, TeamMember> members(String tid) {
        Map<String, TeamMember> m = NIMStandIn.MEMBERS.get(tid);
        return m == null ? Collections.emptyMap() : m;
    }

    private static void join(String tid, List<String> accounts, NotificationType type) {
        Map<String, TeamMember> m = NIMStandIn.MEMBERS.computeIfAbsent(tid, k -> Collections.synchronizedMap(new LinkedHashMap<>()));
        List<TeamMember> added = new ArrayList<>();
        for (String account : accounts) {
            if (!m.containsKey(account)) {
                m.put(account, new TeamMember(account));
                added.add(m.get(account));
            }
        }
        NIMStandIn.fire(NIMStandIn.MEMBER, added);
        NIMStandIn.teamNotice(tid, new MemberChangeAttachment(type, accounts));
        NIMStandIn.fire(NIMStandIn.TEAM, NIMStandIn.list(NIMStandIn.TEAMS.get(tid)));
    }

    private static boolean isOwner(Team team) {
        return team != null && team.getCreator().equals(NIMStandIn.account());
    }

    /**
     * Unlike the SDK, type and postscript are ignored: the team is made at once with the given
     * fields, and its members are the creator plus the accounts.
     */
    public InvocationFuture<CreateTeamResult> createTeam(Map<TeamFieldEnum, Serializable> fields, TeamTypeEnum type, String postscript, List<String> accounts) {
        String me = NIMStandIn.account();
        if (me == null) {
            return NIMStandIn.failed(408);
        }
        Team team = new Team(String.valueOf(IDS.incrementAndGet()), me, fields);
        NIMStandIn.TEAMS.put(team.getId(), team);
        List<String> all = new ArrayList<>(Collections.singletonList(me));
        all.addAll(accounts);
        join(team.getId(), all, NotificationType.InviteMember);
        return NIMStandIn.done(new CreateTeamResult(team));
    }

    /** Succeeds with the accounts that could not be added (none here). */
    public InvocationFuture<List<String>> addMembers(String tid, List<String> accounts) {
        // Any member may add accounts, and the team's invite mode is not checked, unlike the SDK's
        // server.
        if (!members(tid).containsKey(NIMStandIn.account())) {
            return NIMStandIn.failed(803);
        }
        join(tid, accounts, NotificationType.InviteMember);
        return NIMStandIn.done(new ArrayList<>());
    }

    public InvocationFuture<Void> removeMembers(String tid, List<String> accounts) {
        // Only the creator may kick here; the SDK also lets team managers do so.
        if (!isOwner(NIMStandIn.TEAMS.get(tid))) {
            return NIMStandIn.failed(802);
        }
        members(tid).keySet().removeAll(accounts);
        NIMStandIn.teamNotice(tid, new MemberChangeAttachment(NotificationType.KickMember, accounts));
        return NIMStandIn.done(null);
    }

    public InvocationFuture<Team> applyJoinTeam(String tid, String postscript) {
        Team team = NIMStandIn.TEAMS.get(tid);
        if (team == null || NIMStandIn.account() == null) {
            return NIMStandIn.failed(team == null ? 803 : 408);
        }
        if (team.isMyTeam()) {
            return NIMStandIn.failed(809);
        }
        if (team.getField(TeamFieldEnum.VerifyType) != VerifyTypeEnum.Free) {
            return NIMStandIn.failed(808);
        }
        join(tid, Collections.singletonList(NIMStandIn.account()), NotificationType.PassTeamApply);
        return NIMStandIn.done(team);
    }

    public InvocationFuture<Void> quitTeam(String tid) {
        // The owner may quit too, which the SDK refuses until ownership is handed over.
        if (members(tid).remove(NIMStandIn.account()) == null) {
            return NIMStandIn.failed(803);
        }
        NIMStandIn.teamNotice(tid, new LeaveTeamAttachment());
        return NIMStandIn.done(null);
    }

    public InvocationFuture<Void> dismissTeam(String tid) {
        if (!isOwner(NIMStandIn.TEAMS.get(tid))) {
            return NIMStandIn.failed(802);
        }
        NIMStandIn.TEAMS.remove(tid);
        NIMStandIn.MEMBERS.remove(tid);
        return NIMStandIn.done(null);
    }

    public InvocationFuture<Void> updateTeam(String tid, TeamFieldEnum field, Serializable value) {
        // Any account, member or not, may change any field here; the SDK checks the team's update
        // mode and the caller's role.
        Team team = NIMStandIn.TEAMS.get(tid);
        if (team == null) {
            return NIMStandIn.failed(803);
        }
        team.setField(field, value);
        NIMStandIn.teamNotice(tid, new UpdateTeamAttachment(Collections.singletonMap(field, value)));
        NIMStandIn.fire(NIMStandIn.TEAM, NIMStandIn.list(team));
        return NIMStandIn.done(null);
    }

    public InvocationFuture<Void> updateMyTeamNick(String tid, String nick) {
        TeamMember me = queryTeamMemberBlock(tid, NIMStandIn.account());
        if (me == null) {
            return NIMStandIn.failed(803);
        }
        me.setTeamNick(nick);
        NIMStandIn.fire(NIMStandIn.MEMBER, NIMStandIn.list(me));
        return NIMStandIn.done(null);
    }

    /** This account's notice setting for the team. */
    public InvocationFuture<Void> muteTeam(String tid, TeamMessageNotifyTypeEnum type) {
        Team team = NIMStandIn.TEAMS.get(tid);
        if (team == null) {
            return NIMStandIn.failed(803);
        }
        // Kept on the shared Team object, so in this stub the setting applies to every account in
        // the process, not just to this one as in the SDK.
        team.setMessageNotifyType(type);
        NIMStandIn.fire(NIMStandIn.TEAM, NIMStandIn.list(team));
        return NIMStandIn.done(null);
    }

    public Team queryTeamBlock(String tid) {
        return tid == null ? null : NIMStandIn.TEAMS.get(tid);
    }

    /** Asks the server: a team it made (a face-to-face group) is brought up to its members there. */
    public InvocationFuture<Team> queryTeam(String tid) {
        NIMStandIn.syncTeam(tid);
        Team team = queryTeamBlock(tid);
        return team == null ? NIMStandIn.failed(803) : NIMStandIn.done(team);
    }

    public InvocationFuture<List<TeamMember>> queryMemberList(String tid) {
        NIMStandIn.syncTeam(tid);
        return queryTeamBlock(tid) == null ? NIMStandIn.failed(803) : NIMStandIn.done(new ArrayList<>(members(tid).values()));
    }

    public TeamMember queryTeamMemberBlock(String tid, String account) {
        return tid == null || account == null ? null : members(tid).get(account);
    }

    public InvocationFuture<TeamMember> queryTeamMember(String tid, String account) {
        TeamMember member = queryTeamMemberBlock(tid, account);
        return member == null ? NIMStandIn.failed(404) : NIMStandIn.done(member);
    }
}
