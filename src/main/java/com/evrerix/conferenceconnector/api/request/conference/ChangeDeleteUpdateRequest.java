/*
 * Sends a TokenRequest POST to conference/changedeleteupdate carrying a single post ID. The reply
 * is typed as a plain BaseResponse, and no parse override is defined here.
 */
package com.evrerix.conferenceconnector.api.request.conference;

import com.evrerix.conferenceconnector.api.request.HttpMethod;
import com.evrerix.conferenceconnector.api.request.TokenRequest;
import com.evrerix.conferenceconnector.api.response.BaseResponse;
import com.evrerix.conferenceconnector.api.response.vo.UrlConfig;

public class ChangeDeleteUpdateRequest extends TokenRequest<BaseResponse> {

    public ChangeDeleteUpdateRequest(UrlConfig aConfig) {
        super(BaseResponse.class, aConfig);
    }

    /**
     * Adds ID of post which has been deleted or updated
     *
     * @param aPostId Post ID
     */
    public void setPostId(long aPostId) {
        // The ID is handed to setParam as a long, so turning it into request text is left to the
        // base class.
        setParam("postID", aPostId);
    }

    @Override
    protected String getMethodUrl() {
        return "conference/changedeleteupdate";
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.POST;
    }
}
