/*
 * Exposes the single stored User to the UI through LiveData that follows DatabaseHolder's
 * initialized flag, plus save and delete operations. saveUser runs in an AsyncTask and saveUserNow
 * on the calling thread; both copy the stored id for a matching uuid before inserting. Every
 * operation reads the database from DatabaseHolder when it runs and does nothing while it is null.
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
import com.wellelio.nutale.db.dao.UserDao;
import com.wellelio.nutale.db.entity.User;

public class UserViewModel extends AndroidViewModel {

    /**
     * Static and shared by all instances; emits null to observers while the database is not ready,
     * reset in each constructor.
     */
    private static final MutableLiveData<User> emptyLiveData = new MutableLiveData<>();

    private LiveData<User> userLiveData;

    public UserViewModel(Application application) {
        super(application);
        emptyLiveData.setValue(null);
        final DatabaseHolder holder = DatabaseHolder.getInstance();
        // While initialized is false observers receive emptyLiveData's null; once it is true they
        // follow observeUser.
        userLiveData = Transformations.switchMap(holder.getInitialized(), initialized -> {
            if (initialized) {
                return holder.getDatabase().userDao().observeUser();
            } else {
                return emptyLiveData;
            }
        });

        // Init is requested only if no database exists yet; otherwise the switchMap already
        // reflects the holder's state.
        if (holder.getDatabase() == null) {
            holder.init(getApplication());
        }
    }

    public LiveData<User> getUserLiveData() {
        return userLiveData;
    }

    @SuppressLint("StaticFieldLeak")
    public void saveUser(User user) {
        if (user != null) {
            new AsyncTask<User, Void, Void>() {
                @Override
                protected Void doInBackground(User... users) {
                    User user = users[0];
                    final AppDatabase database = DatabaseHolder.getInstance().getDatabase();
                    if (database != null) {
                        final UserDao userDao = database.userDao();
                        if (userDao != null) {
                            // Reusing the stored row's id for the same uuid makes insert write
                            // with that id rather than the object's own; the caller's User is
                            // changed in place.
                            User old = userDao.findByUuid(user.uuid);
                            if (old != null) {
                                user.id = old.id;
                            }
                            userDao.insert(user);
                        }
                    }
                    return null;
                }
            }.execute(user);
        }
    }

    /**
     * Same lookup and insert as saveUser, but it runs on the caller's thread and has finished when
     * it returns.
     */
    public void saveUserNow(User user) {
        if (user != null) {
            final AppDatabase database = DatabaseHolder.getInstance().getDatabase();
            if (database != null) {
                final UserDao userDao = database.userDao();
                if (userDao != null) {
                    User old = userDao.findByUuid(user.uuid);
                    if (old != null) {
                        user.id = old.id;
                    }
                    userDao.insert(user);
                }
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public void deleteUser() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                final AppDatabase database = DatabaseHolder.getInstance().getDatabase();
                if (database != null) {
                    final UserDao userDao = database.userDao();
                    if (userDao != null) {
                        // Deletes only the row getUser returns; nothing happens when it returns
                        // null.
                        final User user = userDao.getUser();
                        if (user != null) {
                            userDao.delete(user);
                        }
                    }
                }
                return null;
            }
        }.execute();
    }
}
