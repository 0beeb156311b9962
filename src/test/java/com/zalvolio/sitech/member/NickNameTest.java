/*
 * Checks the nickname screen: a valid name is saved at the server and in the local user store and
 * is prefilled when the screen reopens, while a digits-only name is refused and the screen stays
 * open.
 */
package com.zalvolio.sitech.member;

import android.widget.EditText;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.forum.SignedInTest;
import com.zalvolio.sitech.module.member.ChangeUserNickNameActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.api.MainApi;
import app.session.UserInfoStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class NickNameTest extends SignedInTest {

    @Test
    public void newNickNameIsSavedAtServerAndShownAgain() throws Exception {
        String userId = signIn("13800000011");
        ActivityController<ChangeUserNickNameActivity> screen = Robolectric.buildActivity(ChangeUserNickNameActivity.class).setup();
        ((EditText) screen.get().findViewById(R.id.name_content)).setText("老司机");
        screen.get().findViewById(R.id.id_text_right).performClick();
        // Finishing marks the save as done, so the store and the server are checked only after it.
        waitFor(() -> screen.get().isFinishing());

        assertEquals("老司机", UserInfoStore.getInstance().getUser().getNickName());
        // Reads the name back from the first record of the server's user query.
        assertEquals("老司机", call(cb -> MainApi.queryUserById(cb, userId)).getResponseJson().optJSONArray("data").optJSONObject(0).optString("nickName"));
        EditText again = Robolectric.buildActivity(ChangeUserNickNameActivity.class).setup().get().findViewById(R.id.name_content);
        assertEquals("老司机", again.getText().toString());
    }

    @Test
    public void digitsOnlyNickNameIsRefused() throws Exception {
        signIn("13800000012");
        ChangeUserNickNameActivity screen = Robolectric.buildActivity(ChangeUserNickNameActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.name_content)).setText("12345");
        screen.findViewById(R.id.id_text_right).performClick();
        // The refusal happens within the click, so the screen is still open and the stored name
        // keeps its default, user0012.
        assertFalse(screen.isFinishing());
        assertEquals("user0012", UserInfoStore.getInstance().getUser().getNickName());
    }
}
