package com.evrerix.conferenceconnector.api.request.conference;

import com.evrerix.conferenceconnector.api.request.HttpMethod;
import com.evrerix.conferenceconnector.api.request.TokenRequest;
import com.evrerix.conferenceconnector.api.response.BaseResponse;
import com.evrerix.conferenceconnector.api.response.vo.UrlConfig;

/**
 * Marks update posts as read, by either one ID or a comma separated list.
 */
public class ChangeReadUpdateRequest extends TokenRequest<BaseResponse> {

    public ChangeReadUpdateRequest(UrlConfig aConfig) {
        super(BaseResponse.class, aConfig);
    }

    /**
     * Adds ID of post which has been viewed(read)
     *
     * @param aPostId Post ID
     */
    public void setPostId(long aPostId) {
        setParam("postID", aPostId);
    }

    /**
     * Adds comma separated list of IDs of posts which has been viewed(read)
     *
     * @param aPostIdList Comma separated list of post IDs
     */
    public void setPostsIds(String aPostIdList) {
        // Both setters write the same "postID" key, so use only one per request. The list form
        // sends a value like "7,9" in that field.
        setParam("postID", aPostIdList);
    }

    @Override
    protected String getMethodUrl() {
        return "conference/changereadupdate";
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.POST;
    }
}
