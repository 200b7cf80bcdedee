/*
 * Exposes the Locator table to the UI: a LiveData list that follows the database once the shared
 * DatabaseHolder reports it is initialized, synchronous lookups by uuid or name, and writes and
 * deletes run in AsyncTask background work. Every method fetches the database from DatabaseHolder
 * when it runs, and does nothing or returns null or false while that database is still null. The
 * constructor wires the list to the holder's initialized flag before asking the holder to init, so
 * the list switches to real rows whenever that flag turns true.
 */
package com.wellelio.nutale.ui.viewmodel;

import android.annotation.SuppressLint;
import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;
import android.os.AsyncTask;

import com.wellelio.nutale.db.AppDatabase;
import com.wellelio.nutale.db.DatabaseHolder;
import com.wellelio.nutale.db.dao.LocatorDao;
import com.wellelio.nutale.db.entity.Locator;

import java.util.List;

public class LocatorViewModel extends AndroidViewModel {

    /**
     * Static and shared by every instance; it stands in for the list while the database is not
     * ready, so observers receive null.
     */
    private static final MutableLiveData<List<Locator>> emptyLiveData = new MutableLiveData<>();

    private LiveData<Locator> locatorLiveData;

    private LiveData<List<Locator>> allLocators;

    public LocatorViewModel(Application application) {
        super(application);
        // LiveData.setValue must run on the main thread, so instances have to be created there;
        // resetting to null makes the not-ready branch emit null.
        emptyLiveData.setValue(null);
        final DatabaseHolder holder = DatabaseHolder.getInstance();
        // switchMap drops the previous source each time initialized changes: true subscribes to
        // observeAll, false falls back to emptyLiveData.
        allLocators = Transformations.switchMap(holder.getInitialized(), initialized -> {
            if (initialized) {
                return holder.getDatabase().locatorDao().observeAll();
            } else {
                return emptyLiveData;
            }
        });
        // Init is requested only when no database exists yet; if the holder already has one, the
        // switchMap alone picks up its rows.
        if (holder.getDatabase() == null) {
            holder.init(getApplication());
        }
    }

    /**
     * Runs the full getAll query on the calling thread; a missing database yields false, not true.
     */
    public boolean isLocatorTableEmpty() {
        final AppDatabase database = DatabaseHolder.getInstance().getDatabase();
        return database != null && database.locatorDao().getAll().isEmpty();
    }

    /**
     * Each call with a database replaces the stored LiveData; without one it returns what the
     * previous call stored, or null on the first call.
     */
    public LiveData<Locator> observeLocator(String uuid) {
        final AppDatabase database = DatabaseHolder.getInstance().getDatabase();
        if (database != null) {
            locatorLiveData = database.locatorDao().observeByUuid(uuid);
        }
        return locatorLiveData;
    }

    /**
     * This lookup and findLocatorByName query on the calling thread and return null when the
     * database is missing.
     */
    public Locator getLocator(String uuid) {
        final AppDatabase database = DatabaseHolder.getInstance().getDatabase();
        return database != null ? database.locatorDao().findByUuid(uuid) : null;
    }

    public Locator findLocatorByName(String deviceName) {
        final AppDatabase database = DatabaseHolder.getInstance().getDatabase();
        return database != null ? database.locatorDao().findByName(deviceName) : null;
    }

    public LiveData<List<Locator>> getAllLocators() {
        return allLocators;
    }

    @SuppressLint("StaticFieldLeak")
    public void saveLocator(Locator locator) {
        if (locator != null) {
            new AsyncTask<Locator, Void, Void>() {
                @Override
                protected Void doInBackground(Locator... locators) {
                    Locator locator = locators[0];
                    final AppDatabase database = DatabaseHolder.getInstance().getDatabase();
                    if (database != null) {
                        // Copying the stored row's id onto the caller's object makes insert write
                        // it with that id instead of the one it arrived with; the passed Locator
                        // is changed in place.
                        Locator old = database.locatorDao().findByUuid(locator.uuid);
                        if (old != null) {
                            locator.id = old.id;
                        }
                        database.locatorDao().insert(locator);
                    }
                    return null;
                }
            }.execute(locator);
        }
    }

    /**
     * Each locator gets its own background task; null entries are skipped by saveLocator, while a
     * null list throws NullPointerException.
     */
    public void saveLocators(List<Locator> locators) {
        for (Locator locator : locators) {
            saveLocator(locator);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public void deleteLocator(Locator locator) {
        if (locator != null) {
            new AsyncTask<Locator, Void, Void>() {
                @Override
                protected Void doInBackground(Locator... locators) {
                    Locator locator = locators[0];
                    final AppDatabase database = DatabaseHolder.getInstance().getDatabase();
                    if (database != null) {
                        database.locatorDao().delete(locator);
                    }
                    return null;
                }
            }.execute(locator);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public void deleteAllLocators() {
        // Reads every row and deletes them one call at a time on the background thread; an empty
        // or null result deletes nothing.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                final AppDatabase database = DatabaseHolder.getInstance().getDatabase();
                if (database != null) {
                    final LocatorDao locatorDao = database.locatorDao();
                    if (locatorDao != null) {
                        final List<Locator> locators = locatorDao.getAll();
                        if (locators != null && !locators.isEmpty()) {
                            for (Locator locator : locators) {
                                locatorDao.delete(locator);
                            }
                        }
                    }
                }
                return null;
            }
        }.execute();
    }
}
