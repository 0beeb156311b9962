/*
 * Clips a view to a rounded rectangle whose four corners can differ, waiting until layout has
 * given the view its size. One global layout listener builds the path from the measured size,
 * installs it as the view's outline, turns on clipping and removes itself.
 */
package com.zalvolio.sitech.util;

import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;

/**
 * 在view布局完成后按其宽高计算圆角路径
 */
public class RoundCornerUtils {
    public static void setRoundCorners(final View view,
                                       final float leftTopRadius,
                                       final float rightTopRadius,
                                       final float rightBottomRadius,
                                       final float leftBottomRadius) {
        view
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        //从View中取得宽高
                        RectF rect = new RectF(0, 0, view.getMeasuredWidth(), view
                                .getMeasuredHeight());

                        // Path.addRoundRect takes an x and a y radius per corner, clockwise from
                        // the top-left, so each corner radius fills two slots.
                        float[] radians = new float[8];
                        radians[0] = radians[1] = leftTopRadius;
                        radians[2] = radians[3] = rightTopRadius;
                        radians[4] = radians[5] = rightBottomRadius;
                        radians[6] = radians[7] = leftBottomRadius;

                        final Path path = new Path();
                        path.reset();
                        path.addRoundRect(rect, radians, Path.Direction.CW);

                        view.setOutlineProvider(new ViewOutlineProvider() {
                            @Override
                            public void getOutline(View v, Outline outline) {
                                outline.setConvexPath(path);
                            }
                        });
                        // Without clipping to the outline, the outline would only shape shadows
                        // and the content would keep its square corners.
                        view.setClipToOutline(true);

                        // Because the listener is removed, the outline keeps the size from the
                        // first layout; later size changes do not rebuild it.
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
    }
}
