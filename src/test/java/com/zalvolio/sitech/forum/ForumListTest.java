package com.zalvolio.sitech.forum;

import android.content.Intent;

import com.zalvolio.sitech.module.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.api.ForumApi;

import static org.junit.Assert.assertEquals;

public class ForumListTest extends SignedInTest {

    @Test
    public void forumTabListsPostTheServerHolds() throws Exception {
        signIn("13800000001");
        assertEquals(200, call(cb -> ForumApi.publishPost("周末去露营", null, null, null, null, null, null, cb)).getCode());
        signIn("13800000002");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("pageIndex", 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor(() -> texts(main.getWindow().getDecorView()).contains("周末去露营"));
    }
}
