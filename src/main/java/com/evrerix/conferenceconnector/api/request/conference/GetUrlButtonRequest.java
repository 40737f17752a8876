/*
 * Describes the conference/geturlbutton POST, which takes a pageID parameter, and parses its reply
 * into a UrlButtonResponse. On success it attaches a Result and passes the result object to
 * parseTimeInfo. When a URLButton object is present, it also copies the button's url and
 * external-browser flag; otherwise the Result keeps the values it was constructed with.
 */
package com.evrerix.conferenceconnector.api.request.conference;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.evrerix.conferenceconnector.api.request.HttpMethod;
import com.evrerix.conferenceconnector.api.request.TokenRequest;
import com.evrerix.conferenceconnector.api.response.UrlButtonResponse;
import com.evrerix.conferenceconnector.api.response.vo.UrlConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUrlButtonRequest extends TokenRequest<UrlButtonResponse> {

    public GetUrlButtonRequest(UrlConfig aConfig) {
        super(UrlButtonResponse.class, aConfig);
    }

    public void setPageId(String aPageId) {
        setParam("pageID", aPageId);
    }

    @Override
    protected UrlButtonResponse parse(String aResponseBody) throws JSONException {

        UrlButtonResponse response = new UrlButtonResponse();
        JSONObject json = JSONObjectInstrumentation.init(aResponseBody);

        response.setSuccess(json.getBoolean("success"));

        if (response.isSuccess()) {
            UrlButtonResponse.Result result = new UrlButtonResponse.Result();
            response.setResult(result);
            json = json.optJSONObject("result");

            if (json != null) {

                parseTimeInfo(json, result);

                JSONObject buttonJson = json.optJSONObject("URLButton");

                if (buttonJson != null) {
                    result.url = buttonJson.optString("url");
                    // The flag is true only when the value's text is exactly 1. A number 1 or the
                    // string "1" gives true, while true, yes or a missing key give false.
                    result.openInExternalBrowser = buttonJson.optString("openInExternalBrowser").equals("1");
                }

            }
        }

        return response;
    }

    @Override
    protected String getMethodUrl() {
        return "conference/geturlbutton";
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.POST;
    }
}
