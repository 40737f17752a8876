/*
 * Wraps one private SharedPreferences file that holds session, sign-in, branding, sync and
 * location settings, all read and written through static methods. Sign-in stores its time in
 * seconds together with a lease, so isLoginExpired can compare their sum with the clock. Logout
 * clears database tables first and the stored keys after. Each write uses apply, which updates
 * memory at once and writes to disk in the background. Doubles are kept as raw long bits, and the
 * URL config as a JSON string made by the shared Jackson mapper.
 */
package com.evrerix.conferenceconnector.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.evrerix.conferenceconnector.CCCommonApplication;
import com.evrerix.conferenceconnector.api.request.ApiRequest;
import com.evrerix.conferenceconnector.api.response.SigninResponse;
import com.evrerix.conferenceconnector.api.response.vo.UrlConfig;

import java.io.IOException;
import java.util.Collections;
import java.util.Set;

public class AppConfig {

    /**
     * These are the key names inside the preferences file; renaming one leaves values saved under
     * the old name unreachable.
     */
    public static final String KEY_API_TOKEN = "api.token";
    public static final String KEY_CONF_CODE = "conf.code";
    public static final String KEY_LAST_UPDATE = "last.update";
    public static final String KEY_LAST_SERVER_UPDATE = "last.server.update";
    public static final String KEY_IS_CANCEL_UPDATE = "cancel.update";
    public static final String KEY_LAST_LOGIN_TIME = "last.login";
    public static final String KEY_LEASE_TIME = "lease.time";
    public static final String KEY_PUSH_ON = "push.on";
    public static final String KEY_TIMEZONE = "timezone";
    public static final String KEY_USER_ID = "user.id";
    public static final String KEY_CONFERENCE_LAT = "conference.lat";
    public static final String KEY_CONFERENCE_LONG = "conference.long";
    public static final String KEY_BANNERS = "banners";
    public static final String KEY_MAIN_LOGO = "main.logo";
    public static final String KEY_MAIN_COLOR = "main.color";
    public static final String KEY_BACKGROUND = "background";
    public static final String KEY_IS_DEMO = "is.demo";
    public static final String KEY_SYNC_RUNNING = "conference.sync.running";
    public static final String KEY_HASH = "hash";
    public static final String KEY_IS_GUEST = "is.guest";
    /**
     * Private, so the URL config is only read and written as JSON through getUrlConfig and
     * writeUrlConfig.
     */
    private static final String KEY_URLCONFIG = "url.config";

    public static String getToken(Context aContext) {
        // Returns an empty string, never null, when no token is stored, including after a logout
        // has put null here.
        return prefs(aContext).getString(KEY_API_TOKEN, "");
    }

    public static void setToken(Context aContext, String aToken) {
        prefs(aContext).edit().putString(KEY_API_TOKEN, aToken).apply();
    }

    /**
     * The flag is persisted, so it outlives the process; a caller that sets it true has to set it
     * false again itself.
     */
    public static void setSyncRunning(Context aContext, boolean aIsRunning) {
        prefs(aContext).edit().putBoolean(KEY_SYNC_RUNNING, aIsRunning).apply();
    }

    public static boolean isSyncRunning(Context aContext) {
        return prefs(aContext).getBoolean(KEY_SYNC_RUNNING, false);
    }

    public static boolean isDebug() {
        return true;
    }

    public static String getLoginHash(final Context aContext) {
        // Null when no hash has been saved, or after either logout, because putting null removes
        // the key.
        return prefs(aContext).getString(KEY_HASH, null);
    }

    /**
     * Records the sign-in moment in seconds since the epoch along with the server's lease, so
     * isLoginExpired can add the two.
     */
    public static void setLoginData(Context aContext, SigninResponse.Result aResult, boolean aIsGuest) {
        SharedPreferences.Editor edit = prefs(aContext).edit()
                .putLong(KEY_LAST_LOGIN_TIME, (System.currentTimeMillis() / 1000))
                .putLong(KEY_LEASE_TIME, aResult.leaseTime)
                .putLong(KEY_USER_ID, aResult.userId)
                .putString(KEY_HASH, aResult.hash)
                .putBoolean(KEY_IS_GUEST, aIsGuest);
        edit.apply();
        // The token is saved in its own edit after the others, so the two applies are not a single
        // atomic change.
        setToken(aContext, aResult.token);
    }

    public static boolean isGuest(final Context aContext) {
        return prefs(aContext).getBoolean(KEY_IS_GUEST, false);
    }

    /**
     * Both stored values are treated as seconds, and their sum is turned into milliseconds before
     * comparing. Example: a login at 1000 s with a 3600 s lease counts as expired once the clock
     * passes 4,600,000 ms. With nothing stored, both are 0, so the login counts as expired.
     */
    public static boolean isLoginExpired(Context aContext) {
        long last = prefs(aContext).getLong(KEY_LAST_LOGIN_TIME, 0L);
        long lease = prefs(aContext).getLong(KEY_LEASE_TIME, 0L);
        return (last + lease) * 1000L < System.currentTimeMillis();
    }

