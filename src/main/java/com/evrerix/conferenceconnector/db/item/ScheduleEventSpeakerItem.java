/*
 * Links one schedule event to one speaker by their string ids, one pair per instance; it holds no
 * other data and does not override equals, so two links with the same ids are not matched by this
 * class.
 */
package com.evrerix.conferenceconnector.db.item;

import com.evrerix.conferenceconnector.db.EModuleType;
import com.evrerix.conferenceconnector.db.ModuleItem;

/**
 * Schedule event speakers module item
 */
public class ScheduleEventSpeakerItem extends ModuleItem {

    private String mEventId;
    private String mSpeakerId;

    public ScheduleEventSpeakerItem() {
        super( EModuleType.SCHEDULE );

    }

    public String getEventId() {
        return mEventId;
    }

    public void setEventId( String aEventId ) {
        mEventId = aEventId;
    }

    public String getSpeakerId() {
        return mSpeakerId;
    }

    public void setSpeakerId( String aSpeakerId ) {
        mSpeakerId = aSpeakerId;
    }

}
