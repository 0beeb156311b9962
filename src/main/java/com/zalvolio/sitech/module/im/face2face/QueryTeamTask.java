/*
 * Sets loading on the face-to-face activity, then queries the team service for the group id,
 * passing the result to a TeamQueryCallback that holds this task.
 */
package com.zalvolio.sitech.module.im.face2face;

import com.netease.nimlib.sdk.NIMSDK;

class QueryTeamTask implements Runnable {

    final Face2faceCreateGroup activity;

    final String groupId;

    QueryTeamTask(final Face2faceCreateGroup activity, final String groupId) {
        this.activity = activity;
        this.groupId = groupId;
    }

    @Override
    public void run() {
        activity.setLoading(true);
        NIMSDK.getTeamService().queryTeam(groupId).setCallback(new TeamQueryCallback(this));
    }

}
