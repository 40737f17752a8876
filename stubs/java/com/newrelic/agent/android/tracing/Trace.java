/* Stand-in for the New Relic Android agent's Trace; it carries no data. */
package com.newrelic.agent.android.tracing;

public class Trace {
}