    public static void setMainColor(Context aContext, String aColorString) {
        // Color.parseColor throws on an unknown string, and null fails too. Either way the catch
        // stores the fallback ARGB (255, 56, 75, 137), so "#FF0000" is saved as given while "#GG"
        // gets the fallback.
        try {
            prefs(aContext).edit().putInt(KEY_MAIN_COLOR, Color.parseColor(aColorString)).apply();
        } catch (Exception e) {
            prefs(aContext).edit().putInt(KEY_MAIN_COLOR, Color.argb(255, 56, 75, 137)).apply();
        }
    }

    public static int getMainColor(Context aContext) {
        // Uses the same fallback as setMainColor, so an unset color and a bad string read back the
        // same.
        return prefs(aContext).getInt(KEY_MAIN_COLOR, Color.argb(255, 56, 75, 137));
    }

    public static void setMainLogoUrl(Context aContext, String aUrl) {
        prefs(aContext).edit().putString(KEY_MAIN_LOGO, aUrl).apply();
    }

    public static String getMainLogoUrl(Context aContext) {
        return prefs(aContext).getString(KEY_MAIN_LOGO, null);
    }

    public static void setLoggedConferenceCode(Context aContext, String aCode) {
        // String.valueOf turns a null code into the text "null", so the getter then returns "null"
        // rather than null.
        prefs(aContext).edit().putString(KEY_CONF_CODE, String.valueOf(aCode)).apply();
    }

    public static String getLoggedConferenceCode(Context aContext) {
        return prefs(aContext).getString(KEY_CONF_CODE, null);
    }

    public static boolean isPushOn(Context aContext) {
        // Push counts as on when never set, and again after clearLoggedData removes the key.
        return prefs(aContext).getBoolean(KEY_PUSH_ON, true);
    }

    public static void setPushState(Context aContext, boolean isOn) {
        prefs(aContext).edit().putBoolean(KEY_PUSH_ON, isOn).apply();
    }

    public static void setTimezone(Context aContext, String aTimezone) {
        prefs(aContext).edit().putString(KEY_TIMEZONE, aTimezone).apply();
    }

    public static String getTimezone(Context aContext) {
        // Falls back to the id "UTC" when no time zone has been saved.
        return prefs(aContext).getString(KEY_TIMEZONE, "UTC");
    }

    public static void clearLoggedData(Context aContext) {
        // Resets the last-update time first, then resets session, branding and flags in one edit.
        clearAfterExpire(aContext);
        // Putting a null string removes that key, so getters fall back to their defaults. This
        // also clears the int main color, even though it is written with putString. Banners,
        // coordinates, the guest flag, the sync flag, the last server update and the URL config
        // are left as they were.
        SharedPreferences.Editor edit = prefs(aContext).edit()
                .putLong(KEY_USER_ID, 0L)
                .putLong(KEY_LAST_LOGIN_TIME, 0L)
                .putLong(KEY_LEASE_TIME, 0L)
                .putString(KEY_CONF_CODE, null)
                .putString(KEY_MAIN_COLOR, null)
                .putString(KEY_MAIN_LOGO, null)
                .putString(KEY_API_TOKEN, null)
                .putBoolean(KEY_IS_CANCEL_UPDATE, false)
                .putBoolean(KEY_IS_DEMO, false)
                .putString(KEY_HASH, null)
                .putString(KEY_BACKGROUND, null);
        // These are removed rather than set, so isPushOn returns true and getTimezone returns
        // "UTC" again.
        edit.remove(KEY_PUSH_ON);
        edit.remove(KEY_TIMEZONE);
        edit.apply();
    }

    public static void clearAfterExpire(Context aContext) {
        // Resets only the last-update key to 0; session and branding keys are not touched.
        SharedPreferences.Editor edit = prefs(aContext).edit()
                .putLong(KEY_LAST_UPDATE, 0L);
        edit.apply();
    }

    /**
     * The database rows go first because deleteConference needs the stored conference code, which
     * clearLoggedData removes afterwards.
     */
    public static void doLogout(CCCommonApplication aApplication) {
        aApplication.dao().recentEvent().deleteAll();
        aApplication.dao().scheduleEvents().deleteAll();
        aApplication.dao().deleteConference(AppConfig.getLoggedConferenceCode(aApplication));
        AppConfig.clearLoggedData(aApplication);
    }

    public static void doGuestLogout(CCCommonApplication aApplication) {

        // Unlike doLogout, this leaves the database, conference code, branding, push and time zone
        // in place. It also resets the guest flag, which clearLoggedData does not touch.
        SharedPreferences.Editor edit = prefs(aApplication).edit()
                .putLong(KEY_USER_ID, 0L)
                .putLong(KEY_LAST_LOGIN_TIME, 0L)
                .putLong(KEY_LEASE_TIME, 0L)
                .putString(KEY_API_TOKEN, null)
                .putString(KEY_HASH, null)
                .putBoolean(KEY_IS_GUEST, false)
                .putBoolean(KEY_IS_CANCEL_UPDATE, false)
                .putLong(KEY_LAST_UPDATE, 0L)
                .putBoolean(KEY_IS_DEMO, false);
        edit.apply();
    }

