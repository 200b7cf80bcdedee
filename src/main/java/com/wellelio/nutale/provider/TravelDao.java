/*
 * Stores and loads Travel records in the travel table through the ContentAccess methods, keyed by
 * uuid. save performs an upsert: it looks the uuid up with findByUuid, then inserts or updates.
 * toContentValues and fromCursor convert between Travel fields and columns, keeping locations as a
 * JSON string. getInstance hands out one shared instance.
 */
package com.wellelio.nutale.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.wellelio.nutale.JsonParser;
import com.wellelio.nutale.db.entity.Travel;
import com.wellelio.nutale.provider.NutaleContract.TravelColumns;

public class TravelDao extends ContentAccess {

    /**
     * uuid, user_id and _id are not read back, so fromCursor fills only the times, length and
     * locations.
     */
    public static final String[] PROJECTION = new String[]{
            TravelColumns.START_TIME,
            TravelColumns.END_TIME,
            TravelColumns.LENGTH,
            TravelColumns.LOCATIONS
    };

    private static TravelDao instance;

    public static TravelDao getInstance() {
        if (instance == null) {
            instance = new TravelDao();
        }
        return instance;
    }

    @Override
    protected Uri getContentUri() {
        return TravelColumns.TRAVEL_CONTENT_URI;
    }

    public Travel findByUuid(String uuid) {
        // A null or empty uuid returns null without querying.
        if (TextUtils.isEmpty(uuid)) {
            return null;
        }

        Travel travel = null;
        Cursor cursor = query(PROJECTION, TravelColumns.UUID + " = ?", new String[]{uuid}, null);
        if (cursor != null) {
            try {
                // Only the first matching row is read when several share the uuid, and the cursor
                // is closed either way.
                if (cursor.moveToFirst()) {
                    travel = fromCursor(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return travel;
    }

    public void save(Travel travel) {
        // An empty uuid makes findByUuid return null, so such a Travel is always inserted as a new
        // row.
        Travel exist = findByUuid(travel.uuid);
        if (exist == null) {
            insert(toContentValues(travel));
        } else {
            update(toContentValues(travel), TravelColumns.UUID + " = ?", new String[]{travel.uuid});
        }
    }

    public void deleteAll() {
        delete(null, null);
    }

    public Travel fromCursor(Cursor c) {
        Travel travel = new Travel();

        travel.startTime = c.getLong(c.getColumnIndex(TravelColumns.START_TIME));
        travel.endTime = c.getLong(c.getColumnIndex(TravelColumns.END_TIME));
        travel.length = c.getInt(c.getColumnIndex(TravelColumns.LENGTH));
        // A null or empty locations column leaves travel.locations at its default.
        String positionsStr = c.getString(c.getColumnIndex(TravelColumns.LOCATIONS));
        if (!TextUtils.isEmpty(positionsStr)) {
            travel.locations = JsonParser.parsePositions(positionsStr);
        }
        return travel;
    }


    private ContentValues toContentValues(Travel travel) {
        ContentValues cv = new ContentValues();
        // Every row gets the same fixed user id.
        cv.put(TravelColumns.USER_ID, "demo_user");
        cv.put(TravelColumns.UUID, travel.uuid);
        cv.put(TravelColumns.START_TIME, travel.startTime);
        cv.put(TravelColumns.END_TIME, travel.endTime);
        cv.put(TravelColumns.LENGTH, travel.length);
        // locations is always put, because DataContentProvider.insert requires that key; it is
        // stored as Gson JSON and read back by JsonParser.parsePositions.
        cv.put(TravelColumns.LOCATIONS, JsonParser.getGson().toJson(travel.locations));
        return cv;
    }
}
