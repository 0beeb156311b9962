/*
 * Checks the follow button on another user's homepage against the server's fans list. After the
 * homepage has loaded the label is waited on after each tap, and fans() confirms the change at the
 * server by looking for the reader's id.
 */
package com.zalvolio.sitech.forum;

import android.content.Intent;
import android.widget.TextView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.bbs.PersonalHomepageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.api.ForumApi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FollowTest extends SignedInTest {

    /**
     * Raw response text of the first page of the user's fans list, searched for the follower's id
     * as a substring.
     */
    private static String fans(String userId) throws Exception {
        return call(cb -> ForumApi.getFollowList(userId, "type_person_list_fans", 1, cb)).getResponseText();
    }

    @Test
    public void followAndUnfollowFromHomepage() throws Exception {
        // The author signs in only to get an id; the reader stays signed in and views the author's
        // homepage.
        String author = signIn("13800000081");
        String reader = signIn("13800000082");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalHomepageActivity.class).putExtra("userId", author);
        PersonalHomepageActivity screen = Robolectric.buildActivity(PersonalHomepageActivity.class, intent).setup().get();
        TextView follow = screen.findViewById(R.id.id_tv_follow_bottom);
        String followText = screen.getString(R.string.text_follow);
        String followedText = screen.getString(R.string.text_followed);
        // Waits for both the name and the follow label, so the first tap acts on the loaded state.
        waitFor(() -> texts(screen.getWindow().getDecorView()).contains("user0081") && followText.contentEquals(follow.getText()));

        follow.performClick();
        waitFor(() -> followedText.contentEquals(follow.getText()));
        assertTrue(fans(author).contains(reader));

        // A second tap unfollows: the label returns and the reader leaves the author's fans.
        follow.performClick();
        waitFor(() -> followText.contentEquals(follow.getText()));
        assertFalse(fans(author).contains(reader));
    }

    /** The homepage of someone who follows me offers to follow back; the tap makes us followers of each other. */
    @Test
    public void followBackFromTheHomepageOfAFollower() throws Exception {
        // The reader signs in first for an id, the author then follows the reader, and the reader
        // signs back in.
        String reader = signIn("13800000084");
        String author = signIn("13800000083");
        call(cb -> ForumApi.followUser(reader, cb));
        signIn("13800000084");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalHomepageActivity.class).putExtra("userId", author);
        PersonalHomepageActivity screen = Robolectric.buildActivity(PersonalHomepageActivity.class, intent).setup().get();
        TextView follow = screen.findViewById(R.id.id_tv_follow_bottom);
        String followText = screen.getString(R.string.text_follow);
        waitFor(() -> texts(screen.getWindow().getDecorView()).contains("user0083") && followText.contentEquals(follow.getText()));

        follow.performClick();
        // After the follow back the button shows the mutual-follow text.
        String eachOther = screen.getString(R.string.follow_each_chat);
        waitFor(() -> eachOther.contentEquals(follow.getText()));
        assertTrue(fans(author).contains(reader));
    }
}
