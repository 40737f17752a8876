/*
 * Describes a conference for the login screen, with each field read from the JSON key of the same
 * name. The start and end dates arrive as raw strings, next to a ready-made range string and a
 * displayDate flag.
 */
package com.evrerix.conferenceconnector.api.response.vo;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LoginScreenConferenceVO {

    @JsonProperty("code")
    public String code;
    @JsonProperty("name")
    public String name;
    @JsonProperty("startDate")
    public String startDate;
    @JsonProperty("endDate")
    public String endDate;
    @JsonProperty("displayDate")
    public boolean displayDate;
    @JsonProperty("formattedDateRangeString")
    public String formattedDateRangeString;
    @JsonProperty("iconURI")
    public String iconURI;
    @JsonProperty("conferenceID")
    public int conferenceID;
    @JsonProperty("clientID")
    public int clientID;
}
