/*
 * One news entry whose date string follows DATE_FORMAT, a 24-hour pattern.
 */
package com.evrerix.conferenceconnector.api.response.vo;

public class NewsItemVO {

    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";

    public String title;
    public String text;
    public String date;
    public String link;
}
