/*
 * Downloads the conference structure with a TokenRequest POST to conference/getconference,
 * optionally limited by a last-updated date, and parses the reply into a ConferenceResponse. parse
 * walks every key of the "result" object and routes each one by name prefix to a read helper. Each
 * helper fills the shared fields through readConferenceItem, adds its module-specific fields, and
 * appends the item to the matching list on the shared Result. Three exact keys carry the update
 * date, a timestamp and a time-zone offset. One SimpleDateFormat both formats the outgoing date
 * and parses the incoming one, so both directions use the same pattern.
 */
package com.evrerix.conferenceconnector.api.request.conference;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.evrerix.conferenceconnector.api.request.HttpMethod;
import com.evrerix.conferenceconnector.api.request.TokenRequest;
import com.evrerix.conferenceconnector.api.response.ConferenceResponse;
import com.evrerix.conferenceconnector.api.response.vo.ScheduleVO;
import com.evrerix.conferenceconnector.api.response.vo.UrlConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class GetConferenceRequest extends TokenRequest<ConferenceResponse> {

    /**
     * Each request object owns its own formatter. SimpleDateFormat keeps mutable state and is not
     * thread-safe, so one request should not format or parse from several threads at once.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");

    public GetConferenceRequest(UrlConfig aConfig) {
        super(ConferenceResponse.class, aConfig);
    }

    /**
     * Sets last updated date
     *
     * @param aDate Last updated date
     */
    public void setLastUpdated(Date aDate) {
        // The date is written in the formatter's default time zone, with that zone's offset
        // appended through the Z pattern letters.
        setParam("updated", mDateFormat.format(aDate));
    }

    /**
     * Resource modules carry only the shared fields, so a plain ConferenceItem is filled and
     * appended to the resources list.
     */
    private void readResources(JSONObject aJson, ConferenceResponse.Result aResult) throws JSONException {
        ConferenceResponse.ConferenceItem resource = readConferenceItem(aJson, new ConferenceResponse.ConferenceItem());

        aResult.getResourcesList().add(resource);
    }

    private void readUrlButton(JSONObject aJson, ConferenceResponse.Result aResult) throws JSONException {
        ConferenceResponse.ConferenceItem urlButton = readConferenceItem(aJson, new ConferenceResponse.ConferenceItem());

        aResult.getUrlButtonsList().add(urlButton);
    }

    private void readDiscussion(JSONObject aJson, ConferenceResponse.Result aResult) throws JSONException {
        ConferenceResponse.ConferenceItem discussion = readConferenceItem(aJson, new ConferenceResponse.ConferenceItem());

        aResult.getDiscussionList().add(discussion);
    }

    /**
     * Speakers add bio, schedule, locations and category on top of the shared fields. optString
     * returns "" for an absent key, so missing fields become empty strings rather than null.
     */
    private void readSpeakers(JSONObject aJson, ConferenceResponse.Result aResult) throws JSONException {
        ConferenceResponse.Speaker speaker = readConferenceItem(aJson, new ConferenceResponse.Speaker());
        speaker.bio = aJson.optString("bio");
        speaker.schedule = aJson.optString("schedule");
        speaker.locations = aJson.optString("locations");
        speaker.category = aJson.optString("category");

        aResult.getSpeakerList().add(speaker);
    }

    /**
     * An agenda item's speakers arrive as one string and are stored exactly as sent, without being
     * split.
     */
    private void readAgenda(JSONObject aJson, ConferenceResponse.Result aResult) throws JSONException {
        ConferenceResponse.Agenda agenda = readConferenceItem(aJson, new ConferenceResponse.Agenda());
        agenda.speakers = aJson.optString("speakers");

        aResult.getAgendaList().add(agenda);
    }

    private void readLocalArea(JSONObject aJson, ConferenceResponse.Result aResult) throws JSONException {
        ConferenceResponse.ConferenceItem localArea = readConferenceItem(aJson, new ConferenceResponse.ConferenceItem());

        aResult.getLocalAreaList().add(localArea);
    }

    private void readNews(JSONObject aJson, ConferenceResponse.Result aResult) throws JSONException {
        ConferenceResponse.ConferenceItem news = readConferenceItem(aJson, new ConferenceResponse.ConferenceItem());

        aResult.getNewsList().add(news);
    }

    private void readUpdates(JSONObject aJson, ConferenceResponse.Result aResult) throws JSONException {
        ConferenceResponse.ConferenceItem updates = readConferenceItem(aJson, new ConferenceResponse.ConferenceItem());

        aResult.getUpdatesList().add(updates);
    }

    /**
     * The generic bound on readConferenceItem requires ScheduleVO to be a ConferenceItem subtype,
     * which lets it take the shared fields before its four schedule-specific strings are added.
     */
    private void readSchedule(JSONObject aJson, ConferenceResponse.Result aResult) throws JSONException {
        ScheduleVO schedule = readConferenceItem(aJson, new ScheduleVO());
        schedule.speakers = aJson.optString("speakers");
        schedule.email = aJson.optString("email");
        schedule.feedbackTitle = aJson.optString("feedbackTitle");
        schedule.feedbackText = aJson.optString("feedbackText");

        aResult.getScheduleList().add(schedule);
    }

    /**
     * The booth number is read from the all-lowercase key "boothnumber", while the Java field is
     * camel case.
     */
    private void readExhibitors(JSONObject aJson, ConferenceResponse.Result aResult) throws JSONException {
        ConferenceResponse.Exhibitor ex = readConferenceItem(aJson, new ConferenceResponse.Exhibitor());
        ex.map = aJson.optString("map");
        ex.bio = aJson.optString("bio");
        ex.boothNumber = aJson.optString("boothnumber");

        aResult.getExhibitors().add(ex);
    }

    private void readAboutItem(JSONObject aJson, ConferenceResponse.Result aResult) throws JSONException {
        ConferenceResponse.ConferenceItem ai = readConferenceItem(aJson, new ConferenceResponse.ConferenceItem());

        aResult.getAboutList().add(ai);
    }

    /**
     * Fills the fields shared by every module and returns the same instance with its concrete
     * type, so callers can set subtype fields without a cast. Every read uses an opt method, so
     * absent keys give defaults: 0 for sortOrder, 0L for moduleID, "" for strings and false for
     * update. isActive is numeric: {"isActive":1} gives true, while 0 or a missing key gives
     * false.
     */
    private <T extends ConferenceResponse.ConferenceItem> T readConferenceItem(JSONObject aJson, T aItem) throws JSONException {
        aItem.active = aJson.optInt("isActive") != 0;
        aItem.sortOrder = aJson.optInt("sortOrder");
        aItem.moduleId = aJson.optLong("moduleID");
        aItem.moduleName = aJson.optString("modulename");
        aItem.image = aJson.optString("image");
        aItem.pageId = aJson.optString("pageID");
        aItem.update = aJson.optBoolean("update");
        return aItem;
    }

    @Override
    protected String getMethodUrl() {
        return "conference/getconference";
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    /**
     * "success" is mandatory. The Result is attached before "result" is looked up, so a successful
     * reply without a "result" object still returns a non-null Result that is simply left
     * unfilled.
     */
    @Override
    protected ConferenceResponse parse(String aResponseBody) throws JSONException {
        ConferenceResponse response = new ConferenceResponse();
        JSONObject json = JSONObjectInstrumentation.init(aResponseBody);
        response.setSuccess(json.getBoolean("success"));

        if (response.isSuccess()) {
            ConferenceResponse.Result result = new ConferenceResponse.Result();
            response.setResult(result);

            json = json.optJSONObject("result");

            if (json != null) {
                // Items are appended in key-iteration order, not by sortOrder. sortOrder is only
                // stored on each item.
                Iterator<?> keys = json.keys();
                String key;
                while (keys.hasNext()) {
                    key = (String) keys.next();

                    // Keys are matched by prefix and tested in this order, and continue makes the
                    // first match win. For example, "speakers_3" goes to readSpeakers, while an
                    // unrecognised key such as "gallery" is skipped silently. Every matched key
                    // must hold a JSON object, because getJSONObject throws otherwise and aborts
                    // the whole parse.
                    if (key.startsWith("about")) {
                        readAboutItem(json.getJSONObject(key), result);
                        continue;
                    }

                    if (key.startsWith("exhibitors")) {
                        readExhibitors(json.getJSONObject(key), result);
                        continue;
                    }

                    if (key.startsWith("schedule")) {
                        readSchedule(json.getJSONObject(key), result);
                        continue;
                    }

                    if (key.startsWith("updates")) {
                        readUpdates(json.getJSONObject(key), result);
                        continue;
                    }

                    if (key.startsWith("news")) {
                        readNews(json.getJSONObject(key), result);
                        continue;
                    }

                    // These three prefixes contain a space and match the keys as the server spells
                    // them.
                    if (key.startsWith("local area")) {
                        readLocalArea(json.getJSONObject(key), result);
                        continue;
                    }

                    if (key.startsWith("agenda")) {
                        readAgenda(json.getJSONObject(key), result);
                        continue;
                    }

                    if (key.startsWith("speakers")) {
                        readSpeakers(json.getJSONObject(key), result);
                        continue;
                    }

                    if (key.startsWith("discussion")) {
                        readDiscussion(json.getJSONObject(key), result);
                        continue;
                    }

                    if (key.startsWith("url button")) {
                        readUrlButton(json.getJSONObject(key), result);
                        continue;
                    }

                    if (key.startsWith("resource module")) {
                        readResources(json.getJSONObject(key), result);
                        continue;
                    }

                    // The scalar keys below are matched exactly, not by prefix.
                    if (key.equals("conferenceUpdated")) {
                        try {
                            // A ParseException is rethrown as JSONException so that parse still
                            // declares a single exception type. The message includes the raw value
                            // and the pattern in use.
                            result.conferenceUpdated = mDateFormat.parse(json.getString(key));
                        } catch (ParseException e) {
                            String msg = "Unable to parse 'conferenceUpdated'" + json.getString(key) + " with current format: " + mDateFormat.toPattern();
                            throw new JSONException(msg);
                        }
                        continue;
                    }

                    if (key.equals("timestamp")) {
                        // These use get methods, so a present but non-numeric value throws
                        // JSONException and fails the whole parse.
                        result.timestamp = json.getLong("timestamp");
                        continue;
                    }

                    if (key.equals("tzOffset")) {
                        result.tzOffset = json.getInt("tzOffset");
                        continue;
                    }
                }
            }
        }
        return response;
    }
}
