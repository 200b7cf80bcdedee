/*
 * Serves the travel table of the app's SQLite database through the ContentProvider API. A
 * UriMatcher maps only the travel path under NutaleContract.AUTHORITY, and query, getType, insert,
 * update and delete reject any other URI. Each write notifies observers so that cursors returned
 * by query can reload. bulkInsert and applyBatch wrap their work in one transaction that is rolled
 * back when anything throws. DatabaseHelper opens the database on first use and creates the table
 * then.
 */
package com.wellelio.nutale.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.wellelio.nutale.provider.NutaleContract.TravelColumns;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * 数据表操作工具类
 */
public class DataContentProvider extends ContentProvider {

    private static final String TAG = DataContentProvider.class.getSimpleName();

    private static final UriMatcher uriMatcher;

    private static final int TYPE_TRAVEL = 0x1;

    /**
     * Maps each column a client may name in a projection to the table column; every entry maps to
     * itself, so SQLiteQueryBuilder accepts only these columns.
     */
    private static final HashMap<String, String> projectionMap;

    private DatabaseHelper dbHelper;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // 为UriMatcher增加URI
        uriMatcher.addURI(NutaleContract.AUTHORITY, NutaleContract.TravelColumns.TABLE_NAME, TYPE_TRAVEL);

        projectionMap = new HashMap<String, String>();
        // BaseColumns._ID and TravelColumns._ID are the same inherited constant, _id.
        projectionMap.put(BaseColumns._ID, NutaleContract.TravelColumns._ID);
        projectionMap.put(NutaleContract.TravelColumns.USER_ID, NutaleContract.TravelColumns.USER_ID);
        projectionMap.put(NutaleContract.TravelColumns.UUID, NutaleContract.TravelColumns.UUID);
        projectionMap.put(NutaleContract.TravelColumns.START_TIME, NutaleContract.TravelColumns.START_TIME);
        projectionMap.put(NutaleContract.TravelColumns.END_TIME, NutaleContract.TravelColumns.END_TIME);
        projectionMap.put(NutaleContract.TravelColumns.LENGTH, NutaleContract.TravelColumns.LENGTH);
        projectionMap.put(NutaleContract.TravelColumns.LOCATIONS, NutaleContract.TravelColumns.LOCATIONS);
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper; no database file is opened until the first getReadableDatabase
        // or getWritableDatabase call.
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (uriMatcher.match(uri)) {
            case TYPE_TRAVEL:
                qb.setTables(TravelColumns.TABLE_NAME);
                qb.setProjectionMap(projectionMap);
                // An empty sortOrder becomes null, so the query has no ORDER BY clause instead of
                // an empty one.
                String orderBy = TextUtils.isEmpty(sortOrder) ? null : sortOrder;
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                // No GROUP BY or HAVING is used; selection and its ? arguments are passed through
                // unchanged.
                Cursor cursor = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
                // Ties the cursor to the request URI, so the notifyChange calls made by the write
                // methods reach the cursor's observers.
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                return cursor;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case TYPE_TRAVEL:
                // Every travel URI reports the directory MIME type, since no single-row path is
                // matched.
                return NutaleContract.TravelColumns.TYPE;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override

    public Uri insert(Uri uri, ContentValues values) {
        if (values == null) {
            throw new IllegalArgumentException("Content values can not be empty");
        }
        String checkValuesError = null;
        switch (uriMatcher.match(uri)) {
            case TYPE_TRAVEL:
                // Rows without a locations entry are refused and the other columns are optional; a
                // locations key mapped to null still passes, since only the key is checked.
                if (!values.containsKey(TravelColumns.LOCATIONS)) {
                    checkValuesError = "locations in travel table can't be empty";
                    break;
                }
                break;
            default:
                checkValuesError = "Unknown URI " + uri;
        }
        if (!TextUtils.isEmpty(checkValuesError)) {
            throw new IllegalArgumentException(checkValuesError);
        }

        String tableName = "";
        Uri insertUri = null;
        // Only TYPE_TRAVEL can reach this second match, because any other URI already threw above.
        switch (uriMatcher.match(uri)) {
            case TYPE_TRAVEL:
                tableName = TravelColumns.TABLE_NAME;
                insertUri = TravelColumns.TRAVEL_CONTENT_URI;
                break;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowId = db.insert(tableName, null, values);
        if (rowId > 0) {
            Uri rowUri = ContentUris.withAppendedId(insertUri, rowId);
            // Observers are told about the new row's URI, not the table URI.
            getContext().getContentResolver().notifyChange(rowUri, null);
            return rowUri;
        }
        throw new SQLException("Failed to insert row into " + uri);
    }

    /**
     * 批量插入
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        String tableName = "";
        switch (uriMatcher.match(uri)) {
            case TYPE_TRAVEL:
                tableName = NutaleContract.TravelColumns.TABLE_NAME;
                break;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Each row uses CONFLICT_IGNORE, so a row that breaks a constraint is skipped without
            // error, and the returned count is still values.length rather than the number actually
            // inserted.
            for (ContentValues cv : values) {
                db.insertWithOnConflict(tableName, null, cv, SQLiteDatabase.CONFLICT_IGNORE);
            }
            db.setTransactionSuccessful();
            getContext().getContentResolver().notifyChange(uri, null);
            return values.length;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        throw new SQLException("Failed to insert row into " + uri);
    }

    /**
     * 多个操作在同一事务中执行
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        ContentProviderResult[] results = new ContentProviderResult[operations.size()];
        int index = 0;
        // Operations call back into this provider's insert, update or delete, which get the same
        // database from dbHelper, so their writes join the transaction opened here.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (ContentProviderOperation operation : operations) {
                // results[index] is evaluated before index++, so each result is stored at its
                // operation's own position and back-references see only the earlier results.
                results[index] = operation.apply(this, results, index++);
            }
            db.setTransactionSuccessful();
            // Only the first operation's URI is notified here, on top of the notifications each
            // operation's own insert, update or delete already sent.
            getContext().getContentResolver().notifyChange(operations.get(0).getUri(), null);
        } catch (OperationApplicationException e) {
            e.printStackTrace();
            // Rethrown after logging; finally then ends the transaction without marking it
            // successful, so every operation in the batch is rolled back.
            throw e;
        } finally {
            db.endTransaction();
        }
        return results;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        timber.log.Timber.v("delete >>> " + selection + ", " + Arrays.toString(selectionArgs));
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        switch (uriMatcher.match(uri)) {
            case TYPE_TRAVEL:
                // A null selection deletes every row, which TravelDao.deleteAll relies on.
                count = db.delete(NutaleContract.TravelColumns.TABLE_NAME, selection, selectionArgs);
                // Observers are notified even when no row matched.
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        timber.log.Timber.v("update >>>" + selection + ", " + Arrays.toString(selectionArgs) + ", " + values);
        int count = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case TYPE_TRAVEL:
                // count is the number of rows changed, and observers are notified even when it is
                // 0.
                count = db.update(NutaleContract.TravelColumns.TABLE_NAME, values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return count;
    }

    /**
     * Opens nutale.db at DATABASE_VERSION; onCreate runs only when the database is first created,
     * so schema changes reach existing installs only through a version bump and onUpgrade.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        private Context context;

        private DatabaseHelper(Context context) {
            super(context, NutaleContract.DATABASE_NAME, null, NutaleContract.DATABASE_VERSION);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // _id INTEGER PRIMARY KEY makes _id the SQLite rowid, so the id returned by insert
            // equals _id; no other column is UNIQUE, so CONFLICT_IGNORE in bulkInsert skips only a
            // repeated _id.
            db.execSQL("CREATE TABLE " + TravelColumns.TABLE_NAME + " (" +
                    TravelColumns._ID + " INTEGER PRIMARY KEY," +
                    TravelColumns.USER_ID + " TEXT," +
                    TravelColumns.UUID + " TEXT," +
                    TravelColumns.START_TIME + " INTEGER," +
                    TravelColumns.END_TIME + " INTEGER," +
                    TravelColumns.LENGTH + " INTEGER," +
                    TravelColumns.LOCATIONS + " TEXT" +
                    " );");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

}
