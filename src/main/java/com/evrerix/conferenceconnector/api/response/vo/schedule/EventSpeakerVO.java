package com.evrerix.conferenceconnector.api.response.vo.schedule;

public class EventSpeakerVO {

    public String id;
    public String name;
    public String bio;
    public String description;
    /**
     * The field name is kept exactly as it is spelled.
     */
    public String speekerId;
}
