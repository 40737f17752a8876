/*
 * Response whose result holds a server "message" and a "results" map from string keys to boolean
 * values; unknown keys at either level are ignored.
 */
package com.evrerix.conferenceconnector.api.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.evrerix.conferenceconnector.api.response.vo.TimeInfoVO;

import java.util.HashMap;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChangeReadDiscussResponse extends BaseResponse<ChangeReadDiscussResponse.Result> {

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Result extends TimeInfoVO {

        @JsonProperty("message")
        public String message;

        /**
         * A "results" key missing from the JSON leaves this map null rather than empty.
         */
        @JsonProperty("results")
        public HashMap<String, Boolean> results;
    }
}
