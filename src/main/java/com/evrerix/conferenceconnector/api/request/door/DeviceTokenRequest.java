/*
 * Shared base for device token calls. It fixes BaseResponse, POST and the deviceToken parameter,
 * so each subclass supplies only its endpoint.
 */
package com.evrerix.conferenceconnector.api.request.door;

import com.evrerix.conferenceconnector.api.request.HttpMethod;
import com.evrerix.conferenceconnector.api.request.TokenRequest;
import com.evrerix.conferenceconnector.api.response.BaseResponse;
import com.evrerix.conferenceconnector.api.response.vo.UrlConfig;

/**
 * This is super class for all device token requests: adddevicetoken, deletedevicetoken, logout and resetBadgeCounter.
 */
abstract class DeviceTokenRequest extends TokenRequest<BaseResponse> {

    public DeviceTokenRequest(Class<BaseResponse> clazz, UrlConfig aConfig) {
        super(clazz, aConfig);
    }

    /**
     * LogoutRequest and ResetBadgeCounterRequest use this setter unchanged; the add and delete
     * requests override it with the same key.
     */
    public void setDeviceToken(String aDeviceToken) {
        setParam("deviceToken", aDeviceToken);
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.POST;
    }
}
