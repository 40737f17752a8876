/*
 * Parent of the attendee and guest registration requests. It fixes POST and BaseResponse, sets a
 * null retry policy, and provides the firstName, lastName, email and password parameters;
 * subclasses add their own key and endpoint.
 */
package com.evrerix.conferenceconnector.api.request.door;

import com.evrerix.conferenceconnector.api.request.ApiRequest;
import com.evrerix.conferenceconnector.api.request.HttpMethod;
import com.evrerix.conferenceconnector.api.response.BaseResponse;
import com.evrerix.conferenceconnector.api.response.vo.UrlConfig;

/**
 * This is super class for attendee and guest registration.
 */
abstract class RegisterRequest extends ApiRequest<BaseResponse> {

    public RegisterRequest(Class<BaseResponse> clazz, UrlConfig aConfig) {
        super(clazz, aConfig);
        // Runs for every subclass, so both registration requests get the null retry policy even
        // without a call of their own.
        setRetryPolicy(null);
    }

    public void setFirstName(String aFirstName) {
        setParam("firstName", aFirstName);
    }

    public void setLastName(String aLastName) {
        setParam("lastName", aLastName);
    }

    public void setEmail(String aEmail) {
        setParam("email", aEmail);
    }

    /**
     * The password is stored as given under password, unlike SigninRequest, which sends only a
     * hash.
     */
    public void setPassword(String aPassword) {
        setParam("password", aPassword);
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.POST;
    }
}
