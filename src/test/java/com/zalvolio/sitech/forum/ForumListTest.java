/*
 * Checks that the forum's post lists show what the backend holds. One user publishes through
 * ForumApi, a different user signs in, and a list fragment is attached to a bare Robolectric
 * FragmentActivity. The test then polls the rendered text until the post appears. The member-tab
 * case also enrols the second poster in a club on the server before that user publishes. It uses
 * tab to find the child page whose "type" argument is "member" and asserts that the non-member's
 * post is absent there.
 */
package com.zalvolio.sitech.forum;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalvolio.sitech.fragment.BBSPostListFragment;
import com.zalvolio.sitech.fragment.BbsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.api.ForumApi;
import server.BackendServer;
import server.ForumRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class ForumListTest extends SignedInTest {

    @Test
    public void recommendTabListsPostTheServerHolds() throws Exception {
        // The post is published under one number and viewed under another, so the list is shown to
        // someone other than its author.
        signIn("13800000001");
        assertEquals(200, call(cb -> ForumApi.publishPost("周末去露营", null, null, null, null, null, null, cb)).getCode());
        signIn("13800000002");

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its view exists before waitFor starts
        // polling.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new BBSPostListFragment()).commitNow();
        waitFor(() -> texts(host.getWindow().getDecorView()).contains("周末去露营"));
    }

    /** A club member gets the member tab, which lists the members' posts only. */
    @Test
    public void memberTabListsTheMembersPosts() throws Exception {
        signIn("13800000004");
        assertEquals(200, call(cb -> ForumApi.publishPost("路边随手拍", null, null, null, null, null, null, cb)).getCode());
        String member = signIn("13800000003");
        // Enrolment comes before the second publish, so that post is made by a user the server
        // already counts as a club member.
        BackendServer.area(ForumRoutes.class).enrolMember(member, "川A车友会", 2, 1);
        assertEquals(200, call(cb -> ForumApi.publishPost("会员自驾路线", null, null, null, null, null, null, cb)).getCode());

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BbsFragment bbs = new BbsFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, bbs).commitNow();
        // tab gives null until the member page exists and has a view, so the null check keeps the
        // texts call from running too early.
        waitFor(() -> tab(bbs, "member") != null && texts(tab(bbs, "member").getView()).contains("会员自驾路线"));
        // This runs only after the member post has rendered, so the missing non-member post cannot
        // be put down to a list that has not loaded yet.
        assertFalse(texts(tab(bbs, "member").getView()).contains("路边随手拍"));
    }

    /** The forum's list of this type. */
    private static Fragment tab(BbsFragment bbs, String type) {
        // Scans the BbsFragment's child fragments and returns the first whose "type" argument
        // matches and whose view has been created; null means none is ready yet, which callers
        // treat as "keep waiting".
        for (Fragment page : bbs.getChildFragmentManager().getFragments()) {
            if (page.getArguments() != null && type.equals(page.getArguments().getString("type")) && page.getView() != null) {
                return page;
            }
        }
        return null;
    }
}
