/*
 * POSTs a conference code and an email to door/recoverPassword and reads a ForgotPasswordRespond;
 * it extends ApiRequest rather than TokenRequest.
 */
package com.evrerix.conferenceconnector.api.request.door;

import com.evrerix.conferenceconnector.api.request.ApiRequest;
import com.evrerix.conferenceconnector.api.request.HttpMethod;
import com.evrerix.conferenceconnector.api.response.vo.ForgotPasswordRespond;
import com.evrerix.conferenceconnector.api.response.vo.UrlConfig;

public class ForgotPasswordRequest extends ApiRequest<ForgotPasswordRespond> {

    public ForgotPasswordRequest(UrlConfig aConfig) {
        super(ForgotPasswordRespond.class, aConfig);
        // The null retry policy is set after super, as in the other door requests that send codes
        // or credentials.
        setRetryPolicy(null);
    }

    /**
     * Sent under code, the same key CheckConfRequest uses.
     */
    public void setCode(String aCode) {
        setParam("code", aCode);
    }

    public void setEmail(String aEmail) {
        setParam("email", aEmail);
    }

    @Override
    protected String getMethodUrl() {
        return "door/recoverPassword" ;
    }


    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.POST;
    }

}
