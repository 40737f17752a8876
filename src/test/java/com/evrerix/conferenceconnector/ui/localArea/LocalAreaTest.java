/*
 * Robolectric tests of the local area screen, run in native graphics mode so that the pixels of
 * marker icon bitmaps can be sampled. Each test starts its data, signs in to sync the places,
 * opens the screen and picks categories through the spinner. It then checks the map's markers and
 * camera, and the list tab behind the ViewFlipper. Small helpers read marker titles and names,
 * assert the camera target and zoom, and sample an icon's colour. The tests cover selection
 * colour, list-to-map centring, search that keeps each place's number, an empty category, and
 * category filtering.
 */
package com.evrerix.conferenceconnector.ui.localArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.evrerix.conferenceconnector.AppHost;
import com.evrerix.conferenceconnector.R;
import com.evrerix.conferenceconnector.config.AppConfig;
import com.evrerix.conferenceconnector.ui.HomeActivity;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * J29: the local area screen, its places by category on the map and in the list, and search.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalAreaTest {

    @Test
    public void j29PlacesByCategoryOnMapAndListWithSearch() {
        // There is no @Before: each test starts its own data, because the second test needs the
        // car rentals removed.
        AppHost.start(AppHost.SAMPLE_DATA);
        LocalAreaActivity screen = open();
        GoogleMap map = map(screen);
        // Category 0 yields three places, so the results label is plural.
        choose(screen, 0);
        assertEquals("3 results", text(screen.findViewById(R.id.tvResults)));
        List<Marker> markers = map.getMarkers();
        // Each marker title is a name and an address on two lines, in the order the markers were
        // added.
        assertEquals(Arrays.asList("Quayside Kitchen\n3 Harbour Quay, London E14 5AB, United Kingdom",
                "The Dockside Grill\n20 Dock Street, London E14 6AA, United Kingdom",
                "Riverside Noodle Bar\n5 River Walk, London E14 3AB, United Kingdom"), titles(map));
        // With results, the camera is centred on this point, and assertCamera also requires zoom
        // 18.
        assertCamera(map, 51.5061, -0.0212);

        // A tapped marker turns to the selected icon (main colour) and shows its info window.
        map.performMarkerClick(markers.get(1));
        // The selected marker's icon takes the configured main colour, while an unselected marker
        // keeps 0xffeeeeee.
        int main = AppConfig.getMainColor(screen);
        assertEquals(main, corner(markers.get(1)));
        assertEquals(0xffeeeeee, corner(markers.get(0)));
        assertEquals(markers.get(1).getTitle(), text(map.getInfoWindowView().findViewById(R.id.tvName)));

        // The list tab: numbered rows with address and rating; a row tap centres the map on it.
        AppHost.tap(screen.findViewById(R.id.btnRight));
        ViewFlipper flipper = screen.findViewById(R.id.flipper);
        // Child 1 of the flipper is the list and child 0 is the map.
        assertEquals(1, flipper.getDisplayedChild());
        ListView list = screen.findViewById(R.id.listview);
        assertEquals(Arrays.asList("1. Quayside Kitchen", "3 Harbour Quay, London E14 5AB, United Kingdom"),
                AppHost.texts(list.getChildAt(0)));
        // Ratings compare within 0.01.
        assertEquals(4.5f, ((RatingBar) list.getChildAt(0).findViewById(R.id.ratingBar)).getRating(), 0.01f);
        // Tapping the third row flips back to the map and moves the camera to that place.
        AppHost.tap(list.getChildAt(2));
        assertEquals(0, flipper.getDisplayedChild());
        assertCamera(map, 51.499, -0.018);

        // Search by name keeps each place's number.
        AppHost.tap(screen.getWindow().getDecorView().findViewById(R.id.action_search));
        // The SearchView is found by type in the window's view tree once the action is tapped.
        SearchView search = (SearchView) AppHost.find(screen.getWindow().getDecorView(), SearchView.class::isInstance);
        // The upper-case query matches "Dockside", and a single match is labelled "1 result".
        search.setQuery("DOCK", false);
        AppHost.idle();
        assertEquals("1 result", text(screen.findViewById(R.id.tvResults)));
        assertEquals(Arrays.asList("The Dockside Grill\n20 Dock Street, London E14 6AA, United Kingdom"), titles(map));
        AppHost.tap(screen.findViewById(R.id.btnRight));
        // The row keeps the number 2 from its place in the unfiltered list instead of being
        // renumbered 1.
        assertEquals(Arrays.asList("2. The Dockside Grill", "20 Dock Street, London E14 6AA, United Kingdom"),
                AppHost.texts(list.getChildAt(0)));
    }

    @Test
    public void categoryFilterAndNoResult() {
        startWithoutCarRentals();
        LocalAreaActivity screen = open();
        GoogleMap map = map(screen);
        ViewFlipper flipper = screen.findViewById(R.id.flipper);
        // The test starts on the list tab, so the later fall back to the map on an empty category
        // can be seen.
        choose(screen, 0);
        AppHost.tap(screen.findViewById(R.id.btnRight));
        assertEquals(1, flipper.getDisplayedChild());

        // No car rentals: the map on the venue, tabs disabled and greyed.
        choose(screen, 1);
        assertEquals("No results", text(screen.findViewById(R.id.tvResults)));
        assertEquals(0, flipper.getDisplayedChild());
        // With no places, the camera targets the conference coordinates from AppConfig, at zoom
        // 18.
        assertCamera(map, AppConfig.getConferenceLat(screen), AppConfig.getConferenceLong(screen));
        assertFalse(screen.findViewById(R.id.btnRight).isEnabled());
        assertEquals(screen.getColor(R.color.text_no_result), ((TextView) screen.findViewById(R.id.tvList)).getCurrentTextColor());
        // A tap on the disabled tab leaves the map shown.
        AppHost.tap(screen.findViewById(R.id.btnRight));
        assertEquals(0, flipper.getDisplayedChild());

        // Each category shows only its own places (the far lodge is out of range); the list tab returns.
        choose(screen, 2);
        // names drops the address line. Places out of range get no marker.
        assertEquals(Arrays.asList("Harbour View Hotel", "Canal Side Inn"), names(map));
        // The list tab is shown again once the category has results.
        assertEquals(1, flipper.getDisplayedChild());
        assertTrue(screen.findViewById(R.id.btnRight).isEnabled());
        choose(screen, 3);
        assertEquals(Arrays.asList("Quay Market", "Corner Books & Gifts"), names(map));
    }

    /** Starts the stand-in server with the sample data without its car rentals. */
    private static void startWithoutCarRentals() {
        AppHost.startChanged("local-area-no-car-rentals", data -> {
            ArrayNode places = (ArrayNode) data.get("places");
            // Iterates backwards so that removing index i does not shift the elements still to be
            // checked. Going forwards would skip the place after each removed one.
            for (int i = places.size() - 1; i >= 0; i--) {
                if ("car_rental".equals(places.get(i).path("type").asText())) {
                    places.remove(i);
                }
            }
        });
    }

    /** Signs in, which syncs the places, and opens "Around the venue" from its Home tile. */
    private static LocalAreaActivity open() {
        // Each call signs in again and opens the tile. The cast fails if the tile opens some other
        // activity.
        HomeActivity home = AppHost.home("DEMO2030", "ada.sample@example.com", "stand-in-pass-1");
        return (LocalAreaActivity) AppHost.openModule(home, "Around the venue");
    }

    private static void choose(LocalAreaActivity aScreen, int aCategory) {
        ((Spinner) aScreen.findViewById(R.id.spinnerCategory)).setSelection(aCategory);
        AppHost.idle();
    }

    private static GoogleMap map(LocalAreaActivity aScreen) {
        // Looks up the map fragment by its layout id.
        return ((MapFragment) aScreen.getFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    private static List<String> titles(GoogleMap aMap) {
        List<String> titles = new ArrayList<>();
        // Titles come in the map's marker order.
        for (Marker marker : aMap.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    private static List<String> names(GoogleMap aMap) {
        List<String> names = new ArrayList<>();
        for (String title : titles(aMap)) {
            // Keeps the text before the first newline, the place name. A title with no newline is
            // kept whole.
            names.add(title.split("\n")[0]);
        }
        return names;
    }

    private static void assertCamera(GoogleMap aMap, double aLat, double aLng) {
        LatLng target = aMap.getCameraTarget();
        // The coordinates compare within 1e-4 degrees, and the zoom must be exactly 18.
        assertEquals(aLat, target.latitude, 1e-4);
        assertEquals(aLng, target.longitude, 1e-4);
        assertEquals(18f, aMap.getCameraZoom(), 0f);
    }

    /** The colour of a marker icon's background, at its top edge. */
    private static int corner(Marker aMarker) {
        // Samples the pixel at the horizontal centre, one row below the top. For example, a
        // 40-pixel-wide icon is read at (20, 1).
        return aMarker.getIcon().getBitmap().getPixel(aMarker.getIcon().getBitmap().getWidth() / 2, 1);
    }

    private static String text(View aView) {
        // Throws ClassCastException if the view is not a TextView.
        return ((TextView) aView).getText().toString();
    }

}
