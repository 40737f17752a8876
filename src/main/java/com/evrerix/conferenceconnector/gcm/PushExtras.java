/*
 * Intent action and extra key constants for push data: a refresh action plus message, post, page
 * and update id keys.
 */
package com.evrerix.conferenceconnector.gcm;

public class PushExtras {
    public static final String ACTION_REFRESH = "data.refresh";

    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_POST_ID = "postID";
    public static final String EXTRA_PAGE_ID = "pageID";
    public static final String EXTRA_UPDATE_ID = "updateID";
}
