package com.evrerix.conferenceconnector.ui.book;

import android.graphics.RectF;
import android.util.SparseArray;

import com.artifex.mupdf.SearchResult2;

import java.util.ArrayList;
import java.util.List;

public class SearchHelper {
    /**
     * One shared instance, so results persist across screens until clearAllResults.
     */
    private static SearchHelper instance;
    private List<SearchResult2> mRectFList;
    private SparseArray<SearchResult2[]> mResultRectMap;
    private String mKey;
    private int mSelected = 0;

    public static SearchHelper getInstance(){
        if(instance == null){
            instance = new SearchHelper();
        }
        return instance;
    }

    public void addResultRect(int page, SearchResult2[] rectFList){
        if(mRectFList == null) mRectFList = new ArrayList<SearchResult2>();
        if(mResultRectMap == null) mResultRectMap = new SparseArray<SearchResult2[]>();

        // Tags each result with its page, appends it to the flat list in arrival order, and also
        // keeps the array per page.
        for (SearchResult2 result : rectFList) {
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
        // Null when no results exist for that page or nothing has been searched.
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
        // The selection returns to the first result for the next search.
        mSelected = 0;
    }

    public void setSelected(int index) {
        mSelected = index;
    }

    public SearchResult2 getCurrentResult() {
        return getResultList() == null ? null : getResultList().get(mSelected);
    }

    /**
     * Out-of-range indexes return null and leave the selection unchanged.
     */
    public SearchResult2 getResult(int index) {
        if(index < 0
                || getResultList() == null
                || index >= getResultList().size()) {
            return null;
        }
        mSelected = index;
        return getCurrentResult();
    }

    public SearchResult2 getNextResult() {
        // Stops at the last result and returns null without moving. getPreviousResult does the
        // same at the first. Before any result has been added there is none to move to.
        if(getResultList() != null && mSelected < getResultList().size() - 1) {
            mSelected++;
            return getResultList().get(mSelected);
        }
        return null;
    }

    public SearchResult2 getPreviousResult() {
        if(mSelected > 0) {
            mSelected--;
            return getResultList().get(mSelected);
        }
        return null;
    }

    public List<SearchResult2> getResultList() {
        return mRectFList;
    }
}
