/*
 * Draws a circular gauge made of several parts: a faint 240° background track that opens at the
 * bottom, a progress arc and a filled dot whose angle reflects a numeric string on a 0–100 scale,
 * an optional centered label picked from parallel level arrays, and extra text lines below the
 * center. onMeasure sets the geometry (center, radius, arc rectangle) that onDraw and pointOnRing
 * read, so drawing depends on a prior measure pass. startAnimation stores the value and extras,
 * then runs a 1500 ms animator that moves animatedSweep from the start angle to the target angle
 * and redraws on each frame. The canAnimate flag is shared by the animator listener, the guard in
 * startAnimation and onDraw's choice of dot position.
 */
package com.zalvolio.sitech.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zalvolio.sitech.R;

import java.util.ArrayList;
import java.util.List;

import common.StringUtils;

public class CircleRangeView extends View {

    private int radius;//半径
    private int padding;
    private float centerX, centerY;

    //饼图的各种角度
    //起始角度
    private int startAngle = 150;
    /**
     * Angles follow the Canvas convention: 0° is at 3 o'clock and angles grow clockwise. Starting
     * at 150° and sweeping 240° ends at 390° (same as 30°), which leaves a 120° gap centered at
     * the bottom.
     */
    private int sweepAngle = 240;

    //颜色
    private int grayColor = ContextCompat.getColor(getContext(), R.color.gray);
    private int progressWidth = dpToPx(2);
    //充电颜色
    private int chargeColor = ContextCompat.getColor(getContext(), R.color.colorPrimary_middle);
    //外部文本颜色
    private int extraTextColor = ContextCompat.getColor(getContext(), R.color.white_all);

    //文字大小 SP
    private int mainTextSize = spToPx(34);
    private int subTextSize = spToPx(14);
    /**
     * 灰色边框
     * 圆环起点位置宽度
     */
    private int trackStrokeWidth = dpToPx(2);

    //画笔
    private Paint paint;
    //圆弧范围
    private RectF arcBounds;
    //内层圆范围
    private RectF ringBounds;

    //值 需要动画的值列表
    private String value;
    /**
     * startAnimation replaces this list, so it becomes null after setValueWithAnim; onDraw checks
     * for null before using it.
     */
    private List<String> extras = new ArrayList<>();

    private int ringWidth;
    private int innerPadding;

    //外部传入的颜色等级
    private CharSequence[] levelColors;
    //外部传入的显示文本
    private CharSequence[] levelLabels;
    //外部传入的值等级
    private CharSequence[] levelValues;
    //最上面文本尺寸
    private Rect textBounds;
    /**
     * This value maps to the full 240° sweep in valueToSweep.
     */
    private int maxLevel = 100;
    /**
     * Holds a color resource id, not a color; onDraw resolves it with ContextCompat.getColor on
     * every draw.
     */
    private int backgroundColor;
    /**
     * Holds an absolute angle in degrees, from 150 up to 150 plus the sweep, not a sweep length.
     * onDraw reads it only for the dot while an animation runs.
     */
    private float animatedSweep;
    private float ringRadius;

    /**
     * Cleared when the animator set starts and set back on end or cancel. While it is false,
     * startAnimation ignores calls and onDraw places the dot from animatedSweep.
     */
    private boolean canAnimate = true;

    public CircleRangeView(Context context) {
        this(context, null);
    }

    public CircleRangeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleRangeView(Context context, AttributeSet attrs, int def) {
        super(context, attrs, def);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleRangeView);
        // Attribute indexes 0, 1, 2, 6 and 3 of the CircleRangeView styleable override the
        // defaults from the field initializers, which have already run by this point.
        grayColor = typedArray.getColor(0,
                grayColor);
        chargeColor = typedArray.getColor(1, chargeColor);
        extraTextColor = typedArray.getColor(2, extraTextColor);
        mainTextSize = typedArray.getDimensionPixelSize(6, mainTextSize);
        subTextSize = typedArray.getDimensionPixelSize(3, subTextSize);
        typedArray.recycle();

