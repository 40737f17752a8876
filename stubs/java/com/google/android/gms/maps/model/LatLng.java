/* Stand-in for the Google Maps Android API's LatLng: an immutable latitude/longitude pair in
 * degrees, equal when both values are equal. */
package com.google.android.gms.maps.model;

public class LatLng {

    /**
     * Latitude in degrees.
     */
    public final double latitude;

    /**
     * Longitude in degrees.
     */
    public final double longitude;

    public LatLng(double aLatitude, double aLongitude) {
        // Play Services clamps latitude to -90..90 and wraps longitude into -180..180; this stub
        // keeps both as given.
        latitude = aLatitude;
        longitude = aLongitude;
    }

    @Override
    public boolean equals(Object aOther) {
        if (this == aOther) return true;
        if (!(aOther instanceof LatLng)) return false;
        LatLng that = (LatLng) aOther;
        return Double.compare(latitude, that.latitude) == 0
                && Double.compare(longitude, that.longitude) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * Double.hashCode(latitude) + Double.hashCode(longitude);
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
