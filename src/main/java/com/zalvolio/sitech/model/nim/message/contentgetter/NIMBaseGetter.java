/*
 * Wraps one NIM IMMessage for the typed content getters that extend it, and treats a message with
 * direction Out as the local user's own.
 */
package com.zalvolio.sitech.model.nim.message.contentgetter;

import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class NIMBaseGetter {
    protected IMMessage message;

    public NIMBaseGetter(IMMessage message) {
        this.message = message;
    }

    /**
     * 发出方向的消息是自己发的消息
     */
    public boolean isSelfMessage() {
        return message.getDirect() == MsgDirectionEnum.Out;
    }

}
