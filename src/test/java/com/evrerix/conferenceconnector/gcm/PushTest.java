/*
 * Exercises push registration and push delivery through AppHost. Registration is read back from
 * the server's state dump. Messages enter through AppHost.push, and their effect is checked in the
 * DAO, in the shadow NotificationManager and in the intent behind a notification's tap. setUp
 * starts the server with the sample data before each test, and the helpers share the application
 * context held in mApp. tap follows a notification's intent through LoginConferenceActivity and
 * Home, so assertions see the screen that Home finally opens.
 */
package com.evrerix.conferenceconnector.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.evrerix.conferenceconnector.AppHost;
import com.evrerix.conferenceconnector.CCApplication;
import com.evrerix.conferenceconnector.R;
import com.evrerix.conferenceconnector.ui.HomeActivity;
import com.evrerix.conferenceconnector.ui.LoginConferenceActivity;
import com.evrerix.conferenceconnector.ui.discussion.DiscussionDetailActivity;
import com.evrerix.conferenceconnector.ui.update.UpdateDetailActivity;
import com.fasterxml.jackson.databind.node.ArrayNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;
import java.util.Locale;

/**
 * J30-J31: push registration and push messages, delivered the way GCM delivers them.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The update text is used both as the pushed message and as the stored text, so the same
     * string is checked in the database and in the notification.
     */
    private static final String LUNCH = "Lunch moves to the terrace.";

    private final Context mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppHost.start(AppHost.SAMPLE_DATA);
    }

    @Test
    public void j30DeviceTokenReachesServerAfterSignInAndSwitchOn() {
        Activity loading = AppHost.signIn("DEMO2030", "ada.sample@example.com", "stand-in-pass-1");
        // token is the exact JSON fragment the server state should hold under key 1001: the
        // device's GCM id together with the app's sender. It is checked right after sign-in, so
        // registration must already have happened by then.
        String token = "\"1001\":[{\"deviceToken\":\"" + GcmRegistrar.getGcmId(loading) + "\",\"bundleID\":\""
                + AppHost.GCM_SENDER + "\"}]";
        // serverTokens strips all whitespace, so the fragment is written without any; the full
        // state is the failure message.
        assertTrue(AppHost.serverState(), serverTokens().contains(token));
        HomeActivity home = (HomeActivity) AppHost.next(loading);
        flipNotificationSwitch(home);
        // Switching off must remove the whole 1001 entry, so the test waits for the key to vanish.
        // Switching on again must restore the identical fragment.
        AppHost.waitUntil(() -> !serverTokens().contains("1001"));
        flipNotificationSwitch(home);
        AppHost.waitUntil(() -> serverTokens().contains(token));
    }

    @Test
    public void failedRegistrationRetriesByAlarm() throws Exception {
        // Takes the sign-in's next started screen off the shadow without opening it.
        shadowOf(AppHost.signIn("DEMO2030", "ada.sample@example.com", "stand-in-pass-1")).getNextStartedActivity();
        AppHost.server("stop");
        // the app starts again while the server cannot be reached: registration fails
        shadowOf(AppHost.launchApp()).getNextStartedActivity();
        AppHost.idle();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
        // The retry is the alarm whose pending intent targets GcmRegistrar. findFirst().get()
        // throws if no retry was scheduled.
        ShadowAlarmManager.ScheduledAlarm retry = alarms.getScheduledAlarms().stream()
                .filter(a -> GcmRegistrar.class.getName().equals(
                        shadowOf(a.operation).getSavedIntent().getComponent().getClassName()))
                .findFirst().get();
        // ELAPSED_REALTIME_WAKEUP counts time since boot and wakes the device, so the retry does
        // not depend on wall-clock time or the device being awake.
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, retry.getType());

        // The server has to be running again before the alarm fires, or the retry would fail too.
        AppHost.start(AppHost.SAMPLE_DATA);
        alarms.fireAlarm(retry);
        AppHost.idle();
        // Only the GCM id is searched for here, not the whole token fragment.
        assertTrue(AppHost.serverState().contains(GcmRegistrar.getGcmId(mApp)));
    }

    @Test
    public void j31UpdatePushStoresUpdateAndItsTapOpensIt() throws Exception {
        AppHost.home("DEMO2030", "ada.sample@example.com", "stand-in-pass-1");
        // the server publishes update 4 after the sync
        AppHost.startChanged("push-data", data -> ((ArrayNode) AppHost.module(data, 102).path("items")).addObject()
                .put("ID", 4).put("date", "2030-06-10").put("time", "11:00AM").put("text", LUNCH));

        // the device's language is Japanese, whose AM/PM markers differ from the server's
        Locale locale = Locale.getDefault();
        // The default locale changes only around the push, so that handling the message runs under
        // Japanese AM/PM markers while the server sends an 11:00AM time. Restoring it straight
        // after keeps later code on the original locale.
        Locale.setDefault(Locale.JAPAN);
        AppHost.push("pageID", "102", "updateID", "4", "message", LUNCH);
        Locale.setDefault(locale);
        // The push alone must have put update 4, with the pushed text, into module 102's stored
        // updates.
        assertTrue(CCApplication.instance().dao().updates().getAll(102).stream()
                .anyMatch(u -> u.getUpdateId() == 4 && u.getText().equals(LUNCH)));
        Notification shown = onlyNotification();
        assertEquals("New update", shadowOf(shown).getContentTitle().toString());
        assertEquals(LUNCH, shadowOf(shown).getContentText().toString());
        Intent detail = tap(shown);
        assertEquals(UpdateDetailActivity.class.getName(), detail.getComponent().getClassName());
        // -1 as the default makes a missing extra fail the comparison with 4.
        assertEquals(4, detail.getLongExtra("extra.update.id", -1));
        assertEquals("Updates", detail.getStringExtra("extra.module.name"));
    }

    @Test
    public void postPushOpensPostAndNothingShowsWithNotificationsOff() throws Exception {
        HomeActivity home = AppHost.home("DEMO2030", "ada.sample@example.com", "stand-in-pass-1");
        // addPost has the second user post to module 103 on the server and returns the new post's
        // id as text, which the push then names.
        String postId = AppHost.addPost("bert.tester@example.org", "stand-in-pass-2", "103", "Who joins the morning run?");
        AppHost.push("pageID", "103", "postID", postId, "message", "Who joins the morning run?");
        // storedPost compares ids as text, because the push carries text while the DAO gives a
        // number.
        assertTrue(storedPost(postId));
        Intent detail = tap(onlyNotification());
        assertEquals(DiscussionDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(Long.parseLong(postId), detail.getLongExtra("extra.discussion.id", -1));
        assertEquals(103, detail.getLongExtra("extra.module.id", -1));

        // Notifications are switched off in Home's drawer before the second post is pushed.
        flipNotificationSwitch(home);
        String laterId = AppHost.addPost("bert.tester@example.org", "stand-in-pass-2", "103", "The run starts at 7.");
        AppHost.push("pageID", "103", "postID", laterId, "message", "The run starts at 7.");
        // onlyNotification still requires exactly one entry after the second push.
        onlyNotification();
        // With notifications off, the second post is not fetched into the database either.
        assertFalse(storedPost(laterId));
        // The latest wake lock the app took must already be released once the push has been
        // handled.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /**
     * Scans module 103's stored discussions for a post whose id, written as decimal text, equals
     * aId.
     */
    private static boolean storedPost(String aId) {
        return CCApplication.instance().dao().discussions().getAll(103).stream()
                .anyMatch(p -> String.valueOf(p.getPostId()).equals(aId));
    }

    /**
     * The user's tap on the notification switch in Home's drawer (a Switch reports no click
     * listener, so AppHost.tap does not fit).
     */
    private static void flipNotificationSwitch(HomeActivity aHome) {
        aHome.findViewById(R.id.switchNotification).performClick();
        AppHost.idle();
    }

    private static String serverTokens() {
        // Whitespace is removed so the fragments built in the tests match however the server lays
        // out its JSON.
        String state = AppHost.serverState().replaceAll("\\s", "");
        // Cuts the dump from the deviceTokens key up to the agenda key, so token checks look only
        // at that section. This needs agenda to come after deviceTokens; if either key is missing
        // or the order flips, substring throws.
        return state.substring(state.indexOf("\"deviceTokens\""), state.indexOf("\"agenda\""));
    }

    private Notification onlyNotification() {
        List<Notification> shown = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // Fails unless exactly one notification is posted, so both a stray notification and a
        // missing one are caught.
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    /**
     * Starts the notification's tap intent in the activity the manifest resolves it to, then the
     * Home screen that one starts; returns what Home starts.
     */
    private Intent tap(Notification aNotification) {
        // getSavedIntent gives the intent the PendingIntent was built from. Nothing sends it on
        // its own, so the helper starts it by hand below.
        Intent intent = shadowOf(aNotification.contentIntent).getSavedIntent();
        // Resolving through the package manager checks that the manifest routes this intent to the
        // launcher, not just which class the intent names.
        String target = mApp.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        assertEquals(LoginConferenceActivity.class.getName(), target);
        // The launcher is started with the tap's intent, and AppHost.next takes the Home screen it
        // hands on to.
        Activity home = AppHost.next(AppHost.launch(LoginConferenceActivity.class, intent));
        assertTrue(home instanceof HomeActivity);
        // Home's next started activity is the detail screen the tap should end on; it is null if
        // Home started none.
        return shadowOf(home).getNextStartedActivity();
    }
}
