/*
 * Base screen that lists a conference module's schedule events in an expandable list and lets the
 * user regroup them by day, by color filter or by named filters, search them and open their
 * details. onCreate runs setupScreen, which first loads the module, color filters, config and
 * events through mDaoManager into shared maps (filterData) and then builds the views and adapter
 * (bindViews). The inner grouping types read those shared maps in their constructors, so they must
 * be created after filterData has run. Subclasses supply the events, the default grouping and the
 * spinner setup, and returning from the recent-events screen rebuilds everything.
 */
package com.evrerix.conferenceconnector.ui.event;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evrerix.conferenceconnector.R;
import com.evrerix.conferenceconnector.config.AppConfig;
import com.evrerix.conferenceconnector.db.ModuleInfo;
import com.evrerix.conferenceconnector.db.item.ScheduleColorFilterItem;
import com.evrerix.conferenceconnector.db.item.ScheduleConfigItem;
import com.evrerix.conferenceconnector.db.item.ScheduleEventItem;
import com.evrerix.conferenceconnector.db.item.ScheduleFilterItem;
import com.evrerix.conferenceconnector.ui.base.ModuleActivity;
import com.evrerix.conferenceconnector.ui.util.EditTextUtils;
import com.evrerix.conferenceconnector.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public abstract class AbstractEventsActivity extends ModuleActivity {
    /**
     * Request code for event details; its result is passed on to the superclass unchanged.
     */
    protected static final int REQ_EVENT_DETAIL = 1;
    /**
     * Request code for the recent-events screen; any result for it reloads data and rebuilds the
     * list.
     */
    protected static final int REQ_RECENT_EVENT = 2;

    protected EventsAdapter mEventsAdapter;
    /**
     * Events keyed by event id, refilled on each filterData call; a duplicate id keeps the last
     * event put.
     */
    protected HashMap<String, ScheduleEventItem> mOriginalDataMap = new HashMap<String, ScheduleEventItem>();
    /**
     * Event id to its color filter entry; if several entries name the same event, the last one
     * wins.
     */
    protected HashMap<String, ScheduleColorFilterItem> mEventColorMap = new HashMap<String, ScheduleColorFilterItem>();
    /**
     * Filter id to the first color filter entry seen for it, so two events tagged with the same
     * filter yield a single legend entry.
     */
    protected HashMap<String, ScheduleColorFilterItem> mColorLegend = new HashMap<String, ScheduleColorFilterItem>();
    private SearchView mSearchView;
    private MenuItem mSearchItem;
    private Spinner mFilterSpinner;
    protected List<ScheduleColorFilterItem> mScheduleColorFilterItems;
    protected ScheduleConfigItem mConfigItem;
    protected ModuleInfo mModuleInfo;

    @Override
    protected CharSequence getScreenTitle() {
        return mModuleInfo.getModuleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupScreen();
    }

    protected void setupScreen() {
        // Data is loaded before views are bound because the grouping types created in bindViews
        // read the maps filled here.
        filterData();
        bindViews();
    }

    @Override
    protected int getLayoutView() {
        return R.layout.activity_events;
    }

    /**
     * Switches the adapter to another grouping; if search is open, setting an empty query also
     * resets the adapter filter through onQueryTextChange before the search view is collapsed.
     */
    protected void changeData(GroupDataType aGroupDataType, String aSubGroupName) {
        mEventsAdapter.changeData(aGroupDataType, aSubGroupName);
        if (mSearchItem != null && mSearchItem.isActionViewExpanded()) {
            mSearchView.setQuery("", false);
            mSearchItem.collapseActionView();
        }
    }

    /**
     * Events this screen shows; called on every setupScreen, so a reload after the recent-events
     * screen picks up fresh data.
     */
    protected abstract List<ScheduleEventItem> getScheduleEventItems();

    protected void filterData() {
        mModuleInfo = mDaoManager.modules().getModule(AppConfig.getLoggedConferenceCode(this), mModuleId);
        mScheduleColorFilterItems = mDaoManager.scheduleColorFilters().getAll(mModuleId);
        mConfigItem = mDaoManager.scheduleConfigs().get(mModuleId);

        List<ScheduleEventItem> eventItems = getScheduleEventItems();
        mOriginalDataMap.clear();
        for (ScheduleEventItem eventItem : eventItems)
            mOriginalDataMap.put(eventItem.getEventId(), eventItem);

        for (ScheduleColorFilterItem colorFilterItem : mScheduleColorFilterItems) {
            // Entries without an event id are skipped, so they affect neither row colors nor the
            // legend.
            if (!TextUtils.isEmpty(colorFilterItem.getEventId())) {
                mEventColorMap.put(colorFilterItem.getEventId(), colorFilterItem);
                if (!mColorLegend.containsKey(colorFilterItem.getFilterId()))
                    mColorLegend.put(colorFilterItem.getFilterId(), colorFilterItem);
            }
        }
    }

    public Spinner getFilterSpinner() {
        return mFilterSpinner;
    }

    protected void bindViews() {
        final View spinnerPanel = findViewById(R.id.pnlSpinner);
        // A StateListDrawable uses the first state that matches, so selected and pressed must come
        // before enabled; with enabled first the panel would always stay transparent.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_selected},
                new ColorDrawable(mMainColor));
        drawable.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable(mMainColor));
        drawable.addState(new int[]{android.R.attr.state_enabled},
                new ColorDrawable(Color.TRANSPARENT));
        spinnerPanel.setBackgroundDrawable(drawable);
        // Tapping anywhere on the panel opens the spinner dropdown, not only the spinner itself.
        spinnerPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFilterSpinner.performClick();
            }
        });
        // Assigned before createGroupDataType, and the visibility check below reads its adapter
        // afterwards, so a subclass that fills the spinner must do so in createGroupDataType.
        mFilterSpinner = (Spinner) findViewById(R.id.spFilter);

        createGroupDataType();

        mEventsAdapter = new EventsAdapter(this, mEventColorMap, getDefaultGroupDataType(), null);
        ExpandableListView eventListView = (ExpandableListView) findViewById(R.id.lvEvents);
        eventListView.setAdapter(mEventsAdapter);
        // Removes the default expand arrow from group headers.
        eventListView.setGroupIndicator(null);
        eventListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Opens details for the tapped event, passing the module id and event id;
                // returning true marks the click as handled.
                ScheduleEventItem eventItem = mEventsAdapter.getChild(groupPosition, childPosition);
                Intent intent = new Intent(AbstractEventsActivity.this, EventDetailActivity.class);
                intent.putExtra("extra.module.id", mModuleId);
                intent.putExtra("extra.event.id", eventItem.getEventId());
                startActivityForResult(intent, REQ_EVENT_DETAIL);
                return true;
            }
        });

        // The spinner panel is hidden when the spinner has no adapter or no entries, so a screen
        // with no grouping choices shows no empty selector.
        if (mFilterSpinner.getAdapter() == null || mFilterSpinner.getAdapter().getCount() == 0) {
            findViewById(R.id.pnlSpinner).setVisibility(View.GONE);
        } else {
            findViewById(R.id.pnlSpinner).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked, so even a cancelled recent-events screen reloads this
        // one.
        if (requestCode == REQ_RECENT_EVENT)
            setupScreen();
        else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.event_activity_actions, menu);

        mSearchItem = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) mSearchItem.getActionView();
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting filters with the final text and also hides the keyboard, while typing
                // filters on every change.
                mEventsAdapter.getFilter().filter(query);
                EditTextUtils.hideKeyboard(AbstractEventsActivity.this, mSearchView.getWindowToken(), null);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                mEventsAdapter.getFilter().filter(newText);
                return true;
            }
        });
        // The legend action is hidden when no event has a color, since the dialog would have
        // nothing to show.
        if (mEventColorMap.isEmpty())
            menu.findItem(R.id.action_color_legend).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_all_events:
                // Closes this screen, going back to the screen beneath it.
                finish();
                break;
            case R.id.action_recent_events:
                Intent intent = new Intent(getApplication(), RecentEventsActivity.class);
                // Copies all extras of this screen's intent so the recent-events screen gets the
                // same module id and other inputs.
                intent.putExtras(getIntent());
                startActivityForResult(intent, REQ_RECENT_EVENT);
                break;
            case R.id.action_color_legend:
                mEventColorMap.keySet();
                // The legend dialog gets a new list of the legend entries, in HashMap iteration
                // order, which is not defined.
                LegendColorDialog.newInstance(new ArrayList<ScheduleColorFilterItem>(mColorLegend.values())).show(getFragmentManager(), null);
                break;
            default:
                result = super.onMenuItemSelected(featureId, item);
                break;
        }
        return result;
    }

    /**
     * Grouping the adapter starts with when bindViews creates it.
     */
    protected abstract GroupDataType getDefaultGroupDataType();

    /**
     * Called in bindViews after the spinner is found and before the adapter exists.
     */
    protected abstract void createGroupDataType();

    /**
     * Sorts the list in place; every event needs a non-null start time, and names compare
     * case-sensitively, e.g. two 9:00 events named "b" and "A" sort as "A", "b", and one named ""
     * goes after "A".
     */
    protected void sortByTime(List<ScheduleEventItem> list) {
        Collections.sort(list, new Comparator<ScheduleEventItem>() {
            @Override
            public int compare(ScheduleEventItem lhs, ScheduleEventItem rhs) {
                // Orders by start time ascending. Equal start times fall back to name order, and
                // an empty name sorts after a non-empty one.
                return (lhs.getStartTime().getTime() <= rhs.getStartTime().getTime() ?
                        lhs.getStartTime().getTime() == rhs.getStartTime().getTime() ?
                                TextUtils.isEmpty(lhs.getName()) ? (TextUtils.isEmpty(rhs.getName()) ? 0 : 1)
                                        : TextUtils.isEmpty(rhs.getName()) ? -1 : lhs.getName().compareTo(rhs.getName())
                                : -1
                        : 1);
            }
        });
    }

    /**
     * Groups events by day: each key is the millisecond value DateUtils.getEnd returns for the
     * event's start time, so events sharing that value share a header.
     */
    protected class TimeDataType implements GroupDataType {
        /**
         * Locale.US gives English day and month names; the UTC zone set below keeps header dates
         * in the same zone DateUtils.UTC names.
         */
        private SimpleDateFormat mGroupDateFormat = new SimpleDateFormat("EEEE, MMMM dd", Locale.US);
        private List<String> mHeaderList = new ArrayList<String>();
        private HashMap<String, List<ScheduleEventItem>> mMap = new HashMap<String, List<ScheduleEventItem>>();

        public TimeDataType() {
            mGroupDateFormat.setTimeZone(DateUtils.UTC);
            for (ScheduleEventItem eventItem : mOriginalDataMap.values()) {
                String key = String.valueOf(DateUtils.getEnd(eventItem.getStartTime()).getTime());
                if (mMap.containsKey(key)) {
                    mMap.get(key).add(eventItem);
                } else {
                    List<ScheduleEventItem> list = new ArrayList<ScheduleEventItem>();
                    list.add(eventItem);
                    mMap.put(key, list);
                }
            }
            for (List<ScheduleEventItem> scheduleEventItems : mMap.values()) {
                // Each day's events are ordered by start time, then by name.
                sortByTime(scheduleEventItems);
            }
            mHeaderList = new ArrayList<String>(mMap.keySet());
            // Keys sort as strings, which matches chronological order while all keys have the same
            // digit count, as present-day millisecond timestamps do.
            Collections.sort(mHeaderList);
        }

        @Override
        public HashMap<String, List<ScheduleEventItem>> getDataMap(String aName) {
            // The grouping name is ignored; there is one fixed grouping.
            return mMap;
        }

        @Override
        public List<SpinnerItem> getSpinnerItems() {
            // A single fixed spinner entry labelled "Time".
            return Arrays.asList(new SpinnerItem(EventsAdapter.GroupType.Time, "Time"));
        }

        @Override
        public List<String> getHeaders(String aName) {
            return mHeaderList;
        }

        @Override
        public void setHeaderText(int aHeaderPosition, String aHeaderText, TextView aTextView) {
            // The header key is the millisecond string built in the constructor, parsed back and
            // shown as e.g. "Monday, March 05".
            aTextView.setText(mGroupDateFormat.format(new Date(Long.parseLong(aHeaderText))));
        }

        @Override
        public void setTimeText(ScheduleEventItem eventItem, TextView aTextView) {
            // Only start and end times are shown, since the header already gives the day.
            aTextView.setText(String.format("%s - %s", DateUtils.formatTime(eventItem.getStartTime()), DateUtils.formatTime(eventItem.getEndTime())));
        }
    }

    /**
     * Groups events by the name of their color filter, with uncolored events under "Others". The
     * superclass constructor runs first and loads the named filters too, but headers, data and
     * spinner entry are overridden here, while header and time text come from FilterDataType.
     * Example: colors "Red" and "Blue" plus an uncolored event give headers ["Others", "Blue",
     * "Red"].
     */
    protected class ColorDataType extends FilterDataType {
        private HashMap<String, List<ScheduleEventItem>> mMap = new HashMap<String, List<ScheduleEventItem>>();
        private List<String> mHeaderList = new ArrayList<String>();

        public ColorDataType() {
            for (ScheduleEventItem eventItem : mOriginalDataMap.values()) {
                String key;
                if (mEventColorMap.containsKey(eventItem.getEventId()))
                    key = mEventColorMap.get(eventItem.getEventId()).getName();
                else
                    key = "Others";
                if (mMap.containsKey(key)) {
                    mMap.get(key).add(eventItem);
                } else {
                    List<ScheduleEventItem> list = new ArrayList<ScheduleEventItem>();
                    list.add(eventItem);
                    mMap.put(key, list);
                }
            }
            for (List<ScheduleEventItem> scheduleEventItems : mMap.values()) {
                sortByTime(scheduleEventItems);
            }
            // "Others" is taken out so the name sort cannot move it, then put back at the front.
            List<ScheduleEventItem> others = mMap.remove("Others");
            mHeaderList.addAll(mMap.keySet());
            Collections.sort(mHeaderList);
            if (others != null) {
                mMap.put("Others", others);
                mHeaderList.add(0, "Others");
            }
        }

        @Override
        public List<String> getHeaders(String aName) {
            return mHeaderList;
        }

        @Override
        public HashMap<String, List<ScheduleEventItem>> getDataMap(String aName) {
            return mMap;
        }

        @Override
        public List<SpinnerItem> getSpinnerItems() {
            // The label comes from mConfigItem, loaded in filterData.
            return Arrays.asList(new SpinnerItem(EventsAdapter.GroupType.Color, mConfigItem.getColorFilterTitle()));
        }
    }

    /**
     * Builds one grouping per filter name: each name maps filter values to events, and events with
     * no value for that name go under "Others" at the end. Entries with an empty event id or
     * value, or naming an event not loaded, are skipped; an event with two values under one name
     * appears in both groups. Example: events e1, e2, e3 with "Track" values e1→"B" and e2→"A"
     * give headers ["A", "B", "Others"], with e3 under "Others".
     */
    protected class FilterDataType implements GroupDataType {
        private List<String> mNames = new ArrayList<String>();
        private HashMap<String, HashMap<String, List<ScheduleEventItem>>> mFilterDataMap = new HashMap<String, HashMap<String, List<ScheduleEventItem>>>();
        private HashMap<String, List<String>> mHeaderListMap = new HashMap<String, List<String>>();

        public FilterDataType() {
            List<ScheduleFilterItem> filterItems = mDaoManager.scheduleFilters().getAll(mModuleId);
            for (ScheduleFilterItem filterItem : filterItems) {
                if (!TextUtils.isEmpty(filterItem.getEventId()) && !TextUtils.isEmpty(filterItem.getValue())
                        && mOriginalDataMap.containsKey(filterItem.getEventId())) {
                    HashMap<String, List<ScheduleEventItem>> dataGroupMap;
                    String key = filterItem.getName();
                    if (mFilterDataMap.containsKey(key))
                        dataGroupMap = mFilterDataMap.get(key);
                    else
                        dataGroupMap = new HashMap<String, List<ScheduleEventItem>>();
                    String groupValue = filterItem.getValue();
                    List<ScheduleEventItem> list;
                    if (dataGroupMap.containsKey(groupValue))
                        list = dataGroupMap.get(groupValue);
                    else
                        list = new ArrayList<ScheduleEventItem>();
                    list.add(mOriginalDataMap.get(filterItem.getEventId()));
                    dataGroupMap.put(groupValue, list);

                    // Re-putting the same map is harmless and covers the case where it was just
                    // created.
                    mFilterDataMap.put(key, dataGroupMap);
                    if (mHeaderListMap.containsKey(key)) {
                        if (!mHeaderListMap.get(key).contains(groupValue))
                            mHeaderListMap.get(key).add(groupValue);
                    } else {
                        mHeaderListMap.put(key, new ArrayList<String>(Arrays.asList(groupValue)));
                        // Filter names reach the spinner in first-seen order, not sorted.
                        mNames.add(key);
                    }
                }
            }

            for (String key : mFilterDataMap.keySet()) {
                // A fresh copy for each filter name, so removing grouped events leaves
                // mOriginalDataMap untouched and each name gets its own "Others".
                HashMap<String, ScheduleEventItem> cloneOriginalData = new HashMap<String, ScheduleEventItem>(mOriginalDataMap);
                HashMap<String, List<ScheduleEventItem>> dataGroupMap = mFilterDataMap.get(key);
                for (List<ScheduleEventItem> eventItems : dataGroupMap.values()) {
                    for (ScheduleEventItem eventItem : eventItems) {
                        cloneOriginalData.remove(eventItem.getEventId());
                    }
                }
                // "Others" is added only when some loaded event has no value for this filter name.
                if (cloneOriginalData.size() > 0) {
                    mHeaderListMap.get(key).add("Others");
                    dataGroupMap.put("Others", new ArrayList<ScheduleEventItem>(cloneOriginalData.values()));
                }
            }

            for (HashMap<String, List<ScheduleEventItem>> value : mFilterDataMap.values()) {
                for (List<ScheduleEventItem> list : value.values()) {
                    sortByTime(list);
                }
            }

            //sort group
            for (List<String> groupList : mHeaderListMap.values()) {
                // remove returns whether "Others" was present, so it is moved after the sorted
                // values only when it existed.
                boolean others = groupList.remove("Others");
                Collections.sort(groupList);
                if (others) groupList.add("Others");
            }
        }

        @Override
        public List<String> getHeaders(String aName) {
            // Returns null for a name this grouping does not have.
            return mHeaderListMap.get(aName);
        }

        @Override
        public HashMap<String, List<ScheduleEventItem>> getDataMap(String aName) {
            return mFilterDataMap.get(aName);
        }

        @Override
        public List<SpinnerItem> getSpinnerItems() {
            List<SpinnerItem> items = new ArrayList<SpinnerItem>();
            for (String name : mNames) {
                items.add(new SpinnerItem(EventsAdapter.GroupType.Filter, name));
            }
            return items;
        }

        @Override
        public void setHeaderText(int aHeaderPosition, String aHeaderText, TextView aTextView) {
            aTextView.setText(aHeaderText);
        }

        @Override
        public void setTimeText(ScheduleEventItem eventItem, TextView aTextView) {
            // Shows date and times together, since filter headers carry no day.
            aTextView.setText(DateUtils.formatEventDate(eventItem.getStartTime(), eventItem.getEndTime()));
        }
    }
}
