/*
 * Robolectric tests for URL buttons on the home screen. The first test opens the tickets module
 * and drives its WebViewClient and options menu to check the loading item and the back and forward
 * items against the web view's history. The second loads its own data file and checks two cases: a
 * malformed URL only raises an alert, while an external URL is handed to another app by a view
 * intent. setUp loads the sample data, and the second test's own start call replaces it.
 */
package com.evrerix.conferenceconnector.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evrerix.conferenceconnector.AppHost;
import com.evrerix.conferenceconnector.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/**
 * J20: a URL button opens its page in the app's web view, or outside the app, or tells that the
 * URL is not valid.
 */
@RunWith(RobolectricTestRunner.class)
public class UrlButtonTest {
    /**
     * The address the module is expected to load; the history steps append a path to it so back
     * and forward can be told apart.
     */
    private static final String TICKETS = "http://www.conference.example/tickets";

    @Before
    public void setUp() {
        AppHost.start(AppHost.SAMPLE_DATA);
    }

    @Test
    public void j20UrlButtonOpensWebViewWithLoadingBackAndForward() {
        Activity web = AppHost.openModule(AppHost.home("DEMO2030", "ada.sample@example.com", "stand-in-pass-1"), "Tickets");
        assertEquals("Tickets", web.getTitle().toString());
        WebView page = web.findViewById(R.id.webview);
        assertEquals(TICKETS, shadowOf(page).getLastLoadedUrl());

        // A fake menu filled by onCreateOptionsMenu lets the test read item visibility and enabled
        // state without a real action bar.
        Menu menu = new RoboMenu(web);
        web.onCreateOptionsMenu(menu);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // Calling the client's callbacks directly plays the page engine's start and finish events.
        // After the finish, onPrepareOptionsMenu must run again before the loading item reads as
        // hidden and the navigation items reflect an empty history.
        client.onPageStarted(page, TICKETS, null);
        assertTrue(menu.findItem(R.id.action_loading).isVisible());
        client.onPageFinished(page, TICKETS);
        web.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.action_loading).isVisible());
        assertFalse(menu.findItem(R.id.action_back).isEnabled());
        assertFalse(menu.findItem(R.id.action_forward).isEnabled());

        // the page engine records the start page and a followed link
        shadowOf(page).pushEntryToHistory(TICKETS);
        // Two history entries leave the web view one step past the start page, so only back
        // becomes enabled; after going back the state flips and only forward is enabled.
        shadowOf(page).pushEntryToHistory(TICKETS + "/day-2");
        web.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_back).isEnabled());
        // clickMenuItem goes through the activity's item handler, and the URL check that follows
        // shows that back moved the web view itself to the previous entry.
        shadowOf(web).clickMenuItem(R.id.action_back);
        assertEquals(TICKETS, page.getUrl());
        web.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.action_back).isEnabled());
        assertTrue(menu.findItem(R.id.action_forward).isEnabled());
        shadowOf(web).clickMenuItem(R.id.action_forward);
        assertEquals(TICKETS + "/day-2", page.getUrl());
    }

    @Test
    public void urlButtonWithInvalidUrlAlertsAndExternalOneOpensOutside() {
        AppHost.start("src/test/resources/data/url_buttons.json");
        HomeActivity home = AppHost.home("LINKS2030", "dora.links@example.com", "stand-in-pass-4");
        AppHost.tap(AppHost.tile(home, "Broken link"));
        // The alert is the latest dialog Robolectric tracked; its texts in view order are title,
        // message, then button.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList("Error", "This link is not a valid web address.", "OK"),
                AppHost.texts(alert.getWindow().getDecorView()));
        // No intent was started for the broken link, so the alert is the only reaction.
        assertNull(shadowOf(home).getNextStartedActivity());

        AppHost.tap(AppHost.tile(home, "Venue site"));
        // The valid external address leaves the app as a view intent carrying the URL as its data.
        Intent outside = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("http://venue.example/", outside.getDataString());
    }
}
