/*
 * Image button for car commands. It works like CustomButton and also starts a five-second
 * countdown after each released press. The countdown sets the public static enableCar flag to
 * false on its ticks and back to true when it finishes. While the flag is false, further presses
 * still call the listener but do not restart the countdown. Both enabled and enableCar are static,
 * so every instance shares them.
 */
package com.zalvolio.sitech.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class CustomButtonCar extends AppCompatImageView {

    private int pressedResId;
    private int normalResId;
    private OnCarPressListener listener;
    public static boolean enabled = true;
    public static boolean enableCar = true;
    private CarCountDownTimer countDownTimer;

    public CustomButtonCar(Context context) {
        super(context);
        initTouchListener(context);
    }

    private void initTouchListener(Context context) {
        // 5 * 1000 ms in total with 1000 ms ticks, so a release at t=0 keeps enableCar false until
        // the finish at about t=5s.
        countDownTimer = new CarCountDownTimer(5 * 1000, 1000);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // enabled is static, so disabling any one button stops touch handling on all of
                // them.
                if (!enabled) {
                    return true;
                }

                try {
                    switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN:
                            setImageResource(pressedResId);
                            return true;
                        case MotionEvent.ACTION_UP:
                            setImageResource(normalResId);
                            if (listener != null) {
                                listener.onPressed();
                            }
                            // Only gates restarting the countdown; the listener call above does
                            // not depend on this flag.
                            if (enableCar) {
                                countDownTimer.start();
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            setImageResource(normalResId);
                            break;
                        default:
                            return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });

    }


    public void setResIds(int pressedResId, int normalResId) {
        this.pressedResId = pressedResId;
        this.normalResId = normalResId;
        setImageResource(normalResId);
    }

    public void setEnable(boolean able) {
        // Writes the static field, which changes the enabled state for every instance, while the
        // image change applies only to this button.
        this.enabled = able;
        if (enabled) {
            setImageResource(normalResId);
        } else {
            setImageResource(pressedResId);
        }
    }

    /**
     * Static as well; the timer callbacks below call this method to flip the flag.
     */
    public void setEnableCar(boolean able) {
        enableCar = able;
    }

    public CustomButtonCar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchListener(context);
    }

    public CustomButtonCar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouchListener(context);
    }

    public interface OnCarPressListener {
        void onPressed();
    }

    public void setOnMyClickListener(OnCarPressListener listener) {
        this.listener = listener;
    }

    /**
     * An inner class, so its callbacks can call the enclosing instance's setEnableCar.
     */
    class CarCountDownTimer extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public CarCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Lets a later release start the countdown again once the full duration has passed.
            setEnableCar(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Keeps the flag false for the whole countdown; each tick repeats the same write.
            setEnableCar(false);
        }
    }
}
