/*
 * Exposes the image attachment fields of a NIM message: extension, file name, local path and
 * thumbnail URL. The constructor validates by attachment class rather than by message type, and
 * caches the cast attachment for the getters.
 */
package com.zalvolio.sitech.model.nim.message.contentgetter;

import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zalvolio.sitech.model.nim.InvalidTypeException;

public class NIMImageGetter extends NIMBaseGetter {
    private ImageAttachment attachment;

    public NIMImageGetter(IMMessage message) throws InvalidTypeException {
        super(message);
        MsgAttachment attachment = message.getAttachment();
        // A null attachment also fails instanceof, so a constructed getter always holds a non-null
        // ImageAttachment.
        if (attachment instanceof ImageAttachment) {
            this.attachment = (ImageAttachment) attachment;
        } else {
            throw new InvalidTypeException("该类要求图片类型消息");
        }
    }


    public String getExtension() {
        return attachment.getExtension();
    }

    public String getFileName() {
        return attachment.getFileName();
    }

    public String getPath() {
        return attachment.getPath();
    }

    public String getThumbUrl() {
        return attachment.getThumbUrl();
    }


}
