/*
 * Signs in with a distinct phone number per test, builds settings and account screens with
 * Robolectric, taps their rows and checks which activity each tap starts. opened() consumes the
 * screen's queue of started intents, so each tap is followed by exactly one read. The agreement
 * row's intent is also fed into WebActivity to check its layout. The unreachable-server test stops
 * BackendServer and restarts it in a finally block, so later tests find it running even when an
 * assertion fails.
 */
package com.zalvolio.sitech.member;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.forum.SignedInTest;
import com.zalvolio.sitech.module.login.EmailInfoActivity;
import com.zalvolio.sitech.module.login.SetPasswordActivity;
import com.zalvolio.sitech.module.setting.AccountCertificationActivity;
import com.zalvolio.sitech.module.setting.AccountMainActivity;
import com.zalvolio.sitech.module.setting.CarControlMainActivity;
import com.zalvolio.sitech.module.setting.ChangeMobileActivity;
import com.zalvolio.sitech.module.setting.ChangeMobileInputActivity;
import com.zalvolio.sitech.module.setting.SettingMainActivity;
import com.zalvolio.sitech.module.web.WebActivity;
import com.zalvolio.sitech.net.config.ApiConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;

import static com.zalvolio.sitech.UserTap.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings and account-safety entries, tapped by their words as a user does. */
public class SettingsScreensTest extends SignedInTest {

    /**
     * Pops the oldest start intent recorded on this screen and returns its target class name.
     * Because the queue is consumed, a second call after one tap reads a later start. With nothing
     * recorded, getNextStartedActivity returns null and this call throws a NullPointerException
     * instead of failing an assertion.
     */
    private static String opened(Activity screen) {
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void settingsEntriesOpenTheirScreensAndTheAgreementPageGetsTheScreen() throws Exception {
        signIn("13800000151");
        SettingMainActivity settings = Robolectric.buildActivity(SettingMainActivity.class).setup().get();
        tap(settings.findViewById(R.id.id_relative_setting_AccountAndSafe));
        assertEquals(AccountMainActivity.class.getName(), opened(settings));
        tap(settings.findViewById(R.id.id_relative_setting_CarControlPassword));
        assertEquals(CarControlMainActivity.class.getName(), opened(settings));

        tap(settings.findViewById(R.id.user_relative));
        // Read directly rather than through opened() because its extras are needed to build the
        // web page below.
        Intent agreement = shadowOf(settings).getNextStartedActivity();
        assertEquals(ApiConfig.USER_AGREEMENT_URL, agreement.getStringExtra("openUrl"));
        // Building WebActivity from the very intent settings produced gives it the same "openUrl"
        // extra it would get on a real tap.
        WebActivity page = Robolectric.buildActivity(WebActivity.class, agreement).setup().get();
        // the bar under the page leaves it the screen (Robolectric's web view itself is not laid out)
        View bottom = page.findViewById(R.id.bottom_subview);
        // The threshold is half the decor view, e.g. with an 800-pixel-high decor view the bar
        // must be under 400 pixels tall.
        assertTrue("the page gets no room", bottom.getHeight() < page.getWindow().getDecorView().getHeight() / 2);
    }

    @Test
    public void accountSafetyRowsOpenThePhonePasswordAndEmailScreens() throws Exception {
        signIn("13800000152");
        AccountMainActivity account = Robolectric.buildActivity(AccountMainActivity.class).setup().get();
        tap(account.findViewById(R.id.id_relative_phone_st));
        assertEquals(ChangeMobileActivity.class.getName(), opened(account));
        tap(account.findViewById(R.id.id_relative_pwd_st));
        assertEquals(SetPasswordActivity.class.getName(), opened(account));
        tap(account.findViewById(R.id.id_relative_email_st));
        assertEquals(EmailInfoActivity.class.getName(), opened(account));
    }

    @Test
    public void certificationRowOpensTheCertificationForm() throws Exception {
        signIn("13800000159");
        AccountMainActivity account = Robolectric.buildActivity(AccountMainActivity.class).setup().get();
        tap(account.findViewById(R.id.id_relative_account_certification));
        assertEquals(AccountCertificationActivity.class.getName(), opened(account));
    }

    @Test
    public void newMobileCodeRequestThatCannotReachTheServerLetsTheScreenGo() throws Exception {
        signIn("13800000153");
        ChangeMobileInputActivity page = Robolectric.buildActivity(ChangeMobileInputActivity.class).setup().get();
        ((EditText) page.findViewById(R.id.id_edt_userMobilePhone)).setText("13800000154");
        // Stopped after the number is typed but before the tap, so only the code request meets the
        // dead server.
        BackendServer.stop();
        try {
            tap(page.findViewById(R.id.id_btn_userMobilePhone_Valid));
            // Captured right after the tap, while the request is still running, so the wait below
            // watches this dialog and not a later one.
            android.app.Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading instanceof android.app.ProgressDialog);
            // The toast is read only once the dialog has closed, which is when the failure has
            // been handled.
            waitFor(() -> !loading.isShowing());
            assertEquals(page.getString(R.string.network_error1), toast());
        } finally {
            BackendServer.start();
        }
    }
}
