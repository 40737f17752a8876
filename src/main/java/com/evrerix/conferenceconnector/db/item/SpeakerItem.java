/*
 * A speaker record stored as a ModuleItem whose module type is always SPEAKERS. It carries a
 * numeric speaker id plus text fields: name, description, two image strings, bio, locations and
 * categories. equals requires ModuleItem's own equality to hold and then compares only the speaker
 * id, so none of the text fields affect identity. hashCode is not overridden here and is inherited
 * as is. compareTo gives a case-insensitive order by name, used for sorting and separate from
 * equality.
 */
package com.evrerix.conferenceconnector.db.item;

import com.evrerix.conferenceconnector.db.EModuleType;
import com.evrerix.conferenceconnector.db.ModuleItem;

import java.util.Locale;

public class SpeakerItem extends ModuleItem implements Comparable<SpeakerItem> {

    /**
     * Speaker id; together with ModuleItem's state, it is the only field equals looks at.
     */
    private long   mSpeakerId;

    private String mName;
    private String mDescription;
    private String mImage;
    private String mImageBig;
    private String mBio;
    private String mLocations;
    private String mCategories;

    /**
     * The module type is fixed here, and this class has no setter that changes it.
     */
    public SpeakerItem() {
        super(EModuleType.SPEAKERS);
    }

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

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String aDescription) {
        mDescription = aDescription;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String aImage) {
        mImage = aImage;
    }

    public String getImageBig() {
        return mImageBig;
    }

    public void setImageBig(String aImageBig) {
        mImageBig = aImageBig;
    }

    public String getBio() {
        return mBio;
    }

    public void setBio(String aBio) {
        mBio = aBio;
    }

    public String getLocations() {
        return mLocations;
    }

    public void setLocations(String aLocations) {
        mLocations = aLocations;
    }

    public String getCategories() {
        return mCategories;
    }

    public void setCategories(String aCategories) {
        mCategories = aCategories;
    }

    @Override
    public boolean equals(Object aO) {
        if (this == aO) return true;
        if (aO == null || getClass() != aO.getClass()) return false;
        // ModuleItem's equality is checked first; the getClass test above guarantees that the cast
        // below succeeds.
        if (!super.equals(aO)) return false;

        SpeakerItem that = (SpeakerItem) aO;

        // Only the id is compared, so two items with the same id but different names, bios or
        // images count as equal.
        if (mSpeakerId != that.mSpeakerId) return false;

        return true;
    }

    @Override
    public String toString() {
        return "SpeakerItem{" +
                "id=" + mSpeakerId +
                ", name='" + mName + '\'' +
                ", description='" + mDescription + '\'' +
                ", image='" + mImage + '\'' +
                ", imageBig='" + mImageBig + '\'' +
                ", bio='" + mBio + '\'' +
                ", locations='" + mLocations + '\'' +
                ", categories='" + mCategories + '\'' +
                '}';
    }

    /**
     * Compares names case-insensitively. Locale.US keeps the lowercasing independent of the device
     * locale, where rules such as Turkish dotted and dotless i would change the order. A null own
     * name always sorts first, even against another item with a null name; a null name on the other
     * item sorts that one first.
     */
    @Override
    public int compareTo(SpeakerItem aSpeakerItem) {
        // This order is not consistent with equals: "Ann" with id 1 and "ann" with id 2 compare as
        // 0, yet equals returns false because the ids differ, so sorted sets would treat them as
        // duplicates.
        return mName == null ? -1 :
                (aSpeakerItem == null || aSpeakerItem.mName == null ? 1 : mName.toLowerCase(Locale.US).compareTo(aSpeakerItem.mName.toLowerCase(Locale.US)));
    }

}
