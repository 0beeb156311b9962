package com.zalvolio.sitech.im;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.nimlib.sdk.NIMStandIn;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.chat.chat.ChatActivity;
import com.zalvolio.sitech.module.im.face2face.Face2faceCreateGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;
import server.ImRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Creating a group face to face: everyone types the same four digits, then enters the group. */
public class Face2faceTest extends ImTest {

    @Test
    public void secondUserShowsUpAndEnterOpensTheRoomsGroup() throws Exception {
        Face2faceCreateGroup face = Robolectric.buildActivity(Face2faceCreateGroup.class).setup().get();
        ((EditText) face.findViewById(R.id.edit)).setText("4711");
        waitFor(() -> face.findViewById(R.id.enter).isShown());
        RecyclerView members = face.findViewById(R.id.members);
        // Right after joining, the room lists only the first user.
        assertEquals(1, members.getAdapter().getItemCount());

        // another user types the same digits on his phone
        signIn("13900000003");
        // The second screen is built while the second user is signed in. The first screen's member
        // list must then grow to two.
        Face2faceCreateGroup other = Robolectric.buildActivity(Face2faceCreateGroup.class).setup().get();
        ((EditText) other.findViewById(R.id.edit)).setText("4711");
        waitFor(() -> members.getAdapter().getItemCount() == 2);

        // The first user signs back in before pressing Enter, so the group chat is opened as that
        // user.
        signIn("13900000001");
        face.findViewById(R.id.enter).performClick();
        Intent chat = waitForNextActivity(face, 10000);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The opened chat is a Team session, and the create screen finishes itself.
        assertEquals(SessionTypeEnum.Team, chat.getSerializableExtra("chatType"));
        assertTrue(face.isFinishing());
        ChatActivity group = openChat(chat.getStringExtra("chatId"), SessionTypeEnum.Team).get();
        ((EditText) group.findViewById(R.id.et_send_message_edit)).setText("hi all");
        group.findViewById(R.id.tv_send_message_send).performClick();
        waitFor(() -> NIMStandIn.session(chat.getStringExtra("chatId"), SessionTypeEnum.Team).stream()
                .anyMatch(m -> "hi all".equals(m.getContent()) && m.getStatus() == MsgStatusEnum.success));
    }

    /** Pasted digits beyond four are cut off, and the four enter the room. */
    @Test
    public void pastedDigitsAreCutToFourAndEnterTheRoom() throws Exception {
        Face2faceCreateGroup face = Robolectric.buildActivity(Face2faceCreateGroup.class).setup().get();
        EditText edit = face.findViewById(R.id.edit);
        edit.setText("471356");
        waitFor(() -> face.findViewById(R.id.enter).isShown());
        // Six digits are set, and the field keeps only the first four, 4713.
        assertEquals("4713", edit.getText().toString());
    }

    @Test
    public void cancelLeavesTheRoom() throws Exception {
        Face2faceCreateGroup face = Robolectric.buildActivity(Face2faceCreateGroup.class).setup().get();
        ((EditText) face.findViewById(R.id.edit)).setText("4712");
        waitFor(() -> face.findViewById(R.id.enter).isShown());

        // The left title icon cancels. Afterwards the backend's room 4712 must have no members
        // left.
        face.findViewById(R.id.id_img_left).performClick();
        waitFor(face::isFinishing);
        assertTrue(rooms().faceMembers("4712").isEmpty());
    }

    /** A group that the IM server can't find ends the loading, so the screen is not left blocked. */
    @Test
    public void groupNotFoundEndsTheLoading() throws Exception {
        Face2faceCreateGroup face = Robolectric.buildActivity(Face2faceCreateGroup.class).setup().get();
        face.openGroupChat("no-such-group");
        waitFor(() -> "获取群失败".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static ImRoutes rooms() {
        return BackendServer.area(ImRoutes.class);
    }
}
