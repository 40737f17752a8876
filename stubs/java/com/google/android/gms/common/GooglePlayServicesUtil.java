/* Stand-in for Google Play Services' GooglePlayServicesUtil: the stand-in services are always
 * present, and an error dialog is a plain AlertDialog. */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    /**
     * Always ConnectionResult.SUCCESS.
     */
    public static int isGooglePlayServicesAvailable(Context aContext) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * True for any code other than ConnectionResult.SUCCESS.
     */
    public static boolean isUserRecoverableError(int aErrorCode) {
        // Play Services answers true only for a few codes, such as a missing or outdated services
        // app; here every failure counts.
        return aErrorCode != ConnectionResult.SUCCESS;
    }

    /**
     * Returns a dialog telling the user Google Play services are unavailable, or null for
     * ConnectionResult.SUCCESS. aRequestCode is not used.
     */
    public static Dialog getErrorDialog(int aErrorCode, Activity aActivity, int aRequestCode) {
        if (aErrorCode == ConnectionResult.SUCCESS) {
            return null;
        }
        return new AlertDialog.Builder(aActivity)
                .setMessage("Google Play services are not available (error " + aErrorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
