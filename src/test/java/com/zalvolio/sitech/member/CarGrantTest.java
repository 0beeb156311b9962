/*
 * Exercises the owner handing the car to another user and taking it back, confirmed by the control
 * PIN or by a face check. It also covers unbinding, an unregistered mobile, a wrong PIN, picking
 * the friend from the phone book, and the mobile field's formatting. Each test starts a fresh
 * BackendServer and signs up any friend first. ownerWithCar then signs the owner in last, so the
 * app's session is the owner's. The open car page is kept in page so that openGrantRow can reopen
 * it and closePage can tear it down after the test. Grant results are read from the server's car
 * record through car().
 */
package com.zalvolio.sitech.member;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.sitech.Phonebook;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.forum.SignedInTest;
import com.zalvolio.sitech.module.face.CheckFaceDialogActivity;
import com.zalvolio.sitech.module.face.FaceScaningActivity;
import com.zalvolio.sitech.module.member.CarGrantActivity;
import com.zalvolio.sitech.module.member.CarGrantFriendsActivity;
import com.zalvolio.sitech.module.member.CarGrantLocalContactInviteActivity;
import com.zalvolio.sitech.module.member.MyCarActivity;
import com.zalvolio.sitech.module.member.NewMyCarActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.api.AccountApi;
import app.api.SecurityApi;
import app.api.VehicleControlApi;
import server.AccountRoutes;
import server.BackendServer;
import server.CarRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CarGrantTest extends SignedInTest {
    /**
     * The owner's mobile and the car's VIN. Every test binds this same VIN again after the server
     * restarts.
     */
    private static final String OWNER = "13800000071";
    private static final String VIN = "LSJA24U62KS071071";

    /**
     * Reads the server's record of the car. It is null once the car is unbound, which the unbind
     * test waits for.
     */
    private static CarRoutes.Car car() {
        return BackendServer.area(CarRoutes.class).car(VIN);
    }

    /** Signs the owner in with a control PIN and binds the car through the app's bind request. */
    private static void ownerWithCar() throws Exception {
        // The owner is signed in, given a control PIN on the server, and then signed in again
        // after the PIN is set. The bind request needs an SMS code, which is requested for the
        // owner and read back as the server's last code for that mobile.
        signIn(OWNER);
        BackendServer.area(AccountRoutes.class).setControlPassword(OWNER, "135790");
        signIn(OWNER);
        call(cb -> AccountApi.sendSmsCaptcha(OWNER, "SID001", cb));
        String code = BackendServer.area(AccountRoutes.class).lastCode(OWNER);
        call(cb -> VehicleControlApi.bindVehicle(OWNER, VIN, code, cb));
    }

    /**
     * Controller of the open car page. It is non-null between openCarPage and closePage.
     */
    private ActivityController<NewMyCarActivity> page;

    /** Fresh stand-in state: the face test turns the owner's face check on. */
    @Before
    public void freshServer() throws Exception {
        BackendServer.start();
    }

    /** The car page holds the shared car fragment until it is destroyed. */
    @After
    public void closePage() {
        if (page != null) {
            // Pausing, stopping and destroying in that order runs the lifecycle down as Android
            // would. Setting the field to null lets closePage run twice, once from openGrantRow
            // and again from the after-test hook.
            page.pause().stop().destroy();
            page = null;
        }
    }

    /** Opens the car's page from my cars. */
    private void openCarPage() throws Exception {
        MyCarActivity list = Robolectric.buildActivity(MyCarActivity.class).setup().get();
        View root = list.getWindow().getDecorView();
        // The my-cars list shows the car row only after its data arrives. The car page is then
        // built from the intent the row's click records.
        waitFor(() -> root.findViewById(R.id.id_car_info_relative) != null);
        root.findViewById(R.id.id_car_info_relative).performClick();
        page = Robolectric.buildActivity(NewMyCarActivity.class, shadowOf(list).getNextStartedActivity()).setup();
    }

    /** Opens the car from my cars and clicks its grant row; returns the screen that opens. */
    private Intent openGrantRow() throws Exception {
        // An open page must already be finishing here, because a grant or revoke closes it. It is
        // destroyed before a fresh page is opened from the list.
        if (page != null) {
            // the grant closed the car's page
            assertTrue(page.get().isFinishing());
            closePage();
        }
        openCarPage();
        waitFor(() -> page.get().findViewById(R.id.ll_car_authorization) != null);
        page.get().findViewById(R.id.ll_car_authorization).performClick();
        // The grant row starts its screen for a result. The intent's target shows which screen the
        // row chose: CarGrantActivity before a grant, CarGrantFriendsActivity after one.
        return shadowOf(page.get()).getNextStartedActivityForResult().intent;
    }

    /**
     * Waits for the PIN popup and appends the PIN one character at a time instead of setting it at
     * once. This way the edit's text watchers fire for each digit, as they would while typing.
     */
    private static void typePin(String pin) throws Exception {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        EditText edit = popup.getContentView().findViewById(R.id.id_edt_custom_edit);
        for (char c : pin.toCharArray()) {
            edit.append(String.valueOf(c));
        }
    }

    /**
     * Builds the grant screen from the row's intent, enters the mobile and clicks the check
     * button. The PIN popup or a refusal follows asynchronously, so callers wait for it.
     */
    private static CarGrantActivity typeMobile(Intent intent, String mobile) {
        CarGrantActivity grant = Robolectric.buildActivity(CarGrantActivity.class, intent).setup().get();
        ((EditText) grant.findViewById(R.id.id_edt_check_userMobilePhone)).setText(mobile);
        grant.findViewById(R.id.id_btn_check_mobile_input).performClick();
        return grant;
    }

    @Test
    public void carGrantedToAFriendAndRevoked() throws Exception {
        // The friend signs in first so the server has the account. The returned user id is later
        // compared with the car's grantUserId.
        String friend = signIn("13800000072");
        ownerWithCar();

        CarGrantActivity grant = typeMobile(openGrantRow(), "13800000072");
        typePin("135790");
        waitFor(grant::isFinishing);
        // A completed grant finishes the grant screen with RESULT_OK, and the server records the
        // friend as the car's grant user.
        assertEquals(Activity.RESULT_OK, shadowOf(grant).getResultCode());
        assertEquals(friend, car().grantUserId);

        // the granted car's row now opens the friend's grant, which is revoked after the PIN
        Intent friends = openGrantRow();
        assertEquals(CarGrantFriendsActivity.class.getName(), friends.getComponent().getClassName());
        CarGrantFriendsActivity revoke = Robolectric.buildActivity(CarGrantFriendsActivity.class, friends).setup().get();
        revoke.findViewById(R.id.btn_cancel_auth).performClick();
        typePin("135790");
        waitFor(revoke::isFinishing);
        assertNull(car().grantUserId);
    }

    /** Runs the face check the screen started for 1113 (the face stand-in passes) and hands its result back. */
    private static void passFaceCheck(Activity screen) throws Exception {
        // plain starts are queued here too (the car's page): skip them until the check opened for 1113
        ShadowActivity shadow = shadowOf(screen);
        // Each poll drops a queued start whose request code is not 1113 and stops once the queue's
        // head is 1113. For example, with a car-page start queued ahead of the check, the first
        // poll drops it and the second poll finds 1113.
        waitFor(() -> {
            ShadowActivity.IntentForResult next = shadow.peekNextStartedActivityForResult();
            if (next != null && next.requestCode != 1113) {
                shadow.getNextStartedActivityForResult();
            }
            return next != null && next.requestCode == 1113;
        });
        Intent check = shadow.getNextStartedActivityForResult().intent;
        assertEquals(CheckFaceDialogActivity.class.getName(), check.getComponent().getClassName());
        CheckFaceDialogActivity dialog = Robolectric.buildActivity(CheckFaceDialogActivity.class, check).setup().get();
        // Robolectric does not pass results between separately built activities. So the scanning
        // screen's result is handed to the dialog by hand, and then the dialog's result is handed
        // to the calling screen.
        Intent scanning = shadowOf(dialog).getNextStartedActivityForResult().intent;
        assertEquals(FaceScaningActivity.class.getName(), scanning.getComponent().getClassName());
        FaceScaningActivity scan = Robolectric.buildActivity(FaceScaningActivity.class, scanning).setup().get();
        waitFor(scan::isFinishing);
        shadowOf(dialog).receiveResult(scanning, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        assertTrue(dialog.isFinishing());
        shadowOf(screen).receiveResult(check, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
    }

    @Test
    public void faceCheckInsteadOfPinGrantsAndRevokes() throws Exception {
        String friend = signIn("13800000074");
        ownerWithCar();
        // vehicle face check on, through the request the car-control settings send
        call(cb -> SecurityApi.openFaceVerify("Type_OpenFacePwd", cb));
        // The owner is signed in again after face check is turned on, before the grant row is
        // opened.
        signIn(OWNER);

        CarGrantActivity grant = typeMobile(openGrantRow(), "13800000074");
        passFaceCheck(grant);
        // With face check on, no PIN popup is shown at any point in the grant.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        waitFor(grant::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(grant).getResultCode());
        assertEquals(friend, car().grantUserId);

        // no PIN check posts the grant event here (the MQTT grant message would), so the page is closed by hand
        page.get().finish();
        Intent friends = openGrantRow();
        assertEquals(CarGrantFriendsActivity.class.getName(), friends.getComponent().getClassName());
        CarGrantFriendsActivity revoke = Robolectric.buildActivity(CarGrantFriendsActivity.class, friends).setup().get();
        revoke.findViewById(R.id.btn_cancel_auth).performClick();
        passFaceCheck(revoke);
        waitFor(revoke::isFinishing);
        assertNull(car().grantUserId);
    }

    @Test
    public void ownerWithFaceCheckUnbindsTheCarByPin() throws Exception {
        ownerWithCar();
        call(cb -> SecurityApi.openFaceVerify("Type_OpenFacePwd", cb));
        signIn(OWNER);
        openCarPage();
        // an owner's car page offers to unbind the car
        waitFor(() -> page.get().findViewById(R.id.btn_bottom) != null
                && "解绑车辆".equals(((TextView) page.get().findViewById(R.id.btn_bottom)).getText().toString()));
        page.get().findViewById(R.id.btn_bottom).performClick();
        typePin("135790");
        waitFor(() -> car() == null);
        // the page shows the answer and asks for the car list again before it is closed
        waitForAnswers();
        // Idling the main looper runs the work the answer posted. The second wait then covers the
        // car-list request that this work sends.
        shadowOf(Looper.getMainLooper()).idle();
        waitForAnswers();
    }

    @Test
    public void unregisteredMobileGetsNoGrant() throws Exception {
        ownerWithCar();
        CarGrantActivity grant = typeMobile(openGrantRow(), "13800000079");
        // the mobile's check has been answered and handled
        waitForAnswers();
        shadowOf(Looper.getMainLooper()).idle();
        // An unregistered mobile gets no PIN popup, leaves the grant screen open and grants
        // nothing on the server.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        assertFalse(grant.isFinishing());
        assertNull(car().grantUserId);
    }

    @Test
    public void wrongPinGrantsNothingAndLeavesTheCarPageOpen() throws Exception {
        signIn("13800000075");
        ownerWithCar();
        CarGrantActivity grant = typeMobile(openGrantRow(), "13800000075");
        typePin("000000");
        // After a wrong PIN only the error toast appears. The car page and the grant screen both
        // stay open and the car keeps no grant user.
        waitFor(() -> "控制密码错误".equals(toast()));
        assertFalse(page.get().isFinishing());
        assertFalse(grant.isFinishing());
        assertNull(car().grantUserId);
    }

    @Test
    public void carGrantedToAContactFromThePhoneBook() throws Exception {
        String friend = signIn("13800000073");
        ownerWithCar();
        // The contact's number is stored with a country prefix and spaces. The grant screen's
        // field later holds the plain eleven digits, so the picked number is normalised on the way
        // in.
        Phonebook.install(new String[]{"+86 138 0000 0073", "Bo"});

        CarGrantActivity grant = Robolectric.buildActivity(CarGrantActivity.class, openGrantRow()).setup().get();
        grant.findViewById(R.id.img_contact).performClick();
        // the phone book is read only with its permission
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(grant).getLastRequestedPermission().requestedPermissions[0]);
        // Without the permission, the first click only requests it. After the grant, a second
        // click starts the contact picker for a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        grant.findViewById(R.id.img_contact).performClick();
        Intent pick = shadowOf(grant).getNextStartedActivityForResult().intent;
        assertEquals(CarGrantLocalContactInviteActivity.class.getName(), pick.getComponent().getClassName());
        CarGrantLocalContactInviteActivity contacts = Robolectric.buildActivity(CarGrantLocalContactInviteActivity.class, pick).setup().get();
        RecyclerView list = contacts.findViewById(R.id.contact_list);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("Bo", ((TextView) list.getChildAt(0).findViewById(R.id.local_name)).getText().toString());
        list.getChildAt(0).findViewById(R.id.follow_st).performClick();
        // Clicking a contact's action finishes the picker with its result. That result is then
        // handed back to the grant screen by hand.
        assertTrue(contacts.isFinishing());

        shadowOf(grant).receiveResult(pick, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
        assertEquals("13800000073", ((EditText) grant.findViewById(R.id.id_edt_check_userMobilePhone)).getText().toString());
        grant.findViewById(R.id.id_btn_check_mobile_input).performClick();
        typePin("135790");
        waitFor(grant::isFinishing);
        assertEquals(friend, car().grantUserId);
    }

    @Test
    public void mobileClearedWhileItEndsInASpaceLeavesAnEmptyField() throws Exception {
        ownerWithCar();
        CarGrantActivity grant = Robolectric.buildActivity(CarGrantActivity.class, openGrantRow()).setup().get();
        EditText mobile = grant.findViewById(R.id.id_edt_check_userMobilePhone);
        mobile.setText("138");
        // Typing "138" leaves "138 " in the field, because a space is added after the first three
        // digits. Clearing everything at once must not bring that space back.
        assertEquals("138 ", mobile.getText().toString());
        // all of it selected and deleted at once
        mobile.getText().clear();
        assertEquals("", mobile.getText().toString());
    }
}
