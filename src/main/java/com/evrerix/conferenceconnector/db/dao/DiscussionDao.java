/*
 * Maps discussion posts between DiscussionItem objects and rows of the discussions table for the
 * ItemDao base, and adds a count of unread posts per module. Updates are keyed by post_id, and the
 * delete clause also matches post_id. The read flag is stored inverted in an unread column and the
 * update time as epoch milliseconds, and readItemRecord reverses both conversions made by
 * toContentValues.
 */
package com.evrerix.conferenceconnector.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evrerix.conferenceconnector.db.DbHelper;
import com.evrerix.conferenceconnector.db.item.DiscussionItem;

import java.util.Date;

public class DiscussionDao extends ItemDao<DiscussionItem> {

    DiscussionDao(DbHelper aDbHelper) {
        super(aDbHelper);
    }

    /**
     * Counts posts with unread = 1 in one module while holding the helper's read lock and a
     * transaction. Both are released in finally blocks even if the query throws. Returns 0 when
     * the cursor is null or yields no row.
     */
    public int getUnreadCount(String aModuleId) {
        int ret = 0;

        mDbHelper.readLock().lock();
        try {
            final SQLiteDatabase db = mDbHelper.getReadableDatabase();
            db.beginTransaction();
            try {

                String sql = "select count(post_id) as c from " + getTableName() + " where unread = 1 and module_id = ?";
                final Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(aModuleId)});
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        ret = cursor.getInt(0);
                    }
                    cursor.close();
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            mDbHelper.readLock().unlock();
        }
        return ret;
    }

    @Override
    protected String getDeleteWhere() {
        return "post_id = ?";
    }

    @Override
    protected String[] getUpdateWhereArgs(final DiscussionItem aItem) {
        // Binds the post id as text to the single placeholder in the post_id clause returned by
        // getUpdateWhere.
        return new String[]{String.valueOf(aItem.getPostId())};
    }

    @Override
    protected String getUpdateWhere(final DiscussionItem aItem) {
        return "post_id = ?";
    }

    @Override
    protected ContentValues toContentValues(final DiscussionItem aValue) {

        final ContentValues cv = new ContentValues();

        cv.put("module_id", aValue.getModuleId());
        cv.put("post_id", aValue.getPostId());
        cv.put("author", aValue.getAuthor());
        cv.put("content", aValue.getText());
        // Stores the inverse of isRead, so a read post gets unread = 0 and an unread one gets
        // unread = 1, which is the value getUnreadCount filters on.
        cv.put("unread", aValue.isRead() ? 0 : 1);
        // A null update time is written as SQL NULL rather than left out of the values; otherwise
        // Date.getTime() stores epoch milliseconds.
        if (aValue.getUpdated() != null) {
            cv.put("updated", aValue.getUpdated().getTime());
        } else {
            cv.putNull("updated");
        }

        return cv;
    }

    @Override
    protected DiscussionItem readItemRecord(final long aModuleId, final Cursor aCursor) {
        final DiscussionItem item = new DiscussionItem();

        // The module id comes from the caller's argument, and module_id is never read from the
        // row.
        item.setModuleId(aModuleId);
        item.setPostId(aCursor.getLong(aCursor.getColumnIndexOrThrow("post_id")));
        item.setAuthor(aCursor.getString(aCursor.getColumnIndexOrThrow("author")));
        item.setText(aCursor.getString(aCursor.getColumnIndexOrThrow("content")));
        // Reverses the inversion made in toContentValues: unread = 0 means the post is read.
        item.setRead(aCursor.getInt(aCursor.getColumnIndexOrThrow("unread")) == 0);

        final int updatedColIdx = aCursor.getColumnIndexOrThrow("updated");
        // setUpdated is skipped for a NULL column, so the item keeps whatever update time a new
        // DiscussionItem starts with.
        if (!aCursor.isNull(updatedColIdx)) {
            item.setUpdated(new Date(aCursor.getLong(updatedColIdx)));
        }
        return item;
    }

    @Override
    protected String getTableName() {
        return "discussions";
    }
}
