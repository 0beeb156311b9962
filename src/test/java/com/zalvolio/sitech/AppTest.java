package com.zalvolio.sitech;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.runner.RunWith;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the backend stand-in runs, and each test starts a fresh app process (TestApplication). */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

    /** Runs the main looper, letting background requests to the stand-in finish, until the activity starts another one. */
    protected static Intent waitForNextActivity(Activity activity, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return next;
    }
}
