/*
 * Resets the badge counter through door/resetBadgeCounter, reusing the POST method, BaseResponse
 * type and deviceToken setter of DeviceTokenRequest.
 */
package com.evrerix.conferenceconnector.api.request.door;

import com.evrerix.conferenceconnector.api.response.BaseResponse;
import com.evrerix.conferenceconnector.api.response.vo.UrlConfig;

public class ResetBadgeCounterRequest extends DeviceTokenRequest {

    public ResetBadgeCounterRequest(UrlConfig aConfig) {
        super(BaseResponse.class, aConfig);
    }

    @Override
    protected String getMethodUrl() {
        return "door/resetBadgeCounter" ;
    }
}
