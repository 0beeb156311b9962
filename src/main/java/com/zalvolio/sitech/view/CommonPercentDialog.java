/*
 * Displays a dialog that cannot be cancelled and holds a round progress bar with a number.
 * setProgress sets a value directly, capped at 100. startProgress instead lets progressRunnable
 * raise the bar by 3 every second on its own.
 */
package com.zalvolio.sitech.view;

import android.app.Dialog;
import android.content.Context;

import androidx.annotation.NonNull;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.view.progress.RoundProgressBarWidthNumber;

/**
 * 公用的百分比dialog框
 * Description: 对应布局文件： common_progress_round_view
 */
public class CommonPercentDialog extends Dialog {
    private RoundProgressBarWidthNumber progressBar = null;

    public CommonPercentDialog(@NonNull Context context) {
        super(context, R.style.theme_dialog);
        setupDialog();
    }

    private void bindViews() {
        progressBar = findViewById(R.id.id_progress_round);
    }

    public void cancelDialog() {
        cancel();
    }

    protected void setupDialog() {
        setContentView(R.layout.common_progress_round_view);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        bindViews();
    }

    /**
     * Re-posts itself every 1000 ms until getProgress reports 100 or more. Starting from 0, the
     * value is 99 after 33 ticks and passes 100 on the 34th.
     */
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null) {
                if (progressBar.getProgress() < 100) {
                    progressBar.setProgress(progressBar.getProgress() + 3);
                    progressBar.postDelayed(progressRunnable, 1000);
                }
            }
        }
    };

    /**
     * description: 设置百分比进度
     */
    public void setProgress(int percent) {
        if (percent >= 100) {
            // Only the upper bound is clamped, so a negative percent reaches the bar unchanged.
            percent = 100;
        }
        progressBar.setProgress(percent);
    }


    /**
     * description: 显示dialog框
     */
    public void showDialog() {
        this.show();
    }

    public void startProgress() {
        // Each call starts a new self-reposting chain, so calling it twice makes the bar rise
        // twice as fast.
        progressBar.post(progressRunnable);
    }
}
