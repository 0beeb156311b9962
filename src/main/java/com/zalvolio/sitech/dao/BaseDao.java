/*
 * Empty Room DAO with no queries, exposed by AppDatabase.
 */
package com.zalvolio.sitech.dao;

import androidx.room.Dao;

@Dao
public interface BaseDao {
}
