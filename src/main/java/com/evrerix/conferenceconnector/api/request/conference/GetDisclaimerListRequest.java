/*
 * Fetches disclaimers for a conference code, optionally restricted to given IDs, through
 * conference/getdisclaimerslist. Unlike the other requests here, it extends ApiRequest rather than
 * TokenRequest.
 */
package com.evrerix.conferenceconnector.api.request.conference;

import android.text.TextUtils;

import com.evrerix.conferenceconnector.api.request.ApiRequest;
import com.evrerix.conferenceconnector.api.request.HttpMethod;
import com.evrerix.conferenceconnector.api.response.DisclaimerListResponse;
import com.evrerix.conferenceconnector.api.response.vo.UrlConfig;

import java.util.List;

public class GetDisclaimerListRequest extends ApiRequest<DisclaimerListResponse> {

    public GetDisclaimerListRequest(UrlConfig aConfig) {
        super(DisclaimerListResponse.class, aConfig);
    }

    public void setConferenceCode(String aCode) {
        setParam("code", aCode);
    }

    public void setDisclaimerIds(List<String> aId) {
        // The IDs are sent as one comma-joined string: ["3","7","9"] becomes "3,7,9", and an empty
        // list becomes "".
        setParam("IDs", TextUtils.join(",", aId));
    }

    @Override
    protected String getMethodUrl() {
        return "conference/getdisclaimerslist";
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.POST;
    }
}
