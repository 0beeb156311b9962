package com.zalvolio.sitech.im;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.fragment.MessageListFragment;
import com.zalvolio.sitech.module.chat.chat.ChatActivity;
import com.zalvolio.sitech.module.im.PersonListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static com.zalvolio.sitech.UserTap.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The conversation list screen: its "+" menu, its rows and pinning a conversation. */
public class ConversationListTest extends ImTest {

    /**
     * Hosts the fragment in android.R.id.content. commitNow makes the fragment's views exist
     * before the caller looks them up with findViewById.
     */
    private static FragmentActivity openList() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MessageListFragment()).commitNow();
        return host;
    }

    @Test
    public void plusMenuShowsItsEntriesAndStartsGroupChat() throws Exception {
        FragmentActivity host = openList();
        host.findViewById(R.id.funs).performClick();
        // The popup is the latest one recorded by the application shadow, taken right after the
        // funs click.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.getWidth() > 0);
        // Each of the four entries must be measured with a nonzero height and show some non-blank
        // text.
        for (int id : new int[]{R.id.frame1, R.id.frame2, R.id.frame3, R.id.frame4}) {
            View entry = popup.getContentView().findViewById(id);
            assertTrue(entry.getMeasuredHeight() > 0 && !texts(entry).trim().isEmpty());
        }

        // The second entry must start PersonListActivity with the type extra type_create_group.
        popup.getContentView().findViewById(R.id.frame2).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(PersonListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("type_create_group", next.getStringExtra("type"));
    }

    @Test
    public void sentChatIsListedAndPinned() throws Exception {
        String bob = friend("bob1", "Bob");
        FragmentActivity host = openList();
        RecyclerView list = host.findViewById(R.id.listview);
        // The list stays attached while the chat sends, so the new row must appear in the list
        // already on screen.
        ChatActivity chat = openChat(bob, SessionTypeEnum.P2P).get();
        ((EditText) chat.findViewById(R.id.et_send_message_edit)).setText("see you at eight");
        chat.findViewById(R.id.tv_send_message_send).performClick();
        waitFor(() -> texts(list).contains("see you at eight"));
        assertTrue(list.getHeight() > 0);

        // row fails the test with an AssertionError if no attached row shows the text.
        TextView pin = row(list, "see you at eight").findViewById(R.id.set_top);
        assertEquals("置顶", pin.getText().toString());
        pin.performClick();
        // The row is looked up anew on each check rather than reusing the view found before the
        // click.
        waitFor(() -> "取消置顶".contentEquals(((TextView) row(list, "see you at eight").findViewById(R.id.set_top)).getText()));
    }

    @Test
    public void swipedRowsPinAndUnpinAndOpenOneAtATime() throws Exception {
        FragmentActivity host = openList();
        RecyclerView list = host.findViewById(R.id.listview);
        for (String name : new String[]{"Bob", "Carol"}) {
            ChatActivity chat = openChat(friend(name.toLowerCase() + "1", name), SessionTypeEnum.P2P).get();
            ((EditText) chat.findViewById(R.id.et_send_message_edit)).setText("hi from " + name);
            chat.findViewById(R.id.tv_send_message_send).performClick();
            waitFor(() -> texts(list).contains("hi from " + name));
        }
        // Before any pinning, Carol's newer conversation sits above Bob's.
        waitFor(() -> row(list, "hi from Carol").getTop() < row(list, "hi from Bob").getTop());

        swipeOpen(row(list, "hi from Bob"));
        tap(row(list, "hi from Bob").findViewById(R.id.set_top));
        // Pinning Bob moves his row above Carol's.
        waitFor(() -> row(list, "hi from Bob").getTop() < row(list, "hi from Carol").getTop());

        // a second row opens while one is open, and the first one closes
        swipeOpen(row(list, "hi from Carol"));
        // Bob's row is held in a variable, so the tap after the swipe reaches the view just swiped
        // open.
        ViewGroup bob = (ViewGroup) row(list, "hi from Bob");
        swipeOpen(bob);
        // Opening Bob's row must have closed Carol's: her row's second child is back at left 0.
        assertEquals(0, ((ViewGroup) row(list, "hi from Carol")).getChildAt(1).getLeft());
        tap(bob.findViewById(R.id.set_top));
        // Tapping Bob's set_top again unpins him, and Carol's row returns above his.
        waitFor(() -> row(list, "hi from Carol").getTop() < row(list, "hi from Bob").getTop());
    }

    /** A finger swipes the row to the left past the width of its actions, uncovering them. */
    private static void swipeOpen(View view) throws InterruptedException {
        ViewGroup row = (ViewGroup) view;
        int[] at = new int[2];
        row.getLocationInWindow(at);
        // The finger starts at 7/8 of the row's width and half its height, in window coordinates.
        float x = at[0] + row.getWidth() * 7 / 8f, y = at[1] + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Sends one DOWN, nine MOVEs and one UP, 16 ms apart, each 20 px further left. For an 800
        // px wide row at window x 0, the finger goes from 700 to 500, 200 px in all.
        for (int step = 0; step <= 10; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            row.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + step * 16, action, x - step * 20, y, 0));
        }
        // Open means the row's second child has slid left by exactly the width of its first child,
        // the actions.
        waitFor(() -> row.getChildAt(1).getLeft() == -row.getChildAt(0).getWidth());
    }

    /**
     * Scans only the children currently attached to the list and returns the first whose text
     * contains the given text.
     */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }
}
