/*
 * Tests the message box, a notice category's list and a message's detail screen, using notices the
 * backend server sends to the signed-in user. Unread counts are read back through messageBox(), so
 * the tests can see them fall after a category is opened or everything is marked read. The lists
 * are RecyclerViews inside UltimateRecyclerView. The helpers wait for rows to be bound before
 * touching them, and they null-check holders so they can be polled.
 */
package com.zalvolio.sitech.member;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.forum.SignedInTest;
import com.zalvolio.sitech.model.bean.MessageBean;
import com.zalvolio.sitech.model.bean.MessageListBean;
import com.zalvolio.sitech.module.message.MessageBoxActivity;
import com.zalvolio.sitech.module.message.MessageDetailActivity;
import com.zalvolio.sitech.module.message.MessageRequest;
import com.zalvolio.sitech.module.message.SystemMessageListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import server.BackendServer;
import server.MemberRoutes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MessageTest extends SignedInTest {

    /**
     * Returns the unread count of the type-5 box. Wrapping InterruptedException lets it run inside
     * waitFor's lambda, and get() throws NoSuchElementException if no type-5 box exists.
     */
    private static int unreadNotices() {
        try {
            return messageBox().details.stream().filter(d -> d.msgType == 5).findFirst().get().count;
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * findViewHolderForAdapterPosition returns null until the row is laid out, so this waits
     * before reading itemView.
     */
    private static View row(RecyclerView list, int position) throws InterruptedException {
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Whether the first row's view has the visibility. */
    private static boolean firstRowHas(RecyclerView list, int id, int visibility) {
        // Checks the holder for null so the condition can be polled while the list is still empty.
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        return first != null && first.itemView.findViewById(id).getVisibility() == visibility;
    }

    @Test
    public void openedNoticeIsReadAndItsDetailShown() throws Exception {
        String userId = signIn("13800000051");
        String text = "您的爱车已行驶5000公里，距离上次保养已超过六个月，为了您的行车安全，请尽快通过App预约附近的服务站进行保养检查，"
                + "本次保养可享受工时费八折优惠，活动截止到本月底。";
        // Sends one type-5 notice to this user, so the box reports exactly one unread notice.
        BackendServer.area(MemberRoutes.class).send(userId, 5, "保养提醒", text, "");
        assertEquals(1, unreadNotices());

        // the box as MessageBoxActivity.start hands it over
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageBoxActivity.class).putExtra("messageBox", messageBox());
        MessageBoxActivity boxScreen = Robolectric.buildActivity(MessageBoxActivity.class, intent).setup().get();
        // The click must reach the inner RecyclerView that UltimateRecyclerView holds, not the
        // wrapper.
        RecyclerView boxes = ((UltimateRecyclerView) boxScreen.findViewById(R.id.lv_message_list)).mRecyclerView;
        row(boxes, 0).performClick();

        // The box row's click starts the category list, and its recorded intent builds that
        // screen.
        SystemMessageListActivity list = Robolectric.buildActivity(SystemMessageListActivity.class,
                shadowOf(boxScreen).getNextStartedActivity()).setup().get();
        View root = list.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("保养提醒"));
        // opening the category marks it read, and the box reloads its counts
        waitFor(() -> unreadNotices() == 0);
        waitFor(() -> firstRowHas(boxes, R.id.tv_message_unread, View.GONE));

        // a row opens the detail once its text is cut short (line breaking is not measured here): open the loaded item as the row does
        AtomicReference<MessageListBean> loaded = new AtomicReference<>();
        // Loads the type-5 messages with MessageRequest and keeps the result, giving the test the
        // same bean a row would pass to the detail screen.
        MessageRequest.loadMessages(5, 1, new MessageRequest.ResultCallback<MessageListBean>() {
            @Override
            public void onSuccess(MessageListBean data) {
                loaded.set(data);
            }

            @Override
            public void onFailure() {
            }
        });
        waitFor(() -> loaded.get() != null);
        // start records its intent on the list activity, and that intent is then used to build the
        // detail screen.
        MessageDetailActivity.start(list, loaded.get().data.list.get(0));
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // The detail shows the full text, not the shortened text of the row.
        assertEquals(text, ((TextView) detail.findViewById(R.id.tv_msg_detail_content)).getText().toString());
        assertEquals("保养提醒", ((TextView) detail.findViewById(R.id.tv_msg_detail_title)).getText().toString());
    }

    /** Scrolling to the end of a category's first page of ten loads its second page. */
    @Test
    public void endOfListLoadsSecondPage() throws Exception {
        String userId = signIn("13800000053");
        // Twelve notices: ten fill the first page, so the second page must bring the remaining
        // two, making 12.
        for (int i = 1; i <= 12; i++) {
            BackendServer.area(MemberRoutes.class).send(userId, 5, "通知" + i, "内容" + i, "");
        }
        MessageBean.MessageBoxBean.DetailsBean notices = messageBox().details.stream().filter(d -> d.msgType == 5).findFirst().get();
        SystemMessageListActivity list = Robolectric.buildActivity(SystemMessageListActivity.class,
                new Intent().putExtra("message", notices)).setup().get();
        RecyclerView rows = list(list.findViewById(R.id.lv_message_list));
        // page 1 is asked for twice (setupList and the first onResume): both answer first, so a late one cannot put the list back to page 1 after the scroll below has loaded page 2
        waitForAnswers();
        waitFor(() -> ((UltimateViewAdapter) rows.getAdapter()).getAdapterItemCount() == 10);
        // The scroll is repeated inside the poll because a single scroll can land before page 2 is
        // asked for; getAdapterItemCount counts only the messages.
        waitFor(() -> {
            rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
            return ((UltimateViewAdapter) rows.getAdapter()).getAdapterItemCount() == 12;
        });
    }

    @Test
    public void allReadClearsEveryBox() throws Exception {
        String userId = signIn("13800000052");
        BackendServer.area(MemberRoutes.class).send(userId, 5, "系统升级", "App将于今晚升级", "");
        // Two notices of different types land in two boxes, giving a totalCount of 2.
        BackendServer.area(MemberRoutes.class).send(userId, 3, "胎压提醒", "左前轮胎压偏低", "");
        assertEquals(2, messageBox().totalCount);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageBoxActivity.class).putExtra("messageBox", messageBox());
        MessageBoxActivity boxScreen = Robolectric.buildActivity(MessageBoxActivity.class, intent).setup().get();
        // The right-hand title-bar text marks every box read.
        boxScreen.findViewById(R.id.id_text_right).performClick();
        // The same checked-exception wrapping as unreadNotices, inlined so the lambda can call
        // messageBox().
        waitFor(() -> {
            try {
                return messageBox().totalCount == 0;
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        RecyclerView boxes = ((UltimateRecyclerView) boxScreen.findViewById(R.id.lv_message_list)).mRecyclerView;
        // Once the server reports zero unread, the first box row's unread badge must also be
        // hidden.
        waitFor(() -> firstRowHas(boxes, R.id.tv_message_unread, View.GONE));
    }
}
