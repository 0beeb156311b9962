/*
 * Drives the activity-publishing form and its sub-screens under Robolectric, handing each result
 * back the way the system would, then checks what the server and other users see through
 * ActivityApi, the list fragment and the detail screens. open, confirm and answer work as a set: a
 * click on the form starts a screen for a result, open builds that screen from the queued intent
 * without taking it off the queue, and confirm or answer then takes that same request and delivers
 * the result. Each such click therefore needs exactly one matching confirm or answer, in order, or
 * later results reach the wrong request. Every signIn switches the acting user, so server calls
 * and screens after it act as that user. BackendServer's ForumRoutes area approves or seeds
 * activities directly, and the server is stopped and restarted around the offline checks.
 */
package com.zalvolio.sitech.forum;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.fragment.act.BbsActListFragment;
import com.zalvolio.sitech.module.bbs.ActDesSetActivity;
import com.zalvolio.sitech.module.bbs.ActIntroductionActivity;
import com.zalvolio.sitech.module.bbs.ActSignSetActivity;
import com.zalvolio.sitech.module.bbs.ActThemeSetActivity;
import com.zalvolio.sitech.module.bbs.LocationSelectActivity;
import com.zalvolio.sitech.module.bbs.MapPosActivity;
import com.zalvolio.sitech.module.bbs.MapPosDisplayActivity;
import com.zalvolio.sitech.module.bbs.NewBBSActivityPublish;
import com.zalvolio.sitech.module.bbs.act.actdetail.BBSActActivity;
import com.zalvolio.sitech.module.bbs.act.myactlist.MyActListActivity;
import com.zalvolio.sitech.module.bbs.act.sign.ActSignActivity;
import com.zalvolio.sitech.module.bbs.act.signlist.ActSignListActivity;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.bbs.PostInfoActivity;
import com.zalvolio.sitech.view.CustomCommentPostInfoView;
import com.zalvolio.sitech.view.CustomInputWithCountView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import app.api.ActivityApi;
import server.BackendServer;
import server.ForumRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An activity is created on its form and sub-screens, waits for review, is then listed (and cached) and open for sign-up. */
public class ActivityTest extends SignedInTest {
    /**
     * One hour in milliseconds (3,600,000), so 48 * HOUR puts the activity two days after now.
     */
    private static final long HOUR = 3600_000L;

