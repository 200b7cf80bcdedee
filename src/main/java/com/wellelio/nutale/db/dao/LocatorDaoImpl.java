/*
 * Stores, removes and reads back Locator records in one SQLite table named locators, flattening
 * each Locator's Friend owner and its Device into 46 columns. The Device's own Mobile,
 * SilenceTime, Binding, Sleeping, Owner, Position and Firmware are flattened into the same row.
 * Writes go through two adapters built in the constructor, and each write runs in its own
 * transaction. observeAll and observeByUuid return LiveData that re-query after the invalidation
 * tracker reports a change to the table, while getAll, findByUuid and findByName query once on the
 * calling thread. Every read rebuilds a nested object unless all of its columns are NULL.
 */
package com.wellelio.nutale.db.dao;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.wellelio.nutale.db.Converters;
import com.wellelio.nutale.db.entity.Binding;
import com.wellelio.nutale.db.entity.Device;
import com.wellelio.nutale.db.entity.Firmware;
import com.wellelio.nutale.db.entity.Friend;
import com.wellelio.nutale.db.entity.Locator;
import com.wellelio.nutale.db.entity.Mobile;
import com.wellelio.nutale.db.entity.Owner;
import com.wellelio.nutale.db.entity.Position;
import com.wellelio.nutale.db.entity.SilenceTime;
import com.wellelio.nutale.db.entity.Sleeping;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Implements LocatorDao on top of a RoomDatabase. The write side depends on the column order fixed
 * in the insert statement, and the read side depends on the column names looked up in each query.
 * Adding or renaming a Locator field therefore means changing the insert SQL, the bind method and
 * all five read methods together. observeAll, observeByUuid, getAll, findByUuid and findByName
 * each carry an identical copy of the row-to-object code, and the copies have to stay in step.
 */
public class LocatorDaoImpl implements LocatorDao {

  /**
   * The database every statement runs against; it supplies the transactions, the cursors and the
   * invalidation tracker that the two observing methods subscribe to.
   */
  private final RoomDatabase __db;

  /**
   * Holds the INSERT OR REPLACE that is set up once in the constructor and reused by every
   * insert() call, so the statement text and the bind order below must agree column for column.
   */
  private final EntityInsertionAdapter<Locator> __insertionAdapterOfLocator;

  /**
   * Holds the DELETE keyed on id; only the id of the passed Locator is read when it runs.
   */
  private final EntityDeletionOrUpdateAdapter<Locator> __deletionAdapterOfLocator;

