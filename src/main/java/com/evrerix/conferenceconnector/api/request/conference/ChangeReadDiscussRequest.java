package com.evrerix.conferenceconnector.api.request.conference;

import com.evrerix.conferenceconnector.api.request.HttpMethod;
import com.evrerix.conferenceconnector.api.request.TokenRequest;
import com.evrerix.conferenceconnector.api.response.ChangeReadDiscussResponse;
import com.evrerix.conferenceconnector.api.response.vo.UrlConfig;

/**
 * Marks a batch of discussion posts as read in one call. The reply is parsed into
 * ChangeReadDiscussResponse.
 */
public class ChangeReadDiscussRequest extends TokenRequest<ChangeReadDiscussResponse> {

    public ChangeReadDiscussRequest(UrlConfig aConfig) {
        super(ChangeReadDiscussResponse.class, aConfig);
    }

    /**
     * Sets comma separated list of IDs of posts as request parameter
     *
     * @param aPosts Comma separated list of IDs of posts
     */
    public void setPosts(String aPosts) {
        // The string is sent unchanged, so the caller must join the IDs with commas, e.g.
        // "12,15,40". Nothing is checked here.
        setParam("postIDs", aPosts);
    }

    @Override
    protected String getMethodUrl() {
        return "conference/changereaddiscuss";
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.POST;
    }
}
