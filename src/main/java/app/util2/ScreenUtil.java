/*
 * Caches the display metrics of the default display in static fields and converts sizes to pixels.
 * designToPx scales a size taken from a 320dp-wide design to the current screen width before
 * applying density. Callers must run initMetrics first, because until then density and the dp
 * widths are 0 and every conversion returns 0.
 */
package app.util2;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

/**
 * 屏幕适配相关
 */

public class ScreenUtil {

    public static int screenWidth;
    public static int screenHeight;
    public static float density;
    public static int screenWidthDp;
    public static int screenHeightDp;

    /**
     * 将视觉稿尺寸按屏幕宽度缩放后换成实际px尺寸
     * 基于320dp宽度的视觉稿
     *
     * @param px
     * @return
     */
    public static int designToPx(float px) {
        // Example: with screenWidthDp 360 and density 3, a design value of 10 becomes 11.25dp.
        // This is then 33.75px, which rounds to 34.
        if (screenWidthDp != 320) {
            px = (screenWidthDp * px) / 320.0f;
        }
        return dpToPx(px);
    }

    public static int dpToPx(float dp) {
        // Adding 0.5 before the int cast rounds non-negative values to the nearest pixel.
        return (int) (dp * density + 0.5f);
    }

    public static void initMetrics(Context context) {
        // With a null context, any metrics stored earlier are kept unchanged.
        if (context == null) {
            return;
        }
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = dm.density;
        screenWidthDp = (int) (screenWidth / density);
        screenHeightDp = (int) (screenHeight / density);
    }

    public static void setScaledPadding(View view, float left, float top, float right, float bottom) {
        // Only left and right padding scale with screen width; top and bottom are plain dp
        // conversions.
        view.setPadding(designToPx(left), dpToPx(top), designToPx(right), dpToPx(bottom));
    }
}
