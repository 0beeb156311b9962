/*
 * Lets the last child be dragged left through a ViewDragHelper, over the first child, which is
 * laid out against the right edge. The drag is clamped between 0 and minus the first child's
 * width. On release the row settles fully open or fully shut, and the open flag and the delegate
 * are updated. computeScroll drives the settle animation frame by frame. onLayout re-applies the
 * open offset after each layout so an open row stays open.
 */
package com.zalvolio.sitech.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * A list row whose top view (the last child) slides left to uncover the action views under it
 * (the first child, e.g. a remove button).
 */
public class SwipeItemLayout extends FrameLayout {

    /** Told when the row starts to open, is fully open and is closed again. */
    public interface SwipeDelegate {
        void onOpened(SwipeItemLayout swipeItemLayout);

        void onStartOpen(SwipeItemLayout swipeItemLayout);

        void onClosed(SwipeItemLayout swipeItemLayout);
    }

    /**
     * Created in the constructor with this layout as parent; all dragging and settling goes
     * through it.
     */
    private final ViewDragHelper dragHelper;
    private SwipeDelegate delegate;
    private boolean swipeAble = true;
    /**
     * Holds the settled state, not the finger position; setOpen changes it only on a real change,
     * so each delegate call fires once per change.
     */
    private boolean open;
    private float downX;
    private float downY;

    public SwipeItemLayout(Context context) {
        this(context, null);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only the top view can be grabbed, and onStartOpen fires only when a closed row
                // is grabbed.
                boolean capture = swipeAble && child == topView();
                if (capture && !open && delegate != null) {
                    delegate.onStartOpen(SwipeItemLayout.this);
                }
                return capture;
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return menuWidth();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // With a 120 px menu, a left of -200 becomes -120 and a left of 30 becomes 0, so
                // the top view never moves right of its rest place.
                return Math.max(-menuWidth(), Math.min(0, left));
            }

            @Override
            public void onViewReleased(View child, float xvel, float yvel) {
                // A leftward fling opens and a rightward one closes; with zero velocity the row
                // opens past half the menu, e.g. left -70 with a 120 px menu opens because -70 <
                // -60.
                boolean toOpen = xvel < 0 || (xvel == 0 && child.getLeft() < -menuWidth() / 2);
                dragHelper.settleCapturedViewAt(toOpen ? -menuWidth() : 0, child.getTop());
                setOpen(toOpen);
                ViewCompat.postInvalidateOnAnimation(SwipeItemLayout.this);
            }
        });
    }

    private View topView() {
        // Null when there are no children.
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private int menuWidth() {
        // Zero with fewer than two children, which clamps the drag range to nothing.
        return getChildCount() < 2 ? 0 : getChildAt(0).getWidth();
    }

    private void setOpen(boolean open) {
        if (this.open == open) {
            return;
        }
        this.open = open;
        if (delegate != null) {
            if (open) {
                delegate.onOpened(this);
            } else {
                delegate.onClosed(this);
            }
        }
    }

    public void setSwipeAble(boolean swipeAble) {
        this.swipeAble = swipeAble;
    }

    public void setDelegate(SwipeDelegate delegate) {
        this.delegate = delegate;
    }

    /** Puts the top view back at once, without telling the delegate (its caller tracks the open rows). */
    public void close() {
        View top = topView();
        if (top != null) {
            // Offsetting by minus the current left returns the view to left 0 in one step.
            top.offsetLeftAndRight(-top.getLeft());
        }
        open = false;
    }

    /** Slides the top view back. */
    public void closeWithAnimation() {
        View top = topView();
        // smoothSlideViewTo returns true while movement remains, and the remaining frames then run
        // through computeScroll.
        if (top != null && dragHelper.smoothSlideViewTo(top, 0, top.getTop())) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
        setOpen(false);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View child = getChildCount() < 2 ? null : getChildAt(0);
        if (child != null) {
            // the actions sit at the right edge, under the top view
            int width = child.getMeasuredWidth();
            child.layout(getWidth() - width, child.getTop(), getWidth(), child.getBottom());
            if (open) {
                // super.onLayout has put the top view back at left 0, so this shifts it to -width
                // again; e.g. width 120 and left 0 give an offset of -120.
                topView().offsetLeftAndRight(-width - topView().getLeft());
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With swiping off, nothing is intercepted and the children get the touches.
        return swipeAble && dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeAble) {
            // With swiping off, touches get the FrameLayout's default handling.
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                && Math.hypot(event.getX() - downX, event.getY() - downY) < dragHelper.getTouchSlop()) {
            // a touch that moved nothing is a tap on the row
            performClick();
        }
        // Consuming every event keeps the rest of the gesture coming here, which the drag helper
        // needs.
        return true;
    }

    @Override
    public void computeScroll() {
        // continueSettling(true) moves the captured view one step and returns true while settling
        // goes on, so another frame is requested.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }
}
