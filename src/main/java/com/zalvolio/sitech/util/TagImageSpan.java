/*
 * Draws the image vertically centred on the text line instead of sitting on the baseline, by
 * translating the canvas to the computed offset before drawing the drawable.
 */
package com.zalvolio.sitech.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * A tag picture in front of a post title, centred on the text line.
 */
public class TagImageSpan extends ImageSpan {

    public TagImageSpan(Context context, int resId) {
        super(context, resId);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // Ascent is negative, so y + (descent + ascent) / 2 is the line's middle; half the
        // drawable's bottom (its height, as bounds start at 0) is subtracted. E.g. baseline 100,
        // ascent -30, descent 10, height 20 gives 100 - 10 - 10 = 80.
        int transY = y + (metrics.descent + metrics.ascent) / 2 - drawable.getBounds().bottom / 2;
        // save and restore keep the translation from affecting later drawing on the shared canvas.
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
