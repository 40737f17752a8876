/*
 * Keeps the set of bookmarked page numbers for one resource within a module in the "pdf_bookmark"
 * table. getBookmarks returns those pages in ascending order. setBookmarks, under the write lock
 * and one transaction, inserts each given page that is missing and deletes every other page row
 * for the same module and resource. exist is the per-page lookup setBookmarks uses; it takes the
 * read lock and begins its own transaction while setBookmarks still holds the write lock with its
 * transaction open.
 */
package com.evrerix.conferenceconnector.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;
import com.evrerix.conferenceconnector.db.DbHelper;

import java.util.ArrayList;
import java.util.List;

public class PdfBookmarkDao {
    private static final String TAG = "PdfBookmarkDao";

    private DbHelper mDbHelper;

    public PdfBookmarkDao(DbHelper aDbHelper) {
        mDbHelper = aDbHelper;
    }

    /**
     * Returns null only when the query gives no cursor; otherwise it returns a list, empty when no
     * pages are bookmarked.
     */
    public List<Integer> getBookmarks(long aModuleId, long aResourceId) {
        mDbHelper.readLock().lock();
        try {
            SQLiteDatabase db = mDbHelper.getReadableDatabase();
            db.beginTransaction();
            try {
                String[] whereArgs = new String[] { String.valueOf(aModuleId), String.valueOf(aResourceId) };
                String where = "module_id = ? and resource_id = ?";
                // Sorting by "page ASC" puts the pages in ascending order.
                Cursor cursor = SQLiteInstrumentation.query(db, "pdf_bookmark", null, where, whereArgs, null, null, "page ASC");

                List<Integer> result = null;
                if (cursor != null) {
                    try {
                        result = new ArrayList<Integer>();
                        if (cursor.moveToFirst()) {
                            do {
                                int pageNumber = cursor.getInt(cursor.getColumnIndexOrThrow("page"));
                                result.add(pageNumber);
                            } while (cursor.moveToNext());
                        }
                    } finally {
                        cursor.close();
                    }
                }
                db.setTransactionSuccessful();
                return result;
            } finally {
                db.endTransaction();
            }
        } finally {
            mDbHelper.readLock().unlock();
        }
    }

    public void setBookmarks(long aModuleId, long aResourceId, ArrayList<Integer> aPages) {
        mDbHelper.writeLock().lock();
        try {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                // One ContentValues is reused for every page; module_id and resource_id stay fixed
                // and "page" is overwritten on each pass.
                ContentValues cv = new ContentValues();
                cv.put("module_id", aModuleId);
                cv.put("resource_id", aResourceId);
                String ids = "";
                for (Integer page : aPages) {
                    cv.put("page", page);
                    // The existence check keeps a page from getting a second row when it is
                    // already bookmarked.
                    if (!exist(aModuleId, aResourceId, page)) {
                        long rowId = SQLiteInstrumentation.insert(db, "pdf_bookmark", null, cv);
                        if (rowId == -1) {
                            Log.v(TAG, String.format("insert fail for %s, page %s", aResourceId, page));
                        } else {
                            Log.v(TAG, String.format("insert bookmark for %s. page %s, rowId=%s", aResourceId, page, rowId));
                        }
                    } else {
                        Log.v(TAG, String.format("bookmark page %s for %s already exist", page, aResourceId));
                    }
                    // Builds the keep list, e.g. pages [3, 7] give "3,7," here, trimmed to "3,7"
                    // below.
                    ids += page + ",";
                }

                // An empty list deletes every bookmark for this module and resource, because the
                // "not in" branch would need at least one page.
                if (aPages.size() == 0) {
                    String[] whereArgs = new String[] { String.valueOf(aModuleId), String.valueOf(aResourceId) };
                    String where = "module_id = ? and " +
                    "resource_id = ?";
                    int count = SQLiteInstrumentation.delete(db, "pdf_bookmark", where, whereArgs);
                    Log.v(TAG, String.format("delete %s for bookmark %s", count, aResourceId));
                } else {
                    // Drops the trailing comma left by the loop.
                    ids = ids.substring(0, ids.length() - 1);
                    String where = "module_id = %s and resource_id = %s and page not in (%s)";
                    where = String.format(where, aModuleId, aResourceId, ids);
                    int count = SQLiteInstrumentation.delete(db, "pdf_bookmark", where, null);
                    Log.v(TAG, String.format("delete %s for bookmark %s", count, aResourceId));
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            mDbHelper.writeLock().unlock();
        }
    }

    private boolean exist(long aModuleId, long aResourceId, int aPageNum) {
        mDbHelper.readLock().lock();
        try {
            SQLiteDatabase db = mDbHelper.getReadableDatabase();
            db.beginTransaction();
            try {
                String[] columns = new String[] { "_id" };
                String[] whereArgs = new String[] { String.valueOf(aModuleId), String.valueOf(aResourceId), String.valueOf(aPageNum) };
                String where = "module_id = ? and "
                + "resource_id = ? and "
                + "page = ?";
                Cursor cursor = SQLiteInstrumentation.query(db, "pdf_bookmark", columns, where, whereArgs, null, null, null);
                // Marked successful before the cursor is read; only its row count is used
                // afterwards.
                db.setTransactionSuccessful();
                if (cursor != null) {
                    try {
                        // True when at least one row matches; only the _id column is fetched,
                        // since just the count matters.
                        return cursor.getCount() > 0;
                    } finally {
                        cursor.close();
                    }
                }
                return false;
            } finally {
                db.endTransaction();
            }
        } finally {
            mDbHelper.readLock().unlock();
        }
    }
}
