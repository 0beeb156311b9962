/*
 * Robolectric tests of the chat input area's non-text senders: the emoji panel, the gallery
 * picker, the location picker and hold-to-talk voice recording. Each test opens a P2P chat with a
 * friend, drives the UI, and then reads what was sent from that friend's NIMStandIn session
 * through sent. Picker results are fed back with receiveResult against the intent the chat started
 * for a result. Voice tests call microphone before the chat opens to register a back camera and a
 * camcorder profile. Permissions are granted up front, except where a test leaves them ungranted
 * to watch the request itself.
 */
package com.zalvolio.sitech.im;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.netease.nimlib.sdk.NIMStandIn;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.LocationAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.chat.chat.ChatActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import com.luck.picture.lib.utils.DoubleUtils;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sends from the chat's input area other than plain text: emoji, image, voice, location. */
public class SendMessageTest extends ImTest {

    @Test
    public void emojiIsInsertedAndSent() throws Exception {
        String bob = friend("bob1", "Bob");
        ChatActivity chat = openChat(bob, SessionTypeEnum.P2P).get();
        chat.findViewById(R.id.iv_send_message_emoji).performClick();
        // The emoji panel fills its pages asynchronously, so the test waits until firstEmoji finds
        // a child view.
        waitFor(() -> firstEmoji(chat) != null);
        firstEmoji(chat).performClick();
        EditText edit = chat.findViewById(R.id.et_send_message_edit);
        // Tapping an emoji inserts its text code into the edit box instead of sending at once.
        assertEquals("[微笑]", edit.getText().toString());
        chat.findViewById(R.id.tv_send_message_send).performClick();
        // Passes once the send button has put exactly one message into the session.
        waitFor(() -> sent(bob).size() == 1);
        assertEquals("[微笑]", sent(bob).get(0).getContent());
    }

