/*
 * Generic SQLite data access for module items: subclasses supply the table name, row mapping and
 * where clauses, while this base class runs reads, single and batch inserts, updates and deletes.
 * Every public operation takes the DbHelper read or write lock before opening the database and
 * releases it in a finally block. Each does its work inside one transaction that is committed only
 * if setTransactionSuccessful is reached, so an exception rolls it back. Batch insert and update
 * reuse one compiled statement, which subclasses bind per item through paired hook methods.
 */
package com.evrerix.conferenceconnector.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;
import android.util.TimingLogger;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;
import com.evrerix.conferenceconnector.db.DbHelper;
import com.evrerix.conferenceconnector.db.ModuleItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * T is the model type, and each concrete subclass maps one table by implementing the abstract
 * hooks near the end of the class.
 */
abstract class ItemDao<T extends ModuleItem> {

  /**
   * Shared by every subclass for its log messages; getTag supplies the separate per-class tag used
   * only for timing.
   */
  static final String TAG = "com.evrerix.conferenceconnector.db.dao";

  /**
   * Supplies both the database handles and the read/write locks that every operation here takes
   * first.
   */
  protected DbHelper mDbHelper;


  protected ItemDao(DbHelper aDbHelper) {

    this.mDbHelper = aDbHelper;
  }

  /**
   * Returns every row whose module_id equals aModuleId, in getDefaultSortField order, each one
   * mapped by readItemRecord under the read lock.
   */
  public List<T> getAll(long aModuleId) {

    mDbHelper.readLock().lock();
    try {

      final SQLiteDatabase db = mDbHelper.getReadableDatabase();
      db.beginTransaction();
      try {

        List<T> result = readAll(aModuleId, db);

        // Reached only if readAll did not throw, so endTransaction commits rather than rolls back.
        db.setTransactionSuccessful();

        return result;

      } finally {
        db.endTransaction();
      }

    } finally {
      mDbHelper.readLock().unlock();
    }
  }

