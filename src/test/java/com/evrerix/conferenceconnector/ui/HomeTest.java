/*
 * Covers the Home screen and its drawer. On the dashboard: the conference info, the countdown and
 * banner flipper, the next-event panel and the module tiles. In the drawer: the version texts,
 * refresh, the notification switch, the privacy page and log out. It also covers the update check
 * Home runs after sign-in. Every test starts the server with the sample data and reaches Home
 * through AppHost.home, or through a sign-in or guest join followed by AppHost.sync. Two helpers
 * wait on Home's background work: shownAlert for the alert its checks raise, and awaitRequests for
 * its request queue to drain. Tests need that drain before changing server data or logging out.
 */
package com.evrerix.conferenceconnector.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.evrerix.conferenceconnector.AppHost;
import com.evrerix.conferenceconnector.CCApplication;
import com.evrerix.conferenceconnector.PhoneConferenceSync;
import com.evrerix.conferenceconnector.R;
import com.evrerix.conferenceconnector.config.AppConfig;
import com.evrerix.conferenceconnector.db.dao.DaoManager;
import com.evrerix.conferenceconnector.gcm.GcmRegistrar;
import com.evrerix.conferenceconnector.ui.about.AboutActivity;
import com.evrerix.conferenceconnector.ui.assets.ResourceFolderActivity;
import com.evrerix.conferenceconnector.ui.event.EventDetailActivity;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.octo.android.robospice.SpiceManager;

