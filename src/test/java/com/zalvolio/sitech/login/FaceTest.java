/*
 * Drives the face, PIN and fingerprint settings screens under Robolectric against the backend
 * reached through BackendServer. The tests check both what each screen returns and the account
 * flags the backend records. setUp resets the app and signs out, then each test signs up and logs
 * in its own mobile number, so accounts made by other tests do not collide. Asynchronous steps are
 * polled with LoginTest.waitFor, which returns quietly on timeout, so every wait is followed by an
 * assertion that fails with the real reason. Face scans go through scan, which checks that the
 * launched intent targets the scanner and runs the scanner until it finishes.
 */
package com.zalvolio.sitech.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.EditText;

import com.zalvolio.sitech.AppTest;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.UserTap;
import com.zalvolio.sitech.model.bean.Credentials;
import com.zalvolio.sitech.module.face.CheckFaceDialogActivity;
import com.zalvolio.sitech.module.face.FaceScaningActivity;
import com.zalvolio.sitech.module.setting.AccountCertificationActivity;
import com.zalvolio.sitech.module.setting.CarControlMainActivity;
import com.zalvolio.sitech.module.setting.CarNumberPasswordActivity;
import com.zalvolio.sitech.module.setting.FaceLoginActivity;
import com.zalvolio.sitech.module.setting.OpenFaceLoginActivity;
import com.zalvolio.sitech.module.setting.VerifyIdentityActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import app.session.UserInfoStore;
import common.PreferenceHelper;
import server.AccountRoutes;
import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Face login and face checks (the camera and the face service are plain stand-ins that pass every
 * scan) and the PIN check that opens fingerprint control.
 */
public class FaceTest extends AppTest {

    @Before
    public void setUp() {
        // Resets app singletons and signs out, so a session from an earlier test cannot leak into
        // this one.
        LoginTest.startApp();
    }

    private static AccountRoutes accounts() {
        // Every test works in this same account area, which is why each one uses a mobile number
        // no other test uses.
        return BackendServer.area(AccountRoutes.class);
    }

    private static void signIn(String mobile) throws Exception {
        // Creates the account on the backend directly, then logs in through the real login screen;
        // the assert fails if no screen starts after login.
        accounts().signUp(mobile, "secret123");
        assertNotNull(LoginTest.loginByPassword(mobile, "secret123"));
    }

    /** Runs FaceScaningActivity as started by a scan screen until it finished; returns it. */
    private static FaceScaningActivity scan(Intent intent) throws Exception {
        // Fails early if the caller's screen launched something other than the scanner.
        assertEquals(FaceScaningActivity.class.getName(), intent.getComponent().getClassName());
        FaceScaningActivity page = Robolectric.buildActivity(FaceScaningActivity.class, intent).setup().get();
        // The scanner posts its result asynchronously and waitFor gives up quietly after 10 s,
        // hence the assert that follows.
        LoginTest.waitFor(page::isFinishing, 10000);
        assertTrue("the face result never came", page.isFinishing());
        return page;
    }

    @Test
    public void faceLoginSwitchOnAndOff() throws Exception {
        signIn("13800000041");
        FaceLoginActivity settings = Robolectric.buildActivity(FaceLoginActivity.class).setup().get();
        // With face login off, a tap on the status row opens the enabling screen instead of
        // changing the flag.
        settings.findViewById(R.id.id_relative_faceLogin_status).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(OpenFaceLoginActivity.class.getName(), open.getComponent().getClassName());

        OpenFaceLoginActivity page = Robolectric.buildActivity(OpenFaceLoginActivity.class, open).setup().get();
        page.findViewById(R.id.id_btn_openface_login).performClick();
        // peek leaves the intent queued, so the getNextStartedActivity call on the next line still
        // returns the scanner intent.
        LoginTest.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null, 10000);
        // A successful scan must finish with RESULT_OK and turn faceInit on, both for the local
        // user and in the backend profile.
        assertEquals(Activity.RESULT_OK, shadowOf(scan(shadowOf(page).getNextStartedActivity())).getResultCode());
        assertTrue(UserInfoStore.getInstance().getUser().isFaceInit());
        assertEquals(true, accounts().profileValue("13800000041", "faceInit"));

