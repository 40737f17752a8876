/*
 * Robolectric tests that drive the app from sign-in to the loading screen, then check what the
 * sync leaves behind: the database tables, the stored preferences and the activity it starts next.
 * setUp resets the server with the sample data, and some tests call AppHost.start again partway
 * through so the next sync meets a different server. updateSync, expire and count are shared
 * helpers. updateSync queues an update-mode sync and opens a new loading screen, expire zeroes the
 * last login time, and count reads a single value from the app's database. Waits use
 * AppHost.waitUntil on the activity under test having started another one.
 */
package com.evrerix.conferenceconnector.ui;

import static com.evrerix.conferenceconnector.ui.SignInTest.ADA;
import static com.evrerix.conferenceconnector.ui.SignInTest.assertHome;
import static com.evrerix.conferenceconnector.ui.SignInTest.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrerix.conferenceconnector.AppHost;
import com.evrerix.conferenceconnector.CCApplication;
import com.evrerix.conferenceconnector.PhoneConferenceSync;
import com.evrerix.conferenceconnector.R;
import com.evrerix.conferenceconnector.config.AppConfig;
import com.evrerix.conferenceconnector.db.DbHelper;
import com.evrerix.conferenceconnector.db.EModuleType;
import com.evrerix.conferenceconnector.db.ModuleInfo;
import com.evrerix.conferenceconnector.db.dao.ModuleDao;
import com.fasterxml.jackson.databind.node.ArrayNode;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * J10 and J11: the first sync on the loading screen, its errors, a later schedule sync and the
 * session restore at the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadingTest {

    @Before
    public void setUp() {
        // Every test begins from the sample data set, whatever earlier tests changed on the
        // server.
        AppHost.start(AppHost.SAMPLE_DATA);
    }

    @Test
    public void j10FirstSyncShowsProgressStoresEveryModuleAndStartsHome() {
        Activity disclaimers = SignInTest.disclaimers();
        // Taps accept until the disclaimers screen starts something, so the loop does not depend
        // on how many disclaimers there are (j9 shows two).
        while (shadowOf(disclaimers).peekNextStartedActivity() == null) {
            AppHost.tap(disclaimers.getActionBar().getCustomView().findViewById(R.id.action_accept));
        }
        // the user leaves the screen and comes back while the sync runs
        Activity loading = Robolectric.buildActivity(LoadingActivity.class,
                shadowOf(disclaimers).getNextStartedActivity()).setup().pause().stop().restart().resume().get();
        // The receiver below reads these two views.
        TextView percent = loading.findViewById(R.id.tvPercentage);
        TextView message = loading.findViewById(R.id.tvMessage);
        List<String> shown = new ArrayList<>();
        List<String> messages = new ArrayList<>();
        // Each progress broadcast makes the receiver record what the percentage and message views
        // show at that moment, so the lists keep the order of states seen during the sync. The
        // receiver is registered on the loading activity itself and is not exported.
        loading.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context aContext, Intent aIntent) {
                shown.add(percent.getText().toString());
                messages.add(message.getText().toString());
            }
        }, new IntentFilter("com.evrerix.conferenceconnector.sync.progress.change"), Context.RECEIVER_NOT_EXPORTED);
        // The loading screen starts its next activity only when the sync has ended, so after this
        // wait the lists and tables are final.
        AppHost.waitUntil(() -> shadowOf(loading).peekNextStartedActivity() != null);

        // The first recorded state is 0%, 50% appears somewhere in between, and the last is 100%.
        assertEquals("0%", shown.get(0));
        assertTrue(shown.toString(), shown.contains("50%"));
        assertEquals("100%", shown.get(shown.size() - 1));
        assertEquals(100, ((ProgressBar) loading.findViewById(R.id.progressBar1)).getProgress());
        assertEquals(100, ((ProgressBar) loading.findViewById(R.id.progressBar2)).getProgress());
        assertEquals("Background", ((TextView) loading.findViewById(R.id.tvMessage)).getText().toString());
        assertTrue(messages.toString(), messages.contains("Schedules Feedback Fields"));
        for (String table : new String[] {"about", "updates", "discussions", "exhibitors", "exhibitors_meta", "speakers",
            "speakers_meta", "schedule_config", "schedule_events", "schedule_event_speaker", "schedule_filters",
            "schedule_color_filters", "schedule_event_fields", "schedule_feedback_fields", "resources",
            "url_buttons", "local_area_items"}) {
            // Each content table must have received at least one row from the sample data.
            assertTrue(table, count("select count(*) from " + table) > 0);
        }
        // The same 11 modules that j5 counts through ModuleDao.
        assertEquals(11, count("select count(*) from modules"));
        // count returns the first column of the first row, so this query yields the event_id of
        // the first schedule event with a nonzero agenda_id, 5002, rather than a number of rows.
        assertEquals(5002, count("select event_id from schedule_events where agenda_id != 0"));
        assertEquals(2, AppConfig.getBanners(loading).size());
        assertTrue(AppConfig.getBackground(loading).endsWith("/files/background.png"));
        assertHome(loading);
        // assertHome consumed the Home intent, so a null here means the loading screen started
        // nothing else.
        assertNull(shadowOf(loading).getNextStartedActivity());
    }

    @Test
    public void syncOfExpiredGuestLogsGuestOutToJoin() {
        Activity join = AppHost.enterCode("DEMO2030");
        AppHost.tap(join.findViewById(R.id.btnJoinAsGuest));
        Activity disclaimers = AppHost.awaitNext(join);
        // The guest login is expired before the sync starts, so that sync runs against an expired
        // guest.
        expire(disclaimers);
        Activity loading = AppHost.sync(disclaimers);
        assertEquals(JoinConferenceActivity.class.getName(),
                shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
        // The logout clears the login hash and the guest flag but keeps the conference code, which
        // is why the Join screen can open for DEMO2030, and no modules are stored.
        assertNull(AppConfig.getLoginHash(loading));
        assertFalse(AppConfig.isGuest(loading));
        assertEquals("DEMO2030", AppConfig.getLoggedConferenceCode(loading));
        assertEquals(0, count("select count(*) from modules"));
    }

    @Test
    public void syncErrorShowsAlertThenLogsOutToLauncher() {
        // BOARD2030 offers neither guests nor registration, so entering the code leads straight to
        // the sign-in screen (see joinWithoutGuestsOrRegistrationGoesToLogin).
        Activity login = AppHost.next(AppHost.enterCode("BOARD2030"));
        SignInTest.type(login, R.id.edtEmail, "carla.board@example.net");
        SignInTest.type(login, R.id.edtPassword, "stand-in-pass-3");
        AppHost.tap(login.findViewById(R.id.btnLogin));
        AppHost.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        // the server no longer knows the conference when the sync starts
        AppHost.start("src/test/resources/no-conferences.json");
        // The loading screen is created only after the server was swapped, so its sync asks a
        // server that has no conferences.
        Activity loading = AppHost.next(login);
        AppHost.waitUntil(() -> dialog().contains("Unknown conference code: BOARD2030"));
        // Nothing is started while the alert is open; the logout waits for OK.
        assertNull(shadowOf(loading).peekNextStartedActivity());
        SignInTest.ok();
        assertEquals(LoginConferenceActivity.class.getName(),
                shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
        assertNull(AppConfig.getLoggedConferenceCode(loading));
        assertNull(AppConfig.getLoginHash(loading));
        // The stored conference record is deleted as well as the login.
        assertNull(CCApplication.instance().dao().conferences().get("BOARD2030"));
    }

    @Test
    public void j11RelaunchOpensHomeAndRefreshesAnExpiredLogin() throws Exception {
        Activity loading = AppHost.signIn("DEMO2030", ADA, "stand-in-pass-1");
        assertHome(loading);
        assertHome(AppHost.launchApp());
        // Lets pending work from the relaunch finish before the stored login is expired.
        AppHost.idle();
        expire(loading);
        // a new server state knows no session: door/status answers 401 and the app signs in by hash
        AppHost.start(AppHost.SAMPLE_DATA);
        Activity launcher = AppHost.launchApp();
        AppHost.waitUntil(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        assertHome(launcher);
        assertFalse(AppConfig.isLoginExpired(launcher));
        // Exactly one session exists for user 1001 on the new server, the one made by signing in
        // again with the stored hash.
        JSONArray sessions = new JSONObject(AppHost.serverState()).getJSONArray("sessions");
        assertEquals(1, sessions.length());
        assertEquals(1001, sessions.getJSONObject(0).getLong("userID"));
    }

    @Test
    public void secondScheduleSyncKeepsOneModuleLevelRowPerFilterAndField() {
        Activity loading = AppHost.signIn("DEMO2030", ADA, "stand-in-pass-1");
        assertHome(loading);
        // reloaded data counts as changed: Home's refresh syncs the schedule page again
        AppHost.start(AppHost.SAMPLE_DATA);
        // Update sync of schedule page 106 only, on top of the first full sync.
        updateSync(loading, "106");
        for (String table : new String[] {"schedule_color_filters", "schedule_event_fields", "schedule_filters"}) {
            // Module-level rows are those with a null event_id; exactly two per table after the
            // second sync means the repeat replaced these rows instead of adding copies.
            assertEquals(table, 2, count("select count(*) from " + table + " where module_id = 106 and event_id is null"));
        }
    }

    @Test
    public void syncChangesAndDeletesOnlyItsOwnConferencesModules() {
        // another conference's modules stored under the same ids
        ModuleDao modules = CCApplication.instance().dao().modules();
        // OTHER2030 gets modules with ids 101 and 110, the same ids DEMO2030 uses, so the sync has
        // to match on conference code as well as id.
        for (long id : new long[] {101, 110}) {
            ModuleInfo other = new ModuleInfo();
            other.setConferenceCode("OTHER2030");
            other.setModuleId(id);
            other.setType(EModuleType.ABOUT);
            other.setModuleName("Other " + id);
            modules.add(other);
        }
        Activity loading = AppHost.signIn("DEMO2030", ADA, "stand-in-pass-1");
        assertHome(loading);
        // the organiser turns module 110 off: the next sync updates 101 and removes 110, in this conference only
        AppHost.startChanged("module-off", data -> AppHost.module(data, 110).put("isActive", 0));
        // No page ids are passed, so the sync is not limited to named pages.
        updateSync(loading);
        assertNull(modules.getModule("DEMO2030", 110));
        assertEquals("About", modules.getModule("DEMO2030", 101).getModuleName());
        // Both OTHER2030 rows survive unchanged, in insertion order.
        assertEquals("[Other 101, Other 110]", modules.getModules("OTHER2030", false).stream()
                .map(ModuleInfo::getModuleName).collect(Collectors.toList()).toString());
    }

    @Test
    public void updateSyncOfOneAboutPageKeepsTheOtherAboutPages() {
        // Adds a second about module, 112, as a deep copy of module 101 with a new id and its own
        // text.
        AppHost.startChanged("two-about", data -> ((ArrayNode) data.path("conferences").get(0).path("modules"))
                .add(AppHost.module(data, 101).deepCopy().put("moduleID", 112).put("text", "Second page")));
        Activity loading = AppHost.signIn("DEMO2030", ADA, "stand-in-pass-1");
        assertHome(loading);
        // reloaded data counts as changed: the update names only the first about page
        AppHost.start("target/two-about/conference.json");
        // The update names only page 101, so the text of about page 112 must survive it.
        updateSync(loading, "101");
        assertEquals("Second page", CCApplication.instance().dao().about().getAll(112).get(0).getText());
    }

    /**
     * Runs an update-mode sync of DEMO2030's pages aPageIds, as Home's refresh does, on a new loading
     * screen, and checks that it ends on Home.
     */
    private static void updateSync(Context aContext, String... aPageIds) {
        // List.of gives an immutable list, so the update receives a mutable ArrayList copy of the
        // page ids.
        PhoneConferenceSync.update("DEMO2030", aContext, new ArrayList<>(List.of(aPageIds)));
        // The queued update runs on a new loading screen; the waiting below ends once that screen
        // starts Home.
        Activity again = AppHost.launch(LoadingActivity.class, new Intent(aContext, LoadingActivity.class));
        AppHost.waitUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertHome(again);
    }

    /** Lets the stored login run out. */
    private static void expire(Context aContext) {
        // commit writes synchronously, so the next sync or launch already sees the zeroed login
        // time.
        aContext.getSharedPreferences("com.evrerix.conferenceconnector.app", Context.MODE_PRIVATE).edit()
                .putLong(AppConfig.KEY_LAST_LOGIN_TIME, 0).commit();
    }

    /** The first column of the first row of aSql on the app's database. */
    private static int count(String aSql) {
        // A new DbHelper on the application context is opened per call, and try-with-resources
        // closes the cursor.
        try (Cursor cursor = new DbHelper(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(aSql, null)) {
            // An empty result fails the test with the SQL as its message instead of reading a
            // missing row.
            assertTrue(aSql, cursor.moveToFirst());
            return cursor.getInt(0);
        }
    }
}
