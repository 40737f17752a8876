package com.evrerix.conferenceconnector.db.item;

import com.evrerix.conferenceconnector.db.EModuleType;
import com.evrerix.conferenceconnector.db.ModuleItem;

import java.util.Date;

/**
 * ResourcesItem module item
 */
public class AssetItem extends ModuleItem {
    /**
     * Uses the RESOURCES module type, as ResourceItem does, so the module type alone does not tell
     * the two apart.
     */
    private long mResourceId;
    private String mName;
    private String mAssetId;
    /**
     * Held as text, not a number; string comparison puts "10" before "9".
     */
    private String mSequence;
    private String mPath;
    private String mThumbnail;
    /**
     * Fields keep their defaults (0 or null) until set. The setters only assign, so this item
     * keeps the passed Date itself, and later changes to that Date change this item's update time.
     */
    private Date mUpdated;

    public AssetItem() {
        super( EModuleType.RESOURCES );
    }

    /**
     * Get resource id
     *
     * @return {@code long} resource id
     */
    public long getResourceId() {
        return mResourceId;
    }

    /**
     * Set resource id
     *
     * @param aResourceId {@code long} resource id
     */
    public void setResourceId( long aResourceId ) {
        mResourceId = aResourceId;
    }

    /**
     * Get resource name
     *
     * @return {@code String} resource name
     */
    public String getName() {
        return mName;
    }

    /**
     * Set resource name
     *
     * @param aName {@code String} resource name
     */
    public void setName( String aName ) {
        mName = aName;
    }

    /**
     * Get asset id
     *
     * @return {@code String} asset id
     */
    public String getAssetId() {
        return mAssetId;
    }

    /**
     * Set asset id
     *
     * @param aAssetId {@code String} asset id
     */
    public void setAssetId( String aAssetId ) {
        mAssetId = aAssetId;
    }

    /**
     * Get sequence
     *
     * @return {@code String} resource sequence
     */
    public String getSequence() {
        return mSequence;
    }

    /**
     * Set sequence
     *
     * @param aSequence {@code String} resource sequence
     */
    public void setSequence( String aSequence ) {
        mSequence = aSequence;
    }

    /**
     * Get local changed path
     *
     * @return {@code String} resource local path
     */
    public String getPath() {
        return mPath;
    }

    /**
     * Set local path
     *
     * @param aPath {@code String} resource local path
     */
    public void setPath( String aPath ) {
        mPath = aPath;
    }

    /**
     * Get thumbnail file name
     *
     * @return {@code String} thumbnail file name
     */
    public String getThumbnail() {
        return mThumbnail;
    }

    /**
     * Set thumbnail file name
     *
     * @param aThumbnail {@code String} thumbnail file name
     */
    public void setThumbnail( String aThumbnail ) {
        mThumbnail = aThumbnail;
    }

    /**
     * Get last update time of asset
     *
     * @return {@code Date} last update time
     */
    public Date getUpdated() {
        return mUpdated;
    }

    /**
     * Set last update time of asset
     *
     * @param aUpdated {@code Date} last update date
     */
    public void setUpdated( Date aUpdated ) {
        mUpdated = aUpdated;
    }

}
