/*
 * Asks door/getLoginScreenConferences, by POST, for the conferences tied to an app id and parses a
 * LoginScreenConferencesResponse.
 */
package com.evrerix.conferenceconnector.api.request.door;

import com.evrerix.conferenceconnector.api.request.ApiRequest;
import com.evrerix.conferenceconnector.api.request.HttpMethod;
import com.evrerix.conferenceconnector.api.response.LoginScreenConferencesResponse;
import com.evrerix.conferenceconnector.api.response.vo.UrlConfig;

public class GetLoginScreenConferencesRequest extends ApiRequest<LoginScreenConferencesResponse> {

    public GetLoginScreenConferencesRequest(UrlConfig aConfig) {
        super(LoginScreenConferencesResponse.class, aConfig);
    }

    /**
     * The id goes under appID. It is the only parameter this class sets, and the class extends
     * ApiRequest, not TokenRequest.
     */
    public void setAppId(String aAppId) {
        setParam("appID", aAppId);
    }

    @Override
    protected String getMethodUrl() {
        return "door/getLoginScreenConferences" ;
    }


    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.POST;
    }
}
