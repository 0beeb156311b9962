/*
 * Covers user feedback: submitting through FeedbackActivity with or without a picked photo,
 * listing with page-by-page loading, the detail screen's reply, append and done actions, and
 * refusal of empty or short text. openWith drives the submit screen as a user would, including a
 * simulated gallery pick. Server state is read back through FeedbackApi wrappers that turn checked
 * exceptions into IllegalStateException, so they can run inside wait conditions.
 */
package com.zalvolio.sitech.member;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.forum.SignedInTest;
import com.zalvolio.sitech.module.member.FeedbackActivity;
import com.zalvolio.sitech.module.member.feedback.FeedbackDetailActivity;
import com.zalvolio.sitech.module.member.feedback.FeedbackListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import app.api.FeedbackApi;
import server.BackendServer;
import server.MemberRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedbackTest extends SignedInTest {

    private FeedbackActivity openWith(String text) throws Exception {
        return openWith(text, null);
    }

    /** A photo, when given, is picked through the image grid's add cell and the gallery. */
    private FeedbackActivity openWith(String text, File photo) throws Exception {
        // The submit screen is opened with feedback type 1. Commit is only clicked after the types
        // have loaded.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class).putExtra("feedbackType", 1);
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        waitForTypes(screen);
        if (photo != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
            // the picker ignores taps within 600 ms of its last one; its memory of that outlives a test's clock
            ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", 0L);
            // Once lastClickTime is reset to 0, advancing the clock by 1000 ms puts the next tap
            // past the 600 ms window.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            ((GridView) screen.findViewById(R.id.imgs_gird)).performItemClick(null, 0, 0);
            // The picked media is built from the file and returned through PictureSelector's own
            // result helper, so the screen parses it just as it would a real pick.
            LocalMedia media = LocalMedia.generateLocalMedia(screen, photo.getPath());
            media.setRealPath(photo.getPath());
            Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
            shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(List.of(media))));
        }
        ((EditText) screen.findViewById(R.id.id_et_input)).setText(text);
        // Commit is clicked last and the upload is asynchronous, so callers wait on the server's
        // feedback count.
        screen.findViewById(R.id.id_btn_commit).performClick();
        return screen;
    }

    /** The types arrive from the server and the given one is preselected: only then the screen takes a submit. */
    private static void waitForTypes(FeedbackActivity screen) throws InterruptedException {
        waitFor(() -> ((RecyclerView) screen.findViewById(R.id.id_rv_type)).getAdapter() != null);
    }

    private static int feedbackCount() {
        try {
            // Reads the first page of ten items and returns its "total", which counts every
            // feedback the user has, not just that page.
            return data(call(cb -> FeedbackApi.getFeedbackList(0, 10, cb))).optInt("total");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void submittedFeedbackIsListed() throws Exception {
        signIn("13800000021");
        openWith("车机蓝牙经常断开连接，请尽快修复");
        waitFor(() -> feedbackCount() == 1);

        FeedbackListActivity list = Robolectric.buildActivity(FeedbackListActivity.class).setup().get();
        waitFor(() -> texts(list.getWindow().getDecorView()).contains("车机蓝牙经常断开连接，请尽快修复"));
    }

    /** Each time the list is scrolled to its end, the next page is loaded. */
    @Test
    public void eachPullUpLoadsTheNextPage() throws Exception {
        String user = signIn("13800000025");
        // 25 submissions at ten per page give 10 rows on the first load, 20 after the first scroll
        // to the end and 25 after the second, with the last page holding 5.
        for (int i = 0; i < 25; i++) {
            String text = "座椅加热开关失灵，第" + i + "次";
            call(cb -> FeedbackApi.submitFeedback(user, "1", "1", text, null, cb));
        }
        FeedbackListActivity screen = Robolectric.buildActivity(FeedbackListActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        FeedbackListActivity.FeedbackAdapter rows = (FeedbackListActivity.FeedbackAdapter) list.getAdapter();
        waitFor(() -> rows.getAdapterItemCount() == 10);
        // An offset this large reaches the end of the list in one scroll, which triggers the next
        // page's load.
        list.scrollBy(0, 100000);
        waitFor(() -> rows.getAdapterItemCount() == 20);
        list.scrollBy(0, 100000);
        waitFor(() -> rows.getAdapterItemCount() == 25);
    }

    @Test
    public void answeredFeedbackCanBeAppendedAndMarkedDone() throws Exception {
        signIn("13800000023");
        openWith("导航语音播报声音太小，调到最大也听不清");
        waitFor(() -> feedbackCount() == 1);
        long id = data(call(cb -> FeedbackApi.getFeedbackList(0, 10, cb))).optJSONArray("feedbackList").optJSONObject(0).optLong("id");
        // The server stores a reply to this feedback, which the detail screen then shows along
        // with its append and done actions.
        BackendServer.area(MemberRoutes.class).reply(id, "请升级车机系统到最新版本");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackDetailActivity.class).putExtra("feedbackId", String.valueOf(id));
        FeedbackDetailActivity detail = Robolectric.buildActivity(FeedbackDetailActivity.class, intent).setup().get();
        View root = detail.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("请升级车机系统到最新版本") && root.findViewById(R.id.ll_item_feedback_message_append) != null);

        // append: the detail opens the submit screen for this feedback
        root.findViewById(R.id.ll_item_feedback_message_append).performClick();
        FeedbackActivity append = Robolectric.buildActivity(FeedbackActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        waitForTypes(append);
        ((EditText) append.findViewById(R.id.id_et_input)).setText("已经升级了，问题依旧存在");
        append.findViewById(R.id.id_btn_commit).performClick();
        // Three messages: the original, the reply and the appended text. Index 0 holds the
        // appended text, so the newest message comes first.
        waitFor(() -> detail(id).optInt("total") == 3);
        assertEquals("已经升级了，问题依旧存在", detail(id).optJSONArray("feedbackList").optJSONObject(0).optString("content"));

        // done: the reloaded detail shows the closing text instead of the buttons
        waitFor(() -> texts(root).contains("已经升级了，问题依旧存在"));
        root.findViewById(R.id.ll_item_feedback_message_done).performClick();
        // After done, the server reports status 1, and the closing text becomes visible in the
        // detail.
        waitFor(() -> detail(id).optInt("status") == 1);
        waitFor(() -> root.findViewById(R.id.tv_item_feedback_message_tributes).getVisibility() == View.VISIBLE);
    }

    /**
     * Reads the first detail page of ten messages and wraps checked exceptions, like
     * feedbackCount.
     */
    private static org.json.JSONObject detail(long id) {
        try {
            return data(call(cb -> FeedbackApi.getFeedbackDetail(id, 1, 10, cb)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void photoOfFeedbackShowsInItsDetail() throws Exception {
        signIn("13800000024");
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "screen.jpg");
        // Writes a real 64 by 64 JPEG into the cache directory, so the picker and the upload both
        // get a decodable image.
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        openWith("充电桩扫码后一直没有反应，照片如下", photo);
        waitFor(() -> feedbackCount() == 1);
        long id = data(call(cb -> FeedbackApi.getFeedbackList(0, 10, cb))).optJSONArray("feedbackList").optJSONObject(0).optLong("id");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackDetailActivity.class).putExtra("feedbackId", String.valueOf(id));
        View root = Robolectric.buildActivity(FeedbackDetailActivity.class, intent).setup().get().getWindow().getDecorView();
        waitFor(() -> root.findViewById(R.id.rv_feedback_message_images) != null
                && ((RecyclerView) root.findViewById(R.id.rv_feedback_message_images)).getChildCount() == 1);
        View cell = ((RecyclerView) root.findViewById(R.id.rv_feedback_message_images)).getChildAt(0);
        // The cell must be an ImageView with a non-zero laid-out size, showing that the image row
        // was measured and drawn.
        assertTrue(cell instanceof ImageView && cell.getWidth() > 0 && cell.getHeight() > 0);
    }

    @Test
    public void emptyOrShortFeedbackIsRefused() throws Exception {
        signIn("13800000022");
        openWith("");
        openWith("太短了");
        // A refusal leaves nothing on the server to wait for, so the test sleeps 500 ms before
        // checking that the count is still 0.
        Thread.sleep(500);
        assertEquals(0, feedbackCount());
    }
}
