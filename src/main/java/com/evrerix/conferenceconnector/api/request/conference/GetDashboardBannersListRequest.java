/*
 * Requests the dashboard banner list with a TokenRequest POST to
 * conference/getdashboardbannerslist and no extra parameters. The reply is typed as
 * BannersListResponse and is decoded by the inherited parsing.
 */
package com.evrerix.conferenceconnector.api.request.conference;

import com.evrerix.conferenceconnector.api.request.HttpMethod;
import com.evrerix.conferenceconnector.api.request.TokenRequest;
import com.evrerix.conferenceconnector.api.response.BannersListResponse;
import com.evrerix.conferenceconnector.api.response.vo.UrlConfig;

public class GetDashboardBannersListRequest extends TokenRequest<BannersListResponse> {

    public GetDashboardBannersListRequest(UrlConfig aConfig) {
        super(BannersListResponse.class, aConfig);
    }

    @Override
    protected String getMethodUrl() {
        return "conference/getdashboardbannerslist";
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.POST;
    }
}
