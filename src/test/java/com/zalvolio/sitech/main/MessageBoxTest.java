/*
 * Checks that the message center lists its boxes with unread counts. Two messages are sent to the
 * signed-in user, a refresh is requested over EventBus, and the adapter is polled until it holds
 * rows. The inner RecyclerView is then measured and laid out by hand, so its rows exist as child
 * views to read.
 */
package com.zalvolio.sitech.main;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.core.SignedInTest;
import com.zalvolio.sitech.module.MessageEvent.MessageEvent;
import com.zalvolio.sitech.module.message.MessageBoxActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import server.BackendServer;
import server.MemberRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The converted UltimateRecyclerView library: an app adapter's rows in the message center. */
public class MessageBoxTest extends SignedInTest {

    @Test
    public void messageCenterShowsTheBoxesWithUnreadCounts() throws Exception {
        String userId = signIn("13800003001").getUserId();
        MemberRoutes member = BackendServer.area(MemberRoutes.class);
        // Both messages have type 5. The first row's badge later counts exactly these two.
        member.send(userId, 5, "notice one", "text", "");
        member.send(userId, 5, "notice two", "text", "");
        MessageBoxActivity screen = Robolectric.buildActivity(MessageBoxActivity.class).setup().get();
        UltimateRecyclerView list = screen.findViewById(R.id.lv_message_list);
        UltimateViewAdapter<?> adapter = (UltimateViewAdapter<?>) list.getAdapter();
        // The adapter is empty before the refresh event, so the rows come from the event, not from
        // setup.
        assertEquals(0, adapter.getAdapterItemCount());

        EventBus.getDefault().post(new MessageEvent("type_refresh_message_box"));
        long end = System.currentTimeMillis() + 10000;
        // Polls up to 10 s of wall time, idling 100 ms of simulated time and sleeping 20 ms each
        // round.
        while (adapter.getAdapterItemCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Four boxes are expected, though only one type of message was sent.
        assertEquals(4, adapter.getAdapterItemCount());

        RecyclerView rows = list.mRecyclerView;
        // 480 by 1600 px leaves room for at least four rows to be laid out.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 1600);
        assertTrue(rows.getChildCount() >= 4);
        View first = rows.getChildAt(0);
        assertEquals("系统通知", ((TextView) first.findViewById(R.id.tv_message_title)).getText().toString());
        TextView badge = first.findViewById(R.id.tv_message_unread);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
        // The second box, which got no messages, hides its badge.
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.tv_message_unread).getVisibility());
    }
}
