/*
 * Tests password recovery from LoginNewActivity. findPasswordBy walks from the login screen to
 * FindPasswordActivity and taps one of its options. Each test then fills the screen that option
 * opened and proves the new password by logging in with it. The car-owner cases reuse
 * ProfileTest.certifiedOwner and log out before recovering. ownerCheck fills CarInfoCheckActivity
 * with a mobile, ProfileTest.CARD_ID and a VIN ending.
 */
package com.zalvolio.sitech.login;

import android.content.Intent;
import android.widget.EditText;

import com.zalvolio.sitech.AppTest;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.UserTap;
import com.zalvolio.sitech.module.login.CarInfoCheckActivity;
import com.zalvolio.sitech.module.login.FindPasswordActivity;
import com.zalvolio.sitech.module.login.LoginNewActivity;
import com.zalvolio.sitech.module.login.MessageValidateActivity;
import com.zalvolio.sitech.module.login.SetPasswordActivity;
import com.zalvolio.sitech.module.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import app.session.UserInfoStore;
import server.AccountRoutes;
import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Forgotten password: found again by an SMS code or by the car owner's ID card and VIN, from the login screen. */
public class RecoveryTest extends AppTest {

    @Before
    public void setUp() {
        LoginTest.startApp();
    }

    /** Login screen -> "forgot password" -> FindPasswordActivity, then one of its two ways. */
    private static Intent findPasswordBy(int way) throws Exception {
        LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        UserTap.tap(login.findViewById(R.id.pwd_forget));
        Intent find = shadowOf(login).getNextStartedActivity();
        assertEquals(FindPasswordActivity.class.getName(), find.getComponent().getClassName());
        FindPasswordActivity page = Robolectric.buildActivity(FindPasswordActivity.class, find).setup().get();
        page.findViewById(way).performClick();
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void findPasswordBySmsCode() throws Exception {
        // The account is only signed up, never logged in, before recovery starts.
        BackendServer.area(AccountRoutes.class).signUp("13800000021", "secret123");
        Intent validate = findPasswordBy(R.id.id_tv_message);
        assertEquals(MessageValidateActivity.class.getName(), validate.getComponent().getClassName());

        MessageValidateActivity page = Robolectric.buildActivity(MessageValidateActivity.class, validate).setup().get();
        ((EditText) page.findViewById(R.id.id_edt_login_phone)).setText("13800000021");
        // The number is typed before sending, and the code the server records for it is typed back
        // before the confirm tap.
        page.findViewById(R.id.id_btn_login_valid).performClick();
        AccountRoutes accounts = BackendServer.area(AccountRoutes.class);
        LoginTest.waitFor(() -> accounts.lastCode("13800000021") != null, 10000);
        ((EditText) page.findViewById(R.id.id_edt_login_vn)).setText(accounts.lastCode("13800000021"));
        page.findViewById(R.id.id_btn_sure).performClick();

        // A correct code opens SetPasswordActivity. Submitting the new password there must lead
        // back to LoginNewActivity within 10 s.
        Intent set = waitForNextActivity(page, 10000);
        assertNotNull("the code check went nowhere", set);
        assertEquals(SetPasswordActivity.class.getName(), set.getComponent().getClassName());
        Intent back = waitForNextActivity(LoginTest.submitNewPassword(set, null, "found1234"), 10000);
        assertNotNull("the reset went nowhere", back);
        assertEquals(LoginNewActivity.class.getName(), back.getComponent().getClassName());

        // Reaching MainActivity with the new password proves the server stored it.
        assertEquals(MainActivity.class.getName(), LoginTest.loginByPassword("13800000021", "found1234").getComponent().getClassName());
    }

    @Test
    public void findPasswordByCarOwnerInfo() throws Exception {
        String vin = ProfileTest.certifiedOwner("13800000022", "secret123");
        // certifiedOwner left the account logged in. Logging out first means recovery starts
        // signed out.
        UserInfoStore.getInstance().logout();
        Intent check = findPasswordBy(R.id.id_tv_car_validate);
        assertEquals(CarInfoCheckActivity.class.getName(), check.getComponent().getClassName());

        // Enters the VIN's last six characters, 000022 for this number.
        CarInfoCheckActivity page = ownerCheck(check, "13800000022", vin.substring(11));
        Intent set = waitForNextActivity(page, 10000);
        assertNotNull("the owner check went nowhere", set);
        Intent back = waitForNextActivity(LoginTest.submitNewPassword(set, null, "byvin1234"), 10000);
        assertNotNull("the reset went nowhere", back);
        assertEquals(LoginNewActivity.class.getName(), back.getComponent().getClassName());

        assertEquals(MainActivity.class.getName(), LoginTest.loginByPassword("13800000022", "byvin1234").getComponent().getClassName());
    }

    @Test
    public void ownerCheckRefusesAnotherVin() throws Exception {
        // Set up so that only the VIN is wrong. 999999 is not the last six of this account's VIN
        // (000023), while the card id matches.
        ProfileTest.certifiedOwner("13800000023", "secret123");
        UserInfoStore.getInstance().logout();

        // A bare Intent is enough, because the form's fields carry all the input.
        CarInfoCheckActivity page = ownerCheck(new Intent(), "13800000023", "999999");
        String refused = "身份证号或车架号与账号不符";
        LoginTest.waitFor(() -> refused.equals(LoginTest.toastText()), 10000);
        assertEquals(refused, LoginTest.toastText());
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    /**
     * Builds CarInfoCheckActivity from the given Intent, fills mobile, CARD_ID and VIN ending, and
     * submits without waiting. Callers wait on the returned page.
     */
    private static CarInfoCheckActivity ownerCheck(Intent intent, String mobile, String vinEnd) {
        CarInfoCheckActivity page = Robolectric.buildActivity(CarInfoCheckActivity.class, intent).setup().get();
        ((EditText) page.findViewById(R.id.id_edt_phone)).setText(mobile);
        ((EditText) page.findViewById(R.id.id_edt_cardid)).setText(ProfileTest.CARD_ID);
        ((EditText) page.findViewById(R.id.id_edt_vin)).setText(vinEnd);
        page.findViewById(R.id.id_btn_login).performClick();
        return page;
    }

    @Test
    public void setPasswordChecksConfirmation() {
        UserInfoStore.getInstance().logout();
        // Opened with type set to type_set_pwd. The mismatch toast is asserted right after the
        // click, with no wait.
        Intent intent = new Intent().putExtra("type", "type_set_pwd");
        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class, intent).setup().get();
        ((EditText) set.findViewById(R.id.id_edt_login_pwd)).setText("first1234");
        ((EditText) set.findViewById(R.id.id_edt_login_pwd_confirm)).setText("other1234");
        set.findViewById(R.id.id_btn_set).performClick();
        assertEquals("密码和确认密码不一致", LoginTest.toastText());
    }
}
