/*
 * Registers a device token through door/adddevicetoken, adding a sender id to the POST and token
 * parameter inherited from DeviceTokenRequest.
 */
package com.evrerix.conferenceconnector.api.request.door;

import com.evrerix.conferenceconnector.api.response.BaseResponse;
import com.evrerix.conferenceconnector.api.response.vo.UrlConfig;

public class AddDeviceTokenRequest extends DeviceTokenRequest {

    public AddDeviceTokenRequest(UrlConfig aConfig) {
        super(BaseResponse.class, aConfig);
    }

    @Override
    public void setDeviceToken(String aDeviceToken) {
        setParam("deviceToken", aDeviceToken);
    }

    /**
     * The sender id travels under the bundleID key, not a key named after the sender.
     */
    public void setSenderId(String aSenderId) {
        setParam("bundleID", aSenderId);
    }

    @Override
    protected String getMethodUrl() {
        return "door/adddevicetoken" ;
    }

}
