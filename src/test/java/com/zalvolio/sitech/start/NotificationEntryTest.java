/*
 * Grants the permissions, makes a friend and delivers one text message through NIMStandIn. The
 * test then takes the single notification shown and reads the intent saved in its content
 * PendingIntent. MainActivity is built from that intent, and the test checks that it goes on to
 * start ChatActivity with the sender's id and the P2P session type.
 */
package com.zalvolio.sitech.start;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.netease.nimlib.sdk.NIMStandIn;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.zalvolio.sitech.im.ImTest;
import com.zalvolio.sitech.module.chat.chat.ChatActivity;
import com.zalvolio.sitech.module.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** A tapped message notification enters through the main screen, which opens the chat the message names. */
public class NotificationEntryTest extends ImTest {

    @Test
    public void tappedMessageNotificationOpensItsChat() throws Exception {
        // Granted before MainActivity is built, so its setup runs as if the user had already
        // allowed these permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String bob = friend("bob1", "Bob");
        // The message is delivered as coming from bob's account.
        NIMStandIn.deliver(MessageBuilder.createTextMessage(me, SessionTypeEnum.P2P, "are you there"), bob);

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        // Exactly one notification must be shown for the single message.
        assertEquals(1, shown.size());
        // getSavedIntent returns the intent the PendingIntent wraps, which is what tapping the
        // notification would send.
        Intent tapped = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());

        // Built with the tapped intent, so MainActivity receives the notification's extras as on a
        // real tap.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tapped).setup().get();
        Intent chat = waitForNextActivity(main, 5000);
        assertNotNull("no chat opened", chat);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bob, chat.getStringExtra("chatId"));
        // The chat type travels as a serializable extra and must equal the enum value itself.
        assertEquals(SessionTypeEnum.P2P, chat.getSerializableExtra("chatType"));
    }
}
