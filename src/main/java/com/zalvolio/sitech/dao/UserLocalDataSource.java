/*
 * Implements the user data source on top of UserDao. Each public method wraps its work in a
 * Runnable that runs on the disk IO executor. The query or write runs there, and the callback is
 * then posted to the main thread executor. Read methods treat an empty result as failure with an
 * empty message, so callers cannot tell "no rows" apart from other failures by the message.
 */
package com.zalvolio.sitech.dao;

import androidx.annotation.NonNull;

import com.zalvolio.sitech.model.bean.IMUserBean;

import executor.AppExecutors;

import java.util.List;

import common.ResultCallback;

/**
 * @desc: 使用本地数库 提供api
 */
public class UserLocalDataSource implements UserDataSource {

    /**
     * Volatile, so the double-checked locking in getInstance sees a fully constructed object.
     */
    private static volatile UserLocalDataSource instance;
    private UserDao userDao;
    /* 包含main线程等关键线程 */
    private AppExecutors appExecutors;

    private UserLocalDataSource(@NonNull AppExecutors appExecutors,
                                @NonNull UserDao userDao) {
        this.appExecutors = appExecutors;
        this.userDao = userDao;
    }

    /**
     * Only the first call's executors and DAO are kept. Arguments passed on later calls are
     * ignored.
     */
    public static UserLocalDataSource getInstance(@NonNull AppExecutors appExecutors,
                                                  @NonNull UserDao userDao) {
        if (null == instance) {
            synchronized (UserLocalDataSource.class) {
                if (null == instance) {
                    instance = new UserLocalDataSource(appExecutors, userDao);
                }
            }
        }
        return instance;
    }

    @Override
    public void getByUserId(String uid, @NonNull ResultCallback cb) {
        Runnable runnable = () -> queryUserById(uid, cb);
        appExecutors.diskIO().execute(runnable);
    }

    @Override
    public void searchByKeyword(String keyword, @NonNull ResultCallback cb) {
        Runnable runnable = () -> searchUsers(keyword, cb);
        appExecutors.diskIO().execute(runnable);
    }

    @Override
    public void loadAllUsers(@NonNull ResultCallback cb) {
        Runnable runnable = () -> queryAllUsers(cb);
        appExecutors.diskIO().execute(runnable);
    }

    @Override
    public void insertUsers(List<IMUserBean> users, @NonNull ResultCallback cb) {
        Runnable runnable = () -> insertUsersInternal(users, cb);
        appExecutors.diskIO().execute(runnable);
    }

    @Override
    public void deleteAllUsers(@NonNull ResultCallback cb) {
        Runnable runnable = () -> deleteAllUsersInternal(cb);
        appExecutors.diskIO().execute(runnable);
    }

    @Override
    public void getByUserIds(List<String> uids, @NonNull ResultCallback cb) {
        Runnable runnable = () -> queryUsersByIds(uids, cb);
        appExecutors.diskIO().execute(runnable);
    }

    private void queryUsersByIds(List<String> uids, ResultCallback cb) {
        // The list is copied into an array to feed the DAO's varargs query. An empty list produces
        // an empty IN list and so a failure callback.
        String[] uidArray = new String[uids.size()];
        uids.toArray(uidArray);
        List<IMUserBean> iMUserBeans = userDao.findByUserIds(uidArray);
        appExecutors.mainThread().execute(() -> {
            if (iMUserBeans.isEmpty()) {
                cb.onFailure("");
            } else {
                cb.onSuccess(iMUserBeans);
            }
        });
    }

    private void queryAllUsers(ResultCallback cb) {
        List<IMUserBean> iMUserBeans = userDao.getAll();
        appExecutors.mainThread().execute(() -> {
            if (iMUserBeans.isEmpty()) {
                cb.onFailure("");
            } else {
                cb.onSuccess(iMUserBeans);
            }
        });
    }

    /**
     * The DAO returns a list, but only the first row is delivered on success.
     */
    private void queryUserById(String uid, ResultCallback cb) {
        List<IMUserBean> iMUserBeans = userDao.findByUserId(uid);
        appExecutors.mainThread().execute(() -> {
            if (iMUserBeans.isEmpty()) {
                cb.onFailure("");
            } else {
                cb.onSuccess(iMUserBeans.get(0));
            }
        });
    }

    private void searchUsers(String keyword, ResultCallback cb) {
        // The keyword goes straight to the LIKE query, so without wildcards it matches only
        // nicknames equal to it.
        List<IMUserBean> iMUserBeans = userDao.findByNickNameLike(keyword);
        appExecutors.mainThread().execute(() -> {
            if (iMUserBeans.isEmpty()) {
                cb.onFailure("");
            } else {
                cb.onSuccess(iMUserBeans);
            }
        });
    }

    private void insertUsersInternal(List<IMUserBean> users, ResultCallback cb) {
        IMUserBean[] uids = new IMUserBean[users.size()];
        // The insert always runs; the null check below only controls whether a result is posted.
        long[] longs = userDao.insertAll(users.toArray(uids));
        if (null == cb) {
            return;
        }
        appExecutors.mainThread().execute(() -> {
            // The id array is empty only when the input list was empty. Any insert that runs
            // returns one id per user.
            if (longs.length <= 0) {
                cb.onFailure("");
            } else {
                cb.onSuccess(longs);
            }
        });
    }

    private void deleteAllUsersInternal(ResultCallback cb) {
        // The delete runs even when the callback is null.
        int code = userDao.deleteAll();
        if(null == cb){
            return;
        }
        appExecutors.mainThread().execute(() -> {
            // Room returns a non-negative row count, so deleting from an empty table still reaches
            // onSuccess with 0.
            if (code < 0) {
                cb.onFailure("");
            } else {
                cb.onSuccess(code);
            }
        });
    }
}
