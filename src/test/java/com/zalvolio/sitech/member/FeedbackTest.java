package com.zalvolio.sitech.member;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.forum.SignedInTest;
import com.zalvolio.sitech.module.member.FeedbackActivity;
import com.zalvolio.sitech.module.member.feedback.FeedbackDetailActivity;
import com.zalvolio.sitech.module.member.feedback.FeedbackListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.api.FeedbackApi;
import server.BackendServer;
import server.MemberRoutes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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

    private static int feedbackCount() {
        try {
            return data(call(cb -> FeedbackApi.getFeedbackList(0, 10, cb))).optInt("total");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void submittedFeedbackIsListed() throws Exception {
        signIn("13800000021");
        openWith("车机蓝牙经常断开连接，请尽快修复");
        waitFor(() -> feedbackCount() == 1);

        FeedbackListActivity list = Robolectric.buildActivity(FeedbackListActivity.class).setup().get();
        waitFor(() -> texts(list.getWindow().getDecorView()).contains("车机蓝牙经常断开连接，请尽快修复"));
    }

    @Test
    public void answeredFeedbackCanBeAppendedAndMarkedDone() throws Exception {
        signIn("13800000023");
        openWith("导航语音播报声音太小，调到最大也听不清");
        waitFor(() -> feedbackCount() == 1);
        long id = data(call(cb -> FeedbackApi.getFeedbackList(0, 10, cb))).optJSONArray("feedbackList").optJSONObject(0).optLong("id");
        BackendServer.area(MemberRoutes.class).reply(id, "请升级车机系统到最新版本");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackDetailActivity.class).putExtra("feedbackId", String.valueOf(id));
        FeedbackDetailActivity detail = Robolectric.buildActivity(FeedbackDetailActivity.class, intent).setup().get();
        View root = detail.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("请升级车机系统到最新版本") && root.findViewById(R.id.ll_item_feedback_message_append) != null);

        // append: the detail opens the submit screen for this feedback
        root.findViewById(R.id.ll_item_feedback_message_append).performClick();
        FeedbackActivity append = Robolectric.buildActivity(FeedbackActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ((EditText) append.findViewById(R.id.id_et_input)).setText("已经升级了，问题依旧存在");
        append.findViewById(R.id.id_btn_commit).performClick();
        waitFor(() -> detail(id).optInt("total") == 3);
        assertEquals("已经升级了，问题依旧存在", detail(id).optJSONArray("feedbackList").optJSONObject(0).optString("content"));

        // done: the reloaded detail shows the closing text instead of the buttons
        waitFor(() -> texts(root).contains("已经升级了，问题依旧存在"));
        root.findViewById(R.id.ll_item_feedback_message_done).performClick();
        waitFor(() -> detail(id).optInt("status") == 1);
        waitFor(() -> root.findViewById(R.id.tv_item_feedback_message_tributes).getVisibility() == View.VISIBLE);
    }

    private static org.json.JSONObject detail(long id) {
        try {
            return data(call(cb -> FeedbackApi.getFeedbackDetail(id, 1, 10, cb)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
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
