/* Stand-in for Google Play Services' ConnectionResult: only the SUCCESS status code. */
package com.google.android.gms.common;

public class ConnectionResult {

    /**
     * Status code for services that are present and usable.
     */
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
