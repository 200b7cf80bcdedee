/*
 * Declares the Room database whose two abstract accessors supply the user and locator DAOs.
 */
package com.wellelio.nutale.db;

import android.arch.persistence.room.RoomDatabase;

import com.wellelio.nutale.db.dao.LocatorDao;
import com.wellelio.nutale.db.dao.UserDao;

public abstract class AppDatabase extends RoomDatabase {
    public abstract UserDao userDao();
    public abstract LocatorDao locatorDao();
}
