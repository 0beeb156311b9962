package com.zalvolio.sitech;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zalvolio.sitech.module.main.MainActivity;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the backend stand-in runs, and each test starts a fresh app process (TestApplication). */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

    /**
     * Runs what the test left on the main looper (a pending layout pass of its screens) while the app still exists;
     * bounded, as pull-to-refresh animations repost themselves.
     */
    @After
    public void settleMainLooper() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 500 && !main.isIdle(); i++) {
            main.runOneTask();
        }
    }

    /** Starts the main screen as the app does after sign-in (its tabs, and the loading UI other screens call), its permissions granted. */
    protected static MainActivity openMainScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the main looper, letting background requests to the stand-in finish, until the activity starts another one. */
    protected static Intent waitForNextActivity(Activity activity, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            step(100);
            Thread.sleep(20);
        }
        return next;
    }

    /**
     * Runs the main looper's due tasks, bounded (a pull-to-refresh scroll reposts itself at once, so an idle
     * never ends while one runs), then moves its clock on.
     */
    protected static void step(long millis) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 200 && !main.isIdle(); i++) {
            main.runOneTask();
        }
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
    }
}
