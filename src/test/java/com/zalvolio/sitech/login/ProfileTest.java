/*
 * Drives the signed-in account screens end to end against BackendServer. Each test signs a number
 * up through AccountRoutes and logs in through LoginTest, then builds each screen with Robolectric
 * from the Intent the previous screen started, types into its fields and taps its buttons. Codes
 * the app asks the server to send are read back with lastCode, keyed by mobile number or e-mail
 * address. The account's stored state is checked with profileValue. certify, certifiedOwner,
 * sendCode and CARD_ID are package-visible so RecoveryTest can reuse them to set up a certified
 * owner with a bound car.
 */
package com.zalvolio.sitech.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvolio.sitech.AppTest;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.UserTap;
import com.zalvolio.sitech.module.login.CarInfoCheckActivity2;
import com.zalvolio.sitech.module.login.EmailInfoActivity;
import com.zalvolio.sitech.module.login.LoginNewActivity;
import com.zalvolio.sitech.module.login.MessageValidateActivity;
import com.zalvolio.sitech.module.login.MessageValidateActivity2;
import com.zalvolio.sitech.module.login.SetEmailActivity;
import com.zalvolio.sitech.module.main.MainActivity;
import com.zalvolio.sitech.module.mobile.MobileValidActivity;
import com.zalvolio.sitech.module.setting.AccountCertificationActivity;
import com.zalvolio.sitech.module.setting.AccountCertificationResultActivity;
import com.zalvolio.sitech.module.setting.ChangeMobileActivity;
import com.zalvolio.sitech.module.setting.ChangeMobileInputActivity;
import com.zalvolio.sitech.module.setting.ShowChangePhoneSuccessActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import app.api.AccountApi;
import app.api.VehicleControlApi;
import common.ResultCallback;
import server.AccountRoutes;
import server.BackendServer;
import server.CarRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A signed-in user's account: real-name certification, change of mobile, e-mail. */
public class ProfileTest extends AppTest {
    /**
     * Card number typed into every certification and owner check here and in RecoveryTest.
     * certificationShowsMaskedResult expects it unmasked in the profile's cardId, and on screen
     * with only its first and last characters kept.
     */
    static final String CARD_ID = "110101199003074518";

    @Before
    public void setUp() {
        LoginTest.startApp();
    }

    /**
     * Looks up the AccountRoutes area of BackendServer on each call instead of holding it in a
     * field.
     */
    private static AccountRoutes accounts() {
        return BackendServer.area(AccountRoutes.class);
    }

    /** Certifies the signed-in user with CARD_ID on AccountCertificationActivity; returns the screen. */
    static AccountCertificationActivity certify(String realName) {
        // The screen is built and set up, and both fields are filled before the submit tap,
        // because a freshly set-up screen starts with submit disabled (see
        // certificationWaitsForNameAndCardId). Callers pass the returned activity to
        // waitForNextActivity.
        AccountCertificationActivity cert = Robolectric.buildActivity(AccountCertificationActivity.class).setup().get();
        ((EditText) cert.findViewById(R.id.id_edt_cert_realName_content)).setText(realName);
        ((EditText) cert.findViewById(R.id.id_edt_cert_user_cardID)).setText(CARD_ID);
        UserTap.tap(cert.findViewById(R.id.id_btn_account_cert_submit));
        return cert;
    }

    /** Signs a new account in, certifies it and binds a car through the app's own requests; returns the VIN. */
    static String certifiedOwner(String mobile, String password) throws Exception {
        // Signs up and logs in first, because certify acts on the signed-in account. Each
        // assertion stops the setup at the first step that fails.
        accounts().signUp(mobile, password);
        assertNotNull(LoginTest.loginByPassword(mobile, password));
        // Waits up to 10 s for certification to open its next screen, so the profile is certified
        // before the car is bound.
        assertNotNull(waitForNextActivity(certify("Zhang San"), 10000));
        // The VIN is a fixed 10-character prefix plus the mobile from index 4. For 13800000034
        // that gives LSJA24U62K0000034, 17 characters, so each number gets its own car, and
        // vin.substring(11) later yields its last six, 000034.
        String vin = "LSJA24U62K" + mobile.substring(4);
        String code = sendCode(mobile);
        // The bind request goes through VehicleControlApi with a code just sent to the same
        // mobile. await returns only after the success callback, so the CarRoutes lookup below
        // sees the binding.
        await(callback -> VehicleControlApi.bindVehicle(mobile, vin, code, callback));
        assertNotNull("car not bound", BackendServer.area(CarRoutes.class).car(vin));
        return vin;
    }

