package com.evrerix.conferenceconnector.db.item;

import android.text.TextUtils;

import com.evrerix.conferenceconnector.db.EModuleType;
import com.evrerix.conferenceconnector.db.ModuleItem;

import java.util.Date;

/**
 * Resources module item
 */
public class ResourceItem extends ModuleItem {

    private String mLocalPath;
    private long mResourceId;
    private String mName;
    private Date mUpdated;
    private String mSequence;
    /**
     * Boxed Long so that null means no parent; isRootFolder and isFile both depend on that null.
     */
    private Long mParentResourceId;
    private String mUrl;
    private String mThumb;

    public enum Status {
        /**
         * Each number is fixed by hand rather than by ordinal, so reordering the constants does
         * not change stored values.
         */
        Normal( 0 ), Expired( 1 ), Updated( 2 ), Downloading( 3 ), Downloaded( 4 );

        public int value;

        Status( int aValue ) {
            value = aValue;
        }

        /**
         * Numbers outside 0 to 4, negative ones included, map to Normal instead of throwing;
         * getStatus(7) returns Normal.
         */
        public static Status getStatus( int aValue ) {
            Status status;
            switch ( aValue ) {
                case 1: {
                    status = Expired;
                    break;
                }
                case 2: {
                    status = Updated;
                    break;
                }
                case 3: {
                    status = Downloading;
                    break;
                }
                case 4: {
                    status = Downloaded;
                    break;
                }
                case 0:
                default: {
                    status = Normal;
                    break;
                }
            }
            return status;
        }
    }

    /**
     * The constructor does not set this, so getStatus returns null until setStatus is called.
     */
    private Status mStatus;
    private boolean mIsDisplayed;
    private long mUserId;

    public long getUserId() {
        return mUserId;
    }

    public void setUserId( long aUserId ) {
        mUserId = aUserId;
    }

    public Status getStatus() {
        return mStatus;
    }

    public void setStatus( Status aStatus ) {
        mStatus = aStatus;
    }

    public boolean isDisplayed() {
        return mIsDisplayed;
    }

    public void setDisplayed( boolean aDisplayed ) {
        mIsDisplayed = aDisplayed;
    }

    public ResourceItem() {
        super( EModuleType.RESOURCES );

    }

    /**
     * Get local changed path
     *
     * @return {@code String} file local path
     */
    public String getLocalPath() {
        return mLocalPath;
    }

    /**
     * Set local path
     *
     * @param aLocalPath {@code String} file local path
     */
    public void setLocalPath( String aLocalPath ) {
        mLocalPath = aLocalPath;
    }

    /**
     * Get resource item ID
     *
     * @return {@code long} item id
     */
    public long getResourceId() {
        return mResourceId;
    }

    /**
     * Set resource item ID
     *
     * @param aResourceId {@code long} item id
     */
    public void setResourceId( long aResourceId ) {
        mResourceId = aResourceId;
    }

    /**
     * Get resource item name
     *
     * @return {@code String} item name
     */
    public String getName() {
        return mName;
    }

    /**
     * Set resource item name
     *
     * @param aName {@code String} item name
     */
    public void setName( String aName ) {
        mName = aName;
    }

    /**
     * Get last update time of {@code ResourceItem}
     *
     * @return {@code Date} item last update time
     */
    public Date getUpdatedTime() {
        return mUpdated;
    }

    /**
     * Set item last update time
     *
     * @param aUpdated {@code Date} last update time
     */
    public void setUpdatedTime( Date aUpdated ) {
        mUpdated = aUpdated;
    }

    /**
     * Get item sequence
     *
     * @return {@code String} item sequence
     */
    public String getSequence() {
        return mSequence;
    }

    /**
     * Set item sequence
     *
     * @param aSequence {@code String} item sequence
     */
    public void setSequence( String aSequence ) {
        mSequence = aSequence;
    }

    /**
     * Get Item parent item ID
     *
     * @return {@code Long} item parent id
     */
    public Long getParentResourceId() {
        return mParentResourceId;
    }

    /**
     * Set item parent item ID
     *
     * @param aParentResourceId {@code Long} item parent id
     */
    public void setParentResourceId( Long aParentResourceId ) {
        mParentResourceId = aParentResourceId;
    }

    /**
     * Get item URL
     *
     * @return {@code String} item URL to server
     */
    public String getUrl() {
        return mUrl;
    }

    /**
     * Set item URL
     *
     * @param aUrl {@code String} item URL to server
     */
    public void setUrl( String aUrl ) {
        mUrl = aUrl;
    }

    /**
     * Get item Thumbnail
     *
     * @return {@code String} item thumbnail
     */
    public String getThumb() {
        return mThumb;
    }

    /**
     * Set item thumbnail
     *
     * @param aThumb {@code String} item thumbnail
     */
    public void setThumb( String aThumb ) {
        mThumb = aThumb;
    }

    /**
     * @return {@code true} when resource is folder
     */
    public boolean isFolder() {
        // An item counts as a folder when it has neither a URL nor a thumbnail; TextUtils.isEmpty
        // treats null and "" alike.
        return TextUtils.isEmpty( getUrl() ) && TextUtils.isEmpty( getThumb() );
    }

    /**
     * @return {@code true} when resource is root folder
     */
    public boolean isRootFolder() {
        // A root folder is a folder that has no parent id.
        return isFolder() && getParentResourceId() == null;
    }

    /**
     * @return {@code true} when resource is file
     */
    public boolean isFile() {
        // A file has a URL or a thumbnail and also a parent id. An item with a URL but no parent
        // is neither a file nor a folder, and not a root folder either.
        return !isFolder() && getParentResourceId() != null;
    }

    /**
     * Beyond the ModuleItem part, equality rests only on the resource id. Status, local path and
     * display flag are ignored, so changing them does not change equality.
     */
    @Override
    public boolean equals( Object o ) {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;
        if ( !super.equals( o ) ) return false;

        ResourceItem that = ( ResourceItem ) o;

        if ( mResourceId != that.mResourceId ) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds the 64-bit id as Long.hashCode does, using the same id that equals compares.
        result = 31 * result + ( int ) ( mResourceId ^ ( mResourceId >>> 32 ) );
        return result;
    }
}
