/*
 * Requests runtime permissions by launching PermissionActivity and storing the callback in a
 * static map keyed by the request time in milliseconds. The activity gets that key and the
 * permission list in its intent extras, and reaches the callback through getListener or
 * removeListener. When nothing is missing, or below Android 6.0, onGranted runs synchronously.
 */
package com.zalvolio.sitech.util.download;

import android.content.Context;
import android.content.Intent;

import com.zalvolio.sitech.module.permission.PermissionActivity;

import java.util.HashMap;

import callback.PermissionCallback;

public class PermissionRequest {
    private Context context;
    private String[] permissions;
    /**
     * Entries stay in the map until removeListener is called with their key.
     */
    private static final HashMap<Long, PermissionCallback> listenerMap = new HashMap<>();

    private PermissionRequest(Context context) {
        this.context = context;
    }

    public static PermissionCallback getListener(long key) {
        return listenerMap.get(key);
    }

    public static PermissionCallback removeListener(long key) {
        return listenerMap.remove(key);
    }

    public static void request(Context context, PermissionCallback listener, String... permissions) {
        of(context).withPermissions(permissions).start(listener);
    }

    public static PermissionRequest of(Context context) {
        return new PermissionRequest(context);
    }

    public PermissionRequest withPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void start(PermissionCallback listener) {
        if (PermissionUtils.isMarshmallowOrLater()) {
            if (!PermissionUtils.hasPermissions(context, permissions)) {
                long currentTimeMillis = System.currentTimeMillis();
                listenerMap.put(currentTimeMillis, listener);
                Intent intent = new Intent(context, PermissionActivity.class);
                intent.putExtra("request_permissons", permissions);
                intent.putExtra("request_listener_key", currentTimeMillis);
                // Needed because the context passed in may not be an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                listener.onGranted();
            }
        } else {
            listener.onGranted();
        }
    }
}
