/*
 * Application subclass that saves itself as a static instance when created, starts the tool
 * manager and records the last activity that was created, started or resumed. A separate call to
 * init(debug) sets logging and then runs the startup chain once: app initializer, thread pool, app
 * starter, network client and service starter. The initialized flag is what keeps that chain from
 * running twice. getInstance returns null until onCreate has run, so helpers that reach the
 * application through it, such as the dialog padding setter, depend on onCreate having happened
 * first.
 */
package cn.talririx.library.common.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import cn.talririx.library.net.NetClient;
import cn.talririx.library.tool.ToolManager;

import app.util.ThreadPoolHelper;

import common.AppStarter;

import app.util2.Logger2;

import common.AppInitializer;
import common.PhoneUtils;
import common.ServiceStarter;

public class XTBaseApplication extends Application {

    private static XTBaseApplication instance;
    public Activity currentActivity = null;
    /**
     * Set to true only after every startup step has returned, so if one of them throws, a later
     * init call runs the whole chain again.
     */
    private boolean initialized     = false;

    public static XTBaseApplication getInstance() {
        return instance;
    }

    /**
     * Logging is set before any check, so a repeat call can still switch debug output even when
     * the rest is skipped.
     */
    public void init(boolean debug){
        // 设置日志输出
        Logger2.setDebug(debug);
        // Whether or not this is the main process, an already initialized app does nothing more,
        // because the check below also skips the chain when the flag is set.
        if (!PhoneUtils.isMainProcess(this) && initialized) {
            return;
        }
        if (!initialized) {
            AppInitializer.init(this);
            ThreadPoolHelper.init();
            new AppStarter().start(this);
            //初始化NetClient服务
            NetClient.init(this, debug);

            ServiceStarter.init(this);

            initialized = true;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before the tool manager starts, so getInstance returns this object for everything
        // that runs from here on.
        instance = this;
        ToolManager.getInstance().init(this);
        //监听Activity的切换，记录当前的Activity
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                currentActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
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
}
