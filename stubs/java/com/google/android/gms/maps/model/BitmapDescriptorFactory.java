/* Stand-in for the Google Maps Android API's BitmapDescriptorFactory: only fromBitmap. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /**
     * Wraps aBitmap; the bitmap is kept as it is, not copied.
     */
    public static BitmapDescriptor fromBitmap(Bitmap aBitmap) {
        return new BitmapDescriptor(aBitmap);
    }
}
