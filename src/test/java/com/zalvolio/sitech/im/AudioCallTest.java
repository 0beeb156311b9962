package com.zalvolio.sitech.im;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import com.netease.nimlib.sdk.NIMStandIn;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.chat.chat.ChatActivity;
import com.zalvolio.sitech.module.im.avchat.ChatAudioActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AudioCallTest extends ImTest {

    @Test
    public void callIsPlacedAndHungUp() throws Exception {
        String bob = friend("bob1", "Bob");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatAudioActivity.class).putExtra("chatId", bob);
        ChatAudioActivity call = Robolectric.buildActivity(ChatAudioActivity.class, intent).setup().get();
        // Both panels are looked up once and checked after every click. The test expects them to
        // swap each time, one VISIBLE and the other GONE.
        View calling = call.findViewById(R.id.id_llayout_calling), ringing = call.findViewById(R.id.id_llayout_incoming);

        call.findViewById(R.id.id_tv_outgoing).performClick();
        assertEquals(View.VISIBLE, ringing.getVisibility());
        assertEquals(View.GONE, calling.getVisibility());
        // The hang-up is clicked only after the manager reports a nonzero chat id, so the stop
        // click ends a call that has started.
        waitFor(() -> AVChatManager.getInstance().getCurrentChatId() != 0);

        call.findViewById(R.id.id_tv_stop_calling).performClick();
        assertEquals(View.VISIBLE, calling.getVisibility());
        assertEquals(View.GONE, ringing.getVisibility());
        assertEquals(0, AVChatManager.getInstance().getCurrentChatId());
        assertTrue(NIMStandIn.session(bob, SessionTypeEnum.P2P).stream().anyMatch(m -> m.getMsgType() == MsgTypeEnum.avchat));
    }

    /** A friend's call rings; accepting takes the call, which the stop button ends. */
    @Test
    public void incomingCallIsAcceptedAndHungUp() throws Exception {
        String bob = friend("bob1", "Bob");
        // Built with no intent, so there is no chatId extra. The call arrives instead through
        // receiveCall on the next line.
        ChatAudioActivity call = Robolectric.buildActivity(ChatAudioActivity.class).setup().get();
        View calling = call.findViewById(R.id.id_llayout_calling), ringing = call.findViewById(R.id.id_llayout_incoming);
        AVChatData incoming = AVChatManager.getInstance().receiveCall(bob, AVChatType.AUDIO);
        waitFor(() -> ringing.getVisibility() == View.VISIBLE);

        call.findViewById(R.id.id_tv_incoming_accept).performClick();
        // Accepting must make the manager's current chat id equal the id carried by the received
        // call data.
        waitFor(() -> AVChatManager.getInstance().getCurrentChatId() == incoming.getChatId());
        waitFor(() -> calling.getVisibility() == View.VISIBLE && ringing.getVisibility() == View.GONE);

        call.findViewById(R.id.id_tv_stop_calling).performClick();
        assertEquals(0, AVChatManager.getInstance().getCurrentChatId());
    }

    /** The start helper hands the call's account on, so the screen has someone to call. */
    @Test
    public void startHelperPassesTheAccountToCall() {
        // Only the account inside the call data, bob1, is checked. It must come out as the chatId
        // extra of the started intent.
        ChatAudioActivity.start(RuntimeEnvironment.getApplication(), new AVChatData(7, "bob1", AVChatType.AUDIO, null), "Bob", 0);
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("bob1", call.getStringExtra("chatId"));
    }

    @Test
    public void chatCallMenuStartsAudioCall() throws Exception {
        // The permissions are granted before the chat opens. The audio item must then start
        // ChatAudioActivity within the limit passed to waitForNextActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        String bob = friend("bob1", "Bob");
        ChatActivity chat = openChat(bob, SessionTypeEnum.P2P).get();
        pickFromExtendPanel(chat, "通话");

        View audio = chat.findViewById(R.id.id_llayout_audio);
        // The item is clicked only once it is shown, laid out with a nonzero height and showing
        // some non-blank text.
        waitFor(() -> audio.isShown() && audio.getHeight() > 0 && !texts(audio).trim().isEmpty());
        audio.performClick();
        Intent call = waitForNextActivity(chat, 5000);
        assertEquals(ChatAudioActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(bob, call.getStringExtra("chatId"));
    }
}
