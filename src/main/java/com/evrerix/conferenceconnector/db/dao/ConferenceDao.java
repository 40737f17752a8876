/*
 * Stores, looks up, updates and deletes rows of the conferences table, each keyed by its code.
 * Every public method follows the same order: take the helper's read lock for lookups or its write
 * lock for changes, open a transaction, run one statement through the SQLiteInstrumentation
 * wrappers and mark the transaction successful. The transaction then ends and the lock is released
 * in nested finally blocks, so both are released even when the statement throws. toContentValues
 * and readConference mirror each other column for column, with dates as epoch milliseconds or NULL
 * and booleans as 1 or 0.
 */
package com.evrerix.conferenceconnector.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;
import com.evrerix.conferenceconnector.db.ConferenceInfo;
import com.evrerix.conferenceconnector.db.DbHelper;

import java.util.Date;

public class ConferenceDao {
    private final static String LOG_TAG = ConferenceDao.class.getPackage().getName();

    /**
     * Every DAO built by DaoManager.create receives this same instance, so their lock and database
     * calls all reach one helper.
     */
    private DbHelper mDbHelper;

    ConferenceDao(DbHelper aDbHelper) {
        mDbHelper = aDbHelper;
    }

    /**
     * Reports whether any row has the given code, including a null code; one or more matches give
     * true, so duplicate codes also give true.
     */
    public boolean exists(String aConferenceCode) {
        mDbHelper.readLock().lock();
        try {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                // null cannot be bound as an argument, so it is matched with "is null"
                String sql = aConferenceCode != null
                        ? "select 1 from conferences where code = ?"
                        : "select 1 from conferences where code is null";
                String[] args = aConferenceCode != null ? new String[] { aConferenceCode } : null;
                Cursor cursor = SQLiteInstrumentation.rawQuery(db, sql, args);
                boolean result = cursor.getCount() > 0;
                cursor.close();

                // Marked successful even though nothing is written, so endTransaction commits
                // instead of rolling back.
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
     * Returns the conference with the given code, or null when no row matches.
     */
    public ConferenceInfo get(String aConferenceCode) {
        mDbHelper.readLock().lock();
        try {
            SQLiteDatabase db = mDbHelper.getReadableDatabase();
            db.beginTransaction();
            try {
                ConferenceInfo conferenceInfo = readConference(db, aConferenceCode);
                db.setTransactionSuccessful();
                return conferenceInfo;
            } finally {
                db.endTransaction();
            }
        } finally {
            mDbHelper.readLock().unlock();
        }
    }

    /**
     * Reads the first row whose code equals aCode inside the caller's transaction. The code is
     * bound as a ? argument, so unlike exists this path has no is-null branch and expects a
     * non-null code.
     */
    private ConferenceInfo readConference(SQLiteDatabase aDb, String aCode) {
        String where = "code = ?";
        String[] args = new String[] { aCode };
        // The limit of "1" keeps at most one row even if the code appears more than once, and no
        // ordering decides which row that is.
        Cursor cursor = SQLiteInstrumentation.query(aDb, "conferences", null, where, args, null, null, null, "1");
        ConferenceInfo conference = null;
        if(cursor != null) {
            try {
                if(cursor.moveToFirst()) {
                    conference = new ConferenceInfo();
                    // The code is copied from the argument, not read from the row.
                    conference.setCode(aCode);
                    conference.setMainLogo(cursor.getString(cursor.getColumnIndexOrThrow("main_logo")));
                    conference.setInnerLogo(cursor.getString(cursor.getColumnIndexOrThrow("inner_logo")));
                    conference.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));


                    int colIdx = cursor.getColumnIndexOrThrow("start");
                    // Start and end are set only when not NULL, so an absent date stays null
                    // instead of turning into whatever getLong returns for NULL.
                    if(!cursor.isNull(colIdx)) {
                        conference.setStartDate(new Date(cursor.getLong(colIdx)));
                    }
                    colIdx = cursor.getColumnIndexOrThrow("end");
                    if(!cursor.isNull(colIdx)) {
                        conference.setEndDate(new Date(cursor.getLong(colIdx)));
                    }

                    conference.setVenue(cursor.getString(cursor.getColumnIndexOrThrow("venue")));
                    conference.setAddress(cursor.getString(cursor.getColumnIndexOrThrow("address")));
                    conference.setCity(cursor.getString(cursor.getColumnIndexOrThrow("city")));
                    conference.setState(cursor.getString(cursor.getColumnIndexOrThrow("state")));
                    conference.setZip(cursor.getString(cursor.getColumnIndexOrThrow("zip")));
                    conference.setStateId(cursor.getString(cursor.getColumnIndexOrThrow("state_id")));
                    conference.setCountry(cursor.getString(cursor.getColumnIndexOrThrow("country")));
                    conference.setClientName(cursor.getString(cursor.getColumnIndexOrThrow("client_name")));
                    conference.setMainColor(cursor.getString(cursor.getColumnIndexOrThrow("main_color")));

                    conference.setTimezone(cursor.getString(cursor.getColumnIndexOrThrow("timezone")));
                    conference.setTzOffset(cursor.getLong(cursor.getColumnIndexOrThrow("tzOffset")));

                    // Flags are stored as integers and any non-zero value reads as true, so a
                    // stored 2 gives true and 0 gives false.
                    conference.setRegistrationAllowed(cursor.getInt(cursor.getColumnIndexOrThrow("reg_allowed")) != 0);
                    conference.setJoiningAsGuestAllowed(cursor.getInt(cursor.getColumnIndexOrThrow("guest_allowed")) != 0);

                    conference.setShowNextEventUIOnDashboard(cursor.getInt(cursor.getColumnIndexOrThrow("show_next_event_ui_on_dashboard")) != 0);
                    conference.setShowStartEndDatesOnDashboard(cursor.getInt(cursor.getColumnIndexOrThrow("show_start_end_dates_on_dashboard")) != 0);
                    conference.setShowCountdownOnDashboard(cursor.getInt(cursor.getColumnIndexOrThrow("show_countdown_on_dashboard")) != 0);
                }
            }
            finally {
                // Closed in finally so the cursor is released even if a column lookup throws.
                cursor.close();
            }
        }
        return conference;
    }

