/*
 * Drives the launcher from a fresh start. The first screen must be LoginConferenceActivity, and
 * its conference panel must fill with exactly two rows from the server. The first row must show
 * the expected conference title and dates. Tapping that row must start JoinConferenceActivity and
 * leave the conference stored in the DAO under its code.
 */
package com.evrerix.conferenceconnector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;

import com.evrerix.conferenceconnector.ui.JoinConferenceActivity;
import com.evrerix.conferenceconnector.ui.LoginConferenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * J2: the launcher lists the server's conferences for this app; a tap checks that code.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void j2LauncherListsConferencesAndTapChecksCode() {
        AppHost.start(AppHost.SAMPLE_DATA);
        Activity launcher = AppHost.launchApp();
        assertTrue(launcher instanceof LoginConferenceActivity);
        ViewGroup list = (ViewGroup) launcher.findViewById(R.id.pnlLoginConferences);
        // The rows come from a server answer, so the test polls the child count instead of reading
        // it once.
        AppHost.waitUntil(() -> list.getChildCount() == 2);

        List<String> texts = AppHost.texts(list);
        // The list's texts become the failure message, so a wrong title shows what was listed
        // instead.
        assertTrue(texts.toString(), texts.contains("Stand-in Developer Conference 2030"));
        assertTrue(texts.contains("June 10 - 11, 2030"));

        AppHost.tap(list.getChildAt(0));
        // peek leaves the started intent in place, so getNextStartedActivity can still take it on
        // the next line.
        AppHost.waitUntil(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        assertEquals(JoinConferenceActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        // get gives null for a code that is not stored, as the start test's NONE query shows, so
        // this line fails unless the tap's check saved the conference.
        assertEquals("DEMO2030", CCApplication.instance().dao().conferences().get("DEMO2030").getCode());
    }
}
