package com.zalvolio.sitech.im;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.netease.nimlib.sdk.NIMStandIn;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.chat.groupinfo.GroupInfoActivity;
import com.zalvolio.sitech.module.chat.groupmembers.GroupMembersActivity;
import com.zalvolio.sitech.module.chat.qrcode.QRCodeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A group's info page, its member list and its QR card. */
public class GroupInfoTest extends ImTest {

    @Test
    public void infoShowsMembersAndMutes() throws Exception {
        String tid = team("Road trip", friend("bob1", "Bob"), friend("eve1", "Eve"));
        GroupInfoActivity info = open(GroupInfoActivity.class, tid);
        waitFor(() -> texts(info.findViewById(R.id.recycler_view)).contains("Eve"));
        String shown = texts(info.getWindow().getDecorView());
        // The 3 in the title is me plus bob and eve. On failure, the assertion message prints all
        // the shown text.
        assertTrue(shown, shown.contains("群聊信息(3)") && shown.contains("Road trip") && shown.contains("Bob") && shown.contains("解散群组"));

        // The switch is looked up inside the mute row. Clicking it must set the team's notify type
        // to Mute.
        info.findViewById(R.id.setl_chat_group_info_mute).findViewById(R.id.iv_setting_layout_switch).performClick();
        waitFor(() -> NIMStandIn.TEAMS.get(tid).getMessageNotifyType() == TeamMessageNotifyTypeEnum.Mute);
    }

    @Test
    public void ownerDismissesGroup() throws Exception {
        String tid = team("Road trip", friend("bob1", "Bob"));
        GroupInfoActivity info = open(GroupInfoActivity.class, tid);
        View leave = info.findViewById(R.id.tv_chat_group_info_leave);
        waitFor(leave::isShown);
        leave.performClick();
        // The dialog's 确认 button confirms. The screen must then finish, and me must no longer be a
        // member, whether or not the team's member map remains.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认").performClick();
        waitFor(info::isFinishing);
        assertFalse(NIMStandIn.MEMBERS.containsKey(tid) && NIMStandIn.MEMBERS.get(tid).containsKey(me));
    }

    @Test
    public void membersPageListsEveryMember() throws Exception {
        String tid = team("Road trip", friend("bob1", "Bob"), friend("eve1", "Eve"));
        GroupMembersActivity members = open(GroupMembersActivity.class, tid);
        waitFor(() -> texts(members.findViewById(R.id.recycler_view)).contains("Eve"));
        assertTrue(texts(members.findViewById(R.id.recycler_view)).contains("Bob"));
    }

    @Test
    public void groupQrCardComesFromTheServer() throws Exception {
        String tid = team("Road trip", friend("bob1", "Bob"));
        GroupInfoActivity info = open(GroupInfoActivity.class, tid);
        waitFor(() -> find(info.getWindow().getDecorView(), "群二维码") != null);
        ((View) find(info.getWindow().getDecorView(), "群二维码").getParent()).performClick();
        Intent next = waitForNextActivity(info, 5000);
        assertEquals(QRCodeActivity.class.getName(), next.getComponent().getClassName());

        QRCodeActivity card = Robolectric.buildActivity(QRCodeActivity.class, next).setup().get();
        // The card's 2 counts me and bob, and its image must be a BitmapDrawable holding a bitmap.
        waitFor(() -> texts(card.getWindow().getDecorView()).contains("加入群聊（2）"));
        assertTrue(texts(card.getWindow().getDecorView()).contains("Road trip"));
        assertNotNull(((BitmapDrawable) ((ImageView) card.findViewById(R.id.iv_qr_code_image)).getDrawable()).getBitmap());
    }

    /**
     * Builds and sets up the screen with the team id as its group_id extra.
     */
    private static <T extends android.app.Activity> T open(Class<T> screen, String tid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("group_id", tid);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
