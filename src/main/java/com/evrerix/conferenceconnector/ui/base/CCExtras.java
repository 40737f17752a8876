/*
 * Intent extra keys shared between screens. ModuleActivity reads the module id and name, and
 * BookmarkActivity reads the resource and page ids and returns the chosen page under the page key.
 * Interface fields are implicitly static and final.
 */
package com.evrerix.conferenceconnector.ui.base;

public interface CCExtras {
    public final String EXTRA_URL = "extra.url";
    public final String EXTRA_CONFERENCE_CODE = "extra.conference.code";
    public final String EXTRA_MODULE_ID = "extra.module.id";
    public final String EXTRA_MODULE_NAME = "extra.module.name";
    public final String EXTRA_NO_GUEST = "extra.no.guest";
    public final String EXTRA_DISCUSSION_ID = "extra.discussion.id";
    public final String EXTRA_DISCLAIMER_OBJECT = "extra.disclaimer.object";
    public final String EXTRA_EVENT_ID = "extra.event.id";
    public final String EXTRA_SPEAKER_ID = "extra.speaker.id";
    public final String EXTRA_UPDATE_ID = "extra.update.id";
    public final String EXTRA_NEWS_SOURCE = "extra.news.source";
    public final String EXTRA_RESOURCE_ID = "extra.resource.id";
    public final String EXTRA_PAGE_ID = "extra.page.id";
    public final String EXTRA_ITEM_POSITION = "extra.item.position";
}
