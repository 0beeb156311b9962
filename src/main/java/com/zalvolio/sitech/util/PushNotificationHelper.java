/*
 * Push registration goes through the push SDK's PushAgent, and its outcome is only logged. The
 * other two methods read the app-level notification switch and open the system screen where the
 * user can change it. One eagerly created instance is shared.
 */
package com.zalvolio.sitech.util;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import app.util2.Logger2;

/**
 * Registers the device for push messages and checks or opens the app's notification settings.
 */
public class PushNotificationHelper {
    private static final String TAG = "PushNotificationHelper";
    private static final PushNotificationHelper INSTANCE = new PushNotificationHelper();

    public static PushNotificationHelper getInstance() {
        return INSTANCE;
    }

    public void register(Application application) {
        // Registration completes asynchronously. The device token is logged on success and is not
        // kept by this class.
        PushAgent.getInstance(application).register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Logger2.info(TAG, "push registered: " + deviceToken);
            }

            @Override
            public void onFailure(String code, String message) {
                Logger2.error(TAG, "push register failed: " + code + " " + message);
            }
        });
    }

    public boolean isNotificationEnabled(Context context) {
        // Reports whether the user has blocked all notifications for this app.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public void openNotificationSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        // NEW_TASK lets callers pass an application or service context, not only an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
