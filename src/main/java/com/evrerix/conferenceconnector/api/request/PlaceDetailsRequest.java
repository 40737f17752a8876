/*
 * Looks up one place's details from the Google Places details service by its reference and maps
 * the JSON result into a PlacesRequest.Place. Any status other than 200 yields null. A 200 whose
 * result is missing or has no geometry yields a Place with every field at its default.
 */
package com.evrerix.conferenceconnector.api.request;

import com.newrelic.agent.android.instrumentation.HttpInstrumentation;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.octo.android.robospice.request.SpiceRequest;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class PlaceDetailsRequest extends SpiceRequest<PlacesRequest.Place> {
    private static final String URL_FORMAT = "https://maps.googleapis.com/maps/api/place/details/json?key=YOUR_API_KEY&sensor=false&reference=%s";

    private final String mUrl;

    public PlaceDetailsRequest(final String aReference) {
        super(PlacesRequest.Place.class);
        mUrl = String.format(Locale.US, URL_FORMAT, aReference);
    }

    @Override
    public PlacesRequest.Place loadDataFromNetwork() throws Exception {
        final URL url = new URL(mUrl);
        final HttpURLConnection conn = (HttpURLConnection) HttpInstrumentation.openConnection(url.openConnection());

        conn.setConnectTimeout(10000);
        conn.setReadTimeout(30000);
        conn.setRequestMethod("GET");
        conn.connect();

        PlacesRequest.Place place = null;

        // Only a 200 status is read, and the body is decoded with the platform default charset.
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            //noinspection deprecation
            final String response = IOUtils.toString(conn.getInputStream());
            final JSONObject json = JSONObjectInstrumentation.init(response);

            place = new PlacesRequest.Place();
            final JSONObject placeJson = json.optJSONObject("result");
            // The geometry key is the test for a real result; without it, strings stay null and
            // coordinates stay 0.0.
            if (placeJson != null && placeJson.has("geometry")) { // check for valid result
                place.address = placeJson.optString("formatted_address");
                place.icon = placeJson.optString("icon");
                place.name = placeJson.optString("name");
                // optDouble returns NaN when rating is missing, so the cast leaves rating as
                // Float.NaN rather than 0.
                place.rating = (float) placeJson.optDouble("rating");
                place.reference = placeJson.optString("reference");
                final JSONObject geometry = placeJson.optJSONObject("geometry");
                if (geometry != null) {
                    final JSONObject location = geometry.optJSONObject("location");
                    if (location != null) {
                        place.latitude = location.optDouble("lat");
                        place.longitude = location.optDouble("lng");
                    }
                }
                // An absent phone number becomes an empty string, as with the other optString
                // fields.
                place.phone = placeJson.optString("international_phone_number");
            }
        }

        conn.disconnect();
        return place;
    }

}
