/*
 * Logs out through door/logout, inheriting POST, BaseResponse and the deviceToken setter from
 * DeviceTokenRequest.
 */
package com.evrerix.conferenceconnector.api.request.door;

import com.evrerix.conferenceconnector.api.response.BaseResponse;
import com.evrerix.conferenceconnector.api.response.vo.UrlConfig;

public class LogoutRequest extends DeviceTokenRequest {

    public LogoutRequest(UrlConfig aConfig) {
        super(BaseResponse.class, aConfig);
    }

    @Override
    protected String getMethodUrl() {
        return "door/logout" ;
    }
}
