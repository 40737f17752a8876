/*
 * Robolectric test of the Exhibitors module against the sample data. It signs in, opens the
 * Exhibitors tile and checks the alphabetical list. Then it flips the ViewFlipper to the map image
 * and back, opens an exhibitor's detail and its enlarged image dialog, and steps to the next
 * exhibitor until Next is disabled on the last one.
 */
package com.evrerix.conferenceconnector.ui.exhibitors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.evrerix.conferenceconnector.AppHost;
import com.evrerix.conferenceconnector.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * J19: the exhibitor list and map image, an exhibitor's detail and its enlarged image.
 */
@RunWith(RobolectricTestRunner.class)
public class ExhibitorsTest {

    @Before
    public void setUp() {
        // Each test starts from a fresh server holding the sample data.
        AppHost.start(AppHost.SAMPLE_DATA);
    }

    @Test
    public void j19ExhibitorsListMapDetailAndEnlargedImage() {
        Activity list = AppHost.openModule(AppHost.home("DEMO2030", "ada.sample@example.com", "stand-in-pass-1"), "Exhibitors");
        ListView rows = list.findViewById(R.id.listview);
        assertEquals(Arrays.asList("Example Devices", "Placeholder Press", "Sample Cloud"), AppHost.texts(rows));
        ViewFlipper flipper = list.findViewById(R.id.flipper);
        // btnRight shows the flipper's map child and btnLeft returns to the list.
        AppHost.tap(list.findViewById(R.id.btnRight));
        assertEquals(R.id.imgMap, flipper.getCurrentView().getId());
        // the module's map image, fetched from the server
        AppHost.waitUntil(() -> ((ImageView) list.findViewById(R.id.imgMap)).getDrawable() != null);
        AppHost.tap(list.findViewById(R.id.btnLeft));
        assertEquals(R.id.listview, flipper.getCurrentView().getId());

        // Clicks the second row (position 1, id 1), opening that exhibitor's detail.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        Activity detail = AppHost.next(list);
        assertEquals(Arrays.asList("Placeholder Press", "About the company",
                "Placeholder Press publishes books on software design.", "Booth", "C3"),
                AppHost.texts(detail.findViewById(R.id.scrollView)));
        // Tapping the icon opens a dialog that holds its own imgIcon view, the enlarged image.
        AppHost.tap(detail.findViewById(R.id.imgIcon));
        Dialog image = ShadowDialog.getLatestDialog();
        assertNotNull(image.findViewById(R.id.imgIcon));

        // Next moves to the following exhibitor. It is the last in the list, so Next becomes
        // disabled.
        AppHost.tap(detail.findViewById(R.id.btnNext));
        assertEquals("Sample Cloud", AppHost.texts(detail.findViewById(R.id.scrollView)).get(0));
        assertFalse(detail.findViewById(R.id.btnNext).isEnabled());
    }
}
