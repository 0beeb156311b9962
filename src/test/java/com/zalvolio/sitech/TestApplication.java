package com.zalvolio.sitech;

import android.content.Intent;
import android.content.ServiceConnection;

import com.netease.nimlib.sdk.NIMStandIn;
import com.zalvolio.sitech.app.AppApplication;
import com.zalvolio.sitech.fragment.BindCarFragment;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The app's Application as a new process starts it. A process installs its EventBus once; the tests
 * share one JVM, where a background task of the previous test may have created the default instance
 * again, so it is cleared before the app installs its own. Likewise the IM stand-in's observers: screens of
 * earlier tests were never destroyed, so they would still be told of messages. And the shared bind-car
 * page, which a car page of an earlier test may still hold.
 */
public class TestApplication extends AppApplication {
    @Override
    public void onCreate() {
        try {
            Field field = EventBus.class.getDeclaredField("defaultInstance");
            field.setAccessible(true);
            field.set(null, null);
            field = NIMStandIn.class.getDeclaredField("OBSERVERS");
            field.setAccessible(true);
            ((Map<?, ?>) field.get(null)).clear();
            field = BindCarFragment.class.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    /**
     * A bind to a service that the manifest does not declare fails, as on a device. Robolectric would
     * connect it with no component and no binder: the push SDK binds its channel service (not in the
     * app's manifest) from its own timers, and its callback then throws in whatever test runs.
     */
    @Override
    public boolean bindService(Intent service, ServiceConnection connection, int flags) {
        if (getPackageManager().resolveService(service, 0) == null) {
            return false;
        }
        return super.bindService(service, connection, flags);
    }
}
