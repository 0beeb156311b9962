package com.zalvolio.sitech.member;

import android.content.Intent;
import android.widget.EditText;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.forum.SignedInTest;
import com.zalvolio.sitech.module.member.FeedbackActivity;
import com.zalvolio.sitech.module.member.feedback.FeedbackListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.api.FeedbackApi;

import static org.junit.Assert.assertEquals;

public class FeedbackTest extends SignedInTest {

    private FeedbackActivity openWith(String text) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class).putExtra("feedbackType", 1);
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        // the types arrive from the server and the first one is preselected
        Thread.sleep(500);
        waitFor(() -> ((androidx.recyclerview.widget.RecyclerView) screen.findViewById(R.id.id_rv_type)).getAdapter() != null);
        ((EditText) screen.findViewById(R.id.id_et_input)).setText(text);
        screen.findViewById(R.id.id_btn_commit).performClick();
        return screen;
    }

    private static int feedbackCount() throws Exception {
        return data(call(cb -> FeedbackApi.getFeedbackList(0, 10, cb))).optInt("total");
    }

    @Test
    public void submittedFeedbackIsListed() throws Exception {
        signIn("13800000021");
        openWith("车机蓝牙经常断开连接，请尽快修复");
        waitFor(() -> {
            try {
                return feedbackCount() == 1;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });

        FeedbackListActivity list = Robolectric.buildActivity(FeedbackListActivity.class).setup().get();
        waitFor(() -> texts(list.getWindow().getDecorView()).contains("车机蓝牙经常断开连接，请尽快修复"));
    }

    @Test
    public void emptyOrShortFeedbackIsRefused() throws Exception {
        signIn("13800000022");
        openWith("");
        openWith("太短了");
        Thread.sleep(500);
        assertEquals(0, feedbackCount());
    }
}
