/*
 * A mutable record tying a speaker id to an event id, with the event's name and its start and end
 * times. Equality and hashing use only the speaker id and event id. Two items for the same speaker
 * and event are therefore equal even when their names or times differ, and they land in the same
 * hash bucket. toString prints every field, for logging.
 */
package com.evrerix.conferenceconnector.db.item;

import java.util.Date;

public class SpeakerEventItem {

    private long mSpeakerId;
    private String mEventId;
    private String mName;
    private Date   mStartTime;
    private Date   mEndTime;

    public long getSpeakerId() {
        return mSpeakerId;
    }

    public void setSpeakerId(long aSpeakerId) {
        mSpeakerId = aSpeakerId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String aName) {
        mName = aName;
    }

    public Date getStartTime() {
        return mStartTime;
    }

    public void setStartTime(Date aStartTime) {
        mStartTime = aStartTime;
    }

    public Date getEndTime() {
        return mEndTime;
    }

    public void setEndTime(Date aEndTime) {
        mEndTime = aEndTime;
    }

    public String getEventId() {
        return mEventId;
    }

    public void setEventId(String aEventId) {
        mEventId = aEventId;
    }

    @Override
    public boolean equals(Object aO) {
        if (this == aO) return true;
        if (aO == null || getClass() != aO.getClass()) return false;

        SpeakerEventItem that = (SpeakerEventItem) aO;

        // A speaker id mismatch decides the result at once, before the string comparison runs.
        if (mSpeakerId != that.mSpeakerId) return false;
        // A null event id equals only another null event id, which matches the 0 that hashCode
        // uses for null.
        if (mEventId != null ? !mEventId.equals(that.mEventId) : that.mEventId != null)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XORing its high and low halves; for example, id 1
        // gives 1 ^ 0 = 1.
        int result = (int) (mSpeakerId ^ (mSpeakerId >>> 32));
        // 31 * result + field is the usual combining step, so swapping the two values gives a
        // different hash.
        result = 31 * result + (mEventId != null ? mEventId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "SpeakerEventItem{" +
                "speakerId=" + mSpeakerId +
                ", eventId='" + mEventId + '\'' +
                ", name='" + mName + '\'' +
                ", startTime=" + mStartTime +
                ", endTime=" + mEndTime +
                '}';
    }

}
