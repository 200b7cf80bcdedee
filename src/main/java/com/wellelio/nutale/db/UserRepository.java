/*
 * Singleton access to the stored user and to the login checks built on it. getUser asks the
 * DatabaseHolder's database for the user. It returns null while that database is not yet open.
 * isLoggedIn and isTestAccount both work from that result.
 */
package com.wellelio.nutale.db;

import android.content.Context;
import android.text.TextUtils;

import com.wellelio.nutale.R;
import com.wellelio.nutale.db.entity.User;

import timber.log.Timber;

public class UserRepository {
    private static UserRepository instance = null;

    private UserRepository() {
    }

    public static synchronized UserRepository getInstance()
    {
        if (instance == null) {
            instance = new UserRepository();
        }
        return instance;
    }

    public synchronized User getUser()
    {
        User ret = null;

        AppDatabase database = DatabaseHolder.getInstance().getDatabase();
        if (database != null) {
            ret = database.userDao().getUser();
        }

        // A user with an empty token is still returned and only logged at debug level. isLoggedIn
        // then counts that user as logged out.
        if (ret != null && TextUtils.isEmpty(ret.accessToken)) {
            Timber.d("GetUser Token is null.");
        }
        return ret;
    }

    public boolean isLoggedIn() {
        User user = getUser();
        return (user != null && !TextUtils.isEmpty(user.accessToken));
    }

    public boolean isTestAccount(Context context) {
        User user = getUser();
        // The user's name is compared with a string resource. A null context or a missing user
        // gives false.
        return context != null && user != null && context.getString(R.string.name_for_test).equals(user.name);
    }
}
