/*
 * Robolectric tests that open the collected-message detail page for text, audio and image messages
 * and check what it shows and whether its right-hand title button has a click listener. Each
 * message is first delivered through received, which also makes the sender a friend. open then
 * builds the launch intent from two parts: the message type value, and a collect entry that
 * collect assembles as JSON from the message's uuid, session id, session type and time and parses
 * with Gson. Two tests tear the page or its image fragment down right after creation and then
 * drain the main looper, so queued image work runs only after the destroy. A last test opens the
 * page with no extras.
 */
package com.zalvolio.sitech.im;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.netease.nimlib.sdk.NIMStandIn;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.ImCollectMessageBean;
import com.zalvolio.sitech.module.im.ImMessageDetailActivity;
import com.zalvolio.sitech.module.im.ImMessageImageDetailFrag;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The detail page of a collected message (ImMessageDetailActivity and its fragments). */
public class MessageDetailTest extends ImTest {

    @Test
    public void textDetailShowsTheStoredMessage() throws Exception {
        // The message names the signed-in account as receiver and is delivered as coming from the
        // friend, so the page reads a stored message.
        IMMessage hi = received("bob1", MessageBuilder.createTextMessage(me, SessionTypeEnum.P2P, "see you at noon"));
        ImMessageDetailActivity page = open(hi);
        TextView content = page.findViewById(R.id.content);
        // The text can be filled asynchronously, so the check polls; contentEquals compares the
        // CharSequence directly.
        waitFor(() -> "see you at noon".contentEquals(content.getText()));
        assertTrue(page.findViewById(R.id.id_img_right).hasOnClickListeners()); // forward
    }

    @Test
    public void audioDetailOffersNoForward() throws Exception {
        File voice = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice.amr");
        // createNewFile returns false when the file already exists, so this assertion also
        // requires a fresh cache directory.
        assertTrue(voice.createNewFile());
        IMMessage said = received("bob1", MessageBuilder.createAudioMessage(me, SessionTypeEnum.P2P, voice, 2000));
        // The audio page leaves the right-hand button without a click listener, unlike the text
        // page above.
        assertFalse(open(said).findViewById(R.id.id_img_right).hasOnClickListeners());
    }

    @Test
    public void receivedImageIsShown() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lake.jpg");
        // A real 40x30 JPEG is written so the image loader has decodable bytes to read.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        IMMessage image = received("bob1", MessageBuilder.createImageMessage(me, SessionTypeEnum.P2P, photo));
        ImageView content = open(image).findViewById(R.id.content);
        // Passes once the loader has set a drawable on the content view.
        waitFor(() -> content.getDrawable() != null);
    }

    /** Leaving the detail page before its image is found loads nothing and does not crash. */
    @Test
    public void leavingTheDetailPageBeforeTheImageIsFoundIsSafe() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lake.jpg");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        IMMessage image = received("bob1", MessageBuilder.createImageMessage(me, SessionTypeEnum.P2P, photo));
        // Same intent as open builds, written out here because this test drives the lifecycle step
        // by step instead of calling setup.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImMessageDetailActivity.class)
                .putExtra("type", image.getMsgType().getValue()).putExtra("data", collect(image));
        // The activity reaches destroy before the looper is idled, so anything posted during
        // creation runs against a destroyed page.
        Robolectric.buildActivity(ImMessageDetailActivity.class, intent).create().start().resume().pause().stop().destroy();
        // Draining the main looper runs those posted tasks; the test passes as long as none of
        // them throws.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Leaving the page before the stored image is found loads nothing and does not crash. */
    @Test
    public void leavingBeforeTheImageIsFoundIsSafe() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lake.jpg");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        Bundle args = new Bundle();
        // The fragment reads the collect entry from its "data" argument, the same key the
        // activity's intent uses.
        args.putSerializable("data", collect(received("bob1", MessageBuilder.createImageMessage(me, SessionTypeEnum.P2P, photo))));
        ImMessageImageDetailFrag detail = new ImMessageImageDetailFrag();
        detail.setArguments(args);
        // setup brings the plain host to resumed, so commitNow can attach the fragment
        // synchronously.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, detail).commitNow();
        // Destroying the host takes the fragment down with it before the looper idles below.
        host.destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageWithoutMessageTypeCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImMessageDetailActivity.class);
        // setup runs create through resume; with no "type" extra the activity has already called
        // finish by the time get returns.
        assertTrue(Robolectric.buildActivity(ImMessageDetailActivity.class, intent).setup().get().isFinishing());
    }

    /**
     * Uses the account itself as the friend's name, then delivers the message from that account;
     * returns the same object so tests can read its uuid and time.
     */
    private IMMessage received(String from, IMMessage message) {
        friend(from, from);
        NIMStandIn.deliver(message, from);
        return message;
    }

    /** Opens the page the way a collected message is described: the collect entry under "data". */
    private static ImMessageDetailActivity open(IMMessage message) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImMessageDetailActivity.class)
                .putExtra("type", message.getMsgType().getValue()).putExtra("data", collect(message));
        return Robolectric.buildActivity(ImMessageDetailActivity.class, intent).setup().get();
    }

    private static ImCollectMessageBean.Message collect(IMMessage message) {
        // messageType carries the session type value, not the message type, which travels
        // separately as the "type" extra; for a P2P message it is SessionTypeEnum.P2P.getValue().
        String json = "{\"collectMsgId\":\"" + message.getUuid() + "\",\"sessionId\":\"" + message.getSessionId()
                + "\",\"messageType\":" + message.getSessionType().getValue() + ",\"publishTime\":" + message.getTime() + "}";
        return new Gson().fromJson(json, ImCollectMessageBean.Message.class);
    }
}
