/*
 * Robolectric tests of a one-to-one chat partner's settings page, opened by open with the P2P chat
 * type and the partner account as extras. They cover three paths: toggling the blacklist switch
 * and sending a report; clearing the chat record through a confirmation dialog; and following the
 * chat's title bar to the page's member grid and on to the group picker. Effects are checked in
 * the NIMStandIn blacklist, sessions and recents, and in the report log of the backend's ImRoutes
 * area.
 */
package com.zalvolio.sitech.im;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.nimlib.sdk.NIMStandIn;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.UserTap;
import com.zalvolio.sitech.model.bean.IMUserBean;
import com.zalvolio.sitech.module.chat.chat.ChatActivity;
import com.zalvolio.sitech.module.chat.personinfo.PersonInfoActivity;
import com.zalvolio.sitech.module.im.PersonListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;
import server.ImRoutes;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The settings page of a one-to-one chat partner. */
public class PersonInfoTest extends ImTest {

    @Test
    public void partnerIsBlacklistedAndReported() throws Exception {
        // signIn runs for the partner first and then for a second number whose account is not
        // kept; the report below is expected from me to the partner.
        String ann = signIn("13900000002");
        signIn("13900000001");
        friend(ann, "Ann");
        PersonInfoActivity info = open(ann);
        View black = info.findViewById(R.id.setl_person_info_black);
        // The switch inside the setting row can appear after the page loads, so the test waits for
        // it before clicking.
        waitFor(() -> black.findViewById(R.id.iv_setting_layout_switch) != null);
        black.findViewById(R.id.iv_setting_layout_switch).performClick();
        waitFor(() -> NIMStandIn.BLACKLIST.contains(ann));

        // The tap goes to the parent of the view labelled with the report text, since that row is
        // what reacts.
        UserTap.tap((View) find(info.findViewById(R.id.setl_person_info_report), "举报").getParent());
        // Reports are recorded as strings starting with reporter, '>' and reported account;
        // anything after that prefix is accepted.
        waitFor(() -> BackendServer.area(ImRoutes.class).reports.stream().anyMatch(r -> r.startsWith(me + ">" + ann)));
    }

    @Test
    public void clearRecordDeletesTheChat() throws Exception {
        String bob = friend("bob1", "Bob");
        NIMStandIn.deliver(MessageBuilder.createTextMessage(me, SessionTypeEnum.P2P, "old news"), bob);
        PersonInfoActivity info = open(bob);
        // The clear row is found by its string resource, and again the label's parent is tapped.
        UserTap.tap((View) find(info.findViewById(R.id.setl_person_info_clear), info.getString(R.string.string_message_clear_record)).getParent());
        UserTap.tap(ShadowDialog.getLatestDialog().findViewById(R.id.id_btn_dialog_ok));
        // Confirming deletes the record, after which the page finishes itself.
        waitFor(info::isFinishing);
        assertTrue(NIMStandIn.session(bob, SessionTypeEnum.P2P).isEmpty());
        // Recents are keyed by account and session type through NIMStandIn.key, so a leftover
        // entry for this chat fails here.
        assertFalse(NIMStandIn.RECENTS.containsKey(NIMStandIn.key(bob, SessionTypeEnum.P2P)));
    }

    /** The chat's title bar opens its information page, whose '+' cell starts a group with the partner. */
    @Test
    public void addCellStartsAGroupWithThePartner() throws Exception {
        String bob = friend("bob1", "Bob");
        ChatActivity chat = openChat(bob, SessionTypeEnum.P2P).get();
        UserTap.tap(chat.findViewById(R.id.id_img_right));
        // The title-bar button opens the info page by intent, and the page is built from that
        // intent so it gets the same extras.
        Intent open = waitForNextActivity(chat, 5000);
        PersonInfoActivity info = Robolectric.buildActivity(PersonInfoActivity.class, open).setup().get();
        RecyclerView grid = info.findViewById(R.id.recycler_view);
        // The '+' cell is expected at adapter position 1; a null holder means no item was laid out
        // there.
        RecyclerView.ViewHolder plus = grid.findViewHolderForAdapterPosition(1);
        assertNotNull("the grid shows no '+' cell", plus);
        UserTap.tap(plus.itemView);

        Intent picker = waitForNextActivity(info, 5000);
        assertEquals(PersonListActivity.class.getName(), picker.getComponent().getClassName());
        // The picker opens in group-creation mode with the partner as the first preselected
        // member.
        assertEquals("type_create_group", picker.getStringExtra("type"));
        assertEquals(bob, ((List<IMUserBean>) picker.getSerializableExtra("member_info")).get(0).getUserId());
    }

    private static PersonInfoActivity open(String account) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonInfoActivity.class)
                .putExtra("chat_type", SessionTypeEnum.P2P).putExtra("person_id", account);
        return Robolectric.buildActivity(PersonInfoActivity.class, intent).setup().get();
    }
}
