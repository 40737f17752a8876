/*
 * Maps the JSON body of a conference status reply onto public fields, one per key named by each
 * @JsonProperty, with further fields inherited from TimeInfoVO. Jackson fills the fields directly,
 * and keys the reply has but this class lacks are skipped rather than failing the parse.
 */
package com.evrerix.conferenceconnector.api.response.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Conference settings returned by door/checkconf. Dates are text: startDate as "MM/dd/yyyy hh:mm a"
 * and endDate as "MM/dd/yyyy"; timeZone is a label such as "(GMT-05:00) Eastern Time".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConferenceStatusVO extends TimeInfoVO {

    @JsonProperty("name")
    public String name;

    @JsonProperty("clientName")
    public String clientName;

    @JsonProperty("venue")
    public String venue;

    @JsonProperty("address1")
    public String address1;

    @JsonProperty("address2")
    public String address2;

    @JsonProperty("city")
    public String city;

    @JsonProperty("state")
    public String state;

    @JsonProperty("stateId")
    public String stateId;

    @JsonProperty("zip")
    public String zip;

    @JsonProperty("country")
    public String country;

    @JsonProperty("timeZone")
    public String timeZone;

    @JsonProperty("startDate")
    public String startDate;

    @JsonProperty("endDate")
    public String endDate;

    @JsonProperty("mainColor")
    public String mainColor;

    @JsonProperty("mainLogo")
    public String mainLogo;

    @JsonProperty("innerLogo")
    public String innerLogo;

    /**
     * These flags are primitives, so a key missing from the reply leaves the flag false and the
     * matching feature stays off unless the server turns it on.
     */
    @JsonProperty("registrationAllowed")
    public boolean registrationAllowed;

    @JsonProperty("joiningAsGuestAllowed")
    public boolean joiningAsGuestAllowed;

    @JsonProperty("showNextEventUIOnDashboard")
    public boolean showNextEventUIOnDashboard;

    @JsonProperty("showStartEndDatesOnDashboard")
    public boolean showStartEndDatesOnDashboard;

    @JsonProperty("showCountdownOnDashboard")
    public boolean showCountdownOnDashboard;
}
