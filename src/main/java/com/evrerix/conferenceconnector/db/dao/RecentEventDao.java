/*
 * Stores and reads the event ids recorded for each module in the recent_event table. Each method
 * takes the helper's lock before it opens the database: the read lock for the query, and the write
 * lock for the insert and the clear. Each statement runs inside a transaction that is marked
 * successful only after the statement finishes, so an exception ends it without commit while the
 * finally blocks still release the lock.
 */
package com.evrerix.conferenceconnector.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evrerix.conferenceconnector.db.DbHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecentEventDao {

    /**
     * Shared helper that supplies both the locks and the database handles; every method goes
     * through it.
     */
    private DbHelper mDbHelper;

    public RecentEventDao(DbHelper aDbHelper) {
        super();
        mDbHelper = aDbHelper;
    }

    /**
     * Returns the event ids of one module in whatever order the query yields them, since no
     * ordering is requested.
     */
    public List<String> getEvents(long aModuleId) {

        List<String> items;
        mDbHelper.readLock().lock();
        try {

            SQLiteDatabase db = mDbHelper.getReadableDatabase();
            db.beginTransaction();
            try {

                // Stays the immutable empty list only if the cursor is null; otherwise it is
                // replaced below even when no rows match.
                items = Collections.emptyList();
                String where = "module_id = ?";
                String[] whereArgs = new String[] {String.valueOf(aModuleId)};
                Cursor c = db.query( "recent_event", null, where, whereArgs, null, null, null);
                if (c != null) {
                    try {
                        // Sized to the row count so adding never regrows the list. This makes the
                        // result a fresh, mutable list whenever a cursor came back.
                        items = new ArrayList<String>(c.getCount());
                        if (c.moveToFirst()) {

                            // Looked up by name once, outside the loop; a missing column throws
                            // instead of returning a bad index.
                            int eventIdColumnIndex = c.getColumnIndexOrThrow("event_id");
                            do {
                                String eventId = c.getString(eventIdColumnIndex);
                                items.add(eventId);
                            } while (c.moveToNext());
                        }
                    } finally {
                        c.close();
                    }
                }
                db.setTransactionSuccessful();
            }
            finally {
                db.endTransaction();
            }
        }
        finally {
            mDbHelper.readLock().unlock();
        }

        return items;
    }

    /**
     * Inserts one module and event pair; the row id returned by insert is not used.
     */
    public void addEvent(long aModuleId, String aEventId) {

        mDbHelper.writeLock().lock();
        try {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                values.put("module_id", aModuleId);
                values.put("event_id", aEventId);
                db.insert("recent_event", null, values);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        finally {
            mDbHelper.writeLock().unlock();
        }
    }

    /**
     * Clears the table for every module at once, because a null where clause deletes all rows.
     */
    public void deleteAll() {

        mDbHelper.writeLock().lock();
        try {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                db.delete("recent_event", null, null);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        finally {
            mDbHelper.writeLock().unlock();
        }
    }
}
