/*
 * Applies one of two status bar styles to an activity's window: an opaque white bar, or a
 * transparent bar with the content laid out behind it. Both paths ask the window to draw the
 * system bar background so the colour set afterwards takes effect, and turn on dark icons from API
 * 23 up. The many one-line methods are aliases; each forwards to setStatusBar or setTransparent.
 */
package com.zalvolio.sitech.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar styles of the screens: a white bar with dark icons, or a transparent bar over the
 * page's own header (the immersive screens).
 */
public class StatusBarUtils {

    /**
     * White status bar with dark icons.
     */
    public static void setStatusBar(Activity activity) {
        Window window = activity.getWindow();
        // Without this flag setStatusBarColor has no visible effect, so it is added before the
        // colour.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.WHITE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This replaces all current system UI visibility flags with the light-status-bar flag
            // alone, so layout flags set earlier by setTransparent are cleared. Below API 23 the
            // icon colour is left as it is.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Transparent status bar; the page is laid out beneath it.
     */
    public static void setTransparent(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // LAYOUT_FULLSCREEN lets the content extend under the status bar, and LAYOUT_STABLE keeps
        // the insets given to the layout from changing when system bars show or hide.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Dark icons are added only from API 23 because the light-status-bar flag does not
            // exist earlier.
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }

    public static void initStatusBar(Activity activity) {
        setStatusBar(activity);
    }

    public static void init(Activity activity) {
        setStatusBar(activity);
    }

    public static void apply(Activity activity) {
        setStatusBar(activity);
    }

    public static void applyStatusBar(Activity activity) {
        setStatusBar(activity);
    }

    public static void applyStatusBarStyle(Activity activity) {
        setStatusBar(activity);
    }

    public static void setStatusBarStyle(Activity activity) {
        setStatusBar(activity);
    }

    public static void setStatusBarTint(Activity activity) {
        setStatusBar(activity);
    }

    /**
     * All the translucent and immersive names from here on map to the same transparent style.
     */
    public static void setStatusBarTranslucent(Activity activity) {
        setTransparent(activity);
    }

    public static void setTranslucent(Activity activity) {
        setTransparent(activity);
    }

    public static void setImmersive(Activity activity) {
        setTransparent(activity);
    }

    public static void applyImmersive(Activity activity) {
        setTransparent(activity);
    }
}
