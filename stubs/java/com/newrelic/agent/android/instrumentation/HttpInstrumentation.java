/* Stand-in for the New Relic Android agent's HttpInstrumentation: the connection is handed back
 * unwrapped, so nothing is measured. */
package com.newrelic.agent.android.instrumentation;

import java.net.URLConnection;

public class HttpInstrumentation {

    private HttpInstrumentation() {
    }

    /**
     * Returns aConnection itself.
     */
    public static URLConnection openConnection(URLConnection aConnection) {
        return aConnection;
    }
}
