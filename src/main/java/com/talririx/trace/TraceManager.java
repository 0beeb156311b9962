/*
 * Holds the tracing library's global state and public API: initialisation, the session, user and
 * channel values, page and app events, and shutdown. initWithConfig must run first. It creates the
 * session id, event registry, buffer and sender, and registers activity callbacks that report page
 * enter on resume and page out on pause. track sends events through the buffer, while trackLater
 * hands them straight to TraceClient.reportEvent; both drop events that serialize to null or whose
 * listener class is not registered. release drains the buffer and stops the sender, and the next
 * dispatch restarts them; the volatile released flag and the class lock coordinate the two.
 */
package com.talririx.trace;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.talririx.trace.event.BaseEvent2;
import com.talririx.trace.event.BatchEvent;
import com.talririx.trace.event.EventRecord;
import com.talririx.trace.event.EventRegistry;
import com.talririx.trace.event.TraceIgnore;

import app.limits.DefaultLimits;
import app.limits.Limits;
import logger.LogListener;
import app.util2.Logger2;
import sender.EventBuffer;
import sender.TraceClient;
import util.DeviceInfoUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * 埋点框架对外暴露API及数据生命周期
 */
public class TraceManager {

    public static boolean debug = false;
    /**
     * Holds the limits passed to initWithConfig, which may be null; getConfig substitutes
     * defaults.
     */
    private static Limits config;
    private static String userId = "";
    private static String channel = "";
    /**
     * Null before init. trackAppEnd sets it to empty, and the next trackAppStart then creates a
     * new one.
     */
    private static String sessionId;

    /**
     * These are the accepted values for the type argument of the trackPage methods. Any other
     * value leaves the event prefix empty, for example "|default|MainActivity".
     */
    public static final int PAGE_ENTER = 0;

    public static final int PAGE_OUT = 1;

    private static Set<Integer> hashes;

