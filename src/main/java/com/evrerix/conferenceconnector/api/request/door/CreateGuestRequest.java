/*
 * POSTs a conference code to door/createGuest and expects a SigninResponse, the same response type
 * that SigninRequest uses.
 */
package com.evrerix.conferenceconnector.api.request.door;

import com.evrerix.conferenceconnector.api.request.ApiRequest;
import com.evrerix.conferenceconnector.api.request.HttpMethod;
import com.evrerix.conferenceconnector.api.response.SigninResponse;
import com.evrerix.conferenceconnector.api.response.vo.UrlConfig;

public class CreateGuestRequest extends ApiRequest<SigninResponse> {

    public CreateGuestRequest(UrlConfig aConfig) {
        super(SigninResponse.class, aConfig);
    }

    /**
     * The key here is conferenceCode, while CheckConfRequest sends its code under code.
     */
    public void setConferenceCode(String aCode) {
        setParam("conferenceCode", aCode);
    }

    @Override
    protected String getMethodUrl() {
        return "door/createGuest" ;
    }


    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.POST;
    }
}
