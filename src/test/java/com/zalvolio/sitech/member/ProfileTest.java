/*
 * Exercises the member info screen's editors for avatar, gender, area, birthday, description and
 * job, checking that each saves to the backend server and shows the new value. The helpers profile
 * and saved query the server's user record, so tests check what was stored and not only what the
 * screen shows. Screens that the info screen starts are built from their recorded intents. Their
 * results are fed back through receiveResult, reproducing the round trip between the activities.
 */
package com.zalvolio.sitech.member;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.contrarywind.view.WheelView;
import com.luck.picture.lib.basic.PictureCommonFragment;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.entity.LocalMedia;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.UserTap;
import com.zalvolio.sitech.forum.SignedInTest;
import com.zalvolio.sitech.module.member.ChangeUserDesActivity;
import com.zalvolio.sitech.module.member.MemberJobEducationActivity;
import com.zalvolio.sitech.module.member.MemberUserInfoActivity;
import com.yalantis.ucrop.UCropActivity;

import org.json.JSONObject;
import com.luck.picture.lib.utils.DoubleUtils;
import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Calendar;

import javax.imageio.ImageIO;

import app.api.MainApi;
import app.session.UserInfoStore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends SignedInTest {

    /**
     * Returns the first record of the data array from the user query.
     */
    private static JSONObject profile(String userId) throws Exception {
        return call(cb -> MainApi.queryUserById(cb, userId)).getResponseJson().optJSONArray("data").optJSONObject(0);
    }

    /**
     * Wraps checked exceptions, so the lookup can run inside waitFor lambdas.
     */
    private static String saved(String userId, String key) {
        try {
            return profile(userId).optString(key);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Clicks a row once the list has laid it out. */
    private static void clickRow(RecyclerView list, int position) throws Exception {
        // The adapter must hold the row before a holder can be laid out for it, hence two waits.
        waitFor(() -> list.getAdapter().getItemCount() > position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void pickedAvatarIsCroppedUploadedAndKept() throws Exception {
        // Grants every permission the picker and camera use, so the avatar tap goes to the picker
        // instead of stopping at a permission request as in the next test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        String userId = signIn("13800000061");
        MemberUserInfoActivity screen = Robolectric.buildActivity(MemberUserInfoActivity.class).setup().get();
        // the picker ignores taps within 600 ms of its last one; its memory of that outlives a test's clock
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", 0L);
        // With the last click time at zero, advancing the clock one second puts this tap past the
        // 600 ms guard.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        screen.findViewById(R.id.id_rl_headpic).performClick();
        // The picker is started for a result; keeping its intent lets the picker's result be
        // delivered back to the info screen later.
        Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
        FragmentActivity picker = Robolectric.buildActivity(PictureSelectorSupporterActivity.class, open).setup().get();

        // a wide photo is tapped in the gallery (the stand-in device has no media store to list it) and confirmed
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.jpg");
        // An 80 by 40 image, twice as wide as tall, so only a real crop can pass the square check
        // below.
        ImageIO.write(new java.awt.image.BufferedImage(80, 40, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", photo);
        PictureCommonFragment gallery = (PictureCommonFragment) picker.getSupportFragmentManager().getFragments().get(0);
        // Selects the file as a gallery tap would, and the complete button then confirms the
        // selection.
        gallery.confirmSelect(LocalMedia.generateLocalMedia(picker, photo.getAbsolutePath()), false);
        picker.findViewById(com.luck.picture.lib.R.id.ps_complete_select).performClick();
        // the crop engine hands it to the crop screen, which cuts the round avatar's square
        Intent cropping = shadowOf(picker).getNextStartedActivityForResult().intent;
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, cropping).setup().get();
        waitFor(crop::isFinishing);
        // The crop's result is handed to the picker by hand, and only then does the picker finish
        // with its selection.
        shadowOf(picker).receiveResult(cropping, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        waitFor(picker::isFinishing);
        LocalMedia picked = PictureSelector.obtainSelectorList(shadowOf(picker).getResultIntent()).get(0);
        assertTrue(picked.isCut());
        java.awt.image.BufferedImage cut = ImageIO.read(new File(picked.getAvailablePath()));
        // The 80 by 40 input comes out with equal width and height.
        assertEquals("square", cut.getWidth(), cut.getHeight());

        // the missing-avatar dot goes once the avatar is set
        assertEquals(View.VISIBLE, screen.findViewById(R.id.id_iv_circle_red).getVisibility());
        // Delivering the picker's result to the info screen starts the upload, and the server's
        // avatarUrl becomes non-empty once stored.
        shadowOf(screen).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitFor(() -> !saved(userId, "avatarUrl").isEmpty());
        String url = saved(userId, "avatarUrl");
        // The local user store must receive the same url the server saved.
        waitFor(() -> url.equals(UserInfoStore.getInstance().getUser().getAvatarUrl()));
        waitFor(() -> screen.findViewById(R.id.id_iv_circle_red).getVisibility() == View.GONE);
    }

    @Test
    public void avatarWithoutCameraPermissionAsksForIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        signIn("13800000062");
        MemberUserInfoActivity screen = Robolectric.buildActivity(MemberUserInfoActivity.class).setup().get();
        screen.findViewById(R.id.id_img_user_head_icon).performClick();
        // With the camera permission withheld, tapping the head icon requests only the camera.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void genderAndAreaAreSavedAndShown() throws Exception {
        String userId = signIn("13800000063");
        MemberUserInfoActivity screen = Robolectric.buildActivity(MemberUserInfoActivity.class).setup().get();
        UserTap.tap(screen.findViewById(R.id.gender));
        // Confirming the sex dialog without changing it gives 男, which the server stores as M.
        UserTap.tap(screen.findViewById(R.id.id_custom_sex_view).findViewById(R.id.id_tv_sure));
        waitFor(() -> "男".equals(text(screen, R.id.gender)));

        UserTap.tap(screen.findViewById(R.id.area));
        // Province row 2 offers two cities, and city row 1 is 深圳市.
        clickRow(screen.findViewById(R.id.id_rv_province), 2);
        RecyclerView cities = screen.findViewById(R.id.id_rv_city);
        waitFor(() -> cities.getAdapter().getItemCount() == 2);
        clickRow(cities, 1);
        waitFor(() -> "深圳市".equals(text(screen, R.id.area)));
        // The area panel closes once a city is chosen.
        assertEquals(View.GONE, screen.findViewById(R.id.id_custom_area_view).getVisibility());

        JSONObject saved = profile(userId);
        assertEquals("M", saved.optString("gender"));
        assertEquals("深圳市", saved.optString("addressCityDesc"));
        assertEquals("440300", saved.optString("addressCity"));
        // shown again when the screen is opened anew
        MemberUserInfoActivity again = Robolectric.buildActivity(MemberUserInfoActivity.class).setup().get();
        assertEquals("男", text(again, R.id.gender));
        assertEquals("深圳市", text(again, R.id.area));
    }

    @Test
    public void birthdayPickedOnTheWheelsIsSaved() throws Exception {
        String userId = signIn("13800000065");
        MemberUserInfoActivity screen = Robolectric.buildActivity(MemberUserInfoActivity.class).setup().get();
        UserTap.tap(screen.findViewById(R.id.bir));
        ViewGroup wheels = screen.findViewById(R.id.timepicker);
        // the year wheel starts at 1900
        ((WheelView) wheels.getChildAt(0)).setCurrentItem(90);
        UserTap.tap(screen.findViewById(R.id.tv_finish));
        waitFor(() -> text(screen, R.id.bir).startsWith("1990-"));
        Calendar saved = Calendar.getInstance();
        // dateBirth is stored as epoch milliseconds; reading it through the default calendar must
        // give the year 1990.
        saved.setTimeInMillis(Long.parseLong(saved(userId, "dateBirth")));
        assertEquals(1990, saved.get(Calendar.YEAR));
    }

    @Test
    public void descriptionIsSavedAndShownOnReturn() throws Exception {
        String userId = signIn("13800000066");
        MemberUserInfoActivity screen = Robolectric.buildActivity(MemberUserInfoActivity.class).setup().get();
        UserTap.tap(screen.findViewById(R.id.des));
        Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
        ChangeUserDesActivity des = Robolectric.buildActivity(ChangeUserDesActivity.class, open).setup().get();
        ((EditText) des.findViewById(R.id.des_content)).setText("周末自驾爱好者");
        // The seven characters of 周末自驾爱好者 against a limit of 20 show as 7/20.
        assertEquals("7/20", text(des, R.id.des_length));
        des.findViewById(R.id.id_text_right).performClick();
        waitFor(des::isFinishing);
        assertEquals("周末自驾爱好者", saved(userId, "introduction"));
        // The result carries no data intent, so the screen shows the description without reading
        // it from the result.
        shadowOf(screen).receiveResult(open, shadowOf(des).getResultCode(), null);
        assertEquals("周末自驾爱好者", text(screen, R.id.des));
    }

    @Test
    public void jobPickedFromTheListIsSaved() throws Exception {
        String userId = signIn("13800000064");
        MemberUserInfoActivity screen = Robolectric.buildActivity(MemberUserInfoActivity.class).setup().get();
        screen.findViewById(R.id.job).performClick();
        MemberJobEducationActivity jobs = Robolectric.buildActivity(MemberJobEducationActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        clickRow(jobs.findViewById(R.id.id_rv), 0);
        // Clicking a row finishes the job list straight away.
        assertTrue(jobs.isFinishing());
        waitFor(() -> "IT/互联网".equals(text(screen, R.id.job)));
        // The first row, IT/互联网, is what the server stores as the industry.
        assertEquals("IT/互联网", profile(userId).optString("industry"));
        // the industry row, hidden while no industry was set, shows the new one
        assertEquals(View.VISIBLE, screen.findViewById(R.id.id_rl_industry).getVisibility());
        assertEquals("IT/互联网", text(screen, R.id.id_tv_industry));
    }
}
