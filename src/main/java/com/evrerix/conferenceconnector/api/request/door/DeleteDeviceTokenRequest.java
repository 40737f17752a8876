/*
 * Removes a device token through door/deletedevicetoken; the POST method and response type come
 * from DeviceTokenRequest.
 */
package com.evrerix.conferenceconnector.api.request.door;

import com.evrerix.conferenceconnector.api.response.BaseResponse;
import com.evrerix.conferenceconnector.api.response.vo.UrlConfig;

public class DeleteDeviceTokenRequest extends DeviceTokenRequest {

    public DeleteDeviceTokenRequest(UrlConfig aConfig) {
        super(BaseResponse.class, aConfig);
    }

    /**
     * This override stores the token under the same deviceToken key as the inherited setter.
     */
    @Override
    public void setDeviceToken(String aDeviceToken) {
        setParam("deviceToken", aDeviceToken);
    }

    @Override
    protected String getMethodUrl() {
        return "door/deletedevicetoken" ;
    }
}
