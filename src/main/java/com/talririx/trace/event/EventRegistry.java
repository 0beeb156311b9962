/*
 * Keeps a static table from event type to upload path. init builds it from the two built-in event
 * classes, followed by any custom classes. Lookups before init return false, an empty path, or no
 * callbacks.
 */
package com.talririx.trace.event;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 注册记录所有事件类型
 */
public class EventRegistry {
    protected static final int TYPE_BATCH = 0;

    protected static final int TYPE_VOICE = 1;

    protected static final String BATCH_PATH = "/cloud-trace/v1/trace/app/batch";

    protected static final String VOICE_PATH = "/cloud-trace/v1/trace/voice";

    /**
     * Keyed by event type; SparseArray keeps its keys sorted, so forEachType visits types in
     * ascending order.
     */
    private static SparseArray<String> urlPaths;

    /**
     * Holds only classes whose type was new when they were registered; a class that loses a
     * duplicate type is absent.
     */
    private static List<Class> registeredClasses;

    /**
     * 该事件标识为页面进入
     */
    public static final String PAGE_ENTER = "page_enter";

    /**
     * 该事件标识为页面退出
     */
    public static final String PAGE_OUT = "page_out";

    /**
     * 该事件标识为点击
     */
    public static final String CLICK = "click";

    /**
     * 表示没有操作上下文
     */
    public static final String DEFAULT = "default";

    public static void init(List<Class> customClass) {
        // Each call discards earlier registrations and starts again with the built-ins, so custom
        // types 0 and 1 are always already taken.
        registeredClasses = new ArrayList<>();
        urlPaths = new SparseArray<>();
        register(BatchEvent.class);
        register(VoiceEvent.class);
        if (customClass == null || customClass.isEmpty()) {
            return;
        }
        //注册用户自定义的事件类型
        int size = customClass.size();
        for (int i = 0; i < size; i++) {
            Class clzz = customClass.get(i);
            register(clzz);
        }
    }

    public static boolean isRegistered(Class clzz) {
        return registeredClasses != null && registeredClasses.contains(clzz);
    }

    public static String getUrlPath(int type) {
        if (urlPaths != null) {
            String path = urlPaths.get(type);
            return path == null ? "" : path;
        }
        return "";
    }

    private static void register(Class clzz) {
        // isAnnotationPresent sees the inherited TraceEvent of BaseEvent2, so a subclass without
        // its own annotation gets type -1 and throws; classes with no annotation at all are
        // skipped silently.
        if (clzz.isAnnotationPresent(TraceEvent.class)) {
            TraceEvent traceEvent = (TraceEvent) clzz.getAnnotation(TraceEvent.class);
            int eventType = traceEvent.eventType();
            if (eventType == -1) {
                throw new RuntimeException("事件类型必须重写且与BaseEvent不同");
            }
            String urlPath = traceEvent.urlPath();
            // The first registration for a type wins; later classes with the same type are
            // ignored.
            if (urlPaths.indexOfKey(eventType) < 0) {
                urlPaths.put(eventType, urlPath);
                registeredClasses.add(clzz);
            }
        }
    }

    public static void forEachType(EventTypeListener eventTypeListener) {
        if (urlPaths != null) {
            int size = urlPaths.size();
            for (int i = 0; i < size; i++) {
                eventTypeListener.onEventType(urlPaths.keyAt(i));
            }
        }
    }

    public interface EventTypeListener {
        void onEventType(int type);
    }
}
