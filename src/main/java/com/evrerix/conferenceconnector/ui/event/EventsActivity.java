/*
 * Lists all schedule events of the current module and lets the user regroup them through a
 * spinner. createGroupDataType fills the spinner with time entries, then color entries only when
 * mEventColorMap has any, then filter entries. Choosing an entry hands the matching grouping to
 * changeData, with the entry's name as the filter value for filter entries. Time grouping is the
 * default, and the all-events menu item is hidden.
 */
package com.evrerix.conferenceconnector.ui.event;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.flurry.android.FlurryAgent;
import com.evrerix.conferenceconnector.R;
import com.evrerix.conferenceconnector.db.item.ScheduleEventItem;
import com.evrerix.conferenceconnector.ui.base.CCSpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

public class EventsActivity extends AbstractEventsActivity {

    private GroupDataType mColorType;
    private GroupDataType mFilterType;
    private GroupDataType mTimeType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each creation of this screen logs a Flurry analytics event.
        FlurryAgent.logEvent("Module_Schedule");
    }

    @Override
    protected CharSequence getScreenTitle() {
        return mModuleInfo.getModuleName();
    }

    @Override
    protected List<ScheduleEventItem> getScheduleEventItems() {
        return mDaoManager.scheduleEvents().getAll(mModuleId);
    }

    @Override
    protected void createGroupDataType() {

        final List<SpinnerItem> spinnerItems = new ArrayList<SpinnerItem>();

        mTimeType = new TimeDataType();
        spinnerItems.addAll(mTimeType.getSpinnerItems());
        // Without event colors mColorType stays null and no Color entries reach the spinner, so
        // the Color branch below is never taken.
        if (!mEventColorMap.isEmpty()) {
            mColorType = new ColorDataType();
            spinnerItems.addAll(mColorType.getSpinnerItems());
        }
        mFilterType = new FilterDataType();
        spinnerItems.addAll(mFilterType.getSpinnerItems());

        final ArrayAdapter<SpinnerItem> spinnerAdapter = new CCSpinnerAdapter<SpinnerItem>(this,
                android.R.layout.simple_spinner_item, spinnerItems, mMainColor);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        getFilterSpinner().setAdapter(spinnerAdapter);
        getFilterSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list the adapter was built from, so the entry's group
                // type decides which grouping is applied.
                SpinnerItem spinnerItem = spinnerItems.get(position);
                if (spinnerItem.mGroupType == EventsAdapter.GroupType.Filter) {
                    String filter = spinnerItem.name;
                    changeData(mFilterType, filter);
                } else if (spinnerItem.mGroupType == EventsAdapter.GroupType.Time) {
                    changeData(mTimeType, null);
                } else if (spinnerItem.mGroupType == EventsAdapter.GroupType.Color) {
                    changeData(mColorType, null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    protected GroupDataType getDefaultGroupDataType() {
        return mTimeType;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        // The all-events action from the menu built by the base class is removed here.
        menu.findItem(R.id.action_all_events).setVisible(false);
        return result;
    }
}
