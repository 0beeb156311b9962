package com.zalvolio.sitech;

import com.zalvolio.sitech.app.AppApplication;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

/**
 * The app's Application as a new process starts it. A process installs its EventBus once; the tests
 * share one JVM, where a background task of the previous test may have created the default instance
 * again, so it is cleared before the app installs its own.
 */
public class TestApplication extends AppApplication {
    @Override
    public void onCreate() {
        try {
            Field field = EventBus.class.getDeclaredField("defaultInstance");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
