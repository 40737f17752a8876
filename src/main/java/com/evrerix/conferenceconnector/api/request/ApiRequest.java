/*
 * Base for the app's REST calls run by RoboSpice. The constructor sets the retry policy, queues
 * the device parameter and sets headers. loadDataFromNetwork then sends the headers and, when body
 * parameters exist, one multipart part named data holding them as JSON. A status of 400 or more
 * routes the body through proceedServerError, which throws a ServerException unless the body
 * reports success true; any other body is decoded by parse into the result class. Subclasses
 * supply getMethod and getMethodUrl, and may override setupHeaders, buildUrl and parse.
 */
package com.evrerix.conferenceconnector.api.request;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.newrelic.agent.android.instrumentation.HttpInstrumentation;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.retry.DefaultRetryPolicy;
import com.evrerix.conferenceconnector.api.ServerException;
import com.evrerix.conferenceconnector.api.response.vo.TimeInfoVO;
import com.evrerix.conferenceconnector.api.response.vo.UrlConfig;
import com.evrerix.conferenceconnector.config.AppConfig;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiRequest<RESULT> extends SpiceRequest<RESULT> {
    private static final String LOG_TAG = "com.evrerix.conferenceconnector.api.request";
    /**
     * The same boundary goes into the Content-Type header and the body delimiters, so both stay in
     * step.
     */
    private final String REQUEST_BOUNDARY = "********";
    /**
     * Jackson mapper used to serialize array and object parameters into the JSON body.
     */
    public static final ObjectMapper sMapper = new ObjectMapper();
    // Make wrapper classes set - internal classes using to determine whether serialize
    // corresponding object to a string JSON or keep as a Java-object.
    private static final Set<Class<?>> WRAPPER_TYPES = getWrapperTypes();

    protected final UrlConfig mConfig;
    /**
     * Each parameter lands in exactly one of the two parameter maps, chosen in setParam by
     * getMethod.
     */
    private HashMap<String, Object> mPostParams = new HashMap<String, Object>();
    private HashMap<String, String> mUrlParams = new HashMap<String, String>();
    private HashMap<String, String> mHeaders = new HashMap<String, String>();

    private String mCacheKey;
    private long mCacheExpiryDuration;

    public ApiRequest(final Class<RESULT> clazz, final UrlConfig aConfig) {
        super(clazz);

        // RoboSpice retries up to 3 times, 30 s apart; the multiplier of 1 keeps the delay fixed.
        setRetryPolicy(new DefaultRetryPolicy(3, 30000L, 1f));
        mConfig = aConfig;
        // setParam and setupHeaders call overridable methods from this constructor, so a
        // subclass's getMethod and setupHeaders must not rely on the subclass's own fields, which
        // are not yet initialized here.
        setParam("device", "aPhone");
        setupHeaders();
    }

    private static Set<Class<?>> getWrapperTypes() {
        Set<Class<?>> ret = new HashSet<Class<?>>();
        ret.add(Boolean.class);
        ret.add(Character.class);
        ret.add(Byte.class);
        ret.add(Short.class);
        ret.add(Integer.class);
        ret.add(Long.class);
        ret.add(Float.class);
        ret.add(Double.class);
        ret.add(Void.class);
        return ret;
    }

    protected static void parseTimeInfo(final JSONObject aJson,
                                      final TimeInfoVO aResult) throws JSONException {
        // getLong and getInt throw JSONException when a key is missing or its value cannot be read
        // as a number.
        aResult.timestamp = aJson.getLong("timestamp");
        aResult.tzOffset = aJson.getInt("tzOffset");
    }

    protected void setupHeaders() {
        setHeader("Content-Type", "multipart/form-data; boundary=" + REQUEST_BOUNDARY);
    }

    public void setAuthorization(final String aToken) {
        setHeader("Authorization", aToken);
    }

    protected abstract HttpMethod getMethod();

    protected abstract String getMethodUrl();

    protected void setParam(final String aName, final Object aValue) {
        // POST and PUT keep the raw object for the JSON body. Any other method stores
        // String.valueOf for the query string, so a null value becomes the text null.
        if (HttpMethod.POST.equals(getMethod()) || HttpMethod.PUT.equals(getMethod())) {
            mPostParams.put(aName, aValue);
        } else {
            mUrlParams.put(aName, String.valueOf(aValue));
        }
    }

    public void setHeader(final String aName, final String aValue) {
        mHeaders.put(aName, aValue);
    }

    @Override
    public RESULT loadDataFromNetwork() throws Exception {
        final URL url = new URL(buildUrl());
        final HttpURLConnection conn = (HttpURLConnection) HttpInstrumentation.openConnection(url.openConnection());

        conn.setConnectTimeout(300000);
        conn.setReadTimeout(300000);
        conn.setDoInput(true);
        conn.setRequestMethod(getMethod().name());
        for (Map.Entry<String, String> entry : mHeaders.entrySet()) {
            conn.setRequestProperty(entry.getKey(), entry.getValue());
        }

        // Writing to the output stream opens the connection itself, so connect is called
        // explicitly only when there is no body.
        if (!mPostParams.isEmpty()) {
            final String json = buildEntityJson();
            conn.setDoOutput(true);
            final StringBuilder httpContent = new StringBuilder();
            final String lineEnd = "\r\n";
            final String twoHyphens = "--";
            // The part header declares a single form field named data. The JSON follows after a
            // blank line, and the closing boundary ends the body.
            httpContent.append(twoHyphens).append(REQUEST_BOUNDARY).append(lineEnd)
                    .append("Content-Disposition: form-data; name=\"").append("data").append("\";")
                    .append(lineEnd).append(lineEnd);
            final BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(conn
                    .getOutputStream()));
            writer.write(httpContent.toString());
            writer.write(json);
            writer.write(lineEnd);
            writer.write(twoHyphens + REQUEST_BOUNDARY + twoHyphens + lineEnd);
            writer.close();
        } else {
            conn.connect();
        }

        if (AppConfig.isDebug()) {
            Log.v(LOG_TAG, MessageFormat.format("Sending request: url={0}", url));
        }

        int responseCode;
        // If the first status read throws, the status is read once more; a second failure
        // propagates to RoboSpice.
        try {
            responseCode = conn.getResponseCode();
        } catch (IOException e) {
            responseCode = conn.getResponseCode();
        }

        final String contentEncoding = conn.getContentEncoding();
        // A Content-Encoding such as gzip makes either the error body or the normal body be
        // unzipped.
        final boolean isGzip = !TextUtils.isEmpty(contentEncoding) && contentEncoding.contains("gzip");
        String response;
        BufferedInputStream is = null;
        try {
            // Integer division flags any status of 400 or more: 404/400 is 1, while 304/400 is 0.
            final boolean isServerError = (responseCode / 400) > 0 || (responseCode / 500) > 0;
            if (isServerError) {
                InputStream es = conn.getErrorStream();
                if (isGzip) {
                    es = new GZIPInputStream(es);
                }
                is = new BufferedInputStream(es);
                //noinspection deprecation
                response = IOUtils.toString(is);
                if (AppConfig.isDebug()) {
                    Log.v(LOG_TAG, MessageFormat.format("Request failure: {0} url={1}", response, url));
                }
                // Returns normally only when the error body carries success true, and that body is
                // then parsed like a success.
                proceedServerError(response);
            } else {
                InputStream es = conn.getInputStream();
                if (isGzip) {
                    es = new GZIPInputStream(es);
                }
                is = new BufferedInputStream(es);
                // Success bodies are decoded as UTF-8, while the error branch above uses the
                // platform default charset.
                response = IOUtils.toString(is, "UTF-8");
            }

            if (AppConfig.isDebug()) {
                Log.v(LOG_TAG, MessageFormat.format("Successfully received response: url={0}", url));
                Log.v(LOG_TAG, MessageFormat.format("Response: {0}", response));
            }
        } finally {
            if (is != null) {
                is.close();
            }
        }
        conn.disconnect();

        return parse(response);
    }

    protected String buildUrl() {
        // Joins the base URI, the API path, v3/ and the method path as already-encoded segments,
        // then adds each query parameter with encoding.
        final Uri.Builder builder = Uri.parse(mConfig.getUri()).buildUpon()
                .appendEncodedPath(mConfig.getApi())
                .appendEncodedPath("v3/")
                .appendEncodedPath(getMethodUrl());
        for (Map.Entry<String, String> e : mUrlParams.entrySet() ) {
            builder.appendQueryParameter(e.getKey(), e.getValue());
        }
        return builder.toString();
    }

    private String buildEntityJson() throws JSONException, JsonProcessingException {
        final JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> e : mPostParams.entrySet()) {
            final Object value = e.getValue();
            // An array becomes a JSON string value, not a nested array: int[]{1,2} is sent as the
            // text [1,2].
            if (value != null && value.getClass().isArray()) {
                // arrays are sent as their JSON text
                final String str = sMapper.writeValueAsString(value);
                json.put(e.getKey(), str);
            } else if (value == null || value instanceof String || value.getClass().isEnum() ||
                    isWrapperType(value.getClass())) {
                // Strings, enums, boxed primitives and null go in directly; org.json drops the key
                // when the value is null.
                json.put(e.getKey(), e.getValue());
            } else {
                // Any other object is serialized by Jackson and reparsed as a nested JSON object,
                // so it must serialize to a JSON object; a value that yields a JSON array makes
                // the parse throw JSONException.
                String str = sMapper.writeValueAsString(value);
                json.put(e.getKey(), JSONObjectInstrumentation.init(str));
            }
        }
        return (json instanceof JSONObject) ?
                JSONObjectInstrumentation.toString(json) : json.toString();
    }

    private boolean isWrapperType(Class<?> clazz) {
        return WRAPPER_TYPES.contains(clazz);
    }

    protected void proceedServerError(final String aResponseBody)
            throws JSONException, ServerException {

        // A body with success false, an error description of Bad token and a code of 401 throws
        // ServerException with Bad token and 401. A body without success, or without an error
        // object, throws with the whole body as message and code 0. An error object lacking
        // description or code gives an empty message or code 0.
        final JSONObject json = JSONObjectInstrumentation.init(aResponseBody);
        String error = aResponseBody;
        int errorCode = 0;
        if (json.has("success")) {
            if (json.getBoolean("success")) {
                return;
            } else {
                final JSONObject errJson = json.optJSONObject("error");
                if (errJson != null) {
                    error = errJson.optString("description");
                    errorCode = errJson.optInt("code");
                }
            }
        }
        throw new ServerException(error, errorCode);
    }

	protected RESULT parse(final String aResponseBody) throws JSONException {
        // Jackson maps the whole body onto the request's result class; any read failure is
        // rethrown as JSONException carrying only the message.
        final ObjectMapper mapper = new ObjectMapper(new JsonFactory());
        try {
            return mapper.readValue(aResponseBody, getResultType());
        } catch (IOException e) {
            throw new JSONException(e.getMessage());
        }
    }

    public String getCacheKey() {
        return mCacheKey;
    }

    public void setCacheKey(final String aCacheKey) {
        mCacheKey = aCacheKey;
    }

    public long getCacheExpiryDuration() {
        return mCacheExpiryDuration;
    }

    public void setCacheExpiryDuration(final long aCacheExpiryDuration) {
        mCacheExpiryDuration = aCacheExpiryDuration;
    }
}