  /**
   * Builds both adapters at once from the given database, so the DAO can write as soon as it is
   * constructed; no query runs here.
   */
  public LocatorDaoImpl(RoomDatabase __db) {
    super();
    this.__db = __db;
    // The write side depends on a fixed flattening order: the Locator's own fields first, then the
    // Friend owner, then the Device and its nested objects in a set order. Each nested object is
    // written either whole or as a run of NULLs.
    this.__insertionAdapterOfLocator = new EntityInsertionAdapter<Locator>(__db) {
      @Override
      public String createQuery() {
        // Lists 46 columns to match the 46 placeholders, and each name's position is the index
        // bind() uses: friend_uuid is 6, pid is 10 and version is 46. The nullif(?, 0) around the
        // first placeholder turns an id of 0 into SQL NULL, while any other id is stored as given.
        // OR REPLACE means that when the new row collides with an existing one on a unique or
        // primary key, SQLite deletes the old row and inserts this one instead of failing.
        return "INSERT OR REPLACE INTO `locators`(`id`,`uuid`,`alias`,`safeRegions`,`alarmPhone`,`friend_uuid`,`friend_name`,`avatarUrl`,`friend_alias`,`pid`,`device_uuid`,`device_name`,`avatar`,`sn`,`imei`,`online`,`shutdown`,`battery`,`acc`,`signal`,`mode`,`trackTime`,`alertShake`,`alertDismantle`,`alertShift`,`alertMode`,`alertAccPoweroff`,`alertLowPower`,`countryCode`,`phoneNumber`,`expireTime`,`silenceOpen`,`silences`,`url`,`status`,`owner_name`,`mobiles`,`position_uuid`,`longitude`,`latitude`,`createTime`,`startTime`,`endTime`,`type`,`accuracy`,`version`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Called once per insert with the Locator being written. It must set all 46 placeholders,
      // choosing NULL for every absent object or null field, so that the stored row has the layout
      // the read methods expect.
      @Override
      public void bind(SupportSQLiteStatement stmt, Locator value) {
        // The id is a primitive and is bound as a long with no null case; a value of 0 becomes
        // NULL through the nullif in the statement.
        stmt.bindLong(1, value.id);
        // Each nullable string maps Java null to SQL NULL through a separate branch, because
        // bindString is not used for null; the same pattern repeats for every text column below.
        if (value.uuid == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.uuid);
        }
        if (value.alias == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.alias);
        }
        final String _tmp;
        // safeRegions is turned into text by Converters before binding, and a null result from the
        // converter is stored as NULL. The read methods reverse this with
        // Converters.parseSafeRegions.
        _tmp = Converters.toSafeRegionJson(value.safeRegions);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        final String _tmp_1;
        // alarmPhone uses the same mobile converter as the device owner's mobiles at column 37,
        // and the read methods parse both with parseMobiles.
        _tmp_1 = Converters.toMobileJson(value.alarmPhone);
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_1);
        }
        // The Locator's owner is a Friend flattened into columns 6 to 9 (friend_uuid, friend_name,
        // avatarUrl, friend_alias). On read, a Friend is rebuilt unless all four columns are NULL.
        // A Friend whose four fields are all null is therefore written as four NULLs and comes
        // back as a null owner.
        final Friend _tmpOwner = value.owner;
        if (_tmpOwner != null) {
          if (_tmpOwner.uuid == null) {
            stmt.bindNull(6);
          } else {
            stmt.bindString(6, _tmpOwner.uuid);
          }
          if (_tmpOwner.name == null) {
            stmt.bindNull(7);
          } else {
            stmt.bindString(7, _tmpOwner.name);
          }
          if (_tmpOwner.avatarUrl == null) {
            stmt.bindNull(8);
          } else {
            stmt.bindString(8, _tmpOwner.avatarUrl);
          }
          if (_tmpOwner.alias == null) {
            stmt.bindNull(9);
          } else {
            stmt.bindString(9, _tmpOwner.alias);
          }
        } else {
          // With no owner, all four Friend columns are bound NULL explicitly, so no placeholder in
          // the shared statement is left without a value for this row.
          stmt.bindNull(6);
          stmt.bindNull(7);
          stmt.bindNull(8);
          stmt.bindNull(9);
        }
        // The Device fills columns 10 to 46, including the columns of its nested objects. When a
        // Device is present, its pid and other primitive fields are always bound as numbers.
        // Column 10 is therefore never NULL for such a row, and every read rebuilds a non-null
        // Device for it.
        final Device _tmpDevice = value.device;
        if (_tmpDevice != null) {
          stmt.bindLong(10, _tmpDevice.pid);
          if (_tmpDevice.uuid == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindString(11, _tmpDevice.uuid);
          }
          if (_tmpDevice.name == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmpDevice.name);
          }
          if (_tmpDevice.avatar == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _tmpDevice.avatar);
          }
          if (_tmpDevice.sn == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _tmpDevice.sn);
          }
          if (_tmpDevice.imei == null) {
            stmt.bindNull(15);
          } else {
            stmt.bindString(15, _tmpDevice.imei);
          }
          // These seven primitive fields fill columns 16 to 22 as integers with no null case. On
          // read, trackTime is taken with getLong and the other six with getInt.
          stmt.bindLong(16, _tmpDevice.online);
          stmt.bindLong(17, _tmpDevice.shutdown);
          stmt.bindLong(18, _tmpDevice.battery);
          stmt.bindLong(19, _tmpDevice.acc);
          stmt.bindLong(20, _tmpDevice.signal);
          stmt.bindLong(21, _tmpDevice.mode);
          stmt.bindLong(22, _tmpDevice.trackTime);
          final String _tmp_2;
          // Each of the six alert fields is converted separately by toAlertJson and gets its own
          // column, 23 to 28, in the order alertShake, alertDismantle, alertShift, alertMode,
          // alertAccPoweroff, alertLowPower. A null converter result is stored as NULL, and the
          // read methods pass each column through parseAlerts.
          _tmp_2 = Converters.toAlertJson(_tmpDevice.alertShake);
          if (_tmp_2 == null) {
            stmt.bindNull(23);
          } else {
            stmt.bindString(23, _tmp_2);
          }
          final String _tmp_3;
          _tmp_3 = Converters.toAlertJson(_tmpDevice.alertDismantle);
          if (_tmp_3 == null) {
            stmt.bindNull(24);
          } else {
            stmt.bindString(24, _tmp_3);
          }
          final String _tmp_4;
          _tmp_4 = Converters.toAlertJson(_tmpDevice.alertShift);
          if (_tmp_4 == null) {
            stmt.bindNull(25);
          } else {
            stmt.bindString(25, _tmp_4);
          }
          final String _tmp_5;
          _tmp_5 = Converters.toAlertJson(_tmpDevice.alertMode);
          if (_tmp_5 == null) {
            stmt.bindNull(26);
          } else {
            stmt.bindString(26, _tmp_5);
          }
          final String _tmp_6;
          _tmp_6 = Converters.toAlertJson(_tmpDevice.alertAccPoweroff);
          if (_tmp_6 == null) {
            stmt.bindNull(27);
          } else {
            stmt.bindString(27, _tmp_6);
          }
          final String _tmp_7;
          _tmp_7 = Converters.toAlertJson(_tmpDevice.alertLowPower);
          if (_tmp_7 == null) {
            stmt.bindNull(28);
          } else {
            stmt.bindString(28, _tmp_7);
          }
          // The device's Mobile fills columns 29 to 31. expireTime is a primitive bound with
          // bindLong, so a present Mobile always leaves column 31 non-NULL. Such a Mobile is
          // rebuilt on read even if countryCode and phoneNumber are both null.
          final Mobile _tmpMobile = _tmpDevice.mobile;
          if (_tmpMobile != null) {
            if (_tmpMobile.countryCode == null) {
              stmt.bindNull(29);
            } else {
              stmt.bindString(29, _tmpMobile.countryCode);
            }
            if (_tmpMobile.phoneNumber == null) {
              stmt.bindNull(30);
            } else {
              stmt.bindString(30, _tmpMobile.phoneNumber);
            }
            stmt.bindLong(31, _tmpMobile.expireTime);
          } else {
            // A missing Mobile writes three NULLs, and the read side's all-NULL test turns them
            // back into a null mobile.
            stmt.bindNull(29);
            stmt.bindNull(30);
            stmt.bindNull(31);
          }
          // SilenceTime uses columns 32 and 33. silenceOpen is bound as a number, so a present
          // SilenceTime always comes back on read, and its silences are stored as converter text.
          final SilenceTime _tmpSilenceTime = _tmpDevice.silenceTime;
          if (_tmpSilenceTime != null) {
            stmt.bindLong(32, _tmpSilenceTime.silenceOpen);
            final String _tmp_8;
            _tmp_8 = Converters.toSilenceJson(_tmpSilenceTime.silences);
            if (_tmp_8 == null) {
              stmt.bindNull(33);
            } else {
              stmt.bindString(33, _tmp_8);
            }
          } else {
            stmt.bindNull(32);
            stmt.bindNull(33);
          }
          // Binding has a single column, 34. A Binding whose url is null and a missing Binding
          // both store NULL there. Both read back as a null binding, because the read test looks
          // at that one column.
          final Binding _tmpBinding = _tmpDevice.binding;
          if (_tmpBinding != null) {
            if (_tmpBinding.url == null) {
              stmt.bindNull(34);
            } else {
              stmt.bindString(34, _tmpBinding.url);
            }
          } else {
            stmt.bindNull(34);
          }
          // Sleeping stores only status, in column 35, as a number. A present Sleeping is
          // therefore always rebuilt, and a missing one leaves the column NULL.
          final Sleeping _tmpSleeping = _tmpDevice.sleeping;
          if (_tmpSleeping != null) {
            stmt.bindLong(35, _tmpSleeping.status);
          } else {
            stmt.bindNull(35);
          }
          // The device's Owner is a different type from the Locator's Friend owner and uses
          // owner_name (36) and mobiles (37). It reads back as null when its name is null and the
          // mobiles converter returns null, since both columns are then NULL.
          final Owner _tmpOwner_1 = _tmpDevice.owner;
          if (_tmpOwner_1 != null) {
            if (_tmpOwner_1.name == null) {
              stmt.bindNull(36);
            } else {
              stmt.bindString(36, _tmpOwner_1.name);
            }
            final String _tmp_9;
            _tmp_9 = Converters.toMobileJson(_tmpOwner_1.mobiles);
            if (_tmp_9 == null) {
              stmt.bindNull(37);
            } else {
              stmt.bindString(37, _tmp_9);
            }
          } else {
            stmt.bindNull(36);
            stmt.bindNull(37);
          }
          // Position fills columns 38 to 45. Longitude, latitude and accuracy are bound as doubles
          // and the three times and type as longs. A present Position therefore never has all
          // eight columns NULL, and it always reads back.
          final Position _tmpPosition = _tmpDevice.position;
          if (_tmpPosition != null) {
            if (_tmpPosition.uuid == null) {
              stmt.bindNull(38);
            } else {
              stmt.bindString(38, _tmpPosition.uuid);
            }
            // Longitude and latitude are read back with getDouble, so they return at the precision
            // they were stored with.
            stmt.bindDouble(39, _tmpPosition.longitude);
            stmt.bindDouble(40, _tmpPosition.latitude);
            stmt.bindLong(41, _tmpPosition.createTime);
            stmt.bindLong(42, _tmpPosition.startTime);
            stmt.bindLong(43, _tmpPosition.endTime);
            stmt.bindLong(44, _tmpPosition.type);
            // accuracy is stored through bindDouble but read back with getFloat, so it returns at
            // single precision.
            stmt.bindDouble(45, _tmpPosition.accuracy);
          } else {
            stmt.bindNull(38);
            stmt.bindNull(39);
            stmt.bindNull(40);
            stmt.bindNull(41);
            stmt.bindNull(42);
            stmt.bindNull(43);
            stmt.bindNull(44);
            stmt.bindNull(45);
          }
          // Firmware keeps only version, in column 46, the same one-column case as Binding: a null
          // version and a missing Firmware both read back as null firmware.
          final Firmware _tmpFirmware = _tmpDevice.firmware;
          if (_tmpFirmware != null) {
            if (_tmpFirmware.version == null) {
              stmt.bindNull(46);
            } else {
              stmt.bindString(46, _tmpFirmware.version);
            }
          } else {
            stmt.bindNull(46);
          }
        } else {
          // With no Device, every column from 10 through 46 (37 in all) is NULL, including the
          // nested objects' columns. On read, this all-NULL run makes the Device null, and none of
          // its nested objects is built.
          stmt.bindNull(10);
          stmt.bindNull(11);
          stmt.bindNull(12);
          stmt.bindNull(13);
          stmt.bindNull(14);
          stmt.bindNull(15);
          stmt.bindNull(16);
          stmt.bindNull(17);
          stmt.bindNull(18);
          stmt.bindNull(19);
          stmt.bindNull(20);
          stmt.bindNull(21);
          stmt.bindNull(22);
          stmt.bindNull(23);
          stmt.bindNull(24);
          stmt.bindNull(25);
          stmt.bindNull(26);
          stmt.bindNull(27);
          stmt.bindNull(28);
          stmt.bindNull(29);
          stmt.bindNull(30);
          stmt.bindNull(31);
          stmt.bindNull(32);
          stmt.bindNull(33);
          stmt.bindNull(34);
          stmt.bindNull(35);
          stmt.bindNull(36);
          stmt.bindNull(37);
          stmt.bindNull(38);
          stmt.bindNull(39);
          stmt.bindNull(40);
          stmt.bindNull(41);
          stmt.bindNull(42);
          stmt.bindNull(43);
          stmt.bindNull(44);
          stmt.bindNull(45);
          stmt.bindNull(46);
        }
      }
    };
    // handle() runs the DELETE once per call and returns the number of affected rows, which
    // delete() does not use.
    this.__deletionAdapterOfLocator = new EntityDeletionOrUpdateAdapter<Locator>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched only by id, so the other fields of the passed Locator need not match
        // what is stored. An id with no row deletes nothing and raises no error.
        return "DELETE FROM `locators` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Locator value) {
        // Binding only the id means a Locator returned by any of the read methods can be passed
        // straight back for deletion, since each of them fills id from the id column.
        stmt.bindLong(1, value.id);
      }
    };
  }

  @Override
  public void insert(Locator locator) {
    // Each write is its own transaction, and success is marked only after the adapter returns. If
    // the insert throws, endTransaction in the finally block rolls it back. Ending the transaction
    // is also the point where Room checks for table changes for its invalidation tracker, which is
    // how observeAll and observeByUuid learn of the write.
    __db.beginTransaction();
    try {
      // With OR REPLACE, inserting a Locator that collides on a key replaces the stored row; with
      // id 0 the id column receives NULL.
      __insertionAdapterOfLocator.insert(locator);
      __db.setTransactionSuccessful();
    } finally {
      // Runs on every path, so the database does not stay inside a transaction after insert
      // returns or throws.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(Locator locator) {
    // Same transaction pattern as insert: a failing delete is rolled back, and a successful one
    // reaches the observers when the transaction ends.
    __db.beginTransaction();
    try {
      // The row count returned by handle is dropped, so callers cannot tell whether a row was
      // removed.
      __deletionAdapterOfLocator.handle(locator);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<Locator>> observeAll() {
    // No WHERE or ORDER BY, so every row comes back, in whatever order SQLite returns them.
    final String _sql = "SELECT * FROM locators";
    // Acquired once with zero arguments and reused by every run of compute below. It is released
    // only in finalize, not after each query, because compute runs again after every invalidation.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The arch ComputableLiveData runs compute on a background executor when the LiveData becomes
    // active, and again after each invalidate(), posting the result to observers.
    return new ComputableLiveData<List<Locator>>() {
      // Created on the first compute and kept here as a strong reference, because the invalidation
      // tracker holds it only weakly. It stays alive as long as this ComputableLiveData does,
      // which is as long as the returned LiveData is referenced.
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<Locator> compute() {
        // Registering inside compute means no observer exists until the LiveData is first
        // computed; the null check keeps later runs from adding a second observer.
        if (_observer == null) {
          // Listens only to the locators table, the same table insert and delete write.
          _observer = new InvalidationTracker.Observer("locators") {
            @Override
            public void onInvalidated(Set<String> tables) {
              // Any committed change to the table marks the list stale, which schedules another
              // compute and delivers a fresh list to observers.
              invalidate();
            }
          };
          // Weak registration lets the tracker drop this observer once the LiveData and this
          // object are no longer referenced, so an abandoned LiveData stops re-querying.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Each run opens a new cursor over the same reused statement and closes it in the finally
        // block below.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column positions are looked up by name once per query, before any row is read, so a
          // missing column makes getColumnIndexOrThrow throw even when the table is empty. The
          // prefixed names (friend_, device_, owner_, position_) keep the several uuid, name and
          // alias fields apart. They must match the names in the insert statement.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
          final int _cursorIndexOfAlias = _cursor.getColumnIndexOrThrow("alias");
          final int _cursorIndexOfSafeRegions = _cursor.getColumnIndexOrThrow("safeRegions");
          final int _cursorIndexOfAlarmPhone = _cursor.getColumnIndexOrThrow("alarmPhone");
          final int _cursorIndexOfUuid_1 = _cursor.getColumnIndexOrThrow("friend_uuid");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("friend_name");
          final int _cursorIndexOfAvatarUrl = _cursor.getColumnIndexOrThrow("avatarUrl");
          final int _cursorIndexOfAlias_1 = _cursor.getColumnIndexOrThrow("friend_alias");
          final int _cursorIndexOfPid = _cursor.getColumnIndexOrThrow("pid");
          final int _cursorIndexOfUuid_2 = _cursor.getColumnIndexOrThrow("device_uuid");
          final int _cursorIndexOfName_1 = _cursor.getColumnIndexOrThrow("device_name");
          final int _cursorIndexOfAvatar = _cursor.getColumnIndexOrThrow("avatar");
          final int _cursorIndexOfSn = _cursor.getColumnIndexOrThrow("sn");
          final int _cursorIndexOfImei = _cursor.getColumnIndexOrThrow("imei");
          final int _cursorIndexOfOnline = _cursor.getColumnIndexOrThrow("online");
          final int _cursorIndexOfShutdown = _cursor.getColumnIndexOrThrow("shutdown");
          final int _cursorIndexOfBattery = _cursor.getColumnIndexOrThrow("battery");
          final int _cursorIndexOfAcc = _cursor.getColumnIndexOrThrow("acc");
          final int _cursorIndexOfSignal = _cursor.getColumnIndexOrThrow("signal");
          final int _cursorIndexOfMode = _cursor.getColumnIndexOrThrow("mode");
          final int _cursorIndexOfTrackTime = _cursor.getColumnIndexOrThrow("trackTime");
          final int _cursorIndexOfAlertShake = _cursor.getColumnIndexOrThrow("alertShake");
          final int _cursorIndexOfAlertDismantle = _cursor.getColumnIndexOrThrow("alertDismantle");
          final int _cursorIndexOfAlertShift = _cursor.getColumnIndexOrThrow("alertShift");
          final int _cursorIndexOfAlertMode = _cursor.getColumnIndexOrThrow("alertMode");
          final int _cursorIndexOfAlertAccPoweroff = _cursor.getColumnIndexOrThrow("alertAccPoweroff");
          final int _cursorIndexOfAlertLowPower = _cursor.getColumnIndexOrThrow("alertLowPower");
          final int _cursorIndexOfCountryCode = _cursor.getColumnIndexOrThrow("countryCode");
          final int _cursorIndexOfPhoneNumber = _cursor.getColumnIndexOrThrow("phoneNumber");
          final int _cursorIndexOfExpireTime = _cursor.getColumnIndexOrThrow("expireTime");
          final int _cursorIndexOfSilenceOpen = _cursor.getColumnIndexOrThrow("silenceOpen");
          final int _cursorIndexOfSilences = _cursor.getColumnIndexOrThrow("silences");
          final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
          final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
          final int _cursorIndexOfName_2 = _cursor.getColumnIndexOrThrow("owner_name");
          final int _cursorIndexOfMobiles = _cursor.getColumnIndexOrThrow("mobiles");
          final int _cursorIndexOfUuid_3 = _cursor.getColumnIndexOrThrow("position_uuid");
          final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
          final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
          final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
          final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
          final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("endTime");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfAccuracy = _cursor.getColumnIndexOrThrow("accuracy");
          final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
          // Capacity is the row count, so a table of 3 rows gives a list sized 3; an empty table
          // returns an empty list, never null.
          final List<Locator> _result = new ArrayList<Locator>(_cursor.getCount());
          // The cursor starts before the first row, so moveToNext visits each row once and stops
          // after the last.
          while (_cursor.moveToNext()) {
            final Locator _item;
            final Friend _tmpOwner;
            // A Friend is made if at least one of its four columns has a value. A single non-NULL
            // column such as friend_name is enough, and the other three fields then read back as
            // null strings.
            if (! (_cursor.isNull(_cursorIndexOfUuid_1) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfAvatarUrl) && _cursor.isNull(_cursorIndexOfAlias_1))) {
              _tmpOwner = new Friend();
              _tmpOwner.uuid = _cursor.getString(_cursorIndexOfUuid_1);
              _tmpOwner.name = _cursor.getString(_cursorIndexOfName);
              _tmpOwner.avatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
              _tmpOwner.alias = _cursor.getString(_cursorIndexOfAlias_1);
            }  else  {
              _tmpOwner = null;
            }
            final Device _tmpDevice;
            // The Device test spans all 37 device-side columns, including those of its nested
            // objects, and a Device is built when any one of them is non-NULL. For rows written by
            // insert(), this matches whether the Locator had a Device, because pid is always bound
            // for a present Device.
            if (! (_cursor.isNull(_cursorIndexOfPid) && _cursor.isNull(_cursorIndexOfUuid_2) && _cursor.isNull(_cursorIndexOfName_1) && _cursor.isNull(_cursorIndexOfAvatar) && _cursor.isNull(_cursorIndexOfSn) && _cursor.isNull(_cursorIndexOfImei) && _cursor.isNull(_cursorIndexOfOnline) && _cursor.isNull(_cursorIndexOfShutdown) && _cursor.isNull(_cursorIndexOfBattery) && _cursor.isNull(_cursorIndexOfAcc) && _cursor.isNull(_cursorIndexOfSignal) && _cursor.isNull(_cursorIndexOfMode) && _cursor.isNull(_cursorIndexOfTrackTime) && _cursor.isNull(_cursorIndexOfAlertShake) && _cursor.isNull(_cursorIndexOfAlertDismantle) && _cursor.isNull(_cursorIndexOfAlertShift) && _cursor.isNull(_cursorIndexOfAlertMode) && _cursor.isNull(_cursorIndexOfAlertAccPoweroff) && _cursor.isNull(_cursorIndexOfAlertLowPower) && _cursor.isNull(_cursorIndexOfCountryCode) && _cursor.isNull(_cursorIndexOfPhoneNumber) && _cursor.isNull(_cursorIndexOfExpireTime) && _cursor.isNull(_cursorIndexOfSilenceOpen) && _cursor.isNull(_cursorIndexOfSilences) && _cursor.isNull(_cursorIndexOfUrl) && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfName_2) && _cursor.isNull(_cursorIndexOfMobiles) && _cursor.isNull(_cursorIndexOfUuid_3) && _cursor.isNull(_cursorIndexOfLongitude) && _cursor.isNull(_cursorIndexOfLatitude) && _cursor.isNull(_cursorIndexOfCreateTime) && _cursor.isNull(_cursorIndexOfStartTime) && _cursor.isNull(_cursorIndexOfEndTime) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfAccuracy) && _cursor.isNull(_cursorIndexOfVersion))) {
              _tmpDevice = new Device();
              // Numeric fields are read without their own null check; this branch only runs after
              // the Device test has passed.
              _tmpDevice.pid = _cursor.getInt(_cursorIndexOfPid);
              _tmpDevice.uuid = _cursor.getString(_cursorIndexOfUuid_2);
              _tmpDevice.name = _cursor.getString(_cursorIndexOfName_1);
              _tmpDevice.avatar = _cursor.getString(_cursorIndexOfAvatar);
              _tmpDevice.sn = _cursor.getString(_cursorIndexOfSn);
              _tmpDevice.imei = _cursor.getString(_cursorIndexOfImei);
              _tmpDevice.online = _cursor.getInt(_cursorIndexOfOnline);
              _tmpDevice.shutdown = _cursor.getInt(_cursorIndexOfShutdown);
              _tmpDevice.battery = _cursor.getInt(_cursorIndexOfBattery);
              _tmpDevice.acc = _cursor.getInt(_cursorIndexOfAcc);
              _tmpDevice.signal = _cursor.getInt(_cursorIndexOfSignal);
              _tmpDevice.mode = _cursor.getInt(_cursorIndexOfMode);
              // trackTime is read with getLong to match the bindLong at column 22, while the six
              // int fields before it use getInt.
              _tmpDevice.trackTime = _cursor.getLong(_cursorIndexOfTrackTime);
              // parseAlerts receives the raw column text, which is null when the column is NULL;
              // what it returns in that case is up to Converters.
              _tmpDevice.alertShake = Converters.parseAlerts(_cursor.getString(_cursorIndexOfAlertShake));
              _tmpDevice.alertDismantle = Converters.parseAlerts(_cursor.getString(_cursorIndexOfAlertDismantle));
              _tmpDevice.alertShift = Converters.parseAlerts(_cursor.getString(_cursorIndexOfAlertShift));
              _tmpDevice.alertMode = Converters.parseAlerts(_cursor.getString(_cursorIndexOfAlertMode));
              _tmpDevice.alertAccPoweroff = Converters.parseAlerts(_cursor.getString(_cursorIndexOfAlertAccPoweroff));
              _tmpDevice.alertLowPower = Converters.parseAlerts(_cursor.getString(_cursorIndexOfAlertLowPower));
              final Mobile _tmpMobile;
              // Each nested object is tested on its own subset of columns after the Device itself
              // is built. A Device can therefore come back with some nested parts null and others
              // set.
              if (! (_cursor.isNull(_cursorIndexOfCountryCode) && _cursor.isNull(_cursorIndexOfPhoneNumber) && _cursor.isNull(_cursorIndexOfExpireTime))) {
                _tmpMobile = new Mobile();
                _tmpMobile.countryCode = _cursor.getString(_cursorIndexOfCountryCode);
                _tmpMobile.phoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
                _tmpMobile.expireTime = _cursor.getLong(_cursorIndexOfExpireTime);
              }  else  {
                _tmpMobile = null;
              }
              _tmpDevice.mobile = _tmpMobile;
              final SilenceTime _tmpSilenceTime;
              // SilenceTime needs either silenceOpen or silences to be non-NULL.
              if (! (_cursor.isNull(_cursorIndexOfSilenceOpen) && _cursor.isNull(_cursorIndexOfSilences))) {
                _tmpSilenceTime = new SilenceTime();
                _tmpSilenceTime.silenceOpen = _cursor.getInt(_cursorIndexOfSilenceOpen);
                _tmpSilenceTime.silences = Converters.parseSilences(_cursor.getString(_cursorIndexOfSilences));
              }  else  {
                _tmpSilenceTime = null;
              }
              _tmpDevice.silenceTime = _tmpSilenceTime;
              final Binding _tmpBinding;
              // A single-column test: a NULL url leaves the binding null.
              if (! (_cursor.isNull(_cursorIndexOfUrl))) {
                _tmpBinding = new Binding();
                _tmpBinding.url = _cursor.getString(_cursorIndexOfUrl);
              }  else  {
                _tmpBinding = null;
              }
              _tmpDevice.binding = _tmpBinding;
              final Sleeping _tmpSleeping;
              // Sleeping is built whenever status is non-NULL; a status of 0 is a value and still
              // builds one.
              if (! (_cursor.isNull(_cursorIndexOfStatus))) {
                _tmpSleeping = new Sleeping();
                _tmpSleeping.status = _cursor.getInt(_cursorIndexOfStatus);
              }  else  {
                _tmpSleeping = null;
              }
              _tmpDevice.sleeping = _tmpSleeping;
              final Owner _tmpOwner_1;
              // The device Owner is built if owner_name or mobiles has a value. Its mobiles go
              // through parseMobiles, as the Locator's alarmPhone does.
              if (! (_cursor.isNull(_cursorIndexOfName_2) && _cursor.isNull(_cursorIndexOfMobiles))) {
                _tmpOwner_1 = new Owner();
                _tmpOwner_1.name = _cursor.getString(_cursorIndexOfName_2);
                _tmpOwner_1.mobiles = Converters.parseMobiles(_cursor.getString(_cursorIndexOfMobiles));
              }  else  {
                _tmpOwner_1 = null;
              }
              _tmpDevice.owner = _tmpOwner_1;
              final Position _tmpPosition;
              // The Position test covers its own eight columns but not version, which belongs to
              // Firmware.
              if (! (_cursor.isNull(_cursorIndexOfUuid_3) && _cursor.isNull(_cursorIndexOfLongitude) && _cursor.isNull(_cursorIndexOfLatitude) && _cursor.isNull(_cursorIndexOfCreateTime) && _cursor.isNull(_cursorIndexOfStartTime) && _cursor.isNull(_cursorIndexOfEndTime) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfAccuracy))) {
                _tmpPosition = new Position();
                _tmpPosition.uuid = _cursor.getString(_cursorIndexOfUuid_3);
                _tmpPosition.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
                _tmpPosition.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
                _tmpPosition.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
                _tmpPosition.startTime = _cursor.getLong(_cursorIndexOfStartTime);
                _tmpPosition.endTime = _cursor.getLong(_cursorIndexOfEndTime);
                _tmpPosition.type = _cursor.getInt(_cursorIndexOfType);
                _tmpPosition.accuracy = _cursor.getFloat(_cursorIndexOfAccuracy);
              }  else  {
                _tmpPosition = null;
              }
              _tmpDevice.position = _tmpPosition;
              final Firmware _tmpFirmware;
              // Firmware depends only on version, so a row with a Position but a NULL version
              // keeps firmware null.
              if (! (_cursor.isNull(_cursorIndexOfVersion))) {
                _tmpFirmware = new Firmware();
                _tmpFirmware.version = _cursor.getString(_cursorIndexOfVersion);
              }  else  {
                _tmpFirmware = null;
              }
              _tmpDevice.firmware = _tmpFirmware;
            }  else  {
              _tmpDevice = null;
            }
            // The top-level Locator fields are read with no all-NULL test, so every row yields a
            // Locator even when both its owner and its device are null.
            _item = new Locator();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            _item.uuid = _cursor.getString(_cursorIndexOfUuid);
            _item.alias = _cursor.getString(_cursorIndexOfAlias);
            // safeRegions and alarmPhone are parsed from their text columns; a NULL column passes
            // null to the parser.
            _item.safeRegions = Converters.parseSafeRegions(_cursor.getString(_cursorIndexOfSafeRegions));
            _item.alarmPhone = Converters.parseMobiles(_cursor.getString(_cursorIndexOfAlarmPhone));
            _item.owner = _tmpOwner;
            _item.device = _tmpDevice;
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even when a column lookup or a converter throws.
          // The statement stays open for the next compute.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the shared statement to Room's pool only when this object is garbage collected;
        // this is the only release for the statement acquired in observeAll.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<Locator> observeByUuid(String uuid) {
    // A single-row observing query. The uuid is bound once here, so the LiveData follows the same
    // uuid for its whole life.
    final String _sql = "SELECT * FROM locators WHERE uuid=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null uuid is bound as NULL, and uuid=NULL is never true in SQL, so that LiveData always
    // yields null.
    if (uuid == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, uuid);
    }
    // Same compute and invalidation scheme as observeAll, but the value is a single Locator or
    // null.
    return new ComputableLiveData<Locator>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected Locator compute() {
        // Registers its own weak observer on the whole locators table, so a change to any row, not
        // only the one with this uuid, triggers a new query.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("locators") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // A new cursor on every compute, closed in finally; the bound uuid stays on the reused
        // statement between runs.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
          final int _cursorIndexOfAlias = _cursor.getColumnIndexOrThrow("alias");
          final int _cursorIndexOfSafeRegions = _cursor.getColumnIndexOrThrow("safeRegions");
          final int _cursorIndexOfAlarmPhone = _cursor.getColumnIndexOrThrow("alarmPhone");
          final int _cursorIndexOfUuid_1 = _cursor.getColumnIndexOrThrow("friend_uuid");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("friend_name");
          final int _cursorIndexOfAvatarUrl = _cursor.getColumnIndexOrThrow("avatarUrl");
          final int _cursorIndexOfAlias_1 = _cursor.getColumnIndexOrThrow("friend_alias");
          final int _cursorIndexOfPid = _cursor.getColumnIndexOrThrow("pid");
          final int _cursorIndexOfUuid_2 = _cursor.getColumnIndexOrThrow("device_uuid");
          final int _cursorIndexOfName_1 = _cursor.getColumnIndexOrThrow("device_name");
          final int _cursorIndexOfAvatar = _cursor.getColumnIndexOrThrow("avatar");
          final int _cursorIndexOfSn = _cursor.getColumnIndexOrThrow("sn");
          final int _cursorIndexOfImei = _cursor.getColumnIndexOrThrow("imei");
          final int _cursorIndexOfOnline = _cursor.getColumnIndexOrThrow("online");
          final int _cursorIndexOfShutdown = _cursor.getColumnIndexOrThrow("shutdown");
          final int _cursorIndexOfBattery = _cursor.getColumnIndexOrThrow("battery");
          final int _cursorIndexOfAcc = _cursor.getColumnIndexOrThrow("acc");
          final int _cursorIndexOfSignal = _cursor.getColumnIndexOrThrow("signal");
          final int _cursorIndexOfMode = _cursor.getColumnIndexOrThrow("mode");
          final int _cursorIndexOfTrackTime = _cursor.getColumnIndexOrThrow("trackTime");
          final int _cursorIndexOfAlertShake = _cursor.getColumnIndexOrThrow("alertShake");
          final int _cursorIndexOfAlertDismantle = _cursor.getColumnIndexOrThrow("alertDismantle");
          final int _cursorIndexOfAlertShift = _cursor.getColumnIndexOrThrow("alertShift");
          final int _cursorIndexOfAlertMode = _cursor.getColumnIndexOrThrow("alertMode");
          final int _cursorIndexOfAlertAccPoweroff = _cursor.getColumnIndexOrThrow("alertAccPoweroff");
          final int _cursorIndexOfAlertLowPower = _cursor.getColumnIndexOrThrow("alertLowPower");
          final int _cursorIndexOfCountryCode = _cursor.getColumnIndexOrThrow("countryCode");
          final int _cursorIndexOfPhoneNumber = _cursor.getColumnIndexOrThrow("phoneNumber");
          final int _cursorIndexOfExpireTime = _cursor.getColumnIndexOrThrow("expireTime");
          final int _cursorIndexOfSilenceOpen = _cursor.getColumnIndexOrThrow("silenceOpen");
          final int _cursorIndexOfSilences = _cursor.getColumnIndexOrThrow("silences");
          final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
          final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
          final int _cursorIndexOfName_2 = _cursor.getColumnIndexOrThrow("owner_name");
          final int _cursorIndexOfMobiles = _cursor.getColumnIndexOrThrow("mobiles");
          final int _cursorIndexOfUuid_3 = _cursor.getColumnIndexOrThrow("position_uuid");
          final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
          final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
          final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
          final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
          final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("endTime");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfAccuracy = _cursor.getColumnIndexOrThrow("accuracy");
          final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
          final Locator _result;
          // Only the first matching row is used. If several rows share the uuid the rest are
          // skipped, and which comes first is not fixed, since the query has no ORDER BY.
          if(_cursor.moveToFirst()) {
            final Friend _tmpOwner;
            if (! (_cursor.isNull(_cursorIndexOfUuid_1) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfAvatarUrl) && _cursor.isNull(_cursorIndexOfAlias_1))) {
              _tmpOwner = new Friend();
              _tmpOwner.uuid = _cursor.getString(_cursorIndexOfUuid_1);
              _tmpOwner.name = _cursor.getString(_cursorIndexOfName);
              _tmpOwner.avatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
              _tmpOwner.alias = _cursor.getString(_cursorIndexOfAlias_1);
            }  else  {
              _tmpOwner = null;
            }
            final Device _tmpDevice;
            // The same all-NULL Device test and nested-object steps as in observeAll, applied to
            // this one row.
            if (! (_cursor.isNull(_cursorIndexOfPid) && _cursor.isNull(_cursorIndexOfUuid_2) && _cursor.isNull(_cursorIndexOfName_1) && _cursor.isNull(_cursorIndexOfAvatar) && _cursor.isNull(_cursorIndexOfSn) && _cursor.isNull(_cursorIndexOfImei) && _cursor.isNull(_cursorIndexOfOnline) && _cursor.isNull(_cursorIndexOfShutdown) && _cursor.isNull(_cursorIndexOfBattery) && _cursor.isNull(_cursorIndexOfAcc) && _cursor.isNull(_cursorIndexOfSignal) && _cursor.isNull(_cursorIndexOfMode) && _cursor.isNull(_cursorIndexOfTrackTime) && _cursor.isNull(_cursorIndexOfAlertShake) && _cursor.isNull(_cursorIndexOfAlertDismantle) && _cursor.isNull(_cursorIndexOfAlertShift) && _cursor.isNull(_cursorIndexOfAlertMode) && _cursor.isNull(_cursorIndexOfAlertAccPoweroff) && _cursor.isNull(_cursorIndexOfAlertLowPower) && _cursor.isNull(_cursorIndexOfCountryCode) && _cursor.isNull(_cursorIndexOfPhoneNumber) && _cursor.isNull(_cursorIndexOfExpireTime) && _cursor.isNull(_cursorIndexOfSilenceOpen) && _cursor.isNull(_cursorIndexOfSilences) && _cursor.isNull(_cursorIndexOfUrl) && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfName_2) && _cursor.isNull(_cursorIndexOfMobiles) && _cursor.isNull(_cursorIndexOfUuid_3) && _cursor.isNull(_cursorIndexOfLongitude) && _cursor.isNull(_cursorIndexOfLatitude) && _cursor.isNull(_cursorIndexOfCreateTime) && _cursor.isNull(_cursorIndexOfStartTime) && _cursor.isNull(_cursorIndexOfEndTime) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfAccuracy) && _cursor.isNull(_cursorIndexOfVersion))) {
              _tmpDevice = new Device();
              _tmpDevice.pid = _cursor.getInt(_cursorIndexOfPid);
              _tmpDevice.uuid = _cursor.getString(_cursorIndexOfUuid_2);
              _tmpDevice.name = _cursor.getString(_cursorIndexOfName_1);
              _tmpDevice.avatar = _cursor.getString(_cursorIndexOfAvatar);
              _tmpDevice.sn = _cursor.getString(_cursorIndexOfSn);
              _tmpDevice.imei = _cursor.getString(_cursorIndexOfImei);
              _tmpDevice.online = _cursor.getInt(_cursorIndexOfOnline);
              _tmpDevice.shutdown = _cursor.getInt(_cursorIndexOfShutdown);
              _tmpDevice.battery = _cursor.getInt(_cursorIndexOfBattery);
              _tmpDevice.acc = _cursor.getInt(_cursorIndexOfAcc);
              _tmpDevice.signal = _cursor.getInt(_cursorIndexOfSignal);
              _tmpDevice.mode = _cursor.getInt(_cursorIndexOfMode);
              _tmpDevice.trackTime = _cursor.getLong(_cursorIndexOfTrackTime);
              _tmpDevice.alertShake = Converters.parseAlerts(_cursor.getString(_cursorIndexOfAlertShake));
              _tmpDevice.alertDismantle = Converters.parseAlerts(_cursor.getString(_cursorIndexOfAlertDismantle));
              _tmpDevice.alertShift = Converters.parseAlerts(_cursor.getString(_cursorIndexOfAlertShift));
              _tmpDevice.alertMode = Converters.parseAlerts(_cursor.getString(_cursorIndexOfAlertMode));
              _tmpDevice.alertAccPoweroff = Converters.parseAlerts(_cursor.getString(_cursorIndexOfAlertAccPoweroff));
              _tmpDevice.alertLowPower = Converters.parseAlerts(_cursor.getString(_cursorIndexOfAlertLowPower));
              final Mobile _tmpMobile;
              if (! (_cursor.isNull(_cursorIndexOfCountryCode) && _cursor.isNull(_cursorIndexOfPhoneNumber) && _cursor.isNull(_cursorIndexOfExpireTime))) {
                _tmpMobile = new Mobile();
                _tmpMobile.countryCode = _cursor.getString(_cursorIndexOfCountryCode);
                _tmpMobile.phoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
                _tmpMobile.expireTime = _cursor.getLong(_cursorIndexOfExpireTime);
              }  else  {
                _tmpMobile = null;
              }
              _tmpDevice.mobile = _tmpMobile;
              final SilenceTime _tmpSilenceTime;
              if (! (_cursor.isNull(_cursorIndexOfSilenceOpen) && _cursor.isNull(_cursorIndexOfSilences))) {
                _tmpSilenceTime = new SilenceTime();
                _tmpSilenceTime.silenceOpen = _cursor.getInt(_cursorIndexOfSilenceOpen);
                _tmpSilenceTime.silences = Converters.parseSilences(_cursor.getString(_cursorIndexOfSilences));
              }  else  {
                _tmpSilenceTime = null;
              }
              _tmpDevice.silenceTime = _tmpSilenceTime;
              final Binding _tmpBinding;
              if (! (_cursor.isNull(_cursorIndexOfUrl))) {
                _tmpBinding = new Binding();
                _tmpBinding.url = _cursor.getString(_cursorIndexOfUrl);
              }  else  {
                _tmpBinding = null;
              }
              _tmpDevice.binding = _tmpBinding;
              final Sleeping _tmpSleeping;
              if (! (_cursor.isNull(_cursorIndexOfStatus))) {
                _tmpSleeping = new Sleeping();
                _tmpSleeping.status = _cursor.getInt(_cursorIndexOfStatus);
              }  else  {
                _tmpSleeping = null;
              }
              _tmpDevice.sleeping = _tmpSleeping;
              final Owner _tmpOwner_1;
              if (! (_cursor.isNull(_cursorIndexOfName_2) && _cursor.isNull(_cursorIndexOfMobiles))) {
                _tmpOwner_1 = new Owner();
                _tmpOwner_1.name = _cursor.getString(_cursorIndexOfName_2);
                _tmpOwner_1.mobiles = Converters.parseMobiles(_cursor.getString(_cursorIndexOfMobiles));
              }  else  {
                _tmpOwner_1 = null;
              }
              _tmpDevice.owner = _tmpOwner_1;
              final Position _tmpPosition;
              if (! (_cursor.isNull(_cursorIndexOfUuid_3) && _cursor.isNull(_cursorIndexOfLongitude) && _cursor.isNull(_cursorIndexOfLatitude) && _cursor.isNull(_cursorIndexOfCreateTime) && _cursor.isNull(_cursorIndexOfStartTime) && _cursor.isNull(_cursorIndexOfEndTime) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfAccuracy))) {
                _tmpPosition = new Position();
                _tmpPosition.uuid = _cursor.getString(_cursorIndexOfUuid_3);
                _tmpPosition.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
                _tmpPosition.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
                _tmpPosition.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
                _tmpPosition.startTime = _cursor.getLong(_cursorIndexOfStartTime);
                _tmpPosition.endTime = _cursor.getLong(_cursorIndexOfEndTime);
                _tmpPosition.type = _cursor.getInt(_cursorIndexOfType);
                _tmpPosition.accuracy = _cursor.getFloat(_cursorIndexOfAccuracy);
              }  else  {
                _tmpPosition = null;
              }
              _tmpDevice.position = _tmpPosition;
              final Firmware _tmpFirmware;
              if (! (_cursor.isNull(_cursorIndexOfVersion))) {
                _tmpFirmware = new Firmware();
                _tmpFirmware.version = _cursor.getString(_cursorIndexOfVersion);
              }  else  {
                _tmpFirmware = null;
              }
              _tmpDevice.firmware = _tmpFirmware;
            }  else  {
              _tmpDevice = null;
            }
            _result = new Locator();
            _result.id = _cursor.getInt(_cursorIndexOfId);
            _result.uuid = _cursor.getString(_cursorIndexOfUuid);
            _result.alias = _cursor.getString(_cursorIndexOfAlias);
            _result.safeRegions = Converters.parseSafeRegions(_cursor.getString(_cursorIndexOfSafeRegions));
            _result.alarmPhone = Converters.parseMobiles(_cursor.getString(_cursorIndexOfAlarmPhone));
            _result.owner = _tmpOwner;
            _result.device = _tmpDevice;
          } else {
            // With no matching row the value is null, and the LiveData passes it to observers as a
            // value; this happens, for example, after that locator is deleted.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releases the statement, with its bound uuid, back to the pool once this object is
        // collected.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public List<Locator> getAll() {
    // Same query as observeAll but run once, on the calling thread, with no invalidation tracking;
    // the returned list is a snapshot that later writes do not change.
    final String _sql = "SELECT * FROM locators";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Unlike the LiveData versions, the statement is released right after use, in the finally
    // block together with the cursor.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
      final int _cursorIndexOfAlias = _cursor.getColumnIndexOrThrow("alias");
      final int _cursorIndexOfSafeRegions = _cursor.getColumnIndexOrThrow("safeRegions");
      final int _cursorIndexOfAlarmPhone = _cursor.getColumnIndexOrThrow("alarmPhone");
      final int _cursorIndexOfUuid_1 = _cursor.getColumnIndexOrThrow("friend_uuid");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("friend_name");
      final int _cursorIndexOfAvatarUrl = _cursor.getColumnIndexOrThrow("avatarUrl");
      final int _cursorIndexOfAlias_1 = _cursor.getColumnIndexOrThrow("friend_alias");
      final int _cursorIndexOfPid = _cursor.getColumnIndexOrThrow("pid");
      final int _cursorIndexOfUuid_2 = _cursor.getColumnIndexOrThrow("device_uuid");
      final int _cursorIndexOfName_1 = _cursor.getColumnIndexOrThrow("device_name");
      final int _cursorIndexOfAvatar = _cursor.getColumnIndexOrThrow("avatar");
      final int _cursorIndexOfSn = _cursor.getColumnIndexOrThrow("sn");
      final int _cursorIndexOfImei = _cursor.getColumnIndexOrThrow("imei");
      final int _cursorIndexOfOnline = _cursor.getColumnIndexOrThrow("online");
      final int _cursorIndexOfShutdown = _cursor.getColumnIndexOrThrow("shutdown");
      final int _cursorIndexOfBattery = _cursor.getColumnIndexOrThrow("battery");
      final int _cursorIndexOfAcc = _cursor.getColumnIndexOrThrow("acc");
      final int _cursorIndexOfSignal = _cursor.getColumnIndexOrThrow("signal");
      final int _cursorIndexOfMode = _cursor.getColumnIndexOrThrow("mode");
      final int _cursorIndexOfTrackTime = _cursor.getColumnIndexOrThrow("trackTime");
      final int _cursorIndexOfAlertShake = _cursor.getColumnIndexOrThrow("alertShake");
      final int _cursorIndexOfAlertDismantle = _cursor.getColumnIndexOrThrow("alertDismantle");
      final int _cursorIndexOfAlertShift = _cursor.getColumnIndexOrThrow("alertShift");
      final int _cursorIndexOfAlertMode = _cursor.getColumnIndexOrThrow("alertMode");
      final int _cursorIndexOfAlertAccPoweroff = _cursor.getColumnIndexOrThrow("alertAccPoweroff");
      final int _cursorIndexOfAlertLowPower = _cursor.getColumnIndexOrThrow("alertLowPower");
      final int _cursorIndexOfCountryCode = _cursor.getColumnIndexOrThrow("countryCode");
      final int _cursorIndexOfPhoneNumber = _cursor.getColumnIndexOrThrow("phoneNumber");
      final int _cursorIndexOfExpireTime = _cursor.getColumnIndexOrThrow("expireTime");
      final int _cursorIndexOfSilenceOpen = _cursor.getColumnIndexOrThrow("silenceOpen");
      final int _cursorIndexOfSilences = _cursor.getColumnIndexOrThrow("silences");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfName_2 = _cursor.getColumnIndexOrThrow("owner_name");
      final int _cursorIndexOfMobiles = _cursor.getColumnIndexOrThrow("mobiles");
      final int _cursorIndexOfUuid_3 = _cursor.getColumnIndexOrThrow("position_uuid");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
      final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("endTime");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfAccuracy = _cursor.getColumnIndexOrThrow("accuracy");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      // As in observeAll, the list is sized by the row count and is empty rather than null for an
      // empty table.
      final List<Locator> _result = new ArrayList<Locator>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Locator _item;
        final Friend _tmpOwner;
        if (! (_cursor.isNull(_cursorIndexOfUuid_1) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfAvatarUrl) && _cursor.isNull(_cursorIndexOfAlias_1))) {
          _tmpOwner = new Friend();
          _tmpOwner.uuid = _cursor.getString(_cursorIndexOfUuid_1);
          _tmpOwner.name = _cursor.getString(_cursorIndexOfName);
          _tmpOwner.avatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
          _tmpOwner.alias = _cursor.getString(_cursorIndexOfAlias_1);
        }  else  {
          _tmpOwner = null;
        }
        final Device _tmpDevice;
        if (! (_cursor.isNull(_cursorIndexOfPid) && _cursor.isNull(_cursorIndexOfUuid_2) && _cursor.isNull(_cursorIndexOfName_1) && _cursor.isNull(_cursorIndexOfAvatar) && _cursor.isNull(_cursorIndexOfSn) && _cursor.isNull(_cursorIndexOfImei) && _cursor.isNull(_cursorIndexOfOnline) && _cursor.isNull(_cursorIndexOfShutdown) && _cursor.isNull(_cursorIndexOfBattery) && _cursor.isNull(_cursorIndexOfAcc) && _cursor.isNull(_cursorIndexOfSignal) && _cursor.isNull(_cursorIndexOfMode) && _cursor.isNull(_cursorIndexOfTrackTime) && _cursor.isNull(_cursorIndexOfAlertShake) && _cursor.isNull(_cursorIndexOfAlertDismantle) && _cursor.isNull(_cursorIndexOfAlertShift) && _cursor.isNull(_cursorIndexOfAlertMode) && _cursor.isNull(_cursorIndexOfAlertAccPoweroff) && _cursor.isNull(_cursorIndexOfAlertLowPower) && _cursor.isNull(_cursorIndexOfCountryCode) && _cursor.isNull(_cursorIndexOfPhoneNumber) && _cursor.isNull(_cursorIndexOfExpireTime) && _cursor.isNull(_cursorIndexOfSilenceOpen) && _cursor.isNull(_cursorIndexOfSilences) && _cursor.isNull(_cursorIndexOfUrl) && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfName_2) && _cursor.isNull(_cursorIndexOfMobiles) && _cursor.isNull(_cursorIndexOfUuid_3) && _cursor.isNull(_cursorIndexOfLongitude) && _cursor.isNull(_cursorIndexOfLatitude) && _cursor.isNull(_cursorIndexOfCreateTime) && _cursor.isNull(_cursorIndexOfStartTime) && _cursor.isNull(_cursorIndexOfEndTime) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfAccuracy) && _cursor.isNull(_cursorIndexOfVersion))) {
          _tmpDevice = new Device();
          _tmpDevice.pid = _cursor.getInt(_cursorIndexOfPid);
          _tmpDevice.uuid = _cursor.getString(_cursorIndexOfUuid_2);
          _tmpDevice.name = _cursor.getString(_cursorIndexOfName_1);
          _tmpDevice.avatar = _cursor.getString(_cursorIndexOfAvatar);
          _tmpDevice.sn = _cursor.getString(_cursorIndexOfSn);
          _tmpDevice.imei = _cursor.getString(_cursorIndexOfImei);
          _tmpDevice.online = _cursor.getInt(_cursorIndexOfOnline);
          _tmpDevice.shutdown = _cursor.getInt(_cursorIndexOfShutdown);
          _tmpDevice.battery = _cursor.getInt(_cursorIndexOfBattery);
          _tmpDevice.acc = _cursor.getInt(_cursorIndexOfAcc);
          _tmpDevice.signal = _cursor.getInt(_cursorIndexOfSignal);
          _tmpDevice.mode = _cursor.getInt(_cursorIndexOfMode);
          _tmpDevice.trackTime = _cursor.getLong(_cursorIndexOfTrackTime);
          _tmpDevice.alertShake = Converters.parseAlerts(_cursor.getString(_cursorIndexOfAlertShake));
          _tmpDevice.alertDismantle = Converters.parseAlerts(_cursor.getString(_cursorIndexOfAlertDismantle));
          _tmpDevice.alertShift = Converters.parseAlerts(_cursor.getString(_cursorIndexOfAlertShift));
          _tmpDevice.alertMode = Converters.parseAlerts(_cursor.getString(_cursorIndexOfAlertMode));
          _tmpDevice.alertAccPoweroff = Converters.parseAlerts(_cursor.getString(_cursorIndexOfAlertAccPoweroff));
          _tmpDevice.alertLowPower = Converters.parseAlerts(_cursor.getString(_cursorIndexOfAlertLowPower));
          final Mobile _tmpMobile;
          if (! (_cursor.isNull(_cursorIndexOfCountryCode) && _cursor.isNull(_cursorIndexOfPhoneNumber) && _cursor.isNull(_cursorIndexOfExpireTime))) {
            _tmpMobile = new Mobile();
            _tmpMobile.countryCode = _cursor.getString(_cursorIndexOfCountryCode);
            _tmpMobile.phoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
            _tmpMobile.expireTime = _cursor.getLong(_cursorIndexOfExpireTime);
          }  else  {
            _tmpMobile = null;
          }
          _tmpDevice.mobile = _tmpMobile;
          final SilenceTime _tmpSilenceTime;
          if (! (_cursor.isNull(_cursorIndexOfSilenceOpen) && _cursor.isNull(_cursorIndexOfSilences))) {
            _tmpSilenceTime = new SilenceTime();
            _tmpSilenceTime.silenceOpen = _cursor.getInt(_cursorIndexOfSilenceOpen);
            _tmpSilenceTime.silences = Converters.parseSilences(_cursor.getString(_cursorIndexOfSilences));
          }  else  {
            _tmpSilenceTime = null;
          }
          _tmpDevice.silenceTime = _tmpSilenceTime;
          final Binding _tmpBinding;
          if (! (_cursor.isNull(_cursorIndexOfUrl))) {
            _tmpBinding = new Binding();
            _tmpBinding.url = _cursor.getString(_cursorIndexOfUrl);
          }  else  {
            _tmpBinding = null;
          }
          _tmpDevice.binding = _tmpBinding;
          final Sleeping _tmpSleeping;
          if (! (_cursor.isNull(_cursorIndexOfStatus))) {
            _tmpSleeping = new Sleeping();
            _tmpSleeping.status = _cursor.getInt(_cursorIndexOfStatus);
          }  else  {
            _tmpSleeping = null;
          }
          _tmpDevice.sleeping = _tmpSleeping;
          final Owner _tmpOwner_1;
          if (! (_cursor.isNull(_cursorIndexOfName_2) && _cursor.isNull(_cursorIndexOfMobiles))) {
            _tmpOwner_1 = new Owner();
            _tmpOwner_1.name = _cursor.getString(_cursorIndexOfName_2);
            _tmpOwner_1.mobiles = Converters.parseMobiles(_cursor.getString(_cursorIndexOfMobiles));
          }  else  {
            _tmpOwner_1 = null;
          }
          _tmpDevice.owner = _tmpOwner_1;
          final Position _tmpPosition;
          if (! (_cursor.isNull(_cursorIndexOfUuid_3) && _cursor.isNull(_cursorIndexOfLongitude) && _cursor.isNull(_cursorIndexOfLatitude) && _cursor.isNull(_cursorIndexOfCreateTime) && _cursor.isNull(_cursorIndexOfStartTime) && _cursor.isNull(_cursorIndexOfEndTime) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfAccuracy))) {
            _tmpPosition = new Position();
            _tmpPosition.uuid = _cursor.getString(_cursorIndexOfUuid_3);
            _tmpPosition.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
            _tmpPosition.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
            _tmpPosition.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
            _tmpPosition.startTime = _cursor.getLong(_cursorIndexOfStartTime);
            _tmpPosition.endTime = _cursor.getLong(_cursorIndexOfEndTime);
            _tmpPosition.type = _cursor.getInt(_cursorIndexOfType);
            _tmpPosition.accuracy = _cursor.getFloat(_cursorIndexOfAccuracy);
          }  else  {
            _tmpPosition = null;
          }
          _tmpDevice.position = _tmpPosition;
          final Firmware _tmpFirmware;
          if (! (_cursor.isNull(_cursorIndexOfVersion))) {
            _tmpFirmware = new Firmware();
            _tmpFirmware.version = _cursor.getString(_cursorIndexOfVersion);
          }  else  {
            _tmpFirmware = null;
          }
          _tmpDevice.firmware = _tmpFirmware;
        }  else  {
          _tmpDevice = null;
        }
        _item = new Locator();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.uuid = _cursor.getString(_cursorIndexOfUuid);
        _item.alias = _cursor.getString(_cursorIndexOfAlias);
        _item.safeRegions = Converters.parseSafeRegions(_cursor.getString(_cursorIndexOfSafeRegions));
        _item.alarmPhone = Converters.parseMobiles(_cursor.getString(_cursorIndexOfAlarmPhone));
        _item.owner = _tmpOwner;
        _item.device = _tmpDevice;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Release comes after close and returns the pooled statement; it must not be used after
      // this.
      _statement.release();
    }
  }

  @Override
  public Locator findByUuid(String uuid) {
    // One-shot form of observeByUuid: the same query and the same first-row rule, run on the
    // calling thread.
    final String _sql = "SELECT * FROM locators WHERE uuid=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null uuid matches no row, so the method returns null for it.
    if (uuid == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, uuid);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
      final int _cursorIndexOfAlias = _cursor.getColumnIndexOrThrow("alias");
      final int _cursorIndexOfSafeRegions = _cursor.getColumnIndexOrThrow("safeRegions");
      final int _cursorIndexOfAlarmPhone = _cursor.getColumnIndexOrThrow("alarmPhone");
      final int _cursorIndexOfUuid_1 = _cursor.getColumnIndexOrThrow("friend_uuid");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("friend_name");
      final int _cursorIndexOfAvatarUrl = _cursor.getColumnIndexOrThrow("avatarUrl");
      final int _cursorIndexOfAlias_1 = _cursor.getColumnIndexOrThrow("friend_alias");
      final int _cursorIndexOfPid = _cursor.getColumnIndexOrThrow("pid");
      final int _cursorIndexOfUuid_2 = _cursor.getColumnIndexOrThrow("device_uuid");
      final int _cursorIndexOfName_1 = _cursor.getColumnIndexOrThrow("device_name");
      final int _cursorIndexOfAvatar = _cursor.getColumnIndexOrThrow("avatar");
      final int _cursorIndexOfSn = _cursor.getColumnIndexOrThrow("sn");
      final int _cursorIndexOfImei = _cursor.getColumnIndexOrThrow("imei");
      final int _cursorIndexOfOnline = _cursor.getColumnIndexOrThrow("online");
      final int _cursorIndexOfShutdown = _cursor.getColumnIndexOrThrow("shutdown");
      final int _cursorIndexOfBattery = _cursor.getColumnIndexOrThrow("battery");
      final int _cursorIndexOfAcc = _cursor.getColumnIndexOrThrow("acc");
      final int _cursorIndexOfSignal = _cursor.getColumnIndexOrThrow("signal");
      final int _cursorIndexOfMode = _cursor.getColumnIndexOrThrow("mode");
      final int _cursorIndexOfTrackTime = _cursor.getColumnIndexOrThrow("trackTime");
      final int _cursorIndexOfAlertShake = _cursor.getColumnIndexOrThrow("alertShake");
      final int _cursorIndexOfAlertDismantle = _cursor.getColumnIndexOrThrow("alertDismantle");
      final int _cursorIndexOfAlertShift = _cursor.getColumnIndexOrThrow("alertShift");
      final int _cursorIndexOfAlertMode = _cursor.getColumnIndexOrThrow("alertMode");
      final int _cursorIndexOfAlertAccPoweroff = _cursor.getColumnIndexOrThrow("alertAccPoweroff");
      final int _cursorIndexOfAlertLowPower = _cursor.getColumnIndexOrThrow("alertLowPower");
      final int _cursorIndexOfCountryCode = _cursor.getColumnIndexOrThrow("countryCode");
      final int _cursorIndexOfPhoneNumber = _cursor.getColumnIndexOrThrow("phoneNumber");
      final int _cursorIndexOfExpireTime = _cursor.getColumnIndexOrThrow("expireTime");
      final int _cursorIndexOfSilenceOpen = _cursor.getColumnIndexOrThrow("silenceOpen");
      final int _cursorIndexOfSilences = _cursor.getColumnIndexOrThrow("silences");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfName_2 = _cursor.getColumnIndexOrThrow("owner_name");
      final int _cursorIndexOfMobiles = _cursor.getColumnIndexOrThrow("mobiles");
      final int _cursorIndexOfUuid_3 = _cursor.getColumnIndexOrThrow("position_uuid");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
      final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("endTime");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfAccuracy = _cursor.getColumnIndexOrThrow("accuracy");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final Locator _result;
      // moveToFirst fails on an empty result, which is how an unknown uuid reaches the null
      // branch.
      if(_cursor.moveToFirst()) {
        final Friend _tmpOwner;
        if (! (_cursor.isNull(_cursorIndexOfUuid_1) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfAvatarUrl) && _cursor.isNull(_cursorIndexOfAlias_1))) {
          _tmpOwner = new Friend();
          _tmpOwner.uuid = _cursor.getString(_cursorIndexOfUuid_1);
          _tmpOwner.name = _cursor.getString(_cursorIndexOfName);
          _tmpOwner.avatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
          _tmpOwner.alias = _cursor.getString(_cursorIndexOfAlias_1);
        }  else  {
          _tmpOwner = null;
        }
        final Device _tmpDevice;
        if (! (_cursor.isNull(_cursorIndexOfPid) && _cursor.isNull(_cursorIndexOfUuid_2) && _cursor.isNull(_cursorIndexOfName_1) && _cursor.isNull(_cursorIndexOfAvatar) && _cursor.isNull(_cursorIndexOfSn) && _cursor.isNull(_cursorIndexOfImei) && _cursor.isNull(_cursorIndexOfOnline) && _cursor.isNull(_cursorIndexOfShutdown) && _cursor.isNull(_cursorIndexOfBattery) && _cursor.isNull(_cursorIndexOfAcc) && _cursor.isNull(_cursorIndexOfSignal) && _cursor.isNull(_cursorIndexOfMode) && _cursor.isNull(_cursorIndexOfTrackTime) && _cursor.isNull(_cursorIndexOfAlertShake) && _cursor.isNull(_cursorIndexOfAlertDismantle) && _cursor.isNull(_cursorIndexOfAlertShift) && _cursor.isNull(_cursorIndexOfAlertMode) && _cursor.isNull(_cursorIndexOfAlertAccPoweroff) && _cursor.isNull(_cursorIndexOfAlertLowPower) && _cursor.isNull(_cursorIndexOfCountryCode) && _cursor.isNull(_cursorIndexOfPhoneNumber) && _cursor.isNull(_cursorIndexOfExpireTime) && _cursor.isNull(_cursorIndexOfSilenceOpen) && _cursor.isNull(_cursorIndexOfSilences) && _cursor.isNull(_cursorIndexOfUrl) && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfName_2) && _cursor.isNull(_cursorIndexOfMobiles) && _cursor.isNull(_cursorIndexOfUuid_3) && _cursor.isNull(_cursorIndexOfLongitude) && _cursor.isNull(_cursorIndexOfLatitude) && _cursor.isNull(_cursorIndexOfCreateTime) && _cursor.isNull(_cursorIndexOfStartTime) && _cursor.isNull(_cursorIndexOfEndTime) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfAccuracy) && _cursor.isNull(_cursorIndexOfVersion))) {
          _tmpDevice = new Device();
          _tmpDevice.pid = _cursor.getInt(_cursorIndexOfPid);
          _tmpDevice.uuid = _cursor.getString(_cursorIndexOfUuid_2);
          _tmpDevice.name = _cursor.getString(_cursorIndexOfName_1);
          _tmpDevice.avatar = _cursor.getString(_cursorIndexOfAvatar);
          _tmpDevice.sn = _cursor.getString(_cursorIndexOfSn);
          _tmpDevice.imei = _cursor.getString(_cursorIndexOfImei);
          _tmpDevice.online = _cursor.getInt(_cursorIndexOfOnline);
          _tmpDevice.shutdown = _cursor.getInt(_cursorIndexOfShutdown);
          _tmpDevice.battery = _cursor.getInt(_cursorIndexOfBattery);
          _tmpDevice.acc = _cursor.getInt(_cursorIndexOfAcc);
          _tmpDevice.signal = _cursor.getInt(_cursorIndexOfSignal);
          _tmpDevice.mode = _cursor.getInt(_cursorIndexOfMode);
          _tmpDevice.trackTime = _cursor.getLong(_cursorIndexOfTrackTime);
          _tmpDevice.alertShake = Converters.parseAlerts(_cursor.getString(_cursorIndexOfAlertShake));
          _tmpDevice.alertDismantle = Converters.parseAlerts(_cursor.getString(_cursorIndexOfAlertDismantle));
          _tmpDevice.alertShift = Converters.parseAlerts(_cursor.getString(_cursorIndexOfAlertShift));
          _tmpDevice.alertMode = Converters.parseAlerts(_cursor.getString(_cursorIndexOfAlertMode));
          _tmpDevice.alertAccPoweroff = Converters.parseAlerts(_cursor.getString(_cursorIndexOfAlertAccPoweroff));
          _tmpDevice.alertLowPower = Converters.parseAlerts(_cursor.getString(_cursorIndexOfAlertLowPower));
          final Mobile _tmpMobile;
          if (! (_cursor.isNull(_cursorIndexOfCountryCode) && _cursor.isNull(_cursorIndexOfPhoneNumber) && _cursor.isNull(_cursorIndexOfExpireTime))) {
            _tmpMobile = new Mobile();
            _tmpMobile.countryCode = _cursor.getString(_cursorIndexOfCountryCode);
            _tmpMobile.phoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
            _tmpMobile.expireTime = _cursor.getLong(_cursorIndexOfExpireTime);
          }  else  {
            _tmpMobile = null;
          }
          _tmpDevice.mobile = _tmpMobile;
          final SilenceTime _tmpSilenceTime;
          if (! (_cursor.isNull(_cursorIndexOfSilenceOpen) && _cursor.isNull(_cursorIndexOfSilences))) {
            _tmpSilenceTime = new SilenceTime();
            _tmpSilenceTime.silenceOpen = _cursor.getInt(_cursorIndexOfSilenceOpen);
            _tmpSilenceTime.silences = Converters.parseSilences(_cursor.getString(_cursorIndexOfSilences));
          }  else  {
            _tmpSilenceTime = null;
          }
          _tmpDevice.silenceTime = _tmpSilenceTime;
          final Binding _tmpBinding;
          if (! (_cursor.isNull(_cursorIndexOfUrl))) {
            _tmpBinding = new Binding();
            _tmpBinding.url = _cursor.getString(_cursorIndexOfUrl);
          }  else  {
            _tmpBinding = null;
          }
          _tmpDevice.binding = _tmpBinding;
          final Sleeping _tmpSleeping;
          if (! (_cursor.isNull(_cursorIndexOfStatus))) {
            _tmpSleeping = new Sleeping();
            _tmpSleeping.status = _cursor.getInt(_cursorIndexOfStatus);
          }  else  {
            _tmpSleeping = null;
          }
          _tmpDevice.sleeping = _tmpSleeping;
          final Owner _tmpOwner_1;
          if (! (_cursor.isNull(_cursorIndexOfName_2) && _cursor.isNull(_cursorIndexOfMobiles))) {
            _tmpOwner_1 = new Owner();
            _tmpOwner_1.name = _cursor.getString(_cursorIndexOfName_2);
            _tmpOwner_1.mobiles = Converters.parseMobiles(_cursor.getString(_cursorIndexOfMobiles));
          }  else  {
            _tmpOwner_1 = null;
          }
          _tmpDevice.owner = _tmpOwner_1;
          final Position _tmpPosition;
          if (! (_cursor.isNull(_cursorIndexOfUuid_3) && _cursor.isNull(_cursorIndexOfLongitude) && _cursor.isNull(_cursorIndexOfLatitude) && _cursor.isNull(_cursorIndexOfCreateTime) && _cursor.isNull(_cursorIndexOfStartTime) && _cursor.isNull(_cursorIndexOfEndTime) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfAccuracy))) {
            _tmpPosition = new Position();
            _tmpPosition.uuid = _cursor.getString(_cursorIndexOfUuid_3);
            _tmpPosition.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
            _tmpPosition.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
            _tmpPosition.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
            _tmpPosition.startTime = _cursor.getLong(_cursorIndexOfStartTime);
            _tmpPosition.endTime = _cursor.getLong(_cursorIndexOfEndTime);
            _tmpPosition.type = _cursor.getInt(_cursorIndexOfType);
            _tmpPosition.accuracy = _cursor.getFloat(_cursorIndexOfAccuracy);
          }  else  {
            _tmpPosition = null;
          }
          _tmpDevice.position = _tmpPosition;
          final Firmware _tmpFirmware;
          if (! (_cursor.isNull(_cursorIndexOfVersion))) {
            _tmpFirmware = new Firmware();
            _tmpFirmware.version = _cursor.getString(_cursorIndexOfVersion);
          }  else  {
            _tmpFirmware = null;
          }
          _tmpDevice.firmware = _tmpFirmware;
        }  else  {
          _tmpDevice = null;
        }
        _result = new Locator();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.uuid = _cursor.getString(_cursorIndexOfUuid);
        _result.alias = _cursor.getString(_cursorIndexOfAlias);
        _result.safeRegions = Converters.parseSafeRegions(_cursor.getString(_cursorIndexOfSafeRegions));
        _result.alarmPhone = Converters.parseMobiles(_cursor.getString(_cursorIndexOfAlarmPhone));
        _result.owner = _tmpOwner;
        _result.device = _tmpDevice;
      } else {
        // No row for the uuid, so callers get null rather than an exception.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The statement holds the bound uuid until release returns it to the pool.
      _statement.release();
    }
  }

  // Looks up a locator by the IMEI of its device.
  @Override
  public Locator findByName(String imei) {
    // imei is one of the flattened device columns (column 15). Only locators stored with a Device
    // whose imei was set can match; a Locator with no Device has NULL there and is never found.
    final String _sql = "SELECT * FROM locators WHERE imei=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null imei binds NULL, and imei=NULL matches nothing, so the result is null.
    if (imei == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, imei);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
      final int _cursorIndexOfAlias = _cursor.getColumnIndexOrThrow("alias");
      final int _cursorIndexOfSafeRegions = _cursor.getColumnIndexOrThrow("safeRegions");
      final int _cursorIndexOfAlarmPhone = _cursor.getColumnIndexOrThrow("alarmPhone");
      final int _cursorIndexOfUuid_1 = _cursor.getColumnIndexOrThrow("friend_uuid");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("friend_name");
      final int _cursorIndexOfAvatarUrl = _cursor.getColumnIndexOrThrow("avatarUrl");
      final int _cursorIndexOfAlias_1 = _cursor.getColumnIndexOrThrow("friend_alias");
      final int _cursorIndexOfPid = _cursor.getColumnIndexOrThrow("pid");
      final int _cursorIndexOfUuid_2 = _cursor.getColumnIndexOrThrow("device_uuid");
      final int _cursorIndexOfName_1 = _cursor.getColumnIndexOrThrow("device_name");
      final int _cursorIndexOfAvatar = _cursor.getColumnIndexOrThrow("avatar");
      final int _cursorIndexOfSn = _cursor.getColumnIndexOrThrow("sn");
      final int _cursorIndexOfImei = _cursor.getColumnIndexOrThrow("imei");
      final int _cursorIndexOfOnline = _cursor.getColumnIndexOrThrow("online");
      final int _cursorIndexOfShutdown = _cursor.getColumnIndexOrThrow("shutdown");
      final int _cursorIndexOfBattery = _cursor.getColumnIndexOrThrow("battery");
      final int _cursorIndexOfAcc = _cursor.getColumnIndexOrThrow("acc");
      final int _cursorIndexOfSignal = _cursor.getColumnIndexOrThrow("signal");
      final int _cursorIndexOfMode = _cursor.getColumnIndexOrThrow("mode");
      final int _cursorIndexOfTrackTime = _cursor.getColumnIndexOrThrow("trackTime");
      final int _cursorIndexOfAlertShake = _cursor.getColumnIndexOrThrow("alertShake");
      final int _cursorIndexOfAlertDismantle = _cursor.getColumnIndexOrThrow("alertDismantle");
      final int _cursorIndexOfAlertShift = _cursor.getColumnIndexOrThrow("alertShift");
      final int _cursorIndexOfAlertMode = _cursor.getColumnIndexOrThrow("alertMode");
      final int _cursorIndexOfAlertAccPoweroff = _cursor.getColumnIndexOrThrow("alertAccPoweroff");
      final int _cursorIndexOfAlertLowPower = _cursor.getColumnIndexOrThrow("alertLowPower");
      final int _cursorIndexOfCountryCode = _cursor.getColumnIndexOrThrow("countryCode");
      final int _cursorIndexOfPhoneNumber = _cursor.getColumnIndexOrThrow("phoneNumber");
      final int _cursorIndexOfExpireTime = _cursor.getColumnIndexOrThrow("expireTime");
      final int _cursorIndexOfSilenceOpen = _cursor.getColumnIndexOrThrow("silenceOpen");
      final int _cursorIndexOfSilences = _cursor.getColumnIndexOrThrow("silences");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfName_2 = _cursor.getColumnIndexOrThrow("owner_name");
      final int _cursorIndexOfMobiles = _cursor.getColumnIndexOrThrow("mobiles");
      final int _cursorIndexOfUuid_3 = _cursor.getColumnIndexOrThrow("position_uuid");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
      final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("endTime");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfAccuracy = _cursor.getColumnIndexOrThrow("accuracy");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final Locator _result;
      // If several locators share an imei, only the first returned row is mapped; the query sets
      // no order.
      if(_cursor.moveToFirst()) {
        final Friend _tmpOwner;
        if (! (_cursor.isNull(_cursorIndexOfUuid_1) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfAvatarUrl) && _cursor.isNull(_cursorIndexOfAlias_1))) {
          _tmpOwner = new Friend();
          _tmpOwner.uuid = _cursor.getString(_cursorIndexOfUuid_1);
          _tmpOwner.name = _cursor.getString(_cursorIndexOfName);
          _tmpOwner.avatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
          _tmpOwner.alias = _cursor.getString(_cursorIndexOfAlias_1);
        }  else  {
          _tmpOwner = null;
        }
        final Device _tmpDevice;
        // The row is mapped by the same code as the other queries. A row found by imei has a
        // non-NULL imei column, so this Device test always passes here.
        if (! (_cursor.isNull(_cursorIndexOfPid) && _cursor.isNull(_cursorIndexOfUuid_2) && _cursor.isNull(_cursorIndexOfName_1) && _cursor.isNull(_cursorIndexOfAvatar) && _cursor.isNull(_cursorIndexOfSn) && _cursor.isNull(_cursorIndexOfImei) && _cursor.isNull(_cursorIndexOfOnline) && _cursor.isNull(_cursorIndexOfShutdown) && _cursor.isNull(_cursorIndexOfBattery) && _cursor.isNull(_cursorIndexOfAcc) && _cursor.isNull(_cursorIndexOfSignal) && _cursor.isNull(_cursorIndexOfMode) && _cursor.isNull(_cursorIndexOfTrackTime) && _cursor.isNull(_cursorIndexOfAlertShake) && _cursor.isNull(_cursorIndexOfAlertDismantle) && _cursor.isNull(_cursorIndexOfAlertShift) && _cursor.isNull(_cursorIndexOfAlertMode) && _cursor.isNull(_cursorIndexOfAlertAccPoweroff) && _cursor.isNull(_cursorIndexOfAlertLowPower) && _cursor.isNull(_cursorIndexOfCountryCode) && _cursor.isNull(_cursorIndexOfPhoneNumber) && _cursor.isNull(_cursorIndexOfExpireTime) && _cursor.isNull(_cursorIndexOfSilenceOpen) && _cursor.isNull(_cursorIndexOfSilences) && _cursor.isNull(_cursorIndexOfUrl) && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfName_2) && _cursor.isNull(_cursorIndexOfMobiles) && _cursor.isNull(_cursorIndexOfUuid_3) && _cursor.isNull(_cursorIndexOfLongitude) && _cursor.isNull(_cursorIndexOfLatitude) && _cursor.isNull(_cursorIndexOfCreateTime) && _cursor.isNull(_cursorIndexOfStartTime) && _cursor.isNull(_cursorIndexOfEndTime) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfAccuracy) && _cursor.isNull(_cursorIndexOfVersion))) {
          _tmpDevice = new Device();
          _tmpDevice.pid = _cursor.getInt(_cursorIndexOfPid);
          _tmpDevice.uuid = _cursor.getString(_cursorIndexOfUuid_2);
          _tmpDevice.name = _cursor.getString(_cursorIndexOfName_1);
          _tmpDevice.avatar = _cursor.getString(_cursorIndexOfAvatar);
          _tmpDevice.sn = _cursor.getString(_cursorIndexOfSn);
          _tmpDevice.imei = _cursor.getString(_cursorIndexOfImei);
          _tmpDevice.online = _cursor.getInt(_cursorIndexOfOnline);
          _tmpDevice.shutdown = _cursor.getInt(_cursorIndexOfShutdown);
          _tmpDevice.battery = _cursor.getInt(_cursorIndexOfBattery);
          _tmpDevice.acc = _cursor.getInt(_cursorIndexOfAcc);
          _tmpDevice.signal = _cursor.getInt(_cursorIndexOfSignal);
          _tmpDevice.mode = _cursor.getInt(_cursorIndexOfMode);
          _tmpDevice.trackTime = _cursor.getLong(_cursorIndexOfTrackTime);
          _tmpDevice.alertShake = Converters.parseAlerts(_cursor.getString(_cursorIndexOfAlertShake));
          _tmpDevice.alertDismantle = Converters.parseAlerts(_cursor.getString(_cursorIndexOfAlertDismantle));
          _tmpDevice.alertShift = Converters.parseAlerts(_cursor.getString(_cursorIndexOfAlertShift));
          _tmpDevice.alertMode = Converters.parseAlerts(_cursor.getString(_cursorIndexOfAlertMode));
          _tmpDevice.alertAccPoweroff = Converters.parseAlerts(_cursor.getString(_cursorIndexOfAlertAccPoweroff));
          _tmpDevice.alertLowPower = Converters.parseAlerts(_cursor.getString(_cursorIndexOfAlertLowPower));
          final Mobile _tmpMobile;
          if (! (_cursor.isNull(_cursorIndexOfCountryCode) && _cursor.isNull(_cursorIndexOfPhoneNumber) && _cursor.isNull(_cursorIndexOfExpireTime))) {
            _tmpMobile = new Mobile();
            _tmpMobile.countryCode = _cursor.getString(_cursorIndexOfCountryCode);
            _tmpMobile.phoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
            _tmpMobile.expireTime = _cursor.getLong(_cursorIndexOfExpireTime);
          }  else  {
            _tmpMobile = null;
          }
          _tmpDevice.mobile = _tmpMobile;
          final SilenceTime _tmpSilenceTime;
          if (! (_cursor.isNull(_cursorIndexOfSilenceOpen) && _cursor.isNull(_cursorIndexOfSilences))) {
            _tmpSilenceTime = new SilenceTime();
            _tmpSilenceTime.silenceOpen = _cursor.getInt(_cursorIndexOfSilenceOpen);
            _tmpSilenceTime.silences = Converters.parseSilences(_cursor.getString(_cursorIndexOfSilences));
          }  else  {
            _tmpSilenceTime = null;
          }
          _tmpDevice.silenceTime = _tmpSilenceTime;
          final Binding _tmpBinding;
          if (! (_cursor.isNull(_cursorIndexOfUrl))) {
            _tmpBinding = new Binding();
            _tmpBinding.url = _cursor.getString(_cursorIndexOfUrl);
          }  else  {
            _tmpBinding = null;
          }
          _tmpDevice.binding = _tmpBinding;
          final Sleeping _tmpSleeping;
          if (! (_cursor.isNull(_cursorIndexOfStatus))) {
            _tmpSleeping = new Sleeping();
            _tmpSleeping.status = _cursor.getInt(_cursorIndexOfStatus);
          }  else  {
            _tmpSleeping = null;
          }
          _tmpDevice.sleeping = _tmpSleeping;
          final Owner _tmpOwner_1;
          if (! (_cursor.isNull(_cursorIndexOfName_2) && _cursor.isNull(_cursorIndexOfMobiles))) {
            _tmpOwner_1 = new Owner();
            _tmpOwner_1.name = _cursor.getString(_cursorIndexOfName_2);
            _tmpOwner_1.mobiles = Converters.parseMobiles(_cursor.getString(_cursorIndexOfMobiles));
          }  else  {
            _tmpOwner_1 = null;
          }
          _tmpDevice.owner = _tmpOwner_1;
          final Position _tmpPosition;
          if (! (_cursor.isNull(_cursorIndexOfUuid_3) && _cursor.isNull(_cursorIndexOfLongitude) && _cursor.isNull(_cursorIndexOfLatitude) && _cursor.isNull(_cursorIndexOfCreateTime) && _cursor.isNull(_cursorIndexOfStartTime) && _cursor.isNull(_cursorIndexOfEndTime) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfAccuracy))) {
            _tmpPosition = new Position();
            _tmpPosition.uuid = _cursor.getString(_cursorIndexOfUuid_3);
            _tmpPosition.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
            _tmpPosition.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
            _tmpPosition.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
            _tmpPosition.startTime = _cursor.getLong(_cursorIndexOfStartTime);
            _tmpPosition.endTime = _cursor.getLong(_cursorIndexOfEndTime);
            _tmpPosition.type = _cursor.getInt(_cursorIndexOfType);
            _tmpPosition.accuracy = _cursor.getFloat(_cursorIndexOfAccuracy);
          }  else  {
            _tmpPosition = null;
          }
          _tmpDevice.position = _tmpPosition;
          final Firmware _tmpFirmware;
          if (! (_cursor.isNull(_cursorIndexOfVersion))) {
            _tmpFirmware = new Firmware();
            _tmpFirmware.version = _cursor.getString(_cursorIndexOfVersion);
          }  else  {
            _tmpFirmware = null;
          }
          _tmpDevice.firmware = _tmpFirmware;
        }  else  {
          _tmpDevice = null;
        }
        _result = new Locator();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.uuid = _cursor.getString(_cursorIndexOfUuid);
        _result.alias = _cursor.getString(_cursorIndexOfAlias);
        _result.safeRegions = Converters.parseSafeRegions(_cursor.getString(_cursorIndexOfSafeRegions));
        _result.alarmPhone = Converters.parseMobiles(_cursor.getString(_cursorIndexOfAlarmPhone));
        _result.owner = _tmpOwner;
        _result.device = _tmpDevice;
      } else {
        // No locator with that imei gives null.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Released in finally with the cursor, as in getAll and findByUuid.
      _statement.release();
    }
  }
}
