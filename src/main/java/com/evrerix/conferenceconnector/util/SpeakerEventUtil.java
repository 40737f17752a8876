/*
 * Builds SpeakerEventItem rows by pairing speakers with their schedule events from the DAO. The
 * single-speaker overload queries that speaker's events. The list overload fetches a map of all
 * events by speaker id once and looks up each given speaker in it. Both build each row through
 * getSpeakerEventItem, which copies times and event id from the event and name and id from the
 * speaker.
 */
package com.evrerix.conferenceconnector.util;

import com.evrerix.conferenceconnector.db.dao.DaoManager;
import com.evrerix.conferenceconnector.db.item.ScheduleEventItem;
import com.evrerix.conferenceconnector.db.item.SpeakerEventItem;
import com.evrerix.conferenceconnector.db.item.SpeakerItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SpeakerEventUtil {

    public static List<SpeakerEventItem> getSpeakerEvents(DaoManager aDaoManager, SpeakerItem aSpeaker) {
        List<ScheduleEventItem> result = aDaoManager.scheduleEvents().getSpeakerEvents(aSpeaker.getSpeakerId());
        List<SpeakerEventItem> events;
        // An empty query result returns an immutable empty list, so callers must not add to it.
        if (result.isEmpty()) {
            events = Collections.emptyList();
        } else {
            events = new ArrayList<>(result.size());
            for(ScheduleEventItem event: result) {
                events.add(getSpeakerEventItem(aSpeaker, event));
            }
        }
        return events;
    }

    private static SpeakerEventItem getSpeakerEventItem(SpeakerItem aSpeaker, ScheduleEventItem aScheduleEvent) {
        SpeakerEventItem event = new SpeakerEventItem();
        event.setEndTime(aScheduleEvent.getEndTime());
        event.setStartTime(aScheduleEvent.getStartTime());
        event.setEventId(aScheduleEvent.getEventId());
        event.setName(aSpeaker.getName());
        event.setSpeakerId(aSpeaker.getSpeakerId());
        return event;
    }

    public static List<SpeakerEventItem> getSpeakerEvents(DaoManager aDaoManager, List<SpeakerItem> aSpeakers) {
        // One bulk query serves every speaker. The output follows the order of aSpeakers, then the
        // order of each speaker's event list.
        Map<Integer, List<ScheduleEventItem>> items = aDaoManager.scheduleEvents().getSpeakerEvents();
        List<SpeakerEventItem> result = new ArrayList<>();
        for(SpeakerItem speaker: aSpeakers) {
            // The map keys are Integer, so the id is cast to int; a boxed Long would never equal
            // an Integer key.
            int speakerId = (int) speaker.getSpeakerId();
            if (items.containsKey(speakerId)) {
                List<ScheduleEventItem> events = items.get(speakerId);
                for (ScheduleEventItem event : events) {
                    result.add(getSpeakerEventItem(speaker, event));
                }
            }
        }
        return result;
    }
}
