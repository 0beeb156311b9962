/*
 * Checks ImManager.fetchFriendList against forum follows: of three users, only the one the
 * signed-in user follows back comes out as a friend.
 */
package com.zalvolio.sitech.im;

import com.zalvolio.sitech.model.bean.IMUserBean;
import com.zalvolio.sitech.module.im.ImManager;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.api.ForumApi;
import common.ResultCallback;

import static org.junit.Assert.assertEquals;

public class FriendListTest extends ImTest {

    @Test
    public void usersWhoFollowEachOtherAreFriends() throws Exception {
        String bob = signIn("13900000002");
        call(cb -> ForumApi.followUser(me, cb));
        signIn("13900000003");
        call(cb -> ForumApi.followUser(me, cb));
        signIn("13900000001");
        // Traced: users 0002 and 0003 both follow me, but me follows only 0002, so the list holds
        // just bob.
        call(cb -> ForumApi.followUser(bob, cb));

        AtomicReference<Object> friends = new AtomicReference<>();
        ImManager.fetchFriendList(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                friends.set(result);
            }
        });
        // The result arrives through onSuccess, and the test waits until it is set.
        waitFor(() -> friends.get() != null);
        List<?> list = (List<?>) friends.get();
        assertEquals(1, list.size());
        assertEquals(bob, ((IMUserBean) list.get(0)).getUserId());
    }
}
