/*
 * Robolectric tests drive the schedule, event detail and agenda screens against the sample data,
 * and provide static helpers that other screen tests reuse. Each test signs in with open, reads
 * screens by flattening their views into text (rows, content), and acts through the options menu,
 * which item reaches by reflection (item, menu, search). Agenda changes are checked on both sides.
 * serverAgenda reads what the server stored, and unsent reads the local queue of changes not yet
 * sent.
 */
package com.evrerix.conferenceconnector.ui.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SearchView;
import android.widget.Spinner;

import com.evrerix.conferenceconnector.AppHost;
import com.evrerix.conferenceconnector.CCApplication;
import com.evrerix.conferenceconnector.R;
import com.evrerix.conferenceconnector.ui.HomeActivity;
import com.evrerix.conferenceconnector.ui.speaker.SpeakerDetailActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * J21 (schedule list, search, legend, recent events) and J22 (event detail, agenda, notes).
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    /**
     * Every test begins from a fresh server holding the sample data. A test that needs different
     * data calls AppHost.startChanged before open signs in, so the sign-in sync picks up the
     * change.
     */
    @Before
    public void setUp() {
        AppHost.start(AppHost.SAMPLE_DATA);
    }

    /** Signs in (Ada, or a guest when aEmail is null) and opens the Home tile aTitle. */
    public static Activity open(String aEmail, String aTitle) {
        HomeActivity home;
        // A null email takes the guest path: enter the event code, tap the join-as-guest button,
        // then wait for the screen that follows.
        if (aEmail == null) {
            Activity join = AppHost.enterCode("DEMO2030");
            AppHost.tap(join.findViewById(R.id.btnJoinAsGuest));
            // Waits for the activity that follows the join screen, lets it sync, and takes the
            // activity started after it as Home. The cast throws if that activity is not a
            // HomeActivity.
            home = (HomeActivity) AppHost.next(AppHost.sync(AppHost.awaitNext(join)));
        } else {
            // The signed-in path uses the same event code with the given email.
            home = AppHost.home("DEMO2030", aEmail, "stand-in-pass-1");
        }
        // The Home tile is chosen by its title text, so aTitle must match a tile's label.
        return AppHost.openModule(home, aTitle);
    }

    /** Each group of an expandable list as "header: row; row", every row's texts joined. */
    public static List<String> rows(Activity aScreen) {
        ExpandableListView list = aScreen.findViewById(R.id.lvEvents);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> rows = new ArrayList<>();
        // Group and child views are built fresh from the adapter with no recycled view. Collapsed
        // groups are read as well, not only what is on screen.
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // Only the header's first text is kept, followed by a colon, e.g. "Tuesday, June 11:".
            StringBuilder row = new StringBuilder(AppHost.texts(adapter.getGroupView(g, true, null, list)).get(0) + ":");
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                // The first child is preceded by a space and later ones by "; ". All texts inside
                // one child are joined by spaces, so a time and a title become "09:30AM - 10:30AM
                // Design systems panel".
                row.append(c > 0 ? "; " : " ").append(String.join(" ", AppHost.texts(adapter.getChildView(g, c, false, null, list))));
            }
            rows.add(row.toString());
        }
        return rows;
    }

    /** Opens group aGroup of the screen's list and taps its row aChild. */
    public static void tapRow(Activity aScreen, int aGroup, int aChild) {
        ExpandableListView list = aScreen.findViewById(R.id.lvEvents);
        // The group is expanded first because getFlatListPosition only maps children of expanded
        // groups; a collapsed group's child has no flat position to click.
        list.expandGroup(aGroup);
        // Packs the group and child into an expandable position and converts it to the flat
        // position performItemClick expects. The view is null and the id is 0, so only the
        // position drives the click listener.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(aGroup, aChild)), 0);
        // Lets the click's work, such as starting the detail activity, run before the caller
        // inspects the result.
        AppHost.idle();
    }

    /** The menu item aId of aScreen's action bar, from the options menu its window made. */
    public static MenuItem item(Activity aScreen, int aId) {
        try {
            // The options menu has no public getter. The window's private getPanelState is called
            // with create set to true for the options panel, and the panel's private menu field is
            // then read.
            Method state = aScreen.getWindow().getClass().getDeclaredMethod("getPanelState", int.class, boolean.class);
            state.setAccessible(true);
            Object panel = state.invoke(aScreen.getWindow(), Window.FEATURE_OPTIONS_PANEL, true);
            Field menu = panel.getClass().getDeclaredField("menu");
            menu.setAccessible(true);
            // Menu.findItem returns null when the id is not in the menu, so callers that
            // dereference the result fail on an unknown id.
            return ((Menu) menu.get(panel)).findItem(aId);
        } catch (ReflectiveOperationException e) {
            // A missing method or field becomes an unchecked failure, so callers need not declare
            // reflective exceptions.
            throw new IllegalStateException(e);
        }
    }

    /** Chooses the menu action aId of aScreen as the user would. */
    public static void menu(Activity aScreen, int aId) {
        // Advances the main looper by one second, so work posted for the menu runs before its
        // items are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Fails the test instead of selecting an action that a user could not reach because it is
        // hidden.
        assertTrue(item(aScreen, aId).isVisible());
        // Feature id 0 is the options panel, so selection goes through the same onMenuItemSelected
        // path a tap on the item would.
        aScreen.onMenuItemSelected(0, item(aScreen, aId));
        AppHost.idle();
    }

    /** Types aQuery into the screen's search field. */
    public static void search(Activity aScreen, String aQuery) {
        // The search item is expanded before the query is set. With submit set to false, only the
        // text-change listener fires, filtering as typing would.
        item(aScreen, R.id.action_search).expandActionView();
        ((SearchView) item(aScreen, R.id.action_search).getActionView()).setQuery(aQuery, false);
        AppHost.idle();
    }

    /** The texts a screen shows below its action bar. */
    public static List<String> content(Activity aScreen) {
        // android.R.id.content is the frame holding the activity's layout, so action bar texts are
        // left out.
        return AppHost.texts(aScreen.findViewById(android.R.id.content));
    }

    /** Ada's agenda on the server. */
    public static String serverAgenda() throws Exception {
        // Reads the array under key 1001 in the server's agenda object. When the key is absent,
        // optJSONArray gives null and String.valueOf turns that into "null".
        return String.valueOf(new JSONObject(AppHost.serverState()).getJSONObject("agenda").optJSONArray("1001"));
    }

    /** Event ids whose agenda change the app has not sent yet. */
    public static List<String> unsent() {
        List<String> ids = new ArrayList<>();
        // Reads the local dao, so an empty list after an agenda change means the change went to
        // the server straight away instead of being queued.
        CCApplication.instance().dao().scheduleEvents().getUnsentEvents().forEach(e -> ids.add(e.getEventId()));
        return ids;
    }

    @Test
    public void j21ScheduleSearchLegendAndRecentEvents() {
        Activity schedule = open("ada.sample@example.com", "Schedule");
        assertEquals("Schedule", schedule.getTitle().toString());
        // The upper-case query still matches the lower-case title, so the search ignores case.
        search(schedule, "PANEL");
        assertEquals(Arrays.asList("Tuesday, June 11: 09:30AM - 10:30AM Design systems panel"), rows(schedule));

        menu(schedule, R.id.action_color_legend);
        Dialog legend = ShadowDialog.getLatestDialog();
        // The legend lists one entry per session type in the sample data, then the close button's
        // text.
        assertEquals(Arrays.asList("Colour legend", "Talk", "Workshop", "Close"), AppHost.texts(legend.getWindow().getDecorView()));
        AppHost.tap(legend.findViewById(R.id.btnClose));
        assertFalse(legend.isShowing());

        // After the search only one group with one row remains, so position (0, 0) is the panel.
        tapRow(schedule, 0, 0);
        assertEquals(EventDetailActivity.class, AppHost.next(schedule).getClass());
        // The all-events action must be hidden on the schedule here, while the recent-events
        // action must be visible for menu() to select it.
        assertFalse(item(schedule, R.id.action_all_events).isVisible());
        menu(schedule, R.id.action_recent_events);
        Activity recent = AppHost.next(schedule);
        assertEquals("Recent Events", recent.getTitle().toString());
        // The panel just opened is the only recent event listed.
        assertEquals(Arrays.asList("Tuesday, June 11: 09:30AM - 10:30AM Design systems panel"), rows(recent));
    }

    @Test
    public void groupsByDayColourAndEachFilterInTimeOrderWithOthersLast() {
        // The keynote (5001) and the next talk (5002) swap times, so the events' map order is not time order.
        AppHost.startChanged("schedule-swapped-times", data -> {
            // Module 106 holds the events the Schedule tile shows. Its first two events get each
            // other's times.
            JsonNode events = AppHost.module(data, 106).path("events");
            ((ObjectNode) events.get(0)).put("startTime", "10:30AM").put("endTime", "11:30AM");
            ((ObjectNode) events.get(1)).put("startTime", "09:00AM").put("endTime", "10:00AM");
        });
        Activity schedule = open("ada.sample@example.com", "Schedule");
        Spinner spinner = schedule.findViewById(R.id.spFilter);
        List<String> groupings = new ArrayList<>();
        // Each spinner entry is selected in turn, and its label is recorded with the grouped rows.
        // idle lets the list rebuild before it is read.
        for (int i = 0; i < spinner.getCount(); i++) {
            spinner.setSelection(i);
            AppHost.idle();
            groupings.add(spinner.getSelectedItem() + " " + rows(schedule));
        }
        // Under Time, groups are days and rows sort by start, so the 09:00AM talk precedes the
        // 10:30AM keynote even though the map order is the reverse. The other groupings prefix
        // each row with its date, list the named groups in order, sort rows by time, and put
        // Closing session under Others after the named levels.
        assertEquals(Arrays.asList(
                "Time [Monday, June 10: 09:00AM - 10:00AM Building offline-first apps; 10:30AM - 11:30AM Opening keynote;"
                        + " 02:00PM - 04:00PM Hands-on: testing with stand-ins,"
                        + " Tuesday, June 11: 09:30AM - 10:30AM Design systems panel; 04:00PM - 05:00PM Closing session]",
                "Session type [Talk: June 10, 09:00AM - 10:00AM Building offline-first apps; June 10, 10:30AM - 11:30AM Opening keynote;"
                        + " June 11, 09:30AM - 10:30AM Design systems panel; June 11, 04:00PM - 05:00PM Closing session,"
                        + " Workshop: June 10, 02:00PM - 04:00PM Hands-on: testing with stand-ins]",
                "Track [Design: June 11, 09:30AM - 10:30AM Design systems panel,"
                        + " General: June 10, 10:30AM - 11:30AM Opening keynote; June 11, 04:00PM - 05:00PM Closing session,"
                        + " Mobile: June 10, 09:00AM - 10:00AM Building offline-first apps; June 10, 02:00PM - 04:00PM Hands-on: testing with stand-ins]",
                "Level [Advanced: June 10, 02:00PM - 04:00PM Hands-on: testing with stand-ins,"
                        + " Beginner: June 10, 10:30AM - 11:30AM Opening keynote; June 11, 09:30AM - 10:30AM Design systems panel,"
                        + " Intermediate: June 10, 09:00AM - 10:00AM Building offline-first apps,"
                        + " Others: June 11, 04:00PM - 05:00PM Closing session]"),
                groupings);
        // The spinner stays on its last entry, Level, so the single match keeps its Others group
        // header.
        search(schedule, "session");
        assertEquals(Arrays.asList("Others: June 11, 04:00PM - 05:00PM Closing session"), rows(schedule));
    }

    @Test
    public void j22EventDetailAgendaNotesAndSpeakers() throws Exception {
        Activity schedule = open("ada.sample@example.com", "Schedule");
        // Rows are in time order, so the first row of the first day is the keynote, event 5001.
        tapRow(schedule, 0, 0);
        Activity detail = AppHost.next(schedule);
        assertEquals(Arrays.asList("Monday, June 10\n09:00AM - 10:00AM", "Opening keynote", "Location", "Main hall",
                "Session type", "Talk", "Track", "General", "Room", "Main hall", "Language", "English",
                "Speakers", "Grace Example", "Chief Engineer, Example Devices"), content(detail));
        // Before any change, the server's agenda holds only 5002.
        assertEquals("[\"5002\"]", serverAgenda());

        // Adding appends the opened event after the existing one, and nothing stays queued, so the
        // change was sent at once.
        menu(detail, R.id.action_add_agenda);
        assertEquals("[\"5002\",\"5001\"]", serverAgenda());
        assertEquals(Arrays.asList(), unsent());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // Removing restores the earlier list, and the add action becomes visible again in place of
        // remove.
        menu(detail, R.id.action_remove_agenda);
        assertEquals("[\"5002\"]", serverAgenda());
        assertTrue(item(detail, R.id.action_add_agenda).isVisible());

        menu(detail, R.id.action_email_notes);
        // The notes action starts a chooser, so the mail intent itself is read from the chooser's
        // EXTRA_INTENT.
        Intent mail = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@conference.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Session feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body starts with a newline before the feedback prompt.
        assertEquals("\nTell us what you thought of this session.", mail.getStringExtra(Intent.EXTRA_TEXT));

        // The panel holds one child view per speaker. Tapping the first opens that speaker's
        // detail.
        ViewGroup speakers = detail.findViewById(R.id.pnlSpeckerItems);
        AppHost.tap(speakers.getChildAt(0));
        Activity speaker = AppHost.next(detail);
        assertEquals(SpeakerDetailActivity.class, speaker.getClass());
        assertTrue(content(speaker).contains("Grace Example"));
    }

    @Test
    public void guestGetsGuestAlertAndNothingIsSent() throws Exception {
        Activity schedule = open(null, "Schedule");
        tapRow(schedule, 0, 0);
        Activity detail = AppHost.next(schedule);
        // For a guest, the add action only raises an alert offering to cancel, join or log in.
        menu(detail, R.id.action_add_agenda);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("Schedule is for attendees", "Log in or join us to add events to your Schedule.",
                "Cancel", "Join", "Log in"), AppHost.texts(alert.getWindow().getDecorView()));
        // Nothing is queued locally, and the add action stays visible because the agenda was not
        // changed.
        assertEquals(Arrays.asList(), unsent());
        assertTrue(item(detail, R.id.action_add_agenda).isVisible());
    }
}
