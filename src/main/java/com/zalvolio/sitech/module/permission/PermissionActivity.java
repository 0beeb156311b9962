/*
 * Reads permission names and a listener key from the intent and asks the system for those
 * permissions. When the answer arrives, it takes the listener for that key from PermissionRequest,
 * calls onGranted or onDenied, and finishes.
 */
package com.zalvolio.sitech.module.permission;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.zalvolio.sitech.util.download.PermissionRequest;
import com.zalvolio.sitech.util.download.PermissionUtils;

import callback.PermissionCallback;

/**
 * Windowless screen that asks for the permissions a PermissionRequest names, tells its listener
 * the answer and closes.
 */
public class PermissionActivity extends Activity {
    private static final int REQUEST_CODE = 1;
    private long listenerKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra("request_permissons");
        // Becomes 0 when the extra is missing.
        listenerKey = getIntent().getLongExtra("request_listener_key", 0);
        // With nothing to ask, the screen finishes at once and no listener is called.
        if (permissions == null || permissions.length == 0) {
            finish();
            return;
        }
        ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The requestCode is not checked, since this screen sends only one request.
        PermissionCallback listener = PermissionRequest.removeListener(listenerKey);
        if (listener != null) {
            // An empty result, as when the request is cancelled, counts as denied.
            if (grantResults.length > 0 && PermissionUtils.allGranted(grantResults)) {
                listener.onGranted();
            } else {
                listener.onDenied();
            }
        }
        finish();
    }
}
