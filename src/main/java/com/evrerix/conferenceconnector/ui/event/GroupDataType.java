package com.evrerix.conferenceconnector.ui.event;

import android.widget.TextView;

import com.evrerix.conferenceconnector.db.item.ScheduleEventItem;

import java.util.HashMap;
import java.util.List;

/**
 * Provide grouping data type
 */
public interface GroupDataType {
    /**
     * Get Sub Grouping list such as Time.
     */
    List<SpinnerItem> getSpinnerItems();

    /**
     * Get header list
     */
    List<String> getHeaders(String aSubGroupName);

    /**
     * Get events map with header
     */
    HashMap<String, List<ScheduleEventItem>> getDataMap(String aSubGroupName);

    /**
     * Set text for Time
     */
    void setTimeText(ScheduleEventItem aEventItem, TextView aTextView);

    /**
     * Set text for a group header
     */
    void setHeaderText(int groupPosition,String aHeaderText, TextView aGroupText);
}
