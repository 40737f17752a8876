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
import com.evrerix.conferenceconnector.api.request.conference.AddPostRequest;
import com.evrerix.conferenceconnector.api.request.door.SigninRequest;
import com.evrerix.conferenceconnector.ui.HomeActivity;
import com.evrerix.conferenceconnector.ui.LoginConferenceActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.List;

/**
 * J30-J31: push registration and push messages, delivered the way GCM delivers them.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static final String SENDER = "104729000130";

    private final Context mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppHost.start(AppHost.SAMPLE_DATA);
    }

    @Test
    public void j30DeviceTokenReachesServerAfterSignIn() {
        Activity loading = AppHost.signIn("DEMO2030", "ada.sample@example.com", "stand-in-pass-1");
        String id = GcmRegistrar.getGcmId(loading);
        assertFalse(id.isEmpty());
        assertTrue(AppHost.serverState(), AppHost.serverState().replaceAll("\\s", "")
                .contains("\"1001\":[{\"deviceToken\":\"" + id + "\",\"bundleID\":\"" + SENDER + "\"}]"));
    }

    @Test
    public void failedRegistrationRetriesByAlarm() throws Exception {
        shadowOf(AppHost.signIn("DEMO2030", "ada.sample@example.com", "stand-in-pass-1")).getNextStartedActivity();
        Class.forName("standin.StandInServer", true, ClassLoader.getSystemClassLoader()).getMethod("stop").invoke(null);
        // the app starts again while the server cannot be reached: registration fails
        shadowOf(AppHost.launchApp()).getNextStartedActivity();
        AppHost.idle();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm retry = alarms.getScheduledAlarms().stream()
                .filter(a -> GcmRegistrar.class.getName().equals(
                        shadowOf(a.operation).getSavedIntent().getComponent().getClassName()))
                .findFirst().get();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, retry.getType());

        AppHost.start(AppHost.SAMPLE_DATA);
        alarms.fireAlarm(retry);
        AppHost.idle();
        assertTrue(AppHost.serverState().contains(GcmRegistrar.getGcmId(mApp)));
    }

    @Test
    public void j31UpdatePushStoresUpdateAndItsTapOpensIt() throws Exception {
        shadowOf(AppHost.signIn("DEMO2030", "ada.sample@example.com", "stand-in-pass-1")).getNextStartedActivity();
        // the server publishes update 4 after the sync
        ObjectMapper json = new ObjectMapper();
        JsonNode data = json.readTree(new File(AppHost.SAMPLE_DATA));
        for (JsonNode module : data.path("conferences").get(0).path("modules")) {
            if (module.path("moduleID").asInt() == 102) {
                ((ArrayNode) module.path("items")).addObject().put("ID", 4).put("date", "2030-06-10")
                        .put("time", "11:00AM").put("text", "Lunch moves to the terrace.");
            }
        }
        File file = new File("target/push-data/conference.json");
        file.getParentFile().mkdirs();
        json.writeValue(file, data);
        AppHost.start(file.getPath());

        push("pageID", "102", "updateID", "4", "message", "Lunch moves to the terrace.");
        assertTrue(CCApplication.instance().dao().updates().getAll(102).stream()
                .anyMatch(u -> u.getUpdateId() == 4 && u.getText().equals("Lunch moves to the terrace.")));
        Notification shown = onlyNotification();
        assertEquals("New update", shadowOf(shown).getContentTitle().toString());
        assertEquals("Lunch moves to the terrace.", shadowOf(shown).getContentText().toString());
        Intent home = tap(shown);
        assertEquals("4", home.getStringExtra("updateID"));
    }

    @Test
    public void j31PostPushStoresPost() throws Exception {
        shadowOf(AppHost.signIn("DEMO2030", "ada.sample@example.com", "stand-in-pass-1")).getNextStartedActivity();
        // a second attendee posts to the discussion
        SigninRequest signIn = new SigninRequest(CCApplication.instance().urlConfig());
        signIn.setConferenceId("DEMO2030");
        signIn.setEmail("bert.tester@example.org");
        signIn.setPassword("stand-in-pass-2");
        AddPostRequest post = new AddPostRequest(CCApplication.instance().urlConfig());
        post.setToken(signIn.loadDataFromNetwork().getResult().token);
        post.setDiscussionId("103");
        post.setText("Who joins the morning run?");
        String postId = post.loadDataFromNetwork().getResult().getDiscussion().id;

        push("pageID", "103", "postID", postId, "message", "Who joins the morning run?");
        assertTrue(CCApplication.instance().dao().discussions().getAll(103).stream()
                .anyMatch(p -> String.valueOf(p.getPostId()).equals(postId)
                        && p.getText().equals("Who joins the morning run?")));
        Intent home = tap(onlyNotification());
        assertEquals(postId, home.getStringExtra("postID"));
    }

    /**
     * Delivers a GCM data message to the app's manifest receiver, and runs what it starts.
     */
    private void push(String... aExtras) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(mApp.getPackageName())
                .putExtra("from", SENDER);
        for (int i = 0; i < aExtras.length; i += 2) {
            intent.putExtra(aExtras[i], aExtras[i + 1]);
        }
        mApp.sendBroadcast(intent);
        AppHost.idle();
    }

    private Notification onlyNotification() {
        List<Notification> shown = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    /**
     * Starts the notification's tap intent in the activity the manifest resolves it to.
     */
    private Intent tap(Notification aNotification) {
        Intent intent = shadowOf(aNotification.contentIntent).getSavedIntent();
        String target = mApp.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        assertEquals(LoginConferenceActivity.class.getName(), target);
        Intent home = shadowOf(AppHost.launch(LoginConferenceActivity.class, intent)).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        return home;
    }
}
