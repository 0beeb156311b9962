/*
 * Checks the post detail screen's actions end to end. One account publishes a post, and another
 * opens PostInfoActivity for its message_id and clicks the like, favourite and comment controls.
 * Each step is confirmed both by the counters on screen and by a fresh getPostDetail read. The
 * second test sends a like through the page's JavaScript bridge, as the web content would, then
 * checks that a comment still reaches the post.
 */
package com.zalvolio.sitech.forum;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.bbs.PostInfoActivity;
import com.zalvolio.sitech.view.CustomCommentPostInfoView;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import app.api.ForumApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PostInfoTest extends SignedInTest {

    /**
     * Reads the post back from the server and returns the data object of the detail answer.
     */
    private static JSONObject detail(String id) throws Exception {
        return data(call(cb -> ForumApi.getPostDetail(id, cb)));
    }

    @Test
    public void likeFavouriteAndCommentReachTheServer() throws Exception {
        signIn("13800000031");
        String id = data(call(cb -> ForumApi.publishPost("新车提车作业", null, null, null, null, null, null, cb))).optString("messageId");
        // A second account acts on the post, so the likes and favourites do not come from its
        // author.
        signIn("13800000032");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostInfoActivity.class).putExtra("message_id", id);
        PostInfoActivity screen = Robolectric.buildActivity(PostInfoActivity.class, intent).setup().get();
        TextView likes = screen.findViewById(R.id.id_tv_like_num);
        TextView favourites = screen.findViewById(R.id.id_tv_favorite_num);
        // The like counter is filled only once the detail has loaded, so the clicks wait for it.
        waitFor(() -> likes.getText().length() > 0);

        screen.findViewById(R.id.id_llayout_like).performClick();
        // Waits for the counter to read 1 before the favourite click, so each action is checked on
        // its own.
        waitFor(() -> "1".contentEquals(likes.getText()));
        screen.findViewById(R.id.id_llayout_favorite).performClick();
        waitFor(() -> "1".contentEquals(favourites.getText()));
        JSONObject post = detail(id);
        assertTrue(post.optBoolean("isLike"));
        assertTrue(post.optBoolean("isFavorite"));

        // Clicking the say label opens the comment view whose text and sure button are used next.
        screen.findViewById(R.id.id_tv_say).performClick();
        CustomCommentPostInfoView input = screen.findViewById(R.id.id_comment_view);
        input.setEditText("恭喜提车");
        input.findViewById(R.id.id_tv_sure).performClick();
        waitFor(() -> "1".contentEquals(((TextView) screen.findViewById(R.id.id_tv_comment_num)).getText()));
        assertEquals("1", detail(id).optString("commentNumStr"));

        // A second like click toggles the like off, taking the counter from 1 back to 0 and isLike
        // on the server to false.
        screen.findViewById(R.id.id_llayout_like).performClick();
        waitFor(() -> "0".contentEquals(likes.getText()));
        assertTrue(!detail(id).optBoolean("isLike"));
    }

    /** A like on the page itself while the comment box is open leaves the comment going to the post. */
    @Test
    public void commentAfterALikeOnThePageIsSent() throws Exception {
        signIn("13800000033");
        String id = data(call(cb -> ForumApi.publishPost("冬季充电小技巧", null, null, null, null, null, null, cb))).optString("messageId");
        signIn("13800000034");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostInfoActivity.class).putExtra("message_id", id);
        PostInfoActivity screen = Robolectric.buildActivity(PostInfoActivity.class, intent).setup().get();
        // the page takes a like and a comment once it has the post and its comments
        waitFor(() -> ReflectionHelpers.getField(screen, "normalComments") != null);
        // The comment box is opened before the like arrives, which is the order this test is
        // about.
        screen.findViewById(R.id.id_tv_say).performClick();
        BridgeWebView web = screen.findViewById(R.id.id_mainWebView);
        // Calls the web view client's onPageFinished by hand with a blank page, because no real
        // page loads here.
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        Object bridge = shadowOf(web).getJavascriptInterface("AndroidJsBridge");
        // The like payload carries type islike, the post id and likeStatus add; below it is
        // wrapped as the data of a message for the appPushPersonalPostAction handler and passed to
        // the bridge's send method, as the page's script would.
        String like = new JSONObject().put("type", "islike").put("messageid", id).put("likeStatus", "add").toString();
        bridge.getClass().getMethod("send", String.class).invoke(bridge,
                new JSONObject().put("handlerName", "appPushPersonalPostAction").put("data", like).toString());
        // Drains the main looper so the bridge handler runs and the like is handled before the
        // comment is typed.
        shadowOf(Looper.getMainLooper()).idle();

        CustomCommentPostInfoView input = screen.findViewById(R.id.id_comment_view);
        input.setEditText("学到了");
        input.findViewById(R.id.id_tv_sure).performClick();
        waitFor(() -> "1".contentEquals(((TextView) screen.findViewById(R.id.id_tv_comment_num)).getText()));
        // A server commentNumStr of 1 shows the comment was stored on this post.
        assertEquals("1", detail(id).optString("commentNumStr"));
    }
}
