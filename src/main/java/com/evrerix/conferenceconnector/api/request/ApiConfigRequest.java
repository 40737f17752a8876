/*
 * Fetches app configuration with a GET of one fixed address, skipping the base URL building and
 * the multipart header.
 */
package com.evrerix.conferenceconnector.api.request;

import com.evrerix.conferenceconnector.api.response.ApiConfigResponse;

public class ApiConfigRequest extends ApiRequest<ApiConfigResponse>{
    public ApiConfigRequest() {
        super(ApiConfigResponse.class, null);
    }

    @Override
    protected void setupHeaders() {}

    @Override
    protected String buildUrl() {
        // Returning the bare address leaves out the device parameter that the base constructor
        // queued.
        return getMethodUrl();
    }

    @Override
    protected String getMethodUrl() {
        return "https://config.example/config.json";
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.GET;
    }
}
