package com.evrerix.conferenceconnector.db.item;

import com.evrerix.conferenceconnector.db.EModuleType;
import com.evrerix.conferenceconnector.db.ModuleItem;

import java.util.Date;

/**
 * Discussions module item
 */
public class DiscussionItem extends ModuleItem implements Comparable<DiscussionItem> {

    private long mPostId;
    private Date mUpdated;
    private String mAuthor;
    private String mText;
    private boolean mRead;

    public DiscussionItem() {
        super( EModuleType.DISCUSSION );
    }

    /**
     * Get discussion post ID
     *
     * @return {@code long} discussion ID
     */
    public long getPostId() {
        return mPostId;
    }

    /**
     * Set discussion post ID
     *
     * @param aPostId {@code long} discussion post ID
     */
    public void setPostId( long aPostId ) {
        mPostId = aPostId;
    }

    /**
     * Get last update time of discussion post
     *
     * @return {@code Date} discussion last update data
     */
    public Date getUpdated() {
        return mUpdated;
    }

    /**
     * Set last update time of discussion post
     *
     * @param aUpdated {@code Date} discussion last update data
     */
    public void setUpdated( Date aUpdated ) {
        mUpdated = aUpdated;
    }

    /**
     * Get discussion post author
     *
     * @return {@code String} discussion post author
     */
    public String getAuthor() {
        return mAuthor;
    }

    /**
     * Set discussion post author
     *
     * @param aAuthor {@code String} discussion post author
     */
    public void setAuthor( String aAuthor ) {
        mAuthor = aAuthor;
    }

    /**
     * Get discussion post text
     *
     * @return {@code String} discussion post text
     */
    public String getText() {
        return mText;
    }

    /**
     * Set discussion post text
     *
     * @param aText {@code String} discussion post text
     */
    public void setText( String aText ) {
        mText = aText;
    }

    /**
     * Get is discussion post was read
     *
     * @return {@code boolean} discussion post is read flag
     */
    public boolean isRead() {
        return mRead;
    }

    /**
     * Set is discussion post was read
     *
     * @param aRead {@code boolean} discussion post is read flag
     */
    public void setRead( boolean aRead ) {
        mRead = aRead;
    }

    /**
     * Two posts are equal when the ModuleItem part matches and the post ids match; date, author,
     * text and read flag are ignored.
     */
    @Override
    public boolean equals( Object o ) {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;
        if ( !super.equals( o ) ) return false;

        DiscussionItem that = ( DiscussionItem ) o;

        if ( mPostId != that.mPostId ) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds the 64-bit id into 32 bits, as Long.hashCode does. Example: id 0x100000002 gives
        // 0x1 ^ 0x2 = 3. It hashes on the same id that equals compares.
        result = 31 * result + ( int ) ( mPostId ^ ( mPostId >>> 32 ) );
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder( "DiscussionItem{" );
        sb.append( "mPostId=" ).append( mPostId );
        sb.append( ", mUpdated=" ).append( mUpdated );
        sb.append( ", mAuthor='" ).append( mAuthor ).append( '\'' );
        sb.append( ", mText='" ).append( mText ).append( '\'' );
        sb.append( ", mRead=" ).append( mRead );
        sb.append( '}' );
        return sb.toString();
    }

    /**
     * Orders posts by update time, newest first. mUpdated must be non-null on both items, or this
     * throws NullPointerException.
     */
    @Override
    public int compareTo( DiscussionItem aDiscussionItem ) {
        int result = mUpdated.compareTo( aDiscussionItem.mUpdated );
        // Date.compareTo returns only -1, 0 or 1, so negating it cannot overflow and simply
        // reverses the order.
        result = -result;
        if ( result == 0 ) {
            // Posts with the same update time put the higher post id first.
            return mPostId > aDiscussionItem.mPostId ? -1 : (mPostId == aDiscussionItem.mPostId ? 0 : 1);
        }
        return result;
    }

}
