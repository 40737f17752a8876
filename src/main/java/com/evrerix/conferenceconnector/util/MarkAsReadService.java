/*
 * Marks updates or discussion posts as read on the server in the background. Each static markRead
 * overload packs the item ids into a long array extra, adds a module-type ordinal, and starts this
 * service. onHandleIntent reads both extras back and sends the matching request. Updates go out as
 * one request per id, while discussion posts are joined into a single comma-separated request.
 * Failures are only printed, so callers get no result and nothing is retried.
 */
package com.evrerix.conferenceconnector.util;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.evrerix.conferenceconnector.CCCommonApplication;
import com.evrerix.conferenceconnector.api.request.RequestFactory;
import com.evrerix.conferenceconnector.api.request.conference.ChangeReadDiscussRequest;
import com.evrerix.conferenceconnector.api.request.conference.ChangeReadUpdateRequest;
import com.evrerix.conferenceconnector.db.EModuleType;
import com.evrerix.conferenceconnector.db.item.DiscussionItem;
import com.evrerix.conferenceconnector.db.item.UpdateItem;

import java.util.ArrayList;

/**
 * IntentService handles queued intents one at a time on a worker thread, which keeps the blocking
 * network calls in onHandleIntent off the main thread.
 */
public class MarkAsReadService extends IntentService {


    public MarkAsReadService() {
        // The name only labels the worker thread that IntentService creates.
        super("mark-as-read");
    }

    /**
     * Ids are copied in list order. An empty list still starts the service, which then sends no
     * update request because its loop has nothing to iterate.
     */
    public static void markRead(Context aContext, ArrayList<UpdateItem> aUpdatesList) {
        Intent intent = new Intent();
        // The type travels as an int ordinal, and onHandleIntent compares it against the same
        // ordinals to choose the request kind.
        intent.putExtra("type", EModuleType.UPDATES.ordinal());
        intent.setClass(aContext, MarkAsReadService.class);

        long[] list = new long[aUpdatesList.size()];
        for(int i = 0; i < aUpdatesList.size(); i++) {
            UpdateItem item = aUpdatesList.get(i);
            list[i] = item.getUpdateId();
        }
        intent.putExtra("list", list);
        aContext.startService(intent);
    }

    /**
     * Single-item form of the updates overload; its one-element array goes through the same per-id
     * loop in the handler.
     */
    public static void markRead(Context aContext, UpdateItem aUpdateItem) {
        Intent intent = new Intent();
        intent.putExtra("type", EModuleType.UPDATES.ordinal());
        intent.setClass(aContext, MarkAsReadService.class);

        long[] list = new long[1];
        list[0] = aUpdateItem.getUpdateId();

        intent.putExtra("list", list);
        aContext.startService(intent);
    }

    public static void markRead(Context aContext, DiscussionItem aDiscussionItem) {
        Intent intent = new Intent();
        intent.putExtra("type", EModuleType.DISCUSSION.ordinal());
        intent.setClass(aContext, MarkAsReadService.class);

        long[] list = new long[1];
        list[0] = aDiscussionItem.getPostId();

        intent.putExtra("list", list);
        aContext.startService(intent);
    }

    /**
     * Context comes last here, unlike the updates list overload, because the two ArrayList
     * signatures would otherwise erase to the same method.
     */
    public static void markRead(ArrayList<DiscussionItem> aDiscussionList, Context aContext) {
        Intent intent = new Intent();
        intent.putExtra("type", EModuleType.DISCUSSION.ordinal());
        intent.setClass(aContext, MarkAsReadService.class);

        long[] list = new long[aDiscussionList.size()];
        for(int i = 0; i < aDiscussionList.size(); i++) {
            DiscussionItem item = aDiscussionList.get(i);
            list[i] = item.getPostId();
        }
        intent.putExtra("list", list);
        aContext.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing list extra gives null and the intent is ignored; an absent or unknown type
        // defaults to -1 and matches neither branch.
        long[] list = intent.getLongArrayExtra("list");
        if(list != null) {
            if (intent.getIntExtra("type", -1) == EModuleType.UPDATES.ordinal()) {
                // One request object serves every id, and setPostId overwrites the id before each
                // call.
                ChangeReadUpdateRequest request = RequestFactory.create(this, CCCommonApplication.instance().urlConfig(), ChangeReadUpdateRequest.class);

                // Updates are marked read one request per id
                for (long updateId : list) {
                    request.setPostId(updateId);
                    try {
                        // A failure is printed and skipped, so the remaining ids are still sent.
                        request.loadDataFromNetwork();
                    }catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (intent.getIntExtra("type", -1) == EModuleType.DISCUSSION.ordinal()) {
                ChangeReadDiscussRequest request = RequestFactory.create(this, CCCommonApplication.instance().urlConfig(), ChangeReadDiscussRequest.class);

                // Discussion posts are sent together as a comma-separated id list
                StringBuilder sb = new StringBuilder();
                // For ids 5, 7 and 9 this builds "5,7,9", since a comma is added only once the
                // builder already holds something. An empty array still sends one request carrying
                // an empty string.
                for(long postId: list) {
                    if(sb.length() > 0) sb.append(",");
                    sb.append(postId);
                }

                request.setPosts(sb.toString());
                try {
                    request.loadDataFromNetwork();
                }catch(Exception e) {
                    e.printStackTrace();
                }


            }
        }
    }
}
