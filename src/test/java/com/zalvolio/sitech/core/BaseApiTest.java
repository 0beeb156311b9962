/*
 * Exercises requests made through BaseApi and MainApi against the in-process backend, with a user
 * signed in by SignedInTest helpers. Each request's callback fills an AtomicReference that await
 * polls while running the main looper. One test checks that a timestamp answer is parsed into the
 * app's bean, one that a token superseded by a second login opens a prompt screen and signs the
 * user out without calling back, and one that an expired access token is refreshed and the request
 * sent again.
 */
package com.zalvolio.sitech.core;

import android.content.Intent;

import com.zalvolio.sitech.model.bean.ServiceTimestampBean;
import com.zalvolio.sitech.module.message.MessageBoxActivity;
import com.zalvolio.sitech.module.singlepage.DialogContainerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import app.api.BaseApi;
import app.api.MainApi;
import app.http.HttpResult;
import app.session.UserInfoStore;
import server.AccountRoutes;
import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Requests through NetClient and BaseApi to the stand-in, and BaseApi's handling of 401 and 403. */
public class BaseApiTest extends SignedInTest {

    @Test
    public void requestComesBackAsTheAppsBean() throws Exception {
        AtomicReference<Object> answer = new AtomicReference<>();
        BaseApi.fetchTimestamp(RuntimeEnvironment.getApplication(), callback(answer));
        ServiceTimestampBean bean = (ServiceTimestampBean) await(answer);
        long timestamp = Long.parseLong(bean.getData().getTimestamp());
        // The server time is in milliseconds and must lie within one hour of the local clock; a
        // server ten minutes ahead still passes.
        assertTrue(Math.abs(System.currentTimeMillis() - timestamp) < 3600_000L);
        assertFalse(bean.getData().getSalt().isEmpty());
    }

    @Test
    public void kickedTokenSignsOutAndShowsTheServersMessage() throws Exception {
        // A started activity is needed first so the prompt's Intent can be caught from it below.
        MessageBoxActivity screen = Robolectric.buildActivity(MessageBoxActivity.class).setup().get();
        signIn("13800001001");
        // login does not save the user, so the app still sends the token stored by signIn, which
        // this second login supersedes.
        login("13800001001"); // the same account signs in on another device
        AtomicReference<Object> answer = new AtomicReference<>();
        MainApi.updateUserInfo(map("nickName", "kicked"), callback(answer));

        Intent dialog = waitForNextActivity(screen, 10000);
        assertNotNull("no kick dialog", dialog);
        assertEquals(DialogContainerActivity.class.getName(), dialog.getComponent().getClassName());
        // The prompt's text arrives in the "data" extra.
        assertEquals("您的账号已在其他设备登录", dialog.getStringExtra("data"));
        // the app signs out on its network thread once it has posted the prompt
        for (long end = System.currentTimeMillis() + 10000;
             UserInfoStore.getInstance().isLoggedIn() && System.currentTimeMillis() < end; ) {
            // Sign-out happens off the test thread, so the flag is polled every 20 ms for up to 10
            // s.
            Thread.sleep(20);
        }
        assertFalse(UserInfoStore.getInstance().isLoggedIn());
        // onFailure stores "failure" even for a null failure, so a null here means neither
        // callback ran.
        assertNull("the kicked request still reported back", answer.get());
    }

    @Test
    public void expiredTokenIsRefreshedAndTheRequestReplayed() throws Exception {
        String oldToken = signIn("13800001002").getCredential().getAccessToken();
        // Every access token the server issued is now expired, so the next request is refused
        // until the app refreshes.
        BackendServer.area(AccountRoutes.class).expireAccessTokens();
        AtomicReference<Object> answer = new AtomicReference<>();
        MainApi.updateUserInfo(map("nickName", "renamed"), callback(answer));

        HttpResult result = (HttpResult) await(answer);
        assertEquals(200, result.getCode());
        // The replayed request's answer carries the new nickname, and the token below differs from
        // the old one, which shows a refresh took place.
        assertTrue(result.getResponseText().contains("renamed"));
        String newToken = UserInfoStore.getInstance().getAccessToken();
        assertFalse(newToken.isEmpty());
        assertNotEquals(oldToken, newToken);
    }

    /**
     * A one-entry map for the request body.
     */
    private static HashMap<String, String> map(String key, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }
}
