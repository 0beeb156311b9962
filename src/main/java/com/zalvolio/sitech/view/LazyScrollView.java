/*
 * A ScrollView that lets its first child be dragged past the top or bottom edge with growing
 * resistance, and slides it back when the finger lifts. onTouchEvent moves the child with layout()
 * only while the scroll position is at 0 or at its maximum, and records the resting bounds in
 * originalRect. resetPosition animates the child back to those bounds. The child is set in
 * onFinishInflate, so without inflated children every touch goes straight to ScrollView.
 */
package com.zalvolio.sitech.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

public class LazyScrollView extends ScrollView
{

    private View	child;
    private float	lastY;
    /**
     * Empty means the child is at rest. A non-empty rect holds the bounds to restore.
     */
    private Rect	originalRect	= new Rect();
    private boolean animating = false;		// 是否正在播放动画

    /**
     * Half of the view's measured height, refreshed on every layout. It is the scale for the drag
     * resistance.
     */
    private int		halfHeight;

    private static final int	ANIMATION_DURATION	= 200;

    public LazyScrollView(Context context)
    {
        this(context, null);
    }

    public LazyScrollView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public LazyScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public boolean onTouchEvent(MotionEvent ev)
    {
        if (child == null) return super.onTouchEvent(ev);

        if (animating) {	// 如果正在播放动画中，直接调用父类的处理
            return super.onTouchEvent(ev);
        }

        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN :
            lastY = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE :
            // lastY is 0 before the first DOWN and after each UP, and 0 is read as no previous
            // point. The first move step from that state is therefore 0.
            float prevY = lastY == 0 ? ev.getY() : lastY;
            float curY = ev.getY();

            // Adds 0.5 and then truncates toward zero, so 10.6 becomes 11. A positive delta
            // (finger moving up) shifts the child up.
            int deltaY = (int) (prevY - curY + 0.5f);
            lastY = curY;

            int childH = child.getMeasuredHeight();
            int scrollH = getHeight();

            int maxScroll = childH - scrollH; // 滚动范围
            int canScroll = getScrollY();
            if (canScroll != 0 && canScroll != maxScroll) {
                // 未滚到顶部或底部时，交由父类处理
                super.onTouchEvent(ev);
                break;
            }

            // Captured only on the first edge drag, so later moves keep the true resting bounds.
            if (originalRect.isEmpty()) originalRect.set(child.getLeft(), child.getTop(),
                                                         child.getRight(), child.getBottom());

            // Resistance grows with the distance of the child's top from 0. With halfHeight 400
            // and the top at -250, 250 exceeds 200, so the factor is 4 and a 20 px move shifts the
            // child by 5 px.
            int moveFactor = 2;
            if (Math.abs(child.getTop()) > halfHeight)
                moveFactor = 5;
            else if (Math.abs(child.getTop()) > halfHeight / 2)
                moveFactor = 4;
            else if (Math.abs(child.getTop()) > halfHeight / 3)
                moveFactor = 3;

            child.layout(child.getLeft(),
                         child.getTop() - deltaY / moveFactor,
                         child.getRight(),
                         child.getBottom() - deltaY / moveFactor);
            break;
        case MotionEvent.ACTION_UP :
            // Clearing lastY makes the next gesture's first move start from 0 again.
            lastY = 0;
            // 只有子view移动了才需要放回原位
            if (!originalRect.isEmpty()) resetPosition();
            break;
        }

        return super.onTouchEvent(ev);
    }

    protected void onFinishInflate()
    {
        super.onFinishInflate();
        if (getChildCount() > 0) child = getChildAt(0);
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);

        halfHeight = getMeasuredHeight() / 2;
    }

    /**
     * 动画复位
     */
    public void resetPosition()
    {
        // Slides the child from its current spot by the gap back to its resting top. The actual
        // layout change waits for onAnimationEnd.
        TranslateAnimation ta = new TranslateAnimation(0, 0, 0, originalRect.top - child.getTop());
        ta.setDuration(ANIMATION_DURATION);
        ta.setAnimationListener(new Animation.AnimationListener()
        {

            public void onAnimationStart(Animation animation)
            {
                animating = true;
            }

            public void onAnimationRepeat(Animation animation)
            {

            }

            public void onAnimationEnd(Animation animation)
            {
                // When the slide ends, the child is laid out at its resting bounds and the rect is
                // emptied to mark it at rest. Clearing animating lets onTouchEvent handle drags
                // again.
                child.clearAnimation();
                animating = false;

                child.layout(originalRect.left, originalRect.top, originalRect.right,
                             originalRect.bottom);

                originalRect.setEmpty();
            }
        });
        child.startAnimation(ta);
    }
}
