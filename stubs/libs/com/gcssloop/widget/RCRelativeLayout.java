// Stand-in for RCLayout's RCRelativeLayout (com.gcssloop.widget:rclayout is not served on Maven Central): a RelativeLayout clipped round.
package com.gcssloop.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Roundness comes only from setRoundAsCircle here; RCLayout also reads it from XML attributes and
 * offers a corner radius.
 */
public class RCRelativeLayout extends RelativeLayout {
    private final RoundClipper clipper = new RoundClipper();

    public RCRelativeLayout(Context context) {
        super(context);
    }

    public RCRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RCRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRoundAsCircle(boolean roundAsCircle) {
        clipper.roundAsCircle = roundAsCircle;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int save = canvas.save();
        clipper.clip(this, canvas);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }
}
