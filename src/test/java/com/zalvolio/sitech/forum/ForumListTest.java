package com.zalvolio.sitech.forum;

import androidx.fragment.app.FragmentActivity;

import com.zalvolio.sitech.fragment.BBSPostListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.api.ForumApi;

import static org.junit.Assert.assertEquals;

public class ForumListTest extends SignedInTest {

    @Test
    public void recommendTabListsPostTheServerHolds() throws Exception {
        signIn("13800000001");
        assertEquals(200, call(cb -> ForumApi.publishPost("周末去露营", null, null, null, null, null, null, cb)).getCode());
        signIn("13800000002");

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new BBSPostListFragment()).commitNow();
        waitFor(() -> texts(host.getWindow().getDecorView()).contains("周末去露营"));
    }
}
