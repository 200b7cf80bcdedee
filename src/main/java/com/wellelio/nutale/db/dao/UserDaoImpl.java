/*
 * Implements UserDao on a RoomDatabase by binding User fields into SQL statements and mapping
 * cursor rows back into User objects. The constructor builds two adapters once: an
 * insert-or-replace, and a delete keyed on id. insert and delete run them inside a transaction.
 * All three reads share the same row mapping. The embedded Mobile is flattened into the
 * countryCode, phoneNumber and expireTime columns on write and rebuilt from them on read.
 * observeUser wraps its query in a ComputableLiveData that re-runs whenever the users table is
 * invalidated, while getUser and findByUuid query once and release their statement straight away.
 */
package com.wellelio.nutale.db.dao;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.wellelio.nutale.db.entity.Mobile;
import com.wellelio.nutale.db.entity.User;

import java.util.Set;

public class UserDaoImpl implements UserDao {
  /**
   * Every statement goes through this one database: transactions, queries and the invalidation
   * tracker.
   */
  private final RoomDatabase __db;
  /**
   * Produces the INSERT OR REPLACE statement, so inserting a User whose id already exists replaces
   * that row instead of failing.
   */
  private final android.arch.persistence.room.EntityInsertionAdapter<User>
      __insertionAdapterOfUser;
  /**
   * Deletes by primary key, so only the id of the passed User decides which row goes.
   */
  private final android.arch.persistence.room.EntityDeletionOrUpdateAdapter<User> __deletionAdapterOfUser;

