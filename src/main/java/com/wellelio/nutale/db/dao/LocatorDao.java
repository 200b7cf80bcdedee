/*
 * Declares the storage operations for Locator records: insert and delete, lookup by uuid or by
 * name, and a full listing read once or observed as LiveData.
 */
package com.wellelio.nutale.db.dao;

import android.arch.lifecycle.LiveData;

import com.wellelio.nutale.db.entity.Locator;

import java.util.List;

public interface LocatorDao {

    void insert(Locator model);

    void delete(Locator model);

    LiveData<List<Locator>> observeAll();

    List<Locator> getAll();

    Locator findByUuid(String uuid);

    LiveData<Locator> observeByUuid(String uuid);

    Locator findByName(String name);

}
