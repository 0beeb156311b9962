/*
 * Starts the download service for an APK. On Android 6.0 and later it first asks for write access
 * to external storage when that permission has not been granted.
 */
package com.zalvolio.sitech.util.download;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.zalvolio.sitech.module.service.DownLoadService;

import callback.PermissionCallback;

public class DownloadStarter {


    private static void startDownloadService(final Context context, String apkUrl, int versionCode) {
        // The service receives its arguments in this bundle under the keys "apkUrl" and
        // "versionCode".
        Bundle bundle = new Bundle();
        bundle.putString("apkUrl", apkUrl);
        bundle.putInt("versionCode", versionCode);
        DownLoadService.startDownload(context, bundle);
    }

    public static void downloadWithPermission(final Context context, final String apkUrl, final int versionCode
    ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // One-element array, filled below with the single permission to request.
            String[] permissions = {""};
            //开启sd卡权限
            if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                PermissionRequest.request(context, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        startDownloadService(context, apkUrl, versionCode);
                    }

                    // A denial does nothing, so no download starts and the caller gets no signal.
                    @Override
                    public void onDenied() {
                    }

                }, permissions);
            } else {
                startDownloadService(context, apkUrl, versionCode);
            }
        } else {
            // Before Android 6.0 permissions are granted at install time, so the service starts
            // directly.
            startDownloadService(context, apkUrl, versionCode);
        }
    }


}
