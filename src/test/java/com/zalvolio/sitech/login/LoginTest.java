/*
 * Exercises the app's login routes under Robolectric: password, SMS-code sign-up and login, the
 * phone-number code screen, two third-party platforms, and re-login by code after the same account
 * signs in elsewhere. Each route is checked through the screen it starts, the session held in
 * UserInfoStore, and the backend's records. The package-level static helpers here are shared with
 * other tests: they reset the session, drive the login screen, read the app's custom toast, and
 * poll the main looper until a condition holds. Codes the backend sends are read back with
 * lastCode rather than from a message. Backend accounts are not cleared in setUp, so each test
 * uses its own mobile number.
 */
package com.zalvolio.sitech.login;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvolio.sitech.AppTest;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.UserTap;
import com.zalvolio.sitech.app.AppApplication;
import com.zalvolio.sitech.module.login.LoginActivity;
import com.zalvolio.sitech.module.login.LoginNewActivity;
import com.zalvolio.sitech.module.login.LoginPhoneActivity;
import com.zalvolio.sitech.module.login.LoginValidNumActivity;
import com.zalvolio.sitech.module.login.MessageValidateCodeActivity;
import com.zalvolio.sitech.module.login.ReLoginActivity;
import com.zalvolio.sitech.module.login.SetPasswordActivity;
import com.zalvolio.sitech.module.main.MainActivity;
import com.zalvolio.sitech.module.singlepage.DialogContainerActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.session.UserInfoStore;
import server.AccountRoutes;
import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Password and SMS-code login on LoginNewActivity against the backend stand-in. */
public class LoginTest extends AppTest {

    /** What the splash does once the privacy hint is accepted; the sandbox keeps singletons, so no session is left over. */
    static void startApp() {
        // initAll repeats the app setup the splash runs; logout then clears any user left in the
        // singleton store by an earlier test.
        AppApplication.getInstance2().initAll();
        UserInfoStore.getInstance().logout();
    }

    @Before
    public void setUp() {
        startApp();
    }

