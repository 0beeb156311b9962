/*
 * Room queries over the user table of IMUserBean rows, covering lookup by id, nickname search,
 * bulk insert and update, and deletion.
 */
package com.zalvolio.sitech.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.zalvolio.sitech.model.bean.IMUserBean;

import java.util.List;

@Dao
public interface UserDao {

    @Query("SELECT * FROM user")
    List<IMUserBean> getAll();

    /**
     * Room expands the varargs into the IN list. Passing no ids matches no rows.
     */
    @Query("SELECT * FROM user WHERE userId IN (:uids)")
    List<IMUserBean> findByUserIds(String... uids);

    @Query("SELECT * FROM user WHERE userId IN (:userIds)")
    List<IMUserBean> findByIds(int[] userIds);

    /**
     * The name is used as the LIKE pattern unchanged, so callers must add % wildcards themselves
     * to get a partial match.
     */
    @Query("SELECT * FROM user WHERE userNickName LIKE :name")
    List<IMUserBean> findByNickNameLike(String name);

    /**
     * Rows with a clashing key are replaced. The returned array holds one row id per inserted
     * user, in argument order.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long[] insertAll(IMUserBean... users);

    @Delete
    void delete(IMUserBean user);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    int updateAll(IMUserBean... users);

    @Query("SELECT * FROM user WHERE userId = :uid")
    List<IMUserBean> findByUserId(String uid);

    /**
     * Returns the number of rows removed, which is zero for an empty table.
     */
    @Query("DELETE FROM user")
    int deleteAll();
}