    /**
     * Inserts one row and returns true on success; SQLite insert reports failure, such as a
     * constraint violation, as row id -1, which is logged and returned as false.
     */
    public boolean add(ConferenceInfo aConferenceInfo) {
        mDbHelper.writeLock().lock();
        try {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                ContentValues values = toContentValues(aConferenceInfo);
                long rowId = SQLiteInstrumentation.insert(db, "conferences", null, values);
                if(rowId == -1) {
                    Log.e(LOG_TAG, "Inserting item failed. Conference=" + aConferenceInfo);
                }

                // Committed even when the insert failed, since no row was written.
                db.setTransactionSuccessful();
                return rowId != -1;
            } finally {
                db.endTransaction();
            }
        } finally {
            mDbHelper.writeLock().unlock();
        }
    }

    /**
     * Builds the full column set used by both add and update, so an update rewrites every column,
     * including code with its current value.
     */
    private ContentValues toContentValues(ConferenceInfo aConference) {
        ContentValues cv = new ContentValues();
        cv.put("code", aConference.getCode());
        cv.put("main_logo", aConference.getMainLogo());
        cv.put("inner_logo", aConference.getInnerLogo());
        cv.put("name", aConference.getName());
        Date startDate = aConference.getStartDate();
        if(startDate != null) {
            cv.put("start", startDate.getTime());
        } else {
        	// Written as an explicit NULL so that an update clears a date the conference no longer
        	// has, rather than keeping the old one.
        	cv.putNull("start");
        }
        Date endDate = aConference.getEndDate();
        if(endDate != null) {
            cv.put("end", endDate.getTime());
        } else {
        	cv.putNull("end");
        }

        cv.put("timezone", aConference.getTimezone());
        cv.put("tzOffset", aConference.getTzOffset());
        cv.put("venue", aConference.getVenue());
        cv.put("address", aConference.getAddress());
        cv.put("city", aConference.getCity());
        cv.put("state", aConference.getState());
        cv.put("zip", aConference.getZip());
        cv.put("state_id", aConference.getStateId());
        cv.put("country", aConference.getCountry());
        cv.put("client_name", aConference.getClientName());
        cv.put("main_color", aConference.getMainColor());

        // Booleans become 1 or 0, matching the != 0 test in readConference.
        cv.put("reg_allowed", aConference.isRegistrationAllowed() ? 1 : 0);
        cv.put("guest_allowed", aConference.isJoiningAsGuestAllowed() ? 1 : 0);

        cv.put("show_next_event_ui_on_dashboard", aConference.isShowNextEventUIOnDashboard() ? 1 : 0);
        cv.put("show_start_end_dates_on_dashboard", aConference.isShowStartEndDatesOnDashboard() ? 1 : 0);
        cv.put("show_countdown_on_dashboard", aConference.isShowCountdownOnDashboard() ? 1 : 0);
        return cv;
    }

    /**
     * Overwrites the row with the same code and returns true when at least one row changed; it
     * never inserts, so an unknown code only logs a warning and returns false.
     */
    public boolean update(ConferenceInfo aConference) {
        mDbHelper.writeLock().lock();
        try {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                ContentValues cv = toContentValues(aConference);
                String where = "code = ?";
                String[] whereArgs = new String[] { aConference.getCode() };
                int rowCount = SQLiteInstrumentation.update(db, "conferences", cv, where, whereArgs);
                if(rowCount == 0) {
                    Log.w(LOG_TAG, "Update conference failed=" + aConference);
                } else {
                    Log.v(LOG_TAG, "Successfully updated " + rowCount + " conference(s). Arg=" + aConference);
                }

                db.setTransactionSuccessful();
                return rowCount > 0;
            } finally {
                db.endTransaction();
            }
        } finally {
            mDbHelper.writeLock().unlock();
        }
    }

    /**
     * Removes only the conferences row with this code; zero matches is logged, not reported to the
     * caller. DaoManager.deleteConference handles the modules and last-updated rows.
     */
    public void delete(String aId) {
        mDbHelper.writeLock().lock();
        try {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                int rowCount = SQLiteInstrumentation.delete(db, "conferences", "code=?", new String[] {aId});
                if(rowCount == 0) {
                    Log.w(LOG_TAG, "Delete conference failed: Id=" + aId);
                } else {
                    Log.v(LOG_TAG, "Successfully deleted " + rowCount + " conference(s). Arg=" + aId);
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
