/*
 * Parses the conference/getspeakerslist reply into a SpeakerListResponse. After the success check,
 * parse walks the keyed speakers object and maps each speaker along with its list of events. It
 * then walks the keyed deletedSpeakers object, which carries UTC deletion times, and ends by
 * calling parseTimeInfo on the result object. A non-object speaker or deleted entry, or a deletion
 * time that cannot be parsed, throws JSONException and discards the whole response.
 */
package com.evrerix.conferenceconnector.api.request.conference;

import android.text.TextUtils;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.evrerix.conferenceconnector.api.request.HttpMethod;
import com.evrerix.conferenceconnector.api.response.SpeakerListResponse;
import com.evrerix.conferenceconnector.api.response.vo.SpeakerVO;
import com.evrerix.conferenceconnector.api.response.vo.UrlConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSpeakersListRequest extends ListRequest<SpeakerListResponse> {

    public GetSpeakersListRequest(UrlConfig aConfig) {
        super(SpeakerListResponse.class, aConfig);
    }

    @Override
    protected SpeakerListResponse parse(String aResponseBody) throws JSONException {
        SpeakerListResponse response = new SpeakerListResponse();
        JSONObject json  = JSONObjectInstrumentation.init(aResponseBody);

        response.setSuccess(json.getBoolean("success"));

        if (response.isSuccess()) {
            SpeakerListResponse.Result result = new SpeakerListResponse.Result();
            response.setResult(result);
            JSONObject resJson = json.optJSONObject("result");

            if (resJson != null) {
                JSONObject speakersJson = resJson.optJSONObject("speakers");
                if (speakersJson != null) {
                    Iterator<String> it = speakersJson.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        // Keys are used only for lookup, and the speaker's own id is taken from
                        // its ID field. getJSONObject throws on a non-object value, unlike the
                        // optJSONObject skip used for exhibitors.
                        JSONObject speakerJson = speakersJson.getJSONObject(key);
                        SpeakerVO speaker = new SpeakerVO();

                        speaker.id = speakerJson.optString("ID");
                        speaker.name = speakerJson.optString("name");
                        speaker.description = speakerJson.optString("description");
                        speaker.image = speakerJson.optString("image");
                        // image and imageBig are kept as separate raw strings, and an absent key
                        // gives an empty string.
                        speaker.imageBig = speakerJson.optString("imageBig");
                        speaker.bio = speakerJson.optString("bio");
                        // locations and categories are each kept as a single string and are not
                        // split into lists here.
                        speaker.locations = speakerJson.optString("locations");
                        speaker.categories = speakerJson.optString("categories");

                        JSONArray events = speakerJson.optJSONArray("events");

                        if (events != null) {
                            // Each event entry copies the id, the name and the raw date and time
                            // strings; these get no date parsing.
                            for (int i = 0; i < events.length(); i++) {
                                JSONObject speakerEventJson = events.getJSONObject(i);
                                SpeakerVO.SpeakerEvent event = new SpeakerVO.SpeakerEvent();
                                event.id = speakerEventJson.optString("ID");
                                event.name = speakerEventJson.optString("name");
                                event.date = speakerEventJson.optString("date");
                                event.startTime = speakerEventJson.optString("startTime");
                                event.endTime = speakerEventJson.optString("endTime");
                                speaker.getEvents().add(event);
                            }
                        }

                        result.getSpeakers().add(speaker);

                    }
                }

                JSONObject deletedSpeakersJson = resJson.optJSONObject("deletedSpeakers");

                if (deletedSpeakersJson != null) {
                    Iterator<String> it = deletedSpeakersJson.keys();
                    // The formatter reads yyyy-MM-dd HH:mm:ss as UTC, so a time of 09:15:00
                    // becomes 09:15 UTC whatever the device time zone is.
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    df.setTimeZone(TimeZone.getTimeZone("UTC"));

                    while (it.hasNext()) {
                        String key = it.next();
                        JSONObject deletedJson = deletedSpeakersJson.getJSONObject(key);
                        SpeakerListResponse.DeletedSpeaker deletedSpeaker = new SpeakerListResponse.DeletedSpeaker();
                        // Deleted speakers take their id from ID, whereas deleted exhibitors and
                        // deleted events use exhibitorID and eventID.
                        deletedSpeaker.id = deletedJson.optString("ID");
                        deletedSpeaker.pageID = deletedJson.optString("pageID");
                        String deleted = deletedJson.optString("deleted");
                        // A missing or empty deleted value leaves the date null; any other text
                        // must match the pattern, or the whole parse fails.
                        if (!TextUtils.isEmpty(deleted)) {
                            try {
                                deletedSpeaker.deleted = df.parse(deleted);
                            } catch (ParseException e) {
                                throw new JSONException(e.getMessage());
                            }
                        }

                        result.getDeletedSpeakers().add(deletedSpeaker);

                    }
                }

                parseTimeInfo(resJson, result);
            }
        }

        return response;
    }

    @Override
    protected String getMethodUrl() {
        return "conference/getspeakerslist";
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.POST;
    }
}
