/*
 * Maps exhibitors between ExhibitorItem objects and the exhibitors table for the ItemDao base,
 * keyed by exhibitor_id. It also manages per-module metadata rows in exhibitors_meta, which hold
 * the bio and booth-number titles and a map value. Each method that touches the database takes the
 * helper's write lock for changes or its read lock for queries, opens a transaction, and releases
 * both in finally blocks. deleteAllByModuleId removes a module's metadata after the base deletion,
 * while addMeta, getMeta and deleteMeta work on the metadata alone.
 */
package com.evrerix.conferenceconnector.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evrerix.conferenceconnector.db.DbHelper;
import com.evrerix.conferenceconnector.db.item.ExhibitorItem;
import com.evrerix.conferenceconnector.db.item.ExhibitorModuleMeta;

public class ExhibitorDao extends ItemDao<ExhibitorItem> {

    ExhibitorDao(DbHelper aDbHelper) {
        super(aDbHelper);
    }

    /**
     * Inserts a new metadata row for the module without first removing any existing row for that
     * module.
     */
    public void addMeta(long aModuleId, final ExhibitorModuleMeta aMeta) {
        mDbHelper.writeLock().lock();
        try {
            final SQLiteDatabase db = mDbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                final ContentValues cv = new ContentValues();

                cv.put("module_id", aModuleId);
                cv.put("bio_title", aMeta.getBioTitle());
                cv.put("boothnumber_title", aMeta.getBoothnumberTitle());
                cv.put("map", aMeta.getMap());

                db.insert("exhibitors_meta", null, cv);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            mDbHelper.writeLock().unlock();
        }
    }

    /**
     * Returns the new ExhibitorModuleMeta even when no row matches; its fields then stay as the
     * constructor left them. When several rows match, only the first one the cursor returns is
     * used.
     */
    public ExhibitorModuleMeta getMeta(long aModuleId) {

        ExhibitorModuleMeta result = new ExhibitorModuleMeta();

        mDbHelper.readLock().lock();
        try {
            final SQLiteDatabase db = mDbHelper.getReadableDatabase();
            db.beginTransaction();
            try {
                // A null column list selects every column, and the getColumnIndexOrThrow calls
                // below rely on that; a missing column throws IllegalArgumentException.
                Cursor cursor =  db.query(
                    "exhibitors_meta",
                    null,
                    "module_id = ?",
                    new String[]{
                        String.valueOf(aModuleId)
                    },
                    null,
                    null,
                    null
                );

                if (cursor != null) {
                    if (cursor.moveToFirst()) {

                        result.setBioTitle(
                            cursor.getString(cursor.getColumnIndexOrThrow("bio_title")
                        ));

                        result.setBoothnumberTitle(
                            cursor.getString(cursor.getColumnIndexOrThrow("boothnumber_title")
                        ));

                        result.setMap(
                            cursor.getString(cursor.getColumnIndexOrThrow("map")
                        ));
                    }
                    cursor.close();
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            mDbHelper.readLock().unlock();
        }
        return result;
    }

    /**
     * Removes every metadata row for the module and logs how many were deleted. A count of zero is
     * not treated differently.
     */
    public void deleteMeta(long aModuleId) {
        mDbHelper.writeLock().lock();
        try {
            final SQLiteDatabase db = mDbHelper.getWritableDatabase();
            db.beginTransaction();
            try {

                final int deleted = db.delete(
                    "exhibitors_meta",
                    "module_id=?",
                    new String[] {String.valueOf(aModuleId)}
                );
                Log.v("com.evrerix.conferenceconnector.db.dao", "Deleted " + deleted + " exhibitors meta items");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            mDbHelper.writeLock().unlock();
        }
    }

    /**
     * Runs the base deletion first, then deletes the module's metadata under a separate lock
     * acquisition and transaction. The two steps are therefore not atomic, and if the metadata
     * delete throws, the base deletion's effects remain.
     */
    @Override
    public void deleteAllByModuleId(String aModuleId) {
        super.deleteAllByModuleId(aModuleId);

        mDbHelper.writeLock().lock();
        try {
            final SQLiteDatabase db = mDbHelper.getWritableDatabase();
            db.beginTransaction();
            try {

                final int deletedCount = db.delete(
                    "exhibitors_meta",
                    "module_id = ?",
                    new String[]{aModuleId}
                );

                // A count of zero only logs a warning; the transaction is still committed and the
                // method returns normally.
                if (deletedCount == 0) {
                    Log.w("com.evrerix.conferenceconnector.db.dao", "No exhibitors meta items deleted: moduleId=" + aModuleId);
                } else {
                    Log.v("com.evrerix.conferenceconnector.db.dao", "Successfully deleted " + deletedCount + " exhibitors meta item(s)."
                        + " moduleId=" + aModuleId);
                }

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            mDbHelper.writeLock().unlock();
        }
    }

    @Override
    protected String getDeleteWhere() {
        return "exhibitor_id = ?";
    }

    @Override
    protected String[] getUpdateWhereArgs(final ExhibitorItem aItem) {
        // Binds the exhibitor id as text to the single placeholder in the exhibitor_id clause
        // returned by getUpdateWhere.
        return new String[]{String.valueOf(aItem.getExhibitorId())};
    }

    @Override
    protected String getUpdateWhere(final ExhibitorItem aItem) {
        return "exhibitor_id = ?";
    }

    @Override
    protected ContentValues toContentValues(final ExhibitorItem aValue) {

        final ContentValues cv = new ContentValues();

        // module_id is written from the item here, whereas readItemRecord takes it from its
        // parameter instead of the row.
        cv.put("module_id", aValue.getModuleId());
        cv.put("exhibitor_id", aValue.getExhibitorId());
        cv.put("name", aValue.getName());
        cv.put("image", aValue.getImage());
        cv.put("bio", aValue.getBio());
        cv.put("boothnumber", aValue.getBoothNumber());

        return cv;
    }

    @Override
    protected ExhibitorItem readItemRecord(final long aModuleId, final Cursor aCursor) {
        final ExhibitorItem item = new ExhibitorItem();

        item.setModuleId(aModuleId);

        // Each column is looked up by name, so the order of columns in the query does not matter.
        // A column absent from the cursor throws instead of yielding a default.
        int idx = aCursor.getColumnIndexOrThrow("exhibitor_id");
        item.setExhibitorId(aCursor.getLong(idx));

        idx = aCursor.getColumnIndexOrThrow("name");
        item.setName(aCursor.getString(idx));

        idx = aCursor.getColumnIndexOrThrow("image");
        item.setImage(aCursor.getString(idx));

        idx = aCursor.getColumnIndexOrThrow("bio");
        item.setBio(aCursor.getString(idx));

        idx = aCursor.getColumnIndexOrThrow("boothnumber");
        item.setBoothNumber(aCursor.getString(idx));

        return item;
    }

    @Override
    protected String getTableName() {
        return "exhibitors";
    }
}
