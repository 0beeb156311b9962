/*
 * Queues APK downloads on one shared worker thread. download wraps its arguments in a
 * DownloadTask, and each task builds a Download and runs its blocking SyncStart, so downloads run
 * one at a time in the order they were submitted.
 */
package com.zalvolio.sitech.util.download;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import callback.DownloadListener2;

public class DownloadManager {

    /**
     * Static and created once. After shutdown it is not recreated, so the executor rejects later
     * download calls.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(1);
    private static DownloadManager instance;

    public static void shutdown() {
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    /**
     * 单例
     */
    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }


    /**
     * 一个下载
     */
    public void download(String url, int versionCode, DownloadListener2 detailListener) {
        DownloadTask task = new DownloadTask(url, versionCode, detailListener);
        executor.execute(task);
    }


    protected static class DownloadTask implements Runnable {

        private Download download;
        private String apkUrl;
        private int versionCode;
        private DownloadListener2 listener;

        protected DownloadTask(String apkUrl, int versionCode, DownloadListener2 listener) {
            this.apkUrl = apkUrl;
            this.versionCode = versionCode;
            this.listener = listener;
        }

        @Override
        public void run() {
            // Building a Download makes a network request, so it happens here on the worker thread
            // and not in download.
            download = new Download(apkUrl, versionCode, listener);
            download.SyncStart();
        }
    }


}
