/*
 * Checks three rules of the content modules through their screens. Each list's search filters on
 * its own field. Read state reaches the server a single time. A guest is turned back from deleting
 * and posting. Screens are reached with AppHost.home or a guest join and then AppHost.openModule.
 * search builds the options menu by hand to reach each screen's SearchView. state parses the
 * server's state dump as JSON, so the read and deleted records can be inspected.
 */
package com.evrerix.conferenceconnector.ui;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;

import com.evrerix.conferenceconnector.AppHost;
import com.evrerix.conferenceconnector.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/**
 * The rules the content modules (J16-J19) rest on: what each search matches, read state reaching
 * the server once, and what a guest may not do.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentRulesTest {

    @Before
    public void setUp() {
        AppHost.start(AppHost.SAMPLE_DATA);
    }

    @Test
    public void searchFiltersEachListOnItsOwnField() {
        HomeActivity home = AppHost.home("DEMO2030", "ada.sample@example.com", "stand-in-pass-1");
        // updates: the text, in any case
        Activity updates = AppHost.openModule(home, "Updates");
        ListView rows = updates.findViewById(R.id.lvUpdates);
        // RECEPTION in capitals still finds one row, so the update search ignores case.
        search(updates, "RECEPTION", rows, 1);
        // The matching update text is that row's second text.
        assertEquals("The welcome reception starts at 7 pm in the foyer.", AppHost.texts(rows).get(1));

        // news: the title, within the chosen source only
        Activity news = AppHost.openModule(home, "News");
        ListView items = news.findViewById(R.id.listview);
        // News arrives from the server, so the list is awaited; the source selected first holds
        // one item.
        AppHost.waitUntil(() -> items.getCount() == 1);
        // venue matches nothing in the first source.
        search(news, "venue", items, 0);
        ((Spinner) news.findViewById(R.id.spinnerSource)).setSelection(1);
        // Choosing the second source reloads the list, which then holds two items.
        AppHost.waitUntil(() -> items.getCount() == 2);
        search(news, "talk", items, 0);
        // Here talk matches nothing while Venue matches one, so only the titles of the chosen
        // source are searched.
        search(news, "Venue", items, 1);

        // discussions: the text or the author
        Activity discussions = AppHost.openModule(home, "Discussion");
        ListView posts = discussions.findViewById(R.id.lvDiscussion);
        // The first query matches one post by its author; that post's text is the third text in
        // the list.
        search(discussions, "bert", posts, 1);
        assertEquals("Looking forward to the testing workshop!", AppHost.texts(posts).get(2));
        // Taxi matches a post's text, and the row's first text is its author's name.
        search(discussions, "Taxi", posts, 1);
        assertEquals("Ada Sample", AppHost.texts(posts).get(0));

        // exhibitors: the name; a found row opens its place in the whole list
        Activity exhibitors = AppHost.openModule(home, "Exhibitors");
        ListView names = exhibitors.findViewById(R.id.listview);
        search(exhibitors, "cloud", names, 1);
        // The click is on the first filtered row, at position 0.
        names.performItemClick(names.getChildAt(0), 0, 0);
        // The started screen receives position 2, the row's place in the whole list, so the
        // filtered position is mapped back before opening.
        assertEquals(2, shadowOf(exhibitors).getNextStartedActivity().getIntExtra("extra.item.position", -1));
    }

    @Test
    public void readStateReachesServerOnce() throws Exception {
        HomeActivity home = AppHost.home("DEMO2030", "ada.sample@example.com", "stand-in-pass-1");
        // updates: sent when the list is left, then stored as read
        Activity updates = AppHost.openModule(home, "Updates");
        // Merely opening the update list sends nothing yet.
        assertFalse(state().getJSONObject("readUpdates").has("1001"));
        // Pausing the screen, as leaving it would, triggers the send; AppHost.idle runs before the
        // state is read.
        getInstrumentation().callActivityOnPause(updates);
        AppHost.idle();
        // Updates 2 and 3 are recorded as read under key 1001.
        assertEquals("[2,3]", state().getJSONObject("readUpdates").getJSONArray("1001").toString());
        Activity again = AppHost.openModule(home, "Updates");
        ListView rows = again.findViewById(R.id.lvUpdates);
        // On the second visit the first row's new marker is gone, because the updates were stored
        // as read.
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.imgNew).getVisibility());
        getInstrumentation().callActivityOnPause(again);
        // Pausing again starts no service, so read state that was already sent is not sent twice.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());

        // discussions: sent when the list is shown, marked new until it is left
        Activity discussions = AppHost.openModule(home, "Discussion");
        // Discussions are sent when the list is shown: posts 1 and 2 are recorded before any
        // pause.
        assertEquals("[1,2]", state().getJSONObject("readDiscussions").getJSONArray("1001").toString());
        ListView posts = discussions.findViewById(R.id.lvDiscussion);
        // The first post still shows its new marker while the list stays open.
        assertEquals(View.VISIBLE, posts.getChildAt(0).findViewById(R.id.imgNew).getVisibility());
        getInstrumentation().callActivityOnPause(discussions);
        posts = AppHost.openModule(home, "Discussion").findViewById(R.id.lvDiscussion);
        // Only after leaving and reopening the list is the marker gone.
        assertEquals(View.GONE, posts.getChildAt(0).findViewById(R.id.imgNew).getVisibility());
    }

    @Test
    public void guestGetsGuestAlertForDeleteAndNewPost() throws Exception {
        Activity join = AppHost.enterCode("DEMO2030");
        AppHost.tap(join.findViewById(R.id.btnJoinAsGuest));
        // The guest join goes through its next screen and AppHost.sync before Home opens.
        HomeActivity home = (HomeActivity) AppHost.next(AppHost.sync(AppHost.awaitNext(join)));

        Activity updates = AppHost.openModule(home, "Updates");
        ListView rows = updates.findViewById(R.id.lvUpdates);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Activity detail = AppHost.next(updates);
        shadowOf(detail).clickMenuItem(R.id.action_discard);
        AppHost.idle();
        // The alert's texts appear in order: title, message, then the Cancel, Join and Log in
        // buttons.
        assertEquals(Arrays.asList("Deleting from Updates is for attendees",
                "Please log in or join us to delete posts from Updates.", "Cancel", "Join", "Log in"),
                AppHost.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()));
        // The detail screen stays open and the server records no deleted updates, so nothing was
        // removed.
        assertFalse(detail.isFinishing());
        assertEquals(0, state().getJSONObject("deletedUpdates").length());

        Activity discussions = AppHost.openModule(home, "Discussion");
        shadowOf(discussions).clickMenuItem(R.id.action_new);
        AppHost.idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Posting in Discussion is for attendees", AppHost.texts(alert.getWindow().getDecorView()).get(0));
        // The new-post item also answers with the guest alert and starts no screen.
        assertNull(shadowOf(discussions).getNextStartedActivity());
    }

    /**
     * Types aQuery into the screen's search box and waits until the list shows aCount rows.
     */
    private static void search(Activity aScreen, String aQuery, ListView aList, int aCount) {
        // RoboMenu gives a menu without an action bar. Creating and preparing it by hand runs the
        // screen's own menu code on it, which yields the screen's SearchView.
        Menu menu = new RoboMenu(aScreen);
        aScreen.onCreateOptionsMenu(menu);
        aScreen.onPrepareOptionsMenu(menu);
        SearchView box = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // false types the query without submitting it, so the list must filter as the text
        // changes.
        box.setQuery(aQuery, false);
        // Filtering can finish later, so the count is polled rather than read once.
        AppHost.waitUntil(() -> aList.getCount() == aCount);
    }

    private static JSONObject state() throws JSONException {
        // The dump is fetched and parsed fresh on every call, so each check sees the server's
        // current state.
        return new JSONObject(AppHost.serverState());
    }
}
