/*
 * Drives post creation and media picking end to end under Robolectric. NewPublish's grid opens
 * SelectMediaTypeDialogActivity for a result, and the sheet in turn starts the library picker, the
 * camera or a crop screen. Each result is fed back by hand with receiveResult along the same
 * chain. photo builds a picker result from real JPEG files, and pickFromAlbum performs the sheet's
 * show, tap and answer steps that several tests share. Success is checked on the server by listing
 * the user's posts or an activity's related messages.
 */
package com.zalvolio.sitech.forum;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;

import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.bbs.NewPublish;
import com.zalvolio.sitech.module.bbs.PostInfoActivity;
import com.zalvolio.sitech.module.bbs.act.actdetail.BBSActActivity;
import com.zalvolio.sitech.module.bbs.act.sunlist.SunListActivity;
import com.zalvolio.sitech.module.shortvideo.BBSVideoActivity;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import android.graphics.Bitmap;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import app.api.ActivityApi;
import bbs.cache.BbsCacheManager;
import server.BackendServer;
import server.ForumRoutes;
import com.zalvolio.sitech.module.media.CameraActivity;
import com.zalvolio.sitech.module.media.SelectMediaTypeDialogActivity;
import com.cjt2325.cameralibrary.JCameraView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import app.api.ForumApi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Picking media for a post: the choice sheet, the album (the picker itself is a library), the camera, the crop rule. */
public class MediaTest extends SignedInTest {

