/*
 * Robolectric tests for a signed-in user's account jobs, each starting from LoginTest.startApp.
 * Most register an account in the backend's AccountRoutes area and sign in with
 * LoginTest.loginByPassword. Logout and deregistration from settings must land on the login screen
 * with the session cleared, and a password change must sign out and accept the new password. The
 * car-control PIN is set or changed after an SMS code check: pinCodeCheck drives the car-control
 * page to the code screen, enters the code the backend issued and returns the next screen's
 * intent. typePin and newPin then fill the six-digit PIN screens. The last three tests check the
 * PIN confirm screen's own rules without any backend.
 */
package com.zalvolio.sitech.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvolio.sitech.AppTest;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.login.LoginNewActivity;
import com.zalvolio.sitech.module.login.MessageValidateActivity;
import com.zalvolio.sitech.module.login.SetPasswordActivity;
import com.zalvolio.sitech.module.main.MainActivity;
import com.zalvolio.sitech.module.setting.AboutActivity;
import com.zalvolio.sitech.module.setting.CarControlMainActivity;
import com.zalvolio.sitech.module.setting.CarNumberOldPasswordActivity;
import com.zalvolio.sitech.module.setting.CarNumberPasswordActivity;
import com.zalvolio.sitech.module.setting.CarNumberPasswordConfirmActivity;
import com.zalvolio.sitech.module.setting.SettingMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import app.session.UserInfoStore;
import common.PhoneUtils;
import server.AccountRoutes;
import server.BackendServer;

import static com.zalvolio.sitech.UserTap.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Session and password jobs of a signed-in user: logout from settings, password and car-control PIN changes. */
public class AccountTest extends AppTest {

    @Before
    public void setUp() {
        // Runs before each test, so every test begins from the app as LoginTest launches it.
        LoginTest.startApp();
    }

