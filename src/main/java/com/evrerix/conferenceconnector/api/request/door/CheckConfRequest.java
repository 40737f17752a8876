/*
 * Plain ApiRequest, not a TokenRequest, that POSTs a conference code to door/checkconf and reads a
 * CheckConfResponse.
 */
package com.evrerix.conferenceconnector.api.request.door;

import com.evrerix.conferenceconnector.api.request.ApiRequest;
import com.evrerix.conferenceconnector.api.request.HttpMethod;
import com.evrerix.conferenceconnector.api.response.CheckConfResponse;
import com.evrerix.conferenceconnector.api.response.vo.UrlConfig;

public class CheckConfRequest extends ApiRequest<CheckConfResponse> {

    public CheckConfRequest(UrlConfig aConfig) {
        super(CheckConfResponse.class, aConfig);
        // Runs after super, so the null retry policy is the last one set during construction.
        setRetryPolicy(null);
    }

    public void setConferenceCode(String aCode) {
        setParam("code", aCode);
    }

    @Override
    protected String getMethodUrl() {
        return "door/checkconf" ;
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.POST;
    }
}
