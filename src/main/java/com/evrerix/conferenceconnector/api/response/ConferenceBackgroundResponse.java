/*
 * Response whose result holds a single "path" string next to the inherited timing fields.
 */
package com.evrerix.conferenceconnector.api.response;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.evrerix.conferenceconnector.api.response.vo.TimeInfoVO;

public class ConferenceBackgroundResponse extends BaseResponse<ConferenceBackgroundResponse.Result> {

    public static class Result extends TimeInfoVO {

        @JsonProperty("path")
        public String path;

        @Override
        public String toString() {
            // Appends the parent's toString so the timing fields show after the path.
            return "Result{" +
                    "path=" + path +
                    "} " + super.toString();
        }
    }
}
