/*
 * Holds one field of a schedule event: its id, name, type id and value, tied to an event by a
 * string event id rather than by an object reference. All five values are strings kept as given,
 * and the type id is not checked against the value.
 */
package com.evrerix.conferenceconnector.db.item;

import com.evrerix.conferenceconnector.db.EModuleType;
import com.evrerix.conferenceconnector.db.ModuleItem;

/**
 * Events fields module item
 */
public class ScheduleEventFieldItem extends ModuleItem {

    private String mFieldId;
    private String mName;
    private String mTypeId;
    private String mValue;
    /**
     * String id of the event this field belongs to; nothing here checks that such an event exists.
     */
    private String mEventId;

    public ScheduleEventFieldItem() {
        super( EModuleType.SCHEDULE );

    }

    /**
     * @return field's id
     */
    public String getFieldId() {
        return mFieldId;
    }

    public void setFieldId( String aFieldId ) {
        this.mFieldId = aFieldId;
    }

    /**
     * @return field name
     */
    public String getName() {
        return mName;
    }

    public void setName( String aName ) {
        this.mName = aName;
    }

    /**
     * @return Type ID of the field
     */
    public String getTypeId() {
        return mTypeId;
    }

    public void setTypeId( String aTypeId ) {
        this.mTypeId = aTypeId;
    }

    /**
     * @return Value of the field
     */
    public String getValue() {
        return mValue;
    }

    public void setValue( String aValue ) {
        this.mValue = aValue;
    }

    /**
     * @return ID of the Event
     */
    public String getEventId() {
        return mEventId;
    }

    public void setEventId( String aEventId ) {
        this.mEventId = aEventId;
    }

    /**
     * Labels the output 'eventField' rather than the class name and prints every value, with unset
     * ones shown as null.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder( "eventField{" );
        sb.append( "id='" ).append( mFieldId ).append( '\'' );
        sb.append( ", name='" ).append( mName ).append( '\'' );
        sb.append( ", typeId='" ).append( mTypeId ).append( '\'' );
        sb.append( ", value='" ).append( mValue ).append( '\'' );
        sb.append( ", eventId='" ).append( mEventId ).append( '\'' );
        sb.append( '}' );
        return sb.toString();
    }

}
