/*
 * A named color filter whose color is kept as a string.
 */
package com.evrerix.conferenceconnector.api.response.vo.schedule;

public class ColorFilterVO {

    public String id;
    public String name;
    public String color;
}
