/* Stand-in for the Google Maps Android API's CameraUpdate: a camera move to a target at a zoom
 * level. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    private final LatLng mTarget;
    private final float mZoom;

    CameraUpdate(LatLng aTarget, float aZoom) {
        mTarget = aTarget;
        mZoom = aZoom;
    }

    /**
     * Play Services' CameraUpdate has no getters like these.
     */
    public LatLng getTarget() {
        return mTarget;
    }

    public float getZoom() {
        return mZoom;
    }
}
