/*
 * Sends the user's locally recorded agenda changes to the server. start launches this
 * IntentService with an explicit intent. onHandleIntent reads unsent schedule events from the DAO
 * and issues a join request for each item with a non-zero agenda id, or a detach request
 * otherwise. It then marks as sent only the event ids whose request completed, so items whose
 * request threw stay unsent and are picked up by a later run.
 */
package com.evrerix.conferenceconnector.sync;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evrerix.conferenceconnector.CCCommonApplication;
import com.evrerix.conferenceconnector.api.request.RequestFactory;
import com.evrerix.conferenceconnector.api.request.conference.DetachEventRequest;
import com.evrerix.conferenceconnector.api.request.conference.JoinEventRequest;
import com.evrerix.conferenceconnector.api.response.BaseResponse;
import com.evrerix.conferenceconnector.config.AppConfig;
import com.evrerix.conferenceconnector.db.dao.ScheduleEventDao;
import com.evrerix.conferenceconnector.db.item.ScheduleEventItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Notifies server about calendar operations made on device
 * by user.
 */
public class AgendaSyncService extends IntentService {

    /**
     * The action string is set, but onHandleIntent does not read it; the explicit class alone
     * selects this service.
     */
    public static void start(Context aContext) {
        final Intent aSyncEvents = new Intent();
        aSyncEvents.setAction("com.evrerix.conferenceconnector.sync.events");
        aSyncEvents.setClass(aContext, AgendaSyncService.class);
        aContext.startService(aSyncEvents);
    }

    private static final String TAG = "com.evrerix.conferenceconnector.sync.agenda";

    public AgendaSyncService() {
        super("agenda-sync");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // With an expired login no requests are made, and every item stays unsent until a later
        // run.
        if (AppConfig.isLoginExpired(this)) {
            Log.v(TAG, "Login expired. Sync stopped");
            return;
        }

        CCCommonApplication aApp = (CCCommonApplication) getApplicationContext();

        ScheduleEventDao dao = aApp.dao().scheduleEvents();
        List<ScheduleEventItem> unsentEvents = dao.getUnsentEvents();

        // Collects ids of requests that succeeded; e.g. three unsent items with one failing
        // request yield two ids passed to markAsSent.
        List<String> sentEvents = new ArrayList<>();
        for (ScheduleEventItem aItem : unsentEvents) {
            // A null or zero agenda id selects the detach path; e.g. agendaId 5 joins the event,
            // while agendaId 0 or null detaches it.
            boolean isAdd = aItem.getAgendaId() != null && aItem.getAgendaId() != 0;
            if (isAdd) {
                JoinEventRequest aSync = RequestFactory.create(this, ((CCCommonApplication) getApplicationContext()).urlConfig(), JoinEventRequest.class);
                aSync.setEvent(aItem.getEventId());
                try {
                    BaseResponse aResponse = aSync.loadDataFromNetwork();
                    sentEvents.add(aItem.getEventId());
                    Log.v(TAG, "add agenda eventId=" + aItem.getEventId() + ", result: " + aResponse.toString());
                } catch (Exception e) {
                    // Failures are only logged, so the loop continues with the remaining items,
                    // and the failed item is not added to sentEvents.
                    Log.v(TAG, "Join event error with moduleId=" + aItem.getModuleId()
                            + "; eventId=" + aItem.getEventId(), e);
                }
            } else {
                DetachEventRequest aSync = RequestFactory.create(this, ((CCCommonApplication) getApplicationContext()).urlConfig(), DetachEventRequest.class);
                aSync.setEvent(aItem.getEventId());
                try {
                    BaseResponse aResponse = aSync.loadDataFromNetwork();
                    sentEvents.add(aItem.getEventId());
                    Log.v(TAG, "remove agenda eventId=" + aItem.getEventId() + ", result: " + aResponse.toString());
                } catch (Exception e) {
                    Log.v(TAG, "Detach event error with moduleId=" + aItem.getModuleId()
                            + "; eventId=" + aItem.getEventId(), e);
                }
            }
        }

        // An empty list skips the DAO call, as happens when there were no unsent events or every
        // request failed.
        if (sentEvents.size() > 0) {
            dao.markAsSent(sentEvents);
        }
    }
}
