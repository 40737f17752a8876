/* Stand-in for the Google Maps Android API's Marker: a marker on a GoogleMap stand-in, made from
 * MarkerOptions; its icon can be changed afterwards. Markers are equal only to themselves. */
package com.google.android.gms.maps.model;

public class Marker {

    private final String mTitle;
    private final LatLng mPosition;
    private BitmapDescriptor mIcon;

    /**
     * Takes title, position and icon from aOptions.
     */
    public Marker(MarkerOptions aOptions) {
        // Play Services gives Marker no public constructor; markers come only from
        // GoogleMap.addMarker.
        mTitle = aOptions.getTitle();
        mPosition = aOptions.getPosition();
        mIcon = aOptions.getIcon();
    }

    public String getTitle() {
        return mTitle;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setIcon(BitmapDescriptor aIcon) {
        mIcon = aIcon;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }
}
