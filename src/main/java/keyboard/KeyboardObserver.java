/*
 * Watches each global layout of the activity's decor view, measures how much of it lies below the
 * visible window frame, and reports a shown or hidden event only when that amount crosses the
 * threshold. Each observe call registers its own listener with its own state.
 */
package keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens or closes, from the visible height of the activity's window.
 */
public class KeyboardObserver {

    public interface KeyboardListener {
        void onKeyboardShown(int keyboardHeight);

        void onKeyboardHidden(int keyboardHeight);
    }

    /** A height change smaller than this (px) is not a keyboard. */
    private static final int MIN_KEYBOARD_HEIGHT = 200;

    public static void observe(Activity activity, final KeyboardListener listener) {
        final View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // 0 while hidden; otherwise the height reported at the last shown event, so each
            // opening and each closing fires once.
            private int keyboardHeight;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                // For example, a 2000 px root whose visible frame ends at 1200 gives 800, which
                // reports the keyboard as shown with height 800.
                int height = root.getHeight() - visible.bottom;
                if (height > MIN_KEYBOARD_HEIGHT && keyboardHeight == 0) {
                    keyboardHeight = height;
                    listener.onKeyboardShown(height);
                } else if (height <= MIN_KEYBOARD_HEIGHT && keyboardHeight != 0) {
                    int lastHeight = keyboardHeight;
                    keyboardHeight = 0;
                    listener.onKeyboardHidden(lastHeight);
                }
            }
        });
    }

    public static void register(Activity activity, KeyboardListener listener) {
        observe(activity, listener);
    }
}
