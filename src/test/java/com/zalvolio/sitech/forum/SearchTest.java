/*
 * Exercises the forum search screens. Each search types a keyword into BBSSearchActivity's box and
 * fires the search editor action, then waits for the result counts. The news or user result screen
 * is opened from the intent the search screen started, and a tap on a row shows which screen would
 * open next. It also checks that search history is shown and kept in preferences, that an
 * unmatched news search shows the no-data view, and that picking an unused topic in the topic
 * search creates it on the server.
 */
package com.zalvolio.sitech.forum;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.bbs.BBSSearchActivity;
import com.zalvolio.sitech.module.bbs.BBSSearchNewsActivity;
import com.zalvolio.sitech.module.bbs.BBSSearchTopicActivity;
import com.zalvolio.sitech.module.bbs.BBSSearchUserActivity;
import com.zalvolio.sitech.module.bbs.PersonalHomepageActivity;
import com.zalvolio.sitech.module.bbs.PostInfoActivity;

import com.zalvolio.sitech.model.BBSSearchHistory;
import com.zalvolio.sitech.util.AppPrefs;
import com.zalvolio.sitech.util.GsonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.api.ForumApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends SignedInTest {

    /**
     * Fires IME_ACTION_SEARCH on the box after setting the keyword, as the keyboard's search key
     * would.
     */
    private static void search(BBSSearchActivity screen, String keyword) {
        EditText box = screen.findViewById(R.id.id_et_search);
        box.setText(keyword);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Opens the screen the last one started, as the system would. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Fails if the last started intent targets another class; otherwise builds that screen
        // from the same intent, so its extras are kept, and makes it visible without setup()'s
        // idle.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return shown(Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume().get());
    }

    private static void clickRow(Activity screen, int position) throws Exception {
        RecyclerView list = list(screen.findViewById(R.id.recycler_view));
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        // Only performs the click; callers read the activity it started from the shadow.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void searchFindsPostsAndUsersAndKeepsHistory() throws Exception {
        signIn("13800000101");
        call(cb -> ForumApi.publishPost("川藏线自驾攻略分享", null, null, null, null, null, null, cb));
        signIn("13800000102");
        BBSSearchActivity screen = Robolectric.buildActivity(BBSSearchActivity.class).setup().get();
        View history = screen.findViewById(R.id.id_llayout_search_history);

        // an empty box searches nothing and keeps no history
        search(screen, "");
        waitFor(() -> true);
        // The history block stays GONE after the empty search, since nothing was recorded.
        assertEquals(View.GONE, history.getVisibility());

        search(screen, "川藏线");
        // 资讯（1） is the news count label, showing exactly one matching post.
        waitFor(() -> texts(screen.getWindow().getDecorView()).contains("资讯（1）"));
        assertEquals(View.VISIBLE, history.getVisibility());

        screen.findViewById(R.id.id_rl_news).performClick();
        BBSSearchNewsActivity news = next(screen, BBSSearchNewsActivity.class);
        waitFor(() -> texts(news.getWindow().getDecorView()).contains("川藏线自驾攻略分享"));
        clickRow(news, 0);
        // A tap on the news row must start PostInfoActivity; only the intent is checked, and that
        // screen is not built.
        assertEquals(PostInfoActivity.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());

        // The second search reuses the same search screen and looks for the first account's user
        // name.
        search(screen, "user0101");
        waitFor(() -> texts(screen.getWindow().getDecorView()).contains("用户（1）"));
        screen.findViewById(R.id.id_rl_user).performClick();
        BBSSearchUserActivity users = next(screen, BBSSearchUserActivity.class);
        waitFor(() -> texts(users.getWindow().getDecorView()).contains("user0101"));
        clickRow(users, 0);
        assertEquals(PersonalHomepageActivity.class.getName(), shadowOf(users).getNextStartedActivity().getComponent().getClassName());
        // both searches are kept, the empty one is not
        assertEquals("[川藏线, user0101]", GsonUtils.fromJson(AppPrefs.getBbsSearchHistory(screen), BBSSearchHistory.class).getTagList().toString());
    }

    @Test
    public void newsSearchWithNothingFoundShowsTheNoDataView() throws Exception {
        signIn("13800000104");
        // The keyword extra starts the news search directly, with a phrase that no post contains.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BBSSearchNewsActivity.class).putExtra("keyword", "无人提过的话");
        BBSSearchNewsActivity news = shown(Robolectric.buildActivity(BBSSearchNewsActivity.class, intent).create().start().postCreate(null).resume().get());
        waitFor(() -> news.findViewById(R.id.base_no_data).getVisibility() == View.VISIBLE);
        // Waits for every request to finish, so the GONE check on the list is made after all
        // answers have been handled.
        waitForAnswers();
        assertEquals(View.GONE, news.findViewById(R.id.recycler_view).getVisibility());
    }

    @Test
    public void topicSearchCreatesATopicNobodyUsedYet() throws Exception {
        signIn("13800000103");
        call(cb -> ForumApi.createTopic("新能源车友会", cb));
        BBSSearchTopicActivity screen = Robolectric.buildActivity(BBSSearchTopicActivity.class).setup().get();
        // The topic from createTopic must be listed before typing, which shows the list has
        // loaded.
        waitFor(() -> texts(screen.getWindow().getDecorView()).contains("新能源车友会"));

        ((EditText) screen.findViewById(R.id.id_et_search)).setText("冬季续航");
        // On this screen setting the text is enough to search, and the unused phrase is offered as
        // a row to pick.
        waitFor(() -> texts(screen.findViewById(R.id.recycler_view)).contains("冬季续航"));
        clickRow(screen, 0);
        // Picking the row finishes the screen, and the server's topic list must then contain the
        // new topic.
        waitFor(screen::isFinishing);
        assertTrue(call(cb -> ForumApi.getTopicList("冬季续航", cb)).getResponseText().contains("冬季续航"));
    }
}
