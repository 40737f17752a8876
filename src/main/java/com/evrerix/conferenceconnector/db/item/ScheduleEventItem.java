/*
 * Holds one conference schedule event: string event id, name, location, optional agenda id,
 * imported flag, start and end times, and unread and unsent flags. Identity rests on the event id
 * alone on top of the superclass check, and the natural order sorts events by start time, earliest
 * first. A new event starts as unread and not unsent.
 */
package com.evrerix.conferenceconnector.db.item;

import com.evrerix.conferenceconnector.db.EModuleType;
import com.evrerix.conferenceconnector.db.ModuleItem;

import java.util.Date;

/**
 * Conference schedule event item
 */
@SuppressWarnings("unused")
public class ScheduleEventItem extends ModuleItem implements Comparable<ScheduleEventItem> {

    private String mEventId;
    private String mName;
    private String mLocation;
    /**
     * Boxed Long so an event can have no agenda id at all; getAgendaId returns null in that case.
     */
    private Long mAgendaId;
    private boolean isImported;
    private Date mStartTime;
    private Date mEndTime;
    /**
     * Starts true, so an event counts as unread until setUnread(false) is called.
     */
    private boolean mUnread = true;
    private boolean mUnsent;

    public ScheduleEventItem() {
        super( EModuleType.SCHEDULE );
    }

    public Long getAgendaId() {
        return mAgendaId;

    }

    public void setAgendaId( Long aAgendaId ) {
        mAgendaId = aAgendaId;

    }

    public boolean isImported() {
        return isImported;

    }

    public void setImported( boolean aIsImported ) {
        isImported = aIsImported;

    }

    /**
     * @return event's id; default = null
     */
    public String getEventId() {
        return mEventId;
    }

    public void setEventId( String aEventId ) {
        this.mEventId = aEventId;
    }

    /**
     * @return event's name; default = null
     */
    public String getName() {
        return mName;
    }

    public void setName( String aName ) {
        this.mName = aName;
    }

    /**
     * @return Location of the venue; default = null
     */
    public String getLocation() {
        return mLocation;
    }

    public void setLocation( String aLocation ) {
        this.mLocation = aLocation;
    }

    /**
     * @return An event's startTime
     */
    public Date getStartTime() {
        return mStartTime;

    }

    public void setStartTime( Date aStartTime ) {
        mStartTime = aStartTime;

    }

    /**
     * @return An event's endTime
     */
    public Date getEndTime() {
        return mEndTime;

    }

    public void setEndTime( Date aEndTime ) {
        mEndTime = aEndTime;

    }

    public boolean isUnread() {
        return mUnread;
    }

    public void setUnread( boolean aUnread ) {
        mUnread = aUnread;
    }

    public boolean isUnsent() {
        return mUnsent;
    }

    public void setUnsent( boolean aUnsent ) {
        mUnsent = aUnsent;
    }

    @Override
    public boolean equals( Object o ) {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;
        if ( !super.equals( o ) ) return false;
        ScheduleEventItem that = ( ScheduleEventItem ) o;
        // Null-safe id check: two events with null ids match, while a null id never matches a
        // non-null one; times, flags and other fields play no part.
        return !( mEventId != null ? !mEventId.equals( that.mEventId ) : that.mEventId != null );

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Uses 0 for a null id so hashCode agrees with equals, where two null ids count as equal.
        result = 31 * result + ( mEventId != null ? mEventId.hashCode() : 0 );
        return result;

    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder( "event{" );
        sb.append( "eventId='" ).append( mEventId ).append( '\'' );
        sb.append( ", name='" ).append( mName ).append( '\'' );
        sb.append( ", agendaId=" ).append( mAgendaId );
        sb.append( ", isImported=" ).append( isImported );
        sb.append( ", location='" ).append( mLocation ).append( '\'' );
        sb.append( ", startTime=" ).append( mStartTime );
        sb.append( ", endTime=" ).append( mEndTime );
        sb.append( ", unread=" ).append( mUnread );
        sb.append( '}' );
        return sb.toString();

    }

    @Override
    public int compareTo( ScheduleEventItem aScheduleEventItem ) {
        // Ascending by start time; both events must have a start time set, because a null on
        // either side makes Date.compareTo throw NullPointerException. Two different events with
        // the same start time compare as 0 even though equals tells them apart.
        return mStartTime.compareTo( aScheduleEventItem.mStartTime );

    }

}
