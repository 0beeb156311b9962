// Stand-in for MPAndroidChart's Utils (not served on Maven Central): the member the app calls.
package com.github.mikephil.charting.utils;

import android.os.Build;

public abstract class Utils {
    public static int getSDKInt() {
        return Build.VERSION.SDK_INT;
    }
}
