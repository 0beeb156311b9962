/*
 * Saves an IMUserBean through UserLocalDataSource into the Room AppDatabase and reads it back by
 * user id. Both calls run on AppExecutors threads and answer through callbacks, so SignedInTest's
 * callback and await block until each finishes, and the insert must finish before the lookup
 * starts.
 */
package com.zalvolio.sitech.core;

import com.zalvolio.sitech.AppTest;
import com.zalvolio.sitech.dao.AppDatabase;
import com.zalvolio.sitech.dao.UserLocalDataSource;
import com.zalvolio.sitech.model.bean.IMUserBean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import executor.AppExecutors;

import static org.junit.Assert.assertEquals;

public class DatabaseTest extends AppTest {

    @Test
    public void roomSavesAUserAndFindsItById() throws Exception {
        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        UserLocalDataSource users = UserLocalDataSource.getInstance(new AppExecutors(), db.getUserDao());
        IMUserBean user = new IMUserBean();
        user.setUserId("u-room");
        user.setUserNickName("Room User");
        user.setUserRemark("friend");
        AtomicReference<Object> saved = new AtomicReference<>();
        users.insertUsers(Collections.singletonList(user), SignedInTest.callback(saved));
        // Waiting here keeps the lookup from running before the row is written.
        SignedInTest.await(saved);

        AtomicReference<Object> found = new AtomicReference<>();
        users.getByUserId("u-room", SignedInTest.callback(found));
        // A failure stores a non-bean value, so the cast fails and the test stops here.
        IMUserBean read = (IMUserBean) SignedInTest.await(found);
        assertEquals("Room User", read.getUserNickName());
        assertEquals("friend", read.getUserRemark());
    }
}
