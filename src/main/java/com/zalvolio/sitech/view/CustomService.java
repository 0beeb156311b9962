/*
 * Card for a single owner service showing an icon, a name and a tip, styled from shared card
 * dimensions. A touch listener plays a press animation on down and a release animation on up or
 * cancel. On release it calls ServiceClickListener 100 ms later, so clicks come only through
 * setOnMyClickListener, not ordinary click listeners.
 */
package com.zalvolio.sitech.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.util.AnimationUtils2;

/**
 * 服务-提供热门车主服务说明界面
 */

public class CustomService extends CardView {

    private Context context;
    private AppCompatImageView icon;
    private AppCompatTextView nameText;
    private AppCompatTextView tipText;
    private ServiceClickListener listener;

    public CustomService(Context context) {
        super(context);
        initView(context);
    }

    public CustomService(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomService(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        this.context = context;

        setRadius(getResources().getDimension(R.dimen.layout_card_radius));
        setMaxCardElevation(getResources().getDimension(R.dimen.layout_card_elevation_max));
        setCardElevation(getResources().getDimension(R.dimen.layout_card_elevation));
        // Padding comes from integer resources, so the value is raw pixels and is not
        // density-scaled like the dimensions above.
        setContentPadding(getResources().getInteger(R.integer.layout_card_contentpadding),getResources().getInteger(R.integer.layout_card_contentpadding),getResources().getInteger(R.integer.layout_card_contentpadding),getResources().getInteger(R.integer.layout_card_contentpadding));
        setCardBackgroundColor(Color.WHITE);

        // Inflated with no parent and then added by hand, so the layout root's own layout_
        // attributes are not used and the card's default params apply.
        View view = LayoutInflater.from(context).inflate(R.layout.custom_service, null);
        icon = view.findViewById(R.id.id_iv_icon);
        nameText = view.findViewById(R.id.id_tv_name);
        tipText = view.findViewById(R.id.id_tv_tip);
        addView(view);

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        AnimationUtils2.onTouchDown(v);
                        break;
                    case MotionEvent.ACTION_UP:
                        AnimationUtils2.onTouchUp(v);
                        // The callback is posted 100 ms after the release animation starts, on the
                        // looper of the thread handling the touch.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The listener is read when the delayed task runs, so one set
                                // during the delay is used and a null one is skipped.
                                if (listener != null){
                                    listener.onAction();
                                }
                            }
                        }, 100);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        AnimationUtils2.onTouchUp(v);
                        break;
                }
                // Every event is consumed, so click or long-click listeners on this card never
                // fire.
                return true;
            }
        });
    }

    public void setOnMyClickListener(ServiceClickListener onMyClickListener) {
        listener = onMyClickListener;
    }

    public void setTip(String tip){
        tipText.setText(tip);
    }

    public void setmIvIcon(int id){
        icon.setImageResource(id);
    }

    public void setmTvName(String content){
        nameText.setText(content);
    }

    public interface ServiceClickListener{
        void onAction();
    }
}
