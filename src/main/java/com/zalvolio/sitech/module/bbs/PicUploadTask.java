/*
 * Runs one picture-list upload through ForumApi and signals a shared CountDownLatch when it
 * completes. The caller creates the latch, runs these tasks, and can wait on the latch until the
 * uploads report. Each result is also passed on to an optional callback.
 */
package com.zalvolio.sitech.module.bbs;

import android.content.Context;

import com.zalvolio.sitech.model.bean.PicBean;

import app.api.ForumApi;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import task.CountDownTask;
import common.ResultCallback;

public class PicUploadTask extends CountDownTask {
    private List<PicBean> pics;
    private ResultCallback callback;
    private Context context;

    public PicUploadTask(CountDownLatch latch, Context context, List<PicBean> pics,ResultCallback callback) {
        super(latch);
        this.callback = callback;
        this.context=context;
        this.pics = pics;
    }

    @Override
    public void run() {
        ForumApi.uploadPicBeans(context, pics, new ResultCallback() {
            @Override
            public void onFailure(Object obj) {
                super.onFailure(obj);
                // The latch is counted down before the caller's callback runs, and on failure as
                // well as success. A thread waiting on the latch is released whatever the outcome,
                // and may resume before the forwarded callback has finished.
                latch.countDown();
                if (callback != null) {
                    callback.onFailure(obj);
                }
            }

            @Override
            public void onSuccess(Object obj) {
                latch.countDown();
                // A null callback is allowed; the latch is still counted down.
                if (callback != null) {
                    callback.onSuccess(obj);
                }
            }
        });
    }
}
