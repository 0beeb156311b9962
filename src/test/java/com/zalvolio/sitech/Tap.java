package com.zalvolio.sitech;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Taps a view as a user does: it must show, have a size, and show a word or a picture; the touch goes to its window at its centre. */
public final class Tap {

    private Tap() {
    }

    public static void on(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        String name = view.getId() == View.NO_ID ? view.toString() : view.getResources().getResourceEntryName(view.getId());
        assertTrue(name + " is not shown", view.isShown());
        assertTrue(name + " has no size", view.getWidth() > 0 && view.getHeight() > 0);
        boolean shown = view instanceof TextView ? shows((TextView) view)
                : view.getBackground() != null || view instanceof ImageView && ((ImageView) view).getDrawable() != null
                || hasWordOrPicture(view);
        assertTrue(name + " shows neither a word nor a picture", shown);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Its text, its hint while it has none, or a picture beside it. */
    private static boolean shows(TextView text) {
        for (Drawable picture : text.getCompoundDrawables()) {
            if (picture != null) {
                return true;
            }
        }
        return text.getText().length() > 0 || text.getHint() != null && text.getHint().length() > 0;
    }

    private static boolean hasWordOrPicture(View view) {
        if (!(view instanceof ViewGroup)) {
            return false;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.isShown() && (child instanceof TextView && shows((TextView) child)
                    || child instanceof ImageView && ((ImageView) child).getDrawable() != null
                    || hasWordOrPicture(child))) {
                return true;
            }
        }
        return false;
    }
}
