package com.zalvolio.sitech.member;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.forum.SignedInTest;
import com.zalvolio.sitech.model.bean.MessageBean;
import com.zalvolio.sitech.model.bean.MessageListBean;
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

    private static MessageBean.MessageBoxBean.DetailsBean notices() throws Exception {
        AtomicReference<MessageBean.MessageBoxBean> box = new AtomicReference<>();
        MessageRequest.loadMessageBox(new MessageRequest.ResultCallback<MessageBean.MessageBoxBean>() {
            @Override
            public void onSuccess(MessageBean.MessageBoxBean data) {
                box.set(data);
            }

            @Override
            public void onFailure() {
            }
        });
        waitFor(() -> box.get() != null);
        return box.get().details.stream().filter(d -> d.msgType == 5).findFirst().get();
    }

    @Test
    public void openingNoticesMarksThemReadAndShowsDetail() throws Exception {
        String userId = signIn("13800000051");
        BackendServer.area(MemberRoutes.class).send(userId, 5, "保养提醒", "您的爱车已行驶5000公里，请预约保养", "");
        assertEquals(1, notices().count);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SystemMessageListActivity.class).putExtra("message", notices());
        SystemMessageListActivity list = Robolectric.buildActivity(SystemMessageListActivity.class, intent).setup().get();
        View root = list.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("保养提醒"));
        for (int i = 0; i < 50 && notices().count > 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(0, notices().count);

        // the row opens the detail once its text is cut short; the detail screen shows the message the list loaded
        AtomicReference<MessageListBean> loaded = new AtomicReference<>();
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
        MessageDetailActivity.start(list, loaded.get().data.list.get(0));
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("您的爱车已行驶5000公里，请预约保养", ((TextView) detail.findViewById(R.id.tv_msg_detail_content)).getText().toString());
    }
}
