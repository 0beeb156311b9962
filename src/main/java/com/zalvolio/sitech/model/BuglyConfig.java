/*
 * Sets up the Bugly SDK for crash reports and in-app upgrades, replacing its default upgrade UI
 * with custom dialogs. The single instance from getInstance holds the progress dialog and the
 * force flag, which the upgrade listener writes and the download listener reads. initBuglyConfig
 * sets Beta's options and upgradeListener, points crash reports at the configured server if one is
 * set, then calls Bugly.init. When an upgrade is reported, onUpgrade builds a dialog in the
 * current activity; pressing update creates the progress dialog, starts the download and registers
 * the listener that updates and closes it.
 */
package com.zalvolio.sitech.model;

import android.content.Context;
import android.util.Log;
import android.view.View;

import app.account.AccountKickHelper;

import cn.talririx.library.common.base.XTBaseApplication;
import cn.talririx.library.common.view.CommonDialog;

import com.zalvolio.sitech.app.AppApplication;
import com.zalvolio.sitech.net.config.EnvironmentConfig;
import com.zalvolio.sitech.view.CommonPercentDialog;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.beta.download.DownloadListener;
import com.tencent.bugly.beta.download.DownloadTask;
import com.tencent.bugly.beta.upgrade.UpgradeListener;
import com.tencent.bugly.crashreport.CrashReport;

import app.util2.Logger2;

public class BuglyConfig {
    private static final String TAG = "BuglyConfig";
    /**
     * Null until the first update press; each press creates a new dialog, and the download
     * listener checks for null before using it.
     */
    private CommonPercentDialog percentDialog = null;
    /**
     * Set on each onUpgrade call and read when a download completes.
     */
    private boolean isForceUpGrade = false;

    /**
     * The holder class is initialized on the first call, and the JVM runs that initialization
     * once, so every caller gets the same instance.
     */
    public static BuglyConfig getInstance() {
        return SingleBuglyConfig.single;
    }

    private static class SingleBuglyConfig {
        private static final BuglyConfig single = new BuglyConfig();
    }

    private BuglyConfig() {

    }

    private void startDownLoad(CommonDialog upgradeDialog) {
        percentDialog = new CommonPercentDialog(((AppApplication) XTBaseApplication.getInstance()).getCurrentActivity());
        Beta.startDownload();
        Beta.registerDownloadListener(Beta.downloadListener);
        upgradeDialog.dismissIfShowing();
        percentDialog.showDialog();
    }

    public void initBuglyConfig(Context context) {
        // Upgrades are checked automatically, starting 15 * 1000 = 15000 ms after init.
        Beta.autoInit = true;
        Beta.autoCheckUpgrade = true;
        Beta.initDelay = 15 * 1000;
        Beta.enableNotification = false;

        //创建下载监听
        DownloadListener downloadListener = new DownloadListener() {
            @Override
            public void onReceive(DownloadTask task) {
                Log.i("downloadListener", "onReceive===>");
                long currentLength = task.getSavedLength();
                long totalLength = task.getTotalLength();
                // Casting to double avoids integer division: 3,000,000 of 12,000,000 bytes gives
                // 25. If totalLength is 0, 0/0 gives NaN, cast to 0, and a positive length over 0
                // gives infinity, cast to Integer.MAX_VALUE.
                int percent = (int) (((double) currentLength / (double) totalLength) * 100.0d);
                Log.i("下载进度", "currentLength===>" + currentLength
                        + ", totalLength==>" + totalLength
                        + ", percent===>" + percent);

                if (percentDialog != null) {
                    percentDialog.setProgress(percent);
                }
            }

            @Override
            public void onCompleted(DownloadTask task) {
                Log.i("downloadListener", "onCompleted===>");
                // Pending requests are cleared only when the finished download was a forced
                // upgrade.
                if (isForceUpGrade) {
                    AccountKickHelper.clearPendingRequests();
                }

                if (percentDialog != null) {
                    percentDialog.cancelDialog();
                }
            }

            @Override
            public void onFailed(DownloadTask task, int code, String extMsg) {
                Log.i("downloadListener", "onFailed===>" + extMsg);

                //隐藏下载进度条
                if (percentDialog != null) {
                    percentDialog.cancelDialog();
                }
            }
        };

        //配置弹窗事件
        Beta.upgradeListener = new UpgradeListener() {
            @Override
            public void onUpgrade(int i, final UpgradeInfo upgradeInfo, boolean b, boolean b1) {
                Logger2.log(TAG,"onUpgrade ----------------");
                // A null upgrade info shows no dialog and leaves isForceUpGrade unchanged.
                if (upgradeInfo == null) {
                    return;
                }
                // upgradeType 2 counts as forced, the same test isUpdateForce uses.
                isForceUpGrade = upgradeInfo.upgradeType == 2;
                //自定义升级弹窗
                final CommonDialog upgradeDialog = new CommonDialog(((AppApplication) XTBaseApplication.getInstance()).getCurrentActivity());
                upgradeDialog.setTitleText(String.format(
                        "%s: v%s", upgradeInfo.title, upgradeInfo.versionName));
                upgradeDialog.setContentText(upgradeInfo.newFeature);

                // A forced upgrade offers only the update button, so this dialog has no way to
                // postpone it.
                if (isForceUpGrade) {
                    upgradeDialog.setSingleButton("立即更新", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            percentDialog = new CommonPercentDialog(((AppApplication) XTBaseApplication.getInstance()).getCurrentActivity());
                            //开始下载
                            Beta.startDownload();
                            //注册下载监听
                            Beta.registerDownloadListener(downloadListener);
                            upgradeDialog.dismissIfShowing();

                            percentDialog.showDialog();
                        }
                    });
                } else {
                    upgradeDialog.setCancelButton("下次再说", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Postponing only closes the dialog; no download starts and no
                            // listener is registered.
                            upgradeDialog.cancel();
                        }
                    });
                    upgradeDialog.setOkButton("立即更新", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            percentDialog = new CommonPercentDialog(((AppApplication) XTBaseApplication.getInstance()).getCurrentActivity());
                            //开始下载
                            Beta.startDownload();
                            //注册下载监听
                            Beta.registerDownloadListener(downloadListener);
                            upgradeDialog.dismissIfShowing();

                            percentDialog.showDialog();
                        }
                    });
                }

                upgradeDialog.showIfHidden();
            }
        };


        // The server setting that points the app at another backend takes Bugly's reports too.
        String server = System.getProperty(EnvironmentConfig.SERVER_PROPERTY);
        // With the property unset, no server URL is set and Bugly keeps its own.
        if (server != null) {
            CrashReport.setServerUrl(server + "/bugly");
        }
        // 这里实现SDK初始化，appId替换成你的在Bugly平台申请的appId
        Bugly.init(context.getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }


    /**
     * 升级是否为强制更新
     */
    public boolean isUpdateForce(UpgradeInfo upgradeInfo) {
        // Same forced-upgrade rule as onUpgrade; a null argument throws a NullPointerException.
        return upgradeInfo.upgradeType == 2;
    }
}
