/*
 * Robolectric test of the Speakers module, reusing ScheduleTest's open, rows, search and content
 * helpers. The name tab is a ListView and the time tab, reached with btnRight, is a list grouped
 * by day. A search applies only to the tab it was typed on, and switching tabs clears it. The
 * detail lists a speaker's sessions, whose rows start EventDetailActivity with the module and
 * event ids. Previous and Next step through the speakers, and the location row does nothing, dials
 * or sends mail depending on the speaker.
 */
package com.evrerix.conferenceconnector.ui.speaker;

import static com.evrerix.conferenceconnector.ui.event.ScheduleTest.content;
import static com.evrerix.conferenceconnector.ui.event.ScheduleTest.open;
import static com.evrerix.conferenceconnector.ui.event.ScheduleTest.rows;
import static com.evrerix.conferenceconnector.ui.event.ScheduleTest.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evrerix.conferenceconnector.AppHost;
import com.evrerix.conferenceconnector.R;
import com.evrerix.conferenceconnector.ui.event.EventDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * J24: speakers by name or by time, search, and the speaker detail.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeakersTest {

    @Before
    public void setUp() {
        // Each test starts from a fresh server holding the sample data.
        AppHost.start(AppHost.SAMPLE_DATA);
    }

    /** The names the name tab lists. */
    private static List<String> names(ListView aList) {
        List<String> names = new ArrayList<>();
        // Each row view is built from the adapter with no recycled view, so rows off screen are
        // read too. Every text of a row is added.
        for (int i = 0; i < aList.getAdapter().getCount(); i++) {
            names.addAll(AppHost.texts(aList.getAdapter().getView(i, null, aList)));
        }
        return names;
    }

    @Test
    public void j24SpeakersByNameAndTimeSearchAndDetail() {
        Activity speakers = open("ada.sample@example.com", "Speakers");
        ListView list = speakers.findViewById(R.id.listview);
        // Names are listed alphabetically.
        assertEquals(Arrays.asList("Grace Example", "Linus Sample", "Margaret Placeholder"), names(list));
        // The upper-case query matches the name in any case.
        search(speakers, "MAR");
        assertEquals(Arrays.asList("Margaret Placeholder"), names(list));

        AppHost.tap(speakers.findViewById(R.id.btnRight));
        // On the time tab the name search is not applied, and a speaker appears once per session,
        // so the same name is listed twice on the second day.
        assertEquals("Tuesday, June 11: 09:30AM - 10:30AM Grace Example; 09:30AM - 10:30AM Margaret Placeholder;"
                + " 04:00PM - 05:00PM Grace Example", rows(speakers).get(1));
        // A search on this tab keeps only that speaker's two sessions, both on the first day.
        search(speakers, "linus");
        assertEquals(Arrays.asList("Monday, June 10: 10:30AM - 11:30AM Linus Sample; 02:00PM - 04:00PM Linus Sample"),
                rows(speakers));

        AppHost.tap(speakers.findViewById(R.id.btnLeft));
        // Back on the name tab, the full list shows again, so switching tabs cleared the earlier
        // filter.
        assertEquals(Arrays.asList("Grace Example", "Linus Sample", "Margaret Placeholder"), names(list));
        // Opens the first speaker.
        list.performItemClick(null, 0, 0);
        AppHost.idle();
        Activity detail = AppHost.next(speakers);
        assertEquals(Arrays.asList("Grace Example", "Chief Engineer, Example Devices", "Biography",
                "Grace has built mobile apps for fifteen years.", "Category", "Keynote", "Location", "London", "Sessions",
                "Monday, June 10, 09:00am", "Session: Opening keynote", "Tuesday, June 11, 09:30am",
                "Session: Design systems panel", "Tuesday, June 11, 04:00pm", "Session: Closing session", "Previous", "Next"),
                content(detail));
        // The first speaker has no previous speaker, and the location row is not clickable for
        // this speaker.
        assertFalse(detail.findViewById(R.id.btnPrevious).isEnabled());
        assertFalse(detail.findViewById(R.id.layoutLocation).isClickable());
        AppHost.tap(detail.findViewById(R.id.imgIcon));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.imgIcon).isShown());

        ViewGroup events = detail.findViewById(R.id.listview);
        // Child 1 is the second session row. Its intent carries module id 106 and event id 5004
        // under the extras shown.
        AppHost.tap(events.getChildAt(1));
        Intent event = shadowOf(detail).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), event.getComponent().getClassName());
        assertEquals(106L, event.getLongExtra("extra.module.id", 0));
        assertEquals("5004", event.getStringExtra("extra.event.id"));

        // For the second speaker the location row dials the number shown.
        AppHost.tap(detail.findViewById(R.id.btnNext));
        assertEquals("Linus Sample", content(detail).get(0));
        AppHost.tap(detail.findViewById(R.id.layoutLocation));
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+44 20 7946 0018", dial.getDataString());
        // For the third and last speaker the location row sends mail, Next is disabled and
        // Previous is enabled.
        AppHost.tap(detail.findViewById(R.id.btnNext));
        AppHost.tap(detail.findViewById(R.id.layoutLocation));
        Intent mail = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("margaret.placeholder@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertFalse(detail.findViewById(R.id.btnNext).isEnabled());
        assertTrue(detail.findViewById(R.id.btnPrevious).isEnabled());
    }
}
