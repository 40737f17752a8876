/* Stand-in for the New Relic Android agent's ApplicationStateMonitor: a single instance whose
 * start and stop notifications do nothing. */
package com.newrelic.agent.android.background;

public class ApplicationStateMonitor {

    private static final ApplicationStateMonitor sInstance = new ApplicationStateMonitor();

    private ApplicationStateMonitor() {
    }

    /**
     * Always returns the same instance.
     */
    public static ApplicationStateMonitor getInstance() {
        return sInstance;
    }

    /**
     * Does nothing.
     */
    public void activityStarted() {
    }

    /**
     * Does nothing.
     */
    public void activityStopped() {
    }
}
