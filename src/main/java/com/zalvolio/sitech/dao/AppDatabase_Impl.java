/*
 * Implements the app's Room database with a single user table at schema version 1.
 * createOpenHelper builds a RoomOpenHelper delegate that creates or drops the table, checks after
 * a migration that the live table matches the expected columns, and on open stores the database,
 * starts invalidation tracking and runs the registered callbacks. Each DAO getter builds its
 * implementation once and shares it, using double-checked locking on volatile fields.
 * clearAllTables empties the user table in one transaction and must run off the main thread.
 */
package com.zalvolio.sitech.dao;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

public class AppDatabase_Impl extends AppDatabase {
    /**
     * Volatile, so a DAO published inside the synchronized block is seen fully built by threads
     * that take the unlocked fast path.
     */
    private volatile UserDao _userDao;

    private volatile BaseDao _baseDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The delegate's version 1 and the identity hash passed at the end let RoomOpenHelper
        // compare the stored schema with this one.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`userId` TEXT NOT NULL, `userNickName` TEXT, `userLevel` TEXT, `userHeadImg` TEXT, `isVehicleOwner` TEXT, `userRemark` TEXT, `groupRemark` TEXT, `userRole` TEXT, `shutUpUntil` TEXT, `isExistGroup` TEXT, `userBrief` TEXT, `status` INTEGER NOT NULL, `sortLetters` TEXT, PRIMARY KEY(`userId`))");
                // The master table keeps the identity hash in one row under a fixed id, replacing
                // any earlier row, so a later open can compare the stored hash with the one given
                // to RoomOpenHelper.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"921c968dc7bd8b5f0c16432d4666c1fa\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Drops only the user table, the one entity table created above.
                db.execSQL("DROP TABLE IF EXISTS `user`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
                // A null callback list means there are no callbacks to run.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    final int size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        AppDatabase_Impl.this.mCallbacks.get(i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // db is stored in mDatabase before the calls that follow, so they already see it.
                AppDatabase_Impl.this.mDatabase = db;
                // Tracking is set up before the callbacks run, so changes they make are already
                // observed.
                AppDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    final int size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        AppDatabase_Impl.this.mCallbacks.get(i).onOpen(db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase db) {
                // The expected schema has 13 columns. Each type and NOT NULL flag matches the
                // CREATE statement, and the last argument is the primary-key position: 1 for
                // userId and 0 for every other column.
                final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(13);
                _columnsUser.put("userId", new TableInfo.Column("userId", "TEXT", true, 1));
                _columnsUser.put("userNickName", new TableInfo.Column("userNickName", "TEXT", false, 0));
                _columnsUser.put("userLevel", new TableInfo.Column("userLevel", "TEXT", false, 0));
                _columnsUser.put("userHeadImg", new TableInfo.Column("userHeadImg", "TEXT", false, 0));
                _columnsUser.put("isVehicleOwner", new TableInfo.Column("isVehicleOwner", "TEXT", false, 0));
                _columnsUser.put("userRemark", new TableInfo.Column("userRemark", "TEXT", false, 0));
                _columnsUser.put("groupRemark", new TableInfo.Column("groupRemark", "TEXT", false, 0));
                _columnsUser.put("userRole", new TableInfo.Column("userRole", "TEXT", false, 0));
                _columnsUser.put("shutUpUntil", new TableInfo.Column("shutUpUntil", "TEXT", false, 0));
                _columnsUser.put("isExistGroup", new TableInfo.Column("isExistGroup", "TEXT", false, 0));
                _columnsUser.put("userBrief", new TableInfo.Column("userBrief", "TEXT", false, 0));
                _columnsUser.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
                _columnsUser.put("sortLetters", new TableInfo.Column("sortLetters", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoUser = new TableInfo("user", _columnsUser, _foreignKeysUser, _indicesUser);
                final TableInfo _existingUser = TableInfo.read(db, "user");
                // Any difference in columns, types, nullability, key, foreign keys or indices
                // fails at once with both descriptions, instead of running against a mismatched
                // table.
                if (!_infoUser.equals(_existingUser)) {
                    throw new IllegalStateException("Migration didn't properly handle user(com.zalvolio.sitech.model.bean.IMUserBean).\n"
                            + " Expected:\n" + _infoUser + "\n"
                            + " Found:\n" + _existingUser);
                }
            }
        }, "921c968dc7bd8b5f0c16432d4666c1fa");
        // The database file name and the open-helper factory come from the passed configuration,
        // and the callback is the helper built above.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(_openCallback)
                .build();
        final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only the user table is observed for changes.
        return new InvalidationTracker(this, "user");
    }

    @Override
    public void clearAllTables() {
        // Fails on the main thread unless main-thread queries were allowed in the configuration.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The transaction ends in finally, so a failed delete rolls back because
            // setTransactionSuccessful was never reached.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `user`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    public UserDao getUserDao() {
        // The fast path takes no lock. The second null check under the lock stops two threads from
        // each creating an instance.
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
    public BaseDao getBaseDao() {
        // Uses the same once-only construction as getUserDao, guarded by the same lock on this.
        if (_baseDao != null) {
            return _baseDao;
        } else {
            synchronized(this) {
                if(_baseDao == null) {
                    _baseDao = new BaseDao_Impl(this);
                }
                return _baseDao;
            }
        }
    }
}
