/*
 * Robolectric tests of the News module against the sample data. The first stores another module's
 * item directly in the dao, then opens News and checks three things: the fetched items appear
 * grouped by source, the foreign item survives, and the detail page loads the article, opens its
 * link in a second WebView, returns on back and steps with Previous. The second opens News once to
 * store its items, then makes the server stop serving the module as news. The reopened screen
 * still lists the stored items, and the search filter still applies to them.
 */
package com.evrerix.conferenceconnector.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;

import com.evrerix.conferenceconnector.AppHost;
import com.evrerix.conferenceconnector.CCApplication;
import com.evrerix.conferenceconnector.R;
import com.evrerix.conferenceconnector.db.item.NewsItem;
import com.evrerix.conferenceconnector.ui.HomeActivity;
import com.evrerix.conferenceconnector.ui.event.ScheduleTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * J17: news fetched for the module, by source, with an item's detail and its links.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Before
    public void setUp() {
        AppHost.start(AppHost.SAMPLE_DATA);
    }

    @Test
    public void j17NewsFetchedBySourceDetailFollowsLinks() {
        HomeActivity home = AppHost.home("DEMO2030", "ada.sample@example.com", "stand-in-pass-1");
        // another news module's items stored on the device
        NewsItem other = new NewsItem();
        // The item is saved under module 117 before News opens. Later, getAll(117) shows that
        // loading News left it in place.
        other.setModuleId(117);
        other.setTitle("Other news");
        other.setLink("");
        other.setText("");
        other.setSource("Elsewhere");
        CCApplication.instance().dao().news().addAll(Arrays.asList(other));
        Activity news = AppHost.openModule(home, "News");
        ListView rows = news.findViewById(R.id.listview);
        // Items arrive asynchronously, so the test waits until the list has rows.
        AppHost.waitUntil(() -> rows.getCount() > 0);
        assertEquals("Other news", CCApplication.instance().dao().news().getAll(117).get(0).getTitle());
        Spinner sources = news.findViewById(R.id.spinnerSource);
        // Only the two sources of this module are offered. "Elsewhere", the foreign item's source,
        // is not among them.
        assertEquals(2, sources.getCount());
        // Each row shows its date and then its title. Within a source, the newest item comes
        // first.
        assertEquals(Arrays.asList("Community news", "08 June 2030 06:00 pm", "Meetup before the conference"),
                AppHost.texts(news.findViewById(android.R.id.content)));

        sources.setSelection(1);
        AppHost.idle();
        // The second source lists the February post before the January one.
        assertEquals(Arrays.asList("Conference blog", "03 February 2030 04:30 pm", "Venue announced",
                "15 January 2030 10:00 am", "Call for papers is open"), AppHost.texts(news.findViewById(android.R.id.content)));

        // Opens the second row, the older post.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        Activity detail = AppHost.next(news);
        // The detail's title is the item's source.
        assertEquals("Conference blog", detail.getTitle().toString());
        assertEquals(Arrays.asList("15 January 2030 10:00 am", "Call for papers is open", "Previous", "Next"),
                AppHost.texts(detail.findViewById(android.R.id.content)));
        WebView article = detail.findViewById(R.id.wvWeb);
        assertTrue(shadowOf(article).getLastLoadDataWithBaseURL().data
                .contains("<a href=\"http://www.conference.example/cfp\">"));
        // Calls the WebViewClient as a tap on the link would. Returning true means the detail
        // handles the URL itself, loading it into tvWebView.
        assertTrue(shadowOf(article).getWebViewClient().shouldOverrideUrlLoading(article, "http://www.conference.example/cfp"));
        AppHost.idle();
        WebView link = detail.findViewById(R.id.tvWebView);
        assertEquals(View.VISIBLE, link.getVisibility());
        assertEquals("http://www.conference.example/cfp", shadowOf(link).getLastLoadedUrl());
        // Back hides the link view and shows the article again instead of leaving the detail.
        detail.onBackPressed();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.scrollView).getVisibility());
        assertEquals(View.GONE, link.getVisibility());

        // Previous moves to the newer item. Index 1 skips the date text.
        AppHost.tap(detail.findViewById(R.id.btnPrevious));
        assertEquals("Venue announced", AppHost.texts(detail.findViewById(R.id.scrollView)).get(1));
    }

    @Test
    public void serverErrorShowsStoredNewsAndSearchStillFilters() {
        HomeActivity home = AppHost.home("DEMO2030", "ada.sample@example.com", "stand-in-pass-1");
        ListView first = AppHost.openModule(home, "News").findViewById(R.id.listview);
        // The first open fetches the items and stores them on the device.
        AppHost.waitUntil(() -> first.getCount() > 0);
        // the server no longer has this news page
        AppHost.startChanged("news-gone", data -> AppHost.module(data, 107).put("type", "about"));
        // Reopening fails to fetch from the server, but the stored rows still appear.
        Activity news = AppHost.openModule(home, "News");
        ListView rows = news.findViewById(R.id.listview);
        AppHost.waitUntil(() -> rows.getCount() > 0);
        ((SearchView) ScheduleTest.item(news, R.id.action_search).getActionView()).setQuery("nothing like this", false);
        AppHost.idle();
        assertEquals(0, rows.getCount());
    }
}
