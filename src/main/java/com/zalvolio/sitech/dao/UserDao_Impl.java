/*
 * Writes users to the `user` table through Room's insertion, deletion and update adapters, and
 * reads them back as IMUserBean lists. Each write opens its own transaction and marks it
 * successful only after the statement has run, so an exception lets endTransaction roll the change
 * back. Every read builds a RoomSQLiteQuery, binds its arguments from index 1 and passes it to
 * query(), which maps each row by column name and then releases the cursor and the statement.
 * bindUser fixes the column order that the insert and update statements share.
 */
package com.zalvolio.sitech.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zalvolio.sitech.model.bean.IMUserBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Room implementation of UserDao over the user table that AppDatabase_Impl creates. Every value
 * goes in as a bound parameter.
 */
public final class UserDao_Impl implements UserDao {
    /**
     * Order matches bindUser positions 1 to 13, so adding a column means changing COLUMNS, the
     * placeholder count, the update SET list, bindUser and query() together.
     */
    private static final String COLUMNS = "`userId`,`userNickName`,`userLevel`,`userHeadImg`,`isVehicleOwner`,"
            + "`userRemark`,`groupRemark`,`userRole`,`shutUpUntil`,`isExistGroup`,`userBrief`,`status`,`sortLetters`";

    private final RoomDatabase __db;

    /**
     * INSERT OR REPLACE: a row that collides with an existing one on a unique constraint replaces
     * it instead of failing the insert.
     */
    private final EntityInsertionAdapter<IMUserBean> __insertionAdapterOfIMUserBean;

    /**
     * Matches on userId alone; the bean's other fields play no part in which row is deleted.
     */
    private final EntityDeletionOrUpdateAdapter<IMUserBean> __deletionAdapterOfIMUserBean;

    /**
     * Rewrites every column of the row found by the bean's own userId; OR REPLACE resolves a
     * constraint conflict by replacing the clashing row.
     */
    private final EntityDeletionOrUpdateAdapter<IMUserBean> __updateAdapterOfIMUserBean;

    /**
     * One compiled statement reused across deleteAll calls; each acquire must be paired with a
     * release.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public UserDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfIMUserBean = new EntityInsertionAdapter<IMUserBean>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `user` (" + COLUMNS + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, IMUserBean value) {
                bindUser(stmt, value);
            }
        };
        this.__deletionAdapterOfIMUserBean = new EntityDeletionOrUpdateAdapter<IMUserBean>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `user` WHERE `userId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, IMUserBean value) {
                // A null userId binds NULL, and `userId = NULL` is never true in SQL, so such a
                // bean deletes nothing.
                bindText(stmt, 1, value.getUserId());
            }
        };
        this.__updateAdapterOfIMUserBean = new EntityDeletionOrUpdateAdapter<IMUserBean>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR REPLACE `user` SET `userId` = ?,`userNickName` = ?,`userLevel` = ?,`userHeadImg` = ?,"
                        + "`isVehicleOwner` = ?,`userRemark` = ?,`groupRemark` = ?,`userRole` = ?,`shutUpUntil` = ?,"
                        + "`isExistGroup` = ?,`userBrief` = ?,`status` = ?,`sortLetters` = ? WHERE `userId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, IMUserBean value) {
                bindUser(stmt, value);
                // Position 14 is the WHERE parameter; a bean with userId "a" overwrites the row
                // whose userId is "a" with all 13 of its values.
                bindText(stmt, 14, value.getUserId());
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM user";
            }
        };
    }

    /**
     * Nulls go through bindNull so that bindString is never given a null value.
     */
    private static void bindText(SupportSQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    /**
     * status is the only numeric column and is bound with bindLong, so it is never stored as NULL
     * by this DAO.
     */
    private static void bindUser(SupportSQLiteStatement stmt, IMUserBean value) {
        bindText(stmt, 1, value.getUserId());
        bindText(stmt, 2, value.getUserNickName());
        bindText(stmt, 3, value.getUserLevel());
        bindText(stmt, 4, value.getUserHeadImg());
        bindText(stmt, 5, value.getIsVehicleOwner());
        bindText(stmt, 6, value.getUserRemark());
        bindText(stmt, 7, value.getGroupRemark());
        bindText(stmt, 8, value.getUserRole());
        bindText(stmt, 9, value.getShutUpUntil());
        bindText(stmt, 10, value.getIsExistGroup());
        bindText(stmt, 11, value.getUserBrief());
        stmt.bindLong(12, value.getStatus());
        bindText(stmt, 13, value.getSortLetters());
    }

    @Override
    public long[] insertAll(IMUserBean... users) {
        // Room's check that this blocking call is not made from inside a suspending transaction.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Returns one row id per user, in argument order; no users gives an empty array.
            long[] _result = __insertionAdapterOfIMUserBean.insertAndReturnIdsArray(users);
            // Without this call, endTransaction rolls the insert back.
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(IMUserBean user) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __deletionAdapterOfIMUserBean.handle(user);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int updateAll(IMUserBean... users) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Sum of rows changed by each update; a bean whose userId matches no row adds 0.
            int _total = __updateAdapterOfIMUserBean.handleMultiple(users);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int deleteAll() {
        __db.assertNotSuspendingTransaction();
        // Acquired before the transaction starts and released in finally after it ends, so the
        // shared statement is returned even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // Rows removed; 0 when the table was already empty.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public List<IMUserBean> getAll() {
        // No arguments to bind; query() releases the statement.
        return query(RoomSQLiteQuery.acquire("SELECT * FROM user", 0));
    }

    @Override
    public List<IMUserBean> findByUserIds(String... uids) {
        // One placeholder per id, so three ids give "IN (?,?,?)" and the argument count passed to
        // acquire equals uids.length.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(
                "SELECT * FROM user WHERE userId IN (" + placeholders(uids.length) + ")", uids.length);
        for (int i = 0; i < uids.length; i++) {
            // A null id binds NULL, which an IN comparison never matches.
            if (uids[i] == null) {
                _statement.bindNull(i + 1);
            } else {
                _statement.bindString(i + 1, uids[i]);
            }
        }
        return query(_statement);
    }

    @Override
    public List<IMUserBean> findByIds(int[] userIds) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(
                "SELECT * FROM user WHERE userId IN (" + placeholders(userIds.length) + ")", userIds.length);
        for (int i = 0; i < userIds.length; i++) {
            // Each int goes in as a long at the same 1-based position as its placeholder.
            _statement.bindLong(i + 1, userIds[i]);
        }
        return query(_statement);
    }

