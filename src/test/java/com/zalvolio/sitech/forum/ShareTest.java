/*
 * Opens a post's detail screen, clicks the right title-bar icon to raise the share board, and
 * reads the board as an AlertDialog whose list entries items joins into one string. A reader's
 * board has no delete entry, and its first entry leads to a toast asking to install the messaging
 * app first. The author's board ends with delete; after the confirm dialog, that entry removes the
 * post on the server.
 */
package com.zalvolio.sitech.forum;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListAdapter;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.bbs.PostInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.api.ForumApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The post's share board (Umeng's board is a plain stand-in): platforms for everyone, delete for the author. */
public class ShareTest extends SignedInTest {

    /**
     * Waits for the like counter to fill, which means the detail has loaded, before the share icon
     * is clicked.
     */
    private static PostInfoActivity openBoard(String postId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostInfoActivity.class).putExtra("message_id", postId);
        PostInfoActivity screen = Robolectric.buildActivity(PostInfoActivity.class, intent).setup().get();
        android.widget.TextView likes = screen.findViewById(R.id.id_tv_like_num);
        waitFor(() -> likes.getText().length() > 0);
        screen.findViewById(R.id.id_img_right).performClick();
        return screen;
    }

    private static String items(AlertDialog board) {
        StringBuilder words = new StringBuilder();
        ListAdapter adapter = board.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each entry is followed by a comma, so a board whose last entry is 删除 gives a string
            // ending in "删除,".
            words.append(adapter.getItem(i)).append(',');
        }
        return words.toString();
    }

    @Test
    public void readerMayShareButNotDeleteAndNeedsWeChat() throws Exception {
        signIn("13800000131");
        String id = data(call(cb -> ForumApi.publishPost("露营装备清单", null, null, null, null, null, null, cb))).optString("messageId");
        signIn("13800000132");
        openBoard(id);
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(items(board).contains("删除"));
        // Position 0 is the board's first entry; the view argument is null because none is at
        // hand.
        board.getListView().performItemClick(null, 0, 0);
        waitFor(() -> "请先安装微信".equals(toast()));
    }

    @Test
    public void authorDeletesThePostFromTheBoard() throws Exception {
        String author = signIn("13800000133");
        String id = data(call(cb -> ForumApi.publishPost("露营装备清单", null, null, null, null, null, null, cb))).optString("messageId");
        PostInfoActivity screen = openBoard(id);
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(items(board).endsWith("删除,"));
        // The last position, count minus one, is the delete entry checked just above.
        board.getListView().performItemClick(null, board.getListView().getAdapter().getCount() - 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.id_btn_dialog_ok).performClick();
        waitFor(() -> screen.getString(R.string.delete_post_success).equals(toast()));
        assertEquals(0, data(call(cb -> ForumApi.getUserPosts(author, 1, 10, cb))).optInt("messageCount"));
        // A detail request for the deleted post must now answer with code 400.
        assertEquals(400, call(cb -> ForumApi.getPostDetail(id, cb)).getCode());
    }
}
