/*
 * Turns a batch of incoming messages into one NIMMessageEvent that carries the session id of the
 * first message, posted through ThreadUtils 200 ms later.
 */
package com.zalvolio.sitech.model.nim.observer;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zalvolio.sitech.model.nim.event.NIMMessageEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import common.ThreadUtils;

public class NIMReceiverObserver implements Observer<List<IMMessage>> {
    @Override
    public void onEvent(List<IMMessage> message) {
        // A null or empty batch posts nothing.
        if (message != null && message.size() > 0) {
            ThreadUtils.postDelayed(() -> EventBus.getDefault().post(new NIMMessageEvent("com.zalvolio.sitech.chat.message.receive", message.get(0).getSessionId())), 200L);
        }
    }
}
