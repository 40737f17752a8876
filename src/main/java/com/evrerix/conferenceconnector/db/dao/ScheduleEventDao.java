/*
 * Maps schedule events between the schedule_events table and ScheduleEventItem objects, and keeps
 * the schedule_event_speaker link table that ties events to speakers. The bind, statement,
 * where-clause and content-value overrides feed the batch and single-row save logic inherited from
 * ItemDao, and readItemRecord turns any cursor row back into an item. Every public query or update
 * takes one of mDbHelper's locks and then runs in its own transaction, which is committed only if
 * the body finishes without throwing. Lookups take the read lock and link-table changes take the
 * write lock, except that both speaker queries also take the write lock. Agenda membership is kept
 * in agenda_id (1 in the agenda, 0 out), and unsent marks changes still waiting to be sent.
 */
package com.evrerix.conferenceconnector.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import com.evrerix.conferenceconnector.db.DbHelper;
import com.evrerix.conferenceconnector.db.item.ScheduleEventItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class ScheduleEventDao extends ItemDao<ScheduleEventItem> {

    private static final String TAG = "com.evrerix.conferenceconnector.db.dao";

    /**
     * Package-private, so only classes in this dao package can create an instance; the helper
     * supplies both the database and the read/write locks used below.
     */
    ScheduleEventDao(DbHelper aDbHelper) {
        super(aDbHelper);
    }

    /**
     * The first six placeholders set columns and the last two select the row, so the binding order
     * in bindUpdateItem must follow this layout; agenda_id and imported are not in the set list,
     * so a batch update never changes them.
     */
    @Override
    protected String updateBatchStatement() {
        return "update " + getTableName()
                + " set name=?, location=?, start=?, end=?, unread=?, unsent=? "
                + "where (event_id=? and module_id=?)";
    }

    /**
     * Each nullable field is bound as SQL NULL when absent, and times are stored as epoch
     * milliseconds. For example, an item with a null location, event "e1" and module 7 binds NULL
     * at 2, "e1" at 7 and 7 at 8.
     */
    @Override
    protected void bindUpdateItem(SQLiteStatement aStatement, ScheduleEventItem aItem) {
        if (aItem.getName() == null)
            aStatement.bindNull(1);
        else
            aStatement.bindString(1, aItem.getName());

        if (aItem.getLocation() == null)
            aStatement.bindNull(2);
        else
            aStatement.bindString(2, aItem.getLocation());

        if (aItem.getStartTime() == null)
            aStatement.bindNull(3);
        else
            aStatement.bindLong(3, aItem.getStartTime().getTime());

        if (aItem.getEndTime() == null)
            aStatement.bindNull(4);
        else
            aStatement.bindLong(4, aItem.getEndTime().getTime());

        // Booleans are stored as 1 or 0, the same encoding readItemRecord turns back into a
        // boolean with a non-zero check.
        aStatement.bindLong(5, aItem.isUnread() ? 1 : 0);

        aStatement.bindLong(6, aItem.isUnsent() ? 1 : 0);


        // Parameters 7 and 8 fill the where clause, so a row is updated only when both the event
        // id and the module id match.
        if (aItem.getEventId() == null)
            aStatement.bindNull(7);
        else
            aStatement.bindString(7, aItem.getEventId());

        aStatement.bindLong(8, aItem.getModuleId());
    }

    /**
     * A running index keeps the binds in the same order as the column list in
     * insertBatchStatement; inserting, removing or reordering a bind here shifts every later
     * column.
     */
    @Override
    protected void bindInsertItem(SQLiteStatement aStatement, ScheduleEventItem aItem) {
        int index = 1;
        // module_id is a primitive long and is always bound, while agenda_id may be null and then
        // becomes SQL NULL.
        aStatement.bindLong(index++, aItem.getModuleId());

        if (aItem.getAgendaId() == null)
            aStatement.bindNull(index++);
        else
            aStatement.bindLong(index++, aItem.getAgendaId());

        aStatement.bindLong(index++, aItem.isImported() ? 1 : 0);

        if (aItem.getName() == null)
            aStatement.bindNull(index++);
        else
            aStatement.bindString(index++, aItem.getName());

        if (aItem.getLocation() == null)
            aStatement.bindNull(index++);
        else
            aStatement.bindString(index++, aItem.getLocation());

        if (aItem.getStartTime() == null)
            aStatement.bindNull(index++);
        else
            aStatement.bindLong(index++, aItem.getStartTime().getTime());

        if (aItem.getEndTime() == null)
            aStatement.bindNull(index++);
        else
            aStatement.bindLong(index++, aItem.getEndTime().getTime());

        aStatement.bindLong(index++, aItem.isUnread() ? 1 : 0);

        aStatement.bindLong(index++, aItem.isUnsent() ? 1 : 0);

        if (aItem.getEventId() == null)
            aStatement.bindNull(index++);
        else
            aStatement.bindString(index++, aItem.getEventId());
    }

    /**
     * Ten columns and ten placeholders; the order must match bindInsertItem exactly, because the
     * values are bound by position.
     */
    @Override
    protected String insertBatchStatement() {
        return "insert into " + getTableName()
                + " (module_id, agenda_id, imported, name, location, start, end, unread, unsent, event_id)"
                + " values (?,?,?,?,?,?,?,?,?,?)";
    }

    /**
     * Deletion matches on event id alone, so it reaches that event in every module, unlike the
     * update clause, which also checks the module.
     */
    @Override
    protected String getDeleteWhere() {
        return "event_id = ?";
    }

    /**
     * The argument order, module first and event second, must match the placeholders in
     * getUpdateWhere.
     */
    @Override
    protected String[] getUpdateWhereArgs(ScheduleEventItem aItem) {
        return new String[]{String.valueOf(aItem.getModuleId()), aItem.getEventId()};
    }

    @Override
    protected String getUpdateWhere(ScheduleEventItem aItem) {
        // Other modules may hold an event with the same id.
        return "module_id = ? and event_id = ?";
    }

    /**
     * Builds the column map for single-row saves. agenda_id is left out when null, so an update
     * keeps the stored value and an insert falls back to the column default, while start and end
     * are written as explicit NULL so a removed time clears the column.
     */
    @Override
    protected ContentValues toContentValues(ScheduleEventItem aValue) {
        ContentValues cv = new ContentValues();
        cv.put("module_id", aValue.getModuleId());
        cv.put("event_id", aValue.getEventId());
        if (aValue.getAgendaId() != null)
            cv.put("agenda_id", aValue.getAgendaId());
        cv.put("imported", aValue.isImported() ? 1 : 0);
        cv.put("name", aValue.getName());
        cv.put("location", aValue.getLocation());
        if (aValue.getStartTime() != null)
            cv.put("start", aValue.getStartTime().getTime());
        else
            cv.putNull("start");

        if (aValue.getEndTime() != null)
            cv.put("end", aValue.getEndTime().getTime());
        else
            cv.putNull("end");

        cv.put("unread", aValue.isUnread() ? 1 : 0);
        cv.put("unsent", aValue.isUnsent() ? 1 : 0);
        return cv;
    }

    /**
     * Builds an item from the row the cursor is on, without moving it. The module id comes from
     * the caller, not from the row, which is why the join queries pass 0 and then set the real
     * module id afterwards.
     */
    @Override
    protected ScheduleEventItem readItemRecord(long aModuleId, Cursor aCursor) {
        ScheduleEventItem item = new ScheduleEventItem();
        item.setModuleId(aModuleId);
        item.setName(aCursor.getString(aCursor.getColumnIndexOrThrow("name")));
        int agendaColIdx = aCursor.getColumnIndexOrThrow("agenda_id");
        if (!aCursor.isNull(agendaColIdx))
            item.setAgendaId(aCursor.getLong(agendaColIdx));

        // imported, unread and unsent are stored as integers; any non-zero value reads as true.
        item.setImported(aCursor.getInt(aCursor.getColumnIndexOrThrow("imported")) != 0);
        item.setLocation(aCursor.getString(aCursor.getColumnIndexOrThrow("location")));
        item.setEventId(aCursor.getString(aCursor.getColumnIndexOrThrow("event_id")));
        // Times are stored as epoch milliseconds. A Date is an absolute instant, so the UTC
        // calendar gives back the same instant that was saved: 1500000000000 stored becomes a Date
        // whose getTime() is 1500000000000 again.
        int startColIdx = aCursor.getColumnIndexOrThrow("start");
        if (!aCursor.isNull(startColIdx)) {
            Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
            calendar.setTimeInMillis(aCursor.getLong(startColIdx));
            item.setStartTime(calendar.getTime());
        }
        // Same conversion as for start; a NULL column leaves the item's end time unset.
        int endColIdx = aCursor.getColumnIndexOrThrow("end");
        if (!aCursor.isNull(endColIdx))
        {
            Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"), Locale.US);
            calendar.setTimeInMillis(aCursor.getLong(endColIdx));
            item.setEndTime(calendar.getTime());
        }
        item.setUnread(aCursor.getInt(aCursor.getColumnIndexOrThrow("unread")) != 0);
        item.setUnsent(aCursor.getInt(aCursor.getColumnIndexOrThrow("unsent")) != 0);

        return item;
    }

    @Override
    protected String getTableName() {
        return "schedule_events";
    }

    /**
     * Used as the ORDER BY for getAgendaEvents, so agenda events come back in start time order.
     */
    @Override
    protected String getDefaultSortField() {
        return "start";
    }

    /**
     * Joins the ids with commas, each escaped as an SQL string literal.
     */
    private static String joinQuoted(Iterable<String> aIds) {
        List<String> quoted = new ArrayList<>();
        for (String id : aIds) {
            // sqlEscapeString wraps each id in single quotes and doubles any quote inside it, so
            // ids "a" and "b'c" become 'a','b''c'. A null id becomes NULL, and in an IN list that
            // never equals any row; an empty collection yields an empty string.
            quoted.add(id == null ? "NULL" : DatabaseUtils.sqlEscapeString(id));
        }
        return TextUtils.join(",", quoted);
    }

    /**
     * Looks an event up by id in any module. Rows are ordered by _id, so when several modules hold
     * the same event id, the row with the lowest _id is the one returned; null is returned when
     * nothing matches.
     */
    public ScheduleEventItem get(String aEventId) {
        ScheduleEventItem result = null;
        mDbHelper.readLock().lock();
        try
        {
            SQLiteDatabase db =  mDbHelper.getWritableDatabase();
            db.beginTransaction();
            try
            {
                Cursor cursor = db.query("schedule_events", null, "event_id = ?", new String[]{aEventId}, null, null, "_id");
                if (cursor != null) {
                    try {
                        // moveToFirst succeeds only when at least one row exists, and that row's
                        // own module_id is passed to readItemRecord, because the query is not
                        // limited to a module.
                        if (cursor.moveToFirst()) {
                            if (cursor.getCount() > 0) {
                                long moduleId = cursor.getLong(cursor.getColumnIndexOrThrow("module_id"));
                                result = readItemRecord(moduleId, cursor);
                            }
                        }
                    } finally {
                        cursor.close();
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        finally
        {
            mDbHelper.readLock().unlock();
        }
        return result;
    }

    /**
     * Returns events that are in the agenda of an active module, ordered by start time, or an
     * empty immutable list when there are none.
     */
    public List<ScheduleEventItem> getAgendaEvents() {
        List<ScheduleEventItem> result = Collections.emptyList();
        mDbHelper.readLock().lock();
        try
        {
            SQLiteDatabase db =  mDbHelper.getWritableDatabase();

            db.beginTransaction();
            try {
                // Read only modules that are active
                Cursor cursor = db.rawQuery("Select module_id from modules where active = 1", null);
                StringBuilder moduleIds = new StringBuilder();
                moduleIds.append("(");
                if (cursor != null) {
                    try {
                        while (cursor.moveToNext()) {
                            moduleIds.append(cursor.getString(0)).append(",");
                        }
                        // Removes the comma after the last id; with no active modules, nothing was
                        // appended and the list stays "()".
                        if (moduleIds.charAt(moduleIds.length() - 1) == ',')
                            moduleIds.deleteCharAt(moduleIds.length() - 1);
                        moduleIds.append(")");
                    } finally {
                        cursor.close();
                    }
                }

                // Rows whose agenda_id is NULL are left out as well, because NULL != 0 does not
                // evaluate to true in SQL.
                String where = "agenda_id != 0 And module_id in " + moduleIds;
                cursor = db.query("schedule_events", null, where, null, null, null, getDefaultSortField());


                if (cursor != null) {
                    try {
                        // The list is only replaced by a mutable one when there are rows; with
                        // zero rows the loop never runs, so the immutable empty list is never
                        // added to.
                        if (cursor.getCount() > 0)
                            result = new ArrayList<>(cursor.getCount());

                        while (cursor.moveToNext()) {
                            long moduleId = cursor.getLong(cursor.getColumnIndexOrThrow("module_id"));
                            result.add(readItemRecord(moduleId, cursor));
                        }
                    } finally {
                        cursor.close();
                    }
                }
                db.setTransactionSuccessful();
            }finally {
                db.endTransaction();
            }
        }
        finally
        {
            mDbHelper.readLock().unlock();
        }
        return result;
    }

    /**
     * Collects every event, in any module, that still has unsent changes, in _id order; callers
     * such as a sync step can then send them and clear the flag with markAsSent.
     */
    public List<ScheduleEventItem> getUnsentEvents() {

        List<ScheduleEventItem> result = Collections.emptyList();
        mDbHelper.readLock().lock();
        try
        {
            SQLiteDatabase db =  mDbHelper.getWritableDatabase();

            db.beginTransaction();
            try {
                Cursor  cursor = db.query("schedule_events", null, "unsent = 1", null, null, null, "_id");
                if (cursor != null) {
                    try {
                        if (cursor.getCount() > 0) {
                            result = new ArrayList<>(cursor.getCount());
                            while (cursor.moveToNext()) {
                                long moduleId = cursor.getLong(cursor.getColumnIndexOrThrow("module_id"));
                                result.add(readItemRecord(moduleId, cursor));
                            }
                        }
                    } finally {
                        cursor.close();
                    }
                }
                db.setTransactionSuccessful();
            }finally {
                db.endTransaction();
            }
        }
        finally
        {
            mDbHelper.readLock().unlock();
        }
        return result;
    }

    /**
     * Returns the events linked to one speaker through the link table; SELECT * brings in the
     * columns of both tables, and the event_id column that appears twice holds the same value on
     * both sides because of the join condition.
     */
    public List<ScheduleEventItem> getSpeakerEvents(long aSpeakerId) {
        List<ScheduleEventItem> result = Collections.emptyList();
        mDbHelper.writeLock().lock();
        try
        {
            SQLiteDatabase db =  mDbHelper.getWritableDatabase();
            db.beginTransaction();
            try {

                String query = "SELECT * FROM schedule_events e"  +
                               " INNER JOIN schedule_event_speaker se"  +
                               " ON e.event_id = se.event_id" +
                               " WHERE se.speaker_id=?";
                Cursor cursor = db.rawQuery(query, new String[] {String.valueOf(aSpeakerId)});
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            result = new ArrayList<>(cursor.getCount());
                            do{
                                // readItemRecord is given 0 because the row itself carries the
                                // module id, which is then set from the module_id column.
                                ScheduleEventItem item = readItemRecord(0, cursor);
                                item.setModuleId(cursor.getLong(cursor.getColumnIndexOrThrow("module_id")));
                                result.add(item);
                            } while (cursor.moveToNext());
                        }
                    } finally {
                        cursor.close();
                    }
                }
                db.setTransactionSuccessful();
            }finally {
                db.endTransaction();
            }
        }
        finally
        {
            mDbHelper.writeLock().unlock();
        }
        return result;
    }

    /**
     * Groups every linked event by speaker id. An event with three speakers is read three times
     * and ends up as three separate item objects, one in each speaker's list.
     */
    public Map<Integer, List<ScheduleEventItem>> getSpeakerEvents(){
        Map<Integer, List<ScheduleEventItem>> result = new HashMap<>();
        mDbHelper.writeLock().lock();
        try
        {
            SQLiteDatabase db =  mDbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                String query = "SELECT e.*," +
                               "se.speaker_id FROM schedule_events e"  +
                               " INNER JOIN schedule_event_speaker se"  +
                               " ON e.event_id = se.event_id";
                Cursor cursor = db.rawQuery(query, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            do{
                                ScheduleEventItem item = readItemRecord(0, cursor);
                                item.setModuleId(cursor.getLong(cursor.getColumnIndexOrThrow("module_id")));
                                int speakerId = cursor.getInt(cursor.getColumnIndexOrThrow("speaker_id"));
                                List<ScheduleEventItem> speakerEvents = null;
                                // The first row seen for a speaker creates that speaker's list;
                                // later rows for the same speaker add to the list already in the
                                // map.
                                if (!result.containsKey(speakerId)) {
                                 speakerEvents = new ArrayList<>(10);
                                 result.put(speakerId,speakerEvents);
                                }else{
                                 speakerEvents = result.get(speakerId);
                                }
                                speakerEvents.add(item);
                            } while (cursor.moveToNext());
                        }
                    } finally {
                        cursor.close();
                    }
                }
                db.setTransactionSuccessful();
            }finally {
                db.endTransaction();
            }
        }
        finally
        {
            mDbHelper.writeLock().unlock();
        }
        return result;
    }

    /**
     * Inserts one link row per speaker. Elements are unboxed from Long to long, so a null element
     * throws. A failed insert is only logged and the loop goes on, and the transaction is still
     * committed, so the rows that did succeed are kept.
     */
    public void addEventSpeakers(Long[] aSpeakerIds, String aEventId) {
        mDbHelper.writeLock().lock();
        try
        {
            SQLiteDatabase db =  mDbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                long res = -1;
                for (long speakerId: aSpeakerIds) {
                    ContentValues values = new ContentValues();
                    values.put("speaker_id", speakerId );
                    values.put("event_id", aEventId);
                    res = db.insert("schedule_event_speaker", null, values);
                    if (res == -1) {
                        Log.e(TAG, "Inserting speakerEvent failed. speakerID=" + speakerId + "; eventID=" + aEventId);
                    } else {
                        Log.v(TAG, "Successfully speakerEvent. speakerID=" + speakerId + "; eventID=" + aEventId);
                    }
                }
                db.setTransactionSuccessful();
            }finally {
                db.endTransaction();
            }
        }
        finally
        {
            mDbHelper.writeLock().unlock();
        }
    }

    /**
     * Each event's speakers are linked in its own call, so each event gets a separate lock and
     * transaction rather than one for the whole map.
     */
    public void addEventSpeakers(Map<String, Long[]> aEventSpeakers)
    {
        for(String eventId: aEventSpeakers.keySet() )
        {
            Long[] speakers = aEventSpeakers.get(eventId);
            addEventSpeakers(speakers, eventId);
        }
    }

    /**
     * Removes every speaker link of one event; finding no rows is only logged as a warning, not
     * treated as an error.
     */
    public void detachEventFromSpeakers(String aEventId) {
        mDbHelper.writeLock().lock();
        try
        {
            SQLiteDatabase db =  mDbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                int res = db.delete("schedule_event_speaker",
                        "event_id = ?",
                        new String[] {aEventId});
                if (res == 0)
                    Log.w(TAG, "No speakers detached from event Id=" + aEventId);
                else
                    Log.v(TAG, "Successfully detached " + res + " speakers(s) from event Id=" + aEventId);

                db.setTransactionSuccessful();
            }finally {
                db.endTransaction();
            }
        }
        finally
        {
            mDbHelper.writeLock().unlock();
        }
    }

    /**
     * Removes the links of all the given events in one delete; the ids are embedded as escaped
     * literals instead of bound arguments, so whereParams stays null.
     */
    public void detachEventFromSpeakers(Collection<String> aEventIds) {
        mDbHelper.writeLock().lock();
        try
        {
            SQLiteDatabase db =  mDbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                String where = "event_id in (" + joinQuoted(aEventIds) + ")";
                String[] whereParams = null;
                int res = db.delete("schedule_event_speaker",
                        where,
                        whereParams);
                if (res == 0)
                    Log.w(TAG, "No speakers detached from events=" + aEventIds);
                else
                    Log.v(TAG, "Successfully detached " + res + " speakers(s) from events=" + aEventIds);

                db.setTransactionSuccessful();
            }finally {
                db.endTransaction();
            }
        }
        finally
        {
            mDbHelper.writeLock().unlock();
        }
    }

    /**
     * Deletes every link of one speaker, across all events; the speaker id is passed as text and
     * bound as a query argument.
     */
    public void detachSpeakerWithId(String aSpeakerId) {
        mDbHelper.writeLock().lock();
        try
        {
            SQLiteDatabase db =  mDbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                int res = db.delete("schedule_event_speaker",
                        "speaker_id = ?",
                        new String[] {aSpeakerId});
                if (res == 0)
                    Log.w(TAG, "No speakers were attached to any events. Nothing deleted");
                else
                    Log.v(TAG, "Successfully detached " + res + " speakers(s) from events");

                db.setTransactionSuccessful();
            }finally {
                db.endTransaction();
            }
        }
        finally
        {
            mDbHelper.writeLock().unlock();
        }
    }

    /**
     * Takes events out of the agenda, but only those whose agenda_id is 1 and that have no unsent
     * change pending. For example, an agenda event with unsent = 1 keeps agenda_id 1 and its
     * pending flag. aSetUnsent decides whether the removal itself is marked for sending.
     */
    public void removeAllFromAgenda(boolean aSetUnsent) {
        mDbHelper.writeLock().lock();
        try
        {
            SQLiteDatabase db =  mDbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                ContentValues cv = new ContentValues();
                cv.put("agenda_id", "0");
                cv.put("unsent", aSetUnsent ? 1 : 0);
                int res = db.update("schedule_events",
                        cv,
                        "agenda_id = ? and unsent=0",
                        new String[] {"1" });
                if (res == 0)
                    Log.w(TAG, "No events was in agenda");
                else
                    Log.v(TAG, "Successfully removed " + res + " events(s) from agenda");

                db.setTransactionSuccessful();
            }finally {
                db.endTransaction();
            }
        }
        finally
        {
            mDbHelper.writeLock().unlock();
        }
    }

    /**
     * Puts the listed events into the agenda in every module that holds them, and sets unsent from
     * aSetUnsent; ids that match no row are counted out by the update and only logged.
     */
    public void addToAgenda(List<String> aEventIds, boolean aSetUnsent) {

        mDbHelper.writeLock().lock();
        try
        {
            SQLiteDatabase db =  mDbHelper.getWritableDatabase();
            db.beginTransaction();
            try
            {
                ContentValues cv = new ContentValues();
                cv.put("agenda_id", "1");
                cv.put("unsent", aSetUnsent ? 1 : 0);

                String where = "event_id in (" + joinQuoted(aEventIds) + ")";
                String[] whereParams = null;
                int res = db.update("schedule_events",
                        cv,
                        where,
                        whereParams);
                if (res == 0)
                    Log.w(TAG, "No events was added to agenda. Improper eventIds ?");
                else
                    Log.v(TAG, "Successfully added " + res + " events(s) to agenda");

                db.setTransactionSuccessful();
            }finally {
                db.endTransaction();
            }
        }
        finally
        {
            mDbHelper.writeLock().unlock();
        }
    }

    /**
     * Clears the unsent flag on every row whose event id is listed, whatever its module, once the
     * pending changes are known to be sent.
     */
    public void markAsSent(List<String> aEvents)
    {
        mDbHelper.writeLock().lock();
        try
        {
            SQLiteDatabase db =  mDbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                values.put("unsent", 0);
                int res = db.update("schedule_events",
                        values,
                        "event_id in (" + joinQuoted(aEvents) + ")",
                        null);
                if (res == 0)
                    Log.w(TAG, "No events marked as sent. events: " + aEvents);
                else
                    Log.v(TAG, "Successfully marked as sent " + res + " events(s)");

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally
        {
            mDbHelper.writeLock().unlock();
        }
    }

    /**
     * Clears unread only for the listed events in the given module, because the same event id can
     * also exist in another module. The module id is bound through whereArgs, and the event ids
     * are embedded as escaped literals.
     */
    public void markAsRead(long aModuleId, String... aEvents)
    {
        mDbHelper.writeLock().lock();
        try
        {
            SQLiteDatabase db =  mDbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                values.put("unread", 0);
                String[] whereArgs = new String[] {String.valueOf(aModuleId)};
                int res = db.update("schedule_events",
                        values,
                        "module_id = ? and event_id in (" + joinQuoted(Arrays.asList(aEvents)) + ")",
                        whereArgs);
                if (res == 0)
                    Log.w(TAG, "No events marked read. events: " + Arrays.toString(aEvents));
                else
                    Log.v(TAG, "Successfully marked as read " + res + " events(s)");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally
        {
            mDbHelper.writeLock().unlock();
        }
    }


    /**
     * Despite the name, the filter is unread = 0, so this returns the events of one module that
     * have already been read, in _id order, or an empty immutable list.
     */
    public List<ScheduleEventItem> getRecent(long aModuleId) {
        List<ScheduleEventItem> result = Collections.emptyList();
        mDbHelper.readLock().lock();
        try
        {
            SQLiteDatabase db =  mDbHelper.getWritableDatabase();
            db.beginTransaction();
            try
            {
                Cursor cursor = db.query("schedule_events", null,
                        "module_id = ? and unread = 0",
                        new String[]{String.valueOf(aModuleId)},
                        null,
                        null,
                        "_id");
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            result = new ArrayList<>(cursor.getCount());
                            do {
                                // The module id is known from the filter, so it is passed straight
                                // to readItemRecord rather than read from the row.
                                ScheduleEventItem item = readItemRecord(aModuleId, cursor);
                                result.add(item);
                            } while (cursor.moveToNext());
                        }
                    } finally {
                        cursor.close();
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        finally
        {
            mDbHelper.readLock().unlock();
        }
        return result;
    }
}
