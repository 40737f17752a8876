/*
 * Builds a token request that POSTs a page id and a list of file ids to conference/setmyresources
 * and expects a plain BaseResponse.
 */
package com.evrerix.conferenceconnector.api.request.conference;

import com.evrerix.conferenceconnector.api.request.HttpMethod;
import com.evrerix.conferenceconnector.api.request.TokenRequest;
import com.evrerix.conferenceconnector.api.response.BaseResponse;
import com.evrerix.conferenceconnector.api.response.vo.UrlConfig;

public class SetResourcesRequest extends TokenRequest<BaseResponse> {

    public SetResourcesRequest(UrlConfig aConfig) {
        super(BaseResponse.class, aConfig);
    }

    /**
     * Unlike ListRequest.setPageId, the id is stored as its decimal string, so 42 becomes "42".
     */
    public void setPageId(long aPageId) {
        setParam("pageID", String.valueOf(aPageId));
    }

    /**
     * The varargs array itself is stored under files; calling with no arguments stores an empty
     * array.
     */
    public void setFiles(Long... aFiles) {
        setParam("files", aFiles);
    }

    @Override
    protected String getMethodUrl() {
        return "conference/setmyresources" ;
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.POST;
    }
}
