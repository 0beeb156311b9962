package com.zalvolio.sitech.map;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;

import androidx.fragment.app.FragmentTabHost;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.FeedBackHTTPData;
import com.zalvolio.sitech.module.main.MainActivity;
import com.zalvolio.sitech.module.member.FeedbackActivity;
import com.zalvolio.sitech.module.member.feedback.FeedbackListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import app.api.FeedbackApi;

import static com.zalvolio.sitech.UserTap.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shortcuts of the main screen's service tab. */
public class ServiceShortcutTest extends MapTest {

    /** Opens the main screen's service tab with GPS on and the phone's fix known. */
    private static MainActivity openServiceTab() {
        setPhoneLocation();
        MainActivity main = openMainScreen();
        ((FragmentTabHost) main.findViewById(R.id.fth)).setCurrentTab(3);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // forget what the main screen started on its own
        }
        return main;
    }

    /** Opens the service tab with GPS on but no fix known yet; returns the phone's location manager. */
    private static LocationManager openServiceTabWithoutFix(ActivityController<MainActivity> main) {
        setPhoneLocation();
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        ((FragmentTabHost) main.setup().get().findViewById(R.id.fth)).setCurrentTab(3);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        return locations;
    }

    /** The screen the shortcut started, once its loading spinner closed. */
    private static Intent nextStarted(MainActivity main) throws InterruptedException {
        AtomicReference<Intent> next = new AtomicReference<>();
        waitFor(() -> next.updateAndGet(i -> i != null ? i : shadowOf(main).getNextStartedActivity()) != null
                && !ShadowDialog.getLatestDialog().isShowing());
        return next.get();
    }

    /** "一键投诉" opens a first feedback form while the user has none, and the feedback list once one was sent. */
    @Test
    public void complaintOpensFeedback() throws Exception {
        MainActivity main = openServiceTab();
        View complain = main.findViewById(R.id.id_view_complain);
        tap(complain);
        Intent form = nextStarted(main);
        assertEquals(FeedbackActivity.class.getName(), form.getComponent().getClassName());
        assertTrue(form.getBooleanExtra("isFirst", false));

        call(cb -> FeedbackApi.submitFeedback(userId, "1", "1", "导航经常找不到充电站的入口", null, cb));
        tap(complain);
        Intent list = nextStarted(main);
        assertEquals(FeedbackListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(1, list.getIntExtra("initItemSize", 0));
        ArrayList<?> items = (ArrayList<?>) list.getSerializableExtra("itemModels");
        assertEquals("导航经常找不到充电站的入口", ((FeedBackHTTPData.FeedbackItemModel) items.get(0)).getContent());
    }

    /** "接送好友" fetches a share link for the phone's fix and offers WeChat, which is not installed under test. */
    @Test
    public void shareLocationAsksForWeChat() throws Exception {
        MainActivity main = openServiceTab();
        tap(main.findViewById(R.id.id_view_friend));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        Dialog spinner = ShadowDialog.getShownDialogs().get(0);
        assertTrue(spinner instanceof ProgressDialog);
        assertFalse(spinner.isShowing());
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("微信", shadowOf(board).getItems()[0].toString());
        shadowOf(board).clickOnItem(0);
        waitFor(() -> "请先安装微信".equals(toastText()));
    }

    /** With no fix ever coming, closing the main screen stops GPS. */
    @Test
    public void gpsStopsWhenTheScreenCloses() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class);
        LocationManager locations = openServiceTabWithoutFix(main);
        main.pause().stop().destroy();
        assertTrue(shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    /** Location granted when the service tab asks for it: the tab reads the phone's fix without crashing. */
    @Test
    public void grantingLocationOnTheServiceTabGoesOn() {
        setPhoneLocation();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(R.id.fth)).setCurrentTab(3);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(104, asked.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        main.onRequestPermissionsResult(104, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
