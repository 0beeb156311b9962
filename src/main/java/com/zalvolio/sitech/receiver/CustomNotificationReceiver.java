/*
 * Broadcast receiver that only logs each intent it receives under the "Receiver" tag and does
 * nothing else with it.
 */
package com.zalvolio.sitech.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util2.Logger2;

public class CustomNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final String TAG = "Receiver";
        Logger2.log(TAG, "intent = " + intent);
    }
}
