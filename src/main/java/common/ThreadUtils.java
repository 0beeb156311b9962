/*
 * Sends work to the main thread through one shared Handler on the main looper. The run* methods
 * and execute run the task inline when already on the main thread and post it otherwise, while
 * post and the delayed methods always queue it, even from the main thread. The many other names
 * are aliases of these two behaviours.
 */
package common;

import android.os.Handler;
import android.os.Looper;


public class ThreadUtils {

    /**
     * Bound to the main looper, so posted tasks run on the main thread whichever thread posts
     * them.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static Handler getMainHandler() {
        return MAIN_HANDLER;
    }

    public static Handler getHandler() {
        return MAIN_HANDLER;
    }

    /**
     * Runs at once when called on the main thread, else posts to it.
     */
    public static void runOnUiThread(Runnable runnable) {
        // Running inline means the task finishes before this call returns, ahead of tasks already
        // queued on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }

    public static void runOnUi(Runnable runnable) {
        runOnUiThread(runnable);
    }

    public static void runOnMain(Runnable runnable) {
        runOnUiThread(runnable);
    }

    public static void runOnMainThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    public static void post(Runnable runnable) {
        // Always queued, so even on the main thread the task runs only after the current message
        // has finished.
        MAIN_HANDLER.post(runnable);
    }

    public static void postToMain(Runnable runnable) {
        MAIN_HANDLER.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        MAIN_HANDLER.postDelayed(runnable, delayMillis);
    }

    public static void postToMainDelayed(Runnable runnable, long delayMillis) {
        postDelayed(runnable, delayMillis);
    }

    public static void runDelayed(Runnable runnable, long delayMillis) {
        postDelayed(runnable, delayMillis);
    }

    public static void runOnMainDelayed(Runnable runnable, long delayMillis) {
        postDelayed(runnable, delayMillis);
    }

    /**
     * Runs on the main thread, as runOnUiThread: its callers change views and must keep their order.
     */
    public static void execute(Runnable runnable) {
        runOnUiThread(runnable);
    }

    public static void executeDelayed(final Runnable runnable, long delayMillis) {
        MAIN_HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This runs on the main thread, so execute calls the task inline; the delay is the
                // only difference from postDelayed.
                execute(runnable);
            }
        }, delayMillis);
    }
}