import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * J12-J14: the Home dashboard, its drawer and log out, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The two sample users' sign-in names, reused across the tests.
     */
    private static final String ADA = "ada.sample@example.com";
    private static final String BERT = "bert.tester@example.org";

    @Before
    public void setUp() {
        AppHost.start(AppHost.SAMPLE_DATA);
    }

    @Test
    public void j12DashboardShowsConferenceCountdownNextEventAndTiles() {
        HomeActivity home = AppHost.home("DEMO2030", ADA, "stand-in-pass-1");
        assertEquals("Stand-in Developer Conference 2030", text(home, R.id.tvConfName));
        assertEquals("June 10-11 2030, London", text(home, R.id.tvConfAddress));

        // The conference starts in 2030: the countdown first, then the banners every 10 s.
        ViewFlipper flipper = (ViewFlipper) home.findViewById(R.id.pnlConferenceInfo);
        // Child 0 of the flipper, the countdown, shows first while the conference is still ahead.
        assertEquals(0, flipper.getDisplayedChild());
        // Expected days are counted from the current time to the conference start, so the value
        // differs from run to run.
        long days = Duration.between(Instant.ofEpochMilli(System.currentTimeMillis()), Instant.parse("2030-06-10T09:00:00Z")).toDays();
        long shown = Long.parseLong(AppHost.texts(home.findViewById(R.id.tcvDay)).get(0));
        // One day of slack either way allows for different rounding or time zones between the
        // app's count and this one.
        assertTrue(shown + " days", Math.abs(shown - days) <= 1);
        assertEquals("Days", AppHost.texts(home.findViewById(R.id.tcvDay)).get(1));
        // Advancing the main looper's clock by 10 s makes the flipper move on. It lands on child
        // 2, skipping child 1, the info panel that the countdown-less conference shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(2, flipper.getDisplayedChild());
        // The banner image loads in the background, so its drawable is awaited.
        AppHost.waitUntil(() -> ((ImageView) home.findViewById(R.id.ivBanner)).getDrawable() != null);

        // Ada's agenda holds event 5002; its panel opens the event.
        assertEquals(Arrays.asList("My next event", "Building offline-first apps", "June 10, 10:30AM - 11:30AM"),
                AppHost.texts(home.findViewById(R.id.pnlNextEvent)));
        AppHost.tap(home.findViewById(R.id.pnlNextEvent));
        Intent event = shadowOf(home).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), event.getComponent().getClassName());
        // 106 is the Schedule module's id, as the route table in the tiles test also shows.
        assertEquals(106L, event.getLongExtra("extra.module.id", 0));
        assertEquals("5002", event.getStringExtra("extra.event.id"));

        // Tiles in sort order, with the unread updates and discussions counted.
        assertEquals(Arrays.asList("About", "Updates", "2", "Discussion", "2", "Exhibitors", "Speakers", "Schedule", "News",
                "Around the venue", "My agenda", "Tickets", "Resources"), AppHost.texts(home.findViewById(R.id.vpHomeModules)));
        // The 2s in the tile texts above are the unread badges on Updates and Discussion. About
        // opens AboutActivity with module id 101.
        Activity about = AppHost.openModule(home, "About");
        assertTrue(about instanceof AboutActivity);
        assertEquals("About", about.getTitle().toString());
        assertEquals(101L, about.getIntent().getLongExtra("extra.module.id", 0));
    }

    @Test
    public void j13DrawerRefreshNotificationsPrivacyAndAppInfo() throws Exception {
        HomeActivity home = AppHost.home("DEMO2030", ADA, "stand-in-pass-1");
        openDrawer(home);
        assertEquals("App version: 1.0", text(home, R.id.tvAppVersion));
        assertEquals("Android version: " + Build.VERSION.RELEASE, text(home, R.id.tvAndroidVersion));
        // A US medium date with a short time must give exactly the text the drawer shows for the
        // conference's stored last-refresh time.
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.US);
        assertEquals("Last refresh: " + format.format(dao().lastUpdated().getLastUpdated("DEMO2030", null)),
                text(home, R.id.tvlastRefresh));

        // Nothing changed on the server since the sync: refresh does nothing more.
        AppHost.tap(home.findViewById(R.id.btnRefresh));
        // With no change on the server, refresh starts no screen and Home stays open.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(home.isFinishing());

        // Notifications: on since sign-in; off deletes the device token on the server, on sends it again.
        String token = deviceToken(home);
        assertTrue(AppHost.serverState().contains(token));
        Switch notifications = (Switch) home.findViewById(R.id.switchNotification);
        assertTrue(notifications.isChecked());
        notifications.performClick();
        // Switching off deletes the token on the server in the background, so the deletion is
        // awaited; AppConfig then records push as off.
        AppHost.waitUntil(() -> !AppHost.serverState().contains(token));
        assertFalse(AppConfig.isPushOn(home));
        notifications.performClick();
        // After switching back on and idling, the flag is on and the token is on the server again.
        AppHost.idle();
        assertTrue(AppConfig.isPushOn(home));
        assertTrue(AppHost.serverState().contains(token));

        AppHost.tap(home.findViewById(R.id.btnPrivacy));
        Activity privacy = AppHost.next(home);
        assertTrue(privacy instanceof PrivacyPolicyActivity);
        assertEquals("Privacy policy", privacy.getTitle().toString());
        assertEquals("file:///android_asset/privacy_policy.html",
                shadowOf((WebView) privacy.findViewById(R.id.tvText)).getLastLoadedUrl());
        // The asset's content is checked as well as the loaded URL, so a page that loads but has
        // no policy text fails.
        assertTrue(IOUtils.toString(privacy.getAssets().open("privacy_policy.html"), StandardCharsets.UTF_8)
                .contains("<h1>Privacy policy</h1>"));
    }

    @Test
    public void j14LogOutDeletesDeviceTokenClearsDataAndOpensLauncher() {
        HomeActivity home = AppHost.home("DEMO2030", ADA, "stand-in-pass-1");
        String token = deviceToken(home);
        assertTrue(AppHost.serverState().contains(token));
        // The user logs out after Home's checks have answered (a late conference check stores the conference again).
        awaitRequests(home);

        AppHost.tap(home.findViewById(R.id.btnLogout));
        // The launcher is awaited rather than taken at once, because log out starts it only after
        // its own work has finished.
        Activity launcher = AppHost.awaitNext(home);
        assertTrue(launcher instanceof LoginConferenceActivity);
        assertTrue(home.isFinishing());
        // Log out removed the device token on the server, the stored conference code, the
        // conference and its modules.
        assertFalse(AppHost.serverState().contains(token));
        assertTrue(TextUtils.isEmpty(AppConfig.getLoggedConferenceCode(launcher)));
        assertNull(dao().conferences().get("DEMO2030"));
        assertTrue(dao().modules().getModules("DEMO2030", true).isEmpty());
    }

    @Test
    public void conferenceWithoutCountdownOrNextEventShowsItsInfo() {
        // No guests and no registration: the code leads straight to the log-in screen.
        Activity login = AppHost.next(AppHost.enterCode("BOARD2030"));
        ((EditText) login.findViewById(R.id.edtEmail)).setText("carla.board@example.net");
        ((EditText) login.findViewById(R.id.edtPassword)).setText("stand-in-pass-3");
        AppHost.tap(login.findViewById(R.id.btnLogin));
        // The log-in's next screen is the loading screen; AppHost.sync runs it, and next gives
        // Home.
        HomeActivity home = (HomeActivity) AppHost.next(AppHost.sync(AppHost.awaitNext(login)));
        // For this conference, child 1, the info panel, shows instead of the countdown. The
        // next-event panel is hidden, and About is the only tile.
        assertEquals(1, ((ViewFlipper) home.findViewById(R.id.pnlConferenceInfo)).getDisplayedChild());
        assertEquals("Closed Board Meeting 2030", text(home, R.id.tvConfName));
        assertEquals(View.GONE, home.findViewById(R.id.pnlNextEvent).getVisibility());
        assertEquals(Arrays.asList("About"), AppHost.texts(home.findViewById(R.id.vpHomeModules)));
    }

    @Test
    public void tilesOpenTheirModuleScreensWithTheirExtras() {
        HomeActivity home = AppHost.home("DEMO2030", ADA, "stand-in-pass-1");
        // Each route lists the tile title, its expected module id, and the activity class relative
        // to the ui package. Tickets has a null id because it carries a URL instead.
        String[][] routes = {{"About", "101", "about.AboutActivity"}, {"Updates", "102", "update.UpdatesActivity"},
            {"Discussion", "103", "discussion.DiscussionsActivity"}, {"Exhibitors", "104", "exhibitors.ExhibitorsActivity"},
            {"Speakers", "105", "speaker.SpeakersActivity"}, {"Schedule", "106", "event.EventsActivity"},
            {"News", "107", "news.NewsActivity"}, {"Around the venue", "108", "localArea.LocalAreaActivity"},
            {"My agenda", "109", "event.AgendaActivity"}, {"Tickets", null, "WebViewActivity"},
            {"Resources", "111", "assets.ResourcesActivity"}};
        for (String[] route : routes) {
            AppHost.tap(AppHost.tile(home, route[0]));
            Intent intent = shadowOf(home).getNextStartedActivity();
            // HomeActivity's package is the ui package that the route class names are resolved
            // against.
            assertEquals(HomeActivity.class.getPackage().getName() + "." + route[2], intent.getComponent().getClassName());
            assertEquals(route[0], intent.getStringExtra("extra.module.name"));
            if (route[1] != null) {
                assertEquals(Long.parseLong(route[1]), intent.getLongExtra("extra.module.id", 0));
            } else {
                assertEquals("http://www.conference.example/tickets", intent.getStringExtra("extra.url"));
            }
            // Only Discussion and News also carry a page id, equal to their module id as text;
            // every other tile must leave it out.
            boolean paged = route[0].equals("Discussion") || route[0].equals("News");
            assertEquals(paged ? route[1] : null, intent.getStringExtra("extra.page.id"));
        }
    }

    @Test
    public void guestGetsResourceFoldersUntilGuestsAreTurnedOff() throws Exception {
        Activity join = AppHost.enterCode("DEMO2030");
        AppHost.tap(join.findViewById(R.id.btnJoinAsGuest));
        HomeActivity home = (HomeActivity) AppHost.next(AppHost.sync(AppHost.awaitNext(join)));
        AppHost.tap(AppHost.tile(home, "Resources"));
        // While guests are allowed, a guest's Resources tile opens the folder screen.
        assertEquals(ResourceFolderActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // The organiser turns guests off once the first Home's checks have answered (a late one alerts on that Home).
        awaitRequests(home);
        // startChanged restarts the server with data in which the first conference's status
        // disallows guests.
        AppHost.startChanged("guests-off", data ->
                ((ObjectNode) data.path("conferences").get(0).path("status")).put("joiningAsGuestAllowed", false));
        Activity about = AppHost.openModule(home, "About");
        // Going back from About starts a new Home, whose check finds guests turned off.
        shadowOf(about).clickMenuItem(android.R.id.home);
        HomeActivity back = (HomeActivity) AppHost.next(about);
        AlertDialog alert = shownAlert();
        // The alert cannot be dismissed, and its neutral button offers Join.
        assertFalse(shadowOf(alert).isCancelable());
        assertTrue(AppHost.texts(alert.getWindow().getDecorView()).contains(back.getString(R.string.guest_not_allow_join)));
        assertEquals(back.getString(R.string.join), alert.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());

        // Tiles, too, ask the guest to log in or join instead of opening.
        AppHost.tap(AppHost.tile(back, "News"));
        // A tile now starts nothing and shows an alert. Its positive button starts
        // UserLoginActivity and clears the guest flag.
        assertNull(shadowOf(back).getNextStartedActivity());
        alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertEquals(UserLoginActivity.class.getName(), shadowOf(back).getNextStartedActivity().getComponent().getClassName());
        assertFalse(AppConfig.isGuest(back));
    }

    @Test
    public void updateCheckAsksThenSyncsAndRefreshSyncsAtOnce() throws Exception {
        Activity loading = AppHost.signIn("DEMO2030", ADA, "stand-in-pass-1");
        AppHost.addPost(BERT, "stand-in-pass-2", "103", "Who is going to the keynote?");
        HomeActivity home = (HomeActivity) AppHost.next(loading);
        // The post added before Home opened is a change on the server, so Home's check asks
        // whether to update. Its texts include Updates and the update question.
        AlertDialog ask = shownAlert();
        List<String> texts = AppHost.texts(ask.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Updates") && texts.contains(home.getString(R.string.update_question)));
        // Accepting finishes this Home; a new one comes through the loading screen and
        // AppHost.sync.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertTrue(home.isFinishing());
        HomeActivity synced = (HomeActivity) AppHost.next(AppHost.sync(AppHost.next(home)));
        // The accepted alert is still the latest and has closed, so the second Home raised no new
        // one.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == ask && !ask.isShowing());
        // Discussion's badge rose from 2 to 3 with the synced post.
        assertEquals("3", badge(synced, "Discussion"));

        // A change found by Refresh syncs without asking.
        AppHost.addPost(BERT, "stand-in-pass-2", "103", "See you there.");
        AppHost.tap(synced.findViewById(R.id.btnRefresh));
        AppHost.waitUntil(() -> shadowOf(synced).peekNextStartedActivity() != null);
        // Refresh shows a progress dialog and starts LoadingActivity straight away, without asking
        // first.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        assertEquals(LoadingActivity.class.getName(), shadowOf(synced).getNextStartedActivity().getComponent().getClassName());
        Intent sync;
        // Started services are popped until one carries update.mode true, skipping the rest. If
        // none does, getNextStartedService gives null and the loop throws.
        do {
            sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!sync.getBooleanExtra("update.mode", false));
        assertEquals(PhoneConferenceSync.class.getName(), sync.getComponent().getClassName());
        // Only page 103, the Discussion module, is in the sync's page list, because only it
        // changed.
        assertEquals(Arrays.asList("103"), sync.getStringArrayListExtra("page.ids"));
    }

    @Test
    public void declinedUpdateStillFetchesNewPostsForTheBadges() throws Exception {
        Activity loading = AppHost.signIn("DEMO2030", ADA, "stand-in-pass-1");
        AppHost.addPost(BERT, "stand-in-pass-2", "103", "Who is going to the keynote?");
        HomeActivity home = (HomeActivity) AppHost.next(loading);
        // Before any answer arrives, the badge shows the sample's two unread posts.
        assertEquals("2", badge(home, "Discussion"));
        // Declining still fetches the new post, so the badge reaches 3. It also records the cancel
        // in AppConfig and starts no screen.
        shownAlert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.waitUntil(() -> badge(home, "Discussion").equals("3"));
        assertTrue(AppConfig.getCancelUpdate(home));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** Waits for Home's background checks to show their alert, and returns it. */
    private static AlertDialog shownAlert() {
        // ProgressDialog extends AlertDialog, so it is excluded; only a showing question or
        // message alert counts.
        AppHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Waits until aHome's requests have answered: none queued while the request service binds, to launch or in flight. */
    private static void awaitRequests(HomeActivity aHome) {
        // mSpiceManager and requestQueue are read by reflection, so these names must match the
        // fields in HomeActivity and SpiceManager.
        SpiceManager requests = ReflectionHelpers.getField(aHome, "mSpiceManager");
        Collection<?> queue = ReflectionHelpers.getField(requests, "requestQueue");
        // All three counts must be zero together: requests queued before the service binds, those
        // waiting to launch, and those pending.
        AppHost.waitUntil(() -> queue.isEmpty() && requests.getRequestToLaunchCount() + requests.getPendingRequestCount() == 0);
    }

    /** Taps the action bar's home button and lets the drawer slide in, frame by frame. */
    private static void openDrawer(Activity aHome) {
        shadowOf(aHome).clickMenuItem(android.R.id.home);
        View screen = aHome.getWindow().getDecorView();
        // Each of five passes draws the screen and then advances the main looper's clock by 100
        // ms. The slide therefore runs in frames for half a second before the drawer is checked
        // open.
        Bitmap frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 5; i++) {
            screen.draw(new Canvas(frame));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(((DrawerLayout) aHome.findViewById(R.id.pnlDrawer)).isDrawerOpen(Gravity.LEFT));
    }

    private static String deviceToken(Activity aActivity) {
        String token = GcmRegistrar.getGcmId(aActivity);
        // An empty id would be found in any server state, so it is rejected before the tests use
        // it in contains checks.
        assertFalse(token.isEmpty());
        return token;
    }

    /** The unread count shown on a tile, or "" when none is shown. */
    private static String badge(HomeActivity aHome, String aTitle) {
        TextView badge = (TextView) AppHost.tile(aHome, aTitle).findViewById(R.id.tvBadge);
        // A hidden badge reads as the empty string, whatever text it holds.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    private static DaoManager dao() {
        return CCApplication.instance().dao();
    }

    private static String text(Activity aActivity, int aId) {
        return ((TextView) aActivity.findViewById(aId)).getText().toString();
    }
}
