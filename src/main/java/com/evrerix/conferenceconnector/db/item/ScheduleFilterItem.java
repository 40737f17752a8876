/*
 * Holds one schedule filter entry: a filter id and name, a default flag, the string id of an event
 * it applies to, and a value. An item's identity is the pair of filter id and event id on top of
 * the superclass check, so the same filter on two events gives two distinct items.
 */
package com.evrerix.conferenceconnector.db.item;

import com.evrerix.conferenceconnector.db.EModuleType;
import com.evrerix.conferenceconnector.db.ModuleItem;

/**
 * Module Schedule filter module item
 */
public class ScheduleFilterItem extends ModuleItem {

    private String mFilterId;
    private String mName;
    /**
     * Whether this filter counts as a default; it is not part of equality.
     */
    private boolean mDefault;
    private String mEventId;
    private String mValue;

    public ScheduleFilterItem() {
        super( EModuleType.SCHEDULE );
    }

    public String getFilterId() {
        return mFilterId;
    }

    public void setFilterId( String aFilterId ) {
        this.mFilterId = aFilterId;
    }

    public String getName() {
        return mName;
    }

    public void setName( String aName ) {
        mName = aName;
    }

    public boolean isDefault() {
        return mDefault;
    }

    public void setDefault( boolean aDefault ) {
        mDefault = aDefault;
    }

    public String getEventId() {
        return mEventId;
    }

    public void setEventId( String aEventId ) {
        this.mEventId = aEventId;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue( String value ) {
        this.mValue = value;
    }

    @Override
    public boolean equals( Object o ) {

        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;
        if ( !super.equals( o ) ) return false;

        ScheduleFilterItem that = ( ScheduleFilterItem ) o;

        // Event id is compared first, null-safe: two nulls match, but a null against a non-null
        // does not; the same filter id under event ids "e1" and "e2" is therefore unequal.
        if ( mEventId != null ? !mEventId.equals( that.mEventId ) : that.mEventId != null )
            return false;
        return !( mFilterId != null ? !mFilterId.equals( that.mFilterId ) : that.mFilterId != null );
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Hashes filter id then event id, each as 0 when null, so items equal under equals always
        // get equal hashes; name, value and default are left out.
        result = 31 * result + ( mFilterId != null ? mFilterId.hashCode() : 0 );
        result = 31 * result + ( mEventId != null ? mEventId.hashCode() : 0 );
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder( "ScheduleFilterItem{" );
        sb.append( "id='" ).append( mFilterId ).append( '\'' );
        sb.append( ", eventId='" ).append( mEventId ).append( '\'' );
        sb.append( ", name='" ).append( mName ).append( '\'' );
        sb.append( ", value='" ).append( mValue ).append( '\'' );
        sb.append( ", default=" ).append( mDefault );
        sb.append( '}' );
        return sb.toString();
    }
}
