/*
 * Service entry points for syncing one conference by its code. Both static helpers send an
 * explicit Intent with the same action and conference code to this class. The update helper also
 * sets update mode and passes the page ids to refresh. getUrlConfig gives the base ConferenceSync
 * the application's URL config.
 */
package com.evrerix.conferenceconnector;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evrerix.conferenceconnector.api.response.vo.UrlConfig;
import com.evrerix.conferenceconnector.sync.ConferenceSync;

import java.util.ArrayList;

public class PhoneConferenceSync extends ConferenceSync {

    public static void start(String aConferenceCode, Context aContext) {
        Log.v("com.evrerix.conferenceconnector.sync", "start sync conference: " + aConferenceCode);
        Intent intent = new Intent("com.evrerix.conferenceconnector.sync.start");
        intent.setClass(aContext, PhoneConferenceSync.class);
        intent.putExtra("conference.code", aConferenceCode);
        aContext.startService(intent);
    }

    public static void update(String aConferenceCode, Context aContext, ArrayList<String> aPageId) {
        Log.v("com.evrerix.conferenceconnector.sync", "start update conference: " + aConferenceCode);
        Intent intent = new Intent("com.evrerix.conferenceconnector.sync.start");
        intent.setClass(aContext, PhoneConferenceSync.class);
        intent.putExtra("conference.code", aConferenceCode);
        intent.putExtra("update.mode", true);
        intent.putStringArrayListExtra("page.ids", aPageId);
        aContext.startService(intent);
    }

    @Override
    protected UrlConfig getUrlConfig() {
        // This may be the empty placeholder while the config is still loading in the background.
        return CCApplication.instance().urlConfig();
    }
}
