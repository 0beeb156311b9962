package com.zalvolio.sitech;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TabWidget;

import androidx.fragment.app.FragmentTabHost;

import com.zalvolio.sitech.app.AppApplication;
import com.zalvolio.sitech.app.AppConstants;
import com.zalvolio.sitech.module.lanuch.SplashActivity;
import com.zalvolio.sitech.module.login.LoginNewActivity;
import com.zalvolio.sitech.module.login.SetPasswordActivity;
import com.zalvolio.sitech.module.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import server.AccountRoutes;
import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void firstStartAcceptSignUpAndSetPasswordShowsTheMainTabs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof AppApplication);
        // With these three already granted, the splash has nothing to ask for once the hint is
        // accepted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // setup shows the privacy hint, so the latest dialog is that hint.
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        assertNotNull(hint.findViewById(R.id.hint_text));

        // The dialog's confirm button is clicked directly rather than through UserTap.
        hint.findViewById(R.id.confirm_text).performClick();
        Intent next = waitForNextActivity(splash, 10000);
        assertNotNull("the splash went nowhere", next);
        assertEquals(LoginNewActivity.class.getName(), next.getComponent().getClassName());

        // a new user signs up by SMS code, sets a password and reaches the main screen with its tabs
        LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class, next).setup().get();
        // UserTap fails the test if the view is hidden, has no size or shows no text or picture,
        // so this also checks the screen's layout.
        UserTap.tap(login.findViewById(R.id.id_tv_register));
        ((EditText) login.findViewById(R.id.id_edt_login_phone)).setText("13800000010");
        UserTap.tap(login.findViewById(R.id.id_btn_login_valid));
        AccountRoutes accounts = BackendServer.area(AccountRoutes.class);
        // The code is sent from a background request, so this polls for up to 10 s of wall time,
        // letting 100 ms of looper time pass each round to deliver callbacks.
        for (long end = System.currentTimeMillis() + 10000;
             accounts.lastCode("13800000010") == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        ((EditText) login.findViewById(R.id.id_edt_login_vn)).setText(accounts.lastCode("13800000010"));
        ((CheckBox) login.findViewById(R.id.accept_checkbox)).setChecked(true);
        UserTap.tap(login.findViewById(R.id.id_btn_login));
        Intent set = waitForNextActivity(login, 10000);
        assertEquals(SetPasswordActivity.class.getName(), set.getComponent().getClassName());
        // The intent LoginNewActivity started carries its extras into the password screen.
        SetPasswordActivity password = Robolectric.buildActivity(SetPasswordActivity.class, set).setup().get();
        ((EditText) password.findViewById(R.id.id_edt_login_pwd)).setText("newpass123");
        ((EditText) password.findViewById(R.id.id_edt_login_pwd_confirm)).setText("newpass123");
        UserTap.tap(password.findViewById(R.id.id_btn_set));
        Intent home = waitForNextActivity(password, 10000);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        TabWidget tabs = ((FragmentTabHost) main.findViewById(R.id.fth)).getTabWidget();
        // The main screen's tab count must equal the number of tags declared in
        // AppConstants.TAB_TAGS.
        assertEquals(AppConstants.TAB_TAGS.length, tabs.getTabCount());
    }

    @Test
    public void firstStartAcceptAsksForThePermissionsThenGoesOn() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_text).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertNotNull("no permission was asked for", asked);
        // Taken off the started-activity queue so it cannot be mistaken for the splash's next
        // screen.
        shadowOf(splash).getNextStartedActivity(); // the system's permission screen

        // the user grants them (PERMISSION_GRANTED is 0)
        shadowOf(splash.getApplication()).grantPermissions(asked.requestedPermissions);
        // Passes one result per permission that was asked for, in the same order.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[asked.requestedPermissions.length]);
        Intent next = waitForNextActivity(splash, 10000);
        assertNotNull("the splash went nowhere", next);
        assertEquals(LoginNewActivity.class.getName(), next.getComponent().getClassName());
    }
}