    /** Builds the screen the form just started for a result. */
    private static <T extends Activity> T open(Activity form, Class<T> type) {
        // Peeks rather than takes, so the request stays queued for confirm or answer to consume
        // after the screen has been filled in.
        Intent next = shadowOf(form).peekNextStartedActivityForResult().intent;
        // Fails at once if the click started a different screen than the caller expects.
        assertEquals(type.getName(), next.getComponent().getClassName());
        // The screen is built from the form's own intent, so it starts with whatever extras the
        // form passed, and setup() runs it through to resume.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Confirms a sub-screen and hands its result to the form, as the system does. */
    private static void confirm(Activity form, Activity screen) throws Exception {
        // The title bar's right-hand button is what these sub-screens confirm with.
        screen.findViewById(R.id.id_text_right).performClick();
        // The result code and intent are read only after the screen has finished, since they are
        // set as it finishes.
        waitFor(screen::isFinishing);
        // This takes the request that open only peeked, so the next open sees the following
        // request rather than this one.
        Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
        // Delivers the screen's own result code and data to the form's result handling against the
        // original request.
        shadowOf(form).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Feeds a result to the form for a screen that is a device or a library (picker, map, wheel). */
    private static void answer(Activity form, Intent result) {
        // Nothing is built for these screens; the pending request is taken here, so the click
        // before must have started one.
        Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
        // Always reports RESULT_OK, as if the user accepted in the picker, map or wheel.
        shadowOf(form).receiveResult(request, Activity.RESULT_OK, result);
    }

    /** Sign-up opens from the hour now is in for one hour, for 20 people: the wheels' first choices. */
    private static void allowSignUp(Activity form) throws Exception {
        // The sign-up row of the form starts the sign-up settings screen for a result.
        form.findViewById(R.id.sign_frame).performClick();
        ActSignSetActivity sign = open(form, ActSignSetActivity.class);
        ((CheckBox) sign.findViewById(R.id.sign_confirm_tip)).setChecked(true);
        ((EditText) sign.findViewById(R.id.max)).setText("20");
        // Each of the two time rows opens a wheel picker; its finish button is tapped without
        // turning a wheel, so both times keep the first choices.
        for (int frame : new int[]{R.id.begin, R.id.end}) {
            sign.findViewById(frame).performClick();
            // last() is used because pickers opened earlier can still be in the tree, and the
            // newest one is the last match in traversal order.
            last(sign.getWindow().getDecorView(), R.id.tv_finish).performClick();
        }
        // After this the form's sign-up row reads as allowed, which the first test checks.
        confirm(form, sign);
    }

    /** A 64 px picture taken from the picker as the activity's cover. */
    private static void pickCover(Activity form) throws Exception {
        // The file goes in the app's cache directory so the form reads it from a path the app can
        // reach.
        File cover = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.jpg");
        // ImageIO writes a real 64 by 64 JPEG (all black, as a fresh RGB image is all zeros), so
        // the file can be decoded as a picture.
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", cover);
        LocalMedia media = new LocalMedia();
        // Both the real path and the path point at the same file.
        media.setRealPath(cover.getPath());
        media.setPath(cover.getPath());
        // Tapping the cover hint starts the picture picker for a result, which answer() then
        // takes.
        form.findViewById(R.id.cover_tip).performClick();
        // putIntentResult builds the intent the picker library itself returns; List.of gives an
        // immutable list, so it is copied into the ArrayList the call takes.
        answer(form, PictureSelector.putIntentResult(new ArrayList<>(java.util.List.of(media))));
    }

    /**
     * Fetches the activity's detail as the user signed in at the moment; the tests read
     * auditStatus, isUserSign and signNum from it.
     */
    private static JSONObject detail(int id) throws Exception {
        return data(call(cb -> ActivityApi.getActivityDetail(id, cb)));
    }

    /**
     * Follows one activity from publishing through review, listing, sign-up, withdrawal and the
     * offline list.
     */
    @Test
    public void createdActivityIsListedAfterReviewAndOpenForSignUp() throws Exception {
        // Set before the form is built, so any check it makes on external storage finds it
        // available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The organiser; the tests pair each number with a name of user plus its last four digits,
        // here user0091.
        signIn("13800000091");
        // setup() runs the form through resume so its rows can be clicked at once.
        NewBBSActivityPublish form = Robolectric.buildActivity(NewBBSActivityPublish.class).setup().get();

        // Theme, short description and introduction are each filled on their own sub-screen and
        // confirmed back into the form.
        form.findViewById(R.id.theme_frame).performClick();
        ActThemeSetActivity theme = open(form, ActThemeSetActivity.class);
        ((CustomInputWithCountView) theme.findViewById(R.id.edit)).setContent("周末湖边自驾游");
        confirm(form, theme);
        form.findViewById(R.id.introduction_short_frame).performClick();
        ActDesSetActivity des = open(form, ActDesSetActivity.class);
        ((CustomInputWithCountView) des.findViewById(R.id.edit)).setContent("一起开车去湖边露营烧烤看日落欢迎车友参加");
        confirm(form, des);
        form.findViewById(R.id.introduction_frame).performClick();
        ActIntroductionActivity intro = open(form, ActIntroductionActivity.class);
        ((EditText) intro.findViewById(R.id.content).findViewById(R.id.edit)).setText("早上八点公司楼下集合");
        confirm(form, intro);

        allowSignUp(form);
        // The row's text after allowSignUp, the word for allowed.
        assertEquals("允许", ((TextView) form.findViewById(R.id.sign_des)).getText().toString());

        form.findViewById(R.id.location_frame).performClick();
        // The location screen is a map library screen, so only its result is fed in: latitude and
        // longitude as strings plus the place name.
        answer(form, new Intent().putExtra("la", "30.66").putExtra("lo", "104.06").putExtra("name", "天府广场"));
        pickCover(form);

        // no activity time yet: it would begin before sign-up ends, so publishing is refused
        form.findViewById(R.id.id_text_right).performClick();
        // Runs what is queued on the main looper so the refusal's toast has been shown before it
        // is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Sign-up was set to end one hour after the start of the current hour while no activity
        // time exists yet, so the form refuses with the message that sign-up must end before the
        // activity begins.
        assertEquals("活动报名结束时间要早于活动开始时间", toast());
        assertFalse(form.isFinishing());

        // The activity starts 48 hours from now and lasts 24, so a sign-up window ending within
        // the next two hours closes well before it.
        long begin = System.currentTimeMillis() + 48 * HOUR;
        form.findViewById(R.id.time_frame).performClick();
        answer(form, new Intent().putExtra("begin", begin).putExtra("end", begin + 24 * HOUR));
        form.findViewById(R.id.id_text_right).performClick();
        waitFor(form::isFinishing);
        // The newest entry of this user's own published list is the activity just made; its id
        // drives every later call.
        int id = data(call(cb -> ActivityApi.listMyActivities("publish", 1, 10, cb))).optJSONArray("resultList").getJSONObject(0).getInt("activityId");
        // Zero means still waiting for review, and the public list must not show the theme yet.
        assertEquals(0, detail(id).getInt("auditStatus"));
        assertFalse(call(cb -> ActivityApi.listActivities(1, 10, "", cb)).getResponseText().contains("周末湖边自驾游"));

        // Approves straight through the server rather than through any screen.
        BackendServer.area(ForumRoutes.class).approveActivity(id);
        // A second user, user0092, now sees and signs up for the activity.
        signIn("13800000092");
        BaseActivity host = shown(Robolectric.buildActivity(BaseActivity.class).create().start().postCreate(null).resume().get());
        // commitNow attaches the list fragment synchronously so its load starts before the wait.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, actList()).commitNow();
        waitFor(() -> texts(host.getWindow().getDecorView()).contains("周末湖边自驾游"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BBSActActivity.class).putExtra("activityId", id);
        BBSActActivity screen = shown(Robolectric.buildActivity(BBSActActivity.class, intent).create().start().postCreate(null).resume().get());
        TextView status = screen.findViewById(R.id.tv_act_detail_status);
        // The detail's status button shows the sign-up-now text once the detail has loaded and
        // sign-up is open.
        waitFor(() -> "立即报名".contentEquals(status.getText()));
        status.performClick();
        // The status button's tap started the sign-up screen, which is built from that intent.
        Intent next = shadowOf(screen).getNextStartedActivity();
        ActSignActivity signUp = shown(Robolectric.buildActivity(ActSignActivity.class, next).create().start().postCreate(null).resume().get());
        signUp.findViewById(R.id.tv_act_sign_confirm_button).performClick();
        // Confirming sends the sign-up and the screen finishes on success.
        waitFor(signUp::isFinishing);
        // The sign-up screen starts the sign-up list as it finishes; user0092 must appear on it.
        ActSignListActivity signList = shown(Robolectric.buildActivity(ActSignListActivity.class, shadowOf(signUp).getNextStartedActivity())
                .create().start().postCreate(null).resume().get());
        waitFor(() -> texts(signList.getWindow().getDecorView()).contains("user0092"));
        // The user's own activity list must include the activity they signed up for.
        MyActListActivity mine = shown(Robolectric.buildActivity(MyActListActivity.class).create().start().postCreate(null).resume().get());
        waitFor(() -> texts(mine.getWindow().getDecorView()).contains("周末湖边自驾游"));
        // The server now records this user as signed up and one sign-up in total.
        assertEquals(1, detail(id).getInt("isUserSign"));
        assertEquals(1, detail(id).getInt("signNum"));

        // 我参与的 -> 取消报名 -> 是: the sign-up is withdrawn, the activity stays
        last(mine.getWindow().getDecorView(), R.id.tv_item_my_act_operator).performClick();
        ShadowDialog.getLatestDialog().findViewById(cn.talririx.library.common.R.id.id_btn_dialog_ok).performClick();
        // Withdrawal is asynchronous, so the detail is polled until the user is no longer signed
        // up.
        waitFor(() -> {
            try {
                return detail(id).getInt("isUserSign") == 0;
            } catch (Exception e) {
                // The wait's condition cannot throw checked exceptions, so a failing call is
                // rethrown unchecked.
                throw new IllegalStateException(e);
            }
        });
        // The count falls back to zero while the activity stays approved (1), so only the sign-up
        // was withdrawn.
        assertEquals(0, detail(id).getInt("signNum"));
        assertEquals(1, detail(id).getInt("auditStatus"));

        // the list was kept: a new list shows it while the server cannot be reached
        BackendServer.stop();
        try {
            BaseActivity later = shown(Robolectric.buildActivity(BaseActivity.class).create().start().postCreate(null).resume().get());
            later.getSupportFragmentManager().beginTransaction().add(android.R.id.content, actList()).commitNow();
            waitFor(() -> texts(later.getWindow().getDecorView()).contains("周末湖边自驾游"));
        } finally {
            // Restarted in finally so later tests have a server even if the wait fails.
            BackendServer.start();
        }
    }

    /** Sign-up switched on and then off again keeps no sign-up times to hold publishing back. */
    @Test
    public void signUpSwitchedOffAgainNoLongerRefusesPublishing() throws Exception {
        // Checks that turning sign-up on and then off again removes its times from the publishing
        // check.
        signIn("13800000095");
        NewBBSActivityPublish form = Robolectric.buildActivity(NewBBSActivityPublish.class).setup().get();
        // allowSignUp leaves sign-up times set that would end before an activity without a time.
        allowSignUp(form);
        form.findViewById(R.id.sign_frame).performClick();
        ActSignSetActivity off = open(form, ActSignSetActivity.class);
        ((CheckBox) off.findViewById(R.id.sign_cancel_tip)).setChecked(true);
        confirm(form, off);
        assertEquals("不允许", ((TextView) form.findViewById(R.id.sign_des)).getText().toString());
        pickCover(form);

        form.findViewById(R.id.introduction_frame).performClick();
        ActIntroductionActivity intro = open(form, ActIntroductionActivity.class);
        ((EditText) intro.findViewById(R.id.content).findViewById(R.id.edit)).setText("早上八点公司楼下集合");
        confirm(form, intro);

        // No theme, location or activity time is set, yet the form is expected to finish; the
        // first test shows that leftover sign-up times would keep it open with a refusal.
        form.findViewById(R.id.id_text_right).performClick();
        waitFor(form::isFinishing);
    }

    /** The detail names the organiser, whose homepage opens from the name; 咨询 opens the activity's message for a question. */
    @Test
    public void organiserIsShownAndAskedThroughTheActivitysMessage() throws Exception {
        // The organiser's user id, kept to check the homepage intent later.
        String owner = signIn("13800000097");
        long now = System.currentTimeMillis();
        // Seeds an approved activity running from an hour ago until a day ahead, owned by the
        // organiser.
        int id = BackendServer.area(ForumRoutes.class).holdActivity(owner, "山间徒步", now - HOUR, now + 24 * HOUR);
        signIn("13800000098");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BBSActActivity.class).putExtra("activityId", id);
        BBSActActivity screen = shown(Robolectric.buildActivity(BBSActActivity.class, intent).create().start().postCreate(null).resume().get());
        TextView organiser = screen.findViewById(R.id.tv_act_detail_originator_name);
        // The name is set once the detail has loaded; user0097 belongs to the owner's number.
        waitFor(() -> "user0097".contentEquals(organiser.getText()));
        organiser.performClick();
        // Tapping the name starts the organiser's homepage with their user id.
        assertEquals(owner, shadowOf(screen).getNextStartedActivity().getStringExtra("userId"));

        // The ask button opens the message tied to the activity.
        screen.findViewById(R.id.tv_act_detail_ask).performClick();
        PostInfoActivity message = Robolectric.buildActivity(PostInfoActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        // the page takes a comment once it has the message's comments
        waitFor(() -> org.robolectric.util.ReflectionHelpers.getField(message, "normalComments") != null);
        // Opens the comment input, then sends a question through its confirm button.
        message.findViewById(R.id.id_tv_say).performClick();
        CustomCommentPostInfoView input = message.findViewById(R.id.id_comment_view);
        input.setEditText("几点出发？");
        input.findViewById(R.id.id_tv_sure).performClick();
        // The message's comment count goes from none to one after sending.
        waitFor(() -> "1".contentEquals(((TextView) message.findViewById(R.id.id_tv_comment_num)).getText()));
    }

    /** A sign-up made from the detail updates its sign-up row: one signed up before, two after. */
    @Test
    public void signUpOnTheDetailUpdatesItsSignUpRow() throws Exception {
        // The owner signs up to their own activity first, so the detail starts at one sign-up.
        String owner = signIn("13800000094");
        long now = System.currentTimeMillis();
        int id = BackendServer.area(ForumRoutes.class).holdActivity(owner, "夜跑", now - HOUR, now + 24 * HOUR);
        call(cb -> ActivityApi.signActivity(id, cb));
        signIn("13800000095");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BBSActActivity.class).putExtra("activityId", id);
        BBSActActivity screen = shown(Robolectric.buildActivity(BBSActActivity.class, intent).create().start().postCreate(null).resume().get());
        android.view.ViewGroup row = screen.findViewById(R.id.layout_act_detail_sign_list);
        TextView count = row.findViewById(R.id.tv_act_sign_list_count);
        // The row's count text is the first sign that the detail has loaded.
        waitFor(() -> "已有1人报名".contentEquals(count.getText()));
        // the sign-up screen for the loaded activity, as the detail's sign-up button opens it
        Object presenter = org.robolectric.util.ReflectionHelpers.getField(screen, "presenter");
        ActSignActivity.start(screen, org.robolectric.util.ReflectionHelpers.callInstanceMethod(presenter, "getActBean"));
        ActSignActivity signUp = shown(Robolectric.buildActivity(ActSignActivity.class, shadowOf(screen).getNextStartedActivity())
                .create().start().postCreate(null).resume().get());
        // A second user's sign-up: the detail's row must update to two sign-ups without being
        // reopened.
        signUp.findViewById(R.id.tv_act_sign_confirm_button).performClick();
        waitFor(() -> "已有2人报名".contentEquals(count.getText()));
        // the count and one avatar per signed-up user
        assertEquals(3, row.getChildCount());
    }

    /**
     * Picks a place by searching, panning the map and confirming, then shows it on a map.
     */
    @Test
    public void locationIsPickedOnTheMapForTheTypedPlaceAndShown() throws Exception {
        signIn("13800000093");
        // the consent that the launch records with the map search once the privacy hint was accepted
        com.amap.api.services.core.ServiceSettings.updatePrivacyShow(RuntimeEnvironment.getApplication(), true, true);
        com.amap.api.services.core.ServiceSettings.updatePrivacyAgree(RuntimeEnvironment.getApplication(), true);
        NewBBSActivityPublish form = Robolectric.buildActivity(NewBBSActivityPublish.class).setup().get();
        form.findViewById(R.id.location_frame).performClick();
        LocationSelectActivity search = open(form, LocationSelectActivity.class);
        ((EditText) search.findViewById(R.id.keyword)).setText("国贸");
        // The list is the RecyclerView inside the search screen's list view.
        androidx.recyclerview.widget.RecyclerView rows = list(search.findViewById(R.id.view_list));
        // the typed word and the one place the tips find
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        // A screen-sized measure and layout create the view holders, otherwise none exists for
        // position 0 to click.
        rows.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        // the first row is the typed word: it opens the map to pick the point
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        MapPosActivity map = open(search, MapPosActivity.class);
        // Simulates the end of a pan at the given point and zoom 16.1; the title then shows that
        // point's address.
        map.onCameraChangeFinish(new CameraPosition(new LatLng(39.9087, 116.4602), 16.1f, 0, 0));
        waitFor(() -> ((TextView) map.findViewById(R.id.title)).getText().toString().contains("建国门外大街1号"));
        // a fix of the phone's own position coming after the pan leaves the picked point
        android.location.Location fix = new android.location.Location("gps");
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        map.onMyLocationChange(fix);
        map.findViewById(R.id.id_text_right).performClick();
        // Confirming finishes the map at once.
        assertTrue(map.isFinishing());
        // The map's result goes to the search screen, which finishes and passes the latitude on as
        // the string 39.9087.
        shadowOf(search).receiveResult(shadowOf(search).getNextStartedActivityForResult().intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertTrue(search.isFinishing());
        Intent picked = shadowOf(search).getResultIntent();
        assertEquals("39.9087", picked.getStringExtra("la"));
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, shadowOf(search).getResultCode(), picked);
        // The form shows the typed word as the place's name.
        assertEquals("国贸", ((TextView) form.findViewById(R.id.location_des)).getText().toString());

        // the place is shown on a map with its address
        MapPosDisplayActivity.start(form, 39.9087, 116.4602, "国贸");
        MapPosDisplayActivity shownPlace = Robolectric.buildActivity(MapPosDisplayActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
        // The marker is private and read by reflection; String.valueOf turns a not-yet-set snippet
        // into "null" so the wait simply keeps polling.
        com.amap.api.maps.model.Marker marker = org.robolectric.util.ReflectionHelpers.getField(shownPlace, "marker");
        waitFor(() -> String.valueOf(marker.getSnippet()).contains("建国门外大街1号"));
        assertEquals("国贸", marker.getTitle());
    }

    /** Following an activity's organiser from the list shows them as followed on its card. */
    @Test
    public void followFromTheListShowsTheOrganiserFollowed() throws Exception {
        // Seeds an activity for one user, then checks following its organiser as another.
        String owner = signIn("13800000099");
        long now = System.currentTimeMillis();
        BackendServer.area(ForumRoutes.class).holdActivity(owner, "湖边骑行", now - HOUR, now + 24 * HOUR);
        signIn("13800000096");
        BaseActivity host = shown(Robolectric.buildActivity(BaseActivity.class).create().start().postCreate(null).resume().get());
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, actList()).commitNow();
        // The organiser's name appears on the card once the list has loaded.
        waitFor(() -> texts(host.getWindow().getDecorView()).contains("user0099"));
        // findViewById returns the first follow button in the tree, the card of the activity
        // seeded here.
        host.findViewById(R.id.tv_item_act_follow).performClick();
        // The button switches to the followed text after the follow call returns.
        waitFor(() -> host.getString(R.string.text_followed).contentEquals(((TextView) host.findViewById(R.id.tv_item_act_follow)).getText()));
    }

    /** Both activity lists, left while their load is under way and the load then failing, keep the app running. */
    @Test
    public void listLeftBeforeItsLoadFailsKeepsTheAppRunning() throws Exception {
        // Covers both the androidx list fragment and the platform-fragment list, which share the
        // same arguments.
        signIn("13800000096");
        BaseActivity host = shown(Robolectric.buildActivity(BaseActivity.class).create().start().postCreate(null).resume().get());
        Fragment list = actList();
        android.app.Fragment older = new com.zalvolio.sitech.fragment.act.ActListFragment();
        older.setArguments(list.getArguments());
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, older).commitNow();
        // The server is stopped before the loads start, so every load fails.
        BackendServer.stop();
        try {
            // Each page-one load is started by reflection, then its fragment is removed before the
            // failure arrives.
            org.robolectric.util.ReflectionHelpers.callInstanceMethod(list, "loadPage", org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, 1));
            org.robolectric.util.ReflectionHelpers.callInstanceMethod(older, "loadActs", org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, 1));
            host.getSupportFragmentManager().beginTransaction().remove(list).commitNow();
            host.getFragmentManager().beginTransaction().remove(older).commitNow();
            // Pending answers land on fragments already removed; the test passes if none of this
            // throws.
            waitForAnswers();
            step(16);
        } finally {
            // Restarted in finally so later tests have a server.
            BackendServer.start();
        }
    }

    /** The last view with the id in the tree: the newest of the pickers shown. */
    private static android.view.View last(android.view.View view, int id) {
        // Depth-first pre-order: a view is checked before its children, so a later match,
        // including a descendant, replaces an earlier one.
        android.view.View found = view.getId() == id ? view : null;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View child = last(((android.view.ViewGroup) view).getChildAt(i), id);
                // Keeps the latest match in traversal order; the result is null when no view has
                // the id.
                found = child != null ? child : found;
            }
        }
        return found;
    }

    /**
     * Builds a fresh list fragment each time with type "act", since one fragment instance can be
     * added only once.
     */
    private static Fragment actList() {
        Fragment fragment = new BbsActListFragment();
        android.os.Bundle args = new android.os.Bundle();
        args.putString("type", "act");
        fragment.setArguments(args);
        return fragment;
    }
}
