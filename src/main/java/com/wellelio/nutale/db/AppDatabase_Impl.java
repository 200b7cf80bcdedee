/*
 * Implements the Room database behind AppDatabase. Room calls createOpenHelper and
 * createInvalidationTracker while it starts up. The helper's delegate creates the users and
 * locators tables and their uuid indexes, drops them, and checks after a migration that the schema
 * on disk matches the expected one exactly. onOpen keeps the opened handle and starts change
 * tracking. Each DAO getter builds one instance on first use and shares it through a volatile
 * field. clearAllTables empties both tables in one transaction, then checkpoints and compacts the
 * file.
 */
package com.wellelio.nutale.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.wellelio.nutale.db.dao.LocatorDao;
import com.wellelio.nutale.db.dao.LocatorDaoImpl;
import com.wellelio.nutale.db.dao.UserDao;
import com.wellelio.nutale.db.dao.UserDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class AppDatabase_Impl extends AppDatabase {
    /**
     * Filled on the first userDao() call. It is volatile so that the unlocked first read in
     * userDao() sees an instance that another thread has fully constructed.
     */
    private volatile UserDao _userDao;

    /**
     * Filled on the first locatorDao() call, with the same lazy, volatile pattern as _userDao.
     */
    private volatile LocatorDao _locatorDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The delegate is given schema version 1. The hash passed as the second RoomOpenHelper
        // argument is the same string that createAllTables writes into room_master_table.
        // RoomOpenHelper compares the two when the database opens, so both must change together.
        final RoomOpenHelper _openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // createTime and updateTime are NOT NULL. Every other column except the id key
                // accepts null, so an entity row needs real values for both timestamps.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `users` (`id` INTEGER NOT NULL, `uuid` TEXT, `name` TEXT, `avatarUrl` TEXT, `loginName` TEXT, `accessToken` TEXT, `createTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `countryCode` TEXT, `phoneNumber` TEXT, `expireTime` INTEGER, PRIMARY KEY(`id`))");
                // This creates a non-unique index on uuid. Its name and column must stay identical
                // to the index listed in validateMigration, or the check after a migration fails.
                _db.execSQL("CREATE  INDEX `index_users_uuid` ON `users` (`uuid`)");
                // Here id uses AUTOINCREMENT, so SQLite never reuses the id of a deleted row.
                // Every other column, including list-like ones such as safeRegions, silences and
                // mobiles stored as TEXT, may hold null.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `locators` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uuid` TEXT, `alias` TEXT, `safeRegions` TEXT, `alarmPhone` TEXT, `friend_uuid` TEXT, `friend_name` TEXT, `avatarUrl` TEXT, `friend_alias` TEXT, `pid` INTEGER, `device_uuid` TEXT, `device_name` TEXT, `avatar` TEXT, `sn` TEXT, `imei` TEXT, `online` INTEGER, `shutdown` INTEGER, `battery` INTEGER, `acc` INTEGER, `signal` INTEGER, `mode` INTEGER, `trackTime` INTEGER, `alertShake` TEXT, `alertDismantle` TEXT, `alertShift` TEXT, `alertMode` TEXT, `alertAccPoweroff` TEXT, `alertLowPower` TEXT, `countryCode` TEXT, `phoneNumber` TEXT, `expireTime` INTEGER, `silenceOpen` INTEGER, `silences` TEXT, `url` TEXT, `status` INTEGER, `owner_name` TEXT, `mobiles` TEXT, `position_uuid` TEXT, `longitude` REAL, `latitude` REAL, `createTime` INTEGER, `startTime` INTEGER, `endTime` INTEGER, `type` INTEGER, `accuracy` REAL, `version` TEXT)");
                _db.execSQL("CREATE  INDEX `index_locators_uuid` ON `locators` (`uuid`)");
                // room_master_table holds a single row under the fixed id 42. INSERT OR REPLACE
                // overwrites that row rather than adding a second one.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"5000dd5cd9b915e44aee042c3912b40b\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only the two entity tables are dropped and room_master_table is kept. SQLite
                // removes each table's indexes together with the table.
                _db.execSQL("DROP TABLE IF EXISTS `users`");
                _db.execSQL("DROP TABLE IF EXISTS `locators`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // The callback list may be null, so it is checked before any user-registered
                // onCreate hooks run against the new tables.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The handle is stored first so that the tracker setup and the callbacks below
                // work through this same open connection.
                mDatabase = _db;
                // This prepares invalidation tracking on the connection. Writes to the tables
                // named in createInvalidationTracker can then notify observers.
                AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            // Rebuilds the expected shape of each table and compares it with what TableInfo.read
            // finds in the file. The shape covers each column's type, NOT NULL flag and
            // primary-key position, plus foreign keys and indexes. Any difference throws
            // IllegalStateException with both descriptions. For example, a migration that leaves
            // phoneNumber out of users, or stores battery as TEXT, fails here.
            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // A capacity of 11 equals the number of columns in the users table.
                final HashMap<String, TableInfo.Column> _columnsUsers = new HashMap<String, TableInfo.Column>(11);
                // The boolean is the NOT NULL flag. The last number is the primary-key position: 1
                // makes id the first and only key column, and 0 means a column is not part of the
                // key.
                _columnsUsers.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsUsers.put("uuid", new TableInfo.Column("uuid", "TEXT", false, 0));
                _columnsUsers.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                _columnsUsers.put("avatarUrl", new TableInfo.Column("avatarUrl", "TEXT", false, 0));
                _columnsUsers.put("loginName", new TableInfo.Column("loginName", "TEXT", false, 0));
                _columnsUsers.put("accessToken", new TableInfo.Column("accessToken", "TEXT", false, 0));
                _columnsUsers.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
                _columnsUsers.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0));
                _columnsUsers.put("countryCode", new TableInfo.Column("countryCode", "TEXT", false, 0));
                _columnsUsers.put("phoneNumber", new TableInfo.Column("phoneNumber", "TEXT", false, 0));
                _columnsUsers.put("expireTime", new TableInfo.Column("expireTime", "INTEGER", false, 0));
                // Neither table is expected to have foreign keys, so both sets stay empty.
                final HashSet<TableInfo.ForeignKey> _foreignKeysUsers = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesUsers = new HashSet<TableInfo.Index>(1);
                _indicesUsers.add(new TableInfo.Index("index_users_uuid", false, Arrays.asList("uuid")));
                final TableInfo _infoUsers = new TableInfo("users", _columnsUsers, _foreignKeysUsers, _indicesUsers);
                // This reads the live columns, foreign keys and indexes of users from the database
                // being opened.
                final TableInfo _existingUsers = TableInfo.read(_db, "users");
                if (! _infoUsers.equals(_existingUsers)) {
                    throw new IllegalStateException("Migration didn't properly handle users(com.wellelio.nutale.db.entity.User).\n"
                            + " Expected:\n" + _infoUsers + "\n"
                            + " Found:\n" + _existingUsers);
                }
                // A capacity of 46 equals the number of columns in the locators CREATE statement.
                // Every column added there needs a matching entry here.
                final HashMap<String, TableInfo.Column> _columnsLocators = new HashMap<String, TableInfo.Column>(46);
                // Only id is NOT NULL and in the key, at position 1. All other entries are
                // nullable and outside the key, matching the CREATE statement.
                _columnsLocators.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsLocators.put("uuid", new TableInfo.Column("uuid", "TEXT", false, 0));
                _columnsLocators.put("alias", new TableInfo.Column("alias", "TEXT", false, 0));
                _columnsLocators.put("safeRegions", new TableInfo.Column("safeRegions", "TEXT", false, 0));
                _columnsLocators.put("alarmPhone", new TableInfo.Column("alarmPhone", "TEXT", false, 0));
                _columnsLocators.put("friend_uuid", new TableInfo.Column("friend_uuid", "TEXT", false, 0));
                _columnsLocators.put("friend_name", new TableInfo.Column("friend_name", "TEXT", false, 0));
                _columnsLocators.put("avatarUrl", new TableInfo.Column("avatarUrl", "TEXT", false, 0));
                _columnsLocators.put("friend_alias", new TableInfo.Column("friend_alias", "TEXT", false, 0));
                _columnsLocators.put("pid", new TableInfo.Column("pid", "INTEGER", false, 0));
                _columnsLocators.put("device_uuid", new TableInfo.Column("device_uuid", "TEXT", false, 0));
                _columnsLocators.put("device_name", new TableInfo.Column("device_name", "TEXT", false, 0));
                _columnsLocators.put("avatar", new TableInfo.Column("avatar", "TEXT", false, 0));
                _columnsLocators.put("sn", new TableInfo.Column("sn", "TEXT", false, 0));
                _columnsLocators.put("imei", new TableInfo.Column("imei", "TEXT", false, 0));
                _columnsLocators.put("online", new TableInfo.Column("online", "INTEGER", false, 0));
                _columnsLocators.put("shutdown", new TableInfo.Column("shutdown", "INTEGER", false, 0));
                _columnsLocators.put("battery", new TableInfo.Column("battery", "INTEGER", false, 0));
                _columnsLocators.put("acc", new TableInfo.Column("acc", "INTEGER", false, 0));
                _columnsLocators.put("signal", new TableInfo.Column("signal", "INTEGER", false, 0));
                _columnsLocators.put("mode", new TableInfo.Column("mode", "INTEGER", false, 0));
                _columnsLocators.put("trackTime", new TableInfo.Column("trackTime", "INTEGER", false, 0));
                _columnsLocators.put("alertShake", new TableInfo.Column("alertShake", "TEXT", false, 0));
                _columnsLocators.put("alertDismantle", new TableInfo.Column("alertDismantle", "TEXT", false, 0));
                _columnsLocators.put("alertShift", new TableInfo.Column("alertShift", "TEXT", false, 0));
                _columnsLocators.put("alertMode", new TableInfo.Column("alertMode", "TEXT", false, 0));
                _columnsLocators.put("alertAccPoweroff", new TableInfo.Column("alertAccPoweroff", "TEXT", false, 0));
                _columnsLocators.put("alertLowPower", new TableInfo.Column("alertLowPower", "TEXT", false, 0));
                _columnsLocators.put("countryCode", new TableInfo.Column("countryCode", "TEXT", false, 0));
                _columnsLocators.put("phoneNumber", new TableInfo.Column("phoneNumber", "TEXT", false, 0));
                _columnsLocators.put("expireTime", new TableInfo.Column("expireTime", "INTEGER", false, 0));
                _columnsLocators.put("silenceOpen", new TableInfo.Column("silenceOpen", "INTEGER", false, 0));
                _columnsLocators.put("silences", new TableInfo.Column("silences", "TEXT", false, 0));
                _columnsLocators.put("url", new TableInfo.Column("url", "TEXT", false, 0));
                _columnsLocators.put("status", new TableInfo.Column("status", "INTEGER", false, 0));
                _columnsLocators.put("owner_name", new TableInfo.Column("owner_name", "TEXT", false, 0));
                _columnsLocators.put("mobiles", new TableInfo.Column("mobiles", "TEXT", false, 0));
                _columnsLocators.put("position_uuid", new TableInfo.Column("position_uuid", "TEXT", false, 0));
                // longitude, latitude and accuracy are the only REAL columns. A migration that
                // stores them with another type fails the comparison.
                _columnsLocators.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0));
                _columnsLocators.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0));
                _columnsLocators.put("createTime", new TableInfo.Column("createTime", "INTEGER", false, 0));
                _columnsLocators.put("startTime", new TableInfo.Column("startTime", "INTEGER", false, 0));
                _columnsLocators.put("endTime", new TableInfo.Column("endTime", "INTEGER", false, 0));
                _columnsLocators.put("type", new TableInfo.Column("type", "INTEGER", false, 0));
                _columnsLocators.put("accuracy", new TableInfo.Column("accuracy", "REAL", false, 0));
                _columnsLocators.put("version", new TableInfo.Column("version", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysLocators = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesLocators = new HashSet<TableInfo.Index>(1);
                _indicesLocators.add(new TableInfo.Index("index_locators_uuid", false, Arrays.asList("uuid")));
                final TableInfo _infoLocators = new TableInfo("locators", _columnsLocators, _foreignKeysLocators, _indicesLocators);
                final TableInfo _existingLocators = TableInfo.read(_db, "locators");
                if (! _infoLocators.equals(_existingLocators)) {
                    throw new IllegalStateException("Migration didn't properly handle locators(com.wellelio.nutale.db.entity.Locator).\n"
                            + " Expected:\n" + _infoLocators + "\n"
                            + " Found:\n" + _existingLocators);
                }
            }
        }, "5000dd5cd9b915e44aee042c3912b40b");
        // The configuration uses the database name from config and sets _openHelper as the
        // callback. Create, migrate and open events therefore pass through the delegate defined
        // above.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openHelper).build();
        // The factory supplied in the Room configuration builds the actual SQLite helper that is
        // returned.
        final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Both tables are registered so that writes to either one reach the observers tracked for
        // it.
        return new InvalidationTracker(this, "users","locators");
    }

    @Override
    public void clearAllTables() {
        // This throws on the main thread unless the builder allowed main-thread queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both DELETE statements share one transaction. A failure rolls back both, so neither
            // table is left half-cleared.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `users`");
            _db.execSQL("DELETE FROM `locators`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // This runs in finally, even after a failed delete. A full WAL checkpoint moves logged
            // pages into the main file before VACUUM, and the cursor is closed at once because its
            // rows are not needed.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction. If an outer transaction is still open,
            // as when this method is called from within one, compaction is skipped.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public UserDao userDao() {
        // Once the DAO exists it is returned without locking. The second null check inside the
        // lock stops two racing threads from each building an instance.
        if (_userDao != null) {
            return _userDao;
        } else {
            synchronized(this) {
                if(_userDao == null) {
                    _userDao = new UserDaoImpl(this);
                }
                return _userDao;
            }
        }
    }

    @Override
    public LocatorDao locatorDao() {
        // Uses the same double-checked creation as userDao() and locks on the same database
        // object.
        if (_locatorDao != null) {
            return _locatorDao;
        } else {
            synchronized(this) {
                if(_locatorDao == null) {
                    _locatorDao = new LocatorDaoImpl(this);
                }
                return _locatorDao;
            }
        }
    }
}
