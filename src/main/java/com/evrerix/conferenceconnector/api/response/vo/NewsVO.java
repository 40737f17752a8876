/*
 * Groups news items under the title of their source.
 */
package com.evrerix.conferenceconnector.api.response.vo;

import java.util.ArrayList;
import java.util.List;

public class NewsVO {

    /**
     * Created once, and getItems hands out this same list, so callers fill it in place and it is
     * never null.
     */
    private List<NewsItemVO> mNewsItems = new ArrayList<NewsItemVO>();

    public String sourceTitle;

    public List<NewsItemVO> getItems() {
        return mNewsItems;

    }

    public String getSourceTitle() {
        return sourceTitle;
    }

    public void setSourceTitle(final String aSourceTitle) {
        sourceTitle = aSourceTitle;
    }
}
