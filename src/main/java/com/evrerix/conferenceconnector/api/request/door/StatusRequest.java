/*
 * Token request that POSTs to door/status with no parameters of its own and reads a
 * StatusResponse.
 */
package com.evrerix.conferenceconnector.api.request.door;

import com.evrerix.conferenceconnector.api.request.HttpMethod;
import com.evrerix.conferenceconnector.api.request.TokenRequest;
import com.evrerix.conferenceconnector.api.response.StatusResponse;
import com.evrerix.conferenceconnector.api.response.vo.UrlConfig;

public class StatusRequest extends TokenRequest<StatusResponse> {

    public StatusRequest(UrlConfig aConfig) {
        super(StatusResponse.class, aConfig);
    }

    @Override
    protected String getMethodUrl() {
        return "door/status" ;
    }


    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.POST;
    }
}
