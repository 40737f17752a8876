/*
 * Checks what one application start leaves behind after AppHost.start runs with the sample data. A
 * DAO query must succeed, which shows the tables exist. The URL config saved by the bootstrap must
 * carry the URI that AppHost.start returned, and CCApplication must use that same config. The next
 * scheduled alarm must repeat every half hour and target AgendaSyncService. The checks read only
 * the database, AppConfig, CCApplication and Robolectric's shadow AlarmManager, so no screen is
 * opened.
 */
package com.evrerix.conferenceconnector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.evrerix.conferenceconnector.api.response.vo.UrlConfig;
import com.evrerix.conferenceconnector.config.AppConfig;
import com.evrerix.conferenceconnector.sync.AgendaSyncService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * J1: the application start.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void j1AppStartCreatesDatabaseUrlConfigAndAgendaAlarm() {
        Context app = RuntimeEnvironment.getApplication();
        // uri is the address of the server this run started, and the stored config is compared
        // against it below.
        String uri = AppHost.start(AppHost.SAMPLE_DATA);

        // the database and its tables exist
        assertNull(CCApplication.instance().dao().conferences().get("NONE"));
        assertNotNull(app.getDatabasePath("cc_db"));
        // the bootstrap stored the stand-in's config, and that stored config is the one in use
        UrlConfig stored = AppConfig.getUrlConfig(app);
        // Matching this run's URI shows the bootstrap saved the config of the server it actually
        // reached.
        assertEquals(uri, stored.getUri());
        assertEquals(stored.getUri(), CCApplication.instance().urlConfig().getUri());
        assertEquals(stored.getApi(), CCApplication.instance().urlConfig().getApi());
        // the 30-minute agenda upload alarm
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Only the first alarm in the shadow's list is examined, so this holds only while the
        // agenda alarm is the one returned. With no alarm at all, alarm is null and the next line
        // throws.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // 1800000 ms is 30 × 60 × 1000.
        assertEquals(1800000, alarm.getIntervalMs());
        assertEquals(AgendaSyncService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }
}
