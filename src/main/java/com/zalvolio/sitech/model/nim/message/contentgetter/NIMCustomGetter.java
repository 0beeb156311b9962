/*
 * Reads the text of a custom-type NIM message, rejecting any other message type at construction
 * with InvalidTypeException.
 */
package com.zalvolio.sitech.model.nim.message.contentgetter;

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zalvolio.sitech.model.nim.InvalidTypeException;

import common.StringUtils;

public class NIMCustomGetter extends NIMBaseGetter {


    public NIMCustomGetter(IMMessage message) throws InvalidTypeException {
        super(message);
        if (message.getMsgType() != MsgTypeEnum.custom) {
            throw new InvalidTypeException("该类要求自定义类型消息");
        }
    }

    /**
     * 获取自定义消息的文本内容
     */
    public String getMessageContent() {
        // Custom messages are read through their push content; when StringUtils reports it empty,
        // an empty string is returned instead.
        return StringUtils.isEmpty(message.getPushContent()) ? "" : message.getPushContent();
    }
}
