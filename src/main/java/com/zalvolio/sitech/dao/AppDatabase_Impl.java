package com.zalvolio.sitech.dao;

import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Opens a database with a single user table and hands out lazily created DAOs.
 */
public class AppDatabase_Impl extends AppDatabase {
    private volatile UserDao _userDao;

    private volatile FriendDao _friendDao;

    @Override
    protected e.e_2 b(DatabaseConfiguration config) {
        // The 1 passed to the delegate is the schema version.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void b(e.d_2 db) {
                // The column list and NOT NULL flags must stay in step with the check in e below.
                db.c("CREATE TABLE IF NOT EXISTS `user` (`userId` TEXT NOT NULL, `userNickName` TEXT, `userLevel` TEXT, `userHeadImg` TEXT, `isVehicleOwner` TEXT, `userRemark` TEXT, `groupRemark` TEXT, `userRole` TEXT, `shutUpUntil` TEXT, `isExistGroup` TEXT, `userBrief` TEXT, `status` INTEGER NOT NULL, `sortLetters` TEXT, PRIMARY KEY(`userId`))");
                db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This string is the same one passed to RoomOpenHelper after the delegate; the two
                // must stay identical.
                db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"921c968dc7bd8b5f0c16432d4666c1fa\")");
            }

            @Override
            public void a(e.d_2 db) {
                // Only user is dropped, the one table this class creates.
                db.c("DROP TABLE IF EXISTS `user`");
            }

            @Override
            protected void d(e.d_2 db) {
                // A null list is skipped; the size is read once before the loop.
                if (AppDatabase_Impl.this.b_4 != null) {
                    final int size = AppDatabase_Impl.this.b_4.size();
                    for (int i = 0; i < size; i++) {
                        AppDatabase_Impl.this.b_4.get(i).a(db);
                    }
                }
            }

            @Override
            public void c(e.d_2 db) {
                // db is stored in field a before the calls that follow, so they already see it.
                AppDatabase_Impl.this.a = db;
                AppDatabase_Impl.this.a(db);
                if (AppDatabase_Impl.this.b_4 != null) {
                    final int size = AppDatabase_Impl.this.b_4.size();
                    for (int i = 0; i < size; i++) {
                        AppDatabase_Impl.this.b_4.get(i).b(db);
                    }
                }
            }

            @Override
            protected void e(e.d_2 db) {
                // Capacity 13 equals the number of columns in the CREATE TABLE above.
                final HashMap<String, i.b_2.a_2> _columnsUser = new HashMap<String, i.b_2.a_2>(13);
                // true appears only for the two NOT NULL columns, and 1 only for the primary key
                // userId.
                _columnsUser.put("userId", new i.b_2.a_2("userId", "TEXT", true, 1));
                _columnsUser.put("userNickName", new i.b_2.a_2("userNickName", "TEXT", false, 0));
                _columnsUser.put("userLevel", new i.b_2.a_2("userLevel", "TEXT", false, 0));
                _columnsUser.put("userHeadImg", new i.b_2.a_2("userHeadImg", "TEXT", false, 0));
                _columnsUser.put("isVehicleOwner", new i.b_2.a_2("isVehicleOwner", "TEXT", false, 0));
                _columnsUser.put("userRemark", new i.b_2.a_2("userRemark", "TEXT", false, 0));
                _columnsUser.put("groupRemark", new i.b_2.a_2("groupRemark", "TEXT", false, 0));
                _columnsUser.put("userRole", new i.b_2.a_2("userRole", "TEXT", false, 0));
                _columnsUser.put("shutUpUntil", new i.b_2.a_2("shutUpUntil", "TEXT", false, 0));
                _columnsUser.put("isExistGroup", new i.b_2.a_2("isExistGroup", "TEXT", false, 0));
                _columnsUser.put("userBrief", new i.b_2.a_2("userBrief", "TEXT", false, 0));
                _columnsUser.put("status", new i.b_2.a_2("status", "INTEGER", true, 0));
                _columnsUser.put("sortLetters", new i.b_2.a_2("sortLetters", "TEXT", false, 0));
                final HashSet<i.b_2.b_3> _foreignKeysUser = new HashSet<i.b_2.b_3>(0);
                final HashSet<i.b_2.d_2> _indicesUser = new HashSet<i.b_2.d_2>(0);
                final i.b_2 _infoUser = new i.b_2("user", _columnsUser, _foreignKeysUser, _indicesUser);
                final i.b_2 _existingUser = i.b_2.a(db, "user");
                // Any difference from the existing table throws, printing both the expected and
                // found descriptions.
                if (!_infoUser.equals(_existingUser)) {
                    throw new IllegalStateException("Migration didn't properly handle user(com.zalvolio.sitech.model.bean.IMUserBean).\n"
                            + " Expected:\n" + _infoUser + "\n"
                            + " Found:\n" + _existingUser);
                }
            }
        }, "921c968dc7bd8b5f0c16432d4666c1fa");
        final e.e_2.b_2 _sqliteConfig = e.e_2.b_2.a(config.b)
                .a(config.c)
                .a(_openCallback)
                .a();
        final e.e_2 _helper = config.a.a(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker c() {
        return new InvalidationTracker(this, "user");
    }

    @Override
    public UserDao getUserDao() {
        // Double-checked locking: the volatile field lets the first check run without the lock,
        // and the second check stops two threads from each creating a DAO.
        if (_userDao != null) {
            return _userDao;
        } else {
            synchronized(this) {
                if(_userDao == null) {
                    _userDao = new UserDao_Impl(this);
                }
                return _userDao;
            }
        }
    }

    @Override
    public FriendDao getFriendDao() {
        if (_friendDao != null) {
            return _friendDao;
        } else {
            synchronized(this) {
                if(_friendDao == null) {
                    _friendDao = new FriendDao_Impl(this);
                }
                return _friendDao;
            }
        }
    }
}
