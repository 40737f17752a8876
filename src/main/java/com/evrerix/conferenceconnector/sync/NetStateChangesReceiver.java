/*
 * Starts AgendaSyncService whenever a broadcast arrives while Wi-Fi, mobile or WiMAX networking is
 * available or connecting, so pending agenda changes are retried once the device may reach the
 * network.
 */
package com.evrerix.conferenceconnector.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetStateChangesReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        final NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        final NetworkInfo wiMAX = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);

        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;
        boolean haveConnectedWiMAX = false;

        // getNetworkInfo returns null for a network type the device lacks; isAvailable can be true
        // without a connection, so an available but unconnected network also triggers a sync
        // attempt.
        if (wifi != null)
            haveConnectedWifi = wifi.isAvailable() || wifi.isConnectedOrConnecting();
        if (mobile != null)
            haveConnectedMobile = mobile.isAvailable() || mobile.isConnectedOrConnecting();
        if (wiMAX != null)
            haveConnectedWiMAX = wiMAX.isAvailable() || wiMAX.isConnectedOrConnecting();


        if (haveConnectedWifi || haveConnectedMobile || haveConnectedWiMAX) {
            AgendaSyncService.start(context);
        }
    }
}
