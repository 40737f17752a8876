/*
 * Shared parent for list requests. It adds paging and since-time parameters on top of
 * TokenRequest, while subclasses supply the endpoint, the HTTP method and any custom parsing.
 */
package com.evrerix.conferenceconnector.api.request.conference;

import com.evrerix.conferenceconnector.api.request.TokenRequest;
import com.evrerix.conferenceconnector.api.response.vo.UrlConfig;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Base class for list requests.
 * It contains setters for pagination (pageID) and the last update time (updated).
 */
abstract class ListRequest<T> extends TokenRequest<T> {

    public ListRequest(Class<T> clazz, UrlConfig aConfig) {
        super(clazz, aConfig);
    }

    /**
     * Converts the text with Long.valueOf before storing it, so pageID goes out as a number; null
     * or non-numeric text throws NumberFormatException here.
     */
    public void setPageId(String aPageId) {
        setParam("pageID", Long.valueOf(aPageId));
    }

    public void setPageId(long aPageId) {
        setParam("pageID", aPageId);
    }

    public void setUpdated(Date aUpdated) {
        // The pattern gives local time with a numeric offset, so 14:05:09 in UTC+2 ends in
        // T14:05:09+0200. A new formatter is built on each call, so no SimpleDateFormat, which is
        // not thread-safe, is shared.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        setParam("updated", sdf.format(aUpdated));
    }
}
