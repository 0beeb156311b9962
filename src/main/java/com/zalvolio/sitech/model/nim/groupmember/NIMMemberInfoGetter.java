/*
 * Fetches one member's record in a team, first with the NIM SDK's local blocking query and, when
 * that gives null, with an asynchronous server query. Results go to the caller's
 * OnGroupMemberAwarded listener as onAwarded with the TeamMember, or as onFailed.
 */
package com.zalvolio.sitech.model.nim.groupmember;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.TeamMember;

/**
 * 获取群聊会员信息
 */

public class NIMMemberInfoGetter {

    /**
     * onFailed carries no code, so a missing member and a network error look the same to the
     * listener.
     */
    public interface OnGroupMemberAwarded {
        void onAwarded(TeamMember member);

        void onFailed();
    }

    public static void getMemberInfo(String teamId, String account, OnGroupMemberAwarded onGroupMemberAwarded) {
        // A local hit calls onAwarded synchronously on the calling thread.
        TeamMember teamMember = NIMClient.getService(TeamService.class).queryTeamMemberBlock(teamId, account);
        if (teamMember != null) {
            onGroupMemberAwarded.onAwarded(teamMember);
        } else {
            getNetworkMemberInfo(teamId, account, onGroupMemberAwarded);
        }
    }

    /**
     * 从网络获取群成员信息
     *
     * @param teamId
     * @param account
     * @param onGroupMemberAwarded
     */
    private static void getNetworkMemberInfo(String teamId, String account, OnGroupMemberAwarded onGroupMemberAwarded) {
        // A null member on success, a failure code and an exception are all reported as onFailed.
        NIMClient.getService(TeamService.class).queryTeamMember(teamId, account).setCallback(new RequestCallback<TeamMember>() {
            @Override
            public void onSuccess(TeamMember teamMember) {
                if (teamMember != null) {
                    onGroupMemberAwarded.onAwarded(teamMember);
                } else {
                    onGroupMemberAwarded.onFailed();
                }
            }

            @Override
            public void onFailed(int i) {
                onGroupMemberAwarded.onFailed();
            }

            @Override
            public void onException(Throwable throwable) {
                onGroupMemberAwarded.onFailed();
            }
        });
    }
}
