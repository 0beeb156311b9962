/*
 * Image button that swaps between a pressed and a normal drawable during a touch and reports a
 * finished press through OnPressListener. The touch listener installed by every constructor does
 * all the work. setResIds supplies both drawables; until it is called, both ids are 0. setEnable
 * blocks touch handling and also uses the pressed drawable as the disabled look.
 */
package com.zalvolio.sitech.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class CustomButton extends AppCompatImageView {

    private int pressedResId;
    private int normalResId;
    private OnPressListener listener;
    private boolean enabled = true;

    public CustomButton(Context context) {
        super(context);
        initTouchListener(context);
    }

    private void initTouchListener(Context context) {
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true while disabled consumes the whole gesture, so the image does not
                // change and no callback runs.
                if (!enabled) {
                    return true;
                }
                try {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            setImageResource(pressedResId);
                            // Returning true on DOWN is what lets this listener receive the UP or
                            // CANCEL of the same gesture.
                            return true;
                        // Fires on any release after DOWN, even one outside the view, because the
                        // touch position is never checked.
                        case MotionEvent.ACTION_UP:
                            setImageResource(normalResId);
                            if (listener != null) {
                                listener.onPressed();
                            }
                            break;
                        // A cancelled gesture restores the normal image without calling the
                        // listener.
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

    /**
     * The disabled state reuses the pressed drawable as its appearance, and enabling restores the
     * normal one.
     */
    public void setEnable(boolean able) {
        this.enabled = able;
        if (enabled) {
            setImageResource(normalResId);
        } else {
            setImageResource(pressedResId);
        }
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchListener(context);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouchListener(context);
    }

    public interface OnPressListener {
        void onPressed();
    }

    public void setOnMyClickListener(OnPressListener listener) {
        this.listener = listener;
    }
}
