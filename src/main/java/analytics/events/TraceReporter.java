/*
 * Wraps the static tracing manager API behind static helpers. init switches debug off, pushes the
 * device properties, sets the stored user's id when one exists, and then starts app tracing, in
 * that order. Click reports all build a batch event named "click", tagged with the page class and
 * area id and carrying zero, one or two extras.
 */
package analytics.events;

import android.app.Application;
import android.content.Context;

import com.zalvolio.sitech.model.bean.UserBeanV1;
import com.zalvolio.sitech.util.BundleUtils;
import com.talririx.trace.TraceManager;
import com.talririx.trace.event.BatchEvent;

import app.session.UserInfoStore;
import common.StringUtils;

/**
 * 数据统计SDK封装类
 */
public class TraceReporter {
    private final static String CLICK_EVENT = "click";

    public static void stopTracing() {
        TraceManager.trackAppEnd();
    }

    public static void init(Application app) {
        TraceManager.initWithDebug(app, false);
        TraceReporter.reportDeviceId();
        UserBeanV1 user = UserInfoStore.getInstance().getUser();
        // With no stored user, no id is set here; setUserId can supply it later.
        if (user != null) {
            TraceReporter.setUserId(user.getUserId());
        }
        TraceReporter.startTracing(app);
    }

    private static void reportDeviceId() {
        TraceManager.setProperties(BundleUtils.getProperties());
    }

    public static void startTracing(Context context) {
        try {
            // Any exception from starting is swallowed, so init still returns normally.
            TraceManager.trackAppStart(context);
        } catch (Exception e) {

        }
    }

    public static void flushEvents() {
        TraceManager.release();
    }

    public static void reportClick(Class pageClass, String areaId) {
        reportClickWithParam(pageClass, areaId, "", "");
    }

    public static void reportClickWithParam(Class pageClass, String areaId, String key, Object value) {
        // Only a non-empty key attaches an extra; reportClick passes "" so its value is dropped.
        if (StringUtils.isNotEmpty(key)) {
            new BatchEvent.BatchEventBuilder()
                    .withEvent(CLICK_EVENT)
                    .putExtra(key, value)
                    .withPageClass(pageClass)
                    .withPvAreaId(areaId)
                    .send();
        } else {
            new BatchEvent.BatchEventBuilder()
                    .withEvent(CLICK_EVENT)
                    .withPageClass(pageClass)
                    .withPvAreaId(areaId)
                    .send();
        }
    }

    public static void reportClickWithParams(Class pageClass, String areaId, String key, Object value, String key2, Object value2) {
        // There is no key check here: both extras are always put, even when a key is empty.
        new BatchEvent.BatchEventBuilder()
                .withEvent(CLICK_EVENT)
                .putExtra(key, value)
                .putExtra(key2, value2)
                .withPageClass(pageClass)
                .withPvAreaId(areaId)
                .send();
    }

    public static void setUserId(String userId) {
        TraceManager.setUserId(userId);
    }

    public static void setVin(String vin) {
        // The vin is stored through the manager's channel setting.
        TraceManager.setChannel(vin);
    }
}
