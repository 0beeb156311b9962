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

/**
 * Draws a full-circle charge ring with a centred level label and extra text lines below it. Angles
 * follow Canvas: degrees run clockwise from 3 o'clock, so 270 is 12 o'clock.
 */
public class CircleRangeChargeView extends View {

    private int radius;
    private int padding;
    private float centerX, centerY;

    //các góc của hình tròn piecharge
    //bắt đầu mốc trên cùng
    private int startAngle = 270;
    private int sweepAngle = 360;

    //mã màu
    private int grayColor = ContextCompat.getColor(getContext(), R.color.charge_circle_gray);
    /**
     * The field initializers run after super(), so getContext() is usable here. These values are
     * only defaults for the styled attributes read in the constructor.
     */
    private int progressWidth = dpToPx(4);
    //màu sạc
    private int chargeColor = ContextCompat.getColor(getContext(), R.color.charging_text);
    //màu văn bản phụ
    private int extraTextColor = ContextCompat.getColor(getContext(), R.color.white_all);

    //SP
    private int mainTextSize = spToPx(34);
    private int subTextSize = spToPx(14);
    /**
     * đường viền màu xám
     * Độ rộng chỗ bắt đầu của vòng tròn
     */
    private int trackStrokeWidth = dpToPx(4);

    //bút vẽ
    private Paint paint;
    //kích thước phạm vi của vòng tròn
    private RectF arcBounds;
    //phạm vi vòng tròn bên trong
    private RectF ringBounds;

    //danh sách các giá trị yêu cầu hoạt hình
    private String value;//值
    /**
     * setValueWithAnim replaces this list with null, so onDraw checks extras for null before use.
     */
    private List<String> extras = new ArrayList<>();

    private int ringWidth;
    private int innerPadding;

    //Mã màu tùy chỉnh bên ngoài
    private CharSequence[] levelColors;
    //Văn bản hiển thị tùy chỉnh bên ngoài
    private CharSequence[] levelLabels;
    //Giá trị mức tùy chỉnh bên ngoài
    private CharSequence[] levelValues;
    //最上面文本尺寸
    private Rect textBounds;
    private int maxLevel = 100;
    private int backgroundColor;
    private float animatedSweep = startAngle;
    private float ringRadius;

    private boolean canAnimate = true;

    public CircleRangeChargeView(Context context) {
        this(context, null);
    }

