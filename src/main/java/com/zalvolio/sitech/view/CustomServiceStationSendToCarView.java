/*
 * Send-to-car button that swaps its text color and car icon to a pressed look while touched and
 * back on release or cancel. Release also calls SendToCarListener.onSend if one is set. All
 * handling lives in one touch listener whose exceptions are caught and printed.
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

public class CustomServiceStationSendToCarView extends LinearLayout {

    private AppCompatTextView sendText;
    private AppCompatImageView carIcon;
    private RelativeLayout rootLayout;
    private SendToCarListener listener;

    public CustomServiceStationSendToCarView(Context context) {
        super(context);
        initView(context);
    }

    public CustomServiceStationSendToCarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomServiceStationSendToCarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public CustomServiceStationSendToCarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.custom_service_station_send_to_car_view, this);
        sendText = findViewById(R.id.id_tv_send);
        carIcon = findViewById(R.id.id_iv_car);
        rootLayout = findViewById(R.id.id_rllayout_root);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    // Both colors are read on each touch event so they are available to every
                    // branch.
                    int color = getResources().getColor(R.color.custom_charge_station_info_view_send_car);
                    int colorDown = getResources().getColor(R.color.custom_charge_station_info_view_send_car_down);
                    switch (event.getAction()){
                        case MotionEvent.ACTION_DOWN:
                            sendText.setTextColor(colorDown);
                            carIcon.setImageResource(R.drawable.charge_station_car_down);
                            // Returning true for the down event keeps the rest of the gesture
                            // coming to this listener; without it no up or cancel would arrive.
                            return true;
                        // Release fires onSend wherever the finger lifts, since no bounds check is
                        // made.
                        case MotionEvent.ACTION_UP:
                            sendText.setTextColor(color);
                            carIcon.setImageResource(R.drawable.charge_station_car);
                            if (listener != null){
                                listener.onSend();
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            sendText.setTextColor(color);
                            carIcon.setImageResource(R.drawable.charge_station_car);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Events other than down return false, as do any that threw, letting the view's
                // default handling see them.
                return false;
            }
        });
    }

    public void setOnMyClickListener(SendToCarListener onMyClickListener) {
        listener = onMyClickListener;
    }

    public interface SendToCarListener{
        void onSend();
    }
}
