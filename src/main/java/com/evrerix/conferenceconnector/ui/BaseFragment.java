/*
 * Base fragment that hands subclasses the hosting activity already cast to BaseActivity, and
 * reports to New Relic's ApplicationStateMonitor each time the fragment starts or stops.
 */
package com.evrerix.conferenceconnector.ui;

import android.app.Fragment;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

@Instrumented
public class BaseFragment extends Fragment implements TraceFieldInterface {

	/**
	 * Throws ClassCastException when the host is any other activity, and returns null while the
	 * fragment is detached.
	 */
	public BaseActivity getBaseActivity() {
		return (BaseActivity)getActivity();
	}

	@Override
	public void _nr_setTrace(Trace trace) {
		// The trace is not kept by this fragment.
	}
	
	@Override
	public void onStart() {
		super.onStart();
		ApplicationStateMonitor.getInstance().activityStarted();
	}

	@Override
	public void onStop() {
		super.onStop();
		ApplicationStateMonitor.getInstance().activityStopped();
	}
	
}
