/*
 * Lets a multi-line EditText inside a scrolling parent keep touch gestures for its own text
 * scrolling while the text overflows, and hands them back once it reaches its top or bottom.
 * onMeasure decides whether the text can scroll. onTouchEvent then blocks or allows parent
 * interception. onScrollChanged and dispatchTouchEvent cancel the rest of a gesture once an edge
 * is reached.
 */
package com.zalvolio.sitech.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class EditTextWithScrollView extends AppCompatEditText
{

    private int		scrollRange;

    private boolean	canScroll, intercept = false;

    public EditTextWithScrollView(Context context)
    {
        super(context);
        init();
    }

    public EditTextWithScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public EditTextWithScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    private void init()
    {
    }

    private boolean isScrollable()
    {
        // 滚动的距离
        int offset = getScrollY();
        // The range is the text layout height minus the visible content height: 500 - (300 - 20 -
        // 20) = 240. Text shorter than the box gives a negative range, and at offset 0 both checks
        // below then fail, so the method returns false.
        scrollRange = getLayout().getHeight() - (getHeight() - getCompoundPaddingTop()
                                 - getCompoundPaddingBottom());

        if (scrollRange == 0) { return false; }

        return offset > 0 || offset < scrollRange - 1 ? true : false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // A new gesture clears the flag. Once the flag is set, every further event of the same
        // gesture reaches the view as ACTION_CANCEL.
        if (event.getAction() == MotionEvent.ACTION_DOWN) intercept = false;
        if (intercept) event.setAction(MotionEvent.ACTION_CANCEL);
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        canScroll = isScrollable();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);

        // 滚到最下面或最上面，传递滑动事件
        if (scrollRange == t || t == 0) {
            getParent().requestDisallowInterceptTouchEvent(false);
            intercept = true;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean result = super.onTouchEvent(event);
        if (canScroll) {
            // While the text can scroll and the gesture is not marked, the parent is kept from
            // stealing the move events.
            if (!intercept) getParent().requestDisallowInterceptTouchEvent(true);
        } else getParent().requestDisallowInterceptTouchEvent(false);
        return result;
    }
}