    public static void setCancelUpdate(Context aContext, boolean aUpdate) {
        prefs(aContext).edit().putBoolean(KEY_IS_CANCEL_UPDATE, aUpdate).apply();
    }

    public static boolean getCancelUpdate(Context aContext) {
        return prefs(aContext).getBoolean(AppConfig.KEY_IS_CANCEL_UPDATE, false);
    }

    public static long getLastServerUpdate(Context aContext) {
        // Returns 0 when never set; neither logout path changes this key.
        return prefs(aContext).getLong(KEY_LAST_SERVER_UPDATE, 0L);
    }

    public static void setLastServerUpdate(Context aContext, long aLastUpdateInMils) {
        prefs(aContext).edit().putLong(KEY_LAST_SERVER_UPDATE, aLastUpdateInMils).apply();
    }

    public static void setConferenceLat(Context aContext, double aLat) {
        // Goes through putDouble, which stores the double's bit pattern as a long.
        putDouble(aContext, KEY_CONFERENCE_LAT, aLat);
    }

    public static void setConferenceLong(Context aContext, double aLong) {
        putDouble(aContext, KEY_CONFERENCE_LONG, aLong);
    }

    public static double getConferenceLat(Context aContext) {
        // Returns 0.0 when no coordinate has been stored.
        return getDouble(aContext, KEY_CONFERENCE_LAT, 0D);
    }

    public static double getConferenceLong(Context aContext) {
        return getDouble(aContext, KEY_CONFERENCE_LONG, 0D);
    }

    public static long getUserId(Context aContext) {
        // 0 means no signed-in user; both logout paths write 0 here.
        return prefs(aContext).getLong(KEY_USER_ID, 0L);
    }

    public static void setBanners(Context aContext, Set<String> aBannersSet) {
        prefs(aContext).edit()
                .putStringSet(KEY_BANNERS, aBannersSet)
                .apply();
    }

    public static Set<String> getBanners(Context aContext) {
        // Returns an empty set when nothing is stored. The Android docs say the returned set must
        // not be modified, so callers should copy it before changing it.
        return prefs(aContext).getStringSet(KEY_BANNERS, Collections.<String>emptySet());
    }

    private static SharedPreferences prefs(Context aContext) {
        // Every accessor opens the same file in private mode; Android caches the instance per
        // name, so repeated lookups return the same object.
        return aContext.getSharedPreferences("com.evrerix.conferenceconnector.app", Context.MODE_PRIVATE);
    }

    private static void putDouble(Context aContext, String key, double value) {
        // doubleToRawLongBits keeps the exact bits, so a value such as 40.7128 reads back
        // unchanged.
        prefs(aContext).edit().putLong(key, Double.doubleToRawLongBits(value)).apply();
    }

    private static double getDouble(Context aContext, String key, double defaultValue) {
        // The default is encoded the same way and decoded again, so a missing key yields
        // defaultValue itself.
        return Double.longBitsToDouble(prefs(aContext).getLong(key, Double.doubleToLongBits(defaultValue)));
    }

    public static boolean isDemoLogin(Context aContext) {
        return prefs(aContext).getBoolean(AppConfig.KEY_IS_DEMO, false);
    }

    public static void setDemoLogin(Context aContext, boolean isDemo) {
        prefs(aContext).edit().putBoolean(AppConfig.KEY_IS_DEMO, isDemo).apply();
    }

    public static boolean isSavedUserId(Context aContext, String aUserId) {
        // The user id itself is the key, so these flags share the file with the named keys and
        // survive both logouts. An id must never equal one of the KEY_ names.
        return prefs(aContext).getBoolean(aUserId, false);
    }

    public static void saveUserId(Context aContext, String aUserId) {
        prefs(aContext).edit().putBoolean(aUserId, true).apply();
    }

    public static void setBackground(Context aContext, String aBackground) {
        prefs(aContext).edit().putString(KEY_BACKGROUND, aBackground).apply();
    }

    public static String getBackground(Context aContext) {
        return prefs(aContext).getString(KEY_BACKGROUND, null);
    }

    public static UrlConfig getUrlConfig(Context aContext) {

        // Missing or empty JSON returns null at once.
        String config = prefs(aContext).getString(KEY_URLCONFIG, "");
        UrlConfig urlConfig = null;
        if (TextUtils.isEmpty(config)) {
            return null;
        }
        try {
            // Jackson fills the object through the setters and ignores unknown keys. A parse error
            // is printed and leaves urlConfig null, so callers must handle null in both cases.
            urlConfig = ApiRequest.sMapper.readValue(config, UrlConfig.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return urlConfig;
    }

    public static void writeUrlConfig(UrlConfig aUrlConfig, Context aContext) {
        try {
            // Written through the getters as a JSON object with uri, version and api keys. A null
            // config is stored as the text null, which reads back as null. If serializing fails,
            // nothing is written and the old value stays.
            prefs(aContext).edit().putString(KEY_URLCONFIG, ApiRequest.sMapper.writeValueAsString(aUrlConfig)).apply();
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }
}
