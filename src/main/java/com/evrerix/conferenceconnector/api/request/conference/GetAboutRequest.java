/*
 * Fetches the about text and time information for one page with a TokenRequest POST to
 * conference/getabout. It overrides parse to turn the JSON body into an AboutResponse.
 */
package com.evrerix.conferenceconnector.api.request.conference;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.evrerix.conferenceconnector.api.request.HttpMethod;
import com.evrerix.conferenceconnector.api.request.TokenRequest;
import com.evrerix.conferenceconnector.api.response.AboutResponse;
import com.evrerix.conferenceconnector.api.response.vo.UrlConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAboutRequest extends TokenRequest<AboutResponse> {

    public GetAboutRequest(UrlConfig aConfig) {
        super(AboutResponse.class, aConfig);
    }

    /**
     * Sets page ID which the about content of should be received
     *
     * @param aPageId Page ID
     */
    public void setPageId(String aPageId) {
        setParam("pageID", aPageId);
    }

    /**
     * "success" is mandatory, and a missing or non-boolean value throws JSONException. When it is
     * false, the response carries no Result: {"success":false} returns with only the flag set.
     * When it is true, "result" is mandatory because getJSONObject throws if it is absent. "about"
     * is optional and leaves text unset when missing. parseTimeInfo then reads the time fields
     * from the result object either way.
     */
    @Override
    protected AboutResponse parse(String aResponseBody) throws JSONException {
        AboutResponse response = new AboutResponse();
        JSONObject json = JSONObjectInstrumentation.init(aResponseBody);

        response.setSuccess(json.getBoolean("success"));
        if (response.isSuccess()) {
            json = json.getJSONObject("result");
            AboutResponse.Result result = new AboutResponse.Result();
            response.setResult(result);

            JSONObject about = json.optJSONObject("about");
            if (about != null) {
                // Once an "about" object is present, its "text" key is required, and getString
                // throws if it is absent.
                result.text = about.getString("text");
            }
            // Parse time
            parseTimeInfo(json, result);
        }
        return response;
    }

    @Override
    protected String getMethodUrl() {
        return "conference/getabout";
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.POST;
    }
}
