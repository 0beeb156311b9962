/*
 * Starts attachment downloads for image and voice chat messages through the NIM SDK. Each method
 * first checks the attachment class and does nothing when the attachment is already transferred
 * and has a local path. Otherwise it asks the message service to download the attachment and
 * registers a new status observer, which forwards status changes to the caller's callback.
 */
package com.zalvolio.sitech.model.nim;

import android.text.TextUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zalvolio.sitech.model.nim.observer.NIMDownloadObserver;

public class NIMDownloader {
    /**
     * 单一文件下载
     * @param message
     * @param onStatusChanged
     */
    public static void downloadImage(final IMMessage message, NIMDownloadObserver.OnStatusChanged onStatusChanged) throws InvalidTypeException {
        // Throws InvalidTypeException before any SDK call when the attachment is not an
        // ImageAttachment, so callers must handle it. A null attachment also fails this instanceof
        // check.
        if(!(message.getAttachment() instanceof ImageAttachment)){
            throw new InvalidTypeException("该方法要求图片类型消息");
        }
        // Both conditions must hold to skip the download. A transferred status with an empty path
        // still triggers a download, and so does a path with any other status. When the download
        // is skipped, onStatusChanged is never invoked.
        if(message.getAttachStatus() == AttachStatusEnum.transferred &&
                !TextUtils.isEmpty(((ImageAttachment)message.getAttachment()).getPath())){
            //文件已经下载完成，不需要下载
        }else{
            //文件未下载完成，需要下载
            NIMClient.getService(MsgService.class).downloadAttachment(message,false);
            //监听状态
            NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(new NIMDownloadObserver(onStatusChanged),true);
        }
    }

    /**
     * 下载语音文件
     * @param message
     * @param onStatusChanged
     */
    public static void downloadVoice(final IMMessage message, NIMDownloadObserver.OnStatusChanged onStatusChanged) throws InvalidTypeException{
        // Same flow as downloadImage, but the message must carry an AudioAttachment.
        if(!(message.getAttachment() instanceof AudioAttachment)){
            throw new InvalidTypeException("该方法要求语音类型消息");
        }
        if(message.getAttachStatus() == AttachStatusEnum.transferred && (
                !TextUtils.isEmpty(((AudioAttachment)message.getAttachment()).getPath()))){
            //文件已经下载完成，不需要下载

        }else{
            //文件未下载完成，需要下载
            NIMClient.getService(MsgService.class).downloadAttachment(message,false);
            //监听状态
            NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(new NIMDownloadObserver(onStatusChanged),true);
        }
    }
}
