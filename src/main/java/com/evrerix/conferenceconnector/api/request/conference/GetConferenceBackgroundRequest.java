/*
 * Requests conference background data with a TokenRequest POST and no extra parameters, typing the
 * reply as ConferenceBackgroundResponse. The method path keeps its mixed-case spelling, unlike the
 * lowercase paths of the other requests.
 */
package com.evrerix.conferenceconnector.api.request.conference;

import com.evrerix.conferenceconnector.api.request.HttpMethod;
import com.evrerix.conferenceconnector.api.request.TokenRequest;
import com.evrerix.conferenceconnector.api.response.ConferenceBackgroundResponse;
import com.evrerix.conferenceconnector.api.response.vo.UrlConfig;

public class GetConferenceBackgroundRequest extends TokenRequest<ConferenceBackgroundResponse> {

    public GetConferenceBackgroundRequest(UrlConfig aConfig) {
        super(ConferenceBackgroundResponse.class, aConfig);
    }

    @Override
    protected String getMethodUrl() {
        return "conference/getConferenceBackground";
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.POST;
    }
}
