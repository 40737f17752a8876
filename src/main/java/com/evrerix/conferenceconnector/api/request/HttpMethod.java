/*
 * Lists the HTTP verbs; ApiRequest sends the name() as the request method.
 */
package com.evrerix.conferenceconnector.api.request;

public enum HttpMethod {
    GET, POST, HEAD, OPTIONS, PUT, DELETE, TRACE
}
