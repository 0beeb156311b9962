/*
 * Button that runs a 60-second countdown after a code is requested. startCountDown disables the
 * button and builds or restarts one CountDownTimer. Each tick writes the remaining seconds into
 * the label, and the finish re-enables the button and sets the retry text. The timer lives in one
 * field: cancelCountDown stops and clears it, and detaching from the window does the same, so no
 * tick reaches a removed view. Enabled and disabled text colors are loaded at construction and
 * applied by setButtonEnabled.
 */
package com.zalvolio.sitech.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.zalvolio.sitech.R;

import app.util2.Logger2;

/**
 * describe :自定义验证码按钮
 *
 */
public class ValidCodeView extends AppCompatButton {

    private Context context = null;

    /**
     * Null means no timer is live; a non-null timer is reused by startCountDown instead of being
     * rebuilt.
     */
    private CountDownTimer countDownTimer = null;

    /**
     * 可用状态的文字颜色
     */
    private int primaryColor;
    /**
     * 不可用状态的文字颜色
     */
    private int mainTitleColor;

    /**
     * 将剩余毫秒数格式化为两位秒数
     * @param mills 毫秒数
     * @return 秒数字符串
     */
    private String formatSeconds(long mills) {
        // Integer division drops the fraction, so 59998 ms gives 59 and 5400 ms gives 5, which is
        // padded to "05".
        int s = (int) (mills / 1000);
        if (s < 10) {
            return "0" + s;
        } else {
            return String.valueOf(s);
        }
    }

    public ValidCodeView(Context context) {
        super(context);
        init(context);
    }


    public ValidCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        primaryColor = getResources().getColor(R.color.colorPrimary);
        mainTitleColor = getResources().getColor(R.color.color_login_mainTitle);
    }

    public void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelCountDown();
        super.onDetachedFromWindow();
    }

    /**
     * 按钮enable
     * @param flag
     */
    public void setButtonEnabled(boolean flag) {
        this.setEnabled(flag);
        if (flag) {
            this.setTextColor(primaryColor);
            this.setAlpha(0.7f);
        } else {
            this.setAlpha(0.3f);
            this.setTextColor(mainTitleColor);
        }
        // This last call decides the alpha, so an enabled button ends at 1.0 and a disabled one at
        // 0.3.
        this.setAlpha(flag ? 1.0f : 0.3f);
    }


    /**
     * Only the fields change, so the new colors show at the next setButtonEnabled call; the
     * disabled color becomes black.
     */
    public void resetColors() {
        primaryColor = getResources().getColor(R.color.colorPrimary);
        mainTitleColor = getResources().getColor(R.color.black);
    }

    /**
     * 开始计时
     */
    public void startCountDown() {
        startCountDown(null);
    }


    /**
     * 开始计时
     * @param listener 事件监听
     */
    public void startCountDown(final CountDownListener listener) {
        setButtonEnabled(false);
        // A timer that already exists is restarted as is and keeps the listener it was built with.
        // A new listener takes effect only after onFinish or cancelCountDown has cleared the
        // field.
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(60000L, 1000) {
                @Override
                public void onFinish() {
                    setButtonEnabled(true);
                    // Clearing the field here lets the next startCountDown build a fresh timer
                    // bound to its own listener.
                    cancelCountDown();
                    setText("重新获取");
                    if (listener != null) {
                        listener.onFinish();
                    }
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    Logger2.e("onTick", "===>" + millisUntilFinished);
                    // For example, with 59990 ms left the label reads "(59S) 重新获取", and with 4200
                    // ms left it reads "(04S) 重新获取".
                    setText(String.format("(%sS) 重新获取", formatSeconds(millisUntilFinished)));
                    if(listener != null) {
                        listener.onTick(millisUntilFinished);
                    }
                }
            };
        }
        countDownTimer.start();
    }

    public ValidCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * @name 计时回调
     */
    public interface CountDownListener{
        /**
         * onTick
         * @param millisUntilFinished
         */
        void onTick(long millisUntilFinished);

        /**
         * onFinish
         */
        void onFinish();
    }
}
