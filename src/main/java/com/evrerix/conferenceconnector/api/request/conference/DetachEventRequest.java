/*
 * Sends a TokenRequest POST to conference/detachevent naming one event. The reply is typed as a
 * BaseResponse, and this class does no custom parsing.
 */
package com.evrerix.conferenceconnector.api.request.conference;

import com.evrerix.conferenceconnector.api.request.HttpMethod;
import com.evrerix.conferenceconnector.api.request.TokenRequest;
import com.evrerix.conferenceconnector.api.response.BaseResponse;
import com.evrerix.conferenceconnector.api.response.vo.UrlConfig;

public class DetachEventRequest extends TokenRequest<BaseResponse> {

    public DetachEventRequest(UrlConfig aConfig) {
        super(BaseResponse.class, aConfig);
    }

    /**
     * Adds ID of event which should be detached
     *
     * @param aEventId Event ID
     */
    public void setEvent(String aEventId) {
        // Unlike the post IDs in the neighbouring requests, the event ID is a String and is passed
        // through unchanged.
        setParam("eventID", aEventId);
    }

    @Override
    protected String getMethodUrl() {
        return "conference/detachevent";
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.POST;
    }
}
