/*
 * Shows a check-in points dialog with a score and a description, and counts down to a self-dismiss
 * after 3 seconds in steps of 1 second. The close icon notifies the listener with auto=false,
 * cancels the countdown and dismisses. setScore and setDescription must be called before the
 * dialog is first shown, because onCreate copies their values into the text views only there.
 */
package com.zalvolio.sitech.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.util.CountdownTimer;

/**
 * 签到积分弹窗 倒计时结束后自动关闭
 */
public class CheckInDialog extends Dialog implements View.OnClickListener {

    private AppCompatTextView scoreText;
    private AppCompatTextView descriptionText;
    private AppCompatImageView closeButton;
    private Context context;
    private String score = "";
    private String description = "";
    /**
     * Total countdown length and tick interval, both in milliseconds.
     */
    private final long autoCloseMillis = 3000;
    private final long tickMillis = 1000;
    private AppCompatTextView countdownText;
    private CountdownTimer countDown;
    /**
     * Set only by the constructor that takes a listener; it stays null otherwise, which onClick
     * checks.
     */
    private OnCheckInCloseListener listener;

    public interface OnCheckInCloseListener {
        /**
         * 弹窗关闭回调
         *
         * @param dialog
         */
        void onClose(Dialog dialog, boolean auto);

    }

    public CheckInDialog(Context context) {
        super(context);
        this.context = context;
    }

    public CheckInDialog(Context context, int theme, String title) {
        super(context, theme);
        this.context = context;
    }

    public CheckInDialog(Context context, int theme, OnCheckInCloseListener mListener) {
        super(context, theme);
        this.context = context;
        this.listener = mListener;
    }

    protected CheckInDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common);
        // A touch outside does not close the dialog, which leaves the close icon and the countdown
        // as the ways to close it.
        setCanceledOnTouchOutside(false);
        initViews();
    }

    private void initViews() {
        scoreText = findViewById(R.id.id_tv_score);
        descriptionText = findViewById(R.id.id_tv_description);
        closeButton = findViewById(R.id.id_iv_close);
        closeButton.setOnClickListener(this);
        countdownText = findViewById(R.id.id_tv_countdown);
        // The timer is built and started in one chained expression, so the countdown begins when
        // the dialog is created, not when it is first drawn.
        countDown = new CountdownTimer(autoCloseMillis, tickMillis) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction: 2999 ms left shows "2".
                countdownText.setText(millisUntilFinished / 1000 + "秒后自动关闭");
            }

            @Override
            public void onFinish() {
                // Closing after the countdown does not call the listener, so onClose is reached
                // here only through the close icon.
                dismiss();
            }
        }.start();

        // With no score set, the field stays "" and the text reads just "积分".
        scoreText.setText(score + "积分");
        descriptionText.setText(description);

    }

    /**
     * Returns this dialog so that the setters can be chained.
     */
    public CheckInDialog setDescription(String content) {
        this.description = content;
        return this;
    }

    public CheckInDialog setScore(String score) {
        this.score = score;
        return this;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.id_iv_close) {
            if (listener != null) {
                //用户手动关闭
                listener.onClose(this, false);
            }
            countDown.cancel();
            dismiss();
        }
    }
}