  /**
   * A failed insert (row id -1) is only logged, so the caller sees no error and the transaction
   * still commits.
   */
  public void add(T aItem) {

    mDbHelper.writeLock().lock();
    try {

      final SQLiteDatabase db = mDbHelper.getWritableDatabase();
      db.beginTransaction();
      try {
        final String table = getTableName();
        final ContentValues cv = toContentValues(aItem);
        final long id = SQLiteInstrumentation.insert(db, table, null, cv);
        if (id == -1) {
          Log.e(TAG, "Insert item failed. Item=" + aItem);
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
   * Updates many items with one compiled statement from updateBatchStatement, bound per item by
   * bindUpdateItem, all inside one transaction. An empty collection returns before the statement
   * check, so it never throws; a non-empty one throws IllegalStateException if the subclass left
   * updateBatchStatement empty.
   */
  public void updateAll(Collection<? extends T> aList) {

    if (aList.isEmpty()) {
      return;
    }

    final String sql = updateBatchStatement();

    if (TextUtils.isEmpty(sql)) {
      throw new IllegalStateException(
          "you SHOULD implement updateBatchStatement to use batch update");
    }

    mDbHelper.writeLock().lock();
    try {

      // Records how long preparing the statement and running the loop take; dumpToLog prints these
      // splits only when verbose logging is enabled for getTag.
      TimingLogger logger = new TimingLogger(getTag(), "updateAll " + aList.size());

      final SQLiteDatabase db = mDbHelper.getWritableDatabase();
      db.beginTransaction();
      try {

        final SQLiteStatement updateStatement = db.compileStatement(sql);
        logger.addSplit("prepare statement");
        try {

          for (T item : aList) {
            bindUpdateItem(updateStatement, item);

            int updateResult = updateStatement.executeUpdateDelete();

            // Zero affected rows means no row matched the bound key; it is logged and the loop
            // moves on without aborting the batch.
            if (updateResult == 0) {
              Log.e(TAG, "Error updating " + item);
            }

            // Clearing the bindings keeps this item's values from carrying over to the next one if
            // bindUpdateItem leaves some parameters unset.
            updateStatement.clearBindings();
          }
          logger.addSplit("updating items");

        } finally {
          // Closed even when a bind or execute throws; that exception also skips
          // setTransactionSuccessful, so the whole batch rolls back.
          updateStatement.close();
        }
        db.setTransactionSuccessful();

      } finally {
        db.endTransaction();
      }

      logger.dumpToLog();

    } finally {
      mDbHelper.writeLock().unlock();
    }
  }

  /**
   * No-op by default; a subclass that overrides updateBatchStatement must bind every placeholder
   * of that SQL here, by index.
   */
  protected void bindUpdateItem(SQLiteStatement aUpdateStatement, T aItem) {

  }

  /**
   * An empty string marks batch update as unsupported, and updateAll checks for it with
   * TextUtils.isEmpty.
   */
  protected String updateBatchStatement() {

    return "";
  }

  /**
   * Same pattern as updateAll, but for inserts through insertBatchStatement and bindInsertItem. A
   * -1 row id is logged and the loop goes on, while an exception rolls back every insert of the
   * call.
   */
  public void addAll(Collection<? extends T> aList) {

    if (aList.isEmpty()) {
      return;
    }

    final String sql = insertBatchStatement();
    if (TextUtils.isEmpty(sql)) {
      throw new IllegalStateException(
          "you SHOULD implement insertBatchStatement to use batch insert");
    }

    // writeLock().lock() must be called before getWritableDatabase() call
    // to ensure only one thread is working with database at the particular moment
    mDbHelper.writeLock().lock();
    try {

      TimingLogger logger = new TimingLogger(getTag(), "addAll " + aList.size());

      final SQLiteDatabase db = mDbHelper.getWritableDatabase();
      db.beginTransaction();
      try {

        final SQLiteStatement insertStatement = db.compileStatement(sql);
        logger.addSplit("prepare statement");
        try {

          for (T item : aList) {
            bindInsertItem(insertStatement, item);

            long statementResult = insertStatement.executeInsert();
            if (statementResult == -1) {
              Log.e(TAG, "Error inserting " + item);
            }

            // Reset for the same reason as in updateAll, so that unbound parameters do not keep
            // the previous item's values.
            insertStatement.clearBindings();
          }
          logger.addSplit("inserting items");

        } finally {
          insertStatement.close();
        }
        db.setTransactionSuccessful();

      } finally {
        db.endTransaction();
      }

      logger.dumpToLog();
      
    } finally {
      mDbHelper.writeLock().unlock();
    }
  }

  /**
   * Uses the class's simple name, cut to at most 23 characters, the longest tag Android logging
   * accepts on older platform releases.
   */
  protected String getTag() {

    String res = getClass().getSimpleName();
    // Example: a 30-character name keeps substring(7), its last 23 characters; a name of exactly
    // 23 characters comes back whole.
    if (res.length() >= 23) {
      res = res.substring(res.length() - 23);
    }
    return res;
  }

  /**
   * The empty default makes addAll throw for a non-empty collection until a subclass overrides it
   * together with bindInsertItem.
   */
  protected String insertBatchStatement() {

    return "";
  }

  protected void bindInsertItem(SQLiteStatement aInsertStatement, T aItem) {

  }

  /**
   * Writes toContentValues to the rows chosen by getUpdateWhere and getUpdateWhereArgs. When no
   * row matches, it logs a warning rather than failing, and the transaction still commits.
   */
  public void update(T aItem) {

    mDbHelper.writeLock().lock();
    try {
      final SQLiteDatabase db = mDbHelper.getWritableDatabase();
      db.beginTransaction();
      try {
        final String table = getTableName();
        final ContentValues cv = toContentValues(aItem);
        final String where = getUpdateWhere(aItem);
        final String[] whereArgs = getUpdateWhereArgs(aItem);
        int updated = SQLiteInstrumentation.update(db, table, cv, where, whereArgs);
        if (updated == 0) {
          Log.w(TAG, "Update item failed=" + aItem);
        } else {
          Log.v(TAG, "Updated " + updated + " item(s). Arg=" + aItem);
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
   * aId is the only bound argument, so the clause from getDeleteWhere must contain exactly one
   * placeholder.
   */
  public void delete(String aId) {

    mDbHelper.writeLock().lock();
    try {
      final SQLiteDatabase db = mDbHelper.getWritableDatabase();
      db.beginTransaction();
      try {
        final String table = getTableName();
        final String where = getDeleteWhere();
        final String[] whereArgs = {aId};
        int deleted = SQLiteInstrumentation.delete(db, table, where, whereArgs);
        if (deleted == 0) {
          Log.w(TAG, "Delete item failed: Id=" + aId);
        } else {
          Log.v(TAG, "Deleted " + deleted + " item(s). Arg=" + aId);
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
   * Removes every row of this table whose module_id matches, passing the id as a bound parameter.
   */
  public void deleteAllByModuleId(String aModuleId) {

    mDbHelper.writeLock().lock();
    try {

      final SQLiteDatabase db = mDbHelper.getWritableDatabase();
      db.beginTransaction();
      try {

        final String table = getTableName();
        final String[] whereArgs = {aModuleId};
        int deleted = SQLiteInstrumentation.delete(db, table, "module_id = ?", whereArgs);
        if (deleted == 0) {
          Log.w(TAG, "No module items deleted: moduleId=" + aModuleId);
        } else {
          Log.v(TAG, "Deleted " + deleted + " module item(s). moduleId=" + aModuleId);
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
   * Deletes the rows of all listed modules in one statement. The ids are inlined and escaped by
   * toSqlList, so no whereArgs are passed. An empty list returns before the lock is taken.
   */
  public void deleteAllFromModules(List<String> aModuleIdList) {

    if (aModuleIdList.isEmpty()) {
      return;
    }

    mDbHelper.writeLock().lock();
    try {

      final SQLiteDatabase db = mDbHelper.getWritableDatabase();
      db.beginTransaction();
      try {

        final String table = getTableName();
        final String where = "module_id in (" + toSqlList(aModuleIdList) + ")";
        int deleted = SQLiteInstrumentation.delete(db, table, where, null);
        Log
            .v(TAG, "Deleted " + deleted + " itemds from " + aModuleIdList.size()
                + " modules");
        db.setTransactionSuccessful();

      } finally {
        db.endTransaction();
      }

    } finally {
      mDbHelper.writeLock().unlock();
    }
  }

  /**
   * Same approach as deleteAllFromModules, applied to the event_id column.
   */
  public void deleteAllWithEventIds(Collection<String> aEventIdList) {

    if (aEventIdList.isEmpty()) {
      return;
    }

    mDbHelper.writeLock().lock();
    try {

      final SQLiteDatabase db = mDbHelper.getWritableDatabase();
      db.beginTransaction();
      try {

        final String table = getTableName();
        final String where = "event_id in (" + toSqlList(aEventIdList) + ")";
        int deleted = SQLiteInstrumentation.delete(db, table, where, null);
        Log.v(TAG, "Deleted " + deleted + " items for " + aEventIdList.size() + " deleted events");

        db.setTransactionSuccessful();

      } finally {
        db.endTransaction();
      }

    } finally {
      mDbHelper.writeLock().unlock();
    }
  }

  /**
   * Deletes from this DAO's table (getTableName) the rows of the given modules whose event_id is
   * null.
   */
  public void deleteAllWithNoEventIdFromModules(List<String> aModuleIdList) {

    mDbHelper.writeLock().lock();
    try {

      final SQLiteDatabase db = mDbHelper.getWritableDatabase();
      db.beginTransaction();
      try {

        // The is null condition keeps the rows of these modules that do have an event id.
        final String where =
            "module_id in (" + toSqlList(aModuleIdList) + ") and event_id is null";

        final int deleted = SQLiteInstrumentation.delete(db, getTableName(), where, null);
        if (deleted == 0) {
          Log.w(TAG, "No meta filters deleted for modules " + aModuleIdList.toString());
        } else {
          Log.v(TAG,
              "Successfully deleted " + deleted + " meta filter(s) for modules " + aModuleIdList
                  .toString());
        }
        db.setTransactionSuccessful();
      } finally {
        db.endTransaction();
      }

    } finally {
      mDbHelper.writeLock().unlock();
    }
  }

  // Quotes and escapes each id for use inside an "in (...)" clause
  private static String toSqlList(Collection<String> aIds) {

    // String.valueOf turns a null id into the text null, which is then quoted like any other
    // value. Example: ids a and o'b become 'a','o''b'.
    List<String> quoted = new ArrayList<String>(aIds.size());
    for (String id : aIds) {
      quoted.add(DatabaseUtils.sqlEscapeString(String.valueOf(id)));
    }
    return TextUtils.join(",", quoted);
  }

  private List<T> readAll(long aModuleId, SQLiteDatabase aDb) {

    // This immutable empty list is returned when the query yields no rows or no cursor, so callers
    // must not add to the result.
    List<T> result = Collections.emptyList();

    long start = System.currentTimeMillis();

    final String table = getTableName();

    final String[] whereArgs = {String.valueOf(aModuleId)};
    String orderBy = getDefaultSortField();
    final Cursor cursor =
        SQLiteInstrumentation.query(aDb, table, null, "module_id = ?", whereArgs,
            null, null, orderBy);

    if (cursor != null) {
      try {

        if (cursor.moveToFirst()) {

          // Presized to the row count, so the loop never has to grow the list.
          result = new ArrayList<T>(cursor.getCount());
          do {

            // The cursor is positioned on the row to map; readItemRecord must leave it there,
            // because the loop advances it with moveToNext.
            T item = readItemRecord(aModuleId, cursor);
            result.add(item);

          } while (cursor.moveToNext());
        }
      } finally {
        cursor.close();
      }
    }

    long time = System.currentTimeMillis() - start;

    Log.v(TAG, this.getClass().getSimpleName() + " readAll took " + time + " ms");

    return result;
  }

  /**
   * The default orders by the _id column; subclasses override this to change the order that getAll
   * returns.
   */
  protected String getDefaultSortField() {

    return BaseColumns._ID;
  }

  protected abstract ContentValues toContentValues(T aItem);

  protected abstract T readItemRecord(long aModuleId, final Cursor cursor);

  protected abstract String getTableName();

  /**
   * Must contain one ? placeholder, which delete fills with its id.
   */
  protected abstract String getDeleteWhere();

  protected abstract String getUpdateWhere(T aItem);

  /**
   * The number of arguments must match the placeholders in the clause from getUpdateWhere for the
   * same item.
   */
  protected abstract String[] getUpdateWhereArgs(T aItem);

  /**
   * Empties this DAO's whole table across every module and event, since a null where clause
   * matches all rows.
   */
  public void deleteAll() {

    mDbHelper.writeLock().lock();
    try {

      final SQLiteDatabase db = mDbHelper.getWritableDatabase();
      db.beginTransaction();
      try {

        final String table = getTableName();
        int deleted = SQLiteInstrumentation.delete(db, table, null, null);

        if (deleted == 0) {
          Log.w(TAG, "No items was deleted");
        } else {
          Log.v(TAG, "Deleted " + deleted + " items");
        }
        db.setTransactionSuccessful();

      } finally {
        db.endTransaction();
      }
    } finally {
      mDbHelper.writeLock().unlock();
    }
  }
}
