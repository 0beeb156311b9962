/*
 * Each method looks up the registry on every call, so a logger registered or cleared later takes
 * effect on the next message. Only logUi has no tag: it goes to the logger's print, or to Log.i
 * under the fixed tag "ui".
 */
package app.log;

import android.util.Log;

import com.zalvolio.im.ImLogRegistry;

/**
 * Static log entry points that go to the registered Logger, or to android.util.Log while none is
 * registered.
 */
public class LogUtil {


    public static void debug(final String tag, final String msg) {
        if (ImLogRegistry.getLogger() == null) {
            Log.d(tag, msg);
            return;
        }
        ImLogRegistry.getLogger().debug(tag, msg);
    }

    public static void error(final String tag, final String msg) {
        if (ImLogRegistry.getLogger() == null) {
            Log.e(tag, msg);
            return;
        }
        ImLogRegistry.getLogger().error(tag, msg);
    }

    public static void info(final String tag, final String msg) {
        if (ImLogRegistry.getLogger() == null) {
            Log.i(tag, msg);
            return;
        }
        ImLogRegistry.getLogger().info(tag, msg);
    }

    public static void logUi(final String msg) {
        if (ImLogRegistry.getLogger() == null) {
            Log.i("ui", msg);
            return;
        }
        ImLogRegistry.getLogger().print(msg);

    }
}
