/*
 * Holds process-wide static settings for the pager grid. These are a debug switch, off by default,
 * that gates logError and logInfo; a fling threshold; and the milliseconds-per-inch value that
 * PagerGridSmoothScroller turns into scroll speed.
 */
package com.zalvolio.sitech.view;

import android.util.Log;

public class PagerGridConfig {
    private static final String TAG = "PagerGrid";

    private static boolean debugEnabled;

    /**
     * Defaults to 1000; because the field is private, it is read and changed only through
     * getFlingThreshold and setFlingThreshold.
     */
    private static int flingThreshold = 1000;

    /**
     * The time to scroll one inch: a value of 60 at 480 dpi gives 0.125 ms per pixel in
     * PagerGridSmoothScroller.
     */
    private static float millisecondsPerInch = 60;

    public static void logError(String msg) {
        if (!isDebugEnabled()) {
            return;
        }
        Log.e(TAG, msg);
    }

    public static void logInfo(String msg) {
        if (!isDebugEnabled()) {
            return;
        }
        Log.i(TAG, msg);
    }

    public static int getFlingThreshold() {
        return flingThreshold;
    }

    public static float getMillisecondsPerInch() {
        return millisecondsPerInch;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void setFlingThreshold(int flingThreshold) {
        PagerGridConfig.flingThreshold = flingThreshold;
    }

    public static void setMillisecondsPerInch(float millisecondsPerInch) {
        PagerGridConfig.millisecondsPerInch = millisecondsPerInch;
    }

    public static void setDebugEnabled(boolean showLog) {
        PagerGridConfig.debugEnabled = showLog;
    }
}
