/*
 * Room database holding IM user rows, created lazily as a process-wide singleton. It exposes the
 * user DAO and an empty base DAO.
 */
package com.zalvolio.sitech.dao;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.session.UserInfoStore;

import com.zalvolio.sitech.model.bean.IMUserBean;

@Database(entities = {IMUserBean.class},
        version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    private static AppDatabase instance;

    private static final Object lock = new Object();

    public abstract UserDao getUserDao();
    public abstract BaseDao getBaseDao();

    public static AppDatabase getInstance(Context context) {

        // The lock makes sure two threads racing on first access build only one database.
        synchronized (lock) {
            if (instance == null) {
                // The file is named after the user logged in at first access, or "temp" without
                // one. For user id 42 the file is "xt42.db". Because the instance is cached, a
                // later login change keeps the first file.
                String uid = UserInfoStore.getInstance().getUser() != null ? UserInfoStore.getInstance().getUser().getUserId()
                        : "temp";
                instance = Room
                        .databaseBuilder(context.getApplicationContext(),
                                AppDatabase.class,
                                "xt" + uid + ".db")
                        .build();
            }
        }
        return instance;
    }
}
