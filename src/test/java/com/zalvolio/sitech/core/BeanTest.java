/*
 * Parses server JSON into UserBean and MessageBean with GsonUtils and checks the fields the
 * screens read. The account is created through AccountRoutes and logged in by SMS code; after
 * signIn stores the session, a message sent through MemberRoutes is read back with getMessageStat.
 */
package com.zalvolio.sitech.core;

import com.zalvolio.sitech.model.bean.MessageBean;
import com.zalvolio.sitech.model.bean.UserBean;
import com.zalvolio.sitech.model.bean.UserBeanV1;
import com.zalvolio.sitech.util.GsonUtils;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

import app.api.MainApi;
import app.http.HttpResult;
import server.AccountRoutes;
import server.BackendServer;
import server.MemberRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BeanTest extends SignedInTest {

    @Test
    public void beansParsedFromTheServersJsonKeepWhatTheScreensRead() throws Exception {
        // The account gets a password at sign-up and is then logged in by SMS code, not by that
        // password.
        BackendServer.area(AccountRoutes.class).signUp("13800005001", "pw");
        UserBean login = GsonUtils.fromJson(login("13800005001").getResponseText(), UserBean.class);
        assertEquals("200", login.getCode());
        UserBeanV1 user = login.getData();
        assertEquals("13800005001", user.getMobile());
        assertEquals("user5001", user.getNickName());
        assertFalse(user.getUserId().isEmpty());
        // Expected true after a sign-up that set a password, while the auth flag below stays
        // false.
        assertTrue(user.isPasswordInit());
        assertFalse(user.isAuthInit());
        assertFalse(user.getCredential().getAccessToken().isEmpty());
        assertFalse(user.getCredential().getRefreshToken().isEmpty());
        assertFalse(user.getCredential().getCmdTokenDTO().getCmdToken().isEmpty());

        // Storing the session makes getMessageStat go out as this user, whose id the message below
        // is sent to.
        signIn("13800005001");
        // One message of type 3 with a title, a body and an empty last field.
        BackendServer.area(MemberRoutes.class).send(user.getUserId(), 3, "tyre pressure low", "check tyres", "");
        AtomicReference<Object> answer = new AtomicReference<>();
        MainApi.getMessageStat(callback(answer));
        MessageBean box = GsonUtils.fromJson(((HttpResult) await(answer)).getResponseText(), MessageBean.class);
        assertEquals(1, box.data.totalCount);
        // Index 1 of the details list is expected to hold the group for type 3.
        MessageBean.MessageBoxBean.DetailsBean car = box.data.details.get(1);
        assertEquals(3, car.getMsgType());
        assertEquals("车辆提醒", car.getMsgTypeName());
        // A count of 1, as exactly one message was sent to this new user.
        assertEquals(1, car.count);
        assertEquals("tyre pressure low", car.getMsgBody().getTitle());
        assertTrue(car.getMsgBody().getCreateTime() > 0);
    }
}
