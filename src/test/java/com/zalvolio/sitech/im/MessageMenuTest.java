/*
 * Robolectric tests of the chat's long-press message menu: one test sends a text and revokes it,
 * the other receives a text and adds it to favourites. menu long-presses the list item showing a
 * given text, then clicks an entry, found by its label, inside the application's latest popup
 * window. Results are checked in the chat list and also outside it: in the NIMStandIn session
 * store and in the collect list returned by ForumApi2.
 */
package com.zalvolio.sitech.im;

import android.view.View;
import android.widget.EditText;

import com.netease.nimlib.sdk.NIMStandIn;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.chat.chat.ChatActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.api.ForumApi2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The long-press menu of a message in the chat. */
public class MessageMenuTest extends ImTest {

    @Test
    public void revokeRemovesOwnMessage() throws Exception {
        String bob = friend("bob1", "Bob");
        ChatActivity chat = openChat(bob, SessionTypeEnum.P2P).get();
        ((EditText) chat.findViewById(R.id.et_send_message_edit)).setText("oops");
        chat.findViewById(R.id.tv_send_message_send).performClick();
        waitFor(() -> texts(list(chat)).contains("oops"));

        menu(chat, "oops", "撤回");
        // After revoking, the list shows a notice in place of the message, and the stored session
        // must no longer hold its content either.
        waitFor(() -> texts(list(chat)).contains("你撤回了一条消息"));
        assertFalse(texts(list(chat)).contains("oops"));
        assertTrue(NIMStandIn.session(bob, SessionTypeEnum.P2P).stream().noneMatch(m -> "oops".equals(m.getContent())));
    }

    @Test
    public void favouriteReachesCollects() throws Exception {
        String bob = friend("bob1", "Bob");
        ChatActivity chat = openChat(bob, SessionTypeEnum.P2P).get();
        IMMessage hi = MessageBuilder.createTextMessage(me, SessionTypeEnum.P2P, "keep this");
        NIMStandIn.deliver(hi, bob);
        waitFor(() -> texts(list(chat)).contains("keep this"));

        menu(chat, "keep this", "收藏");
        // A toast is the on-screen sign that the favourite request finished, so the backend is
        // queried only after one appears.
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        String collects = call(cb -> ForumApi2.queryMessageCollects(1, 10, cb)).getResponseText();
        // The collect list must name both the message uuid and the partner account; the full
        // response is the failure message.
        assertTrue(collects, collects.contains(hi.getUuid()) && collects.contains(bob));
    }

    /** Long-presses the message showing the text and picks the menu entry. */
    private static void menu(ChatActivity chat, String text, String entry) {
        // performLongClick returns true only when a listener consumed the press, so a chat item
        // without a long-press handler fails here.
        assertTrue(find(list(chat), text).performLongClick());
        // The latest popup the application's shadow recorded is the menu the long press just
        // opened.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        find(popup, entry).performClick();
    }
}
