/*
 * A ModuleItem whose module type is always URL_BUTTON, holding a URL and a flag for opening it
 * externally. Unlike the other item types, its equals and hashCode cover both of its own fields as
 * well as ModuleItem's state. Changing the URL or the flag after storing an item in a hash-based
 * collection therefore changes its hash, and the item can no longer be found there.
 */
package com.evrerix.conferenceconnector.db.item;

import com.evrerix.conferenceconnector.db.EModuleType;
import com.evrerix.conferenceconnector.db.ModuleItem;

public class UrlButtonItem extends ModuleItem {

    private String  mUrl;
    private boolean mOpenExternal;

    public UrlButtonItem() {
        super(EModuleType.URL_BUTTON);
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String aUrl) {
        mUrl = aUrl;
    }

    public boolean isOpenExternal() {
        return mOpenExternal;
    }

    public void setOpenExternal(boolean aOpenExternal) {
        mOpenExternal = aOpenExternal;
    }

    @Override
    public boolean equals(Object aO) {
        if (this == aO) return true;
        if (aO == null || getClass() != aO.getClass()) return false;
        if (!super.equals(aO)) return false;

        UrlButtonItem that = (UrlButtonItem) aO;

        // The cheap boolean check runs before the string comparison.
        if (mOpenExternal != that.mOpenExternal) return false;
        // A null URL equals only another null URL, which matches the 0 that hashCode uses for
        // null.
        if (mUrl != null ? !mUrl.equals(that.mUrl) : that.mUrl != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (mUrl != null ? mUrl.hashCode() : 0);
        // The flag adds 1 when true and 0 when false, so two buttons that differ only in the flag
        // get hashes one apart.
        result = 31 * result + (mOpenExternal ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "UrlButtonItem{" +
                "url='" + mUrl + '\'' +
                ", openExternal=" + mOpenExternal +
                '}';
    }

}