    /**
     *
     * @param application ： Application 实例对象
     */
    private static void registerLifecycleCallbacks(Application application) {
        // Only resume and pause are reported; the other callbacks do nothing.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                TraceManager.trackPage(activity.getClass(), TraceManager.PAGE_ENTER);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                TraceManager.trackPage(activity.getClass(), TraceManager.PAGE_OUT);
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
     * 发送埋点数据命令
     */
    public static void flush() {
        TraceClient.scheduleFlush();
    }

    public static String getSessionId() {
        return sessionId;
    }

    /**
     * Falls back to DefaultLimits when no limits were given, or when the small limit, large limit
     * or TTL is zero or negative. The replacement is kept for later calls, so for example limits
     * with TTL 0 are replaced on the first call.
     */
    public static Limits getConfig() {
        if(config == null) {
            config = new DefaultLimits();
        } else if(config.getSmallLimit() <= 0 || config.getLargeLimit() <= 0 || config.getTtlMillis() <= 0) {
            config = new DefaultLimits();
        }
        return config;
    }

    public static String getUserId() {
        return userId;
    }

    public static String getChannel() {
        return channel;
    }

    /**
     *
     * @param application ： Application实例对象
     * @param extraParams ： 事件自定义字段
     * @param debug       ：DEBUG 开关
     */
    public static void init(Application application, HashMap<String, String> extraParams, boolean debug) {
        // With null limits, config stays null and getConfig later supplies DefaultLimits.
        initWithConfig(application, extraParams, debug, null, null, null);
    }

    /**
     *
     * @param application ： Application实例对象
     * @param extraParams ： 事件自定义字段
     * @param debug       ：DEBUG 开关
     * @param listener    ：对外log 监听
     * @param limits      : 上报限制配置
     * @param eventClasses  : 交给 EventRegistry 的类列表
     */
    public static void initWithConfig(Application application, HashMap<String, String> extraParams, boolean debug, LogListener listener, Limits limits, List<Class> eventClasses) {
        if (application == null) {
            throw new RuntimeException("Application can not be null");
        }

        // Each init starts a new session id and replaces debug, config and the log listener.
        TraceManager.sessionId = UUID.randomUUID().toString();
        TraceManager.debug = debug;
        TraceManager.config = limits;
        Logger2.setListener(listener);
        EventRegistry.init(eventClasses);
        // The buffer must exist before TraceClient.init, because TraceClient.init receives the
        // buffer's queue.
        EventBuffer.init();
        TraceClient.init(application, EventBuffer.getQueue(), extraParams);
        // Clearing released makes the next dispatch use the buffer just created instead of calling
        // restart.
        released = false;
        // Each call registers another set of callbacks, so initialising twice reports every page
        // change twice.
        TraceManager.registerLifecycleCallbacks(application);
        Logger2.log("TraceClient初始化成功");
    }

    /**
     *  快速启动，debug 模式
     */
    public static void initWithDebug(Application application, boolean isDebug) {
        TraceManager.init(application, null, isDebug);
    }

    /**
     * 判断是否是可以进行追踪的页面类
     */
    public static boolean isTrackable(Class<?> tag) {
        if (tag == null) return false;
        try {
            // A null or empty set allows every class. Otherwise a class matches if the set holds
            // its Class hash code or its canonical name's hash code. Any exception is logged and
            // the class counts as trackable.
            if (hashes != null && hashes.size() > 0) {
                return hashes.contains(tag.hashCode())
                        || hashes.contains(tag.getCanonicalName().hashCode());
            }
        } catch (Exception e) {
            Logger2.log("TraceClient exception->" + e.getMessage());
        }
        return true;
    }

    /**
     * Rebuilds the buffer and restarts the disk consumer on the new queue. Both callers call it
     * while holding the class lock.
     */
    private static void restart() {
        EventBuffer.init();
        TraceClient.startDiskConsumer(EventBuffer.getQueue());
        released = false;
        Logger2.log("TraceClient 执行 ReStart 成功");
    }

    /**
     * The flag is volatile so that the unlocked first checks in release and dispatchLater see the
     * latest value, and the lock then rechecks it.
     */
    private static volatile boolean released;

    /**
     * 执行释放工作
     */
    public static void release() {
        // The quick exit avoids taking the lock when the buffer is already released. The second
        // check inside the lock stops two threads from both draining.
        if (released) {
            return;
        }
        try {
            synchronized (TraceManager.class)
            {
                if (released) {
                    return;
                }
                Logger2.log("release 开始");
                // released is set only when draining and stopping do not throw, so after a failure
                // the next release tries again.
                TraceClient.stopAndFlush(EventBuffer.drainAndStop());
                released = true;
            }
            Logger2.log("release 结束");
        } catch (Throwable e) {
            Logger2.log("TraceClient exception->" + e.getMessage());
        }
    }

    /**
     * 设置埋点数据的扩展字段
     */
    public static void setProperties(HashMap<String, String> extraParams) {
        TraceClient.setCommonParams(extraParams);
    }

    public static void setUserId(String userId) {
        TraceManager.userId = userId;
    }

    public static void setChannel(String channel) {
        TraceManager.channel = channel;
    }

    public static void trackAppEnd() {
        new BatchEvent.BatchEventBuilder()
                .withEvent("end" + "|" + "default" + "|" + "App")
                .withPageClass(Application.class)
                .send();
        // Clearing the session id makes the next trackAppStart create a new one.
        TraceManager.sessionId = "";
    }

    /**
     * Example source: carrier "X", location "L" and resolution "1080x1920" give
     * "0|0|CN|X||L|1080x1920".
     */
    public static void trackAppStart(Context context) {
        if (TextUtils.isEmpty(TraceManager.sessionId)) {
            TraceManager.sessionId = UUID.randomUUID().toString();
        }
        String carrier = DeviceInfoUtils.getCarrierName(context);
        String resolution = DeviceInfoUtils.getScreenResolution(context);
        String location = DeviceInfoUtils.getLocationString(context);
        new BatchEvent.BatchEventBuilder()
                .withEvent("start" + "|" + "default" + "|" + "App")
                .withPageClass(Application.class)
                .withAction(context.getPackageName())
                .withSource("0|0|CN|" + carrier + "||" + location + "|" + resolution)
                .send();
    }

    public static void track(BaseEvent2 event) {
        // A null serialization drops the event before it is timestamped. After stamping, the event
        // is serialized again for the log.
        String serialize = event.serialize();
        if (serialize == null) {
            return;
        }
        event.stampTime(System.currentTimeMillis());
        Logger2.log("TraceClient 触发添加事件 $" + event.serialize());
        dispatch(event.createRecord());
    }

    private static void dispatch(EventRecord record) {
        // Events whose listener class is not registered are dropped silently. The offer runs under
        // the class lock, so it cannot fall between release draining the buffer and marking it
        // released.
        if (EventRegistry.isRegistered(record.getListener().getClass())) {
            synchronized (TraceManager.class) {
                if (released) {
                    restart();
                }
                EventBuffer.offerEvent(record);
            }
        }
    }

    public static void trackLater(BaseEvent2 event) {
        String serialize = event.serialize();
        if (serialize == null) {
            return;
        }
        event.stampTime(System.currentTimeMillis());
        Logger2.log("TraceClient 触发添加事件 $" + event.serialize());
        dispatchLater(event.createRecord());
    }

    /**
     * Unlike dispatch, this reports to TraceClient outside the lock; the lock guards only the
     * restart.
     */
    private static void dispatchLater(EventRecord record) {
        if (EventRegistry.isRegistered(record.getListener().getClass())) {
            if (released) {
                synchronized (TraceManager.class) {
                    if (released) {
                        restart();
                    }
                }
            }
            TraceClient.reportEvent(record);
        }
    }

    @Deprecated
    public static void trackPageEvent(Activity activity, int type) {
        // Works like trackPage, using the activity's class.
        if (activity.getClass().isAnnotationPresent(TraceIgnore.class)) return;
        BatchEvent event = new BatchEvent();
        StringBuilder builder = new StringBuilder();
        switch (type) {
            case TraceManager.PAGE_ENTER:
                builder.append("page_enter");
                break;
            case TraceManager.PAGE_OUT:
                builder.append("page_out");
                break;
        }
        event.setEvent(builder.append("|")
                .append("default").append("|")
                .append(activity.getClass().getSimpleName()).toString());
        event.setPage(activity.getClass().getCanonicalName());
        track(event);
    }

    /**
     * Example: MainActivity with PAGE_OUT gives event "page_out|default|MainActivity", with the
     * class's canonical name as the page.
     */
    public static void trackPage(Class pageClass, int type) {
        if(pageClass.isAnnotationPresent(TraceIgnore.class)) return;
        BatchEvent event = new BatchEvent();
        StringBuilder builder = new StringBuilder();
        switch (type) {
            case TraceManager.PAGE_ENTER:
                builder.append("page_enter");
                break;
            case TraceManager.PAGE_OUT:
                builder.append("page_out");
                break;
        }
        event.setEvent(builder.append("|")
                .append("default").append("|")
                .append(pageClass.getSimpleName()).toString());
        event.setPage(pageClass.getCanonicalName());
        track(event);
    }

    @Deprecated
    public static void trackPageByName(String classTag, int type) {
        BatchEvent event = new BatchEvent();
        StringBuilder builder = new StringBuilder();
        switch (type) {
            case TraceManager.PAGE_ENTER:
                builder.append("page_enter");
                break;
            case TraceManager.PAGE_OUT:
                builder.append("page_out");
                break;
        }
        event.setEvent(builder.append("|")
                .append("default").append("|")
                .append(classTag).toString());
        event.setPage(classTag);
        track(event);
    }
}
