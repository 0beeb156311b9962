/*
 * Static helpers for checking user input and reading facts about the app and device: phone and
 * password format checks, the installed version name, the status bar height and whether the
 * current process is the main one. None keep state, and the lookups turn failures into an empty
 * string, 0 or true.
 */
package common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Process;

import java.util.List;
import java.util.regex.Pattern;

import cn.talririx.library.common.base.XTBaseApplication;

public class PhoneUtils {

    /**
     * Exactly 11 digits with the first one being 1; anything with spaces, a plus sign or a country
     * prefix fails.
     */
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

    public static boolean isMobileNumber(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    /**
     * Passwords are 8 to 16 characters long.
     */
    public static boolean isValidPassword(String password) {
        return password != null && password.length() >= 8 && password.length() <= 16;
    }

    /**
     * Reads this package's versionName through the application instance; any lookup failure
     * returns an empty string.
     */
    public static String getAppVersion() {
        Context context = XTBaseApplication.getInstance();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        // The dimension is looked up by name in the framework's own resources; id 0 means it does
        // not exist, and the height is reported as 0.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * True when this process is the app's main process (its name is the package name).
     */
    public static boolean isMainProcess(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        // Without a process list the process is taken to be the main one, as it also is when its
        // own pid is missing from the list.
        if (processes == null) {
            return true;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                return context.getPackageName().equals(info.processName);
            }
        }
        return true;
    }
}
