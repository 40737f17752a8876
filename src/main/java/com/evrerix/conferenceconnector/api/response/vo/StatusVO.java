/*
 * Adds account and session details to the timestamp and time zone offset it inherits from
 * TimeInfoVO. Jackson reads everything from JSON and skips unknown keys.
 */
package com.evrerix.conferenceconnector.api.response.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StatusVO extends TimeInfoVO {

    /**
     * The attendee and conference ids arrive as strings here, while other value objects hold their
     * ids as ints.
     */
    @JsonProperty("attendeeID")
    public String attendeeId;

    @JsonProperty("conferenceID")
    public String conferenceId;

    @JsonProperty("UID")
    public String UID;

    @JsonProperty("hash")
    public String hash;

    @JsonProperty("username")
    public String username;

    @JsonProperty("password")
    public String password;

    @JsonProperty("email")
    public String email;

    @JsonProperty("firstName")
    public String firstName;

    @JsonProperty("lastName")
    public String lastName;

    @JsonProperty("company")
    public String company;

    /**
     * Kept as a string rather than a boolean, so the value is stored exactly as sent, unlike
     * isGuest.
     */
    @JsonProperty("deleted")
    public String deleted;

    @JsonProperty("isGuest")
    public boolean isGuest;
}
