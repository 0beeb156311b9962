/*
 * Logs in through LoginNewActivity's form and checks that the session outlives a process restart.
 * A second UserInfoStore built through its non-public constructor plays the new process: it reads
 * the saved user from preferences on its first getUser. Logging out of it leaves a further fresh
 * store with no signed-in user.
 */
package com.zalvolio.sitech.core;

import android.widget.CheckBox;
import android.widget.EditText;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.UserBeanV1;
import com.zalvolio.sitech.module.login.LoginNewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Constructor;

import app.session.UserInfoStore;
import server.AccountRoutes;
import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class SessionTest extends SignedInTest {

    @Test
    public void passwordLoginStoresTheSessionThatARestartReadsBack() throws Exception {
        BackendServer.area(AccountRoutes.class).signUp("13800002001", "secret123");
        // The account must exist before the form is filled, since this test logs in by password.
        LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.id_edt_login_phone)).setText("13800002001");
        ((EditText) login.findViewById(R.id.id_edt_login_pwd)).setText("secret123");
        ((CheckBox) login.findViewById(R.id.accept_checkbox)).setChecked(true);
        login.findViewById(R.id.id_btn_login).performClick();
        // A successful login starts another screen; null means none started within 10 s.
        assertNotNull("the login went nowhere", waitForNextActivity(login, 10000));
        assertTrue(UserInfoStore.getInstance().isLoggedIn());
        String token = UserInfoStore.getInstance().getAccessToken();

        // a new process: a fresh store reads the user back from the preferences
        Constructor<UserInfoStore> constructor = UserInfoStore.class.getDeclaredConstructor();
        // The constructor is not public, so access is opened before each new store is made.
        constructor.setAccessible(true);
        UserInfoStore restarted = constructor.newInstance();
        assertFalse(restarted.isLoggedIn()); // nothing cached before the first read
        // This first read loads the saved user and its credential from the preferences.
        UserBeanV1 user = restarted.getUser();
        assertEquals("13800002001", user.getMobile());
        assertEquals(token, restarted.getAccessToken());
        assertFalse(user.getCredential().getRefreshToken().isEmpty());

        restarted.logout();
        UserInfoStore afterLogout = constructor.newInstance();
        // The read comes before the check, so a false result means no user was loaded, not merely
        // that nothing was read yet.
        afterLogout.getUser();
        assertFalse(afterLogout.isLoggedIn());
    }
}
