/*
 * An update post stored as a ModuleItem whose module type is always UPDATES, with an id, text,
 * date and an unread flag. equals and hashCode both combine ModuleItem's state with the update id
 * only, so text, date and unread take no part in identity. Because of this, the push service can
 * find a freshly converted item in a list of stored ones with indexOf and then overwrite it. The
 * natural order is newest first by date.
 */
package com.evrerix.conferenceconnector.db.item;

import com.evrerix.conferenceconnector.db.EModuleType;
import com.evrerix.conferenceconnector.db.ModuleItem;

import java.util.Date;

public class UpdateItem extends ModuleItem implements Comparable<UpdateItem> {

    private long   mId;
    private String mText;
    private Date   mDate;
    /**
     * Unread flag; the push service sets it to true when a stored update's text changes. It is
     * left out of equals and hashCode.
     */
    private boolean mUnread;

    public UpdateItem() {
        super(EModuleType.UPDATES);
    }

    public long getUpdateId() {
        return mId;
    }

    public void setUpdateId(long aId) {
        mId = aId;
    }

    public String getText() {
        return mText;
    }

    public void setText(String aText) {
        mText = aText;
    }

    public Date getDate() {
        return mDate;
    }

    public void setDate(Date aDate) {
        mDate = aDate;
    }

    public boolean isUnread() {
        return mUnread;
    }

    public void setUnread(boolean aUnread) {
        mUnread = aUnread;
    }

    @Override
    public boolean equals(Object aO) {
        if (this == aO) return true;
        if (aO == null || getClass() != aO.getClass()) return false;
        if (!super.equals(aO)) return false;

        UpdateItem that = (UpdateItem) aO;

        if (mId != that.mId) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Mixes the 64-bit id into the parent's hash by XORing its two halves, consistent with
        // equals comparing the id.
        result = 31 * result + (int) (mId ^ (mId >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "UpdateItem{" +
                "id=" + mId +
                ", text='" + mText + '\'' +
                ", date=" + mDate +
                ", unread=" + mUnread +
                '}';
    }

    /**
     * Negating Date.compareTo reverses the order, so the later of two dates sorts first. Both
     * items need a non-null date.
     */
    @Override
    public int compareTo(UpdateItem aUpdateItem) {
        // descending ordering
        return -mDate.compareTo(aUpdateItem.mDate);
    }

}
