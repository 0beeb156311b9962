/*
 * Handles revoke notifications. The first time a revoked message uuid is seen, it saves a local
 * tip naming the sender and hands the message to NIMRevokeMessages. Either way it posts a revoke
 * NIMMessageEvent for the session.
 */
package com.zalvolio.sitech.model.nim.observer;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;
import com.zalvolio.sitech.model.nim.event.NIMMessageEvent;
import com.zalvolio.sitech.model.nim.message.NIMRevokeMessages;
import com.zalvolio.sitech.model.nim.tipmessage.TipMessageCreater;

import org.greenrobot.eventbus.EventBus;

public class NIMRevokeObserver implements Observer<RevokeMsgNotification> {
    @Override
    public void onEvent(RevokeMsgNotification revokeMsgNotification) {
        // A uuid already in revokeMessageMap gets no second tip, but the event below is still
        // posted.
        if (NIMRevokeMessages.getInstance().revokeMessageMap.containsKey(revokeMsgNotification.getMessage().getUuid())) {
            // 缓存中有已经删除过了
        } else {
            TipMessageCreater.createTipMessage(revokeMsgNotification.getMessage().getFromNick() + "撤回了一条消息", revokeMsgNotification.getMessage().getSessionId(), revokeMsgNotification.getMessage().getSessionType());
            NIMRevokeMessages.getInstance().addMessageCache(revokeMsgNotification.getMessage().getUuid(), revokeMsgNotification.getMessage());
        }
        EventBus.getDefault().post(new NIMMessageEvent("com.zalvolio.sitech.chat.message.revoke", revokeMsgNotification.getMessage().getSessionId()));
    }
}
