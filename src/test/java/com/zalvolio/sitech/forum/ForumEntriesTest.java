/*
 * Taps the forum's entry points (the plus menu, the new post's buttons, homepage entries, search,
 * message boxes) and checks which screen each one starts and what it shows when lists hold
 * nothing. started waits for the next started intent and checks its class, and next also builds
 * that screen, so a test can follow one tap into the following screen. shows looks for a word only
 * in views that are actually displayed, which is how the empty-list texts are checked.
 */
package com.zalvolio.sitech.forum;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;
import androidx.recyclerview.widget.RecyclerView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.bbs.BBSFriendListActivity;
import com.zalvolio.sitech.module.bbs.BBSSearchTopicActivity;
import com.zalvolio.sitech.module.bbs.BBSSearchActivity;
import com.zalvolio.sitech.module.bbs.BBSSearchNewsActivity;
import com.zalvolio.sitech.module.bbs.BBSSearchUserActivity;
import com.zalvolio.sitech.module.bbs.FollowOrFansActivity;
import com.zalvolio.sitech.module.bbs.NewBBSActivityPublish;
import com.zalvolio.sitech.module.bbs.NewPublish;
import com.zalvolio.sitech.module.bbs.PersonalHomepageActivity;
import com.zalvolio.sitech.module.bbs.PostInfoActivity;
import com.zalvolio.sitech.module.bbs.TaPostActivity;
import com.zalvolio.sitech.module.main.MainActivity;
import com.zalvolio.sitech.module.message.MessageBoxActivity;
import com.zalvolio.sitech.module.message.SystemMessageListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


import app.api.ForumApi;
import server.BackendServer;
import server.MemberRoutes;

import static com.zalvolio.sitech.UserTap.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Forum entries a user taps on the screen, and the forum's lists when they hold nothing. */
public class ForumEntriesTest extends SignedInTest {

    /** The next screen the screen starts (permission requests aside). */
    private static Intent started(Activity from, Class<?> type) throws InterruptedException {
        // One-element array so the lambda can store the intent it finds.
        Intent[] next = new Intent[1];
        waitFor(() -> {
            Intent intent = shadowOf(from).getNextStartedActivity();
            // Each poll takes one intent off the queue; any without a component, such as a
            // permission request, is dropped and the wait goes on.
            if (intent != null && intent.getComponent() != null) {
                next[0] = intent;
            }
            return next[0] != null;
        });
        // Fails if the screen started something other than the expected class.
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Waits until the screen starts another one and opens it, as the system would. */
    private static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        return shown(Robolectric.buildActivity(type, started(from, type)).create().start().postCreate(null).resume().get());
    }

