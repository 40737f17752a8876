/*
 * Maps rows of the assets table to and from AssetItem for the generic ItemDao. Updates and deletes
 * match on the string asset_id rather than on the module id. The updated date is stored as epoch
 * milliseconds or SQL NULL and read back the same way, so it stays null when no time was stored.
 */
package com.evrerix.conferenceconnector.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.evrerix.conferenceconnector.db.DbHelper;
import com.evrerix.conferenceconnector.db.item.AssetItem;

import java.util.Date;

public class AssetDao extends ItemDao<AssetItem> {

    AssetDao(DbHelper aDbHelper) {
        super(aDbHelper);
    }

    @Override
    protected String getDeleteWhere() {
        return "asset_id = ?";
    }

    @Override
    protected String[] getUpdateWhereArgs(AssetItem aItem) {
        return new String[] { aItem.getAssetId() };
    }

    @Override
    protected String getUpdateWhere(AssetItem aItem) {
        return "asset_id = ?";
    }

    @Override
    protected ContentValues toContentValues(AssetItem aValue) {
        ContentValues cv = new ContentValues();
        cv.put("module_id", aValue.getModuleId());
        cv.put("resource_id", aValue.getResourceId());
        cv.put("name", aValue.getName());
        cv.put("asset_id", aValue.getAssetId());
        cv.put("sequence", aValue.getSequence());
        cv.put("path", aValue.getPath());
        cv.put("thumb", aValue.getThumbnail());
        Date updated = aValue.getUpdated();
        // An explicit NULL, rather than leaving the key out, makes an update clear a previously
        // stored time instead of keeping it.
        if(updated != null) {
        	cv.put("updated", updated.getTime());
        }
        else {
        	cv.putNull("updated");
        }
        return cv;
    }

    @Override
    protected AssetItem readItemRecord(long aModuleId, Cursor aCursor) {
        AssetItem item = new AssetItem();
        item.setModuleId(aModuleId);
        // resource_id is read as an int, while module_id comes from the caller, not from this row.
        item.setResourceId(aCursor.getInt(aCursor.getColumnIndexOrThrow("resource_id")));
        item.setName(aCursor.getString(aCursor.getColumnIndexOrThrow("name")));
        item.setAssetId(aCursor.getString(aCursor.getColumnIndexOrThrow("asset_id")));
        item.setSequence(aCursor.getString(aCursor.getColumnIndexOrThrow("sequence")));
        item.setPath(aCursor.getString(aCursor.getColumnIndexOrThrow("path")));
        item.setThumbnail(aCursor.getString(aCursor.getColumnIndexOrThrow("thumb")));
        // Checked before getLong because what getLong returns for a NULL column is not a real
        // time; skipping it leaves the date null, as it was written.
        boolean noUpdate = aCursor.isNull(aCursor.getColumnIndexOrThrow("updated"));
        if(!noUpdate) {
        	item.setUpdated(new Date(aCursor.getLong(aCursor.getColumnIndexOrThrow("updated"))));
        }
        return item;
    }

    @Override
    protected String getTableName() {
        return "assets";
    }
}