        ringWidth = dpToPx(15);
        innerPadding = dpToPx(10);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeCap(Cap.ROUND);//拐角
        arcBounds = new RectF();
        ringBounds = new RectF();
        textBounds = new Rect();
        //设置背景色为透明
        backgroundColor = R.color.transparent;
    }

    //dp转换px
    private int dpToPx(int dp) {
        // Uses the system display metrics rather than the view's context and truncates toward
        // zero. For example, 15 dp at density 2.75 gives 41.25, stored as 41.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    //sp转换px
    private int spToPx(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics());
    }

    //计算移动的弧度
    private float valueToSweep(String _value) {
        // Only non-empty, all-digit strings map to an angle: "50" gives 240 / 100 * 50 = 120°.
        // Null, empty, signed or decimal strings give 0. Values above 100 run past the track, and
        // digit strings beyond int range make Integer.valueOf throw NumberFormatException.
        if (!StringUtils.isEmpty(_value) && TextUtils.isDigitsOnly(_value)) {
            return sweepAngle * 1.0f / maxLevel * Integer.valueOf(_value);
        } else {
            return 0;
        }
    }

    //计算圆上点的坐标
    private float[] pointOnRing(float radius, float degree) {
        // Returns the point at a canvas angle on a circle around (centerX, centerY). Every branch
        // reduces to centerX + cos(degree)·r, centerY + sin(degree)·r, with y growing downward.
        // Degrees of 360 or more fall to the last branch, which still holds: 390 gives 360 − 390 =
        // −30, so x = cx + cos30·r and y = cy + 0.5r, the same point as 30°.
        float[] xy = new float[2];
        double radians = Math.toRadians(degree);

        if (degree < 90) {
            xy[0] = (float) (centerX + Math.cos(radians) * radius);
            xy[1] = (float) (centerY + Math.sin(radians) * radius);

        } else if (degree == 90) {
            xy[0] = centerX;
            xy[1] = centerY + radius;

        } else if (degree > 90 && degree < 180) {
            // For example, 150° uses 180 − 150 = 30°, which gives x = cx − 0.866r and y = cy +
            // 0.5r, the lower-left start of the track.
            radians = Math.PI * (180 - degree) / 180.0;
            xy[0] = (float) (centerX - Math.cos(radians) * radius);
            xy[1] = (float) (centerY + Math.sin(radians) * radius);

        } else if (degree == 180) {
            xy[0] = centerX - radius;
            xy[1] = centerY;

        } else if (degree > 180 && degree < 270) {
            radians = Math.PI * (degree - 180) / 180.0;
            xy[0] = (float) (centerX - Math.cos(radians) * radius);
            xy[1] = (float) (centerY - Math.sin(radians) * radius);

        } else if (degree == 270) {
            xy[0] = centerX;
            xy[1] = centerY - radius;

        } else {
            radians = Math.PI * (360 - degree) / 180.0;
            xy[0] = (float) (centerX + Math.cos(radians) * radius);
            xy[1] = (float) (centerY - Math.sin(radians) * radius);
        }
        return xy;
    }

    /**
     * 开始动画
     *
     * @param value  传动画的值
     * @param extras 额外其他数据
     */
    public void startAnimation(final String value, final List<String> extras) {
        //动画没结束不能跑第二次
        if (!canAnimate) {
            return;
        }
        // The value is stored before the animation runs, so the progress arc in onDraw jumps to
        // the full value at once and only the dot is animated.
        this.value = value;
        this.extras = extras;

        //动画初始化
        float sweepValue = valueToSweep(value);
        // For "75" this animates from 150 to 150 + 180 = 330 degrees.
        final ValueAnimator valueAnim = ValueAnimator.ofFloat(startAngle, startAngle + sweepValue);
        valueAnim.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the current absolute angle and requests a redraw, so onDraw
                // moves the dot along the track.
                animatedSweep = (float) animation.getAnimatedValue();
                //重绘
                postInvalidate();
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(1500).playTogether(valueAnim);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Blocks further startAnimation calls. Both end and cancel reset it, so a
                // cancelled run does not block later calls.
                canAnimate = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                canAnimate = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                canAnimate = true;
            }
        });
        animatorSet.start();

    }


    //绘图
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(ContextCompat.getColor(getContext(), backgroundColor));
        paint.setStrokeCap(Cap.ROUND);
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(trackStrokeWidth);
        // 画底层圆弧
        paint.setColor(grayColor);
        // setColor resets alpha to the color's own alpha, so alpha 80 must come after it, and full
        // opacity is restored below. The track runs from 151° over 238°, 1° inside each end of the
        // 240° range.
        paint.setAlpha(80);
        canvas.drawArc(arcBounds, startAngle + 1, sweepAngle - 2, false, paint);
        paint.setAlpha(255);

        // 画小圆风格
        if (canAnimate) {
            //动画还没有开始的时候
            float[] point = pointOnRing(radius - ringWidth / 2f, startAngle + valueToSweep(value));
            // When no animation is running, the dot sits at the final angle. The ring radius
            // radius − ringWidth/2 matches the arcBounds radius up to integer rounding, so the
            // dot, ringWidth across, is centered on the arc's stroke.
            paint.setColor(chargeColor);
            paint.setStyle(Style.FILL);
            canvas.drawCircle(point[0], point[1], ringWidth / 2f, paint);
        } else {
            float[] point = pointOnRing(radius - ringWidth / 2f, animatedSweep);
            paint.setColor(chargeColor);
            paint.setStyle(Style.FILL);
            canvas.drawCircle(point[0], point[1], ringWidth / 2f, paint);
        }

        //圆弧
        paint.setStrokeCap(Cap.ROUND);
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(progressWidth);
        // The progress arc uses the final value, not animatedSweep, and starts 1° after the start
        // angle, like the track.
        canvas.drawArc(arcBounds, startAngle + 1, valueToSweep(value), false, paint);

        /**
         * 绘制圆中央的结果
         * 如果levelColors为null，或者values为null或label为null，则中央什么都没有
         */
        if (levelColors != null && levelValues != null && levelLabels != null && !TextUtils.isEmpty(value)) {
            //颜色级别
            int charge = 0;
            //获取当前值对应的数组level中的下标
            for (int i = 0; i < levelValues.length; i++) {
                // levelValues entries are compared to value as strings; with no match the index
                // stays 0, so the first color and label are used. levelColors and levelLabels are
                // read at that same index, and Color.parseColor throws IllegalArgumentException
                // for a string it cannot parse.
                if (levelValues[i].equals(value)) {
                    charge = i;
                    break;
                }
            }
            //颜色谱（例如：#ff0000）
            paint.setColor(Color.parseColor(levelColors[charge].toString()));
            //水平
            paint.setTextAlign(Align.CENTER);
            String showStr = levelLabels[charge].toString();
            // Labels of up to 4 characters take one line at mainTextSize, with the baseline 10 dp
            // below center. Longer labels split after the fourth character, e.g. "Charging" into
            // "Char" and "ging", drawn at mainTextSize − 10 px on baselines at the center and 30
            // dp below it.
            if (showStr.length() <= 4) {
                paint.setTextSize(mainTextSize);
                canvas.drawText(showStr, centerX, (centerY + dpToPx(10)), paint);
            } else {
                /**
                 * if length > 4
                 */
                paint.setTextSize(mainTextSize - 10);
                String firstLine = showStr.substring(0, 4);
                String secondLine = showStr.substring(4, showStr.length());
                canvas.drawText(firstLine, centerX, centerY, paint);
                canvas.drawText(secondLine, centerX, (centerY + dpToPx(30)), paint);
            }
        }

        /*
         * 绘制其他其他数据
         */
        //透明
        if (extras != null && extras.size() > 0) {
            // Extra lines start 50 dp below center, 20 dp apart, at alpha 160. The paint keeps its
            // earlier text alignment: it is CENTER only once the label block above has run,
            // otherwise it is the Paint default, LEFT.
            paint.setColor(extraTextColor);
            paint.setAlpha(160);
            paint.setTextSize(subTextSize);
            for (int i = 0; i < extras.size(); i++) {
                canvas.drawText(extras.get(i), centerX, ((centerY + dpToPx(50)) + dpToPx(20) * i), paint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // All four paddings are set to the largest one, so the drawing stays a centered square.
        padding = Math.max(
                Math.max(getPaddingLeft(), getPaddingTop()),
                Math.max(getPaddingRight(), getPaddingBottom())
        );
        setPadding(padding, padding, padding, padding);

        ringRadius = padding + ringWidth / 2f + dpToPx(12);

        // Width defaults to 220 dp when the spec allows it. The height is 30 dp shorter, trimming
        // the square's bottom, where the track's 120° gap lies. Example at density 2 with no
        // padding: width 440, height 380, radius 220, and with ringWidth 30, arcBounds spans 15 to
        // 425.
        int width = resolveSize(dpToPx(220), widthMeasureSpec);
        radius = (width - padding * 2) / 2;
        //调整高度
        setMeasuredDimension(width, width - dpToPx(30));

        //中心坐标(cx,cy)
        centerX = centerY = getMeasuredWidth() / 2f;
        //弧形(上圆环)坐标
        //起始点从右往始顺时针
        arcBounds.set(padding + ringWidth / 2f,
                padding + ringWidth / 2f,
                getMeasuredWidth() - padding - ringWidth / 2f,
                getMeasuredWidth() - padding - ringWidth / 2f);

        //小环框
        ringBounds.set(ringRadius + innerPadding / 2f,
                ringRadius + innerPadding / 2f,
                getMeasuredWidth() - ringRadius - innerPadding / 2f,
                getMeasuredWidth() - ringRadius - innerPadding / 2f);

        // Measures the glyph "0" at 10 sp into textBounds.
        paint.setTextSize(spToPx(10));
        paint.getTextBounds("0", 0, 1, textBounds);
    }

    /**
     * 传入值转圈动
     *
     * @param value
     */
    public void setValueWithAnim(String value) {
        // Passing null clears any extras from an earlier call, so no extra lines are drawn.
        startAnimation(value, null);
    }

}
