// Stand-in for the NIM SDK (com.netease.nimlib): in-process, no server.
package com.netease.nimlib.sdk.util;

import android.app.Application;
import android.content.Context;
import android.os.Build;

public class NIMUtil {
    /** True in the process named after the package (or when the name is not known). */
    public static boolean isMainProcess(Context context) {
        String name = Build.VERSION.SDK_INT >= 28 ? Application.getProcessName() : null;
        return name == null || name.isEmpty() || name.equals(context.getPackageName());
    }
}