    /** Types mobile and password on the login screen, ticks the agreement and clicks login. */
    static LoginNewActivity submitPassword(String mobile, String password) {
        // A fresh login screen on each call, so text or mode changes from an earlier call do not
        // carry over.
        LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.id_edt_login_phone)).setText(mobile);
        ((EditText) login.findViewById(R.id.id_edt_login_pwd)).setText(password);
        ((CheckBox) login.findViewById(R.id.accept_checkbox)).setChecked(true);
        UserTap.tap(login.findViewById(R.id.id_btn_login));
        return login;
    }

    /** Signs mobile in by password through the login screen; returns the started activity's intent. */
    static Intent loginByPassword(String mobile, String password) throws Exception {
        // Waits up to 10 s for the next started screen; callers assert the result is non-null to
        // catch a login that went nowhere.
        return waitForNextActivity(submitPassword(mobile, password), 10000);
    }

    /** The text of the app's latest (custom view) toast, or null. */
    static String toastText() {
        // Returns null before any toast is shown; callers put the expected text first, as in
        // "x".equals(toastText()), so the null never throws.
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null
                : String.valueOf(((TextView) toast.getView().findViewById(cn.talririx.library.common.R.id.id_tv_toast_tip)).getText());
    }

    static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        // The deadline is measured in wall-clock time, not in the looper's simulated time.
        long end = System.currentTimeMillis() + millis;
        // The condition is checked before each pass, so a condition that already holds returns at
        // once; on timeout the method just returns, and callers assert afterwards.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each pass runs main-thread tasks due within 100 ms of simulated time, then sleeps 20
            // ms of real time so background threads can post their results; with 10000 ms the loop
            // makes at most about 500 passes, advancing the looper by up to roughly 50 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @Test
    public void passwordLoginOpensHomeAndStoresSession() throws Exception {
        // Registers through the backend directly, skipping the sign-up screens.
        BackendServer.area(AccountRoutes.class).signUp("13800000001", "secret123");

        Intent next = loginByPassword("13800000001", "secret123");
        assertNotNull("login went nowhere", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A non-empty access token shows the store holds the new session.
        String token = UserInfoStore.getInstance().getAccessToken();
        assertFalse(token.isEmpty());
        // what a restarted app reads back from storage
        assertTrue(UserInfoStore.getInstance().loadStoredUserInfo().contains(token));
    }

    /** The re-login screen's account login opens the login screen with the stored number, where the password signs in. */
    @Test
    public void reLoginByPasswordOpensHome() throws Exception {
        BackendServer.area(AccountRoutes.class).signUp("13800000006", "secret123");
        assertNotNull(loginByPassword("13800000006", "secret123"));
        // Built after the password login, so there is a stored number for it to offer.
        ReLoginActivity relogin = Robolectric.buildActivity(ReLoginActivity.class).setup().get();
        UserTap.tap(relogin.findViewById(R.id.id_btn_relogin_phone));

        // The login screen is started with the stored number in its intent, so only the password
        // is typed.
        Intent next = shadowOf(relogin).getNextStartedActivity();
        LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.id_edt_login_pwd)).setText("secret123");
        ((CheckBox) login.findViewById(R.id.accept_checkbox)).setChecked(true);
        UserTap.tap(login.findViewById(R.id.id_btn_login));
        Intent home = waitForNextActivity(login, 10000);
        assertNotNull("re-login went nowhere", home);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        BackendServer.area(AccountRoutes.class).signUp("13800000002", "secret123");

        LoginNewActivity login = submitPassword("13800000002", "wrong123");
        // The refusal shows up only in the toast, so the test waits on its text to know the
        // backend has answered.
        waitFor(() -> "账号或密码错误".equals(toastText()), 10000);
        assertEquals("账号或密码错误", toastText());
        // No next screen and no session: a wrong password leaves the user signed out.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(UserInfoStore.getInstance().isLoggedIn());
    }

    /** Types the new password (and the old one, if given) on SetPasswordActivity and clicks set. */
    static SetPasswordActivity submitNewPassword(Intent intent, String oldPassword, String password) {
        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class, intent).setup().get();
        // A null old password leaves that field empty, as when the first password is set after SMS
        // sign-up.
        if (oldPassword != null) {
            ((EditText) set.findViewById(R.id.id_edt_login_pwd_old)).setText(oldPassword);
        }
        ((EditText) set.findViewById(R.id.id_edt_login_pwd)).setText(password);
        ((EditText) set.findViewById(R.id.id_edt_login_pwd_confirm)).setText(password);
        UserTap.tap(set.findViewById(R.id.id_btn_set));
        return set;
    }

    @Test
    public void smsSignUpThenSetPasswordAndLogin() throws Exception {
        LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        // The register tab switches the login screen to code sign-up for a new number.
        UserTap.tap(login.findViewById(R.id.id_tv_register));
        ((EditText) login.findViewById(R.id.id_edt_login_phone)).setText("13800000003");
        UserTap.tap(login.findViewById(R.id.id_btn_login_valid));
        AccountRoutes accounts = BackendServer.area(AccountRoutes.class);
        // The backend records each code it sends; waiting for it confirms the request arrived
        // before the code is typed.
        waitFor(() -> accounts.lastCode("13800000003") != null, 10000);
        ((EditText) login.findViewById(R.id.id_edt_login_vn)).setText(accounts.lastCode("13800000003"));
        ((CheckBox) login.findViewById(R.id.accept_checkbox)).setChecked(true);
        login.findViewById(R.id.id_btn_login).performClick();

        Intent next = waitForNextActivity(login, 10000);
        assertNotNull("sign-up went nowhere", next);
        assertEquals(SetPasswordActivity.class.getName(), next.getComponent().getClassName());
        // Code sign-up already holds a session before any password is set.
        assertTrue(UserInfoStore.getInstance().isLoggedIn());

        Intent home = waitForNextActivity(submitNewPassword(next, null, "newpass123"), 10000);
        assertNotNull("setting the password went nowhere", home);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Logging out and back in with the new password proves the backend stored it.
        UserInfoStore.getInstance().logout();
        assertEquals(MainActivity.class.getName(), loginByPassword("13800000003", "newpass123").getComponent().getClassName());
    }

    @Test
    public void wrongSmsCodeIsRefused() throws Exception {
        BackendServer.area(AccountRoutes.class).signUp("13800000004", "secret123");
        LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        // Switches to code login for an account that already exists.
        UserTap.tap(login.findViewById(R.id.sms_login));
        ((EditText) login.findViewById(R.id.id_edt_login_phone)).setText("13800000004");
        login.findViewById(R.id.id_btn_login_valid).performClick();
        AccountRoutes accounts = BackendServer.area(AccountRoutes.class);
        waitFor(() -> accounts.lastCode("13800000004") != null, 10000);
        // Picks a code that cannot match: "111111" if the real code is "000000", otherwise
        // "000000".
        String wrong = accounts.lastCode("13800000004").equals("000000") ? "111111" : "000000";
        ((EditText) login.findViewById(R.id.id_edt_login_vn)).setText(wrong);
        ((CheckBox) login.findViewById(R.id.accept_checkbox)).setChecked(true);
        login.findViewById(R.id.id_btn_login).performClick();

        waitFor(() -> "验证码错误".equals(toastText()), 10000);
        assertEquals("验证码错误", toastText());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(UserInfoStore.getInstance().isLoggedIn());
    }

    /** The phone-number login: the number, then the code texted on opening the code screen, signs in. */
    @Test
    public void phoneNumberLoginSignsInWithTheTextedCode() throws Exception {
        LoginPhoneActivity phone = Robolectric.buildActivity(LoginPhoneActivity.class).setup().get();
        ((EditText) phone.findViewById(R.id.id_edt_login_phone)).setText("13800020001");
        // The intent started here is built into the code screen below.
        phone.findViewById(R.id.id_btn_login_phone).performClick();
        Intent next = shadowOf(phone).getNextStartedActivity();
        assertEquals(LoginValidNumActivity.class.getName(), next.getComponent().getClassName());

        LoginValidNumActivity check = Robolectric.buildActivity(LoginValidNumActivity.class, next).setup().get();
        AccountRoutes accounts = BackendServer.area(AccountRoutes.class);
        // The code is requested only once LoginValidNumActivity is set up, so the wait comes after
        // building it.
        waitFor(() -> accounts.lastCode("13800020001") != null, 10000);
        ((EditText) check.findViewById(R.id.id_edt_login_vn)).setText(accounts.lastCode("13800020001"));
        check.findViewById(R.id.id_btn_login_valid).performClick();

        Intent home = waitForNextActivity(check, 10000);
        assertNotNull("the code check went nowhere", home);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The number signs in without any prior sign-up, and the session holds that number.
        assertEquals("13800020001", UserInfoStore.getInstance().getUser().getMobile());
    }

    /** Login screen with the platform's app installed and the agreement ticked as given; clicks the platform's icon. */
    private static LoginNewActivity clickPlatform(String appPackage, int icon, boolean agreed) {
        // Installing a package under this name makes the platform's app appear present to the
        // login screen.
        PackageInfo app = new PackageInfo();
        app.packageName = appPackage;
        shadowOf(AppApplication.getInstance2().getPackageManager()).installPackage(app);
        LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.accept_checkbox)).setChecked(agreed);
        // The checkbox is set before the tap, because the tap handler checks the agreement.
        UserTap.tap(login.findViewById(icon));
        return login;
    }

    private static LoginNewActivity clickWeChat(boolean agreed) {
        // Package name the platform's app is installed under.
        return clickPlatform("com.tencent.mm", R.id.id_iv_wx, agreed);
    }

    @Test
    public void weChatLoginOpensHomeWithTheSameAccountEachTime() throws Exception {
        Intent home = waitForNextActivity(clickWeChat(true), 10000);
        assertNotNull("WeChat login went nowhere", home);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Saved so it can be compared with the user id from the second login.
        String userId = UserInfoStore.getInstance().getUser().getUserId();
        assertTrue(UserInfoStore.getInstance().loadStoredUserInfo().contains(UserInfoStore.getInstance().getAccessToken()));

        UserInfoStore.getInstance().logout();
        // After logout, a second login through the same platform must map to the same account.
        assertNotNull(waitForNextActivity(clickWeChat(true), 10000));
        assertEquals(userId, UserInfoStore.getInstance().getUser().getUserId());
    }

    @Test
    public void weChatLoginNeedsAgreement() throws Exception {
        LoginNewActivity login = clickWeChat(false);
        // The refusal is shown without waiting on anything else, so one idle of the main looper is
        // enough to post the toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请同意服务条款", toastText());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(UserInfoStore.getInstance().isLoggedIn());
    }

    /** QQ takes its own branch: profile fetched at once (no SDK init, nothing after the de-auth) and the tencent sign-in. */
    @Test
    public void qqLoginOpensHomeWithTheSameAccountEachTime() throws Exception {
        Intent home = waitForNextActivity(clickPlatform("com.tencent.mobileqq", R.id.id_iv_qq, true), 10000);
        assertNotNull("QQ login went nowhere", home);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // On this route the mobile field holds a platform-prefixed identifier rather than a phone
        // number.
        assertTrue(UserInfoStore.getInstance().getUser().getMobile().startsWith("tencent:"));
        String userId = UserInfoStore.getInstance().getUser().getUserId();

        UserInfoStore.getInstance().logout();
        assertNotNull(waitForNextActivity(clickPlatform("com.tencent.mobileqq", R.id.id_iv_qq, true), 10000));
        assertEquals(userId, UserInfoStore.getInstance().getUser().getUserId());
    }

    /** A kick (same account signed in elsewhere) -> DialogContainerActivity -> re-login by SMS code -> home. */
    @Test
    public void kickedUserLogsInAgainByCode() throws Exception {
        AccountRoutes accounts = BackendServer.area(AccountRoutes.class);
        accounts.signUp("13800000005", "secret123");
        assertNotNull(loginByPassword("13800000005", "secret123"));
        // Kept to show that the re-login issues a different token.
        String kickedToken = UserInfoStore.getInstance().getAccessToken();
        // The backend now treats the earlier session as replaced, so the app's next authenticated
        // request is refused.
        accounts.signInElsewhere("13800000005");

        // The request made through ProfileTest.certify meets that refusal, and the app answers by
        // starting the prompt screen whose intent is awaited here.
        Intent kick = waitForNextActivity(ProfileTest.certify("Wang Wu"), 10000);
        assertNotNull("no kick dialog", kick);
        // the app signs out on its network thread once it has posted the prompt
        waitFor(() -> !UserInfoStore.getInstance().isLoggedIn(), 10000);
        assertFalse(UserInfoStore.getInstance().isLoggedIn());
        // The prompt intent is built into its own activity, which shows the dialog whose OK leads
        // to re-login by code.
        DialogContainerActivity prompt = Robolectric.buildActivity(DialogContainerActivity.class, kick).setup().get();
        UserTap.tap(ShadowDialog.getLatestDialog().findViewById(R.id.id_btn_dialog_ok));
        Intent relogin = shadowOf(prompt).getNextStartedActivity();
        assertEquals(MessageValidateCodeActivity.class.getName(), relogin.getComponent().getClassName());

        MessageValidateCodeActivity page = Robolectric.buildActivity(MessageValidateCodeActivity.class, relogin).setup().get();
        waitFor(() -> accounts.lastCode("13800000005") != null, 10000); // sent on opening
        EditText code = page.findViewById(R.id.id_edt_login_vn);
        // Dropping the first character leaves five digits, so "123456" becomes "23456", and the
        // confirm button must stay disabled.
        code.setText(accounts.lastCode("13800000005").substring(1));
        assertFalse("a 5-digit code was accepted", page.findViewById(R.id.id_btn_sure).isEnabled());
        code.setText(accounts.lastCode("13800000005"));
        // The full code enables the button, and the click submits it.
        page.findViewById(R.id.id_btn_sure).performClick();

        Intent home = waitForNextActivity(page, 10000);
        assertNotNull("re-login went nowhere", home);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("13800000005", UserInfoStore.getInstance().getUser().getMobile());
        // The new session has a token different from the one that was kicked out.
        assertFalse(kickedToken.equals(UserInfoStore.getInstance().getAccessToken()));
    }

    /** Code login and back on the login screen: the button reads login, and the register link comes back. */
    @Test
    public void switchingToCodeLoginAndBackKeepsRegisterLink() {
        LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        // Code mode changes the register link; switching back must restore it.
        UserTap.tap(login.findViewById(R.id.sms_login));
        assertEquals("登录", ((TextView) login.findViewById(R.id.id_btn_login)).getText().toString());
        // account_login_text_frame returns the screen to password mode.
        UserTap.tap(login.findViewById(R.id.account_login_text_frame));
        assertEquals(View.VISIBLE, login.findViewById(R.id.id_tv_register).getVisibility());
    }

    /** The older login screen spaces the number as it is typed; clearing a number that ends in a space empties the field. */
    @Test
    public void clearingSpacedPhoneNumberEmptiesField() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = login.findViewById(R.id.id_edt_login_phone);
        // The field's formatter adds a space after the third digit, so "138" reads back as "138 ".
        phone.setText("138");
        assertEquals("138 ", phone.getText().toString());
        // Clearing must not leave the formatter's space behind.
        phone.setText("");
        assertEquals("", phone.getText().toString());
    }
}
