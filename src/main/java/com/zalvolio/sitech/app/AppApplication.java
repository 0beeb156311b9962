/*
 * Application class that prepares app-wide services in the process that hosts it. onCreate runs on
 * every start: it records the instance, installs the default EventBus with a generated subscriber
 * index, and sets the debug logging flags. The heavier setup is grouped in initAll: network
 * settings first, then third-party SDKs (only after the user has accepted the agreement), IM,
 * push, base-class init, activity tracking and the trace reporter. Activity tracking keeps the
 * inherited currentActivity field pointing at the last resumed activity. It also acts on a stored
 * account-kick tag the next time any activity resumes.
 */
package com.zalvolio.sitech.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import cn.talririx.library.common.base.XTBaseApplication;
import cn.talririx.library.net.model.XTHttpConfig;

import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.mixpush.NIMPushClient;
import com.netease.nimlib.sdk.util.NIMUtil;
import com.zalvolio.sitech.BuildConfig;
import com.zalvolio.sitech.model.BuglyConfig;
import com.zalvolio.sitech.module.im.ImManager;
import com.zalvolio.sitech.module.im.MixPushHandler;
import com.zalvolio.sitech.net.config.EnvironmentConfig;
import com.zalvolio.sitech.util.AppPrefs;
import com.zalvolio.sitech.util.PushNotificationHelper;
import com.zalvolio.sitech.util.SdkInitializer;
import com.umeng.commonsdk.utils.UMUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import app.account.AccountKickHelper;
import analytics.events.TraceReporter;
import common.PreferenceHelper;
import common.StringUtils;
import app.util.BleLogger;
import app.util2.Logger2;
import app.eventindex.EventSubscriberIndex;
import interceptor.RequestInterceptor;
import router.RouterHelper;

public class AppApplication extends XTBaseApplication {

    /**
     * Set in onCreate, so it stays null until the application object has been created.
     */
    private static AppApplication instance2;

    public static AppApplication getInstance2() {
        return instance2;
    }

    /**
     * Static and null until setStatusBarConfig is called; getStatusBarConfig returns whatever was
     * stored last.
     */
    private static StatusBarNotificationConfig statusBarConfig = null;

    /**
     * Scans all running processes for the one whose pid matches this process. If several match,
     * the last one wins. It returns an empty string when none match.
     */
    private String getCurrentProcessName() {
        int pid = android.os.Process.myPid();
        String processName = "";

        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                processName = process.processName;
            }
        }
        return processName;
    }

    public static StatusBarNotificationConfig getStatusBarConfig() {
        return statusBarConfig;
    }

    @Deprecated
    private void initBugly() {
        // 初始化Bugly
        BuglyConfig.getInstance().initBuglyConfig(this);
    }

    private void initCache() {
        TraceReporter.init(this);
    }

    private void initRouter() {
        RouterHelper.init(this);
    }

    private void initNetwork() {
        // Picks the environment from the build type before the interceptor and timeouts are set on
        // the shared HTTP config.
        EnvironmentConfig.switchEnvironment(BuildConfig.DEBUG);
        // 设置网络拦截器
        XTHttpConfig.getInstance().getNetInterceptorList().add(new RequestInterceptor());
        XTHttpConfig.getInstance().setConnectTimeout(60);
        XTHttpConfig.getInstance().setReadTimeout(60);
        XTHttpConfig.getInstance().setWriteTimeout(60);
    }

    private void initIm() {
        // NIM is initialised in every process, but its app-level configuration is applied only in
        // the main process.
        ImManager.initNim();
        // im 主进程
        if (NIMUtil.isMainProcess(this)) {
            ImManager.setupImConfig(this);
        }
    }

    /**
     * app进程 回调
     */
    private void registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                try {
                    // Updated on every resume, so getCurrentActivity returns the most recently
                    // resumed activity, not necessarily a visible one.
                    currentActivity = activity;
                    // A non-empty tag is handled and then removed, so a stored kick is acted on
                    // only once, at the first resume after it was saved.
                    String tag = PreferenceHelper.getString(activity, "account_kick_tag");
                    if (StringUtils.isNotEmpty(tag)) {
                        AccountKickHelper.handleKick(tag);
                        PreferenceHelper.remove(activity, "account_kick_tag");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /**
     * 注册混合推送
     */
    private void registerPushHandler() {
        // 注册混合推送的回调
        NIMPushClient.registerMixPushMessageHandler(new MixPushHandler());
    }

    private void setupPush() {
        registerPushHandler();
    }

    /**
     * 注册第三方sdks ,友盟等
     */
    private void initSdks() {

        // Share config is set up whether or not the agreement has been accepted. Everything after
        // the check waits for acceptance.
        SdkInitializer.initShareConfig(this);

        if (!AppPrefs.getAgreementStatus(this)) {
            return;
        }

        // In the main process the SDKs start on a new thread so startup is not blocked. Exceptions
        // from that thread are caught and discarded.
        if (UMUtils.isMainProgress(this)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        //友盟等 init
                        SdkInitializer.initSdks(getInstance());
                    } catch (Exception e) {
                    }
                }
            }).start();
        } else {
            // Outside the main process the same init runs synchronously on the calling thread.
            SdkInitializer.initSdks(this);
        }
    }

    /**
     * 判断本app  是否在当前的前台
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // True only if the process named after the package has FOREGROUND or VISIBLE importance.
        // Other processes of the app are ignored.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ||
                        appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断是否为主进程
     */
    private boolean isMainProcess() {
        String processName = this.getCurrentProcessName();
        // Returns false when the current process name is empty, for example when no running
        // process matched this pid.
        if (!TextUtils.isEmpty(processName) && processName.equals(this.getPackageName())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex is installed right after the base context is attached, before classes from
        // secondary dex files are needed.
        super.attachBaseContext(base);
        //支持Muitidex
        MultiDex.install(this);
    }

    public Activity getCurrentActivity() {
        return this.currentActivity;
    }

    public void initAll() {
        // Network setup runs first, so the SDKs and IM initialised after it see the configured
        // environment and HTTP settings.
        initNetwork();

        initSdks();//umeng sdks等
        initIm();
        // 推送初始化
        PushNotificationHelper.getInstance().register(this);

        init(BuildConfig.DEBUG);
        registerActivityCallbacks();
        initCache();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance2 = this;
        //注册publisher监听订阅
        EventSubscriberIndex eventSubscriberIndex = new EventSubscriberIndex();
        // Installs the default EventBus once with the subscriber index. A later default-bus
        // install would fail after the default instance exists.
        EventBus.builder().addIndex(eventSubscriberIndex).installDefaultEventBus();
        Logger2.setDebugMode(BuildConfig.DEBUG);
        BleLogger.setLogEnabled(BuildConfig.DEBUG);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // TRIM_MEMORY_UI_HIDDEN is 20, so levels 40, 60 and 80 flush pending trace events, while
        // 20 and the running levels (5, 10, 15) do not.
        if (level > TRIM_MEMORY_UI_HIDDEN) {
            TraceReporter.flushEvents();
        }
    }

    public void setStatusBarConfig(StatusBarNotificationConfig config) {
        statusBarConfig = config;
    }
}
