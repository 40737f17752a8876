/*
 * Queries conference/getconfupdated with a TokenRequest POST that sets no extra parameters. The
 * reply is typed as ConfUpdatedResponse, and since there is no parse override, decoding is left to
 * the inherited implementation.
 */
package com.evrerix.conferenceconnector.api.request.conference;

import com.evrerix.conferenceconnector.api.request.HttpMethod;
import com.evrerix.conferenceconnector.api.request.TokenRequest;
import com.evrerix.conferenceconnector.api.response.ConfUpdatedResponse;
import com.evrerix.conferenceconnector.api.response.vo.UrlConfig;

public class GetConfUpdatedRequest extends TokenRequest<ConfUpdatedResponse> {

    public GetConfUpdatedRequest(UrlConfig aConfig) {
        super(ConfUpdatedResponse.class, aConfig);
    }

    @Override
    protected String getMethodUrl() {
        return "conference/getconfupdated";
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.POST;
    }
}
