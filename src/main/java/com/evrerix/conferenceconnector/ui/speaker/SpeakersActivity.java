/*
 * Lists the current module's speakers in two views held in a ViewFlipper: a sorted list of names
 * and an expandable list of their events, grouped by a time key. onCreate loads and sorts the
 * speakers, builds both adapters and then shows the name view. The two buttons switch views, and
 * the action-bar search box sends its text to the filter of whichever view is active. The name
 * adapter and this activity hold the same working list, which the name filter rebuilds from the
 * separate mOriginalItems copy. Tapping a speaker in either view opens SpeakerDetailActivity with
 * the speaker and module ids.
 */
package com.evrerix.conferenceconnector.ui.speaker;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.flurry.android.FlurryAgent;
import com.evrerix.conferenceconnector.CCApplication;
import com.evrerix.conferenceconnector.R;
import com.evrerix.conferenceconnector.db.dao.DaoManager;
import com.evrerix.conferenceconnector.db.item.SpeakerEventItem;
import com.evrerix.conferenceconnector.db.item.SpeakerItem;
import com.evrerix.conferenceconnector.ui.base.ModuleActivity;
import com.evrerix.conferenceconnector.ui.util.EditTextUtils;
import com.evrerix.conferenceconnector.util.CommonUtil;
import com.evrerix.conferenceconnector.util.DateUtils;
import com.evrerix.conferenceconnector.util.SpeakerEventUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SpeakersActivity extends ModuleActivity implements View.OnClickListener {
    /**
     * Kept from onCreateOptionsMenu so that switching tabs can collapse the search box; it stays
     * null until the menu is built.
     */
    private MenuItem mSearchItem;
    /**
     * Which of the two views is shown; it must be set before setDisplayTab runs, because a switch
     * on a null enum throws.
     */
    private Tab mDisplayTab;

    /**
     * Every speaker of the module in sorted order; the name filter always searches this list, so
     * both narrowing and widening a query start from the full set.
     */
    private List<SpeakerItem> mOriginalItems;
    /**
     * The speakers currently listed; the same list object backs SpeakersAdapter, whose filter
     * clears and refills it in place.
     */
    private List<SpeakerItem> mSpeakerItems;
    private SpeakersAdapter mSpeakersAdapter;
    /**
     * Events grouped by time key; filled by filterSpeakerEventData and handed to
     * SpeakerEventAdapter when that adapter is built.
     */
    private HashMap<Long, List<SpeakerEventItem>> mSpeakerEventsMap = new HashMap<>();

    /**
     * Coloured bars under the two tab buttons; the active tab's bar gets the main colour and the
     * other bar turns transparent.
     */
    private View mVBottomName, mVBottomTime;
    private ViewFlipper mViewFlipper;

    private SpeakerEventAdapter mSpeakerEventAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindViews();
        bindData();

        // Analytics
        FlurryAgent.logEvent("Module_Speakers");
    }

    @Override
    protected int getLayoutView() {
        return R.layout.activity_speakers;
    }

    private void bindViews() {
        mVBottomName = findViewById(R.id.vBottomList);
        mVBottomTime = findViewById(R.id.vBottomMap);
        mVBottomName.setBackgroundColor(mMainColor);
        mVBottomTime.setBackgroundColor(mMainColor);

        mViewFlipper = (ViewFlipper) findViewById(R.id.flipper);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        findViewById(R.id.btnRight).setOnClickListener(this);

        TextView tvName = (TextView) findViewById(R.id.tvName);
        TextView tvTime = (TextView) findViewById(R.id.tvTime);
        CommonUtil.setTextViewColor(mMainColor, tvName, tvTime);
    }


    /**
     * Groups the events before the adapter is created, since the adapter receives the map when it
     * is constructed. Passing null as the group indicator removes the default expand arrow.
     */
    private void bindSpeakerEventData() {
        filterSpeakerEventData();
        ExpandableListView eventListView = (ExpandableListView) findViewById(R.id.lvEvents);
        mSpeakerEventAdapter = new SpeakerEventAdapter(this, mSpeakerEventsMap);
        eventListView.setAdapter(mSpeakerEventAdapter);
        eventListView.setGroupIndicator(null);

        eventListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView aExpandableListView, View aView, int groupPosition, int childPosition, long id) {
                final Intent intent = new Intent(SpeakersActivity.this, SpeakerDetailActivity.class);
                intent.putExtra("extra.speaker.id",
                        mSpeakerEventAdapter.getChild(groupPosition, childPosition).getSpeakerId());
                intent.putExtra("extra.module.id", mModuleId);
                SpeakersActivity.this.startActivity(intent);
                return true;
            }
        });
    }


    private void bindData() {
        // Loads the module's speakers, keeps a sorted master copy and a separate working list for
        // the adapter, then builds the event view and shows the default tab.
        DaoManager daoManager = CCApplication.instance().dao();
        mOriginalItems = daoManager.speakers().getAll(mModuleId);
        Collections.sort(mOriginalItems);

        // A copy rather than the same list, so the filter's clear on the working list leaves
        // mOriginalItems intact.
        mSpeakerItems = new ArrayList<>();
        mSpeakerItems.addAll(mOriginalItems);

        mSpeakersAdapter = new SpeakersAdapter(this, mSpeakerItems);
        ListView listview = (ListView) findViewById(R.id.listview);
        listview.setAdapter(mSpeakersAdapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> aAdapterView, View aView, int position, long id) {
                final Intent intent = new Intent(SpeakersActivity.this, SpeakerDetailActivity.class);
                // Read through the adapter view, so the position refers to the filtered list now
                // shown and not to mOriginalItems.
                SpeakerItem speaker = (SpeakerItem) aAdapterView.getItemAtPosition(position);
                intent.putExtra("extra.speaker.id", speaker.getSpeakerId());
                intent.putExtra("extra.module.id", mModuleId);
                SpeakersActivity.this.startActivity(intent);

            }
        });

        // set default tab
        mDisplayTab = Tab.NAME;
        // Both adapters must exist before setDisplayTab runs, because it resets the filter of the
        // active one.
        bindSpeakerEventData();
        setDisplayTab();
    }

    private void filterSpeakerEventData() {
        // Events are collected for the speakers in the working list, which still holds every
        // speaker at this point in onCreate.
        List<SpeakerEventItem> speakerEventItems = SpeakerEventUtil.getSpeakerEvents(mDaoManager, mSpeakerItems);

        for (SpeakerEventItem speakerEventItem : speakerEventItems) {
            // The grouping key is the millisecond value that DateUtils.getEnd returns for the
            // event's start time, so events with equal keys share one list.
            long key = DateUtils.getEnd(speakerEventItem.getStartTime()).getTime();
            if (mSpeakerEventsMap.containsKey(key)) {
                mSpeakerEventsMap.get(key).add(speakerEventItem);
            } else {
                List<SpeakerEventItem> list = new ArrayList<>();
                list.add(speakerEventItem);
                mSpeakerEventsMap.put(key, list);
            }
        }

        for (Map.Entry<Long, List<SpeakerEventItem>> entry : mSpeakerEventsMap.entrySet()) {
            List<SpeakerEventItem> items = entry.getValue();
            // Within a group, events sort by start time ascending, so a 9:00 event comes before a
            // 10:00 one. Equal times fall back to the name. An item with an empty name sorts after
            // one with a name.
            Collections.sort(items, new Comparator<SpeakerEventItem>() {
                                        @Override
                                        public int compare(SpeakerEventItem lhs, SpeakerEventItem rhs) {
                                            // Comparing the long times with > and == avoids the
                                            // overflow that subtracting two millisecond values
                                            // could cause.
                                            return lhs.getStartTime().getTime() > rhs.getStartTime().getTime() ? 1 :
                                                    (lhs.getStartTime().getTime() == rhs.getStartTime().getTime()
                            ? (TextUtils.isEmpty(lhs.getName()) ? (TextUtils.isEmpty(rhs.getName()) ? 0 : 1)
                                    : TextUtils.isEmpty(rhs.getName()) ? -1 : lhs.getName().compareTo(rhs.getName()))
                            : -1);
                        }
                   }
        );
        }
    }

    /**
     * Shows the view for mDisplayTab: flipper child 0 is the name list and child 1 is the event
     * list. The search box collapses first, and the shown adapter's filter runs with an empty
     * query. Every name contains the empty string, so the name list returns in full.
     */
    private void setDisplayTab() {
        if (mSearchItem != null) {
            mSearchItem.collapseActionView();
        }
        switch (mDisplayTab) {
            case NAME:
                mViewFlipper.setDisplayedChild(0);
                mVBottomName.setBackgroundColor(mMainColor);
                mVBottomTime.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                mSpeakersAdapter.getFilter().filter("");
                break;
            case TIME:
                mViewFlipper.setDisplayedChild(1);
                mVBottomTime.setBackgroundColor(mMainColor);
                mVBottomName.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                mSpeakerEventAdapter.getFilter().filter("");
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View aView) {
        // Each button acts only when it selects the other tab, so tapping the active tab neither
        // collapses the search nor resets its filter.
        switch (aView.getId()) {
            case R.id.btnLeft:
                if (mDisplayTab != Tab.NAME) {
                    mDisplayTab = Tab.NAME;
                    setDisplayTab();
                }
                break;
            case R.id.btnRight:
                if (mDisplayTab != Tab.TIME) {
                    mDisplayTab = Tab.TIME;
                    setDisplayTab();
                }
                break;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.news_activity_actions, menu);
        // Stored for setDisplayTab; mSearchItem is null until this runs, which is why that method
        // checks it.
        mSearchItem = menu.findItem(R.id.action_search);

        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final SearchView searchView = (SearchView) mSearchItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Text changes go to the adapter of the tab shown at that moment; after a tab switch the
        // filter starts again from an empty query.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit only hides the keyboard. Returning true marks the submit as handled, so
                // SearchView does not launch a search of its own; filtering already happens as the
                // text changes.
                EditTextUtils.hideKeyboard(SpeakersActivity.this, searchView.getWindowToken(), null);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                switch (mDisplayTab) {
                    case NAME:
                        mSpeakersAdapter.getFilter().filter(query);
                        break;
                    case TIME:
                        mSpeakerEventAdapter.getFilter().filter(query);
                        break;
                }
                return true;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning true tells SearchView that the close was handled, which skips its
                // default of clearing the text and collapsing.
                return true;
            }
        });

        return true;
    }

    /**
     * NAME maps to flipper child 0 and TIME to child 1.
     */
    private enum Tab {NAME, TIME}

    /**
     * Adapter over the shared working list, with a filter that reads mOriginalItems; the list it
     * shows and the list it searches are different objects.
     */
    private class SpeakersAdapter extends ArrayAdapter<SpeakerItem> implements Filterable {
        private SpeakersFilter mSpeakersFilter;
        /**
         * The same list object as the activity's mSpeakerItems and the list given to ArrayAdapter,
         * so changes here show up through super.getView and getCount.
         */
        private List<SpeakerItem> mSpeakerItems;

        public SpeakersAdapter(final Context context, final List<SpeakerItem> aSpeakerItems) {
            super(context, android.R.layout.simple_list_item_1, android.R.id.text1, aSpeakerItems);
            mSpeakerItems = aSpeakerItems;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            // The root of simple_list_item_1 is the text1 TextView, so the returned view can be
            // cast, given the main colour, and given the speaker's name as its text.
            final View view = super.getView(position, convertView, parent);
            ((TextView) view).setTextColor(mMainColor);
            ((TextView) view).setText(mSpeakerItems.get(position).getName());
            return view;
        }

        @Override
        public Filter getFilter() {
            // Created on first use and then reused, so every query goes through the same filter.
            if (mSpeakersFilter == null) {
                mSpeakersFilter = new SpeakersFilter();
            }
            return mSpeakersFilter;
        }

        class SpeakersFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence aCharSequence) {
                final Filter.FilterResults results = new Filter.FilterResults();
                List<SpeakerItem> filteredArrayNames = new ArrayList<>();
                String search = aCharSequence.toString().toLowerCase(Locale.US);
                for (SpeakerItem speakerItem : mOriginalItems) {
                    if (speakerItem.getName().toLowerCase(Locale.US).contains(search)) {
                        filteredArrayNames.add(speakerItem);
                    }
                }

                results.count = filteredArrayNames.size();
                results.values = filteredArrayNames;
                return results;
            }

            @Override
            protected void publishResults(CharSequence aCharSequence, Filter.FilterResults aFilterResults) {
                mSpeakerItems.clear();
                mSpeakerItems.addAll((List<SpeakerItem>) aFilterResults.values);
                notifyDataSetChanged();
            }
        }
    }

}
