/*
 * Stores speaker records in the speakers table and per-module heading titles in speakers_meta,
 * extending the generic ItemDao with speaker-specific keys and column mapping. Each public method
 * takes the DbHelper read or write lock, runs its SQL inside a transaction, then ends the
 * transaction and releases the lock in nested finally blocks, so an exception unwinds both in
 * reverse order. deleteAllByModuleId runs the inherited deletion and then clears the module's meta
 * row. getEventSpeakers lists the speakers linked to a schedule event through
 * schedule_event_speaker.
 */
package com.evrerix.conferenceconnector.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evrerix.conferenceconnector.db.DbHelper;
import com.evrerix.conferenceconnector.db.item.SpeakerItem;
import com.evrerix.conferenceconnector.db.item.SpeakerModuleMeta;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The protected overrides below give ItemDao the table name, the speaker_id key and the mapping
 * between SpeakerItem and table columns.
 */
public class SpeakerDao extends ItemDao<SpeakerItem> {

    SpeakerDao(DbHelper aDbHelper) {
        super(aDbHelper);
    }

    public void addMeta(long aModuleId, SpeakerModuleMeta aMeta) {
        // The lock is taken before the try, so the finally block only unlocks a lock this thread
        // actually holds.
        mDbHelper.writeLock().lock();
        try {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                ContentValues cv = new ContentValues();
                cv.put("module_id", aModuleId);
                cv.put("bio_title", aMeta.getBioTitle());
                cv.put("schedule_title", aMeta.getScheduleTitle());
                cv.put("location_title", aMeta.getLocationTitle());
                cv.put("category_title", aMeta.getCategoryTitle());
                // Inserts a new row on every call with no check for an existing row for the
                // module, so calling it twice leaves two rows; getMeta reads only the first.
                db.insert("speakers_meta", null, cv);

                // Without this call endTransaction rolls the insert back.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            mDbHelper.writeLock().unlock();
        }
    }

