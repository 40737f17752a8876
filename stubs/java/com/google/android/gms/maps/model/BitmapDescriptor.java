/* Stand-in for the Google Maps Android API's BitmapDescriptor: holds the bitmap a marker icon is
 * drawn from. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {

    private final Bitmap mBitmap;

    BitmapDescriptor(Bitmap aBitmap) {
        mBitmap = aBitmap;
    }

    /**
     * The bitmap this descriptor was made from.
     */
    public Bitmap getBitmap() {
        // Play Services' BitmapDescriptor has no such getter.
        return mBitmap;
    }
}
