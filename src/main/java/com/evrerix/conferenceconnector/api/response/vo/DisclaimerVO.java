/*
 * Holds one disclaimer entry: numeric id, title, body text and an order number.
 */
package com.evrerix.conferenceconnector.api.response.vo;

import java.io.Serializable;

public class DisclaimerVO implements Serializable {

    public int disclaimerID;
    public String title;
    public String text;
    public int order;
}
