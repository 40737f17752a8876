/*
 * Jackson fills these public fields from a discussion entry's JSON, skipping any keys it does not
 * know; the date and time stay as raw strings.
 */
package com.evrerix.conferenceconnector.api.response.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DiscussionVO implements Serializable {

    public static final String DATE_FORMAT = "yyyy-MM-dd";
    /**
     * Both are SimpleDateFormat patterns; TIME_FORMAT is a 12-hour clock with an AM/PM marker, as
     * in 09:30PM.
     */
    public static final String TIME_FORMAT = "hh:mma";

    /**
     * The id comes from the upper-case "ID" key, while every other key here is lower case.
     */
    @JsonProperty("ID")
    public String id;
    @JsonProperty("text")
    public String text;
    @JsonProperty("author")
    public String author;
    @JsonProperty("date")
    public String date;
    @JsonProperty("time")
    public String time;
    @JsonProperty("unread")
    public boolean unread;

}
