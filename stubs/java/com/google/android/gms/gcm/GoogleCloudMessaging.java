/* Stand-in for Google Play Services' GoogleCloudMessaging: registration ids are made and kept on
 * the device, and message types are read from the intent the way GCM delivers them. */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    /**
     * Message type of a normal data message.
     */
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    /**
     * SharedPreferences file holding one registration id per sender id.
     */
    private static final String PREFERENCES_NAME = "gcm.standin";

    private static final String EXTRA_MESSAGE_TYPE = "message_type";

    private final Context mContext;

    private GoogleCloudMessaging(Context aContext) {
        mContext = aContext.getApplicationContext() != null ? aContext.getApplicationContext() : aContext;
    }

    /**
     * Returns an instance bound to the application context of aContext.
     */
    public static GoogleCloudMessaging getInstance(Context aContext) {
        // Play Services returns one shared instance; here each call makes a new one.
        return new GoogleCloudMessaging(aContext);
    }

    /**
     * Returns this install's registration id for the given senders. The id is made once from a
     * random UUID and stored under the sender ids, so the same install and senders always get the
     * same id. Throws IOException when no sender id is given.
     */
    public String register(String... aSenderIds) throws IOException {
        if (aSenderIds == null || aSenderIds.length == 0) {
            throw new IOException("no sender id given");
        }
        String key = String.join(",", aSenderIds);
        synchronized (GoogleCloudMessaging.class) {
            SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            String registrationId = preferences.getString(key, null);
            if (registrationId == null) {
                // Play Services asks the GCM servers for the id and can fail offline; here it is
                // made locally.
                registrationId = UUID.randomUUID().toString();
                preferences.edit().putString(key, registrationId).commit();
            }
            return registrationId;
        }
    }

    /**
     * Returns the intent's "message_type" extra, or MESSAGE_TYPE_MESSAGE when it has none.
     */
    public String getMessageType(Intent aIntent) {
        String messageType = aIntent.getStringExtra(EXTRA_MESSAGE_TYPE);
        return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
    }
}
