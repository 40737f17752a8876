package com.evrerix.conferenceconnector.config;

/**
 * Variant of using when switching between API servers
 */
public enum ApiConfig {

    // production server
    prod,
    // test server
    dev,
    development;

    /**
     * Fixed at compile time; only prod is selected here.
     */
    public static final ApiConfig current = prod;
}
