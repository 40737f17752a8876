/*
 * Drives the PDF reader on the file ResourcesTest downloads. A text search lists hits by page and
 * moves between them with previous and next buttons. BookmarkActivity, started for result with
 * module, resource and current page, adds, removes and jumps to bookmarks. step checks the page
 * counter and the end-of-hits toast, bookmarks checks the extras before returning the started
 * screen, and the stored bookmarks are read back through PdfBookmarkDao.
 */
package com.evrerix.conferenceconnector.ui.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.evrerix.conferenceconnector.AppHost;
import com.evrerix.conferenceconnector.R;
import com.evrerix.conferenceconnector.db.DbHelper;
import com.evrerix.conferenceconnector.db.dao.PdfBookmarkDao;
import com.evrerix.conferenceconnector.ui.assets.ResourcesTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * J28: reading a downloaded PDF, its text search and its bookmarks.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfTest {

    @Before
    public void setUp() {
        AppHost.start(AppHost.SAMPLE_DATA);
    }

    @Test
    public void j28ReadSearchAndBookmarkPages() {
        Activity pdf = ResourcesTest.openDownloadedPdf();
        assertEquals(PdfActivity.class, pdf.getClass());
        assertEquals("Welcome deck", pdf.getTitle().toString());
        // The counter reads the current 1-based page over the page count.
        assertEquals("1 / 3", counter(pdf));

        // One hit a page, listed in page order.
        SearchView search = (SearchView) shadowOf(pdf).getOptionsMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("Conference", true);
        ListView results = (ListView) pdf.findViewById(R.id.lvSearchResult);
        // The search finishes in the background, so the test waits until the list holds three
        // rows, one per page.
        AppHost.waitUntil(() -> results.getCount() == 3);
        for (int i = 0; i < 3; i++) {
            String text = ((TextView) results.getChildAt(i)).getText().toString();
            assertTrue(text, text.contains(Arrays.asList("Welcome to the conference", "The conference opens",
                    "Questions about the conference").get(i)));
        }
        // Choosing the first hit hides the list and shows that hit's page in the search box.
        results.performItemClick(results.getChildAt(0), 0, 0);
        AppHost.idle();
        assertEquals(View.GONE, results.getVisibility());
        assertEquals("1", ((TextView) pdf.findViewById(R.id.tvSearchResultPage)).getText().toString());
        // On the first hit, previous stays on page 1 and toasts that no further hit exists; next
        // steps to 2 then 3, and one more next stays on 3 with the toast.
        step(pdf, R.id.btnSearchPrevious, "1 / 3", true);
        step(pdf, R.id.btnSearchNext, "2 / 3", false);
        step(pdf, R.id.btnSearchNext, "3 / 3", false);
        step(pdf, R.id.btnSearchNext, "3 / 3", true);

        // Page 3 is bookmarked and kept, page 1 added and removed; the bookmark brings the reader
        // back to page 3.
        Activity bookmarks = bookmarks(pdf, 2);
        shadowOf(bookmarks).clickMenuItem(R.id.action_new);
        AppHost.idle();
        assertEquals(Arrays.asList("Page 3"), AppHost.texts(bookmarks.findViewById(R.id.lvBookmarks)));
        // The home item closes the bookmark screen and returns to the reader.
        shadowOf(bookmarks).clickMenuItem(android.R.id.home);
        step(pdf, R.id.btnSearchPrevious, "2 / 3", false);
        step(pdf, R.id.btnSearchPrevious, "1 / 3", false);
        bookmarks = bookmarks(pdf, 0);
        ListView pages = (ListView) bookmarks.findViewById(R.id.lvBookmarks);
        assertEquals(Arrays.asList("Page 3"), AppHost.texts(pages));
        shadowOf(bookmarks).clickMenuItem(R.id.action_new);
        AppHost.idle();
        assertEquals(Arrays.asList("Page 1", "Page 3"), AppHost.texts(pages));
        // A long press offers the remove action; after tapping it, the back key press and release
        // close what is left open, leaving only Page 3.
        pages.getOnItemLongClickListener().onItemLongClick(pages, pages.getChildAt(0), 0, 0);
        AppHost.idle();
        AppHost.tap(AppHost.findText(bookmarks.getWindow().getDecorView(), bookmarks.getString(R.string.action_remove)));
        bookmarks.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        bookmarks.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppHost.idle();
        assertEquals(Arrays.asList("Page 3"), AppHost.texts(pages));
        // Choosing a bookmark finishes the screen with a result intent, which is delivered to the
        // reader by hand; the reader then jumps to page 3.
        pages.performItemClick(pages.getChildAt(0), 0, 0);
        assertTrue(bookmarks.isFinishing());
        shadowOf(pdf).receiveResult(new Intent(pdf, BookmarkActivity.class), shadowOf(bookmarks).getResultCode(),
                shadowOf(bookmarks).getResultIntent());
        AppHost.idle();
        assertEquals("3 / 3", counter(pdf));
        // A separate DbHelper reads the stored rows: only the 0-based page 2 remains for module
        // 111 and resource 311.
        DbHelper db = new DbHelper(pdf);
        assertEquals(Arrays.asList(2), new PdfBookmarkDao(db).getBookmarks(111, 311));
        db.close();

        // Closing the search hides the box and clears the shared SearchHelper results, so a later
        // search starts empty.
        AppHost.tap(pdf.findViewById(R.id.btnSearchClose));
        assertEquals(View.GONE, pdf.findViewById(R.id.pnlSearchItemBox).getVisibility());
        assertNull(SearchHelper.getInstance().getResultList());
    }

    /**
     * Taps a search box button; the reader shows aCounter, and says so when there is no further hit.
     */
    private static void step(Activity aPdf, int aButton, String aCounter, boolean aAtEnd) {
        // Toasts are reset first so that a toast from an earlier step cannot satisfy the null
        // check.
        ShadowToast.reset();
        AppHost.tap(aPdf.findViewById(aButton));
        assertEquals(aCounter, counter(aPdf));
        // A toast is expected only when aAtEnd is true; otherwise no toast may appear.
        assertEquals(aAtEnd ? aPdf.getString(R.string.no_further_occurrences_found) : null,
                ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens the bookmarks from the reader's menu, which passes the resource and the 0-based aPage.
     */
    private static Activity bookmarks(Activity aPdf, int aPage) {
        shadowOf(aPdf).clickMenuItem(R.id.action_bookmarks);
        ShadowActivity.IntentForResult started = shadowOf(aPdf).getNextStartedActivityForResult();
        // The extras identify the downloaded resource and the reader's current page; -1 as the
        // default catches a missing page extra.
        assertEquals(111, started.intent.getLongExtra("extra.module.id", 0));
        assertEquals(311, started.intent.getLongExtra("extra.resource.id", 0));
        assertEquals(aPage, started.intent.getIntExtra("extra.page.id", -1));
        return AppHost.next(aPdf);
    }

    private static String counter(Activity aPdf) {
        return ((TextView) aPdf.findViewById(R.id.tvPageCounter2)).getText().toString();
    }
}