  /**
   * Both adapters are built here against the same database and reused by every later insert and
   * delete call.
   */
  public UserDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUser = new android.arch.persistence.room.EntityInsertionAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // The eleven placeholders take bind indexes 1 to 11 in the order of this column list, so
        // adding a column means changing both this list and bind.
        return "INSERT OR REPLACE INTO `users`(`id`,`uuid`,`name`,`avatarUrl`,`loginName`,`accessToken`,`createTime`,`updateTime`,`countryCode`,`phoneNumber`,`expireTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, User value) {
        // Primitive fields are bound directly, and each String field gets bindNull when it is
        // null, so the column stores SQL NULL rather than a string.
        stmt.bindLong(1, value.id);
        if (value.uuid == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.uuid);
        }
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
        if (value.avatarUrl == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.avatarUrl);
        }
        if (value.loginName == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.loginName);
        }
        if (value.accessToken == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.accessToken);
        }
        stmt.bindLong(7, value.createTime);
        stmt.bindLong(8, value.updateTime);
        // Mobile has no table of its own: its three fields are stored as columns 9 to 11 of the
        // same users row.
        final Mobile _tmpMobile;
        _tmpMobile = value.mobile;
        if (_tmpMobile != null) {
          if (_tmpMobile.countryCode == null) {
            stmt.bindNull(9);
          } else {
            stmt.bindString(9, _tmpMobile.countryCode);
          }
          if (_tmpMobile.phoneNumber == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindString(10, _tmpMobile.phoneNumber);
          }
          stmt.bindLong(11, _tmpMobile.expireTime);
        } else {
          // A null mobile writes NULL into all three columns, which the readers then turn back
          // into a null Mobile.
          stmt.bindNull(9);
          stmt.bindNull(10);
          stmt.bindNull(11);
        }
      }
    };
    this.__deletionAdapterOfUser = new android.arch.persistence.room.EntityDeletionOrUpdateAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // Only id is bound, so the row with a matching id is removed even if the other fields of
        // the passed User differ.
        return "DELETE FROM `users` WHERE `id` = ?";
      }

      @Override
      public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, User value) {
        stmt.bindLong(1, value.id);
      }
    };
  }

  @Override
  public void insert(User model) {
    // The adapter call runs in a transaction. endTransaction in finally commits only when
    // setTransactionSuccessful was reached, and rolls back if the insert throws.
    __db.beginTransaction();
    try {
      __insertionAdapterOfUser.insert(model);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(User model) {
    __db.beginTransaction();
    try {
      // A User whose id has no row deletes nothing and leaves the table unchanged.
      __deletionAdapterOfUser.handle(model);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<User> observeUser() {
    // There is no WHERE clause, so if the table holds several rows only the first one the cursor
    // returns becomes the result.
    final String _sql = "SELECT * FROM users";
    // The statement is kept for the life of the LiveData because compute runs again on every
    // invalidation. It is released only in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new android.arch.lifecycle.ComputableLiveData<User>() {
      // Created lazily on the first compute so that the registration with the tracker happens once
      // per LiveData.
      private android.arch.persistence.room.InvalidationTracker.Observer _observer;

      @Override
      protected User compute() {
        if (_observer == null) {
          // Watches the users table: any write to it through this database calls invalidate, which
          // schedules compute again and delivers the new User to observers.
          _observer = new android.arch.persistence.room.InvalidationTracker.Observer("users") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          // Registered as a weak observer, so the tracker alone does not keep this LiveData
          // reachable.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Each compute opens a fresh cursor on the retained statement and closes it in finally,
        // whether mapping succeeds or throws.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Columns are located by name, and getColumnIndexOrThrow throws IllegalArgumentException
          // if the result lacks any of them.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfAvatarUrl = _cursor.getColumnIndexOrThrow("avatarUrl");
          final int _cursorIndexOfLoginName = _cursor.getColumnIndexOrThrow("loginName");
          final int _cursorIndexOfAccessToken = _cursor.getColumnIndexOrThrow("accessToken");
          final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
          final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
          final int _cursorIndexOfCountryCode = _cursor.getColumnIndexOrThrow("countryCode");
          final int _cursorIndexOfPhoneNumber = _cursor.getColumnIndexOrThrow("phoneNumber");
          final int _cursorIndexOfExpireTime = _cursor.getColumnIndexOrThrow("expireTime");
          final User _result;
          // An empty table gives a null User rather than an exception.
          if(_cursor.moveToFirst()) {
            final Mobile _tmpMobile;
            // The Mobile is rebuilt unless all three of its columns are NULL. For example,
            // countryCode NULL, phoneNumber NULL and expireTime 0 still yield a Mobile, because 0
            // is not NULL; it has both strings null and expireTime 0.
            if (! (_cursor.isNull(_cursorIndexOfCountryCode) && _cursor.isNull(_cursorIndexOfPhoneNumber) && _cursor.isNull(_cursorIndexOfExpireTime))) {
              _tmpMobile = new Mobile();
              _tmpMobile.countryCode = _cursor.getString(_cursorIndexOfCountryCode);
              _tmpMobile.phoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
              _tmpMobile.expireTime = _cursor.getLong(_cursorIndexOfExpireTime);
            }  else  {
              _tmpMobile = null;
            }
            _result = new User();
            _result.id = _cursor.getInt(_cursorIndexOfId);
            _result.uuid = _cursor.getString(_cursorIndexOfUuid);
            _result.name = _cursor.getString(_cursorIndexOfName);
            _result.avatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
            _result.loginName = _cursor.getString(_cursorIndexOfLoginName);
            _result.accessToken = _cursor.getString(_cursorIndexOfAccessToken);
            _result.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
            _result.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            _result.mobile = _tmpMobile;
          }  else  {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the pooled statement only when this LiveData source is finalized by the garbage
        // collector.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public User getUser() {
    final String _sql = "SELECT * FROM users";
    // Runs once on the calling thread. Unlike observeUser, nothing re-runs when the table changes,
    // so the result is a snapshot.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfAvatarUrl = _cursor.getColumnIndexOrThrow("avatarUrl");
      final int _cursorIndexOfLoginName = _cursor.getColumnIndexOrThrow("loginName");
      final int _cursorIndexOfAccessToken = _cursor.getColumnIndexOrThrow("accessToken");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final int _cursorIndexOfCountryCode = _cursor.getColumnIndexOrThrow("countryCode");
      final int _cursorIndexOfPhoneNumber = _cursor.getColumnIndexOrThrow("phoneNumber");
      final int _cursorIndexOfExpireTime = _cursor.getColumnIndexOrThrow("expireTime");
      final User _result;
      // Uses the same mapping as observeUser: first row only, null for an empty table, and a null
      // Mobile when all three of its columns are NULL.
      if(_cursor.moveToFirst()) {
        final Mobile _tmpMobile;
        if (! (_cursor.isNull(_cursorIndexOfCountryCode) && _cursor.isNull(_cursorIndexOfPhoneNumber) && _cursor.isNull(_cursorIndexOfExpireTime))) {
          _tmpMobile = new Mobile();
          _tmpMobile.countryCode = _cursor.getString(_cursorIndexOfCountryCode);
          _tmpMobile.phoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
          _tmpMobile.expireTime = _cursor.getLong(_cursorIndexOfExpireTime);
        }  else  {
          _tmpMobile = null;
        }
        _result = new User();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.uuid = _cursor.getString(_cursorIndexOfUuid);
        _result.name = _cursor.getString(_cursorIndexOfName);
        _result.avatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
        _result.loginName = _cursor.getString(_cursorIndexOfLoginName);
        _result.accessToken = _cursor.getString(_cursorIndexOfAccessToken);
        _result.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _result.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _result.mobile = _tmpMobile;
      }  else  {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Released immediately after the cursor closes, since this statement serves a single query.
      _statement.release();
    }
  }

  @Override
  public User findByUuid(String uuid) {
    final String _sql = "SELECT * FROM users WHERE uuid=?";
    // Acquired with one argument slot, which the uuid placeholder fills.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null uuid binds NULL. In SQL, uuid=NULL is never true, so the query then matches no row
    // and the method returns null.
    if (uuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uuid);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfAvatarUrl = _cursor.getColumnIndexOrThrow("avatarUrl");
      final int _cursorIndexOfLoginName = _cursor.getColumnIndexOrThrow("loginName");
      final int _cursorIndexOfAccessToken = _cursor.getColumnIndexOrThrow("accessToken");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final int _cursorIndexOfCountryCode = _cursor.getColumnIndexOrThrow("countryCode");
      final int _cursorIndexOfPhoneNumber = _cursor.getColumnIndexOrThrow("phoneNumber");
      final int _cursorIndexOfExpireTime = _cursor.getColumnIndexOrThrow("expireTime");
      final User _result;
      // If several rows share the uuid, only the first is mapped.
      if(_cursor.moveToFirst()) {
        final Mobile _tmpMobile;
        if (! (_cursor.isNull(_cursorIndexOfCountryCode) && _cursor.isNull(_cursorIndexOfPhoneNumber) && _cursor.isNull(_cursorIndexOfExpireTime))) {
          _tmpMobile = new Mobile();
          _tmpMobile.countryCode = _cursor.getString(_cursorIndexOfCountryCode);
          _tmpMobile.phoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
          _tmpMobile.expireTime = _cursor.getLong(_cursorIndexOfExpireTime);
        }  else  {
          _tmpMobile = null;
        }
        _result = new User();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.uuid = _cursor.getString(_cursorIndexOfUuid);
        _result.name = _cursor.getString(_cursorIndexOfName);
        _result.avatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
        _result.loginName = _cursor.getString(_cursorIndexOfLoginName);
        _result.accessToken = _cursor.getString(_cursorIndexOfAccessToken);
        _result.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _result.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _result.mobile = _tmpMobile;
      }  else  {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
