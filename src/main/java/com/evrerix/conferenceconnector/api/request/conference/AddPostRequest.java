/*
 * Builds a TokenRequest POST to conference/addpost whose reply is typed as PostResponse. Callers
 * fill the discussion ID, post text, device token and session key through the setters, and each
 * setter stores one request parameter via setParam.
 */
package com.evrerix.conferenceconnector.api.request.conference;

import com.evrerix.conferenceconnector.api.request.HttpMethod;
import com.evrerix.conferenceconnector.api.request.TokenRequest;
import com.evrerix.conferenceconnector.api.response.PostResponse;
import com.evrerix.conferenceconnector.api.response.vo.UrlConfig;

public class AddPostRequest extends TokenRequest<PostResponse> {

    public AddPostRequest(UrlConfig aConfig) {
        super(PostResponse.class, aConfig);
    }

    public void setDiscussionId(String aDiscussionId) {
        // The discussion ID is sent under the "pageID" key, not a discussion-specific name.
        setParam("pageID", aDiscussionId);
    }

    public void setText(String aText) {
        setParam("text", aText);
    }

    public void setDeviceToken(String aDeviceToken) {
        setParam("deviceToken", aDeviceToken);
    }

    public void setSessionKey(String aSessionKey) {
        setParam("sKey", aSessionKey);
    }

    @Override
    protected String getMethodUrl() {
        return "conference/addpost";
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.POST;
    }
}
