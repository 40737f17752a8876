/* Stand-in for the New Relic Android agent's TraceFieldInterface, which instrumented classes
 * implement to receive the current trace. */
package com.newrelic.agent.android.api.v2;

import com.newrelic.agent.android.tracing.Trace;

public interface TraceFieldInterface {

    /**
     * Hands the implementer the trace it runs under; nothing calls this in the stand-in.
     */
    void _nr_setTrace(Trace aTrace);
}
