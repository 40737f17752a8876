/*
 * Response whose result carries two permission flags, joining as a guest and registration, plus a
 * message; unknown keys are ignored at both levels.
 */
package com.evrerix.conferenceconnector.api.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.evrerix.conferenceconnector.api.response.vo.TimeInfoVO;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ConfUpdatedResponse extends BaseResponse<ConfUpdatedResponse.Result> {

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Result extends TimeInfoVO {

        /**
         * Primitive flags default to false when their key is absent from the JSON.
         */
        @JsonProperty("joiningAsGuestAllowed")
        public boolean joiningAsGuestAllowed;

        @JsonProperty("registrationAllowed")
        public boolean registrationAllowed;

        @JsonProperty("message")
        public String message;
    }
}
