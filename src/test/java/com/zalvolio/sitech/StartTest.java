package com.zalvolio.sitech;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.zalvolio.sitech.app.AppApplication;
import com.zalvolio.sitech.module.lanuch.SplashActivity;
import com.zalvolio.sitech.module.login.LoginNewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void firstStartShowsPrivacyHintAndAcceptingOpensLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof AppApplication);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        assertNotNull(hint.findViewById(R.id.hint_text));

        hint.findViewById(R.id.confirm_text).performClick();
        Intent next = waitForNextActivity(splash, 10000);
        assertNotNull("the splash went nowhere", next);
        assertEquals(LoginNewActivity.class.getName(), next.getComponent().getClassName());
    }
}
