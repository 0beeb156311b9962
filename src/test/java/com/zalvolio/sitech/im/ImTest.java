package com.zalvolio.sitech.im;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.netease.nimlib.sdk.NIMStandIn;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.forum.SignedInTest;
import com.zalvolio.sitech.module.chat.chat.ChatActivity;
import com.zalvolio.sitech.module.im.ImManager;
import com.zalvolio.sitech.view.ProgressDialogManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import common.ResultCallback;

/** IM tests: a signed-in user whose app has logged in to the NIM stand-in with the account the backend handed out. */
public abstract class ImTest extends SignedInTest {
    /**
     * Set in signInToIm from signIn. Tests that switch users must sign in as 13900000001 again to
     * act as me.
     */
    protected String me;

    @Before
    public void signInToIm() throws Exception {
        NIMStandIn.reset();
        me = signIn("13900000001");
        AtomicReference<Object> done = new AtomicReference<>();
        // what MainActivity does once the user is signed in
        ImManager.loginWithCallback(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                done.set("ok");
            }

            @Override
            public void onFailure(Object failure) {
                done.set("failed " + failure);
            }
        });
        // Both callbacks set a non-null value, so the wait ends on success or failure, and the
        // assertion then shows the failure text.
        waitFor(() -> done.get() != null);
        org.junit.Assert.assertEquals("ok", done.get());
    }

    /** The app's one loading dialog outlives the test's activities: close it while its window still exists. */
    @After
    public void closeLoading() {
        ProgressDialogManager.getInstance().dismiss();
    }

    /** A user the NIM server knows, a friend of the signed-in user. */
    protected static String friend(String account, String name) {
        // Registers the account with its name and a null third value, then makes it a friend. It
        // returns the account, so calls can be nested as arguments.
        NIMStandIn.putUser(account, name, null);
        NIMStandIn.addFriend(account);
        return account;
    }

    protected static ActivityController<ChatActivity> openChat(String id, SessionTypeEnum type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("chatId", id).putExtra("chatType", type);
        // Returns the controller after setup, so callers call get for the activity.
        return Robolectric.buildActivity(ChatActivity.class, intent).setup();
    }

    protected static View list(ChatActivity chat) {
        return chat.findViewById(R.id.recycler_view);
    }

    /** Opens the chat's "+" panel and clicks its item with this word. */
    protected static void pickFromExtendPanel(ChatActivity chat, String word) throws InterruptedException {
        chat.findViewById(R.id.iv_send_message_extend).performClick();
        waitFor(() -> find(chat.getWindow().getDecorView(), word) != null);
        ((View) find(chat.getWindow().getDecorView(), word).getParent()).performClick();
    }

    /** The view showing exactly the text. */
    protected static View find(View view, String text) {
        // Searches depth first in child order: the first TextView whose text equals the given text
        // exactly wins, and null means none was found in the tree.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A team the signed-in user created with the friends. */
    protected static String team(String name, String... accounts) throws Exception {
        Map<TeamFieldEnum, Serializable> fields = new HashMap<>();
        fields.put(TeamFieldEnum.Name, name);
        AtomicReference<String> tid = new AtomicReference<>();
        NIMSDK.getTeamService().createTeam(fields, TeamTypeEnum.Advanced, "", Arrays.asList(accounts)).setCallback(new RequestCallback<CreateTeamResult>() {
            @Override
            public void onSuccess(CreateTeamResult result) {
                tid.set(result.getTeam().getId());
            }

            @Override
            public void onFailed(int code) {
            }

            @Override
            public void onException(Throwable exception) {
            }
        });
        waitFor(() -> tid.get() != null);
        return tid.get();
    }
}
