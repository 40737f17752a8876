/*
 * A field entry with an id, a type id, a name and a value, all strings.
 */
package com.evrerix.conferenceconnector.api.response.vo.schedule;

public class FieldVO {

    public String id;
    public String typeId;
    public String name;
    public String value;

}
