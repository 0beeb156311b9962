/*
 * Shrinks the activity's content view so it stays above the soft keyboard. install builds an
 * adjuster that registers a global layout listener on the first child of the activity's content
 * frame. On each layout pass the listener measures the height of the window's visible display
 * frame. When that height has changed, it sets the child's layout height to the space left above
 * the keyboard, or back to MATCH_PARENT. The last measured height is cached in a field so that
 * repeated layouts with no change return early.
 */
package com.zalvolio.sitech.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 软键盘高度自适应
 */
public class KeyboardHeightAdjuster {

    /**
     * Names of dimension resources looked up in the "android" package by getSystemDimen.
     */
    private static final String STATUS_BAR_HEIGHT_RES = "status_bar_height";
    private static final String NAVIGATION_BAR_HEIGHT_RES = "navigation_bar_height";
    private static final String NAVIGATION_BAR_WIDTH_RES = "navigation_bar_width";

    /**
     * First child of the android.R.id.content frame, meaning the activity's own root view; its
     * params object is the one setContentHeight edits in place.
     */
    private View contentView;
    private int statusBarHeight = 0;
    /**
     * Last visible-frame height the listener handled; starting at 0 makes the first real layout
     * pass always go through.
     */
    private int visibleHeight = 0;
    private int visibleWidth = 0;
    private FrameLayout.LayoutParams contentLayoutParams;

    /**
     * Precondition: the activity's content must already be set, because the content frame must
     * have a child at index 0 whose layout params are FrameLayout.LayoutParams.
     */
    private KeyboardHeightAdjuster(final Activity activity) {
        statusBarHeight = getStatusBarHeight(activity);
        final FrameLayout contentRoot = activity.findViewById(android.R.id.content);
        contentView = contentRoot.getChildAt(0);
        contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int rootHeight = contentRoot.getRootView().getHeight();
                int contentRootHeight = contentRoot.getHeight();
                int visibleHeight = getVisibleHeight();
                // Skipping unchanged heights also stops the layout that setContentHeight requests
                // from causing another resize.
                if (visibleHeight == KeyboardHeightAdjuster.this.visibleHeight) {
                    return;
                }
                KeyboardHeightAdjuster.this.visibleHeight = visibleHeight;
                // Height of the content frame hidden below the visible frame; for example, a 1800
                // px frame with a 1000 px visible area gives 800.
                int difference = contentRootHeight - visibleHeight;

                //处理平板多窗口模式
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // In multi-window mode, any positive difference shrinks the view, with no
                    // quarter-height threshold and no status bar correction.
                    if (activity.isInMultiWindowMode()) {
                        if (difference > 0) {
                            setContentHeight(contentRootHeight - difference);
                        } else {
                            setContentHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                        }
                        return;
                    }
                }
                // A hidden part larger than a quarter of the frame counts as a keyboard, and
                // smaller ones reset the height; with 1800 px the threshold is 450, so 800 shrinks
                // the view to 1800 - 800 + statusBarHeight, while 100 gives MATCH_PARENT.
                if (difference > contentRootHeight / 4) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        setContentHeight(contentRootHeight - difference + statusBarHeight);
                    } else {
                        setContentHeight(contentRootHeight - difference);
                    }
                } else {
                    setContentHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                }
            }
        });
    }

    /**
     * No reference is returned or kept; the listener's anonymous class holds the instance, so it
     * lives as long as the view tree observer. Call once per activity, because each call adds
     * another listener on the same params.
     */
    public static void install(Activity activity) {
        new KeyboardHeightAdjuster(activity);
    }


    /**
     * The visible frame excludes the area covered by the keyboard, so this height drops while the
     * keyboard is up.
     */
    private int getVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }

    private int getVisibleWidth() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return r.right - r.left;
    }

    /**
     * getIdentifier returns 0 for an unknown name, and getDimensionPixelSize then throws
     * Resources.NotFoundException.
     */
    private static int getSystemDimen(Context context, String resSName) {
        int resourceId = context.getResources().getIdentifier(resSName, "dimen", "android");
        return context.getResources().getDimensionPixelSize(resourceId);
    }

    private static int getNavigationBarHeight(Activity context) {
        return hasNavigationBar(context) ? getSystemDimen(context, NAVIGATION_BAR_HEIGHT_RES) : 0;
    }

    private static int getNavigationBarWidth(Activity context) {
        return hasNavigationBar(context) ? getSystemDimen(context, NAVIGATION_BAR_WIDTH_RES) : 0;
    }

    private static int getStatusBarHeight(Activity context) {
        return getSystemDimen(context, STATUS_BAR_HEIGHT_RES);
    }

    /**
     * Reports a navigation bar when the real display size is wider or taller than the size
     * available to the app; for example, real 1080x2340 against 1080x2210 gives a 130 px height
     * gap, so the result is true. Below KitKat the real metrics stay zero, so both gaps are
     * non-positive and the result is false.
     */
    private static boolean hasNavigationBar(Activity context) {
        boolean hasNavigationBar = false;
        Display display = context.getWindowManager().getDefaultDisplay();
        DisplayMetrics realMetrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            display.getRealMetrics(realMetrics);
        }
        int realHeight = realMetrics.heightPixels;
        int realWidth = realMetrics.widthPixels;
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int heightPixels = metrics.heightPixels;
        int widthPixels = realWidth - metrics.widthPixels;
        if (widthPixels > 0 || (realHeight - heightPixels) > 0) {
            hasNavigationBar = true;
        }
        return hasNavigationBar;
    }


    /**
     * Writes the height and requests layout only on a change, so equal heights cause no extra
     * layout pass.
     */
    private void setContentHeight(int height) {
        if (contentLayoutParams.height != height) {
            contentLayoutParams.height = height;
            contentView.requestLayout();
        }
    }
}
