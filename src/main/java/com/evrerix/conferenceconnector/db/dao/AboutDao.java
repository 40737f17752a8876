/*
 * Maps the about table, one text column per module, to and from AboutItem for the generic ItemDao
 * by supplying the table name, the where clauses and the column mapping; rows are found by
 * module_id for both update and delete.
 */
package com.evrerix.conferenceconnector.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.evrerix.conferenceconnector.db.DbHelper;
import com.evrerix.conferenceconnector.db.item.AboutItem;

public class AboutDao extends ItemDao<AboutItem> {

    protected AboutDao(DbHelper aDbHelper) {
        super(aDbHelper);
    }

    @Override
    protected String getDeleteWhere() {
        return "module_id=?";
    }

    @Override
    protected String[] getUpdateWhereArgs(AboutItem aItem) {
        // One bind argument, matching the single ? in getUpdateWhere.
        return new String[] { String.valueOf(aItem.getModuleId()) };
    }

    @Override
    protected String getUpdateWhere(AboutItem aItem) {
        return "module_id = ?";
    }

    @Override
    protected ContentValues toContentValues(AboutItem aValue) {
        ContentValues cv = new ContentValues();
        cv.put("module_id", aValue.getModuleId());
        cv.put("about_text", aValue.getText());
        return cv;
    }

    @Override
    protected AboutItem readItemRecord(long aModuleId, Cursor aCursor) {
        // The module id comes from the caller rather than the cursor; only about_text is read, and
        // getColumnIndexOrThrow throws if that column is absent.
        AboutItem item = new AboutItem();
        item.setModuleId(aModuleId);
        item.setText(aCursor.getString(aCursor.getColumnIndexOrThrow("about_text")));

        return item;
    }

    @Override
    protected String getTableName() {
        return "about";
    }
}