    /** Whether the view shows this word where a user can see it. */
    private static boolean shows(View view, String word) {
        // Only a displayed TextView whose whole text equals the word counts, so hidden empty views
        // don't match.
        if (view instanceof TextView && view.isShown() && word.contentEquals(((TextView) view).getText())) {
            return true;
        }
        // Recurses depth-first through children and stops at the first match.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), word)) {
                return true;
            }
        }
        return false;
    }

    private static Intent homepage(String userId) {
        return new Intent(RuntimeEnvironment.getApplication(), PersonalHomepageActivity.class).putExtra("userId", userId);
    }

    @Test
    public void plusMenuOfTheForumOpensThePostAndActivityForms() throws Exception {
        signIn("13800000181");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(R.id.fth)).getTabWidget().getChildTabViewAt(2).performClick();
        // The plus button exists only once the tab's content has been built.
        waitFor(() -> main.findViewById(R.id.new_pub) != null);

        tap(main.findViewById(R.id.new_pub));
        // The menu is a popup window, found as the newest popup the application has shown.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View items = menu.getContentView();
        tap(items.findViewById(R.id.frame1));
        started(main, NewPublish.class);
        // Choosing an entry closes the menu.
        assertFalse(menu.isShowing());
        assertEquals(main.getString(R.string.new_pub), ((TextView) items.findViewById(R.id.frame1)).getText().toString());
        assertEquals(main.getString(R.string.bbs_funs_activity), ((TextView) items.findViewById(R.id.frame4)).getText().toString());

        tap(main.findViewById(R.id.new_pub));
        // Each tap shows a new popup, so the wait is for one other than the first, which is
        // already closed.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != menu);
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.frame4));
        started(main, NewBBSActivityPublish.class);
    }

    @Test
    public void atAndTopicButtonsOfTheNewPostOpenTheirPickers() throws Exception {
        signIn("13800000187");
        NewPublish publish = Robolectric.buildActivity(NewPublish.class).setup().get();
        // The taps go to the parents of the at and topic icons, and each starts its picker.
        tap((View) publish.findViewById(R.id.id_iv_at).getParent());
        started(publish, BBSFriendListActivity.class);
        tap((View) publish.findViewById(R.id.id_iv_jing).getParent());
        started(publish, BBSSearchTopicActivity.class);
    }

    @Test
    public void friendTappedInTheAtPickerIsNamedInThePost() throws Exception {
        // The friend signs in only for an id; the second user follows them, which puts them in the
        // at picker.
        String friend = signIn("13800000188");
        signIn("13800000189");
        call(cb -> ForumApi.followUser(friend, cb));
        NewPublish publish = Robolectric.buildActivity(NewPublish.class).setup().get();
        // typing "@" opens the friend picker
        EditText content = publish.findViewById(R.id.bbs_edit_content);
        // Typing @ with the cursor after it opens the friend picker.
        content.setText("@");
        content.setSelection(1);
        BBSFriendListActivity picker = next(publish, BBSFriendListActivity.class);
        RecyclerView rows = picker.findViewById(R.id.contact_list);
        waitFor(() -> rows.getChildCount() == 1 && texts(rows).contains("user0188"));

        // a finger swiping the row to the left uncovers its delete action and picks no one
        ViewGroup row = (ViewGroup) rows.getChildAt(0);
        int[] at = new int[2];
        row.getLocationInWindow(at);
        // The swipe starts at the row's centre in window coordinates.
        float x = at[0] + row.getWidth() / 2f, y = at[1] + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        for (int step = 0; step <= 10; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Eleven events 16 ms apart: down, nine moves and up, each 12 px further left, 120 px
            // in all over 160 ms.
            row.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + step * 16, action, x - step * 12, y, 0));
        }
        // The row has settled once its second child's left edge is at minus the first child's
        // width.
        waitFor(() -> row.getChildAt(1).getLeft() == -row.getChildAt(0).getWidth());
        // A swipe alone picks no one, so the picker stays open.
        assertFalse(picker.isFinishing());

        tap(row);
        assertTrue(picker.isFinishing());
        // A plain tap picks the friend, closes the picker and puts their name after the @ in the
        // post.
        waitFor(() -> content.getText().toString().startsWith("@user0188"));
    }

    @Test
    public void homepageEntryOpensTheUsersPosts() throws Exception {
        String author = signIn("13800000182");
        call(cb -> ForumApi.publishPost("新车提车作业", null, null, null, null, null, null, cb));
        signIn("13800000183");
        PersonalHomepageActivity screen = Robolectric.buildActivity(PersonalHomepageActivity.class, homepage(author)).setup().get();
        TextView count = screen.findViewById(R.id.id_tv_post_count);
        // The post count text shows one post once the homepage has loaded.
        waitFor(() -> "1条帖子".contentEquals(count.getText()));

        tap(screen.findViewById(R.id.id_rl_ta_post));
        TaPostActivity posts = next(screen, TaPostActivity.class);
        // The posts screen receives the homepage owner's id and lists their post.
        assertEquals(author, posts.getIntent().getStringExtra("userId"));
        waitFor(() -> texts(posts.getWindow().getDecorView()).contains("新车提车作业"));
    }

    @Test
    public void userWithNoFansSeesAnEmptyList() throws Exception {
        // The user opens their own homepage, where no one follows them yet.
        String me = signIn("13800000184");
        PersonalHomepageActivity screen = Robolectric.buildActivity(PersonalHomepageActivity.class, homepage(me)).setup().get();
        waitFor(() -> texts(screen.getWindow().getDecorView()).contains("user0184"));

        tap(screen.findViewById(R.id.id_tv_fans));
        FollowOrFansActivity list = next(screen, FollowOrFansActivity.class);
        String empty = list.getString(R.string.list_empty);
        // The fans list shows the empty-list text inside its list view.
        waitFor(() -> shows(list.findViewById(R.id.view_list), empty));
    }

    @Test
    public void searchThatFindsNothingSaysSo() throws Exception {
        signIn("13800000185");
        BBSSearchActivity search = shown(Robolectric.buildActivity(BBSSearchActivity.class).create().start().postCreate(null).resume().get());
        EditText box = search.findViewById(R.id.id_et_search);
        box.setText("无人提及的话题");
        // The search is started through the keyboard's search action on the box.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The results page shows a user count of zero once the search has answered.
        waitFor(() -> texts(search.getWindow().getDecorView()).contains("用户（0）"));
        String empty = search.getString(R.string.list_empty);

        // Both the users section and the news section open their own result screens, and each
        // shows the empty-list text.
        tap(search.findViewById(R.id.id_rl_user));
        BBSSearchUserActivity users = next(search, BBSSearchUserActivity.class);
        waitFor(() -> shows(users.getWindow().getDecorView(), empty));

        tap(search.findViewById(R.id.id_rl_news));
        BBSSearchNewsActivity news = next(search, BBSSearchNewsActivity.class);
        waitFor(() -> shows(news.getWindow().getDecorView(), empty));
    }

    @Test
    public void interactionMessageOpensItsPost() throws Exception {
        // Seeds an interaction message to the poster, from the fan and about the post.
        String fan = signIn("13800000186");
        String me = signIn("13800000187");
        String post = data(call(cb -> ForumApi.publishPost("周末去哪里充电", null, null, null, null, null, null, cb))).optString("messageId");
        BackendServer.area(MemberRoutes.class).interact(me, fan, post, "user0186 赞了你的帖子");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageBoxActivity.class).putExtra("messageBox", messageBox());
        MessageBoxActivity boxes = Robolectric.buildActivity(MessageBoxActivity.class, intent).setup().get();
        // The box list is the RecyclerView inside the UltimateRecyclerView.
        RecyclerView types = ((UltimateRecyclerView) boxes.findViewById(R.id.lv_message_list)).mRecyclerView;
        waitFor(() -> texts(types).contains("互动消息"));
        View interactions = null;
        // Keeps the last row whose texts include the interaction box's name.
        for (int i = 0; i < types.getChildCount(); i++) {
            if (texts(types.getChildAt(i)).contains("互动消息")) {
                interactions = types.getChildAt(i);
            }
        }
        // The wait above ensures such a row was found before it is tapped.
        interactions.performClick();

        SystemMessageListActivity list = next(boxes, SystemMessageListActivity.class);
        RecyclerView rows = ((UltimateRecyclerView) list.findViewById(R.id.lv_message_list)).mRecyclerView;
        // The wait is for a view holder at position 0 showing the seeded message text.
        waitFor(() -> rows.findViewHolderForAdapterPosition(0) != null
                && texts(rows.findViewHolderForAdapterPosition(0).itemView).contains("user0186 赞了你的帖子"));
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping the message starts the post screen with the seeded post's id.
        assertEquals(post, started(list, PostInfoActivity.class).getStringExtra("message_id"));
    }
}
