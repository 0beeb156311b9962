/*
 * Checks that tapping cancel on the dialog SplashActivity shows during setup finishes the
 * activity, dismisses the dialog and starts no other screen.
 */
package com.zalvolio.sitech.main;

import android.app.Dialog;

import com.zalvolio.sitech.AppTest;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.lanuch.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashDeclineTest extends AppTest {

    @Test
    public void decliningThePrivacyHintClosesTheApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The most recently shown dialog is taken as the hint, and cancel_text is its decline
        // button.
        Dialog hint = ShadowDialog.getLatestDialog();
        hint.findViewById(R.id.cancel_text).performClick();
        assertTrue(splash.isFinishing());
        assertFalse(hint.isShowing());
        assertNull("the splash went on", shadowOf(splash).getNextStartedActivity());
    }
}
