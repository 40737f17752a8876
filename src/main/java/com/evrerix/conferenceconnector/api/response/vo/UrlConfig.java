/*
 * Holds a URI, a version number and an API string behind getters and setters. Jackson maps these
 * through the bean property names uri, version and api, and AppConfig saves the object as a JSON
 * string.
 */
package com.evrerix.conferenceconnector.api.response.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.text.MessageFormat;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UrlConfig {

    private String mUri;
    private long mVersion;
    private String mApi;

    public String getUri() {
        return mUri;
    }

    public void setUri(final String aUri) {
        mUri = aUri;
    }

    public long getVersion() {
        return mVersion;
    }

    public void setVersion(final long aVersion) {
        mVersion = aVersion;
    }

    public String getApi() {
        return mApi;
    }

    public void setApi(final String aApi) {
        mApi = aApi;
    }

    @Override
    public String toString() {
        // MessageFormat treats single quotes as escapes, so '{' gives a literal brace and '' gives
        // one quote. The version is formatted as a number with locale grouping, e.g.
        // urlconfig{uri='x', version=1,234, api='y'}.
        return MessageFormat.format("urlconfig'{'uri=''{0}'', version={1}, api=''{2}'''}'", mUri, mVersion,
                mApi);
    }
}