    /** Has the stand-in text a code to mobile through the app's own request; returns the code. */
    static String sendCode(String mobile) throws Exception {
        // Sends through AccountApi with the fixed template id SID001 and waits for the success
        // answer, so the code read next is the one this request produced.
        await(callback -> AccountApi.sendSmsCaptcha(mobile, "SID001", callback));
        return accounts().lastCode(mobile);
    }

    /** Runs an app request and idles the main looper until it answered. */
    private static void await(Consumer<ResultCallback> request) throws Exception {
        // The anonymous callback and the waitFor lambda can only capture effectively final locals,
        // so they share the answer through an AtomicReference.
        AtomicReference<Object> answer = new AtomicReference<>();
        request.accept(new ResultCallback() {
            // Only onSuccess is overridden, so only a non-null success result ends the wait below.
            @Override
            public void onSuccess(Object result) {
                answer.set(result);
            }
        });
        LoginTest.waitFor(() -> answer.get() != null, 10000);
    }

    @Test
    public void certificationShowsMaskedResult() throws Exception {
        // Each test uses a number of its own, so accounts and codes looked up by number stay apart
        // from the other tests'.
        accounts().signUp("13800000031", "secret123");
        assertNotNull(LoginTest.loginByPassword("13800000031", "secret123"));

        // Certification must open AccountCertificationResultActivity. The result screen is built
        // from that Intent, so it gets the extras the app passed.
        Intent result = waitForNextActivity(certify("Li Si"), 10000);
        assertNotNull("certification went nowhere", result);
        assertEquals(AccountCertificationResultActivity.class.getName(), result.getComponent().getClassName());
        AccountCertificationResultActivity page = Robolectric.buildActivity(AccountCertificationResultActivity.class, result).setup().get();
        // The name given to certify has five characters and is expected as four stars plus its
        // last letter. The card is expected as its first digit, sixteen stars and its last digit,
        // 18 characters like CARD_ID.
        assertEquals("****i", ((TextView) page.findViewById(R.id.id_tv_cert_userRealName)).getText().toString());
        assertEquals("1****************8", ((TextView) page.findViewById(R.id.id_tv_cert_user_cardID)).getText().toString());
        // The server profile must hold the unmasked values: authInit true and cardId equal to
        // CARD_ID.
        assertEquals(true, accounts().profileValue("13800000031", "authInit"));
        assertEquals(CARD_ID, accounts().profileValue("13800000031", "cardId"));
    }

    @Test
    public void certificationWaitsForNameAndCardId() {
        // No sign-up or login is needed. The check is only that a set-up screen, with both fields
        // empty, starts with submit disabled.
        AccountCertificationActivity cert = Robolectric.buildActivity(AccountCertificationActivity.class).setup().get();
        assertFalse(cert.findViewById(R.id.id_btn_account_cert_submit).isEnabled());
    }

