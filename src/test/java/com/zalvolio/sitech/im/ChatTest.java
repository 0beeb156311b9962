package com.zalvolio.sitech.im;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMStandIn;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.chat.chat.ChatActivity;
import com.zalvolio.sitech.module.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.api.ForumApi;
import server.ImRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatTest extends ImTest {

    @Test
    public void sentTextIsStoredAndShown() throws Exception {
        String bob = friend("bob1", "Bob");
        ChatActivity chat = openChat(bob, SessionTypeEnum.P2P).get();
        ((EditText) chat.findViewById(R.id.et_send_message_edit)).setText("hello bob");
        chat.findViewById(R.id.tv_send_message_send).performClick();

        // The text must show in the list first. Only then must the session hold exactly one
        // message with that content, whose status is awaited until it becomes success.
        waitFor(() -> texts(list(chat)).contains("hello bob"));
        List<IMMessage> sent = NIMStandIn.session(bob, SessionTypeEnum.P2P);
        assertEquals(1, sent.size());
        assertEquals("hello bob", sent.get(0).getContent());
        waitFor(() -> sent.get(0).getStatus() == MsgStatusEnum.success);
    }

    @Test
    public void deliveredMessageShowsInOpenChatAndCountsElsewhere() throws Exception {
        String bob = friend("bob1", "Bob");
        String eve = friend("eve1", "Eve");
        ChatActivity chat = openChat(bob, SessionTypeEnum.P2P).get();
        // Both messages use the signed-in account as session id and are handed to deliver with
        // bob's or eve's account.
        NIMStandIn.deliver(MessageBuilder.createTextMessage(me, SessionTypeEnum.P2P, "hi from bob"), bob);
        NIMStandIn.deliver(MessageBuilder.createTextMessage(me, SessionTypeEnum.P2P, "hi from eve"), eve);

        waitFor(() -> texts(list(chat)).contains("hi from bob"));
        // With bob's chat open, his recent conversation stays at zero unread, while eve's, which
        // is not open, counts one.
        assertEquals(0, NIMStandIn.RECENTS.get(NIMStandIn.key(bob, SessionTypeEnum.P2P)).getUnreadCount());
        assertEquals(1, NIMStandIn.RECENTS.get(NIMStandIn.key(eve, SessionTypeEnum.P2P)).getUnreadCount());
    }

    /** Two users who follow each other in the forum are IM friends: the chat shows the other's nickname and sends. */
    @Test
    public void followersOfEachOtherChatUnderTheirNames() throws Exception {
        // The user signed in before each test is me. Bob follows me from his own sign-in, then me
        // signs back in and follows bob, so the two follow each other.
        String bob = signIn("13900000002");
        call(cb -> ForumApi.followUser(me, cb));
        signIn("13900000001");
        call(cb -> ForumApi.followUser(bob, cb));
        ChatActivity chat = openChat(bob, SessionTypeEnum.P2P).get();
        waitFor(() -> texts(chat.getWindow().getDecorView()).contains("user0002"));
        ((EditText) chat.findViewById(R.id.et_send_message_edit)).setText("hello user0002");
        chat.findViewById(R.id.tv_send_message_send).performClick();

        waitFor(() -> texts(list(chat)).contains("hello user0002"));
        waitFor(() -> NIMStandIn.session(bob, SessionTypeEnum.P2P).stream()
                .anyMatch(m -> "hello user0002".equals(m.getContent()) && m.getStatus() == MsgStatusEnum.success));
    }

    @Test
    public void textToNonFriendStaysUnsent() throws Exception {
        NIMStandIn.putUser("zed1", "Zed", null);
        ChatActivity chat = openChat("zed1", SessionTypeEnum.P2P).get();
        ((EditText) chat.findViewById(R.id.et_send_message_edit)).setText("hello zed");
        chat.findViewById(R.id.tv_send_message_send).performClick();

        // The chat must show the notice that the two do not follow each other and cannot send, and
        // the typed text must never reach zed's session.
        waitFor(() -> texts(list(chat)).contains("双方没有互相关注，无法发送信息"));
        assertTrue(NIMStandIn.session("zed1", SessionTypeEnum.P2P).stream().noneMatch(m -> "hello zed".equals(m.getContent())));
    }

    /** A message from the customer service is notified under its name; tapped, it opens the service chat under that name. */
    @Test
    public void customServiceMessageIsNotifiedAndChattedUnderItsName() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Delivered from the service account while no chat is open. The first notification posted
        // is then inspected.
        NIMStandIn.deliver(MessageBuilder.createTextMessage(me, SessionTypeEnum.P2P, "您的工单已受理"), ImRoutes.SERVICE_ACCOUNT);

        Notification shown = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("EVH客服", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
        // MainActivity is started from the notification's saved content intent and must in turn
        // start the next activity. That intent opens the chat whose title is checked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(shown.contentIntent).getSavedIntent()).setup().get();
        Intent service = waitForNextActivity(main, 5000);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, service).setup().get();
        waitFor(() -> "EVH客服".contentEquals(((TextView) chat.findViewById(R.id.id_tv_maintitle)).getText()));
    }
}
