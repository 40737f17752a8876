/* Stand-in for the Google Maps Android API's CameraUpdateFactory: only newLatLngZoom. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /**
     * A move that centres the camera on aTarget at zoom level aZoom.
     */
    public static CameraUpdate newLatLngZoom(LatLng aTarget, float aZoom) {
        return new CameraUpdate(aTarget, aZoom);
    }
}
