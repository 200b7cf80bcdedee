/*
 * Exercises the travel content provider through a ContentResolver: saving by uuid through
 * TravelDao, bulk insert counts, batch back references, and rollback of a failed batch. Every test
 * registers the provider first, and count() reads the row total through the same resolver.
 */
package com.wellelio.nutale.provider;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;

import com.wellelio.nutale.AppTestBase;
import com.wellelio.nutale.db.entity.Position;
import com.wellelio.nutale.db.entity.Travel;
import com.wellelio.nutale.provider.NutaleContract.TravelColumns;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

public class DataContentProviderTest extends AppTestBase {

    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Registers the provider under its authority so that the resolver sends travel URIs to it.
        Robolectric.setupContentProvider(DataContentProvider.class, NutaleContract.AUTHORITY);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private int count() {
        // Counts every travel row, with no selection.
        try (Cursor cursor = resolver.query(TravelColumns.TRAVEL_CONTENT_URI, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    private static ContentValues travel(String uuid) {
        // The fewest columns a travel row is given here: a uuid and an empty locations JSON array.
        ContentValues values = new ContentValues();
        values.put(TravelColumns.UUID, uuid);
        values.put(TravelColumns.LOCATIONS, "[]");
        return values;
    }

    @Test
    public void travelsAreSavedFoundAndDeleted() {
        Travel travel = new Travel();
        travel.uuid = "t1";
        travel.startTime = 100;
        travel.endTime = 200;
        travel.length = 5;
        travel.locations = new ArrayList<>();
        travel.locations.add(new Position(150, 31.2, 121.5));
        TravelDao.getInstance().save(travel);
        travel.length = 7;
        // Saving the same uuid a second time updates the row, as the length of 7 and the single
        // row checked below show.
        TravelDao.getInstance().save(travel);

        Travel found = TravelDao.getInstance().findByUuid("t1");
        assertEquals(7, found.length);
        assertEquals(121.5, found.locations.get(0).longitude, 0);
        assertEquals(1, count());
        // After deleteAll, the uuid is no longer found.
        TravelDao.getInstance().deleteAll();
        assertNull(TravelDao.getInstance().findByUuid("t1"));
    }

    @Test
    public void bulkInsertReturnsTheRowCount() {
        // bulkInsert returns the number of rows it inserted, here 2.
        assertEquals(2, resolver.bulkInsert(TravelColumns.TRAVEL_CONTENT_URI,
                new ContentValues[]{travel("a"), travel("b")}));
        assertEquals(2, count());
    }

    @Test
    public void batchBackReferencesSeeEarlierResults() throws Exception {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newInsert(TravelColumns.TRAVEL_CONTENT_URI)
                .withValues(travel("first")).build());
        operations.add(ContentProviderOperation.newInsert(TravelColumns.TRAVEL_CONTENT_URI)
                .withValues(travel("second")).withValueBackReference(TravelColumns.LENGTH, 0).build());
        ContentProviderResult[] results = resolver.applyBatch(NutaleContract.AUTHORITY, operations);

        assertEquals(2, results.length);
        // The inserted row's id is the last segment of the returned URI.
        long firstId = Long.parseLong(results[0].uri.getLastPathSegment());
        try (Cursor cursor = resolver.query(TravelColumns.TRAVEL_CONTENT_URI, null,
                TravelColumns.UUID + " = ?", new String[]{"second"}, null)) {
            cursor.moveToFirst();
            assertEquals(firstId, cursor.getLong(cursor.getColumnIndex(TravelColumns.LENGTH)));
        }
    }

    @Test
    public void aFailedBatchIsReportedAndLeavesNoRows() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newInsert(TravelColumns.TRAVEL_CONTENT_URI)
                .withValues(travel("first")).build());
        operations.add(ContentProviderOperation.newDelete(TravelColumns.TRAVEL_CONTENT_URI)
                .withExpectedCount(2).build());
        try {
            resolver.applyBatch(NutaleContract.AUTHORITY, operations);
            fail();
        } catch (Exception e) {
            assertEquals(OperationApplicationException.class, e.getClass());
        }
        // No rows remain, so the insert that had already run was rolled back with the failing
        // delete.
        assertEquals(0, count());
    }
}
