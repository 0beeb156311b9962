/*
 * Drives MyIMFavoriteActivity against collected chat messages. Each test delivers messages from
 * the signed-in user into a friend's P2P session through NIMStandIn. It then files them as
 * collected with ForumApi2.addMessageCollect, keyed by the message's uuid, session type, peer id
 * and time. The screen is started with "id" and "type" extras, and the test waits until the rows
 * show the message text. One test taps a row, confirms the dialog and polls another chat's session
 * for the forwarded text; the other rebinds a holder to a different position to check how a reused
 * row is drawn.
 */
package com.zalvolio.sitech.forum;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.nimlib.sdk.NIMStandIn;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.im.ImTest;
import com.zalvolio.sitech.module.bbs.MyIMFavoriteActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.api.ForumApi2;

/** Collected chat messages (MyIMFavoriteActivity, opened from a chat): one is forwarded to that chat. */
public class ImFavoriteTest extends ImTest {

    @Test
    public void collectedMessageIsForwardedToTheChat() throws Exception {
        String bob = friend("bob1", "Bob");
        String eve = friend("eve1", "Eve");
        IMMessage message = MessageBuilder.createTextMessage(me, SessionTypeEnum.P2P, "明天一起去洗车");
        NIMStandIn.deliver(message, bob);
        // The collection is filed under Bob's session, while the screen below is opened for Eve's,
        // so a successful forward has to cross from one chat to the other.
        call(cb -> ForumApi2.addMessageCollect(message.getUuid(), SessionTypeEnum.P2P.getValue(), bob, message.getTime(), cb));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyIMFavoriteActivity.class)
                .putExtra("id", eve).putExtra("type", SessionTypeEnum.P2P.getValue());
        MyIMFavoriteActivity screen = shown(Robolectric.buildActivity(MyIMFavoriteActivity.class, intent).create().start().postCreate(null).resume().get());
        waitFor(() -> texts(screen.getWindow().getDecorView()).contains("明天一起去洗车"));
        RecyclerView rows = list(screen.findViewById(R.id.recycler_view));
        // Tapping the first row raises a dialog, and its OK button triggers the send; the final
        // wait scans Eve's P2P session for a message with exactly the collected content.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.id_btn_dialog_ok).performClick();
        waitFor(() -> NIMStandIn.session(eve, SessionTypeEnum.P2P).stream().anyMatch(m -> "明天一起去洗车".equals(m.getContent())));
    }

    /** A row that showed a collected text shows a collected location's icon once it is reused for it. */
    @Test
    public void reusedRowShowsTheLocationIcon() throws Exception {
        String bob = friend("bob2", "Bob");
        IMMessage text = MessageBuilder.createTextMessage(me, SessionTypeEnum.P2P, "到了吗");
        IMMessage place = MessageBuilder.createLocationMessage(me, SessionTypeEnum.P2P, 31.2, 121.5, "万达广场_北门");
        for (IMMessage message : new IMMessage[]{text, place}) {
            NIMStandIn.deliver(message, bob);
            call(cb -> ForumApi2.addMessageCollect(message.getUuid(), SessionTypeEnum.P2P.getValue(), bob, message.getTime(), cb));
        }

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyIMFavoriteActivity.class)
                .putExtra("id", bob).putExtra("type", SessionTypeEnum.P2P.getValue());
        MyIMFavoriteActivity screen = shown(Robolectric.buildActivity(MyIMFavoriteActivity.class, intent).create().start().postCreate(null).resume().get());
        waitFor(() -> texts(screen.getWindow().getDecorView()).contains("到了吗") && texts(screen.getWindow().getDecorView()).contains("万达广场"));
        RecyclerView rows = list(screen.findViewById(R.id.recycler_view));
        // Row order is not assumed: whichever of positions 0 and 1 shows the text becomes textRow.
        // For example, if the text is at position 1, textRow is 1 and the rebind below uses
        // position 0.
        int textRow = texts(rows.findViewHolderForAdapterPosition(0).itemView).contains("到了吗") ? 0 : 1;
        RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(textRow);
        // Binding the location's position into the holder that last showed text mimics
        // RecyclerView recycling, so the wait checks that this binding alone makes id_rl_img
        // visible and shows the place name.
        rows.getAdapter().bindViewHolder(holder, 1 - textRow);
        waitFor(() -> texts(holder.itemView).contains("万达广场")
                && holder.itemView.findViewById(R.id.id_rl_img).getVisibility() == android.view.View.VISIBLE);
    }
}
