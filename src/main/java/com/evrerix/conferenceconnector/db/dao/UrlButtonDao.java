/*
 * Stores one URL per module for URL buttons in the url_buttons table, building on the generic
 * ItemDao. Rows are keyed by module_id alone for both update and delete, so each module is treated
 * as having a single button and any change reaches every row of that module. The open_external
 * flag is written as 1 or 0 and read back as true for any nonzero value.
 */
package com.evrerix.conferenceconnector.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.evrerix.conferenceconnector.db.DbHelper;
import com.evrerix.conferenceconnector.db.item.UrlButtonItem;

public class UrlButtonDao extends ItemDao<UrlButtonItem> {

    UrlButtonDao(DbHelper aDbHelper) {
        super(aDbHelper);
    }

    @Override
    protected String getDeleteWhere() {
        return "module_id = ?";
    }

    @Override
    protected String[] getUpdateWhereArgs(UrlButtonItem aItem) {
        // For module id 7 the args are {"7"}, filling the "module_id = ?" clause.
        return new String[] {String.valueOf(aItem.getModuleId())};
    }

    @Override
    protected String getUpdateWhere(UrlButtonItem aItem) {
        return "module_id = ?";
    }

    @Override
    protected ContentValues toContentValues(UrlButtonItem aValue) {
        ContentValues result = new ContentValues();
        result.put("module_id", aValue.getModuleId());
        result.put("url", aValue.getUrl());
        result.put("open_external", aValue.isOpenExternal() ? 1 : 0);
        return result;
    }

    @Override
    protected UrlButtonItem readItemRecord(long aModuleId, Cursor aCursor) {
        UrlButtonItem item = new UrlButtonItem();
        // The module id is taken from the caller because the row holds no separate button id.
        item.setModuleId(aModuleId);
        item.setUrl(aCursor.getString(aCursor.getColumnIndexOrThrow("url")));
        item.setOpenExternal(aCursor.getInt(aCursor.getColumnIndexOrThrow("open_external")) != 0);
        return item;
    }

    @Override
    protected String getTableName() {
        return "url_buttons";
    }

}
