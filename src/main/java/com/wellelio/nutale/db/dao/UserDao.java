/*
 * Declares storage for User records: insert, delete, lookup by uuid, and a one-off or observed
 * read of the user.
 */
package com.wellelio.nutale.db.dao;

import android.arch.lifecycle.LiveData;

import com.wellelio.nutale.db.entity.User;

public interface UserDao {

    void insert(User model);

    void delete(User model);

    LiveData<User> observeUser();

    User getUser();

    User findByUuid(String uuid);

}
