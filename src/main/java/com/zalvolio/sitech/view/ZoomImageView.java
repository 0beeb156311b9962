package com.zalvolio.sitech.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that zooms and pans its drawable with a single Matrix. On first layout the image is
 * fitted and centered, and that fit becomes minScale. Pinch zoom is held between minScale and
 * MAX_SCALE; double tap animates to MID_SCALE or back to minScale. Dragging pans while edges are
 * clamped. Each change is applied to imageMatrix, corrected by fixTranslation or clampEdges, then
 * pushed with setImageMatrix.
 */
public class ZoomImageView extends AppCompatImageView implements ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {
  /** TAG */
  private static final String TAG = ZoomImageView.class.getSimpleName();
  /** MID_SCALE*/
  private static final float MID_SCALE = 1.5f;
  /** MAX_SCALE */
  public static final float MAX_SCALE = 3.0f;
  /** minScale */
  private float minScale = 1.0f;
  /** needsLayout */
  private boolean needsLayout = true;
  /**
   * Handles only double taps; onTouch returns early for events it consumes.
   */
  private GestureDetector gestureDetector;
  /**
   * Set when a double-tap zoom starts and cleared when ZoomAnimator finishes, so extra double taps
   * are ignored during the animation.
   */
  private boolean isAnimating;
  /**
   * Scratch buffer reused by getScale to avoid allocating on every call.
   */
  private final float[] matrixValues = new float[9];
  /** ScaleGestureDetector */
  private ScaleGestureDetector scaleDetector = null;
  private final Matrix imageMatrix = new Matrix();
  /**
   * Set on each drag and read by clampEdges, so an axis where the image is smaller than the view
   * stays centered instead of being pinned to an edge.
   */
  private boolean canScrollVertical = true;
  private boolean canScrollHorizontal = true;
  private boolean isDragging;
  private int touchSlop;
  /**
   * Average of all pointer positions from the last event, used as the pan origin.
   */
  private float lastFocusX;
  private float lastFocusY;
  private int lastPointerCount;
  /**
   * #构造方法#
   * @param context
   */
  public ZoomImageView(Context context) {
    this(context, null);
  }

