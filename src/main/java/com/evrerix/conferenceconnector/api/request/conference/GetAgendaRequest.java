/*
 * Requests the agenda list with a TokenRequest POST to conference/getagendalist, setting no
 * parameters of its own. The reply is typed as AgendaResponse, and decoding is left to the
 * inherited parse.
 */
package com.evrerix.conferenceconnector.api.request.conference;

import com.evrerix.conferenceconnector.api.request.HttpMethod;
import com.evrerix.conferenceconnector.api.request.TokenRequest;
import com.evrerix.conferenceconnector.api.response.AgendaResponse;
import com.evrerix.conferenceconnector.api.response.vo.UrlConfig;

public class GetAgendaRequest extends TokenRequest<AgendaResponse> {

    public GetAgendaRequest(UrlConfig aConfig) {
        super(AgendaResponse.class, aConfig);
    }

    @Override
    protected String getMethodUrl() {
        return "conference/getagendalist";
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.POST;
    }
}