    @Override
    public List<IMUserBean> findByNickNameLike(String name) {
        // The name is bound as given, so the caller supplies any % or _ wildcards; "%Li%" matches
        // nicknames that contain "Li".
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM user WHERE userNickName LIKE ?", 1);
        bindArg(_statement, name);
        return query(_statement);
    }

    @Override
    public List<IMUserBean> findByUserId(String uid) {
        // Returns a list rather than one bean; it is empty when no row matches.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM user WHERE userId = ?", 1);
        bindArg(_statement, uid);
        return query(_statement);
    }

    private static void bindArg(RoomSQLiteQuery statement, String value) {
        if (value == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, value);
        }
    }

    /**
     * placeholders(3) gives "?,?,?" and placeholders(0) gives an empty string.
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

    /**
     * Runs the query, maps every row to an IMUserBean and releases the statement.
     */
    private List<IMUserBean> query(RoomSQLiteQuery statement) {
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, statement, false);
        try {
            // Sized from the row count so the list does not have to grow while rows are added.
            final List<IMUserBean> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final IMUserBean _item = new IMUserBean();
                // Columns are looked up by name, so the column order of SELECT * does not matter;
                // a missing column throws.
                _item.setUserId(text(_cursor, "userId"));
                _item.setUserNickName(text(_cursor, "userNickName"));
                _item.setUserLevel(text(_cursor, "userLevel"));
                _item.setUserHeadImg(text(_cursor, "userHeadImg"));
                _item.setIsVehicleOwner(text(_cursor, "isVehicleOwner"));
                _item.setUserRemark(text(_cursor, "userRemark"));
                _item.setGroupRemark(text(_cursor, "groupRemark"));
                _item.setUserRole(text(_cursor, "userRole"));
                _item.setShutUpUntil(text(_cursor, "shutUpUntil"));
                _item.setIsExistGroup(text(_cursor, "isExistGroup"));
                _item.setUserBrief(text(_cursor, "userBrief"));
                // Read with getInt, so a NULL status comes back as 0.
                _item.setStatus(_cursor.getInt(_cursor.getColumnIndexOrThrow("status")));
                _item.setSortLetters(text(_cursor, "sortLetters"));
                _result.add(_item);
            }
            return _result;
        } finally {
            // Both steps sit in finally so the cursor is closed and the statement returned even
            // when mapping a row throws.
            _cursor.close();
            statement.release();
        }
    }

    private static String text(Cursor cursor, String column) {
        int index = cursor.getColumnIndexOrThrow(column);
        // Checks isNull first so a NULL column becomes a Java null instead of depending on
        // getString.
        return cursor.isNull(index) ? null : cursor.getString(index);
    }
}
