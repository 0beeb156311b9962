package com.zalvolio.sitech.util;

import android.app.Activity;
import android.content.Context;

/**
 * Offers the installed map apps to navigate to a place the web page asked for. Page script calls
 * arrive off the main thread, so the chooser is shown on the activity's UI thread.
 */
public class PopupWindowUtil {
    private static final PopupWindowUtil INSTANCE = new PopupWindowUtil();

    public static PopupWindowUtil getInstance() {
        return INSTANCE;
    }

    public void showMapWindows(Context context, double lat, double lng, String name) {
        final Activity activity = (Activity) context;
        activity.runOnUiThread(() -> MapUtils.showMapChooser(activity, name, lat, lng));
    }
}
