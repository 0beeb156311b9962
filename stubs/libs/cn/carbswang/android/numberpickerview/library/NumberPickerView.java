// Stand-in for NumberPickerView (cn.carbswang.android:NumberPickerView is not served on Maven Central): a vertical picker of text values moved by dragging.
package cn.carbswang.android.numberpickerview.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class NumberPickerView extends View {
    public interface OnScrollListener {
        int SCROLL_STATE_IDLE = 0;
        int SCROLL_STATE_TOUCH_SCROLL = 1;

        void onScrollStateChange(NumberPickerView view, int scrollState);
    }

    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }

    public interface OnValueChangeListenerInScrolling {
        void onValueChangeInScrolling(NumberPickerView picker, int oldVal, int newVal);
    }

    private static final int SHOWN_COUNT = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float itemHeight;
    private String[] displayedValues;
    private int minValue, value;
    private float offsetY, downY;
    private int valueAtDown;
    private OnScrollListener onScrollListener;
    private OnValueChangeListener onValueChangedListener;
    private OnValueChangeListenerInScrolling onValueChangeListenerInScrolling;

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * In this stub, attrs and the style are only passed to View: the text size and the three shown
     * rows are fixed. The library reads its npv_ XML attributes for these.
     */
    public NumberPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(16 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        itemHeight = 16 * density * 2.5f;
    }

    /** Shows these values instead of the old ones, from the minimum value on. */
    public void refreshByNewDisplayedValues(String[] values) {
        displayedValues = values;
        value = minValue;
        offsetY = 0;
        requestLayout();
        invalidate();
    }

    public String[] getDisplayedValues() {
        return displayedValues;
    }

    public int getMinValue() {
        return minValue;
    }

    public int getMaxValue() {
        return displayedValues == null ? minValue : minValue + displayedValues.length - 1;
    }

    public int getValue() {
        return value;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        onValueChangedListener = listener;
    }

    public void setOnValueChangeListenerInScrolling(OnValueChangeListenerInScrolling listener) {
        onValueChangeListenerInScrolling = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (itemHeight * SHOWN_COUNT), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (displayedValues == null) {
            return;
        }
        float centerY = getHeight() / 2f;
        int index = value - minValue;
        for (int i = -SHOWN_COUNT / 2 - 1; i <= SHOWN_COUNT / 2 + 1; i++) {
            int at = index + i;
            if (at < 0 || at >= displayedValues.length) {
                continue;
            }
            float y = centerY + i * itemHeight + offsetY;
            paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            canvas.drawText(displayedValues[at], getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (displayedValues == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                valueAtDown = value;
                if (onScrollListener != null) {
                    onScrollListener.onScrollStateChange(this, OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // dragging down by one item height moves to the previous value
                float dy = event.getY() - downY;
                int steps = Math.round(-dy / itemHeight);
                int newValue = Math.max(minValue, Math.min(getMaxValue(), valueAtDown + steps));
                offsetY = dy + (newValue - valueAtDown) * itemHeight;
                if (newValue != value) {
                    int old = value;
                    value = newValue;
                    if (onValueChangeListenerInScrolling != null) {
                        onValueChangeListenerInScrolling.onValueChangeInScrolling(this, old, newValue);
                    }
                }
                invalidate();
                break;
            // Any action other than down or move, cancel included, ends the drag at once on the
            // value under the finger. There is no fling here, whereas the library can report a
            // fling scroll state and keep scrolling after release.
            default:
                offsetY = 0;
                invalidate();
                if (onScrollListener != null) {
                    onScrollListener.onScrollStateChange(this, OnScrollListener.SCROLL_STATE_IDLE);
                }
                if (value != valueAtDown && onValueChangedListener != null) {
                    onValueChangedListener.onValueChange(this, valueAtDown, value);
                }
                break;
        }
        return true;
    }
}
