/*
 * Saves a text tip into a session's local history without sending it, then posts a send
 * NIMMessageEvent for that session id.
 */
package com.zalvolio.sitech.model.nim.tipmessage;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zalvolio.sitech.model.nim.event.NIMMessageEvent;

import org.greenrobot.eventbus.EventBus;

public class TipMessageCreater {
    public static void createTipMessage(String info, String id, SessionTypeEnum type) {
        IMMessage revokeMessage = MessageBuilder.createTipMessage(id, type);
        revokeMessage.setContent(info);

        CustomMessageConfig revokeConfig = new CustomMessageConfig();
        // Disabling the unread count keeps the tip from adding to the session's unread total.
        revokeConfig.enableUnreadCount = false;
        revokeMessage.setConfig(revokeConfig);
        // Marked success before the local save, since the tip never goes through a send.
        revokeMessage.setStatus(MsgStatusEnum.success);
        NIMClient.getService(MsgService.class).saveMessageToLocal(revokeMessage, true);
        EventBus.getDefault().post(new NIMMessageEvent("com.zalvolio.sitech.chat.message.send", id));
    }
}
