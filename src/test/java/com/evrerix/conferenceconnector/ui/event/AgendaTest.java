/*
 * Tests the agenda screen with ScheduleTest's helpers for opening it, using its menu and reading
 * rows. A small in-memory calendar provider, registered under the calendar authority, supplies two
 * calendars and their events. The import dialog lists those calendars, and importing one adds its
 * events to the agenda. The tests cover the import across a screen rotation, grouping by time or
 * by source, and removals: one the server refuses stays in the unsent queue.
 */
package com.evrerix.conferenceconnector.ui.event;

import static com.evrerix.conferenceconnector.ui.event.ScheduleTest.menu;
import static com.evrerix.conferenceconnector.ui.event.ScheduleTest.open;
import static com.evrerix.conferenceconnector.ui.event.ScheduleTest.rows;
import static com.evrerix.conferenceconnector.ui.event.ScheduleTest.serverAgenda;
import static com.evrerix.conferenceconnector.ui.event.ScheduleTest.tapRow;
import static com.evrerix.conferenceconnector.ui.event.ScheduleTest.unsent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.ListView;
import android.widget.Spinner;

import com.evrerix.conferenceconnector.AppHost;
import com.evrerix.conferenceconnector.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Instant;
import java.util.Arrays;

/**
 * J23: the agenda by time or module, and the import from a device calendar.
 */
@RunWith(RobolectricTestRunner.class)
public class AgendaTest {

    /**
     * The host's part: the device's calendar provider, holding two calendars and their events.
     */
    public static class CalendarProvider extends ContentProvider {
        /**
         * An in-memory database built in onCreate; query reads whichever table the URI names.
         */
        private SQLiteDatabase mDb;

        @Override
        public boolean onCreate() {
            // create(null) opens an in-memory database, so each provider setup starts with the
            // same two calendars and three events.
            mDb = SQLiteDatabase.create(null);
            mDb.execSQL("create table calendars (_id integer primary key, name text)");
            mDb.execSQL("create table events (_id integer primary key, calendar_id integer, title text,"
                    + " eventLocation text, dtstart integer, dtend integer)");
            mDb.execSQL("insert into calendars values (1, 'Work'), (2, 'Personal')");
            event(11, 1, "Team dinner", "2030-06-10T19:00:00Z", "2030-06-10T21:00:00Z");
            event(12, 1, "Holiday", "2030-07-01T08:00:00Z", "2030-07-02T08:00:00Z");
            event(13, 2, "Gym", "2030-06-11T07:00:00Z", "2030-06-11T08:00:00Z");
            return true;
        }

        private void event(long aId, long aCalendar, String aTitle, String aStart, String aEnd) {
            // Every event gets the same location; start and end are stored as epoch milliseconds
            // parsed from ISO-8601 instants.
            mDb.execSQL("insert into events values (?, ?, ?, 'Harbour', ?, ?)", new Object[]{aId, aCalendar, aTitle,
                    Instant.parse(aStart).toEpochMilli(), Instant.parse(aEnd).toEpochMilli()});
        }

        @Override
        public Cursor query(Uri aUri, String[] aColumns, String aWhere, String[] aArgs, String aOrder) {
            // The URI's last path segment is the table name, so calendars and events URIs read
            // those tables; group-by and having are always null.
            return mDb.query(aUri.getLastPathSegment(), aColumns, aWhere, aArgs, null, null, aOrder);
        }

        @Override
        public String getType(Uri aUri) {
            return null;
        }

        @Override
        public Uri insert(Uri aUri, ContentValues aValues) {
            // Writes are no-ops here: insert returns null, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri aUri, String aWhere, String[] aArgs) {
            return 0;
        }

        @Override
        public int update(Uri aUri, ContentValues aValues, String aWhere, String[] aArgs) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        AppHost.start(AppHost.SAMPLE_DATA);
        // Registered under the authority of the platform calendar provider, so the app's calendar
        // queries reach this provider.
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
    }

    /** Imports the calendar "Work" through the agenda's menu and returns the alert that follows. */
    private static Dialog importWork(Activity aAgenda) {
        menu(aAgenda, R.id.action_import);
        return pickWork();
    }

    /** Picks the calendar "Work" in the shown import dialog, imports, and returns the alert that follows. */
    private static Dialog pickWork() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog lists both calendars, and Import stays disabled until one is picked.
        assertEquals(Arrays.asList("Import events from which calendar?", "Work", "Personal", "Cancel", "Import"),
                AppHost.texts(dialog.getWindow().getDecorView()));
        assertFalse(dialog.findViewById(R.id.btnImport).isEnabled());
        ListView calendars = dialog.findViewById(R.id.listview);
        calendars.performItemClick(calendars.getChildAt(0), 0, 0);
        AppHost.tap(dialog.findViewById(R.id.btnImport));
        // The import finishes in the background; the wait ends when a newer dialog, the result
        // alert, replaces the import dialog.
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != dialog);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void j23AgendaByTimeOrModuleAndCalendarImport() {
        Activity agenda = open("ada.sample@example.com", "My agenda");
        assertEquals(Arrays.asList("Monday, June 10: 10:30AM - 11:30AM Building offline-first apps"), rows(agenda));

        // the device turns while the import dialog is open
        menu(agenda, R.id.action_import);
        // Recreating while the import dialog is open checks that the dialog is shown again;
        // pickWork then works on the dialog shown after recreation.
        agenda = AppHost.recreate(agenda);
        Dialog result = pickWork();
        // Only one of the two Work events is imported, and the day's row then joins both entries
        // with a semicolon.
        assertEquals(Arrays.asList("Import Result", "1 events imported", "OK"), AppHost.texts(result.getWindow().getDecorView()));
        assertEquals(Arrays.asList("Monday, June 10: 10:30AM - 11:30AM Building offline-first apps; 07:00PM - 09:00PM Team dinner"),
                rows(agenda));
        ((Spinner) agenda.findViewById(R.id.spFilter)).setSelection(1);
        AppHost.idle();
        assertEquals(Arrays.asList("Google Calendar: June 10, 07:00PM - 09:00PM Team dinner",
                "Schedule: June 10, 10:30AM - 11:30AM Building offline-first apps"), rows(agenda));
        // back from recent events, the list keeps the grouping the spinner shows
        menu(agenda, R.id.action_recent_events);
        // Cancelling the recent events screen must keep the source grouping instead of returning
        // to the time list.
        shadowOf(agenda).receiveResult(shadowOf(agenda).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        AppHost.idle();
        assertEquals("Google Calendar", rows(agenda).get(0).split(":")[0]);
    }

    @Test
    public void changeTheServerRefusesStaysUnsent() throws Exception {
        Activity agenda = open("ada.sample@example.com", "My agenda");
        importWork(agenda);
        // the imported event is not the server's: its removal is refused
        tapRow(agenda, 0, 1);
        menu(AppHost.next(agenda), R.id.action_remove_agenda);
        // unsent lists queued changes by id, and 11 is the dinner's event id in the calendar
        // provider.
        assertEquals(Arrays.asList("11"), unsent());
        // a later run still sends it and fails, while a change the server knows goes through
        tapRow(agenda, 0, 0);
        menu(AppHost.next(agenda), R.id.action_remove_agenda);
        // The server's own entry is removed, leaving the server's agenda printed as null, while
        // the refused removal is still queued.
        assertEquals("null", serverAgenda());
        assertEquals(Arrays.asList("11"), unsent());
    }
}
