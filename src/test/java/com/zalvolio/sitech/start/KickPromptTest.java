package com.zalvolio.sitech.start;

import android.content.Intent;

import com.zalvolio.sitech.forum.SignedInTest;
import com.zalvolio.sitech.module.member.feedback.FeedbackListActivity;
import com.zalvolio.sitech.module.singlepage.DialogContainerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.session.UserInfoStore;
import server.AccountRoutes;
import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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
}
