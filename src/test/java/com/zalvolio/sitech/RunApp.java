/*
 * Starts the app as a command-line run: main sets the graphics mode, runs the single JUnit test
 * Launch and maps its result to the exit code. Launch builds one activity with Robolectric, and
 * which activity it builds and what extras it gets come from system properties. It then lets two
 * seconds of main-looper time pass and reports the activity, any dialog on top and any activity it
 * started. It draws a screenshot only when main has chosen native graphics, so the check in launch
 * depends on the property that main sets before the run.
 */
package com.zalvolio.sitech;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.zalvolio.sitech.module.lanuch.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * README's start command: boots the app under Robolectric from its launcher (or the activity named by
 * -Dapp.activity, with -Dapp.extras=k=v,k2=v2), prints what is showing and saves target/screen.png.
 */
public class RunApp {
    public static void main(String[] args) {
        // Only amd64 and x86_64 get native graphics; any other architecture, or an unset property
        // (read as ""), keeps the default mode and runs without a screenshot.
        String arch = System.getProperty("os.arch", "");
        boolean x86 = arch.equals("amd64") || arch.equals("x86_64");
        if (x86) {
            System.setProperty("robolectric.graphicsMode", "NATIVE");
        }
        Result result = JUnitCore.runClasses(Launch.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // A failed launch prints its traces above, then exits with 1, so scripts can tell it from
        // a clean run.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(AppTestRunner.class)
    public static class Launch {
        @Test
        public void launch() throws Exception {
            String name = System.getProperty("app.activity", "");
            // An empty property means the launcher screen; a named class that is not an Activity
            // fails in asSubclass with a ClassCastException.
            Class<? extends Activity> type = name.isEmpty()
                    ? SplashActivity.class : Class.forName(name).asSubclass(Activity.class);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
            // With no property the split yields one empty string, whose indexOf is -1, so it is
            // skipped; eq > 0 also drops pairs that start with '='; "a=b=c" splits at the first
            // '=', giving key "a" and string value "b=c".
            for (String pair : System.getProperty("app.extras", "").split(",")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Runs main-looper tasks that fall due within two seconds of Robolectric's clock, so
            // delayed work posted during setup has taken place before the report.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            System.out.println("[app] showing: " + activity.getClass().getName());
            Dialog dialog = ShadowDialog.getLatestDialog();
            View root = activity.getWindow().getDecorView();
            // A showing dialog covers the activity, so its window becomes what is drawn.
            if (dialog != null && dialog.isShowing()) {
                System.out.println("[app] dialog on top: " + dialog.getClass().getName());
                root = dialog.getWindow().getDecorView();
            }
            Intent next = shadowOf(activity).peekNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                System.out.println("[app] it started: " + next.getComponent().getClassName());
            }
            if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
                // A zero-sized root is drawn on a 1x1 bitmap, because createBitmap rejects a width
                // or height of 0.
                Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                        Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                // The path is relative to the working directory, so a missing target folder makes
                // this throw.
                try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("[app] screenshot: target/screen.png");
            } else {
                System.out.println("[app] no screenshot: Robolectric's native graphics are x86_64 only");
            }
        }
    }
}
