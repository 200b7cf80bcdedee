/*
 * Base for table accessors that send query, insert, update and delete through the application's
 * ContentResolver to the URI that a subclass returns from getContentUri. The context is taken from
 * the application instance when an accessor is constructed, so the application must exist first.
 * The CRUD methods are final, so subclasses vary only the target URI.
 */
package com.wellelio.nutale.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.wellelio.nutale.NutaleApplication;

public abstract class ContentAccess {

    private Context context = NutaleApplication.getInstance().getApplicationContext();

    protected final Cursor query(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return context.getContentResolver().query(getContentUri(), projection, selection, selectionArgs, sortOrder);
    }

    protected final Uri insert(ContentValues values) {
        return context.getContentResolver().insert(getContentUri(), values);
    }

    protected final int update(ContentValues values, String selection, String[] selectionArgs) {
        return context.getContentResolver().update(getContentUri(), values, selection, selectionArgs);
    }

    protected final int delete(String selection, String[] selectionArgs) {
        return context.getContentResolver().delete(getContentUri(), selection, selectionArgs);
    }

    protected abstract Uri getContentUri();

}
