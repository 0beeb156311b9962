/*
 * Task counted by a shared latch. It queries up to 999 peer-to-peer messages with the given
 * account, older than the current time, from the NIM message service. Result code 200 passes the
 * list to callback.onSuccess, and any other code calls onFailure(null). The latch counts down
 * after either outcome, so a CountDownAwaiter on the same latch continues once every task has
 * answered.
 */
package com.zalvolio.sitech.module.im;

import android.content.Context;

import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import common.ResultCallback;
import task.CountDownTask;

/**
 * 聊天记录load
 */
public class MessageLoadTask extends CountDownTask {
    private ResultCallback callback;
    private Context context;
    private String account;

    public MessageLoadTask(CountDownLatch latch, String account, ResultCallback callback) {
        super(latch);
        this.callback = callback;
        this.context = context;
        this.account = account;
    }

    @Override
    public void run() {
        // An empty message at the current time serves as the anchor, and QUERY_OLD with limit 999
        // returns history before that moment.
        NIMSDK.getMsgService().queryMessageListExTime(MessageBuilder.createEmptyMessage(account, SessionTypeEnum.P2P, System.currentTimeMillis()), 0, QueryDirectionEnum.QUERY_OLD, 999).setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
            @Override
            public void onResult(int code, List<IMMessage> result, Throwable exception) {
                if (code == 200) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(null);
                }
                // The count goes down after the callback, so actions in the callback happen-before
                // the return from await on this latch.
                latch.countDown();
            }
        });
    }
}
