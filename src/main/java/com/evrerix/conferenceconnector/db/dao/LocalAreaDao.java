/*
 * Stores, lists and clears place entries in the "local_area_items" SQLite table. Each public
 * method takes a lock from the shared DbHelper before opening the database, runs one statement
 * inside a transaction, and then closes the transaction and the lock in reverse order in nested
 * finally blocks. toContentValues and readItemRecord are the paired mapping between a
 * LocalAreaItem and a row. The "type" column holds the enum constant's name, so getAll filters on
 * that name and readItemRecord turns it back into the constant.
 */
package com.evrerix.conferenceconnector.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;
import com.evrerix.conferenceconnector.db.DbHelper;
import com.evrerix.conferenceconnector.db.EPlaceType;
import com.evrerix.conferenceconnector.db.item.LocalAreaItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** DAO class for the local area information */
public class LocalAreaDao {

    private static final String TAG = "com.evrerix.conferenceconnector.db.dao";
    /**
     * Supplies both the database and the read and write locks that every method here goes through.
     */
    private final DbHelper mDbHelper;

    /**
     * Class constructor
     *
     * @param aDbHelper
     * 	DB helper class
     */
    protected LocalAreaDao(DbHelper aDbHelper) {
        mDbHelper = aDbHelper;
    }

    /**
     * Add local area item to the collection
     *
     * @param aItem
     * 	item to add
     */
    public void add(LocalAreaItem aItem) {
        // Taken before the database is opened and released last in the outer finally, so the lock
        // covers the whole transaction.
        mDbHelper.writeLock().lock();
        try {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                ContentValues cv = toContentValues(aItem);
                long rowId = SQLiteInstrumentation.insert(db, "local_area_items", null, cv);
                // A failed insert returns -1 rather than throwing, so it is only logged and the
                // caller gets no exception and no row.
                if (rowId == -1) {
                    Log.e(TAG, "Inserting item failed. Item=" + aItem);
                }
                // Without this call, endTransaction rolls the insert back.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            mDbHelper.writeLock().unlock();
        }
    }

    /**
     * Get all items
     *
     * @return list of items
     */
    public List<LocalAreaItem> getAll(EPlaceType aType) {
        // Uses the read lock rather than the write lock because this method only queries.
        mDbHelper.readLock().lock();
        try {
            SQLiteDatabase db = mDbHelper.getReadableDatabase();
            db.beginTransaction();
            try {
                // Stays the immutable empty list when the cursor is null or has no rows, so
                // callers must not add to the result.
                List<LocalAreaItem> result = Collections.emptyList();

                String where = "type=?";
                // Must match the name written by toContentValues; a null aType throws
                // NullPointerException here.
                String[] whereArgs = new String[] {aType.name()};
                Cursor cursor = SQLiteInstrumentation.query(db, "local_area_items", null, where, whereArgs, null, null, "_id");
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            // The list is sized from the row count, so it needs no resizing while
                            // rows are added.
                            result = new ArrayList<LocalAreaItem>(cursor.getCount());
                            do {
                                LocalAreaItem item = readItemRecord(cursor);
                                result.add(item);
                            } while (cursor.moveToNext());
                        }
                    } finally {
                        cursor.close();
                    }
                }
                // Marks even this read-only transaction as successful so that endTransaction
                // commits rather than rolls back.
                db.setTransactionSuccessful();
                return result;
            } finally {
                db.endTransaction();
            }
        } finally {
            mDbHelper.readLock().unlock();
        }
    }

    /** Delete all local area items */
    public void deleteAll() {
        mDbHelper.writeLock().lock();
        try {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                int rows = SQLiteInstrumentation.delete(db, "local_area_items", null, null);
                if (rows == 0) {
                    // An already empty table gives 0 rows and only logs a warning; it is not
                    // treated as an error.
                    Log.w(TAG, "No items was deleted");
                } else {
                    Log.v(TAG, "Successfully deleted " + rows + " items");
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            mDbHelper.writeLock().unlock();
        }
    }

    /** Map data entity properties to the DB record */
    protected ContentValues toContentValues(LocalAreaItem aValue) {
        ContentValues cv = new ContentValues();
        // Stored by enum name, so renaming an EPlaceType constant leaves old rows unreadable by
        // readItemRecord.
        cv.put("type", aValue.getType().name());

        cv.put("address", aValue.getAddress());
        cv.put("reference", aValue.getReference());
        cv.put("rating", aValue.getRating());
        cv.put("icon", aValue.getIcon());

        cv.put("latitude", aValue.getLatitude());
        cv.put("longitude", aValue.getLongitude());

        cv.put("phone", aValue.getPhone());
        cv.put("name", aValue.getName());

        return cv;
    }

    /** Read data entity from the DB record */
    protected LocalAreaItem readItemRecord(Cursor aCursor) {
        String typeName = aCursor.getString(aCursor.getColumnIndexOrThrow("type"));
        // valueOf throws IllegalArgumentException for any stored name that is not a current
        // EPlaceType constant.
        EPlaceType type = EPlaceType.valueOf(typeName);

        LocalAreaItem localAreaItem = new LocalAreaItem(type);

        localAreaItem.setIcon(aCursor.getString(aCursor.getColumnIndexOrThrow("icon")));
        localAreaItem.setAddress(aCursor.getString(aCursor.getColumnIndexOrThrow("address")));
        localAreaItem.setReference(aCursor.getString(aCursor.getColumnIndexOrThrow("reference")));

        // Rating, latitude and longitude are read back with getFloat, so any stored value finer
        // than float precision is rounded.
        localAreaItem.setRating(aCursor.getFloat(aCursor.getColumnIndexOrThrow("rating")));
        localAreaItem.setLatitude(aCursor.getFloat(aCursor.getColumnIndexOrThrow("latitude")));
        localAreaItem.setLongitude(aCursor.getFloat(aCursor.getColumnIndexOrThrow("longitude")));

        localAreaItem.setPhone(aCursor.getString(aCursor.getColumnIndexOrThrow("phone")));
        localAreaItem.setName(aCursor.getString(aCursor.getColumnIndexOrThrow("name")));
        return localAreaItem;
    }
}
