/*
 * Requests posts changed since a given time and turns the JSON reply into an
 * UpdatedPostListResponse by hand. parse reads the success flag first and builds a result only on
 * success. From the result object it collects updated posts as DiscussionVO entries and deleted
 * posts with UTC deletion times, then hands the same object to parseTimeInfo. Paging and the
 * updated filter come from the ListRequest setters.
 */
package com.evrerix.conferenceconnector.api.request.conference;

import android.text.TextUtils;

import com.evrerix.conferenceconnector.api.request.HttpMethod;
import com.evrerix.conferenceconnector.api.response.UpdatedPostListResponse;
import com.evrerix.conferenceconnector.api.response.vo.DiscussionVO;
import com.evrerix.conferenceconnector.api.response.vo.UrlConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatedPostListRequest extends ListRequest<UpdatedPostListResponse> {

    public UpdatedPostListRequest(UrlConfig aConfig) {
        super(UpdatedPostListResponse.class, aConfig);
    }

    @Override
    protected UpdatedPostListResponse parse(String aResponseBody) throws JSONException {
        UpdatedPostListResponse response = new UpdatedPostListResponse();
        JSONObject json = new JSONObject(aResponseBody);
        // getBoolean throws JSONException when success is missing or not a boolean, so a reply
        // without it fails the whole parse.
        response.setSuccess(json.getBoolean("success"));
        if (response.isSuccess()) {
            UpdatedPostListResponse.Result result = new UpdatedPostListResponse.Result();
            // The result is attached before anything is read, so a successful reply with no result
            // object still yields an empty result rather than none.
            response.setResult(result);
            json = json.optJSONObject("result");
            if (json != null) {
                JSONObject updatesJson = json.optJSONObject("updates");
                if (updatesJson != null) {
                    JSONObject o;
                    DiscussionVO d;
                    Iterator<String> keysIterator = updatesJson.keys();
                    while (keysIterator.hasNext()) {
                        // Keys are used only for lookup; every value must be an object, or
                        // getJSONObject throws.
                        o = updatesJson.getJSONObject(keysIterator.next());
                        d = new DiscussionVO();
                        // ID is required and read as a long, then turned into text, so a missing
                        // or non-numeric ID aborts parsing.
                        d.id = String.valueOf(o.getLong("ID"));
                        d.date = o.optString("date");
                        d.time = o.optString("time");
                        d.text = o.optString("text");
                        // A missing unread value defaults to 0 and reads as false; any other
                        // number, such as 3, reads as true.
                        d.unread = o.optInt("unread") != 0;
                        result.getPosts().add(d);
                    }
                }
                JSONObject deletedJson = json.optJSONObject("deletedPosts");
                if (deletedJson != null) {
                    JSONObject o;
                    UpdatedPostListResponse.DeletedDiscussion d;
                    Iterator<String> keysIterator = deletedJson.keys();
                    // Deletion times carry no zone in this pattern, so they are read as UTC.
                    SimpleDateFormat deletedFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    deletedFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    while (keysIterator.hasNext()) {
                        o = deletedJson.getJSONObject(keysIterator.next());
                        d = new UpdatedPostListResponse.DeletedDiscussion();
                        d.id = o.optString("postID");
                        d.pageId = o.optString("pageID");
                        String deleted = o.optString("deleted");
                        // An empty or missing deleted value skips parsing and leaves d.deleted
                        // untouched.
                        if (!TextUtils.isEmpty(deleted)) {
                            try {
                                d.deleted = deletedFormat.parse(deleted);
                            } catch (ParseException e) {
                                // The ParseException is rethrown as JSONException so callers deal
                                // with a single exception type; the parse error message is kept.
                                throw new JSONException(e.getMessage());
                            }
                        }
                        result.getDeletedPosts().add(d);
                    }
                }
                // Reached only when a result object exists, after both lists are filled.
                parseTimeInfo(json, result);
            }
        }
        return response;
    }

    @Override
    protected String getMethodUrl() {
        return "conference/updatedList" ;
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.POST;
    }
}
