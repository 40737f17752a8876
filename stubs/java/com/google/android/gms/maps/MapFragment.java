/* Stand-in for the old Google Maps Android API's MapFragment: a platform Fragment that shows an
 * empty area and hands out one GoogleMap stand-in for its whole life. */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {

    private GoogleMap mMap;

    /**
     * Needed for inflation from a layout's fragment tag.
     */
    public MapFragment() {
    }

    /**
     * An empty frame in place of the map.
     */
    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
        return new FrameLayout(aInflater.getContext());
    }

    /**
     * The map of this fragment, made on the first call; never null.
     */
    public final GoogleMap getMap() {
        // Play Services gives null here until the map view is ready; this stub never does.
        if (mMap == null) {
            mMap = new GoogleMap();
        }
        return mMap;
    }
}
