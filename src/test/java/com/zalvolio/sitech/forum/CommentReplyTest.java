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

    private static JSONObject replies(String commentId) throws Exception {
        return data(call(cb -> ForumApi.getReplyList(commentId, 1, 10, cb)));
    }

    @Test
    public void replyToACommentIsListed() throws Exception {
        signIn("13800000121");
        String post = data(call(cb -> ForumApi.publishPost("高速服务区充电体验", null, null, null, null, null, null, cb))).optString("messageId");
        String comment = data(call(cb -> ForumApi.addComment(post, "充电速度怎么样", cb))).optString("commentId");
        signIn("13800000122");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentReplyActivity.class).putExtra("commentId", comment);
        CommentReplyActivity screen = shown(Robolectric.buildActivity(CommentReplyActivity.class, intent).create().start().postCreate(null).resume().get());
        CustomCommentView input = screen.findViewById(R.id.id_comment_view);
        // the input names whom the reply goes to once the comment has loaded
        waitFor(() -> {
            screen.findViewById(R.id.id_rl_say).performClick();
            return "回复user0121".equals(String.valueOf(input.getEditText().getHint()));
        });
        // an empty reply is not sent
        input.findViewById(R.id.id_tv_sure).performClick();
        assertEquals(0, replies(comment).optJSONArray("replyList").length());
        input.setEditText("半小时充到八成");
        input.findViewById(R.id.id_tv_sure).performClick();
        waitFor(() -> {
            try {
                return replies(comment).optJSONArray("replyList").length() == 1;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertEquals("半小时充到八成", replies(comment).optJSONArray("replyList").getJSONObject(0).getString("replyInfo"));
    }
}
