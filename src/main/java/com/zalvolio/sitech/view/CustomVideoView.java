package com.zalvolio.sitech.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * Splash advert video that fills the space its parent gives it instead of keeping the video's
 * aspect ratio.
 */
public class CustomVideoView extends VideoView {

    public CustomVideoView(Context context) {
        super(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