    public CircleRangeChargeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleRangeChargeView(Context context, AttributeSet attrs, int def) {
        super(context, attrs, def);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleRangeView);
        // Attributes are read by position in R.styleable.CircleRangeView, the same styleable
        // CircleRangeView uses. Reordering the attrs there changes which colour or size each index
        // returns.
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
        // This holds a colour resource id, not a colour. onDraw resolves it on every frame.
        backgroundColor = R.color.transparent;
    }

    //dpToPx
    private int dpToPx(int dp) {
        // Uses the system display metrics, not this context's, and truncates toward zero. For
        // example, 15dp at density 3.0 gives 45px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    private int spToPx(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics());
    }

    //độ dài của viền
    private float valueToSweep(String _value) {
        // Only plain digit strings count. Null, empty, signed or decimal input gives 0. The result
        // is not clamped, so "150" gives 540 degrees here. Digits beyond int range make
        // Integer.valueOf throw.
        if (!StringUtils.isEmpty(_value) && TextUtils.isDigitsOnly(_value)) {
            // 360 / 100 * value; for example, "50" gives a 180 degree sweep.
            return sweepAngle * 1.0f / maxLevel * Integer.valueOf(_value);
        } else {
            return 0;
        }
    }

    //tính toán tọa độ điểm trên vòng tròn
    private float[] pointOnRing(float radius, float degree) {
        float[] xy = new float[2];
        double radians = Math.toRadians(degree);

        if (degree < 90) {
            xy[0] = (float) (centerX + Math.cos(radians) * radius);
            xy[1] = (float) (centerY + Math.sin(radians) * radius);

        } else if (degree == 90) {
            xy[0] = centerX;
            xy[1] = centerY + radius;

        } else if (degree > 90 && degree < 180) {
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
     * bắt đầu hoạt ảnh
     *
     * @param value  giá trị truyền thử
     * @param extras những dữ liệu khác
     */
    public void startAnimation(final String value, final List<String> extras) {
        //hoạt náo chưa kết thúc, không được chạy hai lần
        if (!canAnimate) {
            // Calls made while an animation runs are dropped whole, including their value and
            // extras.
            return;
        }
        // Value and extras are stored before the animation starts, so every frame drawn during it
        // already sees the new text.
        this.value = value;
        this.extras = extras;

        //khởi tạo hoạt ảnh
        float sweepValue = valueToSweep(value);
        // Animates absolute angles from startAngle, not a sweep length. For example, "50" runs
        // from 270 to 450.
        final ValueAnimator valueAnim = ValueAnimator.ofFloat(startAngle, startAngle + sweepValue);
        valueAnim.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedSweep = (float) animation.getAnimatedValue();
                //vẽ lại
                postInvalidate();
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(1500).playTogether(valueAnim);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The guard flag is cleared on both end and cancel, so a cancelled run never locks
                // out later calls.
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


    //vẽ cảnh
    @Override
    protected void onDraw(Canvas canvas) {
        // The paint is shared between frames and sections, so each section below sets its own
        // style, cap and width before drawing.
        super.onDraw(canvas);
        canvas.drawColor(ContextCompat.getColor(getContext(), backgroundColor));
        paint.setStrokeCap(Cap.ROUND);
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(trackStrokeWidth);
        // Vẽ cung nền
        paint.setColor(grayColor);
        paint.setAlpha(80);
        // Trims 1 degree at each end. This leaves a 2 degree gap at 12 o'clock, where the round
        // caps meet.
        canvas.drawArc(arcBounds, startAngle + 1, sweepAngle - 2, false, paint);
        paint.setAlpha(255);
        paint.setColor(chargeColor);
        paint.setStyle(Style.FILL);

        //đường cong tiến độ
        paint.setStrokeCap(Cap.ROUND);
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(progressWidth);
        canvas.drawArc(arcBounds, startAngle + 1, animatedSweep - startAngle, false, paint);

        /**
         * vẽ kết quả giữa vòng tròn
         * If levelColors is null, or values is null or label is null, the middle of nothing
         */
        if (levelColors != null && levelValues != null && levelLabels != null && !TextUtils.isEmpty(value)) {
            //Mã màu
            int charge = 0;
            //Lấy chỉ số trong mảng level tương ứng với giá trị hiện tại
            for (int i = 0; i < levelValues.length; i++) {
                // If no level value equals the current value, index 0 stays selected, so the first
                // colour and label are shown. levelColors and levelLabels must be at least as long
                // as levelValues.
                if (levelValues[i].equals(value)) {
                    charge = i;
                    break;
                }
            }
            //màu phổ (ví dụ: #ff0000)
            paint.setColor(Color.parseColor(levelColors[charge].toString()));
            //Căn ngang
            paint.setTextAlign(Align.CENTER);
            String showStr = levelLabels[charge].toString();
            // Labels longer than 4 characters split after the fourth. For example, "ABCDEF" is
            // drawn as "ABCD", then "EF" 30dp lower. The smaller size is 10 raw pixels, not dp.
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
         * vẽ những dữ liệu khác
         */
        //Trong suốt
        if (extras != null && extras.size() > 0) {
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
        // The largest of the four paddings is applied to every side, so the drawing area stays
        // square.
        padding = Math.max(
                Math.max(getPaddingLeft(), getPaddingTop()),
                Math.max(getPaddingRight(), getPaddingBottom())
        );
        setPadding(padding, padding, padding, padding);

        ringRadius = padding + ringWidth / 2f + dpToPx(12);

        int width = resolveSize(dpToPx(220), widthMeasureSpec);
        // For example, a width of 660px with padding 30 gives a radius of 300.
        radius = (width - padding * 2) / 2;
        //Điều chỉnh chiều cao
        setMeasuredDimension(width, width - dpToPx(30));

        //Trung tâm (cx, cy)
        centerX = centerY = getMeasuredWidth() / 2f;
        //Có toạ độ vòng tròn
        //Điểm bắt đầu từ phải và theo chiều kim đồng hồ
        arcBounds.set(padding + ringWidth + 5f,
                padding + ringWidth + 5f,
                getMeasuredWidth() - padding - ringWidth - 5f,
                getMeasuredWidth() - padding - ringWidth - 5f);

        //khung vòng tròn bên trong
        ringBounds.set(ringRadius + innerPadding / 2f,
                ringRadius + innerPadding / 2f,
                getMeasuredWidth() - ringRadius - innerPadding / 2f,
                getMeasuredWidth() - ringRadius - innerPadding / 2f);

        paint.setTextSize(spToPx(10));
        paint.getTextBounds("0", 0, 1, textBounds);
    }

    /**
     * truyền giá trị và chạy hoạt ảnh
     *
     * @param value
     */
    public void setValueWithAnim(String value) {
        startAnimation(value, null);
    }

}
