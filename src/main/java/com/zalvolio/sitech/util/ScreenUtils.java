/*
 * Converts dp and sp sizes to pixels, reads the screen size from the display metrics, inflates
 * layouts, and shows or hides the soft keyboard. Many methods are aliases that forward to one
 * implementation, so a change to dp2px, showKeyboard or hideKeyboard changes every alias too. The
 * delayed keyboard and focus helpers post a Runnable on the EditText's own message queue, so the
 * work runs on the UI thread after the given delay.
 */
package com.zalvolio.sitech.util;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class ScreenUtils {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive sizes; e.g. 10dp
        // at density 2.75 gives 27.5 + 0.5 = 28 instead of 27.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int spToPx(Context context, float sp) {
        // scaledDensity includes the user's font size setting, so sp sizes grow when the system
        // font is enlarged.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int getScreenWidth() {
        // Uses the system resources, so no Context is needed, but the metrics are the system-wide
        // ones rather than those of a given activity.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static View inflate(Context context, int layoutId, ViewGroup parent) {
        // attachToRoot is false: the parent only supplies layout params, and the caller must add
        // the returned view itself.
        return LayoutInflater.from(context).inflate(layoutId, parent, false);
    }

    public static void showKeyboard(Context context, View view) {
        // Focus is requested first because the input method opens the keyboard for the focused
        // view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showKeyboardDelayed(final Context context, long delayMillis, final EditText editText) {
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(context, editText);
            }
        }, delayMillis);
    }

    public static void showSoftInputDelayed(Context context, long delayMillis, EditText editText) {
        showKeyboardDelayed(context, delayMillis, editText);
    }

    public static void hideKeyboard(View view) {
        // A null view is ignored, so callers may pass a view that is not there.
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The window token ties the request to the view's window; flags 0 hide the keyboard
            // whether it was opened explicitly or implicitly.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftInput(EditText editText) {
        hideKeyboard(editText);
    }

    public static void hideSoftInputDelayed(Context context, long delayMillis, final EditText editText) {
        // The context parameter is not used; hiding needs only the EditText.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideKeyboard(editText);
            }
        }, delayMillis);
    }

    public static void focusDelayed(final EditText editText, long delayMillis) {
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
            }
        }, delayMillis);
    }
}
