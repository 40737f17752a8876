/*
 * A filter option with an id, a name and a default flag.
 */
package com.evrerix.conferenceconnector.api.response.vo.schedule;

public class FilterVO {

    public String id;
    public String name;
    public boolean isDefault;

}
