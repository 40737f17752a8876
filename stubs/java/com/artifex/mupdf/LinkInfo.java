/* Stand-in for MuPDF's LinkInfo: the rectangle of a link on a page, given by its four edges. */
package com.artifex.mupdf;

import android.graphics.RectF;

public class LinkInfo {

    /**
     * The link's area in page coordinates.
     */
    public final RectF rect;

    public LinkInfo(float aLeft, float aTop, float aRight, float aBottom) {
        rect = new RectF(aLeft, aTop, aRight, aBottom);
    }
}
