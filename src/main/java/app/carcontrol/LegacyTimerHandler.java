/*
 * Handler that schedules one timeout message on its looper. startTimeout posts it after 5000 ms,
 * sendTimeoutNow posts it at once, and cancelTimeout drops whatever is still queued.
 */
package app.carcontrol;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

@Deprecated
public class LegacyTimerHandler extends Handler {
    private static final String logTag = LegacyTimerHandler.class.getSimpleName();
    private static final int MSG_TIMEOUT = 100001;
    private int retryCount = 0;

    public LegacyTimerHandler(Looper looper) {
        super(looper);
    }

    private void scheduleTimeout() {
        sendEmptyMessageDelayed(MSG_TIMEOUT, 5000);
    }

    public void cancelTimeout() {
        // The null token removes every message and callback on this handler, not only the timeout.
        removeCallbacksAndMessages(null);
    }

    public void sendTimeoutNow() {
        sendEmptyMessage(MSG_TIMEOUT);
    }

    public void startTimeout() {
        scheduleTimeout();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case MSG_TIMEOUT:
                break;
        }
    }
}
