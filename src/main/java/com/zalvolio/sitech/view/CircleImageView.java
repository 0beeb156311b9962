/*
 * Draws its image clipped to a circle or a rounded rectangle. onDraw scales the drawable into an
 * offscreen bitmap the size of the view, then masks it with a shape bitmap in DST_IN mode so only
 * pixels inside the shape remain. The result is kept through a weak reference and reused until
 * invalidate drops it along with the mask. Circle mode also makes the view square, using the
 * smaller side.
 */
package com.zalvolio.sitech.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.zalvolio.sitech.R;

import java.lang.ref.WeakReference;

/**
 * 圆角imageview类型
 * 四个角都可为圆角
 * 支持圆形与圆角矩形
 */
@SuppressLint("AppCompatCustomView")
public class CircleImageView extends ImageView {
    //默认半径10
    private static final int DEFAULT_RADIUS = 10;
    /**
     * Corner radius in pixels, read from the attribute at index 0; it defaults to 10 dp and is
     * used only for the rounded rectangle.
     */
    private int radius;
    private Paint paint;
    /**
     * The rendered result can be collected at any time; onDraw then builds it again.
     */
    private WeakReference<Bitmap> cacheRef;// 使用弱引用来持有绘制结果
    /**
     * DST_IN keeps the image's pixels only where the mask drawn over it is opaque, scaled by the
     * mask's alpha.
     */
    private Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    /**
     * The mask is held strongly, reused across rebuilds, and recycled by invalidate.
     */
    private Bitmap cachedBitmap;
    /**
     * 图像模式
     */
    public static final int SHAPE_CIRCLE = 0;
    public static final int SHAPE_ROUND_RECT = 1;
    /**
     * radius是圆角or圆角量
     * shapeType 为常亮 其值 0 为圆形，1为圆角矩形
     */
    private int shapeType;

    public CircleImageView(Context context) {
        // With null attributes the defaults apply: radius 10 dp and circle shape. The paint made
        // there is created again on the next line.
        this(context, null);
        paint = new Paint();
        paint.setAntiAlias(true); // 抗锯齿
    }

    /**
     * 獲取當前對象的遮罩區域 支持圓角 圓形
     *
     * @return
     */
    public Bitmap getBitmap() {
        Bitmap mask = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask);
        Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(Color.BLACK);
        if (shapeType == SHAPE_ROUND_RECT) {
            RectF lf = new RectF(0, 0, getWidth(), getHeight());
            canvas.drawRoundRect(lf, radius, radius, maskPaint);
        } else {
            // Uses the width for the centre and the radius, relying on onMeasure to make the
            // circle view square. Example: 200 px wide gives centre (100,100) and radius 100; 201
            // px also gives 100 through integer division.
            canvas.drawCircle(getWidth() / 2, getWidth() / 2, getWidth() / 2, maskPaint);
        }
        return mask;
    }

    /**
     * 釋放資源
     */
    @Override
    public void invalidate() {
        // Drops the cached result and the mask before the redraw, so the next onDraw rebuilds both
        // with the current drawable and size.
        cacheRef = null;
        if (cachedBitmap != null) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
        super.invalidate();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = cacheRef == null ? null : cacheRef.get();
        if (bitmap == null || bitmap.isRecycled()) {
            Drawable drawable = getDrawable();
            if (drawable == null) {
                return;
            }
            // Bitmap.createBitmap throws IllegalArgumentException for a zero width or height, so
            // drawing waits until the view has been laid out.
            if (getWidth() <= 0 || getHeight() <= 0) {
                return;
            }
            //原始图片大小
            int w = drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight();
            bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas1 = new Canvas(bitmap);

            float scale;
            if (shapeType == SHAPE_ROUND_RECT) {
                // 拿到drawable后,将它的大小按比例放大,以填充ImageView
                //选择大的放大
                float scaleX = 1.0f * getWidth() / w;
                // Rounded rectangle takes the larger scale so the image covers the view. Example:
                // view 300x200 and drawable 100x100 give scaleX 3 and scaleY 2, so it is drawn at
                // 300x300 and cut at the bottom.
                float scaleY = 1.0f * getHeight() / h;
                scale = Math.max(scaleX, scaleY);
            } else {
                //选择小的放大  保证宽高比正确 另外大的可以进行二次处理
                scale = 1.0f * getWidth() / Math.min(w, h);
            }
            drawable.setBounds(0, 0, (int) (w * scale), (int) (h * scale));
            drawable.draw(canvas1);
            if (cachedBitmap == null || cachedBitmap.isRecycled()) {
                cachedBitmap = getBitmap();
            }
            //然后执行PortterDuffXfermode
            paint.reset();
            paint.setFilterBitmap(false);
            paint.setXfermode(xfermode);
            // 然后绘制遮罩，此时，图片就是裁剪后的图片了
            canvas1.drawBitmap(cachedBitmap, 0, 0, paint);
            paint.setXfermode(null);

            // 重新绘制到view上
            canvas.drawBitmap(bitmap, 0, 0, null);
            cacheRef = new WeakReference<>(bitmap);
        }
        // On a cache hit this is the only draw, and it uses the saved result.
        if (bitmap != null) {
            paint.setXfermode(null);
            canvas.drawBitmap(bitmap, 0, 0, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (shapeType == SHAPE_CIRCLE) {
            // 获取到两个边中的最小值,并将此值设置给宽和高
            int realWidth = Math.min(getMeasuredWidth(), getMeasuredHeight());
            setMeasuredDimension(realWidth, realWidth);
        }
    }

    /**
     * 宽高一致 为圆形对象构造
     *
     * @param context
     * @param shapeType
     */
    public CircleImageView(Context context, int shapeType) {
        this(context, null);
        this.paint = new Paint();
        paint.setAntiAlias(true);
        // The shape set here overrides the default read by the delegated constructor; the radius
        // stays at 10 dp.
        this.shapeType = shapeType;
    }

    /**
     * 对于圆形而言宽与高宽度一致取较小者
     * 对于圆角而言半径为定义值
     *
     * @param context
     * @param attrs
     */
    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true); // 抗锯齿
        // 获取我们的自定义属性,给ImageView进行初始化
        TypedArray ta =
                context.obtainStyledAttributes(attrs, R.styleable.RoundImageViewByXfermode);
        // Index 0 of the styleable is read as a pixel size. The fallback is 10 dp converted with
        // the screen density: at density 3 that is 30 px.
        radius =
                ta.getDimensionPixelSize(
                        0,
                        (int)
                                TypedValue.applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP,
                                        DEFAULT_RADIUS,
                                        getResources().getDisplayMetrics()));

        // Index 1 selects the shape: 0 for a circle and 1 for a rounded rectangle. Any other value
        // also gives the circle mask in getBitmap.
        shapeType =
                ta.getInt(
                        1,
                        SHAPE_CIRCLE);
        ta.recycle();

    }

}
