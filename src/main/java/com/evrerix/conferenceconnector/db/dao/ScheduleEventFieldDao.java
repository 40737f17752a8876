/*
 * Keeps per-event custom fields of a schedule in schedule_event_fields: field id, name, type id
 * and value. Each row is tied to a module and optionally to an event. ItemDao overrides convert
 * items to a positional insert, to ContentValues for updates, and back from cursor rows. The
 * public get collects every field of one event in _id order while holding the helper's read lock
 * inside a transaction.
 */
package com.evrerix.conferenceconnector.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.evrerix.conferenceconnector.db.DbHelper;
import com.evrerix.conferenceconnector.db.item.ScheduleEventFieldItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScheduleEventFieldDao extends ItemDao<ScheduleEventFieldItem> {
    ScheduleEventFieldDao(DbHelper aDbHelper) {
        super(aDbHelper);
    }

    @Override
    protected void bindInsertItem(SQLiteStatement aStatement, ScheduleEventFieldItem aItem) {
        // Indices 1 to 6 follow insertBatchStatement's column list, so the two must change
        // together. Each nullable text is bound as NULL because bindString refuses null.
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
        if (aItem.getTypeId() == null) {
            aStatement.bindNull(4);
        } else {
            aStatement.bindString(4, aItem.getTypeId());
        }
        if (aItem.getValue() == null) {
            aStatement.bindNull(5);
        } else {
            aStatement.bindString(5, aItem.getValue());
        }
        if (aItem.getEventId() == null) {
            aStatement.bindNull(6);
        } else {
            aStatement.bindString(6, aItem.getEventId());
        }
    }

    @Override
    protected String insertBatchStatement() {
        return "insert into " + getTableName() + " (module_id, field_id, " +
            "name, type_id, " +
            "value, event_id) values (?,?,?,?,?,?)";
    }

    /**
     * Returns all fields of the module and event in _id order. The result is the shared immutable
     * empty list when aEventId is null or nothing matches, so callers must not add to it.
     */
    public List<ScheduleEventFieldItem> get(long aModuleId, String aEventId) {

        List<ScheduleEventFieldItem> res = Collections.emptyList();
        // A null argument is refused by the platform, and would match nothing anyway.
        if (aEventId == null) {
            return res;
        }

        // Lock, transaction and cursor each close in their own finally, in reverse order of
        // opening. An exception from the query or from readItemRecord therefore still releases all
        // three.
        mDbHelper.readLock().lock();

        try {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();

            db.beginTransaction();
            try {
                Cursor cursor = db.query(getTableName(), null, "module_id = ? and event_id = ?", new String[]{String.valueOf(aModuleId), aEventId}, null, null, "_id");

                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            // getCount sizes the list exactly, so it never has to grow. The
                            // do-while reads the row that moveToFirst already positioned on before
                            // it advances.
                            res = new ArrayList<ScheduleEventFieldItem>(cursor.getCount());

                            do {
                                res.add(readItemRecord(aModuleId, cursor));
                            } while (cursor.moveToNext());
                        }
                    } finally {
                        cursor.close();
                    }
                }

                // Marking success lets endTransaction commit rather than roll back; the block only
                // reads, so no data changes either way.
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
    protected String getDeleteWhere() {
        return "field_id = ?";
    }

    @Override
    protected String[] getUpdateWhereArgs(ScheduleEventFieldItem aItem) {
        // Pairs with getUpdateWhere, one argument per placeholder. Field "x" with event "e1" gives
        // {"x", "e1"}; with no event, {"x"} matches that field id across all events.
        return aItem.getEventId() != null ? new String[] { aItem.getFieldId(), aItem.getEventId() }
                : new String[] { aItem.getFieldId() };
    }

    @Override
    protected String getUpdateWhere(ScheduleEventFieldItem aItem) {
        return aItem.getEventId() != null ? "field_id = ? and event_id = ?"
                : "field_id = ?";
    }

    @Override
    protected ContentValues toContentValues(ScheduleEventFieldItem aValue) {
        ContentValues values = new ContentValues();
        values.put("module_id", aValue.getModuleId());
        values.put("field_id", aValue.getFieldId());
        values.put("name", aValue.getName());
        values.put("type_id", aValue.getTypeId());
        values.put("value", aValue.getValue());
        // event_id is written as an explicit NULL when absent, so an update clears a previous
        // event link.
        if (aValue.getEventId() != null) {
            values.put("event_id", aValue.getEventId());
        } else {
            values.putNull("event_id");
        }

        return values;
    }

    @Override
    protected ScheduleEventFieldItem readItemRecord(long aModuleId, Cursor aCursor) {
        ScheduleEventFieldItem res = new ScheduleEventFieldItem();

        res.setModuleId(aModuleId);

        res.setFieldId(aCursor.getString(aCursor.getColumnIndexOrThrow("field_id")));
        res.setName(aCursor.getString(aCursor.getColumnIndexOrThrow("name")));
        res.setTypeId(aCursor.getString(aCursor.getColumnIndexOrThrow("type_id")));
        res.setValue(aCursor.getString(aCursor.getColumnIndexOrThrow("value")));
        // A NULL event_id leaves setEventId uncalled rather than passing it null.
        int eventColIndex = aCursor.getColumnIndexOrThrow("event_id");
        if (!aCursor.isNull(eventColIndex)) {
            res.setEventId(aCursor.getString(eventColIndex));
        }

        return res;
    }

    @Override
    protected String getTableName() {
        return "schedule_event_fields";
    }
}
