/*
 * Receives the result of the car-info fetch started by waitForTipResult. On either outcome it
 * first removes the fragment's pending 30-second timeout task from the main handler, so that task
 * does not also fire while still pending. It then posts FailureTask or SuccessTask, which both
 * redraw the car view and show the same tip.
 */
package com.zalvolio.sitech.fragment;

import common.ResultCallback;
import common.ThreadUtils;

class TipCallback extends ResultCallback {


    final CarControlFragment fragment;
    final String tip;

    TipCallback(final CarControlFragment fragment, final String tip) {
        this.fragment = fragment;
        this.tip = tip;
    }

    @Override
    public void onFailure(Object failObj) {
        if (fragment.timeoutTask != null) {
            ThreadUtils.getMainHandler().removeCallbacks(fragment.timeoutTask);
        }
        ThreadUtils.post(new FailureTask(this));
    }

    @Override
    public void onSuccess(Object successObj) {
        if (fragment.timeoutTask != null) {
            ThreadUtils.getMainHandler().removeCallbacks(fragment.timeoutTask);
        }
        ThreadUtils.post(new SuccessTask(this));
    }
}
