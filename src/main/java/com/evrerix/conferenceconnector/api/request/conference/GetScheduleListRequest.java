/*
 * Turns the conference/getschedulelist reply into a ScheduleListResponse. After the success check,
 * parse reads the result object in a fixed order: feedback field definitions, field definitions,
 * plain filters, the color filter block, and the keyed events object with each event's speakers,
 * color filter ids, field values and filter values. It then reads the keyed deleted events and
 * finally passes the result to parseTimeInfo. A missing optional block is skipped, but a wrongly
 * shaped entry, such as a non-object inside an array, throws JSONException and aborts the whole
 * parse.
 */
package com.evrerix.conferenceconnector.api.request.conference;

import android.text.TextUtils;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.evrerix.conferenceconnector.api.request.HttpMethod;
import com.evrerix.conferenceconnector.api.response.ScheduleListResponse;
import com.evrerix.conferenceconnector.api.response.vo.UrlConfig;
import com.evrerix.conferenceconnector.api.response.vo.schedule.ColorFilterVO;
import com.evrerix.conferenceconnector.api.response.vo.schedule.DeletedEventVO;
import com.evrerix.conferenceconnector.api.response.vo.schedule.EventSpeakerVO;
import com.evrerix.conferenceconnector.api.response.vo.schedule.EventVO;
import com.evrerix.conferenceconnector.api.response.vo.schedule.FieldVO;
import com.evrerix.conferenceconnector.api.response.vo.schedule.FilterVO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetScheduleListRequest extends ListRequest<ScheduleListResponse> {

    public GetScheduleListRequest(UrlConfig aConfig) {
        super(ScheduleListResponse.class, aConfig);
    }

    @Override
    protected ScheduleListResponse parse(String aResponseBody) throws JSONException {

        ScheduleListResponse response = new ScheduleListResponse();
        JSONObject json  = JSONObjectInstrumentation.init(aResponseBody);

        response.setSuccess(json.getBoolean("success"));

        if (response.isSuccess()) {
            ScheduleListResponse.Result result = new ScheduleListResponse.Result();
            response.setResult(result);
            JSONObject resultJson = json.optJSONObject("result");

            if (resultJson != null) {
                // Feedback fields carry only id and name; they reuse FieldVO and leave typeId and
                // value unset.
                JSONArray feedbackFields = resultJson.optJSONArray("feedbackFields");
                if (feedbackFields != null) {
                    for (int i = 0; i < feedbackFields.length(); i++) {
                        JSONObject feedbackField = feedbackFields.getJSONObject(i);
                        FieldVO f = new FieldVO();
                        f.id = feedbackField.optString("ID");
                        f.name = feedbackField.optString("name");
                        result.getFeedbackFields().add(f);
                    }
                }
                // Field definitions at schedule level add typeID, which the per-event field values
                // below also carry.
                JSONArray fields = resultJson.optJSONArray("fields");
                if (fields != null) {
                    for (int i = 0; i < fields.length(); i++) {
                        JSONObject field = fields.getJSONObject(i);
                        FieldVO f = new FieldVO();
                        f.id = field.optString("ID");
                        f.name = field.optString("name");
                        f.typeId = field.optString("typeID");
                        result.getFields().add(f);
                    }
                }
                JSONArray filters = resultJson.optJSONArray("filters");
                if (filters != null) {
                    for (int i = 0; i < filters.length(); i++) {
                        JSONObject filter = filters.getJSONObject(i);
                        FilterVO f = new FilterVO();
                        f.id = filter.optString("ID");
                        f.name = filter.optString("name");
                        // optBoolean gives false when default is missing, and it also accepts the
                        // strings true and false.
                        f.isDefault = filter.optBoolean("default");
                        result.getFilters().add(f);
                    }
                }
                // The color block has its own title and its own nested filters array, separate
                // from the top-level filters read above.
                JSONObject colorJson = resultJson.optJSONObject("colorFilter");
                if (colorJson != null) {
                    result.colorFilterTitle = colorJson.optString("title");

                    JSONArray colorFilters = colorJson.optJSONArray("filters");

                    if (colorFilters != null) {
                        for (int i = 0; i < colorFilters.length(); i++) {
                            JSONObject filterJson = colorFilters.getJSONObject(i);
                            ColorFilterVO f = new ColorFilterVO();
                            f.id = filterJson.optString("ID");
                            f.name = filterJson.optString("name");
                            f.color = filterJson.optString("color");
                            result.getColorFilters().add(f);
                        }
                    }
                }
                JSONObject eventsJson = resultJson.optJSONObject("events");

                if (eventsJson != null) {
                    // Events are an object keyed by id. The key is used only for lookup, and the
                    // stored id comes from the eventID field inside each value. Unlike the
                    // exhibitor parser, getJSONObject throws on a non-object value instead of
                    // skipping it.
                    Iterator<String> it = eventsJson.keys();

                    while (it.hasNext()) {

                        String eventId = it.next();
                        JSONObject eventJson = eventsJson.getJSONObject(eventId);

                        EventVO event = new EventVO();
                        event.eventId = eventJson.optString("eventID");
                        event.name = eventJson.optString("name");
                        event.location = eventJson.optString("location");
                        // date, startTime and endTime are kept as raw strings; live events get no
                        // date parsing.
                        event.date = eventJson.optString("date");
                        event.startTime = eventJson.optString("startTime");
                        event.endTime = eventJson.optString("endTime");

                        JSONArray speakersJson = eventJson.optJSONArray("speakers");
                        if (speakersJson != null) {
                            for (int i = 0; i < speakersJson.length(); i++) {
                                JSONObject speakerJson = speakersJson.getJSONObject(i);
                                EventSpeakerVO speaker  = new EventSpeakerVO();
                                speaker.id = speakerJson.optString("ID");
                                // The key string read here is speekerID, and it must match the key
                                // in the body exactly, or speakerId stays empty.
                                speaker.speakerId = speakerJson.optString("speekerID");
                                speaker.name = speakerJson.optString("name");
                                // The bio comes from the upper-case key BIO, while name and
                                // description use lower-case keys.
                                speaker.bio = speakerJson.optString("BIO");
                                speaker.description = speakerJson.optString("description");

                                event.getSpeakers().add(speaker);
                            }
                        }

                        JSONArray colorsJson = eventJson.optJSONArray("colorFilters");
                        if (colorsJson != null) {
                            for (int i = 0; i < colorsJson.length(); i++) {
                                JSONObject eventColorJson = colorsJson.getJSONObject(i);
                                // Only each color filter's ID is kept, as a string; getString
                                // throws if an entry has no ID.
                                event.getColorFilters().add(eventColorJson.getString("ID"));
                            }
                        }

                        JSONArray fieldsJson = eventJson.optJSONArray("fields");
                        if (fieldsJson != null) {
                            for (int i = 0; i < fieldsJson.length(); i++) {
                                JSONObject fieldJson = fieldsJson.getJSONObject(i);
                                // A field value that is missing, JSON null or empty text is
                                // dropped, so getFields holds only fields with content. For
                                // example, a value of "" is skipped, while a number 0 is kept as
                                // the text 0.
                                if (fieldJson.isNull("value") || TextUtils.isEmpty(fieldJson.optString("value"))) {
                                    continue;
                                }
                                FieldVO f = new FieldVO();

                                f.id = fieldJson.optString("ID");
                                f.value = fieldJson.optString("value");
                                f.name = fieldJson.optString("name");
                                f.typeId = fieldJson.optString("typeID");

                                event.getFields().add(f);
                            }
                        }

                        JSONArray filtersJson = eventJson.optJSONArray("filters");

                        if (filtersJson != null) {
                            for (int i = 0; i < filtersJson.length(); i++) {
                                JSONObject filterJson = filtersJson.getJSONObject(i);
                                // A filter needs both ID and value to be present and not null.
                                // Unlike fields, an empty-string value passes this check and is
                                // kept.
                                if (filterJson.isNull("ID") || filterJson.isNull("value")) {
                                    continue;
                                }

                                FieldVO f = new FieldVO();
                                f.id = filterJson.optString("ID");
                                f.value = filterJson.optString("value");
                                event.getFilters().add(f);

                            }
                        }

                        // Each event is added only after all of its nested lists are filled.
                        result.getEvents().add(event);
                    }
                }
                JSONObject deletedEventsJson = resultJson.optJSONObject("deletedEvents");
                if (deletedEventsJson != null) {
                    Iterator<String> it = deletedEventsJson.keys();
                    // One UTC formatter serves every deleted event in this block.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

                    while (it.hasNext()) {
                        String key = it.next();
                        JSONObject deletedEventJson = deletedEventsJson.getJSONObject(key);
                        DeletedEventVO deletedEvent = new DeletedEventVO();
                        deletedEvent.eventId = deletedEventJson.optString("eventID");
                        deletedEvent.pageId = deletedEventJson.optString("pageID");
                        String deleted = deletedEventJson.optString("deleted");
                        // An empty or missing deleted timestamp leaves deletedEvent.deleted null
                        // instead of failing.
                        if (!TextUtils.isEmpty(deleted)) {
                            try {
                                deletedEvent.deleted = sdf.parse(deleted);
                            } catch (ParseException e) {
                                // The message gives the raw text and the expected pattern.
                                // getString re-reads the same value, which exists because the
                                // emptiness check above passed.
                                throw new JSONException("Unable to parse deleted event: " + deletedEventJson.getString("deleted") + " with format: " + sdf.toPattern());
                            }
                        }

                        result.getDeletedEvents().add(deletedEvent);
                    }
                }

                // This is called last, after both event lists are filled, and only when a result
                // object exists.
                parseTimeInfo(resultJson, result);
            }

        }

        return response;
    }
    @Override
    protected String getMethodUrl() {
        return "conference/getschedulelist";
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.POST;
    }
}
