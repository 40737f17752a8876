/* Stand-in for Crashlytics 1.x: start() only keeps the call working; crashes are not reported. */
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {

    private Crashlytics() {
    }

    /**
     * Does nothing.
     */
    public static void start(Context aContext) {
    }
}