    @Test
    public void pickedImageIsSent() throws Exception {
        String bob = friend("bob1", "Bob");
        ChatActivity chat = openChat(bob, SessionTypeEnum.P2P).get();
        // the picker ignores a tap within 600 ms of the last one, kept in a static field across tests
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", 0L);
        // Advancing the clock by a second keeps the next tap outside the 600 ms window, measured
        // from the reset value of 0.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        pickFromExtendPanel(chat, "相册");
        // The gallery intent only serves as the key that receiveResult matches; its contents are
        // not checked.
        Intent gallery = shadowOf(chat).getNextStartedActivityForResult().intent;
        File image = file("photo.jpg");
        LocalMedia media = new LocalMedia();
        media.setPath(image.getPath());
        media.setRealPath(image.getPath());
        ArrayList<LocalMedia> picked = new ArrayList<>();
        picked.add(media);
        // The selection comes back as a parcelable list under the picker's result key.
        shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, picked));
        waitFor(() -> sent(bob).size() == 1);
        assertEquals(MsgTypeEnum.image, sent(bob).get(0).getMsgType());
        // The attachment must keep the picked file's path unchanged.
        assertEquals(image.getPath(), ((ImageAttachment) sent(bob).get(0).getAttachment()).getPath());
        // the chat shows the picture once the image loader has read it
        waitFor(() -> {
            ImageView shown = list(chat).findViewById(R.id.iv_item_message_image);
            return shown != null && shown.getDrawable() != null;
        });
    }

    @Test
    public void pickedLocationIsSent() throws Exception {
        // Location and phone-state permissions are granted first, so picking the location entry
        // goes straight to the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        String bob = friend("bob1", "Bob");
        ChatActivity chat = openChat(bob, SessionTypeEnum.P2P).get();
        pickFromExtendPanel(chat, "位置");
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The picker result carries coordinates as strings under "la" and "lo", plus a name and an
        // address.
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("la", "31.2").putExtra("lo", "121.5")
                .putExtra("name", "People's Square").putExtra("addr", "Huangpu"));
        waitFor(() -> sent(bob).size() == 1);
        LocationAttachment where = (LocationAttachment) sent(bob).get(0).getAttachment();
        assertEquals(31.2, where.getLatitude(), 1e-9);
        // The address sent joins name and address with an underscore: "People's Square" and
        // "Huangpu" give "People's Square_Huangpu".
        assertEquals("People's Square_Huangpu", where.getAddress());
    }

    @Test
    public void cancelledLocationPermissionRequestOpensNoPicker() throws Exception {
        String bob = friend("bob1", "Bob");
        ChatActivity chat = openChat(bob, SessionTypeEnum.P2P).get();
        pickFromExtendPanel(chat, "位置");
        // No location permission was granted here, so picking the entry asks for it instead of
        // opening the picker.
        ShadowActivity.PermissionsRequest asked = shadowOf(chat).getLastRequestedPermission();
        shadowOf(chat).getNextStartedActivityForResult(); // the system's permission dialog
        // an interrupted request comes back with no results
        chat.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[0]);
        // Null means nothing more was started after the empty result, so no picker opened.
        assertNull(shadowOf(chat).getNextStartedActivityForResult());
    }

    @Test
    public void recordedVoiceIsSent() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        // The camera and profile must exist before the chat opens and the record button is
        // pressed.
        microphone();
        String bob = friend("bob1", "Bob");
        ChatActivity chat = openChat(bob, SessionTypeEnum.P2P).get();
        // This button switches the input area from the text box to the hold-to-record button.
        chat.findViewById(R.id.iv_send_message_change).performClick();
        View record = chat.findViewById(R.id.tv_send_message_record);
        // Press and release use the same point, so the release ends the press without any move
        // away from the button.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Real time passes between press and release because the duration check below expects at
        // least 1000.
        Thread.sleep(1100);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        waitFor(() -> sent(bob).size() == 1);
        assertEquals(MsgTypeEnum.audio, sent(bob).get(0).getMsgType());
        assertTrue(((AudioAttachment) sent(bob).get(0).getAttachment()).getDuration() >= 1000);
    }

    /** Location is no part of a voice message: with it denied, holding the button records. */
    @Test
    public void voiceRecordsWithLocationDenied() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        microphone();
        ChatActivity chat = openChat(friend("bob1", "Bob"), SessionTypeEnum.P2P).get();
        chat.findViewById(R.id.iv_send_message_change).performClick();
        View record = chat.findViewById(R.id.tv_send_message_record);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The recording layout is visible right after the press, though location was never
        // granted.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.layout_chat_record).getVisibility());
    }

    /** The phone's microphone: a back camera with a high-quality profile the recorder takes its settings from. */
    private static void microphone() {
        // A back-facing camera is registered at index 0, since the profile below is attached to
        // camera 0.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // AMR-NB serves as both output format and audio encoder, at bit rate 12200, sample rate
        // 8000 and one channel; the run of zeros are the video settings.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(
                0, CamcorderProfile.QUALITY_HIGH, MediaRecorder.OutputFormat.AMR_NB, 0, 0, 0, 0, 0, MediaRecorder.AudioEncoder.AMR_NB, 12200, 8000, 1));
    }

    private static List<IMMessage> sent(String account) {
        // All messages of the P2P session with that account, as NIMStandIn holds them.
        return NIMStandIn.session(account, SessionTypeEnum.P2P);
    }

    private static File file(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file holds three fixed bytes; the image test checks only the path it carries
            // into the attachment.
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    /** The first emoji of the page showing in the emoji panel. */
    private static View firstEmoji(ChatActivity chat) {
        View grid = chat.findViewById(R.id.vp_squared_container);
        // grid is the emoji pager; the first shown RecyclerView under it is the page on screen.
        RecyclerView page = grid == null ? null : first(grid);
        // Null while the panel or its page is missing or empty, which waitFor treats as not ready.
        return page == null || page.getChildCount() == 0 ? null : page.getChildAt(0);
    }

    private static RecyclerView first(View view) {
        // isShown skips RecyclerViews of hidden or off-screen pages, so the search lands on the
        // visible one.
        if (view instanceof RecyclerView && view.isShown()) {
            return (RecyclerView) view;
        }
        // Depth-first in child index order; a view that is not a ViewGroup fails the instanceof
        // test and ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = first(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
