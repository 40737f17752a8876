/*
 * Obtains a GCM registration id for the app, caches it in default shared preferences together with
 * the app's version code, and reports it to the back end when a login hash is stored. Each run of
 * onHandleIntent reuses the cached id unless the version code has changed, registers otherwise,
 * and then sends the token through sendGcmToken. Any failure in registering or sending leads to
 * scheduleReRegister, which sets a wake-up alarm that starts this same service again 30 seconds
 * later. A successful fresh registration cancels such an alarm through cancelScheduledReregister.
 */
package com.evrerix.conferenceconnector.gcm;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.evrerix.R;
import com.evrerix.conferenceconnector.CCCommonApplication;
import com.evrerix.conferenceconnector.api.request.RequestFactory;
import com.evrerix.conferenceconnector.api.request.door.AddDeviceTokenRequest;
import com.evrerix.conferenceconnector.api.request.door.SigninRequest;
import com.evrerix.conferenceconnector.api.response.BaseResponse;
import com.evrerix.conferenceconnector.api.response.SigninResponse;
import com.evrerix.conferenceconnector.config.AppConfig;

/**
 * Registers with google cloud messaging service when needed.
 * This worker is request-independent intended to run in background.
 */

public class GcmRegistrar extends IntentService {

    public static final String TAG = "com.evrerix.conferenceconnector.gcm";

    /**
     * Preference key for the cached registration id; getGcmId reads it and yields an empty string
     * until a registration has been stored.
     */
    public static final String KEY_GCM_ID = "gcm.id";
    /**
     * Preference key for the version code in effect when the cached id was stored; a mismatch
     * forces a new registration.
     */
    private static final String KEY_APP_VERSION = "app.version";

    public static String getGcmId(Context aContext) {
        return PreferenceManager.getDefaultSharedPreferences(aContext).getString(KEY_GCM_ID, "");
    }

    public GcmRegistrar() {
        super("gcm registrar");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // A missing entry reads as Integer.MIN_VALUE, which differs from a normal version code, so
        // a first run goes on to register.
        int registeredVersion = prefs.getInt(KEY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(this);

        String registrationId = "";
        // After an app update the cached id is ignored and registrationId stays empty, so the
        // branch below registers anew and overwrites the stored id.
        if (registeredVersion != currentVersion) {
            // the version has changed, means app updated, regid should be removed
        } else {
            // restore regid
            registrationId = prefs.getString(KEY_GCM_ID, "");
        }

        if (TextUtils.isEmpty(registrationId)) {
            try {
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
                registrationId = gcm.register(getString(R.string.gcm_project_id));

                // The id and version are stored before the token is sent, so if sending fails the
                // retry finds a cached id with a matching version and only resends the token.
                prefs.edit()
                        .putString(KEY_GCM_ID, registrationId)
                        .putInt(KEY_APP_VERSION, currentVersion)
                        .apply();

                sendGcmToken(registrationId);

                Log.v(TAG, "gcm registration completed: " + registrationId);

                //remove scheduled try somehow
                cancelScheduledReregister(this, (AlarmManager) getSystemService(ALARM_SERVICE));

            } catch (Exception e) {
                Log.e(TAG, "gcm registration failed", e);
                // The alarm restarts this service, which repeats the whole check from the cached
                // preferences.
                scheduleReRegister(getApplicationContext());
            }
        } else {
            // already registered

            try {
                // A cached token is sent again on every run that finds it.
                sendGcmToken(registrationId);
            } catch (Exception  e) {
                Log.e(TAG, "gcm registration failed", e);

                scheduleReRegister(getApplicationContext());
            }

            Log.v(TAG, "gcm id: " + registrationId);

        }
    }

    /**
     * Sends related request to back-end
     */
    private void sendGcmToken(String aId) throws Exception{
        CCCommonApplication app = (CCCommonApplication) getApplicationContext();
        // Without a stored login hash nothing is sent and no exception is raised, so the caller
        // treats the run as successful.
        if (!TextUtils.isEmpty(AppConfig.getLoginHash(app))) {
            // An expired login is renewed first with a sign-in request using the stored hash, and
            // the new login data is saved with the current guest flag; any exception from these
            // requests propagates to the caller, which schedules a retry.
            if (AppConfig.isLoginExpired(app)) {
                SigninRequest loginRequest = new SigninRequest(app.urlConfig());
                loginRequest.setHash(AppConfig.getLoginHash(this));
                SigninResponse signinResponse = loginRequest.loadDataFromNetwork();
                AppConfig.setLoginData(app, signinResponse.getResult(), AppConfig.isGuest(this));
            }

            AddDeviceTokenRequest addDeviceTokenRequest = RequestFactory.create(this, app.urlConfig(), AddDeviceTokenRequest.class);

            addDeviceTokenRequest.setDeviceToken(aId);
            // The sender id sent is the same project id used for registration.
            addDeviceTokenRequest.setSenderId(getString(R.string.gcm_project_id));

            BaseResponse baseResponse = addDeviceTokenRequest.loadDataFromNetwork();

            Log.v(TAG, "register push : " + baseResponse.toString());
        }
    }

    /**
     * Schedules future try of gcm registration.
     */
    private void scheduleReRegister(Context aContext) {
        // When push is off no retry is scheduled, so a failed run is not repeated.
        if (!AppConfig.isPushOn(aContext)) {
            Log.v(TAG, "push state is off, cancel schedule register");
            return;
        }

        AlarmManager aAlarms = (AlarmManager) aContext.getSystemService(ALARM_SERVICE);

        // Cancelling first and reusing the returned equal Intent with request code 0 leaves at
        // most one pending retry; each new failure moves the retry to 30 seconds from now.
        Intent aService = cancelScheduledReregister(aContext, aAlarms);
        // schedule new alarm
        PendingIntent aPending = PendingIntent.getService(aContext, 0, aService, 0);
        long futureInMillis = 30 * 1000;
        // ELAPSED_REALTIME_WAKEUP counts time since boot including sleep and wakes the device, so
        // the retry fires while it is asleep.
        aAlarms.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + futureInMillis, aPending);
        Log.v(TAG, "scheduled gcm registration try after 30s");
    }

    private Intent cancelScheduledReregister(Context aContext, AlarmManager aAlarms) {
        // Stop previous alarm if any
        // including flags to not create it if don't actually exists
        Intent aService = new Intent(aContext, GcmRegistrar.class);
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so nothing is created
        // just to be cancelled.
        PendingIntent aPending = PendingIntent.getService(aContext,
                0,
                aService,
                PendingIntent.FLAG_NO_CREATE);
        if (aPending != null) {
            aAlarms.cancel(aPending);
            // Cancelling the PendingIntent as well removes it from the system, so the next
            // getService call builds a fresh one.
            aPending.cancel();
        }
        return aService;
    }

    /**
     * Returns the installed versionCode; a NameNotFoundException is rethrown as an unchecked
     * RuntimeException, which onHandleIntent does not catch.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}
