/*
 * Draws a ring whose bright arc grows evenly both ways from the bottom of the circle as an integer
 * percentage rises, over a faint full ring, with an optional colored label in the center and text
 * lines below it. onMeasure sizes the view from its width and computes the center and the square
 * ring bounds that onDraw uses, so drawing reflects the latest measure pass. Callers push data
 * through updateValue or setValue, which store the percentage string and the lines and schedule a
 * redraw. The center label and its color come from parallel key, color and label arrays, matched
 * against the current value.
 */
package com.zalvolio.sitech.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zalvolio.sitech.R;

import java.util.ArrayList;
import java.util.List;

import common.StringUtils;

/**
 * @Description 电池能量环形展示进度view
 */
public class AevChargeCircleRangeView extends View {

    /**
     * Start of the progress arc in canvas degrees, where 0 is three o'clock and angles run
     * clockwise; onDraw overwrites it on every frame from the current value.
     */
    private int startAngle = -90;
    /**
     * Parallel arrays: the index of the valueKeys entry equal to the value picks the color string
     * (parsed with Color.parseColor) and the center label, so colorValues and labels need at least
     * as many entries as valueKeys.
     */
    private CharSequence[] valueKeys;
    private CharSequence[] colorValues;
    private CharSequence[] labels;

    /**
     * Full span of the scale in degrees; used for the faint background ring and by valueToAngle.
     */
    private int sweepAngle = 360;
    private int defaultColor;
    private int progressColor;
    private int accentColor;
    private int listTextColor;
    private int valueTextSize;
    private int listTextSize;
    private int backgroundColorRes;
    private int strokeWidth;
    /**
     * Value that maps to a full sweepAngle in valueToAngle.
     */
    private int maxValue = 100;
    /**
     * Percentage as a decimal string; onDraw parses it with Integer.parseInt, so it must hold an
     * integer.
     */
    private String value = "0";
    /**
     * Lines drawn under the center; null or empty draws none.
     */
    private List<String> extraLines = new ArrayList<>();
    private boolean enabled = true;

    private RectF outerRect;
    private RectF innerRect;
    private Rect textBounds;
    private int outerStrokeWidth;
    private int innerStrokeWidth;
    private int padding;
    private int radius;
    private float innerOffset;
    private float centerX, centerY;
    private float baseLength;
    private Paint paint;
    /**
     * Maps a digits-only value linearly onto sweepAngle: with sweepAngle 360 and maxValue 100,
     * "25" gives 25 * 3.6 = 90 degrees. Text rejected by StringUtils.isEmpty, or with any
     * non-digit such as a minus sign, yields 0.
     */
    private float valueToAngle(String value) {
        float percentPerValue = 0;
        if (!StringUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
            percentPerValue = 1f * sweepAngle / maxValue;
            return Integer.valueOf(value) * percentPerValue;
        }
        return 0;

    }

