/*
 * Implements the IM SDK's vendor push callbacks. Each callback reports its outcome to the SDK as a
 * boolean.
 */
package com.zalvolio.sitech.module.im;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import cn.talririx.library.common.base.XTBaseApplication;

import com.netease.nimlib.sdk.mixpush.MixPushMessageHandler;
import com.zalvolio.sitech.module.main.MainActivity;

import java.util.Map;

/**
 * Vendor push callbacks: a tapped notification opens MainActivity with the payload as extras, the
 * same entrance the IM status bar notifications use.
 */
public class MixPushHandler implements MixPushMessageHandler {

    @Override
    public boolean onNotificationClicked(Context context, Map<String, String> payload) {
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK is needed because context may not be an Activity. CLEAR_TOP brings an existing
        // MainActivity forward by closing the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A null payload still opens MainActivity, just with no extras.
        if (payload != null) {
            for (Map.Entry<String, String> entry : payload.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        context.startActivity(intent);
        return true;
    }

    @Override
    public boolean cleanMixPushNotifications(int pushType) {
        // The application instance may be null. In that case nothing is cancelled and false is
        // returned.
        Context context = XTBaseApplication.getInstance();
        NotificationManager manager = context == null ? null
                : (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // cancelAll removes every notification this app has posted, not only push ones,
            // whatever pushType is.
            manager.cancelAll();
        }
        return manager != null;
    }
}
