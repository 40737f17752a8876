/*
 * Checks the About module. Its web view gets the module's HTML through loadDataWithBaseURL, and
 * its WebViewClient intercepts a mailto link and turns it into a send intent addressed to the
 * link's recipient instead of loading it in the page.
 */
package com.evrerix.conferenceconnector.ui.about;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.evrerix.conferenceconnector.AppHost;
import com.evrerix.conferenceconnector.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J15: the About module's page.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Before
    public void setUp() {
        AppHost.start(AppHost.SAMPLE_DATA);
    }

    @Test
    public void j15AboutShowsModuleHtmlAndMailLinkOpensMail() {
        Activity about = AppHost.openModule(AppHost.home("DEMO2030", "ada.sample@example.com", "stand-in-pass-1"), "About");
        assertEquals("About", about.getTitle().toString());
        WebView page = about.findViewById(R.id.tvText);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Two days of talks and workshops"));

        // A true return means the web view does not load the link itself; the started intent
        // carries the address as a one-element EXTRA_EMAIL array.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mailto:info@conference.example"));
        Intent mail = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"info@conference.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
