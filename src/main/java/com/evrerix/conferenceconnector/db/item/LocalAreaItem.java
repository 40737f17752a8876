/*
 * Plain holder for one nearby place: the place type given to the constructor, plus name, address,
 * reference, icon, phone, rating and coordinates, each set afterwards through its setter. Nothing
 * is checked: unset strings stay null, and rating, latitude and longitude stay 0 until set, so
 * coordinates of 0,0 cannot be told apart from missing ones.
 */
package com.evrerix.conferenceconnector.db.item;

import com.evrerix.conferenceconnector.db.EPlaceType;

/**
 * A place near the conference venue, found by the local-area sync. The type is fixed at
 * construction.
 */
public class LocalAreaItem {
    /**
     * final, so an item cannot change type after construction; every other field stays mutable.
     */
    private final EPlaceType mType;
    private String mName;
    private String mAddress;
    private String mReference;
    private String mIcon;
    private String mPhone;
    private float mRating;
    private double mLatitude;
    private double mLongitude;

    public LocalAreaItem(EPlaceType aType) {
        mType = aType;
    }

    public EPlaceType getType() {
        return mType;
    }

    public String getName() {
        return mName;
    }

    public void setName(String aName) {
        mName = aName;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String aAddress) {
        mAddress = aAddress;
    }

    public String getReference() {
        return mReference;
    }

    public void setReference(String aReference) {
        mReference = aReference;
    }

    public String getIcon() {
        return mIcon;
    }

    public void setIcon(String aIcon) {
        mIcon = aIcon;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String aPhone) {
        mPhone = aPhone;
    }

    public float getRating() {
        return mRating;
    }

    public void setRating(float aRating) {
        mRating = aRating;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double aLatitude) {
        mLatitude = aLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double aLongitude) {
        mLongitude = aLongitude;
    }

    @Override
    public String toString() {
        // Only type, name and address are printed; unset fields print as null.
        return "LocalAreaItem{type=" + mType + ", name='" + mName + "', address='" + mAddress + "'}";
    }
}
