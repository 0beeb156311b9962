/*
 * Draws pageCount dots spaced evenly and centred horizontally, colouring the one at currentPage.
 * Dot radius and gap are fixed in dp at construction; setStyle changes the count and so the
 * measured width, so it requests a new layout, while setCurrentPage only redraws.
 */
package com.zalvolio.sitech.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of page dots; the dot of the current page is highlighted.
 */
public class PageIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float gap;
    private int pageCount = 0;
    private int currentPage = 0;

    public PageIndicator(Context context) {
        this(context, null);
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // A 3dp radius and an 8dp gap, converted to pixels once here.
        radius = 3 * density;
        gap = 8 * density;
    }

    /**
     * Sets the number of dots and the highlighted one.
     */
    public void setStyle(int pageCount, int currentPage) {
        this.pageCount = pageCount;
        this.currentPage = currentPage;
        requestLayout();
        invalidate();
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        invalidate();
    }

    private float dotsWidth() {
        // Width of n dots is n diameters plus n - 1 gaps; e.g. 3 dots at density 1 give 3 * 6 + 2
        // * 8 = 34 px. Zero or negative counts give 0.
        return pageCount <= 0 ? 0 : pageCount * 2 * radius + (pageCount - 1) * gap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) Math.ceil(dotsWidth()) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
        // resolveSize honours an exact or at-most size from the parent, using the dot size only
        // when it fits or the parent sets no limit.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Starts at the centre of the first dot: the left edge of the row centred in the full view
        // width plus one radius.
        float x = (getWidth() - dotsWidth()) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < pageCount; i++) {
            // A currentPage outside 0 to pageCount - 1 leaves every dot grey.
            paint.setColor(i == currentPage ? Color.parseColor("#3A7BF6") : Color.parseColor("#CCCCCC"));
            canvas.drawCircle(x, y, radius, paint);
            x += 2 * radius + gap;
        }
    }
}
