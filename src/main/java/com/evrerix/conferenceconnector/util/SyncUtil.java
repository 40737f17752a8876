/*
 * Asks the server whether a conference changed since the locally stored last-updated time and
 * reports the answer through CheckUpdatesCallback. checkUpdates sends a GetConferenceRequest
 * through the activity and decides an overall updated flag from timestamps. It also collects the
 * page ids of every item flagged update across the response's item lists. On success the server's
 * conference time is saved in AppConfig for the next check. On network or server errors the
 * callback gets false and a null id list.
 */
package com.evrerix.conferenceconnector.util;

import com.evrerix.conferenceconnector.CCCommonApplication;
import com.evrerix.conferenceconnector.api.listener.SimpleResponseListener;
import com.evrerix.conferenceconnector.api.request.RequestFactory;
import com.evrerix.conferenceconnector.api.request.conference.GetConferenceRequest;
import com.evrerix.conferenceconnector.api.response.ConferenceResponse;
import com.evrerix.conferenceconnector.config.AppConfig;
import com.evrerix.conferenceconnector.ui.BaseActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SyncUtil {

    /**
     * aUpdatedPageIds is null after a failure and a possibly empty list after success.
     */
    public interface CheckUpdatesCallback {
        void onComplete(String aConferenceCode, boolean aIsUpdated, ArrayList<String> aUpdatedPageIds);
    }

    public static void checkUpdates(final String aConferenceCode, final BaseActivity aContext, final CheckUpdatesCallback aCallback, boolean aIsRefresh) {
        final CCCommonApplication application = (CCCommonApplication)aContext.getApplicationContext();
        final Date confLastUpdated = application.dao().lastUpdated().getLastUpdated(aConferenceCode, null);

        GetConferenceRequest request = RequestFactory.create(aContext, application.urlConfig(),
                GetConferenceRequest.class);
        request.setLastUpdated(confLastUpdated);
        aContext.send(request, new SimpleResponseListener<ConferenceResponse>() {
            @Override
            public void onSuccess(ConferenceResponse aResult) {
                ConferenceResponse.Result result = aResult.getResult();
                boolean isUpdated = false;
                // With a stored time, the conference counts as updated only when that time is
                // positive and older than the server's. For example, stored 1000 against server
                // 2000 gives true, while stored 0 gives false. With no stored time the result is
                // false, so a first load is not reported as an update.
                if(confLastUpdated != null) {
                    long lastUpdate = confLastUpdated.getTime();
                    if(lastUpdate > 0 && lastUpdate < result.conferenceUpdated.getTime()) {
                        isUpdated = true;
                    }
                } else {
                    isUpdated = false;
                }
                // On a non-refresh call with the cancel-update setting on, the flag is decided
                // again by comparing the server time with the server time saved at the end of the
                // previous successful check.
                if (!aIsRefresh && AppConfig.getCancelUpdate(aContext)) {
                    if (result.conferenceUpdated.getTime() > AppConfig.getLastServerUpdate(aContext)) {
                        isUpdated = true;
                    } else {
                        isUpdated = false;
                    }
                }
                // The lists are scanned in this order, so ids are appended in it and may repeat if
                // a page appears in more than one list.
                ArrayList<String> updatedPageId = new ArrayList<String>();

                checkConferenceItemState(result.getAboutList(), updatedPageId);
                checkConferenceItemState(result.getNewsList(), updatedPageId);
                checkConferenceItemState(result.getUpdatesList(), updatedPageId);
                checkConferenceItemState(result.getLocalAreaList(), updatedPageId);
                checkConferenceItemState(result.getSpeakerList(), updatedPageId);
                checkConferenceItemState(result.getAgendaList(), updatedPageId);
                checkConferenceItemState(result.getExhibitors(), updatedPageId);
                checkConferenceItemState(result.getScheduleList(), updatedPageId);
                checkConferenceItemState(result.getDiscussionList(), updatedPageId);
                checkConferenceItemState(result.getResourcesList(), updatedPageId);


                checkConferenceItemState(result.getUrlButtonsList(), updatedPageId);

                // The callback runs before the new server time is saved, so AppConfig still holds
                // the previous value during onComplete.
                aCallback.onComplete(aConferenceCode, isUpdated, updatedPageId);
                AppConfig.setLastServerUpdate(aContext, result.conferenceUpdated.getTime());
            }

            @Override
            public void onNetworkError(Throwable e) {
                aCallback.onComplete(aConferenceCode, false, null);
            }

            @Override
            public void onServerError(String aErrorMessage, int aCode) {
                aCallback.onComplete(aConferenceCode, false, null);
            }
        });
    }

    /**
     * Every list passed in must be non-null, since the loop iterates it directly.
     */
    private static void checkConferenceItemState(List<? extends ConferenceResponse.ConferenceItem> aItems, List<String> aUpdatedPageId) {
        for(ConferenceResponse.ConferenceItem item: aItems) {
            if(item.update) {
                aUpdatedPageId.add(item.pageId);
            }
        }
    }
}
