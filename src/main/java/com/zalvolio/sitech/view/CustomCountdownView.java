/*
 * Shows a remaining-time label driven by a CountdownTimer, and pauses across detachment from the
 * window. setCountdown stores an absolute end time on the elapsedRealtime clock and restarts the
 * timer. onDetachedFromWindow cancels the timer and marks the view paused, and onAttachedToWindow
 * restarts it with whatever time remains before endTime. formatTime turns each tick's value into
 * the shown text.
 */
package com.zalvolio.sitech.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.util.CountdownTimer;

public class CustomCountdownView extends LinearLayout {
    private CountdownTimer countdownTimer;
    private AppCompatTextView timeText;
    /**
     * Absolute end on the elapsedRealtime clock, kept so a restart after reattachment can compute
     * the time left.
     */
    private long endTime;
    /**
     * True only after a detach that cancelled a live timer, which limits the restart on attach to
     * that case.
     */
    private boolean pausedByDetach;

    // Formats milliseconds as mm:ss, or hh:mm:ss when at least one hour remains
    public static String formatTime(long millis) {
        // Partial seconds are dropped. For example, 3,725,000 ms gives 3725 seconds, split into 1
        // hour, 2 minutes and 5 seconds, or "01:02:05", while 125,000 ms gives "02:05".
        int totalSeconds = (int) (millis / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        return hours > 0 ? String.format("%02d:%02d:%02d", Integer.valueOf(hours), Integer.valueOf(minutes), Integer.valueOf(seconds)) : String.format("%02d:%02d", Integer.valueOf(minutes), Integer.valueOf(seconds));
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.custom_countdown_view, this);
        this.timeText = findViewById(R.id.id_tv_countdown);
    }

    public void setCountdown(long millis) {
        try {
            // Cancelling the earlier timer first keeps just one timer writing the label.
            if (this.countdownTimer != null) {
                this.countdownTimer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // elapsedRealtime does not follow wall-clock changes, so the end time survives a changed
        // system time.
        this.endTime = SystemClock.elapsedRealtime() + millis;
        this.countdownTimer = new CountdownTimer(millis, 1000L) {
            @Override
            public void onFinish() {
                CustomCountdownView.this.timeText.setText("已超时");
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // For example, 125,000 ms left shows "剩余02:05".
                CustomCountdownView.this.timeText.setText("剩余" + CustomCountdownView.formatTime(millisUntilFinished));
            }
        }.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.pausedByDetach) {
            this.pausedByDetach = false;
            // For example, with endTime at 100,000 and reattachment at 40,000, the remaining
            // 60,000 ms restart the countdown, and a value of zero or less shows the timed-out
            // text instead.
            long remaining = this.endTime - SystemClock.elapsedRealtime();
            if (remaining > 0) {
                setCountdown(remaining);
            } else {
                this.timeText.setText("已超时");
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.countdownTimer != null) {
            try {
                this.countdownTimer.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Clearing the field means a later detach without a new setCountdown does not cancel
            // or pause again.
            this.countdownTimer = null;
            this.pausedByDetach = true;
        }
    }

    public CustomCountdownView(Context context) {
        super(context);
        initView(context);
    }

    public CustomCountdownView(Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    public CustomCountdownView(Context context, @Nullable AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initView(context);
    }

    public CustomCountdownView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        initView(context);
    }
}
