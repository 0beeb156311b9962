/*
 * Runnable that blocks its thread until the latch reaches zero and then calls
 * callback.onSuccess(null). If it is interrupted while waiting, it calls onFailure with the
 * InterruptedException instead. Because await blocks, run it off the main thread.
 */
package com.zalvolio.sitech.module.im;

import java.util.concurrent.CountDownLatch;

import common.ResultCallback;

public class CountDownAwaiter implements Runnable {

    private CountDownLatch latch;
    private ResultCallback callback;

    public CountDownAwaiter(CountDownLatch latch, ResultCallback callback) {
        this.latch = latch;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            latch.await();
        } catch (InterruptedException e) {
            // The return ensures that each run calls exactly one of the two callbacks.
            callback.onFailure(e);
            return;
        }
        callback.onSuccess(null);
    }

}
