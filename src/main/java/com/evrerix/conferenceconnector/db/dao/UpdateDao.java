/*
 * Persists module update messages in the updates table, each with an unread flag and an optional
 * timestamp, on top of the generic ItemDao. The flag is stored as 1 or 0, and the date as epoch
 * milliseconds or SQL NULL when absent. getUnreadCount counts a module's unread rows under the
 * read lock inside a transaction. A prepared batch statement, bound positionally by
 * bindUpdateItem, rewrites an existing row's text, date and flag, matched by module and update id.
 */
package com.evrerix.conferenceconnector.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.evrerix.conferenceconnector.db.DbHelper;
import com.evrerix.conferenceconnector.db.item.UpdateItem;

import java.util.Date;

public class UpdateDao extends ItemDao<UpdateItem> {

    UpdateDao(DbHelper aDbHelper) {
        super(aDbHelper);
    }

    public int getUnreadCount(String aModuleId) {
        mDbHelper.readLock().lock();
        try {
            SQLiteDatabase db = mDbHelper.getReadableDatabase();
            db.beginTransaction();

            int result = 0;
            try {
                // count() over update_id skips rows whose update_id is NULL; the aggregate always
                // returns one row, giving 0 when nothing matches.
                String sql = "select count(update_id) as c from " + getTableName() + " where unread = 1 and  module_id = ?";
                Cursor c = db.rawQuery(sql, new String[] {aModuleId});
                try {
                    if (c!=null && c.moveToFirst()) {
                        // Column 0 is the single count column aliased c.
                        result = c.getInt(0);
                    }
                } finally {
                    if (c != null)
                        c.close();
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return result;
        } finally {
            mDbHelper.readLock().unlock();
        }
    }

    @Override
    protected String getDeleteWhere() {
        // Deletion keys on update_id alone, regardless of module.
        return "update_id = ?";
    }

    @Override
    protected String[] getUpdateWhereArgs(UpdateItem aItem) {
        return new String[] {String.valueOf(aItem.getUpdateId())};
    }

    @Override
    protected String getUpdateWhere(UpdateItem aItem) {
        return "update_id = ?";
    }

    @Override
    protected ContentValues toContentValues(UpdateItem aValue) {
        ContentValues result = new ContentValues();
        result.put("module_id", aValue.getModuleId());
        result.put("update_id", aValue.getUpdateId());
        result.put("content", aValue.getText());
        result.put("unread", aValue.isUnread() ? 1 : 0);
        if (aValue.getDate() != null) {
            // Stored as milliseconds since the epoch, so a Date with getTime() 1000 is written as
            // 1000 and read back as new Date(1000).
            result.put("updated", aValue.getDate().getTime());
        } else {
            result.putNull("updated");
        }
        return result;
    }

    @Override
    protected String updateBatchStatement() {
        // The table name is literal here and must stay in step with getTableName; the five
        // placeholders are bound by position in bindUpdateItem.
        return "update updates set content=?, updated=?, unread=? where module_id=? and update_id=?";
    }

    @Override
    protected void bindUpdateItem(SQLiteStatement aStatement, UpdateItem aItem) {
        // Indexes 1 to 5 follow the placeholder order in the statement above: content, updated,
        // unread, module_id, update_id. bindString requires non-null text.
        aStatement.bindString(1, aItem.getText());
        if (aItem.getDate() != null) {
            aStatement.bindLong(2, aItem.getDate().getTime());
        } else {
            aStatement.bindNull(2);
        }
        aStatement.bindLong(3, aItem.isUnread() ? 1 : 0);
        aStatement.bindLong(4, aItem.getModuleId());
        aStatement.bindLong(5, aItem.getUpdateId());
    }

    @Override
    protected UpdateItem readItemRecord(long aModuleId, Cursor aCursor) {
        UpdateItem item = new UpdateItem();
        item.setModuleId(aModuleId);
        item.setUpdateId(aCursor.getLong(aCursor.getColumnIndexOrThrow("update_id")));
        item.setText(aCursor.getString(aCursor.getColumnIndexOrThrow("content")));
        // Any nonzero value reads as unread, matching the 1 written for true.
        item.setUnread(aCursor.getInt(aCursor.getColumnIndexOrThrow("unread")) != 0);

        int dateColIdx = aCursor.getColumnIndexOrThrow("updated");
        // A NULL updated column leaves the item's date unset, mirroring the putNull written when
        // the date is null.
        if (!aCursor.isNull(dateColIdx)) {
            item.setDate(new Date(aCursor.getLong(dateColIdx)));
        }

        return item;
    }

    @Override
    protected String getTableName() {
        return "updates";
    }
}
