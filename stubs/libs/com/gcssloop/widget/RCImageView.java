// Stand-in for RCLayout's RCImageView (com.gcssloop.widget:rclayout is not served on Maven Central): an ImageView with rounded corners or a circle.
package com.gcssloop.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Corner and circle settings come only from setRadius and setRoundAsCircle here; RCLayout also
 * reads them from XML attributes.
 */
public class RCImageView extends ImageView {
    private final RoundClipper clipper = new RoundClipper();

    public RCImageView(Context context) {
        super(context);
    }

    public RCImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RCImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRadius(int radius) {
        clipper.radius = radius;
        invalidate();
    }

    public void setRoundAsCircle(boolean roundAsCircle) {
        clipper.roundAsCircle = roundAsCircle;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        int save = canvas.save();
        clipper.clip(this, canvas);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}