    /**
     * Writes each named file as a real 64x64 JPEG in the app's cache dir and wraps the list in the
     * result intent the picture library returns. Passing no names gives an empty selection.
     */
    private static Intent photo(String... names) throws Exception {
        ArrayList<LocalMedia> picked = new ArrayList<>();
        for (String name : names) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", file);
            LocalMedia media = new LocalMedia();
            media.setPath(file.getPath());
            // Path and real path point at the same file, so whichever one the app reads resolves
            // to the written image.
            media.setRealPath(file.getPath());
            media.setMimeType("image/jpeg");
            picked.add(media);
        }
        return PictureSelector.putIntentResult(picked);
    }

    /** Taps the sheet's album row and answers the library's picker with photos. */
    private static SelectMediaTypeDialogActivity pickFromAlbum(Intent start, String... names) throws Exception {
        // setup() runs the full lifecycle, so the sheet's dialog is already showing when it is
        // fetched.
        SelectMediaTypeDialogActivity sheet = Robolectric.buildActivity(SelectMediaTypeDialogActivity.class, start).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // the picker ignores taps within 600 ms of its last one; its memory of that outlives a test's clock
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", 0L);
        // Zeroing the static field and moving the shadow clock forward 1000 ms puts the tap well
        // past the 600 ms window, whatever an earlier test left behind.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        dialog.findViewById(R.id.gallery).performClick();
        // The album row starts the picker for a result; answering that exact request intent lets
        // receiveResult match it to its request code.
        Intent picker = shadowOf(sheet).getNextStartedActivityForResult().intent;
        // The picker itself never runs: its RESULT_OK answer is built directly from the named
        // files.
        shadowOf(sheet).receiveResult(picker, Activity.RESULT_OK, photo(names));
        return sheet;
    }

    @Test
    public void photosPickedFromTheAlbumAreOnePost() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String userId = signIn("13800000141");
        NewPublish screen = Robolectric.buildActivity(NewPublish.class).setup().get();
        GridView grid = screen.findViewById(R.id.imgs_gird);
        // Clicking grid position 0 makes NewPublish start the media sheet for a result, captured
        // here as request.
        grid.performItemClick(null, 0, 0);
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;

        SelectMediaTypeDialogActivity sheet = pickFromAlbum(request, "picked.jpg", "picked2.jpg");
        // The sheet finishes on its own once it has a pick. Its result code and intent are then
        // relayed to NewPublish as if the platform had returned them.
        assertTrue(sheet.isFinishing());
        shadowOf(screen).receiveResult(request, shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());
        // Two picked photos give an adapter count of 3, one entry more than the photos.
        assertEquals(3, grid.getAdapter().getCount());

        ((EditText) screen.findViewById(R.id.bbs_edit_content)).setText("新买的行车记录仪拍的");
        // id_text_right submits the post, and NewPublish finishes when publishing completes, which
        // is what the wait relies on.
        screen.findViewById(R.id.id_text_right).performClick();
        waitFor(screen::isFinishing);
        // This user is new and has published once, so page 1 of size 10 holds exactly one post,
        // and it must carry both photos.
        JSONArray posts = data(call(cb -> ForumApi.getUserPosts(userId, 1, 10, cb))).getJSONArray("messageList");
        assertEquals(1, posts.length());
        assertEquals(2, posts.getJSONObject(0).getJSONArray("messagePicList").length());
    }

    /** A clip recorded for the post (the camera's result, whose first frame is the cover) is posted as a video. */
    @Test
    public void videoIsPosted() throws Exception {
        String userId = signIn("13800020003");
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "drive.mp4");
        Files.write(clip.toPath(), "a recorded clip".getBytes(StandardCharsets.UTF_8));
        // The shadow retriever returns a 64x64 bitmap as the clip's frame at time 1, so a cover
        // can be produced even though the file holds only text bytes.
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 1, Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        LocalMedia media = new LocalMedia();
        media.setPath(clip.getPath());
        media.setRealPath(clip.getPath());
        media.setMimeType("video/mp4");

        NewPublish screen = Robolectric.buildActivity(NewPublish.class).setup().get();
        ((GridView) screen.findViewById(R.id.imgs_gird)).performItemClick(null, 0, 0);
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The sheet is skipped here: the video result goes straight to NewPublish's own request.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(List.of(media))));
        File covers = new File(Environment.getExternalStorageDirectory(), "image");
        // Waits until a cover file appears under "image" in external storage; list() returns null
        // while the directory is missing, hence the null check.
        waitFor(() -> covers.list() != null && covers.list().length > 0);
        ((EditText) screen.findViewById(R.id.bbs_edit_content)).setText("周末自驾去山里");
        screen.findViewById(R.id.id_text_right).performClick();
        waitFor(screen::isFinishing);
        // The user's only post is entry 0, and its first file is the uploaded clip, which must
        // carry fileType 2 and a url ending in .mp4.
        JSONObject file = data(call(cb -> ForumApi.getUserPosts(userId, 1, 10, cb))).getJSONArray("messageList")
                .getJSONObject(0).getJSONArray("messageFileList").getJSONObject(0);
        assertEquals(2, file.getInt("fileType"));
        assertTrue(file.getString("fileUrl").endsWith(".mp4"));
    }

    @Test
    public void squareCropFollowsASinglePhotoAndRefusedPermissionOpensNothing() throws Exception {
        // The "sq_crop" flag is set on a select-type start intent; the same intent is used for
        // both the refused and the granted run.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SelectMediaTypeDialogActivity.class)
                .putExtra("type", SelectMediaTypeDialogActivity.TYPE_SELECT).putExtra("sq_crop", true);
        // no storage permission: the album stays closed, the request goes to the user
        SelectMediaTypeDialogActivity refused = Robolectric.buildActivity(SelectMediaTypeDialogActivity.class, start).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
        // With no storage permission, the album tap only starts the platform's permission request.
        // The following assertNull shows that nothing else, including the picker, was started.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(refused).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(refused).getNextStartedActivityForResult());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once permissions are granted, the same square-crop intent is answered with a single
        // photo.
        SelectMediaTypeDialogActivity sheet = pickFromAlbum(start, "picked.jpg");
        Intent crop = shadowOf(sheet).getNextStartedActivityForResult().intent;
        // After the picker's answer, the next activity the sheet starts for a result must be
        // UCropActivity, matched by class name.
        assertEquals("com.yalantis.ucrop.UCropActivity", crop.getComponent().getClassName());
    }

    @Test
    public void photoTakenWithTheCameraIsReturned() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SelectMediaTypeDialogActivity.class)
                .putExtra("type", SelectMediaTypeDialogActivity.TYPE_SELECT).putExtra("fun_type", SelectMediaTypeDialogActivity.FUN_TYPE_PHOTO);
        SelectMediaTypeDialogActivity sheet = Robolectric.buildActivity(SelectMediaTypeDialogActivity.class, start).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        Intent request = shadowOf(sheet).getNextStartedActivityForResult().intent;

        // the camera is a plain stand-in: a tap takes a blank frame, the tick confirms it
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, request).setup().get();
        JCameraView view = camera.findViewById(R.id.jcameraview);
        view.performClick();
        // Child 2 of the JCameraView is the confirming control; after the tap has taken a frame,
        // clicking it finishes the camera with a result.
        view.getChildAt(2).performClick();
        assertTrue(camera.isFinishing());
        // The camera's result code and intent are relayed to the sheet, which then finishes with
        // RESULT_OK and a selector list whose first item is a JPEG.
        shadowOf(sheet).receiveResult(request, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());

        assertTrue(sheet.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sheet).getResultCode());
        List<LocalMedia> taken = PictureSelector.obtainSelectorList(shadowOf(sheet).getResultIntent());
        assertEquals("image/jpeg", taken.get(0).getMimeType());
    }

    @Test
    public void photoOfARunningActivityIsListedWithItsPhotos() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String owner = signIn("13800000143");
        long now = System.currentTimeMillis();
        // The activity runs from two hours before now (7200_000 ms) to one day after (86400_000
        // ms), so it is under way when viewed; holdActivity returns its id.
        int id = BackendServer.area(ForumRoutes.class).holdActivity(owner, "湖边露营", now - 7200_000L, now + 86400_000L);
        signIn("13800000144");
        // A second user signs up for the activity and is the one who views the detail and posts
        // the photo.
        call(cb -> ActivityApi.signActivity(id, cb));

        // the activity has begun and the user signed up: its status offers to post photos
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), BBSActActivity.class).putExtra("activityId", id);
        BBSActActivity screen = shown(Robolectric.buildActivity(BBSActActivity.class, detail).create().start().postCreate(null).resume().get());
        TextView status = screen.findViewById(R.id.tv_act_detail_status);
        waitFor(() -> "晒图".contentEquals(status.getText()));
        status.performClick();
        // NewPublish is built from the intent the status tap started, so whatever extras the
        // detail screen put in it reach the publish screen.
        NewPublish publish = Robolectric.buildActivity(NewPublish.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        GridView grid = publish.findViewById(R.id.imgs_gird);
        grid.performItemClick(null, 0, 0);
        Intent request = shadowOf(publish).getNextStartedActivityForResult().intent;
        SelectMediaTypeDialogActivity sheet = pickFromAlbum(request, "picked.jpg");
        shadowOf(publish).receiveResult(request, shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());
        ((EditText) publish.findViewById(R.id.bbs_edit_content)).setText("湖边的日落");
        publish.findViewById(R.id.id_text_right).performClick();
        waitFor(publish::isFinishing);

        // A fresh detail screen is built so the photo count is loaded again after the post; with
        // one post the label must show a count of 1.
        BBSActActivity again = shown(Robolectric.buildActivity(BBSActActivity.class, detail).create().start().postCreate(null).resume().get());
        TextView sun = again.findViewById(R.id.tv_act_detail_sun);
        waitFor(() -> "用户晒图(1)".contentEquals(sun.getText()));
        again.findViewById(R.id.layout_act_detail_sun).performClick();
        // The sun-list screen is built from the intent started by tapping the photo row, and its
        // list must come to contain the posted text.
        SunListActivity photos = shown(Robolectric.buildActivity(SunListActivity.class, shadowOf(again).getNextStartedActivity())
                .create().start().postCreate(null).resume().get());
        androidx.recyclerview.widget.RecyclerView rows = list(photos.findViewById(R.id.view_list));
        waitFor(() -> rows.getAdapter().getItemCount() > 0 && texts(rows).contains("湖边的日落"));
        // The server confirms that the activity's first related message carries exactly one
        // picture.
        assertEquals(1, data(call(cb -> ActivityApi.listRelationMessages(id, 1, 10, cb))).getJSONArray("resultList")
                .getJSONObject(0).getJSONArray("messagePicList").length());
    }

    @Test
    public void videoOfAPostPlaysAndIsKeptForSaving() throws Exception {
        signIn("13800000145");
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        byte[] bytes = "a short clip".getBytes(StandardCharsets.UTF_8);
        Files.write(clip.toPath(), bytes);
        LocalMedia media = new LocalMedia();
        media.setPath(clip.getPath());
        media.setMimeType("video/mp4");
        // The clip is uploaded through the API, which answers with the videoUrl that the post page
        // later asks the app to play.
        String url = data(call(cb -> ForumApi.uploadAndCompressImages(RuntimeEnvironment.getApplication(), List.of(media), cb))).getString("videoUrl");
        String post = data(call(cb -> ForumApi.publishPost("试驾视频", null, null, null, null, null, null, cb))).optString("messageId");

        // the post's page asks the app to play its video
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostInfoActivity.class).putExtra("message_id", post);
        PostInfoActivity page = Robolectric.buildActivity(PostInfoActivity.class, intent).setup().get();
        BridgeWebView web = page.findViewById(R.id.id_mainWebView);
        // onPageFinished is invoked directly with about:blank, because no real page loads in the
        // test, before the bridge is used.
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        // The bridge object registered as "AndroidJsBridge" is reached through reflection. Its
        // send method gets a handler name and a data string whose type is viewVideo.
        Object bridge = shadowOf(web).getJavascriptInterface("AndroidJsBridge");
        String data = new JSONObject().put("type", "viewVideo").put("videoUrl", url).toString();
        bridge.getClass().getMethod("send", String.class).invoke(bridge,
                new JSONObject().put("handlerName", "appPushPersonalPostAction").put("data", data).toString());
        // Idling the main looper runs the handler's posted work, so the started activity can be
        // read afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        Intent play = shadowOf(page).getNextStartedActivity();
        assertEquals(BBSVideoActivity.class.getName(), play.getComponent().getClassName());

        BBSVideoActivity player = Robolectric.buildActivity(BBSVideoActivity.class, play).setup().get();
        // The VideoView is the first child of the last child of activity_main, so this lookup
        // depends on that layout order.
        VideoView video = (VideoView) ((ViewGroup) ((ViewGroup) player.findViewById(R.id.activity_main)).getChildAt(
                ((ViewGroup) player.findViewById(R.id.activity_main)).getChildCount() - 1)).getChildAt(0);
        assertEquals(url, shadowOf(video).getVideoURIString());
        // The player must be in the START state on the uploaded url right after setup, without any
        // further tap.
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        // a copy is kept in the cache, where saving to the gallery takes it from
        File cached = new File(BbsCacheManager.videoCachePath, url.substring(url.lastIndexOf('/') + 1));
        waitFor(cached::exists);
        assertArrayEquals(bytes, Files.readAllBytes(cached.toPath()));
        // Tapping id_rl_root_second must finish the player.
        player.findViewById(R.id.id_rl_root_second).performClick();
        assertTrue(player.isFinishing());
    }
}