    @Test
    public void logoutFromSettingsClearsSession() throws Exception {
        BackendServer.area(AccountRoutes.class).signUp("13800000011", "secret123");
        assertNotNull(LoginTest.loginByPassword("13800000011", "secret123"));
        // The token is kept so the check below can look for it in the stored user info after
        // logout.
        String token = UserInfoStore.getInstance().getAccessToken();

        SettingMainActivity settings = Robolectric.buildActivity(SettingMainActivity.class).setup().get();
        View logout = settings.findViewById(R.id.id_tv_setting_Logout);
        assertEquals(View.VISIBLE, logout.getVisibility());
        tap(logout);

        // Logging out starts the login screen; asynchronous work gets up to 5 seconds.
        Intent next = waitForNextActivity(settings, 5000);
        assertNotNull(next);
        assertEquals(LoginNewActivity.class.getName(), next.getComponent().getClassName());
        // The session can clear after the screen change, so it is polled before the asserts.
        LoginTest.waitFor(() -> !UserInfoStore.getInstance().isLoggedIn(), 5000);
        assertFalse(UserInfoStore.getInstance().isLoggedIn());
        // The stored user info must no longer contain the old access token anywhere in its text.
        assertFalse(UserInfoStore.getInstance().loadStoredUserInfo().contains(token));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void deregistrationAsksThenSignsOut() throws Exception {
        BackendServer.area(AccountRoutes.class).signUp("13800000015", "secret123");
        assertNotNull(LoginTest.loginByPassword("13800000015", "secret123"));

        SettingMainActivity settings = Robolectric.buildActivity(SettingMainActivity.class).setup().get();
        settings.findViewById(R.id.unRegisterRv).performClick();
        // Deregistration first asks in a dialog; only confirming it leads on.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.id_btn_app_dialog_confirm));

        Intent next = waitForNextActivity(settings, 5000);
        assertEquals(LoginNewActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(UserInfoStore.getInstance().isLoggedIn());
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        BackendServer.area(AccountRoutes.class).signUp("13800000016", "secret123");
        assertNotNull(LoginTest.loginByPassword("13800000016", "secret123"));
        SettingMainActivity settings = Robolectric.buildActivity(SettingMainActivity.class).setup().get();
        settings.findViewById(R.id.id_relative_setting_About).performClick();

        // The about page is built from the intent settings started, so it gets whatever extras
        // settings passed.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // Idling the looper lets layout run, so the height check below sees a measured view.
        shadowOf(Looper.getMainLooper()).idle();
        TextView version = about.findViewById(R.id.id_tv_appVersion);
        assertTrue("the version is not shown", version.isShown() && version.getHeight() > 0);
        // The text must equal the version string resource formatted with the version PhoneUtils
        // reports.
        assertEquals(about.getString(R.string.string_About_AppVersion, PhoneUtils.getAppVersion()), version.getText().toString());
    }

    @Test
    public void changePasswordSignsOutAndNewPasswordWorks() throws Exception {
        BackendServer.area(AccountRoutes.class).signUp("13800000012", "secret123");
        assertNotNull(LoginTest.loginByPassword("13800000012", "secret123"));

        Intent intent = new Intent().putExtra("type", "type_change_pwd");
        SetPasswordActivity change = LoginTest.submitNewPassword(intent, "secret123", "changed123");
        Intent next = waitForNextActivity(change, 10000);
        assertNotNull("the change went nowhere", next);
        assertEquals(LoginNewActivity.class.getName(), next.getComponent().getClassName());
        // A changed password ends the session, so the old login is gone before the new password is
        // tried.
        assertFalse(UserInfoStore.getInstance().isLoggedIn());

        Intent home = LoginTest.loginByPassword("13800000012", "changed123");
        assertNotNull("the new password is refused", home);
        // Logging in again with the new password must reach the main screen.
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
    }

    /** Car-control settings -> PIN row -> SMS code check; returns the screen the check opens. */
    private static Intent pinCodeCheck(String mobile) throws Exception {
        CarControlMainActivity control = Robolectric.buildActivity(CarControlMainActivity.class).setup().get();
        control.findViewById(R.id.id_relative_number_pwd).performClick();
        // Clicking the PIN row starts the SMS check directly, so getNextStartedActivity reads it
        // without waiting.
        Intent validate = shadowOf(control).getNextStartedActivity();
        assertEquals(MessageValidateActivity.class.getName(), validate.getComponent().getClassName());
        MessageValidateActivity check = Robolectric.buildActivity(MessageValidateActivity.class, validate).setup().get();
        check.findViewById(R.id.id_btn_login_valid).performClick();
        AccountRoutes accounts = BackendServer.area(AccountRoutes.class);
        // The backend records each issued code per mobile number; the code request gets up to 10
        // seconds.
        LoginTest.waitFor(() -> accounts.lastCode(mobile) != null, 10000);
        ((EditText) check.findViewById(R.id.id_edt_login_vn)).setText(accounts.lastCode(mobile));
        check.findViewById(R.id.id_btn_sure).performClick();
        // In these tests the next screen is the new-PIN screen when no PIN is set and the old-PIN
        // screen when one is.
        Intent next = waitForNextActivity(check, 10000);
        assertNotNull("the code check went nowhere", next);
        return next;
    }

    /** Types six digits, one key at a time, into a PIN screen's input. */
    private static <T extends Activity> T typePin(Class<T> screen, Intent intent, String pin) {
        T page = Robolectric.buildActivity(screen, intent).setup().get();
        EditText input = page.findViewById(R.id.id_edt_custom_edit);
        for (char digit : pin.toCharArray()) {
            // Digits go in one at a time, so the screen reacts to each change as it would to
            // typing.
            input.append(String.valueOf(digit));
        }
        return page;
    }

    /** New PIN and its confirmation; returns the confirm screen after its button was clicked. */
    private static CarNumberPasswordConfirmActivity newPin(Intent intent, String pin, String confirm) {
        assertEquals(CarNumberPasswordActivity.class.getName(), intent.getComponent().getClassName());
        // Six digits on the new-PIN screen move on by themselves, with no button, to the confirm
        // screen.
        Intent next = shadowOf(typePin(CarNumberPasswordActivity.class, intent, pin)).getNextStartedActivity();
        assertEquals(CarNumberPasswordConfirmActivity.class.getName(), next.getComponent().getClassName());
        // The confirm screen is built from the intent the new-PIN screen started, which carries
        // the first entry for comparison.
        CarNumberPasswordConfirmActivity page = typePin(CarNumberPasswordConfirmActivity.class, next, confirm);
        page.findViewById(R.id.id_btn_inputNumber_pwd).performClick();
        return page;
    }

    @Test
    public void setCarControlPin() throws Exception {
        BackendServer.area(AccountRoutes.class).signUp("13800000013", "secret123");
        assertNotNull(LoginTest.loginByPassword("13800000013", "secret123"));

        CarNumberPasswordConfirmActivity confirm = newPin(pinCodeCheck("13800000013"), "246810", "246810");
        Intent back = waitForNextActivity(confirm, 10000);
        assertNotNull("setting the PIN went nowhere", back);
        // A matching confirmation returns to the car-control page.
        assertEquals(CarControlMainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(UserInfoStore.getInstance().getUser().isSecurityInit());
        // Both the local user flag and the backend's stored PIN must reflect the new value.
        assertTrue(BackendServer.area(AccountRoutes.class).controlPasswordIs("13800000013", "246810"));
    }

    @Test
    public void changeCarControlPin() throws Exception {
        AccountRoutes accounts = BackendServer.area(AccountRoutes.class);
        accounts.signUp("13800000014", "secret123");
        // A PIN stored before login makes the code check lead to the old-PIN screen.
        accounts.setControlPassword("13800000014", "135791");
        assertNotNull(LoginTest.loginByPassword("13800000014", "secret123"));

        Intent old = pinCodeCheck("13800000014");
        assertEquals(CarNumberOldPasswordActivity.class.getName(), old.getComponent().getClassName());
        // A correct old PIN moves on to the new-PIN screen without a button press.
        Intent next = shadowOf(typePin(CarNumberOldPasswordActivity.class, old, "135791")).getNextStartedActivity();
        Intent back = waitForNextActivity(newPin(next, "864200", "864200"), 10000);
        assertNotNull("changing the PIN went nowhere", back);
        assertEquals(CarControlMainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(accounts.controlPasswordIs("13800000014", "864200"));
    }

    @Test
    public void pinRowOpensTheCodeCheckWithTheCarFacePasswordOn() throws Exception {
        BackendServer.area(AccountRoutes.class).signUp("13800020002", "secret123");
        assertNotNull(LoginTest.loginByPassword("13800020002", "secret123"));
        // ProfileTest.certify must start a next screen within 10 seconds before the face row is
        // used.
        assertNotNull(waitForNextActivity(ProfileTest.certify("Zhang San"), 10000));
        CarControlMainActivity control = Robolectric.buildActivity(CarControlMainActivity.class).setup().get();
        control.findViewById(R.id.id_relative_fece_pwd).performClick();
        // Turning on the face password updates the user flag asynchronously, hence the wait.
        LoginTest.waitFor(() -> UserInfoStore.getInstance().getUser().isVehicleFaceInit(), 10000);
        assertTrue(UserInfoStore.getInstance().getUser().isVehicleFaceInit());

        // With the face password on, the PIN row still leads through the code check to the new-PIN
        // screen.
        assertEquals(CarNumberPasswordActivity.class.getName(), pinCodeCheck("13800020002").getComponent().getClassName());
    }

    @Test
    public void pinConfirmationMustMatch() {
        // The first PIN comes in as the "password" extra, and no backend is involved.
        Intent intent = new Intent().putExtra("password", "112233");
        CarNumberPasswordConfirmActivity confirm = typePin(CarNumberPasswordConfirmActivity.class, intent, "112234");
        confirm.findViewById(R.id.id_btn_inputNumber_pwd).performClick();
        // 112234 differs from 112233 in the last digit, so the page shows the mismatch toast and
        // starts nothing.
        assertEquals("新密码和确认密码不一致", LoginTest.toastText());
        assertNull(shadowOf(confirm).getNextStartedActivity());
    }

    @Test
    public void pinTypedTooLongCanBeTakenBack() {
        Intent intent = new Intent().putExtra("password", "112233");
        CarNumberPasswordConfirmActivity confirm = typePin(CarNumberPasswordConfirmActivity.class, intent, "11223344");
        EditText input = confirm.findViewById(R.id.id_edt_custom_edit);
        // Eight digits are typed; removing the characters at 7 and then 6 leaves 112233, and the
        // button must be enabled again.
        input.getText().delete(7, 8);
        input.getText().delete(6, 7);
        assertTrue(confirm.findViewById(R.id.id_btn_inputNumber_pwd).isEnabled());
    }

    @Test
    public void pinClearedAtOnceCanBeTypedAgain() {
        Intent intent = new Intent().putExtra("password", "112233");
        CarNumberPasswordConfirmActivity confirm = typePin(CarNumberPasswordConfirmActivity.class, intent, "998877");
        EditText input = confirm.findViewById(R.id.id_edt_custom_edit);
        // Clearing all text at once and retyping six digits must leave the button enabled, as
        // fresh typing does.
        input.getText().clear();
        for (char digit : "112233".toCharArray()) {
            input.append(String.valueOf(digit));
        }
        assertTrue(confirm.findViewById(R.id.id_btn_inputNumber_pwd).isEnabled());
    }
}
