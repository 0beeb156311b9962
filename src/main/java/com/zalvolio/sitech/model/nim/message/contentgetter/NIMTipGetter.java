/*
 * Reads the text of a tip-type NIM message, rejecting other message types at construction.
 */
package com.zalvolio.sitech.model.nim.message.contentgetter;

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zalvolio.sitech.model.nim.InvalidTypeException;
import com.zalvolio.sitech.module.im.ImManager;

public class NIMTipGetter extends NIMBaseGetter {
    public NIMTipGetter(IMMessage message) throws InvalidTypeException {
        super(message);
        if (message.getMsgType() != MsgTypeEnum.tip) {
            throw new InvalidTypeException("该类要求提示类型消息");
        }
    }

    /**
     * 获取提示消息的文本内容
     */
    public String getMessageContent() {
        // Raw content goes through ImManager.replaceSelfName, the same step NIMNotificationGetter
        // applies to its notification text.
        return ImManager.replaceSelfName(message.getContent());
    }
}
