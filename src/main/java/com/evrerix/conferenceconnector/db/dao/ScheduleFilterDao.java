/*
 * Keeps schedule filter entries in schedule_filters: filter id, name, value and a default flag.
 * Each entry is tied to a module and optionally to one event. ItemDao overrides turn items into a
 * positional insert and into ContentValues, and rebuild them from cursor rows; the boolean default
 * flag is stored as 1 or 0. The public get fetches the lowest-_id filter for one module and event
 * under the helper's read lock inside a transaction.
 */
package com.evrerix.conferenceconnector.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.evrerix.conferenceconnector.db.DbHelper;
import com.evrerix.conferenceconnector.db.item.ScheduleFilterItem;

public class ScheduleFilterDao extends ItemDao<ScheduleFilterItem> {
    ScheduleFilterDao(DbHelper aDbHelper) {
        super(aDbHelper);
    }

    /**
     * Returns null for a null aEventId without touching the database, and null when no row
     * matches. Otherwise only the lowest-_id match is read.
     */
    public ScheduleFilterItem get(long aModuleId, String aEventId) {
        ScheduleFilterItem res = null;
        // A null argument is refused by the platform, and would match nothing anyway.
        if (aEventId == null) {
            return res;
        }

        mDbHelper.readLock().lock();
        // Lock, transaction and cursor are each released in their own finally, so a failing query
        // or row read leaves none of them open.
        try {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();

            db.beginTransaction();
            try {
                Cursor cursor = db.query(getTableName(), null, "module_id = ? and event_id = ?", new String[] { String.valueOf(aModuleId), aEventId }, null, null, "_id");

                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            if (cursor.getCount() > 0) {
                                res = readItemRecord(aModuleId, cursor);
                            }
                        }
                    } finally {
                        cursor.close();
                    }
                }

                // Marking success lets endTransaction commit instead of rolling back; nothing is
                // written here.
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
        return "insert into " + getTableName() + " (module_id, filter_id, " +
                "name, value, isdefault" +
                ", event_id)  values(?,?,?,?,?,?)";
    }

    @Override
    protected void bindInsertItem(SQLiteStatement aStatement, ScheduleFilterItem item) {
        aStatement.bindLong(1, item.getModuleId());
        // filter_id and name are bound with no null check, and bindString refuses null, so both
        // must be set. value and event_id bind NULL when absent.
        aStatement.bindString(2, item.getFilterId());
        aStatement.bindString(3, item.getName());
        if (item.getValue() == null) {
            aStatement.bindNull(4);
        } else {
            aStatement.bindString(4, item.getValue());
        }
        // The flag is stored as an integer: true becomes 1 and false becomes 0, matching
        // toContentValues.
        aStatement.bindLong(5, item.isDefault() ? 1L : 0L);
        if (item.getEventId() == null) {
            aStatement.bindNull(6);
        } else {
            aStatement.bindString(6, item.getEventId());
        }
    }

    @Override
    protected String getDeleteWhere() {
        return "filter_id = ?";
    }

    @Override
    protected String[] getUpdateWhereArgs(ScheduleFilterItem aItem) {
        // Must agree with getUpdateWhere placeholder for placeholder. Filter "f" with event "e"
        // gives {"f", "e"}; without an event, {"f"} updates every row carrying that filter id.
        return aItem.getEventId() != null ? new String[] { aItem.getFilterId(), aItem.getEventId() }
                : new String[] { aItem.getFilterId() };
    }

    @Override
    protected String getUpdateWhere(ScheduleFilterItem aItem) {
        return aItem.getEventId() != null ? "filter_id = ? and event_id = ?"
                : "filter_id = ?";
    }

    @Override
    protected ContentValues toContentValues(ScheduleFilterItem aValue) {
        ContentValues values = new ContentValues();
        values.put("module_id", aValue.getModuleId());
        values.put("filter_id", aValue.getFilterId());
        values.put("name", aValue.getName());
        values.put("value", aValue.getValue());
        values.put("isdefault", aValue.isDefault() ? 1 : 0);
        if (aValue.getEventId() != null) {
            values.put("event_id", aValue.getEventId());
        } else {
            values.putNull("event_id");
        }
        return values;
    }

    @Override
    protected ScheduleFilterItem readItemRecord(long aModuleId, Cursor aCursor) {
        ScheduleFilterItem res = new ScheduleFilterItem();
        res.setModuleId(aModuleId);

        res.setFilterId(aCursor.getString(aCursor.getColumnIndexOrThrow("filter_id")));
        res.setName(aCursor.getString(aCursor.getColumnIndexOrThrow("name")));
        // Any nonzero isdefault reads as true, so a stored 1 gives true and 0 gives false.
        res.setDefault(aCursor.getInt(aCursor.getColumnIndexOrThrow("isdefault")) != 0);
        res.setValue(aCursor.getString(aCursor.getColumnIndexOrThrow("value")));
        int eventColIndex = aCursor.getColumnIndexOrThrow("event_id");
        // A NULL event_id leaves setEventId uncalled.
        if (!aCursor.isNull(eventColIndex)) {
            res.setEventId(aCursor.getString(eventColIndex));
        }

        return res;
    }

    @Override
    protected String getTableName() {
        return "schedule_filters";
    }
}