    /** Types a new mobile and its code on ChangeMobileInputActivity and submits; the success screen then signs out. */
    private static void enterNewMobile(Intent input, String newMobile) throws Exception {
        // Fails at once if the previous step opened another screen. The page is built from that
        // Intent, so extras such as the proven old number reach it.
        assertEquals(ChangeMobileInputActivity.class.getName(), input.getComponent().getClassName());
        ChangeMobileInputActivity page = Robolectric.buildActivity(ChangeMobileInputActivity.class, input).setup().get();
        ((EditText) page.findViewById(R.id.id_edt_userMobilePhone)).setText(newMobile);
        // The send tap texts the new number. The wait polls up to 10 s until the server holds a
        // code for it, and that code is typed before submitting.
        UserTap.tap(page.findViewById(R.id.id_btn_userMobilePhone_Valid));
        LoginTest.waitFor(() -> accounts().lastCode(newMobile) != null, 10000);
        ((EditText) page.findViewById(R.id.id_edt_change_mobile_vn)).setText(accounts().lastCode(newMobile));
        UserTap.tap(page.findViewById(R.id.id_btn_change_mobile_input));

        // Submitting must open ShowChangePhoneSuccessActivity within 10 s. Its next button must
        // then lead to LoginNewActivity within 5 s.
        Intent success = waitForNextActivity(page, 10000);
        assertNotNull("the change went nowhere", success);
        assertEquals(ShowChangePhoneSuccessActivity.class.getName(), success.getComponent().getClassName());
        ShowChangePhoneSuccessActivity done = Robolectric.buildActivity(ShowChangePhoneSuccessActivity.class, success).setup().get();
        UserTap.tap(done.findViewById(R.id.next));
        assertEquals(LoginNewActivity.class.getName(), waitForNextActivity(done, 5000).getComponent().getClassName());
    }

    @Test
    public void changeMobileByOldNumberCode() throws Exception {
        accounts().signUp("13800000032", "secret123");
        assertNotNull(LoginTest.loginByPassword("13800000032", "secret123"));
        ChangeMobileActivity change = Robolectric.buildActivity(ChangeMobileActivity.class).setup().get();
        UserTap.tap(change.findViewById(R.id.id_btn_change_mobile));
        // The by-old-number button starts MessageValidateActivity2 directly, so its Intent is read
        // from the shadow without waiting.
        Intent validate = shadowOf(change).getNextStartedActivity();
        assertEquals(MessageValidateActivity2.class.getName(), validate.getComponent().getClassName());

        // the old number is texted as soon as the screen opens
        MessageValidateActivity2 old = Robolectric.buildActivity(MessageValidateActivity2.class, validate).setup().get();
        // No tap comes before this wait. The code that arrives is typed into the check field as
        // proof of the old number.
        LoginTest.waitFor(() -> accounts().lastCode("13800000032") != null, 10000);
        ((EditText) old.findViewById(R.id.id_edt_check_mobile_vn)).setText(accounts().lastCode("13800000032"));
        UserTap.tap(old.findViewById(R.id.id_btn_check_mobile_input));
        // A passed check starts the input screen. Its Intent goes to enterNewMobile, which asserts
        // it is ChangeMobileInputActivity.
        Intent input = waitForNextActivity(old, 10000);
        assertNotNull("the old number's code went nowhere", input);

        enterNewMobile(input, "13800000040");
        // The unchanged password now signs in under the new number and reaches MainActivity.
        assertEquals(MainActivity.class.getName(), LoginTest.loginByPassword("13800000040", "secret123").getComponent().getClassName());
        // no account is left under the old number
        assertNull(accounts().profileValue("13800000032", "authInit"));
    }

    @Test
    public void changeMobileByCarOwnerCheck() throws Exception {
        // certifiedOwner provides what this path checks: a certified card id and a bound car whose
        // VIN ending the owner form asks for.
        String vin = certifiedOwner("13800000034", "secret123");
        ChangeMobileActivity change = Robolectric.buildActivity(ChangeMobileActivity.class).setup().get();
        UserTap.tap(change.findViewById(R.id.id_btn_change_mobile_by_info));
        Intent check = shadowOf(change).getNextStartedActivity();
        assertEquals(CarInfoCheckActivity2.class.getName(), check.getComponent().getClassName());

        CarInfoCheckActivity2 owner = Robolectric.buildActivity(CarInfoCheckActivity2.class, check).setup().get();
        ((EditText) owner.findViewById(R.id.id_card)).setText(CARD_ID);
        ((EditText) owner.findViewById(R.id.id_vin)).setText(vin.substring(11));
        // The form gets CARD_ID and the VIN's last six characters, 000034 for this number, and is
        // submitted with a plain performClick.
        owner.findViewById(R.id.id_btn).performClick();
        Intent input = waitForNextActivity(owner, 10000);
        assertNotNull("the owner check went nowhere", input);

        // The owner check leads to the same ChangeMobileInputActivity as the old-number path, so
        // the rest of the change is shared.
        enterNewMobile(input, "13800000035");
        assertEquals(MainActivity.class.getName(), LoginTest.loginByPassword("13800000035", "secret123").getComponent().getClassName());
    }

