/*
 * Events screen that lists the events whose ids the recentEvent DAO returns for the current
 * module. It reuses the abstract events screen and only changes the parts it overrides: the
 * grouping spinner and the recent-events menu item are hidden, the title is fixed, and grouping is
 * always by time.
 */
package com.evrerix.conferenceconnector.ui.event;

import android.view.Menu;
import android.view.View;

import com.evrerix.conferenceconnector.R;
import com.evrerix.conferenceconnector.db.item.ScheduleEventItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple Provide Recent Events
 */
public class RecentEventsActivity extends AbstractEventsActivity {
    private GroupDataType mRecentType;

    @Override
    protected void bindViews() {
        super.bindViews();

        // Hides the grouping spinner; this screen creates only one grouping, a TimeDataType.
        findViewById(R.id.spFilter).setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);

        menu.findItem(R.id.action_recent_events).setVisible(false);
        return result;
    }

    @Override
    protected CharSequence getScreenTitle() {
        return "Recent Events";
    }

    @Override
    protected List<ScheduleEventItem> getScheduleEventItems() {
        // Ids are resolved one by one in the DAO's order, and ids with no matching schedule event
        // are skipped.
        List<String> eventIds = mDaoManager.recentEvent().getEvents(mModuleId);
        List<ScheduleEventItem> eventItems = new ArrayList<>();

        for (String eventId : eventIds) {
            ScheduleEventItem eventItem = mDaoManager.scheduleEvents().get(eventId);
            if (eventItem != null) {
                eventItems.add(eventItem);
            }
        }

        return eventItems;
    }

    @Override
    protected void createGroupDataType() {
        // Until this runs, getDefaultGroupDataType returns null.
        mRecentType = new TimeDataType();
    }

    @Override
    protected GroupDataType getDefaultGroupDataType() {
        return mRecentType;
    }
}
