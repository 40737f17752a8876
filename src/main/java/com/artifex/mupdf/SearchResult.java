/*
 * Holds one search hit: the hit's rectangle in page coordinates, inherited from RectF, plus the
 * page it lies on and a snippet of text around it. equals and hashCode take all three into
 * account, so two hits with the same box on different pages stay distinct.
 */
package com.artifex.mupdf;

import android.graphics.RectF;

public class SearchResult extends RectF {
    public int pageNumber;
    public String sentencePart;

    public SearchResult(float left, float top, float right, float bottom, int aPageNumber, String aSentencePart) {
        super(left, top, right, bottom);
        pageNumber = aPageNumber;
        sentencePart = aSentencePart;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SearchResult that = (SearchResult) o;
        // Equal only for the same class, page and text (two nulls match) and equal edges via
        // RectF.equals.
        return pageNumber == that.pageNumber && !(sentencePart != null ? !sentencePart.equals(that.sentencePart) : that.sentencePart != null) && super.equals(o);
    }

    @Override
    public int hashCode() {
        int result =  pageNumber;
        // The page and text parts give 31 * pageNumber + text hash; e.g. page 2 with null text
        // gives 62 before the RectF hash is added.
        result = 31 * result + (sentencePart != null ? sentencePart.hashCode() : 0);
        // Edges stay mutable; changing them while stored in a hash collection breaks lookup.
        return super.hashCode() + result;
    }
}
