/*
 * Checks the reply screen for a comment against the server: one user posts and comments through
 * ForumApi, often another opens CommentReplyActivity by comment id, and the screen's hint, sending
 * and list rows are checked. replies reads what the server holds and rowShowing reads what is on
 * screen, so each check can be made on either side.
 */
package com.zalvolio.sitech.forum;

import android.content.Intent;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.bbs.CommentReplyActivity;
import com.zalvolio.sitech.view.CustomCommentView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.api.ForumApi;

import static org.junit.Assert.assertEquals;

public class CommentReplyTest extends SignedInTest {

    /**
     * First page of up to ten replies to the comment, read as the user signed in at the moment.
     */
    private static JSONObject replies(String commentId) throws Exception {
        return data(call(cb -> ForumApi.getReplyList(commentId, 1, 10, cb)));
    }

    /** Waits until the comment has this many replies at the stand-in. */
    private static void waitForReplies(String commentId, int count) throws InterruptedException {
        waitFor(() -> {
            try {
                // Any failure, a missing replyList included, is rethrown unchecked because the
                // wait's condition cannot throw checked exceptions.
                return replies(commentId).optJSONArray("replyList").length() == count;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void replyToACommentIsListed() throws Exception {
        // The post carries only a title, every other field null; a second user then opens the
        // reply screen.
        signIn("13800000121");
        String post = data(call(cb -> ForumApi.publishPost("高速服务区充电体验", null, null, null, null, null, null, cb))).optString("messageId");
        String comment = data(call(cb -> ForumApi.addComment(post, "充电速度怎么样", cb))).optString("commentId");
        signIn("13800000122");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentReplyActivity.class).putExtra("commentId", comment);
        CommentReplyActivity screen = shown(Robolectric.buildActivity(CommentReplyActivity.class, intent).create().start().postCreate(null).resume().get());
        CustomCommentView input = screen.findViewById(R.id.id_comment_view);
        // the input names whom the reply goes to once the comment has loaded
        waitFor(() -> {
            // The say bar is tapped on every poll because the hint naming the comment's author is
            // set only once the comment has loaded.
            screen.findViewById(R.id.id_rl_say).performClick();
            return "回复user0121".equals(String.valueOf(input.getEditText().getHint()));
        });
        // an empty reply is not sent
        input.findViewById(R.id.id_tv_sure).performClick();
        assertEquals(0, replies(comment).optJSONArray("replyList").length());
        input.setEditText("半小时充到八成");
        input.findViewById(R.id.id_tv_sure).performClick();
        // Sending is asynchronous, so the server is polled until the one reply is there.
        waitForReplies(comment, 1);
        assertEquals("半小时充到八成", replies(comment).optJSONArray("replyList").getJSONObject(0).getString("replyInfo"));
        // the first reply of a comment shows on screen under it
        androidx.recyclerview.widget.RecyclerView rows = list(screen.findViewById(R.id.list));
        waitFor(() -> {
            // Row 0 holds the comment itself, so position 1 is scrolled into view where the first
            // reply goes.
            rows.scrollToPosition(1);
            return rowShowing(rows, "半小时充到八成") != null;
        });
    }

    /** A comment nobody has answered yet still shows at the top of its reply screen. */
    @Test
    public void commentWithoutRepliesIsShown() throws Exception {
        signIn("13800000123");
        String post = data(call(cb -> ForumApi.publishPost("换了冬季胎", null, null, null, null, null, null, cb))).optString("messageId");
        String comment = data(call(cb -> ForumApi.addComment(post, "哪个牌子的", cb))).optString("commentId");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentReplyActivity.class).putExtra("commentId", comment);
        CommentReplyActivity screen = shown(Robolectric.buildActivity(CommentReplyActivity.class, intent).create().start().postCreate(null).resume().get());
        androidx.recyclerview.widget.RecyclerView rows = list(screen.findViewById(R.id.list));
        // The comment alone fills row 0 even when no reply exists.
        waitFor(() -> rowShowing(rows, "哪个牌子的") != null);
    }

    /** The reply just added on screen can itself be answered: the answer goes to the same comment. */
    @Test
    public void replyJustAddedCanBeAnswered() throws Exception {
        signIn("13800020004");
        String post = data(call(cb -> ForumApi.publishPost("冬天续航掉得厉害", null, null, null, null, null, null, cb))).optString("messageId");
        String comment = data(call(cb -> ForumApi.addComment(post, "开了空调吗", cb))).optString("commentId");
        // Seeds one reply by the comment's author, so the screen opens with a reply already
        // listed.
        call(cb -> ForumApi.addReply(Integer.parseInt(comment), "我开了座椅加热", "", cb));
        signIn("13800020005");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentReplyActivity.class).putExtra("commentId", comment);
        CommentReplyActivity screen = shown(Robolectric.buildActivity(CommentReplyActivity.class, intent).create().start().postCreate(null).resume().get());
        CustomCommentView input = screen.findViewById(R.id.id_comment_view);
        waitFor(() -> {
            screen.findViewById(R.id.id_rl_say).performClick();
            // The hint names user0004, the comment's author, before any row is tapped.
            return "回复user0004".equals(String.valueOf(input.getEditText().getHint()));
        });
        // the screen loads the replies twice on opening (its own load and the list's refresh); let both land
        waitForAnswers();
        input.setEditText("开了，零下十度");
        input.findViewById(R.id.id_tv_sure).performClick();
        androidx.recyclerview.widget.RecyclerView rows = list(screen.findViewById(R.id.list));
        waitFor(() -> {
            rows.scrollToPosition(1);
            return rowShowing(rows, "开了，零下十度") != null;
        });

        // Tapping the reply just added makes the next reply answer its author, who here is the
        // signed-in user0005.
        rowShowing(rows, "开了，零下十度").performClick();
        assertEquals("回复user0005", String.valueOf(input.getEditText().getHint()));
        input.setEditText("试试先预热电池");
        input.findViewById(R.id.id_tv_sure).performClick();
        // Three replies: the seeded one, the first sent and the answer; the newest is at index 2,
        // so the list runs oldest first.
        waitForReplies(comment, 3);
        assertEquals("试试先预热电池", replies(comment).optJSONArray("replyList").getJSONObject(2).getString("replyInfo"));
    }

    /** Leaving the screen before its comment has loaded keeps the app running. */
    @Test
    public void leavingBeforeTheCommentLoads() throws Exception {
        signIn("13800000123");
        String post = data(call(cb -> ForumApi.publishPost("换季轮胎推荐", null, null, null, null, null, null, cb))).optString("messageId");
        String comment = data(call(cb -> ForumApi.addComment(post, "冬季胎值得换", cb))).optString("commentId");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentReplyActivity.class).putExtra("commentId", comment);
        // The screen is taken through to destroy in one chain, before its comment load can answer.
        Robolectric.buildActivity(CommentReplyActivity.class, intent).create().start().postCreate(null).resume().pause().stop().destroy();
        // The pending answer then reaches a destroyed screen; the test passes if that throws
        // nothing.
        waitForAnswers();
    }

    /**
     * Searches only the rows currently attached, which is why callers scroll first; returns the
     * first matching row or null.
     */
    private static android.view.View rowShowing(androidx.recyclerview.widget.RecyclerView rows, String text) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(text)) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }
}
