/*
 * Action and extra key strings for intents about content changes and sync start, progress and end;
 * interface fields are implicitly public static final, so classes refer to them without an
 * instance.
 */
package com.evrerix.conferenceconnector.sync;

public interface SyncExtras {
    String ACTION_UPDATE_CHANGED = "com.evrerix.conferenceconnector.gcm.update.changed";
    String ACTION_DISCUSSION_POST_ADDED = "com.evrerix.conferenceconnector.gcm.discussion.post.added";

    String ACTION_PROGRESS_SYNC = "com.evrerix.conferenceconnector.sync.progress.change";
    String ACTION_START_SYNC = "com.evrerix.conferenceconnector.sync.start";
    String ACTION_END_SYNC = "com.evrerix.conferenceconnector.sync.end";

    String EXTRA_PAGE_IDS = "page.ids";
    String EXTRA_UPDATE_MODE = "update.mode";
    String EXTRA_CONFERENCE_CODE = "conference.code";
    String EXTRA_MODULE_ID = "module.id";
    String EXTRA_COUNT = "changed.items.count";

    String EXTRA_PROGRESS_PERCENT = "sync.progress.percent";
    String EXTRA_SECONDARY_PROGRESS_PERCENT = "sync.progress.secondary.percent";
    String EXTRA_SECONDARY_PROGRESS_MESSAGE = "sync.progress.secondary.message";

    /**
     * Key under which an exception is attached to an intent.
     */
    String EXTRA_EXCEPTION = "exception";
}
