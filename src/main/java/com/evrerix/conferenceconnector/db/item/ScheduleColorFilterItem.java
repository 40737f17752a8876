/*
 * Holds one colour filter of the schedule module: an id, a display name, a colour string and an
 * optional event id, all set through setters after the no-argument constructor. The constructor
 * fixes the module type to SCHEDULE through ModuleItem, and the class is declared Serializable.
 */
package com.evrerix.conferenceconnector.db.item;

import com.evrerix.conferenceconnector.db.EModuleType;
import com.evrerix.conferenceconnector.db.ModuleItem;

import java.io.Serializable;

/**
 * Module Schedule colour filter item. A row without an event id is the module-level legend entry.
 */
public class ScheduleColorFilterItem extends ModuleItem implements Serializable {

    private String mFilterId;
    private String mName;
    /**
     * Text for Color.parseColor, such as "#RRGGBB".
     */
    private String mColor;
    private String mEventId;

    public ScheduleColorFilterItem() {
        // The module type is passed to ModuleItem once, here, so callers cannot choose another.
        super( EModuleType.SCHEDULE );
    }

    public String getFilterId() {
        return mFilterId;
    }

    public void setFilterId( String aFilterId ) {
        mFilterId = aFilterId;
    }

    public String getName() {
        return mName;
    }

    public void setName( String aName ) {
        mName = aName;
    }

    public String getColor() {
        return mColor;
    }

    public void setColor( String aColor ) {
        mColor = aColor;
    }

    public String getEventId() {
        return mEventId;
    }

    public void setEventId( String aEventId ) {
        mEventId = aEventId;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder( "ScheduleColorFilterItem{" );
        // The filter id is printed under the label id, and unset fields print as null.
        sb.append( "id='" ).append( mFilterId ).append( '\'' );
        sb.append( ", eventId='" ).append( mEventId ).append( '\'' );
        sb.append( ", name='" ).append( mName ).append( '\'' );
        sb.append( ", color='" ).append( mColor ).append( '\'' );
        sb.append( '}' );
        return sb.toString();
    }
}
