package com.evrerix.conferenceconnector.api.response.vo.schedule;

public class EventSpeakerVO {

    public String id;
    public String name;
    public String bio;
    public String description;
    /**
     * Read from the server's "speekerID" key.
     */
    public String speakerId;
}