        // back on the settings screen, a tap turns it off again
        FaceLoginActivity again = Robolectric.buildActivity(FaceLoginActivity.class).setup().get();
        // A fresh settings screen is built so it reads faceInit as on; in that state the tap
        // switches face login off directly, with no scan.
        again.findViewById(R.id.id_relative_faceLogin_status).performClick();
        LoginTest.waitFor(() -> !UserInfoStore.getInstance().getUser().isFaceInit(), 10000);
        assertFalse(UserInfoStore.getInstance().getUser().isFaceInit());
        assertEquals(false, accounts().profileValue("13800000041", "faceInit"));
        // The confirmation is read from the app's custom toast view.
        assertEquals("关闭刷脸成功", LoginTest.toastText());
    }

    @Test
    public void carFacePasswordSwitchNeedsCertification() throws Exception {
        // certifiedOwner prepares a certified account; unlike the uncertified case below, the tap
        // toggles the car face flag without a dialog.
        ProfileTest.certifiedOwner("13800000042", "secret123");
        CarControlMainActivity control = Robolectric.buildActivity(CarControlMainActivity.class).setup().get();
        control.findViewById(R.id.id_relative_fece_pwd).performClick();
        // Polled because the toggle completes only after the backend call returns.
        LoginTest.waitFor(() -> UserInfoStore.getInstance().getUser().isVehicleFaceInit(), 10000);
        assertEquals(true, accounts().profileValue("13800000042", "vehicleFaceInit"));

        // A second tap on the same screen turns the flag back off, so the row flips state on each
        // tap.
        control.findViewById(R.id.id_relative_fece_pwd).performClick();
        LoginTest.waitFor(() -> !UserInfoStore.getInstance().getUser().isVehicleFaceInit(), 10000);
        assertEquals(false, accounts().profileValue("13800000042", "vehicleFaceInit"));
    }

    @Test
    public void uncertifiedUserIsSentToCertification() throws Exception {
        signIn("13800000043");
        CarControlMainActivity control = Robolectric.buildActivity(CarControlMainActivity.class).setup().get();
        control.findViewById(R.id.id_relative_fece_pwd).performClick();
        // The dialog is shown synchronously by the click, so it can be read without waiting.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The OK button belongs to the shared library's dialog layout, so its id comes from the
        // library's R rather than the app's.
        UserTap.tap(dialog.findViewById(cn.talririx.library.common.R.id.id_btn_dialog_ok));
        assertEquals(AccountCertificationActivity.class.getName(), shadowOf(control).getNextStartedActivity().getComponent().getClassName());
        assertFalse(dialog.isShowing());
        // Going to certification leaves the backend flag off.
        assertEquals(false, accounts().profileValue("13800000043", "vehicleFaceInit"));
    }

    @Test
    public void faceCheckForForgottenPinOpensNewPin() throws Exception {
        signIn("13800000044");
        // "type_forget" selects the forgotten-PIN branch of the check screen.
        Intent intent = new Intent().putExtra("type", "type_forget");
        CheckFaceDialogActivity check = Robolectric.buildActivity(CheckFaceDialogActivity.class, intent).setup().get();
        // The check screen launches the scanner for a result as soon as it is created.
        Intent scanning = shadowOf(check).getNextStartedActivityForResult().intent;
        FaceScaningActivity page = scan(scanning);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        // Activities built separately are not linked, so the scanner's OK result is handed to the
        // check screen by hand.
        shadowOf(check).receiveResult(scanning, Activity.RESULT_OK, null);
        assertEquals(CarNumberPasswordActivity.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());
        // After forwarding to the new-PIN screen, the check screen closes itself.
        assertTrue(check.isFinishing());
        // signed in again, the account's car face checks are still off
        while (shadowOf(check).getNextStartedActivity() != null) {
            // screens this test already looked at
        }
        // The loop above drains the started-activity queue, since each getNextStartedActivity call
        // removes one intent; a fresh password login then reloads the user for the flag check.
        assertNotNull(LoginTest.loginByPassword("13800000044", "secret123"));
        assertFalse(UserInfoStore.getInstance().getUser().isVehicleFaceInit());
    }

    @Test
    public void pinCheckGivesFingerprintCredential() throws Exception {
        // The control password is set on the backend before the account signs in.
        accounts().setControlPassword("13800000045", "135791");
        signIn("13800000045");
        VerifyIdentityActivity verify = Robolectric.buildActivity(VerifyIdentityActivity.class).setup().get();
        EditText input = verify.findViewById(R.id.id_edt_custom_edit);
        // Digits are appended one at a time, firing the field's text watchers once per keystroke
        // as typing would; no button is clicked, so the screen starts the check itself once the
        // input is complete.
        for (char digit : "135790".toCharArray()) {
            input.append(String.valueOf(digit));
        }
        // "135790" differs from the stored "135791" only in the last digit, so the error toast is
        // expected and the screen must stay open.
        LoginTest.waitFor(() -> "控制密码错误".equals(LoginTest.toastText()), 10000);
        assertEquals("控制密码错误", LoginTest.toastText());
        assertFalse(verify.isFinishing());

        // delete(5, 6) removes only the sixth character: "135790" becomes "13579", and appending
        // "1" gives "135791", the stored password.
        input.getText().delete(5, 6);
        input.append("1");
        LoginTest.waitFor(verify::isFinishing, 10000);
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        // The result intent carries a Credentials object under "CredentialsBean"; a non-empty
        // client credential shows that the PIN check produced one.
        Credentials credentials = (Credentials) shadowOf(verify).getResultIntent().getSerializableExtra("CredentialsBean");
        assertFalse(credentials.getClientCredential().isEmpty());
    }

    /** On a phone with a sensor but no finger enrolled, the fingerprint switch tells the user to enrol one. */
    @Test
    public void fingerprintSwitchWithoutEnrolledFingerAsksForOne() throws Exception {
        // Reports the fingerprint feature and a detected sensor but leaves enrolment unset, which
        // is the case the switch must answer with a hint.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ((ShadowFingerprintManager) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class))).setIsHardwareDetected(true);
        signIn("13800000046");
        CarControlMainActivity control = Robolectric.buildActivity(CarControlMainActivity.class).setup().get();
        control.findViewById(R.id.iv_car_control_fingerprint).performClick();
        // This toast's text is taken from the first child of its view rather than by id, and the
        // test checks only that it is non-empty.
        TextView tip = (TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0);
        assertFalse(tip.getText().toString().isEmpty());
    }

    /** Fingerprint unlock switched on earlier: the screen shows it on, and a tap offers to switch it off. */
    @Test
    public void fingerprintSwitchedOnEarlierIsShownOn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        // With a sensor and an enrolled finger, the switch acts on the stored status instead of
        // asking for enrolment.
        sensor.setHasEnrolledFingerprints(true);
        signIn("13800000047");
        // Written before the screen is built, so the screen reads fingerprint unlock as already
        // on; the key is used exactly as the app spells it.
        PreferenceHelper.putBoolean(RuntimeEnvironment.getApplication(), "SP_FINTERPRINT_STATUS", true);
        CarControlMainActivity control = Robolectric.buildActivity(CarControlMainActivity.class).setup().get();
        control.findViewById(R.id.iv_car_control_fingerprint).performClick();
        // No screen is started; a dialog shows instead.
        assertNull(shadowOf(control).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Back from setting the number password, the entry offers to change it. */
    @Test
    public void numberPasswordEntrySaysChangeOnceSet() throws Exception {
        signIn("13800000048");
        ActivityController<CarControlMainActivity> screen = Robolectric.buildActivity(CarControlMainActivity.class).setup();
        TextView entry = screen.get().findViewById(R.id.car_pwd_tip);
        // Before any PIN exists, the entry shows the set label.
        assertEquals("设置数字密码", entry.getText().toString());
        // what the PIN confirm screen does once the PIN is set
        UserInfoStore.getInstance().getUser().setSecurityInit(true);
        UserInfoStore.getInstance().saveCurrentUser();
        // Pausing and resuming makes the screen read the user again, which the changed label
        // proves.
        screen.pause().resume();
        assertEquals("修改数字密码", entry.getText().toString());
    }
}
