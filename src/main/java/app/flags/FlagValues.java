/*
 * Holds two lazily built arrays of Android Intent activity flags: a default pair that starts a new
 * task and clears the old one, and a single clear-top flag. Each getter returns the same shared
 * array on every call.
 */
package app.flags;

import android.content.Intent;

public class FlagValues {
    private static int[] defaultFlags = null;
    private static int[] extraFlags = null;

    public static int[] getDefaultFlags() {
        if (defaultFlags == null) {
            defaultFlags = new int[]{Intent.FLAG_ACTIVITY_NEW_TASK, Intent.FLAG_ACTIVITY_CLEAR_TASK};
        }
        return defaultFlags;
    }

    public static int[] getExtraFlags() {
        if (extraFlags == null) {
            extraFlags = new int[]{Intent.FLAG_ACTIVITY_CLEAR_TOP, };
        }
        return extraFlags;
    }
}
