// Stand-in for the NIM SDK (com.netease.nimlib): in-process, no server.
package com.netease.nimlib.sdk.mixpush;

import android.content.Context;

import java.util.Map;

/** The app's handling of vendor push notifications. */
public interface MixPushMessageHandler {
    /** The payload of a tapped notification; true when the app handled it. */
    boolean onNotificationClicked(Context context, Map<String, String> payload);

    /** Clears the vendor's notifications; true when the app did. */
    boolean cleanMixPushNotifications(int pushType);
}
