/*
 * Draws a send-to-car button with its own pressed look and reports a completed press. initView
 * binds the text, the car icon and the background container, then installs a touch listener on the
 * whole view. A down event switches all three to their pressed resources. An up event restores the
 * normal ones and calls the OnSendToCarListener, while a cancel only restores them. No click
 * listener is set; the press is handled entirely by the touch listener.
 */
package com.zalvolio.sitech.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.zalvolio.sitech.R;

public class CustomChargeStationSendToCarView extends LinearLayout {
    private AppCompatImageView carIcon;
    /**
     * Set through setOnMyClickListener; while it is null a press only changes the button's look.
     */
    private OnSendToCarListener listener;
    private RelativeLayout rootLayout;
    private AppCompatTextView sendText;

    public interface OnSendToCarListener {
        void onSendToCar();
    }

    public CustomChargeStationSendToCarView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.custom_charge_station_send_to_car_view, this);
        this.sendText = findViewById(R.id.id_tv_send);
        this.carIcon = findViewById(R.id.id_iv_car);
        this.rootLayout = findViewById(R.id.id_rllayout_root);
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                try {
                    // Both colors are read from resources on every touch event, before the action
                    // is checked.
                    int normalColor = CustomChargeStationSendToCarView.this.getResources().getColor(R.color.custom_charge_station_info_view_send_car);
                    int pressedColor = CustomChargeStationSendToCarView.this.getResources().getColor(R.color.custom_charge_station_info_view_send_car_down);
                    int action = motionEvent.getAction();
                    // Returning true on ACTION_DOWN is what lets the view
                    // receive the later UP event. Returning false would end the gesture at the
                    // press.
                    if (action == MotionEvent.ACTION_DOWN) {
                        CustomChargeStationSendToCarView.this.sendText.setTextColor(pressedColor);
                        CustomChargeStationSendToCarView.this.carIcon.setImageResource(R.drawable.charge_station_car_down);
                        CustomChargeStationSendToCarView.this.rootLayout.setBackgroundResource(R.drawable.bg_send_to_car_down);
                        return true;
                    } else if (action != MotionEvent.ACTION_UP) {
                        // A cancel, for example when a parent takes over the gesture, restores the
                        // normal look without calling the listener.
                        if (action == MotionEvent.ACTION_CANCEL) {
                            CustomChargeStationSendToCarView.this.sendText.setTextColor(normalColor);
                            CustomChargeStationSendToCarView.this.carIcon.setImageResource(R.drawable.charge_station_car);
                            CustomChargeStationSendToCarView.this.rootLayout.setBackgroundResource(R.drawable.bg_send_to_car);
                        }
                        return false;
                    } else {
                        // The up branch restores the look before notifying, and it does not check
                        // where the finger was lifted, so every up after a down reaches the
                        // listener.
                        CustomChargeStationSendToCarView.this.sendText.setTextColor(normalColor);
                        CustomChargeStationSendToCarView.this.carIcon.setImageResource(R.drawable.charge_station_car);
                        CustomChargeStationSendToCarView.this.rootLayout.setBackgroundResource(R.drawable.bg_send_to_car);
                        if (CustomChargeStationSendToCarView.this.listener != null) {
                            CustomChargeStationSendToCarView.this.listener.onSendToCar();
                            return false;
                        }
                        return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        });
    }

    /**
     * Replaces any earlier listener.
     */
    public void setOnMyClickListener(OnSendToCarListener onSendToCarListener) {
        this.listener = onSendToCarListener;
    }

    public CustomChargeStationSendToCarView(Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    public CustomChargeStationSendToCarView(Context context, @Nullable AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initView(context);
    }

    public CustomChargeStationSendToCarView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        initView(context);
    }
}
