/*
 * Covers the add-friend hub and the phone contact invite screen. Phonebook.install fills the
 * device contacts, and the READ_CONTACTS request is answered by hand through the activity shadow.
 * The contact screen is built from the intent the hub started. Rows are found by their text, and
 * their invite or follow buttons are clicked: an invite must start an smsto intent for the
 * contact's number, and a follow must turn the row to 已关注 (followed).
 */
package com.zalvolio.sitech.im;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.sitech.Phonebook;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.chat.AddFriendActivity;
import com.zalvolio.sitech.module.chat.qrcode.QRCodeActivity;
import com.zalvolio.sitech.module.im.IMLocalContactInviteActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The add-friend hub: my QR card and inviting or following the phone's contacts. */
public class AddFriendTest extends ImTest {

    @Test
    public void myQrCardShowsMyCode() throws Exception {
        // The QR entry's intent must carry the user QR code type and me as chatId.
        AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
        add.findViewById(R.id.qrcode).performClick();
        Intent next = shadowOf(add).getNextStartedActivity();
        assertEquals(QRCodeActivity.USER_QR_CODE_TYPE, next.getStringExtra("qrCodeType"));
        assertEquals(me, next.getStringExtra("chatId"));

        // The card is built from that same intent, so it receives both extras.
        QRCodeActivity card = Robolectric.buildActivity(QRCodeActivity.class, next).setup().get();
        String shown = texts(card.getWindow().getDecorView());
        assertTrue(shown, shown.contains("我的二维码") && shown.contains("扫一扫上面的二维码，加我好友"));
        // The QR image view must hold a bitmap, so a code was drawn.
        assertNotNull(((BitmapDrawable) ((ImageView) card.findViewById(R.id.iv_qr_code_image)).getDrawable()).getBitmap());
    }

    @Test
    public void contactWithAccountIsFollowedOthersInvited() throws Exception {
        // Ann's account is signed up first so her number matches an account; the other account is
        // then left signed in.
        String ann = signIn("13900000012");
        signIn("13900000001");
        // The contacts are a number written with a +86 prefix and spaces that matches an account,
        // a number with no account, and a three-digit number that the list must leave out.
        Phonebook.install(new String[]{"+86 139 0000 0012", "Ann"}, new String[]{"13700000000", "Carl"}, new String[]{"110", "Police"});

        AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
        add.findViewById(R.id.local_phone_contact).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(add).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, asked.requestedPermissions[0]);
        // Takes the permission dialog's intent off the queue, so the next read returns the contact
        // screen's intent.
        shadowOf(add).getNextStartedActivity(); // the system's permission dialog
        // Grants the permission and reports the result by hand, since no dialog answers here.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        add.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent next = shadowOf(add).getNextStartedActivity();
        assertEquals(IMLocalContactInviteActivity.class.getName(), next.getComponent().getClassName());

        IMLocalContactInviteActivity invite = Robolectric.buildActivity(IMLocalContactInviteActivity.class, next).setup().get();
        RecyclerView list = invite.findViewById(R.id.contact_list);
        waitFor(() -> texts(list).contains("Carl"));
        // Carl has no account and shows the no-account label, and Police must not be listed.
        assertTrue(texts(list), !texts(list).contains("Police") && texts(list).contains("无EVH账号"));

        find(row(list, "Carl"), "邀请").performClick();
        Intent sms = shadowOf(invite).getNextStartedActivity();
        // The invite starts a messaging intent addressed to Carl's number.
        assertEquals(Uri.parse("smsto:13700000000"), sms.getData());

        find(row(list, "Ann"), "关注").performClick();
        // 关注 (follow) on Ann's row must turn into 已关注 (followed) once the follow answer arrives.
        waitFor(() -> texts(list).contains("已关注"));
    }

    /** Once a search is cleared, a tap on a contact of the full list again invites that contact. */
    @Test
    public void clearedSearchStillInvites() throws Exception {
        Phonebook.install(new String[]{"13700000000", "Carl"}, new String[]{"13700000001", "Dora"});
        // Built without an intent, so the screen opens directly, without the hub or the permission
        // step.
        IMLocalContactInviteActivity invite = Robolectric.buildActivity(IMLocalContactInviteActivity.class).setup().get();
        RecyclerView list = invite.findViewById(R.id.contact_list);
        waitFor(() -> texts(list).contains("Carl"));
        EditText search = invite.findViewById(R.id.search_bar);
        search.setText("Dora");
        waitFor(() -> !texts(list).contains("Carl"));
        // Clearing the box must bring the full list back, and the invite must then still go to
        // Carl's own number.
        search.setText("");
        waitFor(() -> texts(list).contains("Carl"));

        find(row(list, "Carl"), "邀请").performClick();
        assertEquals(Uri.parse("smsto:13700000000"), shadowOf(invite).getNextStartedActivity().getData());
    }

    /**
     * Returns the first attached row whose text contains the given text, and fails with the whole
     * list's text otherwise; only rows currently laid out as children are searched.
     */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }
}
