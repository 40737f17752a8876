/*
 * Stores and reads schedule color-filter rows in the schedule_color_filters table. Each row ties a
 * filter id, name and color to a module and optionally to one event. The ItemDao overrides map
 * items to columns in both directions: bindInsertItem fills the positional insert built by
 * insertBatchStatement, toContentValues builds keyed values, and readItemRecord turns a cursor row
 * back into an item. The public get looks up the row for one module and event while holding the
 * helper's read lock.
 */
package com.evrerix.conferenceconnector.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.evrerix.conferenceconnector.db.DbHelper;
import com.evrerix.conferenceconnector.db.item.ScheduleColorFilterItem;

public class ScheduleColorFilterDao extends ItemDao<ScheduleColorFilterItem> {
    ScheduleColorFilterDao(DbHelper aDbHelper) {
        super(aDbHelper);
    }

    /**
     * Returns the row with the lowest _id among those matching both module and event, or null when
     * none match or aEventId is null. The lock and the transaction are released in finally blocks
     * even if the query throws.
     */
    public ScheduleColorFilterItem get(long aModuleId, String aEventId) {
        ScheduleColorFilterItem res = null;
        // A null argument is refused by the platform, and would match nothing anyway.
        if (aEventId == null) {
            return res;
        }

        mDbHelper.readLock().lock();
        try {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();

            db.beginTransaction();
            try {
                // Ordering by _id makes the choice fixed when several rows share a module and
                // event, and only the first of them is read.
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

                // Marking success before endTransaction lets the transaction end by commit instead
                // of rollback; nothing here writes, so no data changes either way.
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
    protected void bindInsertItem(SQLiteStatement aStatement, ScheduleColorFilterItem aItem) {
        // Bind indices 1 to 5 follow the column order in insertBatchStatement, so the two must
        // change together. filter_id is bound without a null check, and bindString refuses null,
        // so every inserted item needs a filter id.
        aStatement.bindLong(1, aItem.getModuleId());
        aStatement.bindString(2, aItem.getFilterId());
        if (aItem.getName() == null) {
            aStatement.bindNull(3);
        } else {
            aStatement.bindString(3, aItem.getName());
        }
        if (aItem.getColor() == null) {
            aStatement.bindNull(4);
        } else {
            aStatement.bindString(4, aItem.getColor());
        }
        if (aItem.getEventId() == null) {
            aStatement.bindNull(5);
        } else {
            aStatement.bindString(5, aItem.getEventId());
        }
    }

    @Override
    protected String insertBatchStatement() {
        return "insert into " + getTableName() + " (module_id, filter_id, name, color, event_id) values (?, ?, ?, ?, ?)";
    }

    @Override
    protected String getDeleteWhere() {
        return "filter_id = ?";
    }

    @Override
    protected String[] getUpdateWhereArgs(ScheduleColorFilterItem aItem) {
        // Must stay in step with getUpdateWhere, one argument per placeholder. For filter "f1" and
        // event "e7" the args are {"f1", "e7"}; with no event they are {"f1"}, which matches rows
        // with that filter id whatever their event.
        return aItem.getEventId() != null ? new String[] { aItem.getFilterId(), aItem.getEventId()	}
                : new String[] { aItem.getFilterId() };
    }

    @Override
    protected String getUpdateWhere(ScheduleColorFilterItem aItem) {
        return aItem.getEventId() != null ? "filter_id = ? and event_id = ?"
                : "filter_id = ?";
    }

    @Override
    protected ContentValues toContentValues(ScheduleColorFilterItem aValue) {
        ContentValues values = new ContentValues();
        values.put("module_id", aValue.getModuleId());
        values.put("filter_id", aValue.getFilterId());
        values.put("name", aValue.getName());
        values.put("color", aValue.getColor());
        if (aValue.getEventId() != null) {
            values.put("event_id", aValue.getEventId());
        } else {
            values.putNull("event_id");
        }
        return values;
    }

    @Override
    protected ScheduleColorFilterItem readItemRecord(long aModuleId, Cursor aCursor) {
        ScheduleColorFilterItem res = new ScheduleColorFilterItem();
        // The module id comes from the caller, not from a cursor column.
        res.setModuleId(aModuleId);
        res.setFilterId(aCursor.getString(aCursor.getColumnIndexOrThrow("filter_id")));
        res.setName(aCursor.getString(aCursor.getColumnIndexOrThrow("name")));
        res.setColor(aCursor.getString(aCursor.getColumnIndexOrThrow("color")));
        int eventColIndex = aCursor.getColumnIndexOrThrow("event_id");
        // When event_id is NULL, setEventId is not called, so the item keeps its own default.
        if (!aCursor.isNull(eventColIndex)) {
            res.setEventId(aCursor.getString(eventColIndex));
        }
        return res;
    }

    @Override
    protected String getTableName() {
        return "schedule_color_filters";
    }
}
