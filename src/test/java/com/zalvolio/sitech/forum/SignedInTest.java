package com.zalvolio.sitech.forum;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.talririx.library.net.HttpManager;
import com.zalvolio.sitech.AppTest;
import com.zalvolio.sitech.app.AppApplication;
import com.zalvolio.sitech.model.bean.MessageBean;
import com.zalvolio.sitech.model.bean.UserBean;
import com.zalvolio.sitech.module.message.MessageRequest;
import com.zalvolio.sitech.util.GsonUtils;

import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import app.api.AccountApi;
import app.http.HttpResult;
import app.session.UserInfoStore;
import common.ResultCallback;
import server.AccountRoutes;
import server.BackendServer;

import okhttp3.Dispatcher;

import static org.junit.Assert.assertTrue;

/** Tests of screens that need a signed-in user: signs in through the app's password login and keeps the session as the login does. */
public abstract class SignedInTest extends AppTest {
    private static AppApplication started;

    /** Signs the mobile's account (created if new) in and returns its user id. */
    protected static String signIn(String mobile) throws Exception {
        if (started != AppApplication.getInstance2()) {
            // what the splash does once the privacy hint was accepted
            AppApplication.getInstance2().initAll();
            started = AppApplication.getInstance2();
        }
        BackendServer.area(AccountRoutes.class).signUp(mobile, "secret12");
        HttpResult result = call(cb -> AccountApi.loginByPhonePassword(mobile, "secret12", cb));
        UserBean bean = GsonUtils.fromJson(result.getResponseText(), UserBean.class);
        UserInfoStore.getInstance().saveUser(bean.getData());
        return bean.getData().getUserId();
    }

    /** Runs one of the app's requests and waits for its answer. */
    protected static HttpResult call(Consumer<ResultCallback> request) throws Exception {
        AtomicReference<Object> answer = new AtomicReference<>();
        request.accept(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                answer.set(result);
            }

            @Override
            public void onFailure(Object failure) {
                answer.set(String.valueOf(failure));
            }
        });
        waitFor(() -> answer.get() != null);
        assertTrue("request failed: " + answer.get(), answer.get() instanceof HttpResult);
        return (HttpResult) answer.get();
    }

    /** The signed-in user's message box as the app loads it (its kinds of messages and their counts). */
    protected static MessageBean.MessageBoxBean messageBox() throws InterruptedException {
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
        return box.get();
    }

    protected static JSONObject data(HttpResult result) {
        return result.getResponseJson().optJSONObject("data");
    }

    /**
     * Runs the main looper frame by frame while the stand-in answers, until the condition holds
     * (fails after 10 s). Frame steps, because pull-to-refresh animations repost themselves.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            step(16);
            Thread.sleep(5);
        }
    }

    /** Waits until the app's HTTP client has no request running or queued: every answer has come. */
    protected static void waitForAnswers() throws InterruptedException {
        Dispatcher requests = HttpManager.getInstance().getClient().dispatcher();
        waitFor(() -> requests.runningCallsCount() + requests.queuedCallsCount() == 0);
    }

    /**
     * Makes a resumed screen visible as setup() would, without setup()'s idle, which never ends
     * while a screen reposts animations or timers.
     */
    protected static <T extends android.app.Activity> T shown(T screen) {
        org.robolectric.util.ReflectionHelpers.setField(screen, "mDecor", screen.getWindow().getDecorView());
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(android.app.Activity.class, screen, "makeVisible");
        return screen;
    }

    /** The text of the last toast (the app's toasts carry their own view). */
    protected static String toast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(com.zalvolio.sitech.R.id.id_tv_toast_tip)).getText().toString();
    }

    /** The list inside a screen's list view (the pull-to-refresh lists wrap one). */
    protected static androidx.recyclerview.widget.RecyclerView list(View view) {
        return view instanceof com.marshalchen.ultimaterecyclerview.UltimateRecyclerView
                ? ((com.marshalchen.ultimaterecyclerview.UltimateRecyclerView) view).mRecyclerView : (androidx.recyclerview.widget.RecyclerView) view;
    }

    /** All text the view tree shows. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
