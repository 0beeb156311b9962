package com.zalvolio.sitech;

import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Taps a view as a finger does: scrolled onto the screen, then touched at its middle through its
 * window, so the tap misses when the view has no size, lies off the screen or is covered.
 */
public final class UserTap {

    private UserTap() {
    }

    /** Taps the view, which must show a word or a picture of its own or of its children. */
    public static void tap(View view) {
        assertTrue(view + " shows neither word nor picture", !words(view).isEmpty() || hasPicture(view));
        settle();
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        settle();
        View root = view.getRootView();
        assertTrue(view + " is not shown", view.isShown());
        assertFalse(view + " has no size", view.getWidth() == 0 || view.getHeight() == 0);
        // the finger goes to the middle of the part that the screen shows
        Rect shown = new Rect();
        assertTrue(view + " is off the screen", view.getGlobalVisibleRect(shown)
                && shown.intersect(0, 0, root.getWidth(), root.getHeight()));
        float x = shown.exactCenterX();
        float y = shown.exactCenterY();
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /**
     * Lets a few frames pass: what is due runs and the screen is laid out. Bounded, as
     * pull-to-refresh animations repost themselves.
     */
    private static void settle() {
        for (int frame = 0; frame < 3; frame++) {
            AppTest.step(16);
        }
    }

    /** The words the view shows (a text, else its hint), with those of its shown children. */
    public static String words(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            return (text.length() > 0 ? text.getText() : text.getHint() == null ? "" : text.getHint()).toString().trim();
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(words(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    private static boolean hasPicture(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null
                || view instanceof CompoundButton && ((CompoundButton) view).getButtonDrawable() != null
                || view.getBackground() instanceof BitmapDrawable) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasPicture(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }
}
