/*
 * Runs a Google Places text search around a point and turns each entry of the results array into a
 * Place, collected in a Result. The Builder formats latitude, longitude, radius and query into the
 * URL and passes it to the package-private constructor. loadDataFromNetwork then fetches and maps
 * that URL. A non-200 status or a missing results array yields a Result with an empty places
 * array.
 */
package com.evrerix.conferenceconnector.api.request;

import com.newrelic.agent.android.instrumentation.HttpInstrumentation;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.octo.android.robospice.request.SpiceRequest;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class PlacesRequest extends SpiceRequest<PlacesRequest.Result> {
	private static final String URL_FORMAT = "https://maps.googleapis.com/maps/api/place/textsearch/json?key=YOUR_API_KEY&results=20&location=%f,%f&radius=%d&query=%s&sensor=false";

    private final String mUrl;

	PlacesRequest(final String aUrl) {
		super(Result.class);
        mUrl = aUrl;
	}

	@Override
	public Result loadDataFromNetwork() throws Exception {
		final URL url = new URL(mUrl);
		final HttpURLConnection conn = (HttpURLConnection) HttpInstrumentation.openConnection(url.openConnection());

		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		conn.setRequestMethod("GET");
		conn.connect();

		final Result result  = new Result();

		// Only a 200 status is read, and the body is decoded with the platform default charset.
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            //noinspection deprecation
			final String response = IOUtils.toString(conn.getInputStream());
			final JSONObject json = JSONObjectInstrumentation.init(response);
			final JSONArray results = json.optJSONArray("results");
			if (results != null) {
				// The array is sized from the results length, so every slot is filled; an entry
				// that is not a JSON object makes getJSONObject throw.
				final Place[] places = new Place[results.length()];
				for(int i = 0; i < results.length(); i++) {
					final JSONObject placeJson = results.getJSONObject(i);
					final Place place = new Place();
					place.address = placeJson.optString("formatted_address");
					place.icon = placeJson.optString("icon");
					place.name = placeJson.optString("name");
					// A missing rating gives NaN from optDouble, which the cast keeps as
					// Float.NaN.
					place.rating = (float) placeJson.optDouble("rating");
					place.reference = placeJson.optString("reference");
					// Without geometry or location, latitude and longitude stay 0.0.
					final JSONObject geometry = placeJson.optJSONObject("geometry");
					if (geometry != null) {
						final JSONObject location = geometry.optJSONObject("location");
						if (location != null) {
							place.latitude = location.optDouble("lat");
							place.longitude = location.optDouble("lng");
						}
					}
					places[i] = place;
				}
				result.places = places;
				conn.disconnect();
				return result;
			}
		}

		conn.disconnect();
		return result;
	}
	
	public static class Result {
		/**
		 * Starts as an empty array, so callers see no places rather than null when nothing was
		 * parsed.
		 */
		public Place[] places = new Place[0];
	}

	public static class Place {
		public String name;
		public String address;
		public String icon;
		public double latitude;
		public double longitude;
		public float rating;
		public String reference;
        public String phone;
	}

	/**
	 * Unset numbers format as 0, and an unset query formats as the text null.
	 */
	public static class Builder {
		private double latitude;
		private double longitude;
		private int radius;
		private String query;

		public void setLatitude(double aLatitude) {
			this.latitude = aLatitude;
		}

		public void setLongitude(double aLongitude) {
			this.longitude = aLongitude;
		}

		public void setRadius(int aRadius) {
			this.radius = aRadius;
		}

		public void setQuery(String aQuery) {
			this.query = aQuery;
		}

		public PlacesRequest build() {
			// Locale.US keeps a dot as the %f decimal separator, so a latitude of 52.5 becomes
			// 52.500000 rather than 52,500000.
			final String url = String.format(Locale.US, URL_FORMAT, latitude, longitude, radius, query);
			return new PlacesRequest(url);
		}
	}
}
