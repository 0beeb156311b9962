/*
 * Draws its span of text in white at a fixed size given in sp, vertically centred in the line, in
 * place of the normal rendering. getSize and draw each build a copy of the line's paint with that
 * converted size, so the width layout reserves matches what is drawn.
 */
package com.zalvolio.sitech.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;

import com.zalvolio.sitech.util.ScreenUtils;

public class FontSizeSpan extends ReplacementSpan {

    private int fontSize;
    private Context context;

    public FontSizeSpan(Context context, int fontSize) {
        this.fontSize = fontSize;
        this.context = context;
    }


    private TextPaint createTextPaint(Paint paint) {
        TextPaint textPaint = new TextPaint(paint);
        textPaint.setTextSize(ScreenUtils.spToPx(
                context, fontSize));
        return textPaint;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        CharSequence word = text.subSequence(start, end);
        Paint textPaint = createTextPaint(paint);
        return (int) textPaint.measureText(word.toString());
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        CharSequence word = text.subSequence(start, end);
        Paint textPaint = createTextPaint(paint);
        textPaint.setColor(Color.WHITE);
        Paint.FontMetricsInt metrics = textPaint.getFontMetricsInt();
        // Shifts the baseline by the gap between the glyph midpoint around y and the line
        // midpoint. For example, top 0, bottom 60, y 45, ascent -30 and descent 8 give a glyph
        // midpoint of 34 and a line midpoint of 30, so the text is drawn at 41.
        canvas.drawText(word.toString(), x, y - (((metrics.descent + y) + (y + metrics.ascent)) / 2
                - ((bottom + top)) / 2), textPaint);
    }
}
