package com.zalvolio.sitech.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Full-screen splash advert image: the picture is scaled to cover the whole view.
 */
@SuppressLint("AppCompatCustomView")
public class CustomADImageView extends ImageView {

    public CustomADImageView(Context context) {
        this(context, null);
    }

    public CustomADImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }
}
