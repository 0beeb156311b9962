package com.zalvolio.sitech.dao;

import androidx.room.RoomDatabase;

/**
 * Room implementation of the empty BaseDao.
 */
public final class BaseDao_Impl implements BaseDao {
    private final RoomDatabase __db;

    public BaseDao_Impl(RoomDatabase __db) {
        this.__db = __db;
    }
}
