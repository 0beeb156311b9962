/*
 * Reacts to message status changes for attachment downloads. When a message reaches the
 * transferred, fail or cancel attachment state, it calls the matching OnStatusChanged method,
 * posts a NIMDownloadEvent with the session id, and unregisters itself from MsgServiceObserve. Any
 * other attachment state leaves it registered and silent.
 */
package com.zalvolio.sitech.model.nim.observer;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zalvolio.sitech.model.nim.event.NIMDownloadEvent;

import org.greenrobot.eventbus.EventBus;

public class NIMDownloadObserver implements Observer<IMMessage> {

    private OnStatusChanged onStatusChanged;

    public NIMDownloadObserver(OnStatusChanged onStatusChanged) {
        this.onStatusChanged = onStatusChanged;
    }

    @Override
    public void onEvent(IMMessage message) {
        // No message uuid is compared, so the first status change of any message that reaches one
        // of these three states fires the callback and ends the observation.
        if (AttachStatusEnum.transferred.equals(message.getAttachStatus())) {
            // A null listener is allowed; the event is still posted and the observer is still
            // removed.
            if (onStatusChanged != null)
                onStatusChanged.onDownloaded();
            EventBus.getDefault().post(new NIMDownloadEvent("com.zalvolio.sitech.chat.message.download.success", message.getSessionId()));
            NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(this, false);
        }
        if (AttachStatusEnum.fail.equals(message.getAttachStatus())) {
            if (onStatusChanged != null)
                onStatusChanged.onFailed();
            EventBus.getDefault().post(new NIMDownloadEvent("com.zalvolio.sitech.chat.message.download.fail", message.getSessionId()));
            NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(this, false);
        }
        if (AttachStatusEnum.cancel.equals(message.getAttachStatus())) {
            if (onStatusChanged != null)
                onStatusChanged.onCanceled();
            EventBus.getDefault().post(new NIMDownloadEvent("com.zalvolio.sitech.chat.message.download.cancel", message.getSessionId()));
            NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(this, false);
        }
    }

    public interface OnStatusChanged {
        void onDownloaded();

        void onFailed();

        void onCanceled();
    }
}
