/*
 * Describes a speaker, with profile text and image fields, plus the events they appear in.
 */
package com.evrerix.conferenceconnector.api.response.vo;

import java.util.ArrayList;
import java.util.List;

public class SpeakerVO {

    public String id;
    public String name;
    public String description;
    public String image;
    public String categories;
    public String locations;
    public String imageBig;
    public String bio;
    /**
     * Starts empty, and getEvents returns this same list, so callers add events to it directly and
     * never get null.
     */
    private List<SpeakerEvent> mEvents = new ArrayList<SpeakerEvent>();


    public List<SpeakerEvent> getEvents() {
        return mEvents;

    }

    /**
     * One event for the speaker, with its date and its start and end times kept as strings.
     */
    public static class SpeakerEvent {
        public String id;
        public String name;
        public String date;
        public String startTime;
        public String endTime;

    }
}
