package com.evrerix.conferenceconnector.db.item;

import com.evrerix.conferenceconnector.db.EModuleType;
import com.evrerix.conferenceconnector.db.ModuleItem;

import java.util.Date;

/**
 * News module item
 */
public class NewsItem extends ModuleItem implements Comparable<NewsItem> {

    private String mTitle;
    private String mText;
    private String mLink;
    private Date mDate;
    private String mSource;

    /**
     * News item constructor
     */
    public NewsItem() {
        super( EModuleType.NEWS );
    }

    /**
     * Get item title
     * @return {@code String} item title
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * Set item title
     *
     * @param aTitle {@code String} item title
     */
    public void setTitle( String aTitle ) {
        mTitle = aTitle;
    }

    /**
     * Get item text
     *
     * @return {@code String} news item text
     */
    public String getText() {
        return mText;
    }

    /**
     * Set item text
     *
     * @param aText {@code String} news item text
     */
    public void setText( String aText ) {
        mText = aText;
    }

    /**
     * Get item hyper link
     *
     * @return {@code String} news item hyper link
     */
    public String getLink() {
        return mLink;
    }

    /**
     * Set item hyper link
     *
     * @param aLink {@code String} news item hyper link
     */
    public void setLink( String aLink ) {
        mLink = aLink;
    }

    /**
     * Get item date
     *
     * @return {@code Date} news item date
     */
    public Date getDate() {
        return mDate;
    }

    /**
     * Set item Date
     *
     * @param aDate {@code Date} news item date
     */
    public void setDate( Date aDate ) {
        mDate = aDate;
    }

    /**
     * Get item source
     *
     * @return {@code String} news item source
     */
    public String getSource() {
        return mSource;
    }

    /**
     * Set item source
     *
     * @param aSource {@code String} news item source
     */
    public void setSource( String aSource ) {
        mSource = aSource;
    }

    /**
     * Equal when the ModuleItem part matches and the links match ignoring case. mLink must be
     * non-null on this item, or this throws NullPointerException.
     */
    @Override
    public boolean equals( Object o ) {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;
        if ( !super.equals( o ) ) return false;

        NewsItem that = ( NewsItem ) o;

        if ( !mLink.equalsIgnoreCase( that.mLink ) ) return false;

        return true;
    }

    /**
     * Orders items by date, newest first. mDate must be non-null on both items. Items with the
     * same date compare as 0.
     */
    @Override
    public int compareTo( NewsItem aNewsItem ) {
        int result = mDate.compareTo( aNewsItem.mDate );
        // Date.compareTo returns only -1, 0 or 1, so negating it cannot overflow.
        return -result;
    }

}
