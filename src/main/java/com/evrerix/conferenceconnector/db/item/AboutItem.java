package com.evrerix.conferenceconnector.db.item;

import com.evrerix.conferenceconnector.db.EModuleType;
import com.evrerix.conferenceconnector.db.ModuleItem;

/**
 * Modules {@code EModuleType.ABOUT} item.
 */
public class AboutItem extends ModuleItem {

    private String mText;

    /**
     * Constructor
     */
    public AboutItem() {
        // Tags the item with the ABOUT module type; the text stays null until setText is called.
        super( EModuleType.ABOUT );
    }

    /**
     * Get item description
     * @return {@code String} item text
     */
    public String getText() {
        return mText;
    }

    /**
     * Set item description
     *
     * @param aText {@code String} item text
     */
    public void setText( String aText ) {
        mText = aText;
    }

}
