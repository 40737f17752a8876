/*
 * Holds one exhibitor of the EXHIBITORS module: an id, name, image, bio and booth number, set
 * through plain setters. Equality and hash code add the exhibitor id to the superclass check,
 * toString yields only the name, and the natural order sorts by name regardless of case.
 */
package com.evrerix.conferenceconnector.db.item;

import com.evrerix.conferenceconnector.db.EModuleType;
import com.evrerix.conferenceconnector.db.ModuleItem;

import java.util.Locale;

/**
 * Exhibitors module item
 */
public class ExhibitorItem extends ModuleItem implements Comparable<ExhibitorItem> {

    /**
     * Exhibitor id; the only field of this class that takes part in equals and hashCode.
     */
    private long mExhibitorId;
    private String mName;
    private String mImage;
    private String mBio;
    private String mBoothNumber;

    public ExhibitorItem() {
        super( EModuleType.EXHIBITORS );
    }

    public long getExhibitorId() {
        return mExhibitorId;
    }

    public void setExhibitorId( long aExhibitorId ) {
        mExhibitorId = aExhibitorId;
    }

    public String getName() {
        return mName;
    }

    public void setName( String aName ) {
        mName = aName;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage( String aImage ) {
        mImage = aImage;
    }

    public String getBio() {
        return mBio;
    }

    public void setBio( String aBio ) {
        mBio = aBio;
    }

    public String getBoothNumber() {
        return mBoothNumber;
    }

    public void setBoothNumber( String aBoothNumber ) {
        mBoothNumber = aBoothNumber;
    }

    /**
     * Two exhibitors match only when they have the same runtime class, pass the superclass
     * equality and share the exhibitor id; name, image, bio and booth number are ignored.
     */
    @Override
    public boolean equals( Object o ) {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;
        if ( !super.equals( o ) ) return false;

        ExhibitorItem that = ( ExhibitorItem ) o;

        if ( mExhibitorId != that.mExhibitorId ) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds the 64-bit id into an int by XOR of its upper and lower halves, so an id of 5
        // contributes 5; this keeps the hash consistent with equals.
        result = 31 * result + ( int ) ( mExhibitorId ^ ( mExhibitorId >>> 32 ) );
        return result;
    }

    @Override
    public String toString() {
        // Returns the bare name, which is null when none was set.
        return mName;
    }

    /**
     * Sorts by name, ignoring case. A null name on this item sorts it first, unless the other's
     * name is null too; otherwise a null name on the other item sorts that one first.
     */
    @Override
    public int compareTo( ExhibitorItem aExhibitorItem ) {
        if ( mName == null )
            return aExhibitorItem.mName == null ? 0 : -1;

        if ( aExhibitorItem.mName == null )
            return 1;


        // Lowercasing under a fixed locale keeps the order the same on every device; for example
        // "apple" comes before "Banana" because "apple" sorts before "banana".
        return mName.toLowerCase( Locale.US ).compareTo( aExhibitorItem.mName.toLowerCase( Locale.US ) );
    }

}
