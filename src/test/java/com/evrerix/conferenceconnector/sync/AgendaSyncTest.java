/*
 * Checks that agenda changes made while the server is stopped are kept as unsent and uploaded
 * later. One upload is triggered by a Wi-Fi connectivity broadcast, the other by the half-hourly
 * alarm. ScheduleTest's helpers open the schedule, tap rows and menu items, and read both the
 * unsent list and the server's agenda. offline stops the server, and AppHost.start brings it back.
 * wifi rewrites the shadow ConnectivityManager's networks and then sends the broadcast that the
 * app listens for.
 */
package com.evrerix.conferenceconnector.sync;

import static com.evrerix.conferenceconnector.ui.event.ScheduleTest.menu;
import static com.evrerix.conferenceconnector.ui.event.ScheduleTest.open;
import static com.evrerix.conferenceconnector.ui.event.ScheduleTest.serverAgenda;
import static com.evrerix.conferenceconnector.ui.event.ScheduleTest.tapRow;
import static com.evrerix.conferenceconnector.ui.event.ScheduleTest.unsent;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evrerix.conferenceconnector.AppHost;
import com.evrerix.conferenceconnector.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;

/**
 * J25: agenda changes made offline reach the server on a connectivity change and on the
 * half-hourly alarm.
 */
@RunWith(RobolectricTestRunner.class)
public class AgendaSyncTest {

    @Before
    public void setUp() {
        AppHost.start(AppHost.SAMPLE_DATA);
    }

    /** Takes the server away, as when the device is offline. */
    private static void offline() {
        AppHost.server("stop");
    }

    /** Reports Wi-Fi as aUp (mobile data off) to the app with the connectivity broadcast. */
    private static void wifi(boolean aUp) {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            // Wi-Fi is up only when aUp, and mobile data is always reported down, so wifi(false)
            // leaves no network at all.
            boolean up = aUp && type == ConnectivityManager.TYPE_WIFI;
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(null, type, 0, up,
                    up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        }
        // Setting the network info notifies no one by itself; the broadcast is what reaches the
        // app.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.idle();
    }

    @Test
    public void j25AgendaUploadOnConnectivityChangeAndHalfHourlyAlarm() throws Exception {
        Activity schedule = open("ada.sample@example.com", "Schedule");
        tapRow(schedule, 0, 0);
        Activity keynote = AppHost.next(schedule);
        offline();
        menu(keynote, R.id.action_add_agenda);
        // The add made while offline is kept as unsent, under event 5001.
        assertEquals(Arrays.asList("5001"), unsent());

        // the server is back (a new server session: the app signs in again)
        AppHost.start(AppHost.SAMPLE_DATA);
        // With no network up, the broadcast sends nothing, and 5001 stays unsent.
        wifi(false);
        assertEquals(Arrays.asList("5001"), unsent());
        wifi(true);
        // With Wi-Fi up, the queue is uploaded. The server's agenda now holds 5002 followed by
        // 5001, and nothing is left unsent.
        assertEquals("[\"5002\",\"5001\"]", serverAgenda());
        assertEquals(Arrays.asList(), unsent());

        tapRow(schedule, 0, 1);
        Activity offlineApps = AppHost.next(schedule);
        offline();
        menu(offlineApps, R.id.action_remove_agenda);
        // Removing 5002 while offline is queued as unsent in the same way.
        assertEquals(Arrays.asList("5002"), unsent());
        AppHost.start(AppHost.SAMPLE_DATA);
        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Only the alarm repeating every half hour, 1800000 ms, is fired; any other scheduled
            // alarm is left alone.
            if (alarm.getIntervalMs() == AlarmManager.INTERVAL_HALF_HOUR) {
                alarms.fireAlarm(alarm);
            }
        }
        AppHost.idle();
        assertEquals("null", serverAgenda());
        // An empty unsent list after the alarm shows that the alarm, and not a connectivity
        // change, carried the removal.
        assertEquals(Arrays.asList(), unsent());
    }
}
