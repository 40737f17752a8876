/* Stand-in for the New Relic Android agent's JSONObjectInstrumentation: plain org.json calls,
 * with no timing or reporting. */
package com.newrelic.agent.android.instrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectInstrumentation {

    private JSONObjectInstrumentation() {
    }

    /**
     * Same as new JSONObject(aJson); text that is not a JSON object throws JSONException.
     */
    public static JSONObject init(String aJson) throws JSONException {
        return new JSONObject(aJson);
    }

    /**
     * Same as aJsonObject.toString().
     */
    public static String toString(JSONObject aJsonObject) {
        return aJsonObject.toString();
    }
}
