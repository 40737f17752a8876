/*
 * Turns each received broadcast into a start of GcmIntentService inside this app, passing the same
 * intent with its extras on.
 */
package com.evrerix.conferenceconnector.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives push messages and hands them to GcmIntentService, holding a wake lock until the service
 * calls completeWakefulIntent.
 */
public class GcmReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context aContext, Intent aIntent) {
        // Built from this app's own package name, so the intent can only reach this app's service.
        ComponentName service = new ComponentName(aContext.getPackageName(), GcmIntentService.class.getName());
        startWakefulService(aContext, aIntent.setComponent(service));
        // Reports success back to the sender when the broadcast is ordered.
        setResultCode(Activity.RESULT_OK);
    }
}
