/*
 * Tests the family member screens against the server: adding a member, the add screen's phone-book
 * permission flow, and renaming and removing a member in the editor. Outcomes are checked both in
 * the screens' visible texts and through FamilyApi's member list. Each test signs in its own
 * mobile and checks that account's members.
 */
package com.zalvolio.sitech.member;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.UserTap;
import com.zalvolio.sitech.forum.SignedInTest;
import com.zalvolio.sitech.module.member.family.EditFamilyMemberActivity;
import com.zalvolio.sitech.module.member.family.FamilyLocalContactActivity;
import com.zalvolio.sitech.module.member.family.MyFamilyActivity;
import com.zalvolio.sitech.module.member.family.MyFamilyAddActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.api.FamilyApi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class FamilyTest extends SignedInTest {

    @Test
    public void addedMemberIsListed() throws Exception {
        signIn("13800000041");
        MyFamilyAddActivity add = Robolectric.buildActivity(MyFamilyAddActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.id_et_nickname)).setText("老爸");
        ((EditText) add.findViewById(R.id.id_et_mobile)).setText("13800000042");
        // The add screen finishes once the server accepts the member. That account's member list
        // then holds exactly one entry, carrying the given mobile.
        UserTap.tap(add.findViewById(R.id.id_btn_add));
        waitFor(add::isFinishing);
        org.json.JSONArray members = call(FamilyApi::getFamilyMembers).getResponseJson().optJSONArray("data");
        assertEquals(1, members.length());
        assertEquals("13800000042", members.optJSONObject(0).optString("mobile"));

        MyFamilyActivity list = Robolectric.buildActivity(MyFamilyActivity.class).setup().get();
        // The list screen loads its members asynchronously, so the nickname is awaited among its
        // visible texts.
        waitFor(() -> texts(list.getWindow().getDecorView()).contains("老爸"));
    }

    @Test
    public void contactIconOpensThePhoneBookOnceItsPermissionIsGranted() throws Exception {
        signIn("13800000047");
        MyFamilyAddActivity add = Robolectric.buildActivity(MyFamilyAddActivity.class).setup().get();
        // Without READ_CONTACTS, the click only requests the permission and opens no contact
        // screen.
        add.findViewById(R.id.id_iv_contact).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(add).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, asked.requestedPermissions[0]);
        shadowOf(add).getNextStartedActivityForResult(); // the permission request itself
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The recorded request gets no callback of its own, so the result is delivered by hand.
        // With the permission granted, the add screen starts the local contact screen for a
        // result.
        add.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult contacts = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(FamilyLocalContactActivity.class.getName(), contacts.intent.getComponent().getClassName());
    }

    /**
     * Returns the "data" array of the member list and wraps checked exceptions, so it can be
     * called inside wait conditions and assertions.
     */
    private static org.json.JSONArray members() {
        try {
            return call(FamilyApi::getFamilyMembers).getResponseJson().optJSONArray("data");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens the family list and clicks the edit icon of its first member. */
    private static EditFamilyMemberActivity openEditor() throws Exception {
        MyFamilyActivity list = Robolectric.buildActivity(MyFamilyActivity.class).setup().get();
        View root = list.getWindow().getDecorView();
        // With a single member, the first edit icon belongs to the member this test added. The
        // editor is built from the intent the tap records.
        waitFor(() -> root.findViewById(R.id.iv_family_member_operator) != null);
        UserTap.tap(root.findViewById(R.id.iv_family_member_operator));
        return Robolectric.buildActivity(EditFamilyMemberActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    @Test
    public void memberIsRenamedAndRemoved() throws Exception {
        signIn("13800000043");
        // The member is added directly through FamilyApi, so the editor test does not depend on
        // the add screen.
        call(cb -> FamilyApi.addFamilyMember("老妈", "13800000044", cb));

        EditFamilyMemberActivity edit = openEditor();
        assertEquals("老妈", ((EditText) edit.findViewById(R.id.tv_edit_family_member_name)).getText().toString());
        ((EditText) edit.findViewById(R.id.tv_edit_family_member_name)).setText("妈妈");
        // The toolbar's right text saves the new name. The editor finishes once the server has
        // stored it.
        edit.findViewById(R.id.id_text_right).performClick();
        waitFor(edit::isFinishing);
        assertEquals("妈妈", members().optJSONObject(0).optString("memberName"));

        EditFamilyMemberActivity remove = openEditor();
        UserTap.tap(remove.findViewById(R.id.tv_edit_family_delete));
        // Deleting asks for confirmation in a dialog. Only confirming with its OK button removes
        // the member and finishes the editor.
        UserTap.tap(ShadowDialog.getLatestDialog().findViewById(R.id.id_btn_dialog_ok));
        waitFor(remove::isFinishing);
        assertEquals(0, members().length());
    }
}

