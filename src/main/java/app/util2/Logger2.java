/*
 * Wraps android.util.Log with a single static severity threshold. Each level method writes only
 * when the current level is at or below its own constant. The short aliases (d, i, w, e and their
 * many synonyms) pass through those gated methods and also forward the message to one optional
 * static listener under the same condition. setDebug switches between logging everything and
 * logging nothing. Level and listener are global and are read on every call, so changing them
 * affects all callers at once.
 */
package app.util2;

import android.util.Log;

import logger.LogListener;

public class Logger2 {

    /**
     * The constants rise with severity from 0 to 5, matching the order in which the gate compares
     * them.
     */
    public static final int LEVEL_VERBOSE = 0;
    public static final int LEVEL_DEBUG = 1;
    public static final int LEVEL_INFO = 2;
    public static final int LEVEL_WARN = 3;
    public static final int LEVEL_ERROR = 4;
    public static final int LEVEL_ASSERT = 5;

    /**
     * The threshold starts at 0 (verbose), so everything is logged until setLevel or setDebug
     * changes it. For example, at level 3 debug and info return early, while warn, error and wtf
     * still write.
     */
    private static int level;

    /**
     * 拦截日志
     * 大于或等于展示，小于拦截
     *
     * @param level
     */
    public static void setLevel(int level) {
        Logger2.level = level;
    }

    public static void verbose(String tag, String msg) {
        if (level > LEVEL_VERBOSE) {
            return;
        }
        Log.v(tag, msg);
    }

    public static void verboseThrowable(String tag, String msg, Throwable throwable) {
        if (level > LEVEL_VERBOSE) {
            return;
        }
        Log.v(tag, msg, throwable);
    }

    /**
     * String.format is skipped when no params are given. A message with a literal % and no
     * arguments is therefore logged as-is instead of being parsed as a format.
     */
    public static void verboseFormat(String tag, String format, Object... params) {
        if (level > LEVEL_VERBOSE) {
            return;
        }
        if (params.length > 0) {
            format = String.format(format, params);
        }
        Log.v(tag, format);
    }

    public static void debug(String tag, String msg) {
        if (level > LEVEL_DEBUG) {
            return;
        }
        Log.d(tag, msg);
    }

    public static void debugThrowable(String tag, String msg, Throwable throwable) {
        if (level > LEVEL_DEBUG) {
            return;
        }
        Log.d(tag, msg, throwable);
    }

    public static void debugFormat(String tag, String format, Object... params) {
        if (level > LEVEL_DEBUG) {
            return;
        }
        if (params.length > 0) {
            format = String.format(format, params);
        }
        Log.d(tag, format);
    }

    public static void info(String tag, String msg) {
        if (level > LEVEL_INFO) {
            return;
        }
        Log.i(tag, msg);
    }

    public static void infoThrowable(String tag, String msg, Throwable throwable) {
        if (level > LEVEL_INFO) {
            return;
        }
        Log.i(tag, msg, throwable);
    }

    public static void infoFormat(String tag, String format, Object... params) {
        if (level > LEVEL_INFO) {
            return;
        }
        if (params.length > 0) {
            format = String.format(format, params);
        }
        Log.i(tag, format);
    }

    public static void warn(String tag, String msg) {
        if (level > LEVEL_WARN) {
            return;
        }
        Log.w(tag, msg);
    }

    public static void warnThrowable(String tag, String msg, Throwable throwable) {
        if (level > LEVEL_WARN) {
            return;
        }
        Log.w(tag, msg, throwable);
    }

    public static void warnFormat(String tag, String format, Object... params) {
        if (level > LEVEL_WARN) {
            return;
        }
        if (params.length > 0) {
            format = String.format(format, params);
        }
        Log.w(tag, format);
    }

    public static void error(String tag, String msg) {
        if (level > LEVEL_ERROR) {
            return;
        }
        Log.e(tag, msg);
    }

    public static void errorThrowable(String tag, String msg, Throwable throwable) {
        if (level > LEVEL_ERROR) {
            return;
        }
        Log.e(tag, msg, throwable);
    }

    public static void errorFormat(String tag, String format, Object... params) {
        if (level > LEVEL_ERROR) {
            return;
        }
        if (params.length > 0) {
            format = String.format(format, params);
        }
        Log.e(tag, format);
    }

    public static void wtf(String tag, String msg) {
        // Only a level above 5 suppresses wtf, which setDebug(false) achieves by setting 6.
        if (level > LEVEL_ASSERT) {
            return;
        }
        Log.wtf(tag, msg);
    }

    public static void wtfThrowable(String tag, String msg, Throwable throwable) {
        if (level > LEVEL_ASSERT) {
            return;
        }
        Log.wtf(tag, msg, throwable);
    }

    public static void wtfFormat(String tag, String format, Object... params) {
        if (level > LEVEL_ASSERT) {
            return;
        }
        if (params.length > 0) {
            format = String.format(format, params);
        }
        Log.wtf(tag, format);
    }

    private static final String TAG = "Logger2";

    /**
     * Holds at most one listener; setting a new one replaces the old one, and null turns
     * forwarding off.
     */
    private static LogListener listener;

    /**
     * Debug builds log everything; release builds log nothing.
     */
    public static void setDebug(boolean debug) {
        // Setting the level to 6, one past LEVEL_ASSERT, makes every gate return early, including
        // wtf.
        setLevel(debug ? LEVEL_VERBOSE : LEVEL_ASSERT + 1);
    }

    public static void setDebugMode(boolean debug) {
        setDebug(debug);
    }

    /**
     * The listener also receives every message that passes the level gate of the short aliases.
     */
    public static void setListener(LogListener logListener) {
        listener = logListener;
    }

    private static void notifyListener(String tag, String msg) {
        if (listener != null) {
            listener.onLog(tag, msg);
        }
    }

    // Short aliases used across the app.
    public static void d(String tag, String msg) {
        debug(tag, msg);
        // The level is checked again here because debug() returns no signal. The listener thus
        // receives exactly the messages that were written to Log.
        if (level <= LEVEL_DEBUG) {
            notifyListener(tag, msg);
        }
    }

    public static void logDebug(String tag, String msg) {
        d(tag, msg);
    }

    public static void printDebug(String tag, String msg) {
        d(tag, msg);
    }

    public static void print(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String msg) {
        // The single-argument form logs under the fixed tag "Logger2".
        d(TAG, msg);
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
        if (level <= LEVEL_INFO) {
            notifyListener(tag, msg);
        }
    }

    public static void logInfo(String tag, String msg) {
        i(tag, msg);
    }

    public static void w(String tag, String msg) {
        warn(tag, msg);
        if (level <= LEVEL_WARN) {
            notifyListener(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
        if (level <= LEVEL_ERROR) {
            notifyListener(tag, msg);
        }
    }

    public static void logError(String tag, String msg) {
        e(tag, msg);
    }

    public static void e(Throwable throwable) {
        // The message is String.valueOf(throwable), which gives "null" for a null throwable. The
        // stack trace goes to Log, while the listener receives only that text.
        errorThrowable(TAG, String.valueOf(throwable), throwable);
        if (level <= LEVEL_ERROR) {
            notifyListener(TAG, String.valueOf(throwable));
        }
    }

    public static void error(Throwable throwable) {
        e(throwable);
    }

    public static void logError(Throwable throwable) {
        e(throwable);
    }

    public static void logException(Throwable throwable) {
        e(throwable);
    }

    public static void printException(Throwable throwable) {
        e(throwable);
    }

    public static void log(Throwable throwable) {
        e(throwable);
    }
}
