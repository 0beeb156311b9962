/*
 * Implements a bottom menu for starting an audio or video call, with a cancel option. Taps on the
 * three options are forwarded to a MenuClickListener. A tap on the outside area hides the menu.
 * The overridden setVisibility adds a dimmed background 300 ms after the menu is shown and clears
 * it at once when it is hidden.
 */
package com.zalvolio.sitech.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.zalvolio.sitech.R;

/**
 * 视频通话底部菜单选择view
 */
public class CustomAvchatBottom extends LinearLayout implements View.OnClickListener {
    private LinearLayout audioLayout;
    private RelativeLayout videoLayout;
    private RelativeLayout cancelLayout;
    /**
     * Dereferenced in onClick without a null check, so setMyOnClickListener must be called before
     * any option can be tapped.
     */
    private MenuClickListener listener;

    public CustomAvchatBottom(Context context) {
        super(context);
        initView(context);
    }

    public CustomAvchatBottom(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomAvchatBottom(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public CustomAvchatBottom(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.custom_avchat_bottom, this);
        audioLayout = findViewById(R.id.id_llayout_audio);
        videoLayout = findViewById(R.id.id_rllayout_video);
        cancelLayout = findViewById(R.id.id_rllayout_cancel);
        findViewById(R.id.content_outside).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the overridden setVisibility below, so the dim background is
                // cleared at the same time.
                setVisibility(GONE);
            }
        });
        audioLayout.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_llayout_audio:
                listener.onAudioClick();
                break;
            case R.id.id_rllayout_cancel:
                listener.onCancel();
                break;
            case R.id.id_rllayout_video:
                listener.onVideoClick();
                break;
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Visibility changes at once. On show, the background is set only after the 300 ms delay,
        // so the dim colour appears after the menu instead of together with it.
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setBackgroundResource(R.color.avchat_menu_bg);
                }
            }, 300);
        } else {
            setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public void setMyOnClickListener(MenuClickListener listener) {
        this.listener = listener;
    }

    public interface MenuClickListener {
        void onVideoClick();

        void onAudioClick();

        void onCancel();
    }

}
