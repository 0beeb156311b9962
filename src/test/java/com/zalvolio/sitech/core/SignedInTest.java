package com.zalvolio.sitech.core;

import android.os.Looper;

import com.zalvolio.sitech.AppTest;
import com.zalvolio.sitech.app.AppApplication;
import com.zalvolio.sitech.model.bean.UserBean;
import com.zalvolio.sitech.model.bean.UserBeanV1;
import com.zalvolio.sitech.util.GsonUtils;

import org.junit.Before;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import app.api.AccountApi;
import app.http.HttpResult;
import app.session.UserInfoStore;
import common.ResultCallback;
import server.AccountRoutes;
import server.BackendServer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The app as it runs once its privacy hint was accepted, with helpers to sign a user in. */
public abstract class SignedInTest extends AppTest {

    @Before
    public void initApp() {
        AppApplication.getInstance2().initAll();
    }

    /** Signs a mobile in by SMS code, as the login screen does, and stores the user as its presenter does. */
    protected static UserBeanV1 signIn(String mobile) throws Exception {
        UserBeanV1 user = GsonUtils.fromJson(login(mobile).getResponseText(), UserBean.class).getData();
        UserInfoStore.getInstance().saveUser(user);
        return user;
    }

    /** The stand-in's answer to an SMS-code login of the mobile. */
    protected static HttpResult login(String mobile) throws Exception {
        AtomicReference<Object> sent = new AtomicReference<>();
        AccountApi.sendSmsCaptcha(mobile, "SID001", callback(sent));
        await(sent);
        AtomicReference<Object> reply = new AtomicReference<>();
        AccountApi.loginWithCaptcha(mobile, BackendServer.area(AccountRoutes.class).lastCode(mobile), callback(reply));
        return (HttpResult) await(reply);
    }

    /** A callback that puts its success or failure into the reference. */
    protected static ResultCallback callback(AtomicReference<Object> into) {
        return new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                into.set(result);
            }

            @Override
            public void onFailure(Object failure) {
                into.set(failure == null ? "failure" : failure);
            }
        };
    }

    /** Runs the main looper until the reference is set by a background request, at most 10 s. */
    protected static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (ref.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertNotNull("no answer came", ref.get());
        return ref.get();
    }
}
