/*
 * Describes the conference/getnewslist POST: its endpoint, its method and a pageID parameter.
 * There is no parse override here, so turning the body into a NewsListResponse is left to the
 * inherited TokenRequest chain.
 */
package com.evrerix.conferenceconnector.api.request.conference;

import com.evrerix.conferenceconnector.api.request.HttpMethod;
import com.evrerix.conferenceconnector.api.request.TokenRequest;
import com.evrerix.conferenceconnector.api.response.NewsListResponse;
import com.evrerix.conferenceconnector.api.response.vo.UrlConfig;

public class GetNewsListRequest extends TokenRequest<NewsListResponse> {

    public GetNewsListRequest(UrlConfig aConfig) {
        super(NewsListResponse.class, aConfig);
    }

    /**
     * The value is stored through setParam under the key pageID.
     */
    public void setPageId(String aPageId) {
        setParam("pageID", aPageId);
    }

    @Override
    protected String getMethodUrl() {
        return "conference/getnewslist";
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.POST;
    }
}
