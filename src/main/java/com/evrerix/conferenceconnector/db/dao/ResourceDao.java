/*
 * Reads and writes resource rows, which are files and folders, scoped by module and user in the
 * resources table. The folder queries treat a row as a folder when both url and thumb are empty or
 * null, and a row is a file when both are filled; delete checks only the url. List reads return
 * rows in sequence order. Each public method takes the helper's read or write lock and runs inside
 * a transaction. Rows become ResourceItem objects through readItemRecord, while toContentValues
 * maps the other way for the ItemDao hooks overridden at the end.
 */
package com.evrerix.conferenceconnector.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.evrerix.conferenceconnector.CCCommonApplication;
import com.evrerix.conferenceconnector.config.AppConfig;
import com.evrerix.conferenceconnector.db.DbHelper;
import com.evrerix.conferenceconnector.db.item.ResourceItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ResourceDao extends ItemDao<ResourceItem> {

    /**
     * Package-private, so instances can only be created from code in the dao package.
     */
    ResourceDao(DbHelper aDbHelper) {
        super(aDbHelper);
    }

    /**
     * Returns the ResourceItem with the given moduleId, resourceId and userId.
     * @return ResourceItem or null if not found
     */
    public ResourceItem get(long aModuleId, long aResourceId, long aUserId) {

        // Runs the lookup as a list query and keeps only the first row, so if several rows share
        // the three ids, the lowest sequence wins.
        List<ResourceItem> items;
        mDbHelper.readLock().lock();
        try {
            SQLiteDatabase db = mDbHelper.getReadableDatabase();
            // Reads run in a transaction too. Marking it successful before endTransaction commits
            // it, while an exception from the cursor skips that mark and ends it by rollback.
            db.beginTransaction();
            try {

                // Stays the immutable empty list unless a row is found, so the size check at the
                // end yields null for no match.
                items = Collections.emptyList();
                String tableName = getTableName();
                String where = "module_id = ? AND resource_id = ? AND user_id = ?";
                String[] whereArgs = {
                        String.valueOf(aModuleId),
                        String.valueOf(aResourceId),
                        String.valueOf(aUserId)
                };
                String orderBy = "sequence";
                // The three placeholders take module_id, resource_id and user_id, bound as strings
                // in that order.
                Cursor c = db.query(tableName, null, where, whereArgs, null, null, orderBy);
                if (c != null) {
                    try {
                        if (c.moveToFirst()) {

                            items = new ArrayList<>(c.getCount());
                            do {

                                ResourceItem item = readItemRecord(aModuleId, c);
                                items.add(item);
                            } while (c.moveToNext());
                        }
                    } finally {
                        c.close();
                    }
                }
                db.setTransactionSuccessful();
            }
            finally {
                db.endTransaction();
            }
        }
        finally {
            mDbHelper.readLock().unlock();
        }

        // Null means no row matched all three ids for this module and user.
        return items.size() > 0 ? items.get(0) : null;

    }

    /**
     * Returns the resource with the given id if it is a folder (no url and no thumb).
     * @return ResourceItem or null if not found
     */
    public ResourceItem getFolder(long aModuleId, long aResourceId, long aUserId) {

        List<ResourceItem> items;
        mDbHelper.readLock().lock();
        try {
            SQLiteDatabase db = mDbHelper.getReadableDatabase();
            db.beginTransaction();
            try {

                items = Collections.emptyList();
                String tableName = getTableName();
                // Matches only when both url and thumb are empty or null. The IS NULL tests are
                // needed because LENGTH(NULL) is NULL, not 0. A resource with a url, or with only
                // a thumb, yields null.
                String where = "module_id = ? AND resource_id = ? AND (LENGTH(url) = 0 OR url IS  NULL) AND (LENGTH(thumb) = 0 OR thumb IS  NULL) AND user_id = ?";
                String[] whereArgs = {
                        String.valueOf(aModuleId),
                        String.valueOf(aResourceId),
                        String.valueOf(aUserId)
                };
                String orderBy = "sequence";
                Cursor c = db.query(tableName, null, where, whereArgs, null, null, orderBy);
                if (c != null) {
                    try {
                        if (c.moveToFirst()) {

                            items = new ArrayList<>(c.getCount());
                            do {

                                ResourceItem item = readItemRecord(aModuleId, c);
                                items.add(item);
                            } while (c.moveToNext());
                        }
                    } finally {
                        c.close();
                    }
                }
                db.setTransactionSuccessful();
            }
            finally {
                db.endTransaction();
            }
        }
        finally {
            mDbHelper.readLock().unlock();
        }

        return items.size() > 0 ? items.get(0) : null;

    }

    /**
     * Lists a user's files in a module that are stored locally (non-empty local_path) or flagged
     * displayed, in sequence order. Rows missing a url or a thumb are left out, so folders never
     * appear. With no match the immutable empty list is returned, so callers must not add to it.
     */
    public List<ResourceItem> getDisplayedFiles( long aModuleId, long aUserId) {

        List<ResourceItem> items;
        mDbHelper.readLock().lock();

        try {
            SQLiteDatabase db = mDbHelper.getReadableDatabase();
            db.beginTransaction();
            try {

                items = Collections.emptyList();

                // The parentheses matter: the local_path or displayed test is grouped so that the
                // url, thumb and user filters apply to both branches.
                String where = "module_id = ? " +
                        "AND ((LENGTH(local_path) != 0 AND local_path IS NOT NULL) OR displayed = 1)" +
                        " AND (LENGTH(url) != 0 AND url IS NOT NULL)" +
                        " AND (LENGTH(thumb) != 0 AND thumb IS NOT NULL)" +
                        " AND user_id = ?";
                String tableName = getTableName();
                String[] whereArgs = {
                        String.valueOf(aModuleId),
                        String.valueOf(aUserId)
                };
                String orderBy = "sequence";
                Cursor c = db.query(tableName, null, where, whereArgs, null, null, orderBy);
                if (c != null) {
                    try {
                        if (c.moveToFirst()) {

                            items = new ArrayList<>(c.getCount());
                            do {
                                ResourceItem item = readItemRecord(aModuleId, c);
                                items.add(item);
                            } while (c.moveToNext());
                        }
                    } finally {
                        c.close();
                    }

                }
                db.setTransactionSuccessful();
            }
            finally {
                db.endTransaction();
            }
        }
        finally {
            mDbHelper.readLock().unlock();
        }

        return items;
    }

    /**
     * Lists a user's non-expired files in a module, optionally narrowed to names containing
     * fileName. Rows that markExpired has flagged are skipped here. The user id and the Expired
     * status number are written into the SQL text, while the module id and the name pattern are
     * bound as arguments.
     */
    public List<ResourceItem> getFiles(long aModuleId,String fileName, long aUserId) {

        List<ResourceItem> items;
        mDbHelper.readLock().lock();

        try {
            SQLiteDatabase db = mDbHelper.getReadableDatabase();
            db.beginTransaction();
            try {

                items = Collections.emptyList();

                String where = "module_id = ? "
                        + " AND (LENGTH(url) != 0 AND url IS NOT NULL)"
                        + " AND (LENGTH(thumb) != 0 AND thumb IS NOT NULL)"
                        + " AND status != " + ResourceItem.Status.Expired.value + " AND user_id = " + aUserId;
                String[] whereArgs = {
                        String.valueOf(aModuleId)
                };

                        // A null or empty name keeps the one-argument query. Otherwise the args
                        // are rebuilt so the pattern follows the module id, matching the
                        // placeholder order. For fileName "plan" the pattern is "%plan%", which
                        // matches "Floor plan.pdf"; SQLite LIKE ignores ASCII case by default.
                        if(!TextUtils.isEmpty(fileName)) {
                            where += " AND name like ?";
                            whereArgs = new String[] {
                                    String.valueOf(aModuleId),
                                    "%" + fileName + "%"
                            };
                        }
                String tableName = getTableName();
                String orderBy = "sequence";
                Cursor c = db.query(tableName, null, where, whereArgs, null, null, orderBy);
                if (c != null) {
                    try {
                        if (c.moveToFirst()) {

                            items = new ArrayList<>(c.getCount());
                            do {
                                ResourceItem item = readItemRecord(aModuleId, c);
                                items.add(item);
                            } while (c.moveToNext());
                        }
                    } finally {
                        c.close();
                    }
                }
                db.setTransactionSuccessful();
            }
            finally {
                db.endTransaction();
            }
        }
        finally {
            mDbHelper.readLock().unlock();
        }

        return items;
    }

    /**
     * Lists the displayed files whose parent_res_id is the given resource, for one module and
     * user, in sequence order. Only direct children are returned, so files inside nested folders
     * do not appear.
     */
    public List<ResourceItem> getDisplayedFilesInFolder( long aModuleId, long aResourceId, long aUserId) {

        List<ResourceItem> items;
        mDbHelper.readLock().lock();

        try {
            SQLiteDatabase db = mDbHelper.getReadableDatabase();
            db.beginTransaction();
            try {
                items = Collections.emptyList();
                String tableName = getTableName();
                String where = "module_id = ? AND parent_res_id = ? " +
                        "AND (LENGTH(url) != 0 AND url IS NOT NULL)" +
                        " AND (LENGTH(thumb) != 0 AND thumb IS NOT NULL)" +
                        "AND displayed = 1 AND user_id = " + aUserId;
                String[] whereArgs = {
                        String.valueOf(aModuleId),
                        String.valueOf(aResourceId)
                };
                String orderBy = "sequence";
                Cursor c = db.query(tableName, null, where, whereArgs, null, null, orderBy);
                if (c != null) {
                    try {
                        if (c.moveToFirst()) {

                            items = new ArrayList<>(c.getCount());
                            do {

                                ResourceItem item = readItemRecord(aModuleId, c);
                                items.add(item);
                            } while (c.moveToNext());
                        }
                    } finally {
                        c.close();
                    }
                }
                db.setTransactionSuccessful();
            }
            finally {
                db.endTransaction();
            }
        }
        finally {
            mDbHelper.readLock().unlock();
        }

        return items;
    }

    /**
     * Lists every folder of a module for one user, at any depth; a folder here is a row with both
     * url and thumb empty or null.
     */
    public List<ResourceItem> getFolders( long aModuleId, long aUserId) {

        List<ResourceItem> items;
        mDbHelper.readLock().lock();

        try {
            SQLiteDatabase db = mDbHelper.getReadableDatabase();
            db.beginTransaction();
            try {
                items = Collections.emptyList();
                String tableName = getTableName();
                String where = "module_id = ? AND (LENGTH(url) = 0 OR url IS NULL) AND (LENGTH(thumb) = 0 OR thumb IS NULL) AND user_id = " + aUserId;
                String[] whereArgs = {
                        String.valueOf(aModuleId)
                };
                String orderBy = "sequence";
                Cursor c = db.query(tableName, null, where, whereArgs, null, null, orderBy);
                if (c != null) {
                    try {
                        if (c.moveToFirst()) {

                            items = new ArrayList<>(c.getCount());
                            do {

                                ResourceItem item = readItemRecord(aModuleId, c);
                                items.add(item);
                            } while (c.moveToNext());
                        }
                    } finally {
                        c.close();
                    }
                }
                db.setTransactionSuccessful();
            }
            finally {
                db.endTransaction();
            }
        }
        finally {
            mDbHelper.readLock().unlock();
        }

        return items;
    }

    /**
     * Flags every resource of the module and user as Expired without deleting any row. After this,
     * getFiles hides these rows for as long as they keep that status.
     */
    public void markExpired(long aModuleId, long aUserId) {

        mDbHelper.writeLock().lock();
        try {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                ContentValues cv = new ContentValues();
                cv.put("status", ResourceItem.Status.Expired.value);

                String tableName = getTableName();
                String where = "module_id = ? AND user_id = ?";
                String[] whereArgs = {
                        String.valueOf(aModuleId),
                        String.valueOf(aUserId)
                };

                // Only the status column is written; every other column of the matched rows is
                // left as it was.
                int count = db.update(tableName, cv, where, whereArgs);
                // The count is only logged, and zero affected rows is not treated as an error.
                Log.v("com.evrerix.conferenceconnector.db.dao", "update expired for " + count + " records of module " + aModuleId);

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        finally {
            mDbHelper.writeLock().unlock();
        }

    }

    /**
     * Deletes a resource together with its children and, for children that are folders, their
     * children too. All of it happens in one transaction, so a failure removes nothing. The walk
     * goes two levels below aId; deeper descendants are not collected. A set is used so an id
     * reached twice is listed once.
     */
    @Override
    public void delete(String aId) {

        mDbHelper.writeLock().lock();
        try {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                Set<String> deleteResId = new HashSet<>();
                deleteResId.add(aId);

                // get the sub-resources to delete
                String subResQuery = getResourcesQuery(aId);
                // aId is spliced into the SQL text as given, so it must be a numeric id string.
                Cursor subResCursor = db.rawQuery(subResQuery, null);
                if (subResCursor != null) {
                    int resIdColumnIndex = subResCursor.getColumnIndexOrThrow("resource_id");
                    int urlColumnIndex = subResCursor.getColumnIndexOrThrow("url");
                    while (subResCursor.moveToNext()) {

                        long resId = subResCursor.getLong(resIdColumnIndex);
                        // Here a child counts as a folder when its url alone is empty or null,
                        // whatever its thumb holds.
                        boolean isFolder = TextUtils.isEmpty(subResCursor.getString(urlColumnIndex));

                        // if the sub-resource is a folder, get all the underlying resources
                        if( isFolder ) {
                            String assetQuery = getResourcesQuery(String.valueOf(resId));
                            Cursor assetCursor = db.rawQuery(assetQuery, null);

                            if( assetCursor != null ) {
                                while (assetCursor.moveToNext()) {
                                    long assetId = assetCursor.getLong(assetCursor.getColumnIndexOrThrow("resource_id"));
                                    deleteResId.add(String.valueOf(assetId));
                                }
                                // The inner cursor is closed before the outer one advances, so one
                                // cursor is open per folder child at most.
                                assetCursor.close();
                            }
                        }

                        // The child itself is added whether or not it is a folder.
                        deleteResId.add(String.valueOf(resId));
                    }
                    subResCursor.close();
                }

                // The set always holds at least aId, so the IN list is never empty. For example,
                // aId 7 with children 8 and 9 gives "resource_id in ( 7,8,9 )" in any order. Only
                // the current user's rows go, as the children above are the current user's.
                String where = "resource_id in ( " + TextUtils.join(",", deleteResId)  + " ) AND user_id = ?";
                String[] whereArgs = {String.valueOf(AppConfig.getUserId(CCCommonApplication.instance()))};
                int rows = db.delete("resources", where, whereArgs);
                Log.v("com.evrerix.conferenceconnector.db.dao", "Deleted " + rows + " resource(s)");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        finally {
            mDbHelper.writeLock().unlock();
        }
    }
    /**
     * Builds the child query for one parent, filtered to the current user from AppConfig. For
     * parent "7" and user 3 it reads "... where parent_res_id=7 AND user_id = 3".
     */
    private static String getResourcesQuery(String aParentResId) {
        return "select resource_id, url  from resources where parent_res_id=" + aParentResId + " AND user_id = " + AppConfig.getUserId(CCCommonApplication.instance());
    }

    /**
     * Checks presence by counting the rows of a select 1 query; any count above zero gives true,
     * so duplicate rows still give true. Both ids are numbers written straight into the query
     * text.
     */
    public boolean exists(long aResourceId, long aUserId) {

        mDbHelper.readLock().lock();
        boolean exists;
        try {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            db.beginTransaction();
            try {

                String query = "select 1 from resources where resource_id = " + aResourceId + " AND user_id = " + aUserId;
                Cursor c = db.rawQuery(query, null);
                exists = ( c.getCount() > 0 );
                c.close();
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        finally {
            mDbHelper.readLock().unlock();
        }
        return exists;
    }

    /**
     * Removes all of a module's resources for the current user from AppConfig; no user id is
     * passed in. Zero deleted rows only logs a warning, and the transaction still commits.
     */
    @Override
    public void deleteAllByModuleId(String aModuleId) {

        mDbHelper.writeLock().lock();
        try {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                String table = getTableName();
                String where = "module_id = ? AND user_id = " + AppConfig.getUserId(CCCommonApplication.instance());
                String[] args = new String[] {
                        aModuleId
                };
                int rows = db.delete(table, where, args);
                if (rows == 0) {
                    Log.w("com.evrerix.conferenceconnector.db.dao", "No module items deleted: moduleId=" + aModuleId);
                } else {
                    Log.v("com.evrerix.conferenceconnector.db.dao", "Deleted " + rows + " module item(s). moduleId=" + aModuleId);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        finally {
            mDbHelper.writeLock().unlock();
        }
    }

    /**
     * Has one placeholder, for the resource id. The current user's id is inlined, so only the
     * resource id is left to bind.
     */
    @Override
    protected String getDeleteWhere() {
        return "resource_id = ? AND user_id = " + AppConfig.getUserId(CCCommonApplication.instance());
    }

    /**
     * Gives the resource id and then the item's user id, the order of the two placeholders in
     * getUpdateWhere; swapping them would target the wrong rows.
     */
    @Override
    protected String[] getUpdateWhereArgs(ResourceItem aItem) {
        return new String[] {
                String.valueOf(aItem.getResourceId()),
                String.valueOf(aItem.getUserId())
                };

    }

    /**
     * Unlike getDeleteWhere, this scopes by the item's own user id rather than the current user
     * from AppConfig.
     */
    @Override
    protected String getUpdateWhere(ResourceItem aItem){
        return "resource_id = ? and user_id = ?";
    }

    /**
     * Writes every column that readItemRecord reads back. A null parent or updated time is written
     * as an explicit SQL NULL, so an update clears any older value instead of keeping it. Updated
     * is stored as epoch milliseconds, displayed as 1 or 0, and status as its numeric value.
     */
    @Override
    protected ContentValues toContentValues(ResourceItem aValue) {

        ContentValues cv = new ContentValues();
        cv.put("module_id", aValue.getModuleId());
        cv.put("resource_id", aValue.getResourceId());
        cv.put("name", aValue.getName());
        cv.put("sequence", aValue.getSequence());
        if (aValue.getParentResourceId() == null) {
            cv.putNull("parent_res_id");
        } else {
            cv.put("parent_res_id", aValue.getParentResourceId());
        }

        if (aValue.getUpdatedTime() == null) {
            cv.putNull("updated");
        } else {
            cv.put("updated", aValue.getUpdatedTime().getTime());
        }
        cv.put("url", aValue.getUrl());
        cv.put("thumb", aValue.getThumb());
        cv.put("local_path", aValue.getLocalPath());
        cv.put("displayed", aValue.isDisplayed() ? 1 : 0);
        cv.put("status", aValue.getStatus().value);
        cv.put("user_id", aValue.getUserId());
        return cv;
    }

    /**
     * Takes the module id from the parameter rather than the row, so callers must pass the module
     * their query filtered on. Columns are looked up by name, so a missing column throws. NULL
     * parent or updated columns leave those fields untouched on the new item.
     */
    @Override
    protected ResourceItem readItemRecord(long aModuleId, Cursor aCursor) {

        ResourceItem item = new ResourceItem();
        item.setModuleId(aModuleId);
        item.setResourceId(aCursor.getLong(aCursor.getColumnIndexOrThrow("resource_id")));
        item.setName(aCursor.getString(aCursor.getColumnIndexOrThrow("name")));
        item.setSequence(aCursor.getString(aCursor.getColumnIndexOrThrow("sequence")));
        item.setUrl(aCursor.getString(aCursor.getColumnIndexOrThrow("url")));
        item.setThumb(aCursor.getString(aCursor.getColumnIndexOrThrow("thumb")));
        item.setLocalPath(aCursor.getString(aCursor.getColumnIndexOrThrow("local_path")));
        // Only exactly 1 reads back as displayed; 0 or any other number gives false.
        item.setDisplayed(aCursor.getInt(aCursor.getColumnIndexOrThrow("displayed")) == 1);
        int statusNum = aCursor.getInt(aCursor.getColumnIndexOrThrow("status"));
        // The stored number is turned back into a Status through getStatus, the reverse of the
        // value written by toContentValues.
        item.setStatus(ResourceItem.Status.getStatus(statusNum));
        item.setUserId(aCursor.getLong(aCursor.getColumnIndexOrThrow("user_id")));
        int parent_res_column_idx = aCursor.getColumnIndexOrThrow("parent_res_id");
        if (!aCursor.isNull(parent_res_column_idx)) {
            item.setParentResourceId(aCursor.getLong(parent_res_column_idx));
        }

        int updatedColIdx = aCursor.getColumnIndexOrThrow("updated");
        if (!aCursor.isNull(updatedColIdx)) {
            // Rebuilds the Date from the epoch milliseconds written by toContentValues.
            item.setUpdatedTime(new Date(aCursor.getLong(updatedColIdx)));
        }

        return item;
    }

    @Override
    protected String getTableName() {
        // The list and update queries use this name, while delete, exists and getResourcesQuery
        // spell out resources directly.
        return "resources";
    }
}
