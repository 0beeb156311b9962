// Stand-in for Android-PickerView's WheelView (com.contrarywind:wheelview is not served on Maven Central): a scrolling wheel of text items, animated by app.wheel's tasks.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.contrarywind.listener.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import app.wheel.WheelFlingTask;
import app.wheel.WheelHandler;
import app.wheel.WheelSettleTask;

public class WheelView extends View {
    public enum ACTION { CLICK, FLING, DAGGLE }

    private static final int VISIBLE_ITEMS = 7;
    private final Handler handler = new WheelHandler(this);
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> future;
    private final GestureDetector gestureDetector;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> items = new ArrayList<>();
    private OnItemSelectedListener onItemSelectedListener;
    private int textColorCenter = Color.rgb(42, 42, 42), textColorOut = Color.rgb(168, 168, 168);
    private float itemHeight;
    private volatile int totalScrollY;
    private int initPosition;
    private boolean loop;
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(18 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        itemHeight = 18 * density * 2.2f;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                scrollBy(velocityY);
                return true;
            }
        });
    }

    public void setItems(List<String> items) {
        this.items = items;
        initPosition = Math.min(initPosition, Math.max(0, items.size() - 1));
        totalScrollY = 0;
        invalidate();
    }

    public void setCurrentItem(int index) {
        cancelFuture();
        initPosition = index;
        totalScrollY = 0;
        invalidate();
    }

    /** The item at the centre line. */
    public int getCurrentItem() {
        int size = getItemsCount();
        if (size == 0) {
            return 0;
        }
        int index = initPosition + Math.round(totalScrollY / itemHeight);
        return loop ? ((index % size) + size) % size : Math.max(0, Math.min(size - 1, index));
    }

    public void setCyclic(boolean cyclic) {
        loop = cyclic;
    }

    public void setTextColorCenter(int color) {
        textColorCenter = color;
    }

    public void setTextColorOut(int color) {
        textColorOut = color;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    /** Snaps the wheel onto the nearest item. */
    public void smoothScroll(ACTION action) {
        cancelFuture();
        // ACTION.CLICK keeps an offset of 0 in this stub, so it only re-runs the settle task; in
        // Android-PickerView the touch handler first sets the offset to the tapped item, and CLICK
        // scrolls the wheel to it.
        int offset = 0;
        if (action == ACTION.FLING || action == ACTION.DAGGLE) {
            offset = (int) ((totalScrollY % itemHeight + itemHeight) % itemHeight);
            offset = offset > itemHeight / 2f ? (int) (itemHeight - offset) : -offset;
        }
        future = executor.scheduleWithFixedDelay(new WheelSettleTask(this, offset), 0, 10, TimeUnit.MILLISECONDS);
    }

    /** Keeps the wheel turning after a fling, slowing down until it stops. */
    public void scrollBy(float velocityY) {
        cancelFuture();
        future = executor.scheduleWithFixedDelay(new WheelFlingTask(this, velocityY), 0, 5, TimeUnit.MILLISECONDS);
    }

    public void cancelFuture() {
        if (future != null && !future.isCancelled()) {
            future.cancel(true);
            future = null;
        }
    }

    public final void onItemSelected() {
        if (onItemSelectedListener != null) {
            // The index is read when the call is scheduled; Android-PickerView reads
            // getCurrentItem only when the 200 ms delay ends.
            final int index = getCurrentItem();
            postDelayed(() -> onItemSelectedListener.onItemSelected(index), 200L);
        }
    }

    public int getInitPosition() {
        return initPosition;
    }

    public float getItemHeight() {
        return itemHeight;
    }

    public int getItemsCount() {
        return items.size();
    }

    public int getTotalScrollY() {
        return totalScrollY;
    }

    public void setTotalScrollY(int totalScrollY) {
        this.totalScrollY = totalScrollY;
    }

    public boolean isLoop() {
        return loop;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (itemHeight * VISIBLE_ITEMS), heightMeasureSpec));
    }

    /**
     * Items are drawn as flat text, one per itemHeight, in two colours; Android-PickerView bends
     * them around a cylinder and draws divider lines.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int size = getItemsCount();
        if (size == 0) {
            return;
        }
        float centerY = getHeight() / 2f;
        int steps = Math.round(totalScrollY / itemHeight);
        float shift = totalScrollY - steps * itemHeight;
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = initPosition + steps + i;
            if (loop) {
                index = ((index % size) + size) % size;
            } else if (index < 0 || index >= size) {
                continue;
            }
            float y = centerY + i * itemHeight - shift;
            paint.setColor(Math.abs(y - centerY) < itemHeight / 2 ? textColorCenter : textColorOut);
            canvas.drawText(items.get(index), getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean flung = gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                cancelFuture();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = lastY - event.getRawY();
                lastY = event.getRawY();
                totalScrollY += (int) dy;
                if (!loop) {
                    float top = -initPosition * itemHeight;
                    float bottom = (getItemsCount() - 1 - initPosition) * itemHeight;
                    totalScrollY = (int) Math.max(top, Math.min(bottom, totalScrollY));
                }
                invalidate();
                break;
            default:
                // Every release without a fling settles with DAGGLE in this stub;
                // Android-PickerView uses CLICK for a short tap, so tapping an item does not
                // scroll to it here.
                if (!flung) {
                    smoothScroll(ACTION.DAGGLE);
                }
                break;
        }
        return true;
    }
}
