/*
 * Link area type that only passes its four edge coordinates to LinkInfo.
 */
package com.artifex.mupdf;

public class LinkInfoNCCNHeader extends LinkInfo {

    public LinkInfoNCCNHeader(float l, float t, float r, float b) {
        super(l, t, r, b);
    }
}
