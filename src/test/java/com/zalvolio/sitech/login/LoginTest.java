package com.zalvolio.sitech.login;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zalvolio.sitech.AppTest;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.login.LoginNewActivity;
import com.zalvolio.sitech.module.login.SetPasswordActivity;
import com.zalvolio.sitech.module.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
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

    /** Signs mobile in by password through the login screen; returns the started activity's intent. */
    static Intent loginByPassword(String mobile, String password) throws Exception {
        LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.id_edt_login_phone)).setText(mobile);
        ((EditText) login.findViewById(R.id.id_edt_login_pwd)).setText(password);
        ((CheckBox) login.findViewById(R.id.accept_checkbox)).setChecked(true);
        login.findViewById(R.id.id_btn_login).performClick();
        return waitForNextActivity(login, 10000);
    }

    static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @Test
    public void passwordLoginOpensHomeAndStoresSession() throws Exception {
        BackendServer.area(AccountRoutes.class).signUp("13800000001", "secret123");

        Intent next = loginByPassword("13800000001", "secret123");
        assertNotNull("login went nowhere", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        String token = UserInfoStore.getInstance().getAccessToken2();
        assertFalse(token.isEmpty());
        // what a restarted app reads back from storage
        assertTrue(UserInfoStore.getInstance().loadStoredUserInfo().contains(token));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        BackendServer.area(AccountRoutes.class).signUp("13800000002", "secret123");

        assertNull(loginByPassword("13800000002", "wrong123"));
        assertFalse(UserInfoStore.getInstance().isLoggedIn());
        assertEquals("wrong account or password", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void smsSignUpThenSetPassword() throws Exception {
        LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        login.findViewById(R.id.id_tv_register).performClick();
        ((EditText) login.findViewById(R.id.id_edt_login_phone)).setText("13800000003");
        login.findViewById(R.id.id_btn_login_valid).performClick();
        AccountRoutes accounts = BackendServer.area(AccountRoutes.class);
        waitFor(() -> accounts.lastCode("13800000003") != null, 10000);
        ((EditText) login.findViewById(R.id.id_edt_login_vn)).setText(accounts.lastCode("13800000003"));
        ((CheckBox) login.findViewById(R.id.accept_checkbox)).setChecked(true);
        login.findViewById(R.id.id_btn_login).performClick();

        Intent next = waitForNextActivity(login, 10000);
        assertNotNull("sign-up went nowhere", next);
        assertEquals(SetPasswordActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(UserInfoStore.getInstance().isLoggedIn());
    }

    @Test
    public void wrongSmsCodeIsRefused() throws Exception {
        BackendServer.area(AccountRoutes.class).signUp("13800000004", "secret123");
        LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        login.findViewById(R.id.sms_login).performClick();
        ((EditText) login.findViewById(R.id.id_edt_login_phone)).setText("13800000004");
        login.findViewById(R.id.id_btn_login_valid).performClick();
        AccountRoutes accounts = BackendServer.area(AccountRoutes.class);
        waitFor(() -> accounts.lastCode("13800000004") != null, 10000);
        String wrong = accounts.lastCode("13800000004").equals("000000") ? "111111" : "000000";
        ((EditText) login.findViewById(R.id.id_edt_login_vn)).setText(wrong);
        ((CheckBox) login.findViewById(R.id.accept_checkbox)).setChecked(true);
        login.findViewById(R.id.id_btn_login).performClick();

        assertNull(waitForNextActivity(login, 3000));
        assertFalse(UserInfoStore.getInstance().isLoggedIn());
        assertEquals("wrong verification code", ShadowToast.getTextOfLatestToast());
    }
}
