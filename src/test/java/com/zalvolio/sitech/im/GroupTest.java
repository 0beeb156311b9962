package com.zalvolio.sitech.im;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.nimlib.sdk.NIMStandIn;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamAllMuteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.model.UpdateTeamAttachment;
import com.netease.nimlib.sdk.team.model.Team;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.chat.ChatAlterNameActivity;
import com.zalvolio.sitech.module.chat.chat.ChatActivity;
import com.zalvolio.sitech.module.im.PersonListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import app.api.ForumApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GroupTest extends ImTest {

    @Test
    public void teamFromTwoFriendsOpensItsChatAndIsRenamed() throws Exception {
        friend("bob1", "Bob");
        friend("eve1", "Eve");
        Intent chat = createTeam("Bob", "Eve");
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        String tid = chat.getStringExtra("chatId");
        assertEquals(SessionTypeEnum.Team, chat.getSerializableExtra("chatType"));
        assertTrue(NIMStandIn.MEMBERS.get(tid).keySet().containsAll(java.util.Arrays.asList(me, "bob1", "eve1")));

        Intent rename = new Intent(RuntimeEnvironment.getApplication(), ChatAlterNameActivity.class)
                .putExtra("chatId", tid).putExtra("chatType", ChatAlterNameActivity.GROUP_NAME_TYPE);
        ChatAlterNameActivity alter = Robolectric.buildActivity(ChatAlterNameActivity.class, rename).setup().get();
        ((EditText) alter.findViewById(R.id.tv_chat_alter_name)).setText("Road trip");
        find(alter.getWindow().getDecorView(), alter.getString(R.string.save)).performClick();
        waitFor(alter::isFinishing);
        Team team = NIMStandIn.TEAMS.get(tid);
        assertEquals("Road trip", team.getName());
    }

    /** A follower of each other is offered in the picker under the nickname, and the group's notice names the members. */
    @Test
    public void followerIsPickedByNameAndNamedInTheNotice() throws Exception {
        String ann = signIn("13900000004");
        call(cb -> ForumApi.followUser(me, cb));
        signIn("13900000001");
        // me and ann, user 0004, follow each other, and she is picked by the nickname user0004.
        call(cb -> ForumApi.followUser(ann, cb));
        friend("bob1", "Bob");
        Intent open = createTeam("Bob", "user0004");
        ChatActivity chat = openChat(open.getStringExtra("chatId"), SessionTypeEnum.Team).get();
        waitFor(() -> texts(list(chat)).contains("user0004"));
        // The chat must show user0004 and no text null anywhere in its list.
        assertFalse(texts(list(chat)).contains("null"));
    }

    /** Picks the friends with these names in the group picker and confirms: the new team's chat that it opens. */
    private static Intent createTeam(String... names) throws InterruptedException {
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), PersonListActivity.class).putExtra("type", "type_create_group");
        PersonListActivity picker = Robolectric.buildActivity(PersonListActivity.class, pick).setup().get();
        // Waits for the first name only, since later names are found by row, which scrolls.
        waitFor(() -> texts(picker.findViewById(R.id.contact_list)).contains(names[0]));
        RecyclerView friends = picker.findViewById(R.id.contact_list);
        for (String name : names) {
            // Before each click the list must have no pending adapter updates or layout, so row
            // sees the current children.
            waitFor(() -> !friends.hasPendingAdapterUpdates() && !friends.isLayoutRequested());
            row(friends, name).performClick();
        }
        picker.findViewById(R.id.id_text_right).performClick();
        return waitForNextActivity(picker, 10000);
    }

    /** The list row that shows the text, scrolled into view. */
    private static View row(RecyclerView list, String text) throws InterruptedException {
        // Each position is scrolled into view and its layout awaited before the attached children
        // are searched. If no position matches, the loop ends in an AssertionError.
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            waitFor(() -> !list.hasPendingAdapterUpdates() && !list.isLayoutRequested());
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(text)) {
                    return list.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The group's chat reads a lifted all-member mute as lifted. */
    @Test
    public void liftedAllMuteReadsAsLifted() throws Exception {
        String tid = team("Road trip", friend("bob1", "Bob"));
        ChatActivity chat = openChat(tid, SessionTypeEnum.Team).get();
        // The notice carries AllMute set to Cancel. The chat must read it as lifted and never as
        // set.
        NIMStandIn.teamNotice(tid, new UpdateTeamAttachment(Collections.singletonMap(TeamFieldEnum.AllMute, TeamAllMuteModeEnum.Cancel)));
        waitFor(() -> texts(list(chat)).contains("取消了全体禁言"));
        assertFalse(texts(list(chat)).contains("设置了全体禁言"));
    }
}
