/*
 * Sign-in response whose result maps the "sKey" key to token and carries leaseTime, userId, hash
 * and device; unknown keys are ignored.
 */
package com.evrerix.conferenceconnector.api.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.evrerix.conferenceconnector.api.response.vo.TimeInfoVO;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SigninResponse extends BaseResponse<SigninResponse.Result> {

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Result extends TimeInfoVO {

        @JsonProperty("sKey")
        public String token;

        /**
         * Primitive longs, so an absent "leaseTime" or "userID" reads as 0.
         */
        @JsonProperty("leaseTime")
        public long leaseTime;

        @JsonProperty("userID")
        public long userId;

        @JsonProperty("hash")
        public String hash;

        @JsonProperty("device")
        public String device;

        @Override
        public String toString() {
            // Includes the inherited timestamp and tzOffset fields from TimeInfoVO alongside the
            // sign-in fields.
            return "{" +
                    "token='" + token + '\'' +
                    ", leaseTime=" + leaseTime +
                    ", userId=" + userId +
                    ", hash='" + hash + '\'' +
                    ", device='" + device + '\'' +
                    ", timestamp=" + timestamp +
                    ", tzOffset=" + tzOffset +
                    '}';
        }
    }
}
