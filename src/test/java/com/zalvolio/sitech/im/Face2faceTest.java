package com.zalvolio.sitech.im;

import android.content.Intent;
import android.widget.EditText;

import com.netease.nimlib.sdk.NIMStandIn;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.chat.chat.ChatActivity;
import com.zalvolio.sitech.module.im.face2face.Face2faceCreateGroup;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import server.BackendServer;
import server.ImRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Creating a group face to face: everyone types the same four digits, then enters the group. */
public class Face2faceTest extends ImTest {

    @Test
    public void fourDigitsOpenTheRoomAndEnterItsGroup() throws Exception {
        Face2faceCreateGroup face = Robolectric.buildActivity(Face2faceCreateGroup.class).setup().get();
        ((EditText) face.findViewById(R.id.edit)).setText("4711");
        waitFor(() -> face.findViewById(R.id.enter).isShown());
        assertEquals(Collections.singletonList(me), rooms().faceMembers("4711"));

        // the IM server holds the room's group
        String tid = rooms().faceGroupId("4711");
        NIMStandIn.TEAMS.put(tid, new Team(tid, me, Collections.singletonMap(TeamFieldEnum.Name, "4711")));
        Map<String, TeamMember> members = new LinkedHashMap<>();
        members.put(me, new TeamMember(me));
        NIMStandIn.MEMBERS.put(tid, members);

        face.findViewById(R.id.enter).performClick();
        Intent chat = waitForNextActivity(face, 10000);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(tid, chat.getStringExtra("chatId"));
        assertEquals(SessionTypeEnum.Team, chat.getSerializableExtra("chatType"));
        assertTrue(face.isFinishing());
    }

    @Test
    public void cancelLeavesTheRoom() throws Exception {
        Face2faceCreateGroup face = Robolectric.buildActivity(Face2faceCreateGroup.class).setup().get();
        ((EditText) face.findViewById(R.id.edit)).setText("4712");
        waitFor(() -> face.findViewById(R.id.enter).isShown());

        face.findViewById(R.id.id_img_left).performClick();
        waitFor(face::isFinishing);
        assertTrue(rooms().faceMembers("4712").isEmpty());
    }

    private static ImRoutes rooms() {
        return BackendServer.area(ImRoutes.class);
    }
}
