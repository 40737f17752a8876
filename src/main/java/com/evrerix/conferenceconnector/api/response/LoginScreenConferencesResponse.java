/*
 * Response whose result holds the "conferences" list of LoginScreenConferenceVO entries; the field
 * stays null when that key is missing.
 */
package com.evrerix.conferenceconnector.api.response;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.evrerix.conferenceconnector.api.response.vo.LoginScreenConferenceVO;
import com.evrerix.conferenceconnector.api.response.vo.TimeInfoVO;

import java.util.List;

public class LoginScreenConferencesResponse extends BaseResponse<LoginScreenConferencesResponse.Result> {

    public static class Result extends TimeInfoVO {

        @JsonProperty("conferences")
        public List<LoginScreenConferenceVO> conferences;
    }
}
