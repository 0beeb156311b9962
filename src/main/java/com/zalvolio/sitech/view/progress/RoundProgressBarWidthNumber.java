/*
 * Draws progress as a ring: a full light-grey circle, a coloured arc sweeping the progress share
 * of 360 degrees from twelve o'clock, and the number with a percent sign in the centre. It forces
 * determinate mode with a maximum of 100 and asks for 80 dp square by default.
 */
package com.zalvolio.sitech.view.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A round progress bar: a grey ring, an arc for the progress and the percentage in the middle.
 */
public class RoundProgressBarWidthNumber extends ProgressBar {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float density;

    public RoundProgressBarWidthNumber(Context context) {
        this(context, null);
    }

    public RoundProgressBarWidthNumber(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        density = context.getResources().getDisplayMetrics().density;
        setIndeterminate(false);
        setMax(100);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (80 * density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float stroke = 4 * density;
        // The ring sits in the square of the shorter side, inset by the stroke width so that the
        // stroke stays inside the view.
        float side = Math.min(getWidth(), getHeight());
        oval.set(stroke, stroke, side - stroke, side - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.parseColor("#4a90e2"));
        // With progress 25 and max 100 the sweep is 90 degrees, ending at three o'clock.
        canvas.drawArc(oval, -90, 360f * getProgress() / getMax(), false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(16 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        // Shifting the baseline by half of descent plus ascent centres the text vertically on the
        // ring.
        canvas.drawText(getProgress() + "%", side / 2, side / 2 - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
