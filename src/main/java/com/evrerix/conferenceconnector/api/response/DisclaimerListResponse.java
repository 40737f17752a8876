/*
 * Response whose result holds the "disclaimers" list of DisclaimerVO, filled through the annotated
 * setter; the result class is also Serializable.
 */
package com.evrerix.conferenceconnector.api.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.evrerix.conferenceconnector.api.response.vo.DisclaimerVO;
import com.evrerix.conferenceconnector.api.response.vo.TimeInfoVO;

import java.io.Serializable;
import java.util.List;

public class DisclaimerListResponse extends BaseResponse<DisclaimerListResponse.Result> {

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Result extends TimeInfoVO implements Serializable {

        /**
         * No initial value, so getDisclaimers returns null when the JSON has no "disclaimers" key,
         * unlike the list fields elsewhere that start as empty lists.
         */
        private List<DisclaimerVO> mDisclaimers;

        public List<DisclaimerVO> getDisclaimers() {
            return mDisclaimers;
        }

        @JsonProperty("disclaimers")
        public void setDisclaimers(List<DisclaimerVO> aDisclaimers) {
            mDisclaimers = aDisclaimers;
        }
    }
}
