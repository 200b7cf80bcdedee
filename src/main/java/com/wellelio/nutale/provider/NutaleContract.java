/*
 * Holds the names that DataContentProvider and TravelDao share: the provider authority and base
 * URI, the database file name and version, and the travel table's URI, column names and MIME type.
 */
package com.wellelio.nutale.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 工程内容提供者类
 */
public class NutaleContract {

    public static final String AUTHORITY = "com.wellelio.nutale.provider";

    public static final Uri CONTENT_URI = Uri
            .parse("content://" + AUTHORITY);

    public static final String DATABASE_NAME = "nutale.db";
    public static final int DATABASE_VERSION = 1;

    /**
     * 旅程表
     */
    public static final class TravelColumns implements BaseColumns {
        public static final Uri TRAVEL_CONTENT_URI = CONTENT_URI.buildUpon().appendPath(TravelColumns.TABLE_NAME).build();

        public static final String TABLE_NAME = "travel";

        public static final String USER_ID = "user_id";
        public static final String UUID = "uuid";
        public static final String START_TIME = "start_time";
        public static final String END_TIME = "end_time";
        public static final String LENGTH = "length";
        public static final String LOCATIONS = "locations";

        public static final String TYPE = "vnd.android.cursor.dir/vnd.com.wellelio.nutale.provider." + TABLE_NAME;
    }

}
