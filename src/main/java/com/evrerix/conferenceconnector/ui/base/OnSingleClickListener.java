/*
 * Guards onClick with a timestamp and passes only the first click of a quick burst on to
 * onSingleClick, which subclasses implement.
 */
package com.evrerix.conferenceconnector.ui.base;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that drops a repeat click arriving within MIN_CLICK_INTERVAL ms of the last one
 * it passed on, so a double tap does not run an action twice.
 */
public abstract class OnSingleClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL = 500;

    /**
     * Uptime of the last click passed on; 0 means none yet. Each instance keeps its own, so one
     * instance set on several views debounces them together.
     */
    private long mLastClickTime;

    public abstract void onSingleClick(View v);

    @Override
    public final void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        // Uptime, not wall time, so clock changes cannot block clicks. With the 500 ms gap, clicks
        // at 1000 and 1400 run once; a third at 1600 runs, as 600 ms have passed since 1000.
        if (mLastClickTime != 0 && now - mLastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        mLastClickTime = now;
        onSingleClick(v);
    }
}
