/*
 * Drives one user's list screens against the backend. Accounts are signed in with signIn, and
 * posts, follows and favourites are created with direct ForumApi calls. Each screen is then built
 * with open and polled with waitFor until the expected text shows in its view tree. Switching
 * accounts mid-test works because signIn stores the new session, so each screen loads the lists of
 * whichever account signed in last. Where a screen removes something, the server is asked
 * afterwards, so both the screen and the stored data are checked.
 */
package com.zalvolio.sitech.forum;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;

import androidx.fragment.app.FragmentTabHost;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.bbs.FollowOrFansActivity;
import com.zalvolio.sitech.module.bbs.MyFavoriteActivity;
import com.zalvolio.sitech.module.bbs.MyPublishListActivity;
import com.zalvolio.sitech.module.bbs.TaPostActivity;
import com.zalvolio.sitech.module.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.api.ForumApi;

import static com.zalvolio.sitech.UserTap.tap;
import static com.zalvolio.sitech.UserTap.words;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The lists of one user: follows and fans, favourites, own posts, another user's posts. */
public class MyListsTest extends SignedInTest {

    /**
     * Builds the screen by its separate lifecycle steps instead of setup(), then lets shown attach
     * and reveal its window so the lists can lay out rows.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return shown(Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume().get());
    }

    private static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /**
     * Flattens every visible TextView under the window's decor view, so checks see title bars and
     * list rows alike.
     */
    private static String screenText(Activity screen) {
        return texts(screen.getWindow().getDecorView());
    }

    @Test
    public void followsAndFansAreListed() throws Exception {
        // Signing in the first account before the second creates it, so signing it in again leaves
        // it as the follower; star keeps the second account's id for followUser.
        signIn("13800000111");
        String star = signIn("13800000112");
        signIn("13800000111");
        call(cb -> ForumApi.followUser(star, cb));

        // The type extra picks which list the same screen shows: here the accounts the signed-in
        // user follows, below the fans of the account signed in then.
        FollowOrFansActivity follows = open(FollowOrFansActivity.class, intent(FollowOrFansActivity.class).putExtra("type", "type_person_list_follow"));
        waitFor(() -> screenText(follows).contains("user0112"));
        // Switching to the followed account loads its fans, where the follower is expected to
        // appear as user0111.
        signIn("13800000112");
        FollowOrFansActivity fans = open(FollowOrFansActivity.class, intent(FollowOrFansActivity.class).putExtra("type", "type_person_list_fans"));
        waitFor(() -> screenText(fans).contains("user0111"));
    }

    @Test
    public void postsFavouritesAndRemovingAFavourite() throws Exception {
        // The messageId from the publish answer is kept so the favourite can be set on this exact
        // post later.
        String author = signIn("13800000113");
        String id = data(call(cb -> ForumApi.publishPost("洗车小技巧分享", null, null, null, null, null, null, cb))).optString("messageId");
        MyPublishListActivity mine = open(MyPublishListActivity.class, intent(MyPublishListActivity.class));
        waitFor(() -> screenText(mine).contains("洗车小技巧分享"));

        signIn("13800000114");
        // TaPostActivity is opened with the author's id while a different account is signed in, so
        // it shows another user's posts.
        TaPostActivity theirs = open(TaPostActivity.class, intent(TaPostActivity.class).putExtra("userId", author));
        waitFor(() -> screenText(theirs).contains("洗车小技巧分享"));

        // Made through the API with false, and the favourites screen below must then list the
        // post, so the screen is only checked for showing and removing it.
        call(cb -> ForumApi.addOrCancelFavorite(id, false, cb));
        MyFavoriteActivity favourites = open(MyFavoriteActivity.class, intent(MyFavoriteActivity.class));
        waitFor(() -> screenText(favourites).contains("洗车小技巧分享"));
        // list unwraps the pull-to-refresh wrapper around recycler_view, so view holders can be
        // looked up by adapter position.
        RecyclerView list = list(favourites.findViewById(R.id.recycler_view));
        // A holder for position 0 exists only once the list has laid out its first row, so the
        // click waits for it.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.remove).performClick();
        waitFor(() -> !screenText(favourites).contains("洗车小技巧分享"));
        // Reads the first page of ten favourites from the server, so the removal is confirmed
        // beyond the screen.
        assertFalse(call(cb -> ForumApi.getUserFavoriteList(1, 10, cb)).getResponseText().contains("洗车小技巧分享"));
    }

    @Test
    public void deletingOneOfMyPostsLeavesTheOthersAndTheFooterOnScreen() throws Exception {
        signIn("13800000115");
        // Two posts are published in order; the later one, 晚上停车, is expected to come first on the
        // list.
        for (String title : new String[] {"早上充电排队", "晚上停车"}) {
            call(cb -> ForumApi.publishPost(title, null, null, null, null, null, null, cb));
        }
        MainActivity main = openMainScreen();
        // Lets the main screen advance 500 ms before the tab at index 5, whose page holds
        // main_my_bbs_recycle, is tapped.
        step(500);
        tap(((FragmentTabHost) main.findViewById(R.id.fth)).getTabWidget().getChildTabViewAt(5));
        waitFor(() -> main.findViewById(R.id.main_my_bbs_recycle) != null);
        RecyclerView entries = main.findViewById(R.id.main_my_bbs_recycle);
        waitFor(() -> entries.getChildCount() > 0);
        // Keeps the last child whose words equal 我的发布 (my posts); that row leads to the own-posts
        // list.
        View entry = null;
        for (int i = 0; i < entries.getChildCount(); i++) {
            entry = "我的发布".equals(words(entries.getChildAt(i))) ? entries.getChildAt(i) : entry;
        }
        tap(entry);
        // The tapped row starts the publish list; waitForNextActivity hands over its intent within
        // 5000 ms and open builds the screen from it.
        MyPublishListActivity mine = open(MyPublishListActivity.class, waitForNextActivity(main, 5000));
        RecyclerView list = list(mine.findViewById(R.id.list));
        // The list's no-more-data footer text; both the posts and this footer must be shown before
        // a delete is tried.
        String end = mine.getString(R.string.text_no_more_data);
        waitFor(() -> texts(list).contains("早上充电排队") && texts(list).contains(end));

        // the newest post comes first; the older one is deleted
        tap(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.id_iv_delete));
        // Confirms the delete in the dialog that the delete icon opened.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.id_btn_dialog_ok));
        waitFor(() -> !texts(list).contains("早上充电排队"));
        // Waits until the HTTP client has no call running or queued, then one more 16 ms frame
        // lets the list lay out again after the removal.
        waitForAnswers();
        step(16);
        // After the delete, position 0 must hold the remaining post and position 1 the footer, and
        // each must have a visible rectangle on screen, not merely sit in the adapter.
        String[] left = {"晚上停车", end};
        for (int i = 0; i < 2; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertTrue(texts(row), texts(row).contains(left[i]) && row.getGlobalVisibleRect(new Rect()));
        }
        // The my_pub list, page 1, is read back from the server to confirm the deleted post is
        // gone there too.
        assertFalse(call(cb -> ForumApi.getPostList("my_pub", 1, "", cb)).getResponseText().contains("早上充电排队"));
    }
}
