/*
 * Registers a guest at door/registerGuest with the RegisterRequest fields plus a token.
 */
package com.evrerix.conferenceconnector.api.request.door;

import com.evrerix.conferenceconnector.api.response.BaseResponse;
import com.evrerix.conferenceconnector.api.response.vo.UrlConfig;

public class RegisterGuestRequest extends RegisterRequest {

    public RegisterGuestRequest(UrlConfig aConfig) {
        super(BaseResponse.class, aConfig);
    }

    /**
     * The token is sent under the sKey key.
     */
    public void setToken(String aToken) {
       setParam("sKey", aToken);
    }

    @Override
    protected String getMethodUrl() {
        return "door/registerGuest" ;
    }
}
