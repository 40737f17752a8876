/*
 * Persists one set of schedule settings per module in schedule_config: feedback title, text and
 * email, speakers title and color-filter title. The ItemDao overrides translate between items and
 * columns, and rows are keyed by module_id for both update and delete. get returns the first
 * record that getAll yields for a module.
 */
package com.evrerix.conferenceconnector.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.evrerix.conferenceconnector.db.DbHelper;
import com.evrerix.conferenceconnector.db.item.ScheduleConfigItem;

import java.util.List;

public class ScheduleConfigDao extends ItemDao<ScheduleConfigItem> {
    ScheduleConfigDao(DbHelper aDbHelper) {
        super(aDbHelper);
    }

    @Override
    protected String insertBatchStatement() {
        return "insert into " + getTableName() + " (module_id, feedback_title, feedback_text" +
                ", feedback_email, speakers_title, colorfilter_title) values (?,?,?,?,?,?)";
    }

    @Override
    protected void bindInsertItem(SQLiteStatement statement, ScheduleConfigItem item) {
        // Positions 1 to 6 mirror the column list in insertBatchStatement. Each text value binds
        // as NULL when absent, because bindString refuses null.
        statement.bindLong(1, item.getModuleId());
        if (item.getFeedbackTitle() == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, item.getFeedbackTitle());
        }
        if (item.getFeedbackText() == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, item.getFeedbackText());
        }
        if (item.getFeedbackEmail() == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, item.getFeedbackEmail());
        }
        if (item.getSpeakersTitle() == null) {
            statement.bindNull(5);
        } else {
            statement.bindString(5, item.getSpeakersTitle());
        }
        if (item.getColorFilterTitle() == null) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, item.getColorFilterTitle());
        }
    }

    @Override
    protected String getDeleteWhere() {
        return "module_id = ?";
    }

    @Override
    protected String[] getUpdateWhereArgs(ScheduleConfigItem aItem) {
        // The long module id is passed as text to match the single placeholder of getUpdateWhere.
        // For module 42 the args are {"42"}, so an update touches every row of that module.
        return new String[] { String.valueOf( aItem.getModuleId() ) };
    }

    @Override
    protected String getUpdateWhere(ScheduleConfigItem aItem) {
        return "module_id = ?";
    }

    @Override
    protected ContentValues toContentValues(ScheduleConfigItem aValue) {
        ContentValues values = new ContentValues();
        // ContentValues.put with a null String stores NULL, so absent texts clear their columns on
        // update.
        values.put("module_id", aValue.getModuleId());
        values.put("feedback_title", aValue.getFeedbackTitle());
        values.put("feedback_text", aValue.getFeedbackText());
        values.put("feedback_email", aValue.getFeedbackEmail());
        values.put("speakers_title", aValue.getSpeakersTitle());
        values.put("colorfilter_title", aValue.getColorFilterTitle());

        return values;
    }

    @Override
    protected ScheduleConfigItem readItemRecord(long aModuleId, Cursor aCursor) {
        ScheduleConfigItem res = new ScheduleConfigItem();

        // The module id comes from the argument, not a cursor column. getColumnIndexOrThrow throws
        // IllegalArgumentException if a named column is missing from the cursor.
        res.setModuleId(aModuleId);
        res.setFeedbackTitle(aCursor.getString(aCursor.getColumnIndexOrThrow("feedback_title")));
        res.setFeedbackText(aCursor.getString(aCursor.getColumnIndexOrThrow("feedback_text")));
        res.setFeedbackEmail(aCursor.getString(aCursor.getColumnIndexOrThrow("feedback_email")));
        res.setSpeakersTitle(aCursor.getString(aCursor.getColumnIndexOrThrow("speakers_title")));
        res.setColorFilterTitle(aCursor.getString(aCursor.getColumnIndexOrThrow("colorfilter_title")));

        return res;
    }

    @Override
    protected String getTableName() {
        return "schedule_config";
    }

    // Returns the first configuration record of the module, or null if there is none
    public ScheduleConfigItem get(long aModuleId) {
        List<ScheduleConfigItem> recs = getAll(aModuleId);

        // If the module has several records, the order getAll returns decides which one wins; an
        // empty list gives null.
        return recs.size() > 0 ? recs.get(0) : null;
    }
}
