/*
 * Runs in the background to download an APK and start its install once the download finishes.
 * startDownload starts the service with the caller's Bundle as extras. onStartCommand reads the
 * URL and version code from those extras and hands both to the shared DownloadManager. Its
 * listener installs the saved file on success and shows a failure toast on error.
 */
package com.zalvolio.sitech.module.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import cn.talririx.library.common.base.XTBaseApplication;

import com.zalvolio.sitech.util.ApkUtils;
import com.zalvolio.sitech.util.ToastUtils;
import com.zalvolio.sitech.util.download.DownloadManager;

import callback.DownloadListener2;

import java.io.File;

/**
 * app更新下载后台服务类
 */
public class DownLoadService extends Service {

    /**
     * 启动下载服务
     *
     * @param mContext 上下文
     * @param bundle   包含下载url和版本号
     */
    public static void startDownload(Context mContext, Bundle bundle) {
        Intent it = new Intent();
        it.setClass(mContext, DownLoadService.class);
        it.putExtras(bundle);
        mContext.startService(it);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart brings no intent, so no URL: nothing is downloaded.
        if (intent == null) {
            return START_STICKY;
        }
        // The Bundle passed to startDownload must hold the URL under "apkUrl"; a missing
        // "versionCode" reads as 0.
        String downloadUrl = intent.getStringExtra("apkUrl");
        int versionCode = intent.getIntExtra("versionCode", 0);
        // An empty or missing URL also returns without starting a download.
        if (TextUtils.isEmpty(downloadUrl)) {
            return START_STICKY;
        }
        DownloadManager.getInstance()
                .download(downloadUrl, versionCode, new DownloadListener2() {
                    @Override
                    public void onStart(long fileSize) {

                    }

                    @Override
                    public void onProgress(long fileSize, long size) {
                    }

                    @Override
                    public void onSuccess(String path) {
                        // path is the finished file's location as reported by DownloadManager, and
                        // the install uses the application context.
                        ApkUtils.install(getApplicationContext(), new File(path));
                    }

                    @Override
                    public void onError(String error) {
                        ToastUtils.showToastMessage(XTBaseApplication.getInstance(), "下载失败，请稍后重试。");
                        onDestroy();
                    }
                });
        return super.onStartCommand(intent, flags, startId);
    }
}
