/*
 * Shows search results in a ListView supplied by the caller and reports a tapped result to a
 * SearchResultListener. reset starts a search: it installs a fresh empty adapter and makes the
 * list visible, and until it is called, onSearchResultDataChange does nothing. Each later call may
 * pass the whole growing result list, since the adapter appends only results it does not already
 * hold. Tapping a row reports its position and result, then hides the list.
 */
package com.evrerix.conferenceconnector.ui.book;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.artifex.mupdf.SearchResult;
import com.evrerix.conferenceconnector.R;

import java.util.ArrayList;
import java.util.List;

public class SearchResultPopupHelper {
    private SearchResultAdapter mResultAdapter;
    private ListView mListView;
    private Context mContext;
    private SearchResultListener mListener;

    public SearchResultPopupHelper(Context aContext, ListView aListView, SearchResultListener aListener) {
        mListView = aListView;
        mContext = aContext;
        mListener = aListener;
    }

    public void close() {
        mListView.setVisibility(View.GONE);
    }

    public boolean isShowingResult() {
        return mListView.getVisibility() == View.VISIBLE;
    }

    public void onSearchResultDataChange(List<SearchResult> aList) {
        if(mResultAdapter != null) {
            mResultAdapter.addAll(aList);
        }
    }

    public void reset() {
        // A new adapter discards the results of the previous search.
        mResultAdapter = new SearchResultAdapter();
        mListView.setAdapter(mResultAdapter);
        mListView.setVisibility(View.VISIBLE);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mListener.onSearchResultClicked(position, mResultAdapter.getItem(position));
                close();
            }
        });
    }

    private class SearchResultAdapter extends BaseAdapter {
        /**
         * Starts with room for 30 results and grows as needed.
         */
        private List<SearchResult> mList = new ArrayList<>(30);

        public SearchResultAdapter() {
        }

        public void addAll(List<SearchResult> aResults) {
            boolean changed = false;
            if(aResults != null) {
                for(SearchResult r : aResults) {
                    // Duplicates are detected with List.contains, that is by equals, and each
                    // check scans the whole list; the view is refreshed only when something was
                    // added.
                    if(!mList.contains(r)) {
                        mList.add(r);
                        changed = true;
                    }
                }
                if(changed) {
                    notifyDataSetChanged();
                }
            }
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public SearchResult getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View aView, ViewGroup aViewGroup) {
            SearchResult result = getItem(i);
            if(aView == null) {
                aView = LayoutInflater.from(mContext).inflate(R.layout.adapter_search_result, aViewGroup, false);
            }

            TextView tvSearchResultText = (TextView)aView.findViewById(R.id.tvSearchResultText);
            // The row's text view carries its result as a tag as well as showing the matched
            // sentence part.
            tvSearchResultText.setTag(result);
            tvSearchResultText.setText(result.sentencePart);

            return aView;
        }
    }

    public interface SearchResultListener {
        public void onSearchResultClicked(int position, SearchResult item);
    }
}
