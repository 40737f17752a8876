/*
 * Checks the Updates module under Robolectric: the list's row count and unread marks, paging in
 * the detail screen opened by tapping a row, and that discard removes an update from both the
 * server state AppHost exposes and the local store behind CCApplication's dao, while a second
 * discard of the same update does nothing. Each activity is taken from the one that started it
 * through AppHost.next, so the steps depend on their order.
 */
package com.evrerix.conferenceconnector.ui.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrerix.conferenceconnector.AppHost;
import com.evrerix.conferenceconnector.CCApplication;
import com.evrerix.conferenceconnector.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J16: the Updates list and an update's detail.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdatesTest {

    @Before
    public void setUp() {
        // JUnit runs this before each test, so every test starts from the same sample data.
        AppHost.start(AppHost.SAMPLE_DATA);
    }

    @Test
    public void j16UpdatesListMarksUnreadDetailStepsAndDeletes() throws Exception {
        Activity list = AppHost.openModule(AppHost.home("DEMO2030", "ada.sample@example.com", "stand-in-pass-1"), "Updates");
        ListView rows = list.findViewById(R.id.lvUpdates);
        assertEquals(3, rows.getCount());
        // newest first; updates 3 and 2 are unread, 1 was read
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.imgNew).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.imgNew).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(2).findViewById(R.id.imgNew).getVisibility());

        // Row 0 is the newest update, 3, so the detail opens on it with Previous disabled; Next
        // then moves to update 2.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Activity detail = AppHost.next(list);
        assertEquals("Room B has moved to the second floor today.", text(detail, R.id.tvText));
        assertFalse(detail.findViewById(R.id.btnPrevious).isEnabled());
        AppHost.tap(detail.findViewById(R.id.btnNext));
        assertEquals("The welcome reception starts at 7 pm in the foyer.", text(detail, R.id.tvText));
        assertEquals("09 June 2030 06:30 pm", text(detail, R.id.tvDate));

        shadowOf(detail).clickMenuItem(R.id.action_discard);
        // Discard reaches the server asynchronously, so this polls until deletedUpdates is no
        // longer empty before reading it.
        AppHost.waitUntil(() -> !AppHost.serverState().contains("\"deletedUpdates\" : { }"));
        // Update 2, the one shown after Next, is the one recorded as deleted under 1001.
        assertEquals("[2]", new JSONObject(AppHost.serverState()).getJSONObject("deletedUpdates").getJSONArray("1001").toString());
        assertTrue(detail.isFinishing());
        assertEquals(2, CCApplication.instance().dao().updates().getAll(102).size());

        // a later tap on an older notification of update 2 opens an empty detail: discard deletes nothing
        UpdatesActivity.openUpdateItem(list, 102, "Updates", 2);
        Activity gone = AppHost.next(list);
        shadowOf(gone).clickMenuItem(R.id.action_discard);
        // Lets pending work finish, so the checks below would see a discard that was still
        // running.
        AppHost.idle();
        assertFalse(gone.isFinishing());
        assertEquals(2, CCApplication.instance().dao().updates().getAll(102).size());
    }

    private static String text(Activity aActivity, int aId) {
        return ((TextView) aActivity.findViewById(aId)).getText().toString();
    }
}
