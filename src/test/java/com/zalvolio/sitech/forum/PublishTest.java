/*
 * Drives the publish screen by typing into its content box and clicking the right title-bar
 * action, then reads the author's first ten posts from the server to see whether the post was
 * stored.
 */
package com.zalvolio.sitech.forum;

import android.os.Looper;
import android.widget.EditText;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.bbs.NewPublish;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.api.ForumApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PublishTest extends SignedInTest {

    private static String myPosts(String userId) throws Exception {
        return call(cb -> ForumApi.getUserPosts(userId, 1, 10, cb)).getResponseText();
    }

    @Test
    public void publishedTextPostIsListed() throws Exception {
        String userId = signIn("13800000061");
        NewPublish screen = Robolectric.buildActivity(NewPublish.class).setup().get();
        ((EditText) screen.findViewById(R.id.bbs_edit_content)).setText("今天去试驾了新车型");
        screen.findViewById(R.id.id_text_right).performClick();
        // The screen finishes after a successful publish, so its closing marks the moment to query
        // the server.
        waitFor(screen::isFinishing);
        assertTrue(myPosts(userId).contains("今天去试驾了新车型"));
    }

    @Test
    public void oneLetterPostIsRefused() throws Exception {
        String userId = signIn("13800000062");
        NewPublish screen = Robolectric.buildActivity(NewPublish.class).setup().get();
        ((EditText) screen.findViewById(R.id.bbs_edit_content)).setText("好");
        screen.findViewById(R.id.id_text_right).performClick();
        // A refusal does not finish the screen, so there is nothing to poll for; the test sleeps
        // 500 ms and drains the main looper instead, then expects the screen still open and a
        // messageCount of 0.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!screen.isFinishing());
        assertEquals(0, data(call(cb -> ForumApi.getUserPosts(userId, 1, 10, cb))).optInt("messageCount"));
    }
}
