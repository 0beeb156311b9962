/*
 * Runs a countdown by reposting one Runnable on the main-thread Handler until a deadline taken
 * from SystemClock.elapsedRealtime(), so changes to the wall clock don't shift it. start, cancel
 * and each tick lock the same instance, so a cancel from another thread is seen by the next tick.
 */
package com.zalvolio.sitech.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Counts down on the main thread: onTick every interval, onFinish at the end. Unlike the
 * framework timer, start() returns this type and onTick may be left out.
 */
public abstract class CountdownTimer {
    private final long millisInFuture;
    private final long countdownInterval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long stopTime;
    private boolean cancelled;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            synchronized (CountdownTimer.this) {
                if (cancelled) {
                    return;
                }
                // The remaining time is recomputed from the deadline on every tick. Example: 10000
                // ms with a 3000 ms interval ticks at about 10000, 7000, 4000 and 1000 ms left,
                // then waits the final 1000 ms and finishes.
                long left = stopTime - SystemClock.elapsedRealtime();
                if (left <= 0) {
                    onFinish();
                    return;
                }
                onTick(left);
                handler.postDelayed(this, Math.min(left, countdownInterval));
            }
        }
    };

    public CountdownTimer(long millisInFuture, long countdownInterval) {
        this.millisInFuture = millisInFuture;
        this.countdownInterval = countdownInterval;
    }

    public synchronized final CountdownTimer start() {
        cancelled = false;
        // A zero or negative duration calls onFinish at once, on the calling thread, with no tick.
        if (millisInFuture <= 0) {
            onFinish();
            return this;
        }
        stopTime = SystemClock.elapsedRealtime() + millisInFuture;
        handler.post(tick);
        return this;
    }

    public synchronized final void cancel() {
        cancelled = true;
        handler.removeCallbacks(tick);
    }

    public void onTick(long millisUntilFinished) {
    }

    public abstract void onFinish();
}
