/*
 * Opens a team chat for the group id carried by the originating QueryTeamTask, then finishes the
 * face-to-face activity, so it is not left behind the chat.
 */
package com.zalvolio.sitech.module.im.face2face;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.zalvolio.sitech.module.chat.chat.ChatActivity;

class OpenChatTask implements Runnable {

    final TeamQueryCallback callback;

    OpenChatTask(TeamQueryCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        ChatActivity.start(callback.task.activity, SessionTypeEnum.Team, callback.task.groupId);
        callback.task.activity.finish();
    }
}
