/*
 * Pairs a GroupType with a display name; toString returns that name, so adapters that show
 * toString display it.
 */
package com.evrerix.conferenceconnector.ui.event;

/**
 * Spinner item for Filter Day Module
 */
public class SpinnerItem {
    EventsAdapter.GroupType mGroupType;
    String name;

    public SpinnerItem(EventsAdapter.GroupType aGroupType, String aName) {
        mGroupType = aGroupType;
        name = aName;
    }

    public EventsAdapter.GroupType getGroupType() {
        return mGroupType;
    }

    @Override
    public String toString() {
        return name;
    }
}
