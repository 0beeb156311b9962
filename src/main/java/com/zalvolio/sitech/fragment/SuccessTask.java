/*
 * Runs after TipCallback's fetch succeeds: it redraws the car view from the new data, clears the
 * executing mark and shows the stored tip.
 */
package com.zalvolio.sitech.fragment;

class SuccessTask implements Runnable {

    final TipCallback callback;

    SuccessTask(final TipCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.updateCarView(false);
        callback.fragment.onRefreshEnd();
        callback.fragment.showToast(callback.tip);
    }
}
