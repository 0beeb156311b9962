/*
 * Wraps an OnClickListener so that clicks closer together than an interval (default 1000 ms) are
 * dropped. Dropped clicks go to an optional RepeatClickCallback instead of the wrapped listener.
 */
package com.zalvolio.sitech.view;

import android.view.View;

/**
 * description: 防抖动，内部时间控制设置1000
 */
public class DebouncedClickListener implements View.OnClickListener {
    private long lastClickTime = 0;
    private View.OnClickListener delegate;
    private RepeatClickCallback callback;
    private long intervalMs = 1000L;

    public DebouncedClickListener(View.OnClickListener listener) {
        delegate = listener;
    }

    public DebouncedClickListener(View.OnClickListener listener, long millSecond, RepeatClickCallback callback) {
        delegate = listener;
        this.callback = callback;
        intervalMs = millSecond;
    }

    @Override
    public void onClick(View v) {
        // The time is stamped only on accepted clicks. With 1000 ms, clicks at 5000 and 5600 give
        // one delegate call, and a click at 6000 is accepted again. The first click always passes
        // because lastClickTime starts at 0.
        if (System.currentTimeMillis() - lastClickTime < intervalMs) {
            if (callback != null) {
                callback.onTooFrequent();
            }
        } else {
            delegate.onClick(v);
            lastClickTime = System.currentTimeMillis();
        }
    }

    public interface RepeatClickCallback {
        void onTooFrequent();
    }
}