    @Test
    public void changeMobileRefusesWrongNewCode() throws Exception {
        accounts().signUp("13800000036", "secret123");
        assertNotNull(LoginTest.loginByPassword("13800000036", "secret123"));
        // the old number is proven as MessageValidateActivity2 hands it on
        Intent input = new Intent().putExtra("oldMobile", "13800000036").putExtra("oldCaptchaCode", sendCode("13800000036"));
        // Building the input screen from this hand-made Intent skips the earlier screens. The old
        // code comes from sendCode, so the server really issued it.
        ChangeMobileInputActivity page = Robolectric.buildActivity(ChangeMobileInputActivity.class, input).setup().get();
        ((EditText) page.findViewById(R.id.id_edt_userMobilePhone)).setText("13800000037");
        page.findViewById(R.id.id_btn_userMobilePhone_Valid).performClick();
        LoginTest.waitFor(() -> accounts().lastCode("13800000037") != null, 10000);
        // The typed code is chosen to differ from the real one: 000000, or 111111 when the server
        // sent exactly 000000.
        String code = accounts().lastCode("13800000037");
        ((EditText) page.findViewById(R.id.id_edt_change_mobile_vn)).setText(code.equals("000000") ? "111111" : "000000");
        page.findViewById(R.id.id_btn_change_mobile_input).performClick();

        // The wait ends once the wrong-code toast shows. After that, no screen may start, and the
        // account must exist only under the old number.
        LoginTest.waitFor(() -> "验证码错误".equals(LoginTest.toastText()), 10000);
        assertEquals("验证码错误", LoginTest.toastText());
        assertNull(shadowOf(page).getNextStartedActivity());
        // the account still stands under its old number
        assertNotNull(accounts().profileValue("13800000036", "authInit"));
        assertNull(accounts().profileValue("13800000037", "authInit"));
    }

    @Test
    public void setEmailAfterSmsCheckShowsIt() throws Exception {
        accounts().signUp("13800000038", "secret123");
        assertNotNull(LoginTest.loginByPassword("13800000038", "secret123"));
        EmailInfoActivity info = Robolectric.buildActivity(EmailInfoActivity.class).setup().get();
        TextView tip = info.findViewById(R.id.email_tip);
        // With no address bound, the tip shows the not-bound message.
        assertEquals("您当前未绑定邮箱", tip.getText().toString());

        // the mobile is checked by a code first
        info.findViewById(R.id.go_next).performClick();
        // go_next starts MessageValidateActivity. The Intent taken here is the request that
        // receiveResult later matches the result to.
        Intent validate = shadowOf(info).getNextStartedActivity();
        assertEquals(MessageValidateActivity.class.getName(), validate.getComponent().getClassName());
        MessageValidateActivity check = Robolectric.buildActivity(MessageValidateActivity.class, validate).setup().get();
        // No number is typed before sending. The code arrives for the signed-in number
        // 13800000038.
        check.findViewById(R.id.id_btn_login_valid).performClick();
        LoginTest.waitFor(() -> accounts().lastCode("13800000038") != null, 10000);
        ((EditText) check.findViewById(R.id.id_edt_login_vn)).setText(accounts().lastCode("13800000038"));
        check.findViewById(R.id.id_btn_sure).performClick();
        // Waits until the check screen finishes, then requires RESULT_OK.
        LoginTest.waitFor(check::isFinishing, 10000);
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
        // The two screens come from separate controllers, so the result is handed back by hand.
        // receiveResult matches it to the validate request and delivers it to EmailInfoActivity,
        // which then starts SetEmailActivity.
        shadowOf(info).receiveResult(validate, Activity.RESULT_OK, shadowOf(check).getResultIntent());

        Intent setEmail = shadowOf(info).getNextStartedActivity();
        assertEquals(SetEmailActivity.class.getName(), setEmail.getComponent().getClassName());
        SetEmailActivity set = Robolectric.buildActivity(SetEmailActivity.class, setEmail).setup().get();
        ((EditText) set.findViewById(R.id.email)).setText("driver@mail.test");
        // The first next tap sends a code to the typed address, recorded under the address itself.
        // The second tap, with the code filled in, submits it.
        UserTap.tap(set.findViewById(R.id.next));
        LoginTest.waitFor(() -> accounts().lastCode("driver@mail.test") != null, 10000);
        ((EditText) set.findViewById(R.id.valid_codeinput)).setText(accounts().lastCode("driver@mail.test"));
        UserTap.tap(set.findViewById(R.id.next));
        // The wait needs both the stored address and the success toast before going on.
        LoginTest.waitFor(() -> "driver@mail.test".equals(accounts().profileValue("13800000038", "email"))
                && "邮箱设置成功".equals(LoginTest.toastText()), 10000);
        // The toast text is the failure message, so a failed assertion shows what the app last
        // said.
        assertEquals(LoginTest.toastText(), "driver@mail.test", accounts().profileValue("13800000038", "email"));
        // A third next tap, after the address is set, finishes the screen.
        set.findViewById(R.id.next).performClick();
        assertTrue(set.isFinishing());

        // A newly built EmailInfoActivity reads the bound address back into its tip.
        EmailInfoActivity shown = Robolectric.buildActivity(EmailInfoActivity.class).setup().get();
        assertEquals("当前绑定邮箱：driver@mail.test", ((TextView) shown.findViewById(R.id.email_tip)).getText().toString());
    }