  public ZoomImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // MATRIX scale type is needed for setImageMatrix to control the drawing.
    super.setScaleType(ImageView.ScaleType.MATRIX);
    gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onDoubleTap(MotionEvent e) {
        if (isAnimating) {
          return true;
        }

        float x = e.getX();
        float y = e.getY();
        // Below 1.5 the tap zooms in to 1.5 around the tap point; otherwise it returns to the
        // fitted minScale.
        if (getScale() < MID_SCALE) {
          postDelayed(new ZoomAnimator(MID_SCALE, x, y), 16);
          isAnimating = true;
        } else {
          postDelayed(new ZoomAnimator(minScale, x, y), 16);
          isAnimating = true;
        }
        return true;
      }
    });
    scaleDetector = new ScaleGestureDetector(context, this);

    setOnTouchListener(this);
  }

  /**
   * Maps the drawable's intrinsic bounds through the matrix to view coordinates; with no drawable
   * the rect stays empty.
   */
  private RectF getMatrixRectF() {
    Matrix matrix = imageMatrix;
    RectF rectF = new RectF();
    Drawable d = getDrawable();
    if (null != d) {
      rectF.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
      matrix.mapRect(rectF);
    }
    return rectF;
  }

  /**
   * Along an axis where the image is at least as large as the view, it shifts out any gap at an
   * edge; along a smaller axis it centers the image. Example: view width 1000, rect 100..700 gives
   * deltaX = 500 - 700 + 300 = 100, moving the rect to 200..800.
   */
  private void fixTranslation() {
    RectF rectF = getMatrixRectF();
    float deltaX = 0;
    float deltaY = 0;
    int width = getWidth();
    int height = getHeight();
    if (rectF.width() >= width) {
      if (rectF.left > 0) {
        deltaX = -rectF.left;
      }
      if (rectF.right < width) {
        deltaX = width - rectF.right;
      }
    }

    if (rectF.height() >= height) {
      if (rectF.top > 0) {
        deltaY = -rectF.top;
      }
      if (rectF.bottom < height) {
        deltaY = height - rectF.bottom;
      }
    }

    if (rectF.width() < width) {
      deltaX = width * 0.5f - rectF.right + 0.5f * rectF.width();
    }

    if (rectF.height() < height) {
      deltaY = height * 0.5f - rectF.bottom + 0.5f * rectF.height();
    }

    imageMatrix.postTranslate(deltaX, deltaY);
  }

  /**
   * Pulls an edge back to the view border after a drag, but only on axes the current drag allows
   * to scroll.
   */
  private void clampEdges() {
    RectF rectF = getMatrixRectF();
    float dx = 0;
    float dy = 0;
    float maxRight = getWidth();
    float maxBottom = getHeight();

    if (rectF.top > 0 && canScrollVertical) {
      dy = -rectF.top;
    }

    if (rectF.bottom < maxBottom && canScrollVertical) {
      dy = maxBottom - rectF.bottom;
    }

    if (rectF.left > 0 && canScrollHorizontal) {
      dx = -rectF.left;
    }

    if (rectF.right < maxRight && canScrollHorizontal) {
      dx = maxRight - rectF.right;
    }
    imageMatrix.postTranslate(dx, dy);
  }

  private boolean exceedsSlop(float dx, float dy) {
    double dist = Math.sqrt((dx * dx) + (dy * dy));
    return dist >= touchSlop;
  }

  /**
   * X scale stands for the whole scale because every postScale here uses the same factor on both
   * axes.
   */
  public final float getScale() {
    imageMatrix.getValues(matrixValues);
    return matrixValues[Matrix.MSCALE_X];
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Layout must finish before the fit step can read the view size.
    final ViewTreeObserver obs = getViewTreeObserver();
    obs.addOnGlobalLayoutListener(this);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    ViewTreeObserver obs = getViewTreeObserver();
    obs.removeGlobalOnLayoutListener(this);
  }

  @Override
  public void onGlobalLayout() {
    // The fit runs once per instance. A missing drawable returns before the flag is cleared, so a
    // later layout tries again.
    if (needsLayout) {
      Drawable drawable = getDrawable();
      if (drawable == null) {
        return;
      }
      float scale = 1;
      int viewWidth = getWidth();
      int viewHeight = getHeight();
      int drawableWidth = drawable.getIntrinsicWidth();
      int drawableHeight = drawable.getIntrinsicHeight();
      // Only oversized drawables shrink; smaller ones keep scale 1. Example: view 1000x800,
      // drawable 2000x1000 gives min(0.5, 0.8) = 0.5.
      if (drawableWidth > viewWidth && drawableHeight <= viewHeight) {
        scale = viewWidth * 1.0f / drawableWidth;
      }

      if (drawableHeight > viewHeight && drawableWidth <= viewWidth) {
        scale = (viewHeight) * 1.0f / drawableHeight;
      }

      if (drawableWidth > viewWidth && drawableHeight > viewHeight) {
        float scaleX = viewWidth * 1.0f / drawableWidth;
        float scaleY = viewHeight * 1.0f / drawableHeight;
        scale = Math.min(scaleX, scaleY);
      }

      // The fitted scale is the lower zoom bound and the double-tap zoom-out target.
      minScale = scale;

      // Centering at intrinsic size and then scaling about the view center keeps the image
      // centered. The integer division may leave a half-pixel offset.
      imageMatrix.postTranslate((viewWidth - drawableWidth) / 2, (viewHeight - drawableHeight)
              / 2);

      imageMatrix.postScale(scale, scale, getWidth() / (2), getHeight() / (2));

      setImageMatrix(imageMatrix);
      needsLayout = false;
    }
  }

  @Override
  @SuppressLint("NewApi")
  public boolean onScale(ScaleGestureDetector detector) {
    float scale = getScale();
    float scaleFactor = detector.getScaleFactor();

    if (getDrawable() == null) {
      return true;
    }

    // A pinch acts only when it moves toward the allowed range. The factor is then trimmed so the
    // product lands on the bound; for example, scale 2.8 with factor 1.2 becomes 3.0/2.8 ≈ 1.071.
    if (scale < MAX_SCALE && scaleFactor > 1.0f || scale > minScale && scaleFactor < 1.0f) {
      if (scaleFactor * scale < minScale) {
        scaleFactor = minScale / scale;
      }

      if (scaleFactor * scale > MAX_SCALE) {
        scaleFactor = MAX_SCALE / scale;
      }

      imageMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
      fixTranslation();
      setImageMatrix(imageMatrix);
    }
    return true;
  }

  @Override
  public boolean onScaleBegin(ScaleGestureDetector detector) {
    return true;
  }

  @Override
  public void onScaleEnd(ScaleGestureDetector detector) {

  }

  /**
   * Double-tap events are consumed first. Every other event goes to the scale detector and is then
   * used for panning around the average pointer position. All events are reported as handled.
   */
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    if (gestureDetector.onTouchEvent(event)) {
      return true;
    }
    scaleDetector.onTouchEvent(event);

    float x = 0;
    float y = 0;
    final int pointerCount = event.getPointerCount();
    for (int i = 0; i < pointerCount; i++) {
      x += event.getX(i);
      y += event.getY(i);
    }

    x /= pointerCount;
    y /= pointerCount;

    // A change in finger count resets the anchor and drag state, so adding or lifting a finger
    // does not make the image jump.
    if (pointerCount != lastPointerCount) {
      isDragging = false;
      lastFocusX = x;
      lastFocusY = y;
    }

    lastPointerCount = pointerCount;
    final RectF rectF = getMatrixRectF();

    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN: {
        // When the image overflows the view, the parent is told not to intercept, so a scrolling
        // container does not take the pan.
        if (rectF.width() > getWidth() || rectF.height() > getHeight()) {
          getParent().requestDisallowInterceptTouchEvent(true);
        }
        break;
      }
      case MotionEvent.ACTION_MOVE: {
        // 在直线滑动状态下锁死父控件
        if (rectF.width() > getWidth() || rectF.height() > getHeight()) {
          getParent().requestDisallowInterceptTouchEvent(true);
        }
        float dx = x - lastFocusX;
        float dy = y - lastFocusY;

        if (!isDragging) {
          // Once the movement passes touchSlop, dragging stays on until the pointer count changes.
          isDragging = exceedsSlop(dx, dy);
        }
        if (isDragging && getDrawable() != null) {
          canScrollVertical = true;
          canScrollHorizontal = true;
          // On an axis where the image is smaller than the view, movement is dropped and clamping
          // is disabled, keeping the centering from fixTranslation.
          if (rectF.width() < getWidth()) {
            dx = 0;
            canScrollHorizontal = false;
          }

          if (rectF.height() < getHeight()) {
            dy = 0;
            canScrollVertical = false;
          }

          imageMatrix.postTranslate(dx, dy);
          clampEdges();
          setImageMatrix(imageMatrix);
        }
        lastFocusX = x;
        lastFocusY = y;
        break;
      }
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP: {
        // Resetting the count makes the next gesture re-anchor its focus point.
        lastPointerCount = 0;
        break;
      }
    }
    return true;
  }

  /**
   * Animates a double-tap zoom by multiplying the scale by a fixed step about every 16 ms. A final
   * correction then lands exactly on the target. Example from 1.0 to 1.5: six 1.07 steps reach
   * about 1.5007, and the last postScale multiplies by 1.5/1.5007.
   */
  private class ZoomAnimator implements Runnable {

    static final float ZOOM_IN_STEP = 1.07f;
    static final float ZOOM_OUT_STEP = 0.93f;
    private float targetScale;
    private float focusX;
    private float focusY;
    private float scaleStep;

    public ZoomAnimator(float targetScale, float x, float y) {
      this.targetScale = targetScale;
      this.focusX = x;
      this.focusY = y;

      // The direction is fixed at construction. If the current scale already equals the target,
      // one out-step runs and the final correction scales back to the target.
      if (getScale() < this.targetScale) {
        scaleStep = ZOOM_IN_STEP;
      } else {
        scaleStep = ZOOM_OUT_STEP;
      }
    }

    @Override
    public void run() {
      imageMatrix.postScale(scaleStep, scaleStep, focusX, focusY);
      fixTranslation();
      setImageMatrix(imageMatrix);

      float currentScale = getScale();

      // We haven't hit our target scale yet, so post ourselves again
      if ((scaleStep > 1f && currentScale < targetScale)
              || (scaleStep < 1f && targetScale < currentScale)) {
        // The animator reposts itself until it passes the target in its direction.
        postDelayed(this, 16);
      } else {
        float delta = targetScale / currentScale;
        imageMatrix.postScale(delta, delta, focusX, focusY);
        fixTranslation();
        setImageMatrix(imageMatrix);
        // Clearing the flag lets the next double tap start another animation.
        isAnimating = false;
      }
    }
  }

}
