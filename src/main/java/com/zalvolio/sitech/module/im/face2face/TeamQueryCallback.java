/*
 * Handles the team lookup. On success, it posts an OpenChatTask through
 * ThreadUtils.runOnMainThread. On a failure code or an exception, it shows a failure toast and
 * clears loading, leaving the activity open.
 */
package com.zalvolio.sitech.module.im.face2face;

import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.model.Team;

import common.ThreadUtils;

class TeamQueryCallback implements RequestCallback<Team> {

    final QueryTeamTask task;

    TeamQueryCallback(QueryTeamTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(Team param) {
        ThreadUtils.runOnMainThread(new OpenChatTask(this));
    }

    @Override
    public void onFailed(int code) {
        task.activity.showToast5("获取群失败");
        task.activity.setLoading(false);
    }

    @Override
    public void onException(Throwable exception) {
        task.activity.showToast5("获取群失败");
        task.activity.setLoading(false);
    }

}
