/*
 * Asynchronous contract for local IM user storage. Each operation reports its outcome through a
 * ResultCallback instead of a return value.
 */
package com.zalvolio.sitech.dao;

import androidx.annotation.NonNull;

import com.zalvolio.sitech.model.bean.IMUserBean;

import java.util.List;

import common.ResultCallback;

/**
 * @desc: 本地数据源的相关接口
 */
public interface UserDataSource {

    void getByUserId(String uid, @NonNull ResultCallback cb);

    void searchByKeyword(String keyword, @NonNull ResultCallback cb);

    void loadAllUsers(@NonNull ResultCallback cb);

    void insertUsers(List<IMUserBean> users, @NonNull ResultCallback cb);

    void deleteAllUsers(@NonNull ResultCallback cb);

    void getByUserIds(List<String> uids, @NonNull ResultCallback cb);

}
