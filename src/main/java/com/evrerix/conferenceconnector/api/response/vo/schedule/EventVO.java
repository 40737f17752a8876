/*
 * A schedule event with date and time strings, a location and four lists: speakers, color filter
 * strings, fields, and filters. The filters list holds FieldVO entries as well.
 */
package com.evrerix.conferenceconnector.api.response.vo.schedule;

import java.util.ArrayList;
import java.util.List;

public class EventVO {

    /**
     * SimpleDateFormat patterns; TIME_FORMAT is a 12-hour clock with an AM/PM marker, as in
     * 02:15PM.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    public static final String TIME_FORMAT = "hh:mma";

    public String eventId;
    public String name;
    public String date;
    public String startTime;
    public String endTime;
    public String location;

    /**
     * All four lists start empty and each getter returns the same instance, so callers fill them
     * in place and never see null.
     */
    private List<EventSpeakerVO> mSpeakers = new ArrayList<EventSpeakerVO>();
    private List<String> mColorFilters = new ArrayList<String>();
    private List<FieldVO> mFields = new ArrayList<FieldVO>();
    private List<FieldVO> mFilters = new ArrayList<FieldVO>();

    public List<String> getColorFilters() {
        return mColorFilters;
    }

    public List<EventSpeakerVO> getSpeakers() {
        return mSpeakers;
    }

    public List<FieldVO> getFields() {
        return mFields;
    }

    public List<FieldVO> getFilters() {
        return mFilters;
    }
}
