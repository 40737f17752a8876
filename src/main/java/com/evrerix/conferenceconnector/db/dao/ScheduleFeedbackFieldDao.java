/*
 * Stores the feedback form fields of a schedule module (field id and name) in
 * schedule_feedback_fields and reads them back per module and event. ItemDao overrides bind items
 * into a three-column insert, build update values and rebuild items from cursor rows. Update and
 * delete are keyed on field_id alone. get gathers the matching rows in _id order under the
 * helper's read lock and a transaction.
 */
package com.evrerix.conferenceconnector.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.evrerix.conferenceconnector.db.DbHelper;
import com.evrerix.conferenceconnector.db.item.ScheduleFeedbackFieldItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScheduleFeedbackFieldDao extends ItemDao<ScheduleFeedbackFieldItem> {
    ScheduleFeedbackFieldDao(DbHelper aDbHelper) {
        super(aDbHelper);
    }

    /**
     * aEventId goes straight into the selection arguments with no null check, so callers must
     * supply one; the platform refuses null bind arguments. Returns the immutable empty list when
     * no row matches.
     */
    public List<ScheduleFeedbackFieldItem> get(long aModuleId, String aEventId) {
        List<ScheduleFeedbackFieldItem> res = Collections.emptyList();

        mDbHelper.readLock().lock();

        try {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();

            db.beginTransaction();
            try {
                Cursor cursor = db.query(getTableName(), null, "module_id = ? and event_id = ?", new String[] { String.valueOf(aModuleId), aEventId }, null, null, "_id");

                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            // The list is sized from getCount and filled by a do-while, because
                            // moveToFirst has already placed the cursor on the first row.
                            res = new ArrayList<ScheduleFeedbackFieldItem>(cursor.getCount());

                            do {
                                res.add(readItemRecord(aModuleId, cursor));
                            } while (cursor.moveToNext());
                        }
                    } finally {
                        cursor.close();
                    }
                }

                // Success is marked so that endTransaction commits; the block only reads.
                db.setTransactionSuccessful();

            } finally {
                db.endTransaction();
            }

        } finally {
            mDbHelper.readLock().unlock();
        }

        return res;
    }

    @Override
    protected String insertBatchStatement() {
        return "insert into " + getTableName() + " (module_id, field_id" +
                ", name) values (?,?,?)";
    }

    @Override
    protected void bindInsertItem(SQLiteStatement aStatement, ScheduleFeedbackFieldItem aItem) {
        // Positions 1 to 3 follow the column list in insertBatchStatement, and nullable texts bind
        // as NULL since bindString refuses null.
        aStatement.bindLong(1, aItem.getModuleId());
        if (aItem.getFieldId() == null) {
            aStatement.bindNull(2);
        } else {
            aStatement.bindString(2, aItem.getFieldId());
        }
        if (aItem.getName() == null) {
            aStatement.bindNull(3);
        } else {
            aStatement.bindString(3, aItem.getName());
        }
    }

    @Override
    protected String getDeleteWhere() {
        return "field_id = ?";
    }

    @Override
    protected String[] getUpdateWhereArgs(ScheduleFeedbackFieldItem aItem) {
        // Only field_id identifies a row for update, so one update reaches every row with that
        // field id, in any module.
        return new String[] { aItem.getFieldId() };
    }

    @Override
    protected String getUpdateWhere(ScheduleFeedbackFieldItem aItem) {
        return "field_id = ?";
    }

    @Override
    protected ContentValues toContentValues(ScheduleFeedbackFieldItem aValue) {
        ContentValues values = new ContentValues();
        values.put("module_id", aValue.getModuleId());
        values.put("field_id", aValue.getFieldId());
        values.put("name", aValue.getName());

        return values;
    }

    @Override
    protected ScheduleFeedbackFieldItem readItemRecord(long aModuleId, Cursor aCursor) {
        ScheduleFeedbackFieldItem res = new ScheduleFeedbackFieldItem();

        // The module id is taken from the argument, so the cursor need not carry it.
        res.setModuleId(aModuleId);

        res.setFieldId(aCursor.getString(aCursor.getColumnIndexOrThrow("field_id")));
        res.setName(aCursor.getString(aCursor.getColumnIndexOrThrow("name")));

        return res;
    }

    @Override
    protected String getTableName() {
        return "schedule_feedback_fields";
    }
}
