/*
 * Turns the JSON body of the conference/getexhibitorslist POST into an ExhibitorsListResponse.
 * parse reads the success flag first and builds a Result only when it is true. It then fills the
 * exhibitor list and the deleted-exhibitor list from two keyed objects under result, and finally
 * passes the result object and the Result to the inherited parseTimeInfo.
 */
package com.evrerix.conferenceconnector.api.request.conference;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.evrerix.conferenceconnector.api.request.HttpMethod;
import com.evrerix.conferenceconnector.api.response.ExhibitorsListResponse;
import com.evrerix.conferenceconnector.api.response.vo.UrlConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class GetExhibitorsListRequest extends ListRequest<ExhibitorsListResponse> {

    public GetExhibitorsListRequest(UrlConfig aConfig) {
        super(ExhibitorsListResponse.class, aConfig);
    }

    @Override
    protected ExhibitorsListResponse parse(String aResponseBody) throws JSONException {

        ExhibitorsListResponse response = new ExhibitorsListResponse();
        JSONObject resJson = JSONObjectInstrumentation.init(aResponseBody);

        // getBoolean throws JSONException when success is absent or not boolean-like, so a body
        // without it fails the whole parse rather than reading as false.
        response.setSuccess(resJson.getBoolean("success"));

        if (response.isSuccess()) {
            ExhibitorsListResponse.Result result = new ExhibitorsListResponse.Result();

            // The Result is attached before it is filled, so a successful body with no result
            // object still yields an empty, non-null Result.
            response.setResult(result);

            resJson = resJson.optJSONObject("result");

            if (resJson != null) {
                JSONObject exhibitorsJson = resJson.optJSONObject("exhibitors");

                if (exhibitorsJson != null) {
                    // Exhibitors arrive as an object keyed by some id rather than as an array; the
                    // keys are only used for lookup, and each value supplies its own ID field. A
                    // value that is not an object makes optJSONObject return null, and it is
                    // skipped.
                    Iterator<String> it = exhibitorsJson.keys();
                    while (it.hasNext()) {
                        String key = it.next();

                        JSONObject exhibitorJson = exhibitorsJson.optJSONObject(key);

                        if (exhibitorJson != null) {
                            ExhibitorsListResponse.Exhibitor exhibitor = new ExhibitorsListResponse.Exhibitor();
                            // optString gives an empty string for a missing key, so an absent
                            // field never leaves these fields null.
                            exhibitor.id = exhibitorJson.optString("ID");
                            exhibitor.name = exhibitorJson.optString("name");
                            exhibitor.image = exhibitorJson.optString("image");
                            exhibitor.bio = exhibitorJson.optString("bio");
                            exhibitor.boothnumber = exhibitorJson.optString("boothnumber");

                            result.getExhibitors().add(exhibitor);
                        }
                    }
                }
                JSONObject deletedJson = resJson.optJSONObject("deletedExhibitors");
                if (deletedJson != null) {
                    Iterator<String> it = deletedJson.keys();
                    // The formatter is built once per deleted block and reads the pattern as UTC,
                    // so a time of 14:00:00 in the text means 14:00 UTC rather than device-local
                    // time.
                    SimpleDateFormat utcDf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    utcDf.setTimeZone(TimeZone.getTimeZone("UTC"));

                    while (it.hasNext()) {
                        String key = it.next();
                        JSONObject exhibitorJson = deletedJson.optJSONObject(key);
                        if (exhibitorJson != null) {
                            ExhibitorsListResponse.DeletedExhibitor org = new ExhibitorsListResponse.DeletedExhibitor();
                            org.id = exhibitorJson.optString("exhibitorID");
                            org.pageID = exhibitorJson.optString("pageID");

                            try {
                                // Unlike the other fields, deleted is required here: getString
                                // throws when the key is missing, and text that does not fit the
                                // pattern is rethrown as JSONException, so one bad entry aborts
                                // the whole parse.
                                org.deleted = utcDf.parse(exhibitorJson.getString("deleted"));
                            } catch (ParseException e) {
                                throw new JSONException(e.getMessage());
                            }

                            result.getDeletedExhibitors().add(org);
                        }
                    }

                }

                // This runs only when a result object exists, after both lists are filled.
                parseTimeInfo(resJson, result);

            }
        }

        return response;
    }

    @Override
    protected String getMethodUrl() {
        return "conference/getexhibitorslist";
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.POST;
    }
}
