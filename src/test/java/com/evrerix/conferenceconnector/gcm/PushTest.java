package com.evrerix.conferenceconnector.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.evrerix.conferenceconnector.AppHost;
import com.evrerix.conferenceconnector.CCApplication;
import com.evrerix.conferenceconnector.ui.HomeActivity;
import com.evrerix.conferenceconnector.ui.LoginConferenceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * J30-J31: push registration and push messages.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Before
    public void setUp() {
        AppHost.start(AppHost.SAMPLE_DATA);
    }

    @Test
    public void j30DeviceTokenReachesServerAfterSignIn() {
        Activity loading = AppHost.signIn("DEMO2030", "ada.sample@example.com", "stand-in-pass-1");
        String id = GcmRegistrar.getGcmId(loading);
        assertTrue(id, !id.isEmpty());
        System.out.println(AppHost.serverState());
        assertTrue(AppHost.serverState().contains(id));
    }

    @Test
    public void j31PostPush() {
        Activity loading = AppHost.signIn("DEMO2030", "ada.sample@example.com", "stand-in-pass-1");
        shadowOf(loading).getNextStartedActivity();
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("from", "104729000130").putExtra("pageID", "103").putExtra("postID", "2")
                .putExtra("message", "hello"));
        AppHost.idle();
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, shown.size());
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        System.out.println(tap + " " + tap.getExtras());
        ResolveInfo target = app.getPackageManager().resolveActivity(tap, 0);
        assertNotNull(target);
        assertEquals(LoginConferenceActivity.class.getName(), target.activityInfo.name);
        Activity launcher = AppHost.launch(LoginConferenceActivity.class, tap);
        Intent home = shadowOf(launcher).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("2", home.getStringExtra("postID"));
    }
}
