package com.zalvolio.sitech.member;

import android.widget.EditText;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.forum.SignedInTest;
import com.zalvolio.sitech.module.member.family.MyFamilyActivity;
import com.zalvolio.sitech.module.member.family.MyFamilyAddActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.api.FamilyApi;

import static org.junit.Assert.assertEquals;

public class FamilyTest extends SignedInTest {

    @Test
    public void addedMemberIsListed() throws Exception {
        signIn("13800000041");
        MyFamilyAddActivity add = Robolectric.buildActivity(MyFamilyAddActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.id_et_nickname)).setText("老爸");
        ((EditText) add.findViewById(R.id.id_et_mobile)).setText("13800000042");
        add.findViewById(R.id.id_btn_add).performClick();
        waitFor(add::isFinishing);
        org.json.JSONArray members = call(FamilyApi::getFamilyMembers).getResponseJson().optJSONArray("data");
        assertEquals(1, members.length());
        assertEquals("13800000042", members.optJSONObject(0).optString("mobile"));

        MyFamilyActivity list = Robolectric.buildActivity(MyFamilyActivity.class).setup().get();
        waitFor(() -> texts(list.getWindow().getDecorView()).contains("老爸"));
    }
}
