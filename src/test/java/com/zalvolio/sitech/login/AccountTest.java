package com.zalvolio.sitech.login;

import android.content.Intent;
import android.view.View;

import com.zalvolio.sitech.AppTest;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.login.LoginNewActivity;
import com.zalvolio.sitech.module.login.SetPasswordActivity;
import com.zalvolio.sitech.module.main.MainActivity;
import com.zalvolio.sitech.module.setting.SettingMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import app.session.UserInfoStore;
import server.AccountRoutes;
import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Session and password jobs of a signed-in user: logout from settings, password and car-control PIN changes. */
public class AccountTest extends AppTest {

    @Before
    public void setUp() {
        LoginTest.startApp();
    }

    @Test
    public void logoutFromSettingsClearsSession() throws Exception {
        BackendServer.area(AccountRoutes.class).signUp("13800000011", "secret123");
        assertNotNull(LoginTest.loginByPassword("13800000011", "secret123"));
        String token = UserInfoStore.getInstance().getAccessToken2();

        SettingMainActivity settings = Robolectric.buildActivity(SettingMainActivity.class).setup().get();
        View logout = settings.findViewById(R.id.id_tv_setting_Logout);
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();

        Intent next = waitForNextActivity(settings, 5000);
        assertNotNull(next);
        assertEquals(LoginNewActivity.class.getName(), next.getComponent().getClassName());
        LoginTest.waitFor(() -> !UserInfoStore.getInstance().isLoggedIn(), 5000);
        assertFalse(UserInfoStore.getInstance().isLoggedIn());
        assertFalse(UserInfoStore.getInstance().loadStoredUserInfo().contains(token));
        assertTrue(settings.isFinishing());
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
        assertFalse(UserInfoStore.getInstance().isLoggedIn());

        Intent home = LoginTest.loginByPassword("13800000012", "changed123");
        assertNotNull("the new password is refused", home);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
    }
}
