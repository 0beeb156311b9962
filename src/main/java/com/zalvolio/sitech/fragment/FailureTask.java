/*
 * Runs after TipCallback's fetch fails: it redraws the car view without reinitialising, clears the
 * executing mark and shows the stored tip.
 */
package com.zalvolio.sitech.fragment;

class FailureTask implements Runnable {
    final TipCallback callback;

    FailureTask(final TipCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.updateCarView(false);
        callback.fragment.onRefreshEnd();
        callback.fragment.showToast(callback.tip);
    }
}
