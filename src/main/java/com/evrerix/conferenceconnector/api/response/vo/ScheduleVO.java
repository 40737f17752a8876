/*
 * Adds to the conference item an email, a feedback title and text, and the speakers as a single
 * string, each read from the JSON key of the same name.
 */
package com.evrerix.conferenceconnector.api.response.vo;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.evrerix.conferenceconnector.api.response.ConferenceResponse;

public class ScheduleVO extends ConferenceResponse.ConferenceItem {

    @JsonProperty("email")
    public String email;
    @JsonProperty("feedbackTitle")
    public String feedbackTitle;
    @JsonProperty("feedbackText")
    public String feedbackText;
    @JsonProperty("speakers")
    public String speakers;

}
