/*
 * Holds one field of the schedule feedback form: an id and a display name. Equality and hash code
 * rest on the field id alone on top of the superclass check, so two items with the same id but
 * different names count as equal.
 */
package com.evrerix.conferenceconnector.db.item;

import com.evrerix.conferenceconnector.db.EModuleType;
import com.evrerix.conferenceconnector.db.ModuleItem;

/**
 * Schedule Feedback field item
 */
@SuppressWarnings("unused")
public class ScheduleFeedbackFieldItem extends ModuleItem {

    private String mFieldId;
    private String mName;

    public ScheduleFeedbackFieldItem() {
        super( EModuleType.SCHEDULE );

    }

    /**
     * @return field's id
     */
    public String getFieldId() {
        return mFieldId;
    }

    public void setFieldId( String aFieldId ) {
        mFieldId = aFieldId;
    }

    /**
     * @return field's name
     */
    public String getName() {
        return mName;
    }

    public void setName( String aName ) {
        mName = aName;

    }

    @Override
    public boolean equals( Object o ) {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;
        if ( !super.equals( o ) ) return false;

        ScheduleFeedbackFieldItem that = ( ScheduleFeedbackFieldItem ) o;

        // Null-safe: two null ids are equal, and a null id never equals a non-null one.
        return !( mFieldId != null ? !mFieldId.equals( that.mFieldId ) : that.mFieldId != null );
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Adds 0 for a null id, matching the null handling in equals.
        result = 31 * result + ( mFieldId != null ? mFieldId.hashCode() : 0 );
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder( "ScheduleFeedbackFieldItem{" );
        sb.append( "id='" ).append( mFieldId ).append( '\'' );
        sb.append( ", name='" ).append( mName ).append( '\'' );
        sb.append( '}' );
        return sb.toString();
    }

}