    public SpeakerModuleMeta getMeta(long aModuleId) {
        // Starts as an empty meta object, so a module with no speakers_meta row yields an object
        // whose titles were never set rather than null.
        SpeakerModuleMeta result = new SpeakerModuleMeta();
        mDbHelper.readLock().lock();
        try {
            SQLiteDatabase db = mDbHelper.getReadableDatabase();
            db.beginTransaction();
            try {
                String where = "module_id = ?";
                String[] whereArgs = {String.valueOf(aModuleId)};

                Cursor c = db.query("speakers_meta", null, where, whereArgs, null, null, null);
                try {
                    // Only the first matching row is read; with no match the result keeps its
                    // unset titles.
                    if (c != null && c.moveToFirst()) {
                        result.setBioTitle(c.getString(c.getColumnIndexOrThrow("bio_title")));
                        result.setCategoryTitle(c.getString(c.getColumnIndexOrThrow("category_title")));
                        result.setLocationTitle(c.getString(c.getColumnIndexOrThrow("location_title")));
                        result.setScheduleTitle(c.getString(c.getColumnIndexOrThrow("schedule_title")));
                    }
                } finally {
                    if (c!=null)
                        c.close();
                }

                // The query changes nothing, but marking success lets the transaction end with a
                // commit instead of a rollback.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            mDbHelper.readLock().unlock();
        }
        return result;
    }

    public void deleteMeta(long aModuleId) {
        mDbHelper.writeLock().lock();
        try {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                String whereClause = "module_id=?";
                String[] whereArgs = {String.valueOf(aModuleId)};
                // total is the number of rows removed, which is 0 when the module had no meta row;
                // it is only logged.
                int total = db.delete("speakers_meta", whereClause, whereArgs);
                Log.v("com.evrerix.conferenceconnector.db.dao", "Deleted " + total + " speakers meta items");

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            mDbHelper.writeLock().unlock();
        }
    }

    @Override
    public void deleteAllByModuleId(String aModuleId) {
        // Removes the module's speaker rows first, in its own lock and transaction; the meta
        // deletion below is a separate transaction, so a failure there leaves the speakers already
        // gone.
        super.deleteAllByModuleId(aModuleId);

        mDbHelper.writeLock().lock();
        try {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                String whereClause = "module_id = ?";
                // The module id is used as given, unlike deleteMeta, which converts a long.
                String[] whereArgs = {aModuleId};

                int total = db.delete("speakers_meta", whereClause, whereArgs);
                // Zero deleted rows is logged as a warning but is not an error; the transaction
                // still commits.
                if (total == 0) {
                    Log.w("com.evrerix.conferenceconnector.db.dao", "No exhibitors meta items deleted: moduleId=" + aModuleId);
                } else {
                    Log.v("com.evrerix.conferenceconnector.db.dao", "Successfully deleted " + total + " exhibitors meta item(s). moduleId=" + aModuleId);
                }

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            mDbHelper.writeLock().unlock();
        }
    }

    public List<SpeakerItem> getEventSpeakers(String aEventId) {
        // Stays the immutable empty list when the event has no speakers, so callers must not add
        // to the returned list in that case.
        List<SpeakerItem> result = Collections.emptyList();

        mDbHelper.writeLock().lock();
        try {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                // SELECT * over the join returns columns of both tables; speaker_id appears in
                // both, but the join condition makes the two values equal, so either column index
                // gives the same id. Rows are sorted by speaker name.
                String sql = "SELECT * FROM speakers s INNER JOIN schedule_event_speaker se ON s.speaker_id = se.speaker_id WHERE se.event_id=? ORDER BY s.name";
                String[] args = {aEventId};
                Cursor c = db.rawQuery(sql, args);
                try {
                    if (c != null && c.moveToFirst()) {
                        // Sized to the row count up front, since the cursor is known to be
                        // non-empty here.
                        result = new ArrayList<>(c.getCount());
                        do {
                            // readItemRecord sets the module id from its argument, so 0 is a
                            // placeholder replaced on the next line by the module_id column of the
                            // joined row.
                            SpeakerItem sp = readItemRecord(0l, c);
                            sp.setModuleId(c.getLong(c.getColumnIndexOrThrow("module_id")));
                            result.add(sp);
                        } while (c.moveToNext());
                    }
                } finally {
                    if (c != null)
                        c.close();
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

        } finally {
            mDbHelper.writeLock().unlock();
        }

        return result;
    }

    @Override
    protected String getDeleteWhere() {
        // Deletion keys on speaker_id alone, so one speaker id removes that speaker's row whatever
        // module it is in.
        return "speaker_id = ?";
    }

    @Override
    protected String[] getUpdateWhereArgs(SpeakerItem aItem) {
        // Supplies the single argument for the "speaker_id = ?" clause; for speaker id 42 the args
        // are {"42"}.
        return new String[] {String.valueOf(aItem.getSpeakerId())};
    }

    @Override
    protected String getUpdateWhere(SpeakerItem aItem) {
        // The clause does not depend on the item; only the arguments from getUpdateWhereArgs
        // change per item.
        return "speaker_id = ?";
    }

    @Override
    protected ContentValues toContentValues(SpeakerItem aValue) {
        ContentValues result = new ContentValues();
        // Column names here must match those read back in readItemRecord; a mismatch would make
        // getColumnIndexOrThrow throw on read.
        result.put("module_id", aValue.getModuleId());
        result.put("speaker_id", aValue.getSpeakerId());
        result.put("name", aValue.getName());
        result.put("description", aValue.getDescription());
        result.put("image", aValue.getImage());
        result.put("image_big", aValue.getImageBig());
        result.put("bio", aValue.getBio());
        result.put("locations", aValue.getLocations());
        result.put("categories", aValue.getCategories());
        return result;
    }

    @Override
    protected SpeakerItem readItemRecord(long aModuleId, Cursor aCursor) {
        SpeakerItem item = new SpeakerItem();
        // The module id comes from the caller, not from the cursor.
        item.setModuleId(aModuleId);
        item.setSpeakerId(aCursor.getLong(aCursor.getColumnIndexOrThrow("speaker_id")));
        item.setName(aCursor.getString(aCursor.getColumnIndexOrThrow("name")));
        item.setDescription(aCursor.getString(aCursor.getColumnIndexOrThrow("description")));
        item.setImage(aCursor.getString(aCursor.getColumnIndexOrThrow("image")));
        item.setImageBig(aCursor.getString(aCursor.getColumnIndexOrThrow("image_big")));
        item.setBio(aCursor.getString(aCursor.getColumnIndexOrThrow("bio")));
        item.setLocations(aCursor.getString(aCursor.getColumnIndexOrThrow("locations")));
        item.setCategories(aCursor.getString(aCursor.getColumnIndexOrThrow("categories")));
        return item;
    }

    @Override
    protected String getTableName() {
        return "speakers";
    }
}
