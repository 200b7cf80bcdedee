/*
 * Process-wide holder that opens the Room database file "nutale" once, on a background thread, and
 * reports readiness through LiveData. Only the first init call starts the work. getDatabase
 * returns null until the background build has assigned the field. The initialized value goes from
 * false to true once that assignment is done.
 */
package com.wellelio.nutale.db;

import android.annotation.SuppressLint;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.persistence.room.Room;
import android.content.Context;
import android.os.AsyncTask;

import java.util.concurrent.atomic.AtomicBoolean;

public class DatabaseHolder {
    private static DatabaseHolder instance;
    private static final Object LOCK = new Object();
    private AppDatabase database;

    // true until init() has been called for the first time
    private final AtomicBoolean initPending = new AtomicBoolean(true);
    /**
     * This has no value until init runs. It then holds false while the database is opening and
     * true afterwards.
     */
    private final MutableLiveData<Boolean> initialized = new MutableLiveData<>();

    public static synchronized DatabaseHolder getInstance()
    {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new DatabaseHolder();
                }
            }
        }
        return instance;
    }

    public LiveData<Boolean> getInitialized() {
        return initialized;
    }

    public AppDatabase getDatabase()
    {
        return database;
    }

    @SuppressLint("StaticFieldLeak")
    public void init(Context context) {
        // compareAndSet turns later or concurrent calls into no-ops, so only one build task is
        // ever started.
        if (initPending.compareAndSet(true, false)) {
            // LiveData.setValue must run on the main thread, so init has to be called from it.
            initialized.setValue(false);

            // opens the database off the main thread
            new AsyncTask<Context, Void, Void>() {
                @Override
                protected Void doInBackground(Context... params) {
                    database = Room.databaseBuilder(params[0].getApplicationContext(),
                            AppDatabase.class, "nutale").allowMainThreadQueries().build();
                    return null;
                }

                @Override
                protected void onPostExecute(Void dummy) {
                    // onPostExecute runs on the main thread after doInBackground has assigned
                    // database. An observer that sees true can then get a non-null result from
                    // getDatabase().
                    initialized.setValue(true);
                }
            }.execute(context.getApplicationContext());
        }
    }
}
