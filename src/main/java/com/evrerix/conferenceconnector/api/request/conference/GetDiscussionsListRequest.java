/*
 * Requests discussion entries with a POST to conference/getdiscussionslist and overrides parse to
 * build a DiscussionListResponse. It sets no parameters of its own, so anything else sent comes
 * from ListRequest. parse checks the success flag, walks every key of result.discussions, converts
 * each nested object into a DiscussionVO appended to the shared Result list, and finally reads
 * time information from the result object.
 */
package com.evrerix.conferenceconnector.api.request.conference;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.evrerix.conferenceconnector.api.request.HttpMethod;
import com.evrerix.conferenceconnector.api.response.DiscussionListResponse;
import com.evrerix.conferenceconnector.api.response.vo.DiscussionVO;
import com.evrerix.conferenceconnector.api.response.vo.UrlConfig;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDiscussionsListRequest extends ListRequest<DiscussionListResponse> {

    public GetDiscussionsListRequest(UrlConfig aConfig) {
        super(DiscussionListResponse.class, aConfig);
    }

    /**
     * "success" is mandatory, and a false value returns with no Result. On success a Result is
     * always attached. A missing "result" object leaves it empty and skips parseTimeInfo, while a
     * missing "discussions" object still lets the time information be read.
     */
    @Override
    protected DiscussionListResponse parse(String aResponseBody) throws JSONException {
        DiscussionListResponse response = new DiscussionListResponse();
        JSONObject json = JSONObjectInstrumentation.init(aResponseBody);
        response.setSuccess(json.getBoolean("success"));

        if (response.isSuccess()) {
            DiscussionListResponse.Result result = new DiscussionListResponse.Result();
            response.setResult(result);

            json = json.optJSONObject("result");
            if (json != null) {
                JSONObject discussions = json.optJSONObject("discussions");
                if (discussions != null) {
                    // The keys themselves are discarded, and each entry's own "ID" field supplies
                    // its id. Every value under "discussions" must be a JSON object, because
                    // getJSONObject throws otherwise and aborts the parse.
                    Iterator<?> keys = discussions.keys();
                    String key;
                    DiscussionVO d;
                    JSONObject jsonD;
                    while (keys.hasNext()) {
                        key = (String) keys.next();
                        jsonD = discussions.getJSONObject(key);

                        d = new DiscussionVO();
                        // optString gives "" for any absent text field, so a sparse entry still
                        // produces a DiscussionVO with no null strings.
                        d.id = jsonD.optString("ID");
                        d.date = jsonD.optString("date");
                        d.time = jsonD.optString("time");
                        d.author = jsonD.optString("author");
                        d.text = jsonD.optString("text");
                        // The unread flag is numeric: {"unread":2} or 1 gives true, while 0 or a
                        // missing key gives false.
                        d.unread = jsonD.optInt("unread") != 0;

                        // Entries are added in the order the JSON object yields its keys. No
                        // sorting by date or time happens here.
                        result.getDiscussions().add(d);
                    }
                }
                // Parse time
                parseTimeInfo(json, result);
            }
        }
        return response;
    }

    @Override
    protected String getMethodUrl() {
        return "conference/getdiscussionslist";
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.POST;
    }
}
