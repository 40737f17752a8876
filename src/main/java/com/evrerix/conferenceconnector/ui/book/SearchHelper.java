/*
 * Process-wide holder, created lazily through getInstance, for the current text search. Results
 * are kept both as one flat list in the order pages were added and as an array per page number. A
 * cursor index into the flat list drives next, previous and direct selection. clearAllResults
 * drops everything and resets the cursor to the first result.
 */
package com.evrerix.conferenceconnector.ui.book;

import android.graphics.RectF;
import android.util.SparseArray;

import com.artifex.mupdf.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class SearchHelper {
    private static SearchHelper instance;
    private List<SearchResult> mRectFList;
    private SparseArray<SearchResult[]> mResultRectMap;
    private String mKey;
    private int mSelected = 0;

    public static SearchHelper getInstance(){
        if(instance == null){
            instance = new SearchHelper();
        }
        return instance;
    }

    public void addResultRect(int page, SearchResult[] rectFList){
        // Storage is created on the first add after construction or after a clear.
        if(mRectFList == null) mRectFList = new ArrayList<SearchResult>();
        if(mResultRectMap == null) mResultRectMap = new SparseArray<SearchResult[]>();

        for (SearchResult result : rectFList) {
            // Each result is stamped with its page. Adding the same page twice appends its results
            // to the list again, while the map keeps only the latest array.
            result.pageNumber = page;
            if (mRectFList == null) {
                return;
            }
            mRectFList.add(result);
        }
        mResultRectMap.put(page, rectFList);
    }

    public void setSearchKey(String aKey) {
        mKey = aKey;
    }

    public String getSearchKey() {
        return mKey;
    }

    public RectF[] getResultByPage(int pageNumber){
        return mResultRectMap == null ? null : mResultRectMap.get(pageNumber);
    }

    public boolean containsPage(int pageNumber){
        return mResultRectMap != null && mResultRectMap.get(pageNumber) != null;
    }

    public void clearAllResults(){
        if(mRectFList != null) mRectFList.clear();
        if(mResultRectMap != null) mResultRectMap.clear();
        mRectFList = null;
        mResultRectMap = null;
        mKey = null;
        mSelected = 0;
    }

    public void setSelected(int index) {
        mSelected = index;
    }

    public SearchResult getCurrentResult() {
        return getResultList() == null ? null : getResultList().get(mSelected);
    }

    public SearchResult getResult(int index) {
        // Out-of-range indexes return null and leave the cursor where it was; a valid index moves
        // the cursor there.
        if(index < 0
                || getResultList() == null
                || index >= getResultList().size()) {
            return null;
        }
        mSelected = index;
        return getCurrentResult();
    }

    public SearchResult getNextResult() {
        // Stops at the last result and returns null without moving. getPreviousResult does the
        // same at the first. Before any result has been added there is none to move to.
        if(getResultList() != null && mSelected < getResultList().size() - 1) {
            mSelected++;
            return getResultList().get(mSelected);
        }
        return null;
    }

    public SearchResult getPreviousResult() {
        if(mSelected > 0) {
            mSelected--;
            return getResultList().get(mSelected);
        }
        return null;
    }

    /**
     * Returns the live list rather than a copy, and null before the first add or after a clear.
     */
    public List<SearchResult> getResultList() {
        return mRectFList;
    }
}
