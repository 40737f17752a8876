/*
 * Keeps one last-updated timestamp per conference code and optional module in the last_updated
 * table, where a null module_id marks the conference-wide entry. Reads take the DbHelper read lock
 * and writes take the write lock, each inside a transaction. setLastUpdated works as an upsert: it
 * checks with exists, then updates or inserts, all under the same write lock and transaction, so
 * no other locked writer can slip in between.
 */
package com.evrerix.conferenceconnector.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;
import com.evrerix.conferenceconnector.db.DbHelper;

import java.util.Date;

public class LastUpdateDao {

  private static final String TAG = "com.evrerix.conferenceconnector.db.lastupdate";

  private DbHelper mDbHelper;

  public LastUpdateDao(DbHelper aDbHelper) {

    this.mDbHelper = aDbHelper;
  }


  /**
   * Removes every timestamp of one conference, both module-specific and conference-wide, so
   * getLastUpdated then returns the epoch.
   */
  public void deleteAll(String aConference) {

    mDbHelper.writeLock().lock();
    try {

      final SQLiteDatabase db = mDbHelper.getWritableDatabase();
      try {
        db.beginTransaction();

        String[] whereArgs = {aConference};
        final int deleted =
            SQLiteInstrumentation.delete(db, "last_updated", "conference_code = ?", whereArgs);
        Log.v(TAG, "Deleted from LastUpdates: " + deleted);
        db.setTransactionSuccessful();

      } finally {
        db.endTransaction();
      }

    } finally {
      mDbHelper.writeLock().unlock();
    }
  }

  /**
   * Returns the stored time for the pair, or new Date(0), the epoch, when no row matches. A null
   * aModule selects the conference-wide row.
   */
  public Date getLastUpdated(String aConference, Long aModule) {

    mDbHelper.readLock().lock();
    try {

      final SQLiteDatabase db = mDbHelper.getReadableDatabase();
      db.beginTransaction();
      try {
        long value = 0;

        Cursor cursor = null;

        if (aModule != null) {
          String[] whereArgs = {aConference, String.valueOf(aModule)};
          // The limit of 1 reads at most one row, even if duplicates exist for the pair.
          cursor =
              SQLiteInstrumentation.query(db, "last_updated", null,
                  "conference_code = ? and module_id = ?",
                  whereArgs, null, null, null, "1");
        } else {
          String[] whereArgs = {aConference};
          cursor =
              SQLiteInstrumentation.query(db, "last_updated", null,
                  "conference_code = ? and module_id is null",
                  whereArgs, null, null, null, "1");
        }

        if (cursor != null) {

          if (cursor.moveToFirst()) {
            int dateColumnIndex = cursor.getColumnIndexOrThrow("updated");
            // The updated column holds milliseconds, which go straight into the Date constructor.
            value = cursor.getLong(dateColumnIndex);
          }
          cursor.close();
        }

        db.setTransactionSuccessful();
        
        return new Date(value);
        
      } finally {
        db.endTransaction();
      }

    } finally {
      mDbHelper.readLock().unlock();
    }
  }

  /**
   * A null or empty aModule means the conference-wide entry: module_id is left out of cv, so it
   * stays null on insert.
   */
  public void setLastUpdated(String aConference, String aModule, long aTimestamp) {

    mDbHelper.writeLock().lock();
    try {
      final SQLiteDatabase db = mDbHelper.getWritableDatabase();
      try {
        db.beginTransaction();

        boolean exists = exists(aConference, aModule, db);

        final ContentValues cv = new ContentValues();
        cv.put("conference_code", aConference);
        boolean isEmpty = TextUtils.isEmpty(aModule);
        if (!isEmpty) {
          cv.put("module_id", aModule);
        }
        cv.put("updated", aTimestamp);

        if (exists) {
          // The module is escaped and inlined while the conference is bound as the only argument,
          // so whereArgs has one element. Example: module 12 gives module_id = '12'.
          String where =
              "conference_code = ? and module_id "
                  + (isEmpty ? " is null" : " = " + DatabaseUtils.sqlEscapeString(aModule));
          String[] whereArgs = {aConference};
          int updated = SQLiteInstrumentation.update(db, "last_updated", cv, where, whereArgs);
          if (updated > 0) {
            Log.v(TAG, "updated " + updated + " records");
          } else {
            Log.w(TAG, "update failed");
          }
        } else {

          final long insertId = SQLiteInstrumentation.insert(db, "last_updated", null, cv);

          if (insertId == -1) {
            Log.w(TAG, "insert failed. conference=" + aConference + "; module=" + aModule + "; date="
                + new Date(aTimestamp));
          }
        }
        db.setTransactionSuccessful();

      } finally {
        db.endTransaction();
      }

    } finally {
      mDbHelper.writeLock().unlock();
    }
  }

  /**
   * Builds the SQL text with escaped literals rather than bound arguments, and a null conference
   * becomes the bare keyword null. Runs on the caller's transaction and returns true when at least
   * one row matches.
   */
  private static boolean exists(String aConference, String aModule, SQLiteDatabase aDb) {

    String conference = aConference == null ? "null" : DatabaseUtils.sqlEscapeString(aConference);
    String where =
        " where conference_code = " + conference + " ";
    boolean isEmpty = TextUtils.isEmpty(aModule);
    if (isEmpty) {
      where += "and module_id is null";
    } else {
      where += "and module_id = " + DatabaseUtils.sqlEscapeString(aModule);
    }

    final String query = "select 1 from last_updated" + where;
    final Cursor cursor = SQLiteInstrumentation.rawQuery(aDb, query, null);

    boolean res = cursor.getCount() > 0;
    cursor.close();
    return res;
  }
}
