package com.zalvolio.sitech.start;

import android.content.Intent;

import com.zalvolio.sitech.forum.SignedInTest;
import com.zalvolio.sitech.module.member.feedback.FeedbackListActivity;
import com.zalvolio.sitech.module.singlepage.DialogContainerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.session.UserInfoStore;
import server.AccountRoutes;
import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class KickPromptTest extends SignedInTest {

    /** A request outside the account area (the member's feedback list) meets the kicked token. */
    @Test
    public void signInElsewhereBringsThePromptOnAnySignedInScreen() throws Exception {
        signIn("13800017601");
        BackendServer.area(AccountRoutes.class).signInElsewhere("13800017601");
        FeedbackListActivity list = Robolectric.buildActivity(FeedbackListActivity.class).setup().get();
        Intent prompt = waitForNextActivity(list, 10000);
        assertNotNull("no kick prompt", prompt);
        assertEquals(DialogContainerActivity.class.getName(), prompt.getComponent().getClassName());
        // the app signs out on its network thread once it has posted the prompt
        waitFor(() -> !UserInfoStore.getInstance().isLoggedIn());
    }

    /** Home pressed on the prompt and the app opened again: the prompt is there to answer. */
    @Test
    public void promptIsShownAgainWhenTheUserComesBack() throws Exception {
        signIn("13800017602");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogContainerActivity.class)
                .putExtra("data", "您的账号已在其他设备登录").putExtra("account", "13800017602");
        ActivityController<DialogContainerActivity> prompt = Robolectric.buildActivity(DialogContainerActivity.class, intent).setup();
        prompt.pause().stop();
        prompt.restart().start().resume();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
