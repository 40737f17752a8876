/*
 * Jackson reads a timestamp and a time zone offset from JSON and ignores other keys. StatusVO
 * extends this class, and ForgotPasswordRespond uses it as its result type.
 */
package com.evrerix.conferenceconnector.api.response.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TimeInfoVO implements Serializable {

    @JsonProperty("timestamp")
    public long timestamp;

    @JsonProperty("tzOffset")
    public int tzOffset;

    @Override
    public String toString() {

        // Builds text such as TimeInfoVO{timestamp=1500000000, tzOffset=2}, listing both fields in
        // a fixed order.
        final StringBuilder sb = new StringBuilder("TimeInfoVO{");
        sb.append("timestamp=").append(timestamp);
        sb.append(", tzOffset=").append(tzOffset);
        sb.append('}');
        return sb.toString();
    }
}
