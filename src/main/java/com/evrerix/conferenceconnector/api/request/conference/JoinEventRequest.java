/*
 * Builds a token request that POSTs to conference/joinevent with the event identifier under
 * eventID and expects a BaseResponse back.
 */
package com.evrerix.conferenceconnector.api.request.conference;

import com.evrerix.conferenceconnector.api.request.HttpMethod;
import com.evrerix.conferenceconnector.api.request.TokenRequest;
import com.evrerix.conferenceconnector.api.response.BaseResponse;
import com.evrerix.conferenceconnector.api.response.vo.UrlConfig;

public class JoinEventRequest extends TokenRequest<BaseResponse> {

    public JoinEventRequest(UrlConfig aConfig) {
        super(BaseResponse.class, aConfig);
    }

    /**
     * The id is sent exactly as given under the eventID key, and it is the only parameter this
     * class adds itself.
     */
    public void setEvent(String aEventId) {
        setParam("eventID", aEventId);
    }

    @Override
    protected String getMethodUrl() {
        return "conference/joinevent" ;
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.POST;
    }
}
