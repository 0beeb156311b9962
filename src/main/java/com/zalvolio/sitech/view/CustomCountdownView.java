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

/**
 * Text view showing remaining time, driven by one CountdownTimer at a time.
 */
public class CustomCountdownView extends LinearLayout {
    private CountdownTimer countdownTimer;
    private AppCompatTextView timeText;
    private long endTime;
    private boolean pausedByDetach;

    // Formats milliseconds as mm:ss, or hh:mm:ss when at least one hour remains
    public static String formatTime(long j2) {
        // Partial seconds are dropped. 3725999 ms gives 3725 s, which is 1 h 2 min 5 s, shown as
        // "01:02:05". 125000 ms gives "02:05".
        int i2 = (int) (j2 / 1000);
        int i3 = i2 % 60;
        int i4 = (i2 / 60) % 60;
        int i5 = i2 / 3600;
        return i5 > 0 ? String.format("%02d:%02d:%02d", Integer.valueOf(i5), Integer.valueOf(i4), Integer.valueOf(i3)) : String.format("%02d:%02d", Integer.valueOf(i4), Integer.valueOf(i3));
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.custom_countdown_view, this);
        this.timeText = (AppCompatTextView) findViewById(R.id.id_tv_countdown);
    }

    /**
     * Cancels the previous timer before starting a new one, so only one timer writes the text,
     * ticking every 1000 ms. A failed cancel is only logged.
     */
    public void setCountdown(long j2) {
        try {
            if (this.countdownTimer != null) {
                this.countdownTimer.cancel();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        this.endTime = SystemClock.elapsedRealtime() + j2;
        this.countdownTimer = new CountdownTimer(j2, 1000L) {
            @Override
            public void onFinish() {
                CustomCountdownView.this.timeText.setText("已超时");
            }

            @Override
            public void onTick(long j3) {
                CustomCountdownView.this.timeText.setText("剩余" + CustomCountdownView.formatTime(j3));
            }
        }.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.pausedByDetach) {
            this.pausedByDetach = false;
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
            } catch (Exception e2) {
                e2.printStackTrace();
            }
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

    public CustomCountdownView(Context context, @Nullable AttributeSet attributeSet, int i2) {
        super(context, attributeSet, i2);
        initView(context);
    }

    public CustomCountdownView(Context context, AttributeSet attributeSet, int i2, int i3) {
        super(context, attributeSet, i2, i3);
        initView(context);
    }
}
