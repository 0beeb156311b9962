// Plain stand-in for Agoo's Meizu push receiver (the Meizu push channel, a device service, is not served on Maven Central).
package org.android.agoo.mezu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MeizuPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("MeizuPushReceiver", "Meizu push is not available: " + intent.getAction());
    }
}
