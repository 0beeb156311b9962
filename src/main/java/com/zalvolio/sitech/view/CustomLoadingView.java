/*
 * A circular progress indicator that draws a full background ring and a progress arc starting at
 * the top and growing clockwise. startLoading resets the arc and marks it as running. Each onDraw
 * then adds angleStep degrees and schedules the next frame after refreshDelay ms until 360 is
 * reached, and on each of those frames it reports a percentage to the optional ProgressListener.
 * setCurrentAngle lets callers move the arc forward, and stopLoading fills it to a full circle.
 * onSizeChanged must run before the first draw because it builds the arc bounds.
 */
package com.zalvolio.sitech.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.zalvolio.sitech.R;

import listener.ProgressListener;

public class CustomLoadingView extends View {

    //该view的宽度
    private int viewWidth;
    //该view的高度
    private int viewHeight;
    //进度条颜色
    private int progressColor;
    //背景色
    private int bgColor;
    //画笔
    private Paint progressPaint, bgPaint;
    //画笔宽度
    private float strokeWidth;
    //圆形的半径
    private float radius;
    //外切正方形
    private RectF arcRect;
    //最大扫过的角度
    private int sweepLimit = 60;
    //圆形的边界空白
    private float padding = 15;
    //开始绘制的角度
    private float startAngle = -90f;
    //当前结束的角度
    private float currentAngle = 0;
    //是否加载中
    private boolean isRunning = false;

    //绘制刷新时间
    private int refreshDelay = 250;

    private ProgressListener listener;

    //每次刷新增加的角度
    private int angleStep = 3;

    public CustomLoadingView(Context context) {
        this(context, null);
    }

    public CustomLoadingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }


    private void initAttrs(Context context, AttributeSet attrs) {
        // Attributes are read by position, so indexes 2, 3 and 4 must match the attribute order of
        // the CircleLoadingView styleable.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleLoadingView);
        bgColor = typedArray.getColor(4, ContextCompat.getColor(context, R.color.color_loading_circle_bg));
        progressColor = typedArray.getColor(3, ContextCompat.getColor(context, R.color.color_loading_circle));
        // Read as an integer in pixels, with a default of 20; the same width is used by both
        // paints and by the arc inset.
        strokeWidth = typedArray.getInteger(2, 20);
        typedArray.recycle();

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(progressColor);

        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeWidth(strokeWidth);
        bgPaint.setStrokeCap(Paint.Cap.ROUND);
        bgPaint.setColor(bgColor);


    }


    public void stopLoading() {
        // Sets a full circle and asks for a redraw. Because isRunning is false by the time the
        // queued draw runs, that draw neither reports progress nor schedules another frame.
        currentAngle = 360;
        invalidate();
        isRunning = false;
    }

    public void startLoading() {
        currentAngle = 0;
        isRunning = true;
        setVisibility(View.VISIBLE);
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The full ring is drawn first so the progress arc paints over it.
        canvas.drawArc(arcRect, 0, 360, false, bgPaint);//先画圆弧背景

        //单向画弧
        canvas.drawArc(arcRect, startAngle, currentAngle, false, progressPaint);

        if (isRunning) {
            // Caps any overshoot, for example after setCurrentAngle moved the arc past a step.
            if (currentAngle >= 360) {
                currentAngle = 360;
            }
            if (listener != null) {
                // currentAngle is a float, so 90 degrees reports 90 / 360 * 100 = 25.
                listener.setProgress(currentAngle / 360 * 100);
            }

            if (currentAngle < 360) {
                // With a step of 3 every 250 ms, going from 0 to 360 takes 120 frames, which is
                // about 30 seconds.
                currentAngle += angleStep;
                postInvalidateDelayed(refreshDelay);
            }

        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //保存宽高
        viewWidth = getWidth();
        viewHeight = getHeight();
        // Each side is inset by the stroke width plus padding. Example: a 200 px view with stroke
        // 20 and padding 15 gets bounds from 35 to 165.
        arcRect = new RectF(strokeWidth + padding, strokeWidth + padding, viewWidth - strokeWidth - padding, viewHeight - strokeWidth - padding);
    }


    public void setCurrentAngle(int percent) {
        // Uses integer math: 50 percent gives 180, and 33 percent gives 11880 / 100 = 118.
        int nowAngle = 360 * percent / 100;

        // Only angles on the step grid that are ahead of the current arc are accepted. 180 is a
        // multiple of 3, so 50 percent applies; 118 is not, so 33 percent is ignored. The new
        // angle shows on the next frame drawn.
        if ((nowAngle % angleStep) == 0 && currentAngle < nowAngle) {
            currentAngle = nowAngle;
        }


    }

    public void setProgressListener(ProgressListener updateProgress) {
        // Replaces any earlier listener; it is called only on frames drawn while loading is
        // running.
        listener = updateProgress;
    }


}
