/*
 * Tests the Resources module end to end against the server AppHost runs. The first visit to
 * ResourcesActivity starts ResourceFolderActivity for result; files are ticked there, a refresh
 * downloads them, and the result code fed back by hand makes the tiles appear. The helpers follow
 * that order: open, then folderSetup reading the pending start, then chooseAndRefresh ticking and
 * refreshing, with view finding a row by its label. Outcomes are read both from the running
 * application's ResourceDao, keyed by module, resource and user, and from the server's recorded
 * state, which maps each user and module to the chosen ids.
 */
package com.evrerix.conferenceconnector.ui.assets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SearchView;

import com.evrerix.conferenceconnector.AppHost;
import com.evrerix.conferenceconnector.CCApplication;
import com.evrerix.conferenceconnector.R;
import com.evrerix.conferenceconnector.db.dao.ResourceDao;
import com.evrerix.conferenceconnector.db.item.ResourceItem;
import com.evrerix.conferenceconnector.ui.HomeActivity;
import com.evrerix.conferenceconnector.ui.book.PdfActivity;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;

/**
 * J26 resources by folder with downloads, J27 choosing the files.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    /**
     * Module and user of the signed-in attendee in the sample data, used with resource ids to look
     * rows up in the DAO.
     */
    private static final long MODULE = 111;
    private static final long USER = 1001;

    @Before
    public void setUp() {
        AppHost.start(AppHost.SAMPLE_DATA);
    }

    @Test
    public void j26ResourcesDownloadOpenAndRemoveExpired() {
        HomeActivity home = home();
        ResourcesActivity resources = open(home);
        chooseAndRefresh(resources, "Welcome deck");
        // the device turns: the screen comes back with one set of tiles
        resources = AppHost.recreate(resources);
        // The content panel is looked up on the recreated instance, since the old activity's views
        // are gone.
        View content = resources.findViewById(R.id.pnlContent);
        assertEquals(Arrays.asList("Slides", "Welcome deck"), AppHost.texts(content));
        ResourceItem item = resources().get(MODULE, 311, USER);
        assertEquals(ResourceItem.Status.Downloaded, item.getStatus());
        assertTrue(new File(item.getLocalPath()).length() > 0);
        assertEquals(View.INVISIBLE, view(resources, "Welcome deck").findViewById(R.id.overlay).getVisibility());
        // Whitespace is stripped so the check does not depend on how the server state JSON is
        // formatted; the entry maps user 1001 to module 111 to the chosen id list.
        assertTrue(AppHost.serverState().replaceAll("\\s", "").contains("\"myResources\":{\"1001\":{\"111\":[31]}}"));

        AppHost.tap(view(resources, "Welcome deck"));
        // Tapping a downloaded tile starts PdfActivity with the resource id as an extra.
        Intent pdf = shadowOf(resources).getNextStartedActivity();
        assertEquals(PdfActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals(311, pdf.getLongExtra("extra.resource.id", 0));
        // The reader closes with the error when the cached file has gone.
        new File(item.getLocalPath()).delete();
        // With the cached file deleted, the reader finishes at once and shows a toast naming the
        // missing path.
        Activity reader = AppHost.launch(PdfActivity.class, pdf);
        assertTrue(reader.isFinishing());
        assertEquals(reader.getString(R.string.cannot_open_file_Path, item.getLocalPath()),
                ShadowToast.getTextOfLatestToast());

        // Switching to the second tab keeps the same folder and file in the panel.
        AppHost.tap(resources.findViewById(R.id.tab2));
        assertEquals(Arrays.asList("Slides", "Welcome deck"), AppHost.texts(content));

        // A sync marks files the server no longer lists; the next visit shows them expired.
        resources().markExpired(MODULE, USER);
        // Bert, signed in earlier on this device, keeps his own copy of the file.
        item.setUserId(1002);
        // Storing the same item under another user id gives a second row. The checks below show
        // that removing the expired copy for user 1001 leaves the other user's row in place.
        resources().add(item);
        // Reopening from home builds a fresh screen that reads the expired status from the DAO.
        resources = open(home);
        View expired = view(resources, "Welcome deck").findViewById(R.id.ivStatus1);
        assertEquals(View.VISIBLE, expired.getVisibility());
        assertEquals(R.drawable.img_expired, shadowOf(((ImageView) expired).getDrawable()).getCreatedFromResId());
        // Tapping an expired tile removes it instead of opening it: the panel empties, this user's
        // DAO row is gone and no activity starts.
        AppHost.tap(view(resources, "Welcome deck"));
        assertEquals(Arrays.asList(), AppHost.texts(resources.findViewById(R.id.pnlContent)));
        assertNull(resources().get(MODULE, 311, USER));
        assertEquals(1002, resources().get(MODULE, 311, 1002).getUserId());
        assertNull(shadowOf(resources).getNextStartedActivity());
    }

    @Test
    public void updatedFileIsDownloadedAgainFromItsNewAddress() throws Exception {
        HomeActivity home = home();
        chooseAndRefresh(open(home), "Welcome deck");

        // The organiser replaces the Welcome deck: new content, new updated time, same file name.
        Path newDeck = Paths.get("target/resources-updated/files/sample.pdf");
        // The replacement is the stub PDF with an extra line appended, so its bytes differ while
        // its file name stays the same.
        Files.createDirectories(newDeck.getParent());
        Files.copy(Paths.get("stubs/data/files/sample.pdf"), newDeck, StandardCopyOption.REPLACE_EXISTING);
        Files.write(newDeck, "% version 2\n".getBytes(StandardCharsets.US_ASCII), StandardOpenOption.APPEND);
        // The lambda edits the served data so the first file of the first folder of module 111
        // gets a new updated time, which the sync then reports as Updated.
        AppHost.startChanged("resources-updated", data -> ((ObjectNode) AppHost.module(data, MODULE)
                .path("folders").get(0).path("files").get(0)).put("updated", "2030-05-20 12:00:00"));

        // The refresh on home starts a sync screen; once it is done, the next home screen opens
        // Resources, where the earlier download is flagged Updated.
        AppHost.tap(home.findViewById(R.id.btnRefresh));
        AppHost.waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        ResourcesActivity resources = open((HomeActivity) AppHost.next(AppHost.sync(AppHost.next(home))));
        assertEquals(ResourceItem.Status.Updated, resources().get(MODULE, 311, USER).getStatus());
        // After two taps the reader is open and the cached bytes equal the replacement, so the
        // file was fetched again from the server.
        AppHost.tap(view(resources, "Welcome deck"));
        AppHost.tap(view(resources, "Welcome deck"));
        Activity reader = AppHost.next(resources);
        assertFalse(reader.isFinishing());
        assertArrayEquals(Files.readAllBytes(newDeck), Files.readAllBytes(Paths.get(resources().get(MODULE, 311, USER).getLocalPath())));
    }

    @Test
    public void j27ChooseFilesWithSearchAndRefresh() {
        ResourcesActivity resources = open(home());
        Intent setup = folderSetup(resources);
        Activity folder = AppHost.launch(ResourceFolderActivity.class, setup);
        View tree = folder.findViewById(R.id.treeView);
        // The tree lists each folder followed by its files, in order.
        assertEquals(Arrays.asList("Slides", "Welcome deck", "Workshops", "Workshop handout", "Keynote notes"),
                AppHost.texts(tree));

        SearchView search = (SearchView) shadowOf(folder).getOptionsMenu().findItem(R.id.action_search).getActionView();
        // With submit false the filter follows the typed text, and idle lets it run before the
        // tree is read; folders holding a match stay visible.
        search.setQuery("handout", false);
        AppHost.idle();
        assertEquals(Arrays.asList("Slides", "Workshops", "Workshop handout"), AppHost.texts(tree));
        AppHost.tap(view(folder, "Workshop handout"));
        assertTrue(checkbox(folder, "Workshop handout").isChecked());
        search.setQuery("", false);
        AppHost.idle();
        // A tick made while filtered survives clearing the query, because the choice is kept apart
        // from the filtered view.
        assertTrue(checkbox(folder, "Workshop handout").isChecked());
        // A choice made in the search is undone in the full tree.
        AppHost.tap(view(folder, "Workshop handout"));
        assertFalse(checkbox(folder, "Workshop handout").isChecked());
        AppHost.tap(view(folder, "Keynote notes"));
        assertTrue(checkbox(folder, "Keynote notes").isChecked());

        // Refresh finishes the chooser. Its result code is handed to the resources screen by hand,
        // since Robolectric does not deliver results itself, and the screen then shows only the
        // file still ticked.
        shadowOf(folder).clickMenuItem(R.id.action_refresh);
        AppHost.idle();
        assertTrue(folder.isFinishing());
        shadowOf(resources).receiveResult(setup, shadowOf(folder).getResultCode(), null);
        AppHost.idle();
        assertEquals(Arrays.asList("Slides", "Keynote notes"), AppHost.texts(resources.findViewById(R.id.pnlContent)));
        assertEquals(ResourceItem.Status.Downloaded, resources().get(MODULE, 321, USER).getStatus());
        // The server records only the keynote's id for this user, so the unticked handout was
        // never sent.
        assertTrue(AppHost.serverState().replaceAll("\\s", "").contains("\"myResources\":{\"1001\":{\"111\":[32]}}"));
    }

    @Test
    public void j27GuestRefreshGetsGuestAlert() {
        // A guest joins without signing in, and Resources then opens the folder chooser itself
        // instead of the tile screen.
        Activity join = AppHost.enterCode("DEMO2030");
        AppHost.tap(join.findViewById(R.id.btnJoinAsGuest));
        HomeActivity home = (HomeActivity) AppHost.next(AppHost.sync(AppHost.awaitNext(join)));
        Activity folder = AppHost.openModule(home, "Resources");
        assertEquals(ResourceFolderActivity.class, folder.getClass());
        AppHost.tap(view(folder, "Welcome deck"));
        // A guest's refresh is refused with an alert; the chooser stays open and the server
        // records no choices.
        shadowOf(folder).clickMenuItem(R.id.action_refresh);
        AppHost.idle();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(alert.getWindow().getDecorView()).containsAll(Arrays.asList(
                folder.getString(R.string.guest_sync_assets), folder.getString(R.string.guest_sync_assets_detail))));
        assertFalse(folder.isFinishing());
        assertTrue(AppHost.serverState().replaceAll("\\s", "").contains("\"myResources\":{}"));
    }

    @Test
    public void failedDownloadLeavesTheFileToDownloadAgain() {
        // With this data the download fails. The item stays Normal, the tile keeps its overlay
        // with the progress bar hidden, and a tap neither opens a reader nor records a choice on
        // the server.
        AppHost.start("src/test/resources/resources-download-fail.json");
        ResourcesActivity resources = open(home());
        chooseAndRefresh(resources, "Lost deck");
        assertEquals(ResourceItem.Status.Normal, resources().get(MODULE, 311, USER).getStatus());
        View tile = view(resources, "Lost deck");
        assertEquals(View.VISIBLE, tile.findViewById(R.id.overlay).getVisibility());
        assertEquals(View.INVISIBLE, tile.findViewById(R.id.progressBar).getVisibility());
        AppHost.tap(tile);
        assertEquals(ResourceItem.Status.Normal, resources().get(MODULE, 311, USER).getStatus());
        assertNull(shadowOf(resources).getNextStartedActivity());
        assertTrue(AppHost.serverState().replaceAll("\\s", "").contains("\"myResources\":{}"));
    }

    /**
     * Signs in as an attendee, downloads "Welcome deck" and opens it from its tile.
     */
    public static Activity openDownloadedPdf() {
        // PdfTest uses this to get a downloaded file open in the reader.
        ResourcesActivity resources = open(home());
        chooseAndRefresh(resources, "Welcome deck");
        AppHost.tap(view(resources, "Welcome deck"));
        return AppHost.next(resources);
    }

    private static HomeActivity home() {
        return AppHost.home("DEMO2030", "ada.sample@example.com", "stand-in-pass-1");
    }

    /**
     * Taps Home's Resources tile.
     */
    private static ResourcesActivity open(HomeActivity aHome) {
        return (ResourcesActivity) AppHost.openModule(aHome, "Resources");
    }

    /**
     * Goes through the first visit's folder setup: ticks aNames, refreshes and returns the result.
     */
    private static void chooseAndRefresh(ResourcesActivity aResources, String... aNames) {
        // The chooser is launched with the very intent the resources screen started, so it sees
        // the same module id extra.
        Intent setup = folderSetup(aResources);
        Activity folder = AppHost.launch(ResourceFolderActivity.class, setup);
        for (String name : aNames) {
            AppHost.tap(view(folder, name));
        }
        // Idle runs the posted work after the refresh, and again after the result, before the
        // caller reads the screens.
        shadowOf(folder).clickMenuItem(R.id.action_refresh);
        AppHost.idle();
        shadowOf(aResources).receiveResult(setup, shadowOf(folder).getResultCode(), null);
        AppHost.idle();
    }

    /**
     * The folder setup that aResources started for result (REQ_FOLDER_SETUP) on its first visit.
     */
    private static Intent folderSetup(ResourcesActivity aResources) {
        // The start for result is checked first; getNextStartedActivity then returns the same
        // intent, because Robolectric records a start for result in both lists.
        ShadowActivity.IntentForResult setup = shadowOf(aResources).getNextStartedActivityForResult();
        assertEquals(1, setup.requestCode);
        assertEquals(ResourceFolderActivity.class.getName(), setup.intent.getComponent().getClassName());
        assertEquals(MODULE, setup.intent.getLongExtra("extra.module.id", 0));
        return shadowOf(aResources).getNextStartedActivity();
    }

    private static ResourceDao resources() {
        // Reads through the running application's DAO, so the test sees what the screens wrote.
        return CCApplication.instance().dao().resources();
    }

    private static CheckBox checkbox(Activity aActivity, String aText) {
        return (CheckBox) view(aActivity, aText).findViewById(R.id.checkbox);
    }

    /**
     * The shown item (tile, list row or tree row) whose label reads aText.
     */
    private static View view(Activity aActivity, String aText) {
        // The label's parent is taken as the row, so this only works while the label sits directly
        // inside the tile or row layout; the null check gives a readable failure.
        View label = AppHost.findText(aActivity.getWindow().getDecorView(), aText);
        assertTrue("no " + aText, label != null);
        return (View) label.getParent();
    }

}
