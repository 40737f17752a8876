/*
 * Agenda response whose result holds the list parsed from the "events" key, each entry reduced to
 * its "eventID" string; getEventsIds flattens that list into plain ids for callers that need only
 * identifiers.
 */
package com.evrerix.conferenceconnector.api.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.evrerix.conferenceconnector.api.response.vo.TimeInfoVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AgendaResponse extends BaseResponse<AgendaResponse.Result> {

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Result extends TimeInfoVO {

        private List<EventId> mEventIdList;

        public List<EventId> getEvents() {
            return mEventIdList;
        }

        /**
         * Builds a new list of ids in the same order as the events, keeping duplicates; with no
         * events parsed it returns an immutable empty list, so callers must not add to it.
         * Example: events with ids "a" and "b" give ["a", "b"].
         */
        public List<String> getEventsIds() {
            List<String> eventIds;

            if (mEventIdList == null) {
                eventIds = Collections.emptyList();
            } else {
                eventIds = new ArrayList<>(mEventIdList.size());

                for (EventId e : mEventIdList) {
                    eventIds.add(e.eventId);
                }
            }

            return eventIds;
        }

        @JsonProperty("events")
        public void setEvents(List<EventId> aEventIdList) {
            mEventIdList = aEventIdList;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class EventId {

        @JsonProperty("eventID")
        public String eventId;
    }
}
