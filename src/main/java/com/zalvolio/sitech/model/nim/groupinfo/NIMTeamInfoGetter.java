/*
 * Looks up a team's profile by team id, first with a blocking query of the NIM SDK's local store
 * and, when that returns null, with an asynchronous query to the server. The caller's
 * OnTeamInfoAwarded listener gets either onAwarded with the Team or onFailed with no error detail.
 */
package com.zalvolio.sitech.model.nim.groupinfo;

import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.model.Team;

/**
 * 云信--获取群资料
 */

public class NIMTeamInfoGetter {

    /**
     * 获取群资料回调接口
     */
    public interface OnTeamInfoAwarded {
        /**
         * 获取信息成功后回调
         *
         * @param teamInfo 群资料
         */
        void onAwarded(Team teamInfo);

        /**
         * 获取数据失败后回调
         */
        void onFailed();
    }

    /**
     * 外部调用获取群资料
     *
     * @param teamId
     * @param onTeamInfoAwarded
     */
    public static void getTeamInfo(String teamId, OnTeamInfoAwarded onTeamInfoAwarded) {
        // A team found locally is delivered synchronously, on the calling thread, before
        // getTeamInfo returns; only a miss goes on to the network.
        Team team = NIMSDK.getTeamService().queryTeamBlock(teamId);
        if (team != null) {
            onTeamInfoAwarded.onAwarded(team);
        } else {
            getNetworkTeamInfo(teamId, onTeamInfoAwarded);
        }
    }

    /**
     * 获取网络数据
     *
     * @param teamId
     * @param onTeamInfoAwarded
     */
    private static void getNetworkTeamInfo(String teamId, OnTeamInfoAwarded onTeamInfoAwarded) {
        // A null team in onSuccess, a failure code and an exception all end in onFailed, so
        // listeners cannot tell them apart.
        NIMSDK.getTeamService().queryTeam(teamId).setCallback(new RequestCallback<Team>() {
            @Override
            public void onSuccess(Team team) {
                if (team != null) {
                    onTeamInfoAwarded.onAwarded(team);
                } else {
                    onTeamInfoAwarded.onFailed();
                }
            }

            @Override
            public void onFailed(int code) {
                onTeamInfoAwarded.onFailed();
            }

            @Override
            public void onException(Throwable exception) {
                onTeamInfoAwarded.onFailed();
            }
        });
    }
}
