/*
 * Checks that a topic's page lists only the posts tagged with that topic. One account creates a
 * topic, publishes one post tagged with it through an InsertModel, and one untagged post. A second
 * account then opens TopicActivity for the topic id and waits for the tagged post and the topic
 * name, while the untagged post must be absent.
 */
package com.zalvolio.sitech.forum;

import android.app.Activity;
import android.content.Intent;

import com.zalvolio.sitech.module.bbs.TopicActivity;
import com.zalvolio.sitech.view.richeditor.InsertModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import app.api.ForumApi;

public class TopicTest extends SignedInTest {

    @Test
    public void topicPageShowsItsPosts() throws Exception {
        signIn("13800000071");
        String topicId = data(call(cb -> ForumApi.createTopic("自驾川西", cb))).optString("topicId");
        // The InsertModel's last argument carries the new topicId, which links the post to the
        // topic.
        List<InsertModel> topics = List.of(new InsertModel("#", "自驾川西", "#4a90e2", topicId));
        call(cb -> ForumApi.publishPost("318国道风景太美了", null, null, null, topics, null, null, cb));
        call(cb -> ForumApi.publishPost("没有话题的帖子", null, null, null, null, null, null, cb));
        signIn("13800000072");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicActivity.class).putExtra("topicId", topicId);
        // not setup(): its idle would never end while the pull-to-refresh animation reposts itself
        TopicActivity screen = Robolectric.buildActivity(TopicActivity.class, intent).create().start().postCreate(null).resume().get();
        // Sets mDecor and calls makeVisible, the same steps shown performs, so the window is
        // visible without setup().
        ReflectionHelpers.setField(screen, "mDecor", screen.getWindow().getDecorView());
        ReflectionHelpers.callInstanceMethod(Activity.class, screen, "makeVisible");
        waitFor(() -> texts(screen.getWindow().getDecorView()).contains("318国道风景太美了"));
        waitFor(() -> texts(screen.getWindow().getDecorView()).contains("自驾川西"));
        // Checked only after both waits, when the list has loaded.
        org.junit.Assert.assertFalse(texts(screen.getWindow().getDecorView()).contains("没有话题的帖子"));
    }
}
