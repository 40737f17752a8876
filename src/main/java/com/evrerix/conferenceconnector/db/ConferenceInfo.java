/*
 * Holds one conference's descriptive data and dashboard flags as a serializable bean of plain
 * getter/setter pairs with no validation or derived values. Every field is a primitive, String or
 * Date, so default Java serialization can write the whole object. Identity rests only on mCode:
 * equals and hashCode ignore every other field, so two instances with the same code count as the
 * same conference even if names, dates or flags differ.
 */
package com.evrerix.conferenceconnector.db;

import java.io.Serializable;
import java.util.Date;

public class ConferenceInfo implements Serializable {
    /**
     * Stored and returned unchanged; nothing here links it to mTimezone, so each must be set on
     * its own.
     */
    private long mTzOffset;
    private String mTimezone;
    /**
     * The only field used by equals and hashCode.
     */
    private String mCode;
    private String mMainLogo;
    private String mInnerLogo;
    private String mName;
    private Date mStartDate;
    private Date mEndDate;
    private String mVenue;
    private String mAddress;
    private String mCity;
    private String mState;
    private String mZip;
    private String mStateId;
    private String mCountry;
    private String mClientName;
    private String mMainColor;
    /**
     * The boolean flags start as false until their setters are called.
     */
    private boolean mRegistrationAllowed;
    private boolean mJoiningAsGuestAllowed;
    private boolean mShowNextEventUIOnDashboard;
    private boolean mShowStartEndDatesOnDashboard;
    private boolean mShowCountdownOnDashboard;


    public long getTzOffset() {
        return mTzOffset;
    }

    public void setTzOffset(long tzOffset) {
        mTzOffset = tzOffset;
    }

    public String getTimezone() {
        return mTimezone;
    }

    public void setTimezone(String timezone) {
        mTimezone = timezone;
    }

    public String getCode() {
        return mCode;
    }

    /**
     * Changing the code changes equality and the hash, so an instance already held in a HashSet or
     * used as a HashMap key can no longer be found after this call.
     */
    public void setCode(String code) {
        mCode = code;
    }

    public String getMainLogo() {
        return mMainLogo;
    }

    public void setMainLogo(String mainLogo) {
        mMainLogo = mainLogo;
    }

    public String getInnerLogo() {
        return mInnerLogo;
    }

    public void setInnerLogo(String innerLogo) {
        mInnerLogo = innerLogo;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    /**
     * Returns the stored Date object itself, not a copy, so changing it changes this instance's
     * start date too.
     */
    public Date getStartDate() {
        return mStartDate;
    }

    /**
     * Keeps the caller's Date reference, so later changes by the caller show up here.
     */
    public void setStartDate(Date startDate) {
        mStartDate = startDate;
    }

    public Date getEndDate() {
        return mEndDate;
    }

    public void setEndDate(Date endDate) {
        mEndDate = endDate;
    }

    public String getVenue() {
        return mVenue;
    }

    public void setVenue(String venue) {
        mVenue = venue;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public String getState() {
        return mState;
    }

    public void setState(String state) {
        mState = state;
    }

    public String getZip() {
        return mZip;
    }

    public void setZip(String zip) {
        mZip = zip;
    }

    public String getStateId() {
        return mStateId;
    }

    public void setStateId(String stateId) {
        mStateId = stateId;
    }

    public String getCountry() {
        return mCountry;
    }

    public void setCountry(String country) {
        mCountry = country;
    }

    public String getClientName() {
        return mClientName;
    }

    public void setClientName(String clientName) {
        mClientName = clientName;
    }

    public String getMainColor() {
        return mMainColor;
    }

    public void setMainColor(String mainColor) {
        mMainColor = mainColor;
    }

    public boolean isRegistrationAllowed() {
        return mRegistrationAllowed;
    }

    public void setRegistrationAllowed(boolean registrationAllowed) {
        mRegistrationAllowed = registrationAllowed;
    }

    public boolean isJoiningAsGuestAllowed() {
        return mJoiningAsGuestAllowed;
    }

    public void setJoiningAsGuestAllowed(boolean joiningAsGuestAllowed) {
        mJoiningAsGuestAllowed = joiningAsGuestAllowed;
    }

    public boolean isShowNextEventUIOnDashboard() {
        return mShowNextEventUIOnDashboard;
    }

    public void setShowNextEventUIOnDashboard(boolean showNextEventUIOnDashboard) {
        mShowNextEventUIOnDashboard = showNextEventUIOnDashboard;
    }

    public boolean isShowStartEndDatesOnDashboard() {
        return mShowStartEndDatesOnDashboard;
    }

    public void setShowStartEndDatesOnDashboard(boolean showStartEndDatesOnDashboard) {
        mShowStartEndDatesOnDashboard = showStartEndDatesOnDashboard;
    }

    public boolean isShowCountdownOnDashboard() {
        return mShowCountdownOnDashboard;
    }

    public void setShowCountdownOnDashboard(boolean showCountdownOnDashboard) {
        mShowCountdownOnDashboard = showCountdownOnDashboard;
    }


    /**
     * Compares only mCode, e.g. two objects with code "A1" and different names are equal.
     */
    @Override
    public boolean equals(Object o) {

        if (this == o)
            return true;
        // getClass rather than instanceof means a subclass instance is never equal to a plain
        // ConferenceInfo, even with the same code.
        if (o == null || getClass() != o.getClass())
            return false;

        ConferenceInfo that = (ConferenceInfo) o;
        // A null code equals only another null code, so all instances without a code are equal to
        // one another.
        return (mCode != null ? mCode.equals(that.mCode) : that.mCode == null);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal codes give equal hashes, and every instance with a null code
        // hashes to 0.
        return mCode != null ? mCode.hashCode(): 0;
    }
}