    /**
     * Both converters use the system display metrics rather than this view's resources and
     * truncate toward zero, e.g. 8 dp at density 2.75 gives 22 px.
     */
    private int spToPx(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics());
    }
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }
    /**
     * Returns the point at the given radius and angle around the center in screen coordinates,
     * where y grows downward, so angle 90 gives (centerX, centerY + radius), straight below. Each
     * quadrant branch reduces to centerX + cos(angle) * radius and centerY + sin(angle) * radius;
     * exactly 90, 180 and 270 degrees are set directly.
     */
    private float[] pointOnCircle(float radius, float angle) {
        float x = 0;
        float y = 0;
        double rangle = Math.toRadians(angle);
        if (angle < 90d) {
            x = (float) (this.centerX + Math.cos(rangle) * radius);
            y = (float) (this.centerY + Math.sin(rangle) * radius);
        } else if (angle == 90d) {
            x = this.centerX;
            y = this.centerY + radius;
        } else if (angle > 90 && angle < 180d) {
            // Reflects the angle into the first quadrant; subtracting the cosine term puts x left
            // of center.
            double c = 180 - angle;// 转成数学角度
            rangle = Math.PI * c / 180;
            x = (float) (this.centerX - Math.cos(rangle) * radius);
            y = (float) (this.centerY + Math.sin(rangle) * radius);
        } else if (angle == 180) {
            x = this.centerX - radius;
            y = this.centerY;
        } else if (angle > 180d && angle < 270) {
            double c = angle - 180;
            rangle = Math.PI * c / 180;
            x = (float) (this.centerX - Math.cos(rangle) * radius);
            y = (float) (this.centerY - Math.sin(rangle) * radius);
        } else if (angle == 270d) {
            x = this.centerX;
            y = this.centerY - radius;
        } else {
            double c = 360 - angle;
            rangle = Math.PI * c / 180;
            x = (float) (this.centerX + Math.cos(rangle) * radius);
            y = (float) (this.centerY - Math.sin(rangle) * radius);
        }
        return new float[]{x, y};
    }

    /**
     * Stores both values and schedules a redraw with postInvalidate, which may be called off the
     * UI thread; the list is kept by reference.
     */
    public void updateValue(String value, List<String> extraLines) {
        this.value = value;
        this.extraLines = extraLines;
        postInvalidate();
    }

    public AevChargeCircleRangeView(Context context) {
        this(context, null);
    }

    public AevChargeCircleRangeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Colors and sizes get code defaults first, then any CircleRangeView attribute, read by index,
     * overrides them; progressColor has no attribute and always keeps its default.
     */
    public AevChargeCircleRangeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        defaultColor = ContextCompat.getColor(getContext(), R.color.gray);
        progressColor = ContextCompat.getColor(getContext(), R.color.colorPrimary_middle);// 圆圈弧
        accentColor = ContextCompat.getColor(getContext(), R.color.colorPrimary_middle);
        listTextColor = ContextCompat.getColor(getContext(), R.color.white_all);//色值
        valueTextSize = spToPx(34);//续航数字
        listTextSize = spToPx(14);
        strokeWidth = dpToPx(8);//前景圆环宽度
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CircleRangeView);
        defaultColor = array.getColor(0, defaultColor);
        accentColor = array.getColor(1, accentColor);
        listTextColor = array.getColor(2, listTextColor);
        valueTextSize = array.getDimensionPixelSize(6, valueTextSize);
        listTextSize = array.getDimensionPixelSize(3, listTextSize);
        array.recycle();

        // With an outer stroke width of zero, outerRect spans exactly the inset square.
        outerStrokeWidth = 0;
        innerStrokeWidth = dpToPx(10);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        outerRect = new RectF();
        innerRect = new RectF();
        textBounds = new Rect();
        // A color resource id, resolved to a color on each draw.
        backgroundColorRes = R.color.transparent;

    }

    /**
     * Passing null for the lines means onDraw draws nothing under the center.
     */
    public void setValue(String value) {
        updateValue(value, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fills the whole view first so each frame starts from the background color.
        canvas.drawColor(ContextCompat.getColor(getContext(), this.backgroundColorRes));

        // Centers the progress arc on the bottom of the ring: for "50", startAngle = 90 - 90 = 0
        // and the sweep is 2 * 90 = 180, running from the right side round the bottom to the left;
        // "100" gives start -90 and a full 360, "0" gives no sweep. The int cast truncates, so
        // "33" gives start 30 and sweep 120.
        float percentSweepAngle = (float) (90 - (startAngle = (int) (90.0 - Integer.parseInt(value)*180  / 100.0)));
        float sweepAngle = percentSweepAngle * 2;
        paint.setStrokeCap(Paint.Cap.ROUND);//透明圆环
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth((float) strokeWidth);
        paint.setColor(progressColor);
        // 透明度调节
        paint.setAlpha(25);
        // Faint track: the field sweepAngle plus one degree at low alpha, so the whole ring shows
        // at any value.
        canvas.drawArc(outerRect, startAngle + 1, 1.0F + this.sweepAngle, false, paint);

        // Full opacity for the progress arc, drawn in the same color over the track from the same
        // start.
        paint.setAlpha(255);
        paint.setStrokeCap(Paint.Cap.ROUND);//进度圆环
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth((float) strokeWidth);
        canvas.drawArc(outerRect, startAngle + 1, sweepAngle, false, paint);

        if(colorValues != null && valueKeys!= null && labels != null && !TextUtils.isEmpty(value)){
            // Stays at index 0 when no key equals the value.
            int charIndex=0; {//判断当前续航模式index
                for(int i=0;i<valueKeys.length;i++) {
                    if (valueKeys[i].equals(value)){
                        //相等
                        charIndex= i;
                        break;
                    }
                }
            }
            paint.setColor(Color.parseColor(colorValues[charIndex].toString()));

            paint.setTextAlign(Paint.Align.CENTER);
            String label = labels[charIndex].toString();
            // Labels of up to four characters fit on one line; longer ones are split after the
            // fourth character into two smaller lines, e.g. a six-character label gives four
            // characters above and two 30 dp lower.
            if (label.length() <= 4) {
                paint.setTextSize(valueTextSize);
                canvas.drawText(label, centerX, centerY+ dpToPx(10), paint);
            } else {
                // 超过4个字符时分两行绘制
                paint.setTextSize(valueTextSize - 10);
                String firstLine = label.substring(0, 4);
                String secondLine = label.substring(4, label.length());
                canvas.drawText(firstLine, centerX, centerY, paint);
                canvas.drawText(secondLine, centerX,centerY+ dpToPx(30), paint);
            }
        }

        // Lines start 50 dp below the center and step down 20 dp each, drawn with partial alpha.
        if (extraLines != null && extraLines.size() > 0) {
            paint.setColor(listTextColor);
            paint.setAlpha(160);
            paint.setTextSize(listTextSize);

            for (int i = 0; i < extraLines.size(); i++) {
                canvas.drawText(extraLines.get(i), centerX,(centerY+ dpToPx(50))+ dpToPx(20)*i, paint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 统一每边内边距
        padding = Math.max(Math.max(getPaddingLeft(), getPaddingTop()), Math.max(getPaddingRight(), getPaddingBottom()));
        setPadding(padding, padding, padding, padding);
        // 内环偏移量
        innerOffset = padding + outerStrokeWidth / 2f + dpToPx(12);
        // Width defaults to 220 dp when the spec allows; height is the width minus 30 dp, while
        // the center sits at half the width on both axes.
        int width = resolveSize(dpToPx(220), widthMeasureSpec);//控件宽
        radius = (width - 2 * padding) / 2;//半径
        setMeasuredDimension(width, width - dpToPx(30));

        centerX = getMeasuredWidth() / 2f;
        centerY = getMeasuredWidth() / 2f;

        // The ring is inset by five times the padding on each side: a 660 px wide view with 10 px
        // padding gives outerRect (50, 50, 610, 610).
        int offset = padding * 5;
        outerRect.set(outerStrokeWidth / 2f + offset,
                offset + outerStrokeWidth / 2f ,
                getMeasuredWidth() - offset - outerStrokeWidth / 2f,
                getMeasuredWidth() - offset - outerStrokeWidth / 2f);

        Log.e("jdoe", "left = " + outerRect.left);
        Log.e("jdoe", "top = " + outerRect.top);
        Log.e("jdoe", "right = " + outerRect.right);
        Log.e("jdoe", "bottom = " + outerRect.bottom);
        innerRect.set(innerOffset + innerStrokeWidth / 2f,
                innerStrokeWidth / 2f + innerOffset,
                getMeasuredWidth() - innerOffset - innerStrokeWidth / 2f,
                getMeasuredWidth() - innerOffset - innerStrokeWidth / 2f);



        paint.setTextSize((float) spToPx(10));
        paint.getTextBounds("0", 0, 1, textBounds);
    }
}