    @Test
    public void setEmailRefusesBadAddress() {
        // No login is needed. The malformed address gets a format toast on the first next tap, and
        // lastCode staying null shows no code was recorded for it.
        SetEmailActivity set = Robolectric.buildActivity(SetEmailActivity.class).setup().get();
        ((EditText) set.findViewById(R.id.email)).setText("not-an-address");
        set.findViewById(R.id.next).performClick();
        assertEquals("邮箱格式不正确", LoginTest.toastText());
        assertNull(accounts().lastCode("not-an-address"));
    }

    @Test
    public void mobileCheckRefusesWrongCodeThenReturnsSuccess() throws Exception {
        // Opened as a caller would open it, with mobile_number and sms_template_id extras. Setup
        // texts the number without any tap, so the wait follows at once.
        Intent intent = new Intent().putExtra("mobile_number", "13800000039").putExtra("sms_template_id", "SID003");
        MobileValidActivity check = Robolectric.buildActivity(MobileValidActivity.class, intent).setup().get();
        LoginTest.waitFor(() -> accounts().lastCode("13800000039") != null, 10000);
        String code = accounts().lastCode("13800000039");
        EditText input = check.findViewById(R.id.id_edt_check_mobile_vn);
        // Same mismatch rule as in changeMobileRefusesWrongNewCode: 000000, or 111111 when the
        // real code is 000000.
        input.setText(code.equals("000000") ? "111111" : "000000");
        check.findViewById(R.id.id_btn_check_mobile_input).performClick();
        LoginTest.waitFor(() -> "验证码错误".equals(LoginTest.toastText()), 10000);
        assertEquals("验证码错误", LoginTest.toastText());
        // After the wrong-code toast the screen must stay open. The same EditText then takes the
        // right code.
        assertTrue(!check.isFinishing());

        input.setText(code);
        check.findViewById(R.id.id_btn_check_mobile_input).performClick();
        LoginTest.waitFor(check::isFinishing, 10000);
        // On success the screen finishes with result code 1010 and returns check_result set to
        // success, plus the accepted code as captchaCode.
        assertEquals(1010, shadowOf(check).getResultCode());
        assertEquals("success", shadowOf(check).getResultIntent().getStringExtra("check_result"));
        assertEquals(code, shadowOf(check).getResultIntent().getStringExtra("captchaCode"));
    }
}
