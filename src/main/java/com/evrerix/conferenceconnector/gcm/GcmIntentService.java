/*
 * Handles incoming push messages on a background worker thread. When push is enabled and a
 * conference code is stored, it reads the page id from the message. It then uses whether the
 * message carries an update id or a post id to fetch that page's data from the server, merges the
 * result into the local database, stores the server timestamp as the page's new last-updated time,
 * shows a notification and broadcasts a refresh. processUpdate and processPost each fetch, merge,
 * send their own local broadcast and return the timestamp that onHandleIntent stores. Default
 * SharedPreferences hold a rolling notification id counter and the id of the last item notified,
 * which sendNotification uses to suppress repeats. The wake lock held for the intent is released
 * on every exit path.
 */
package com.evrerix.conferenceconnector.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.evrerix.conferenceconnector.CCCommonApplication;
import com.evrerix.conferenceconnector.api.request.RequestFactory;
import com.evrerix.conferenceconnector.api.request.conference.GetDiscussionsListRequest;
import com.evrerix.conferenceconnector.api.request.conference.UpdatedPostListRequest;
import com.evrerix.conferenceconnector.api.response.DiscussionListResponse;
import com.evrerix.conferenceconnector.api.response.UpdatedPostListResponse;
import com.evrerix.conferenceconnector.api.response.vo.DiscussionVO;
import com.evrerix.conferenceconnector.config.AppConfig;
import com.evrerix.conferenceconnector.db.dao.DiscussionDao;
import com.evrerix.conferenceconnector.db.dao.LastUpdateDao;
import com.evrerix.conferenceconnector.db.dao.UpdateDao;
import com.evrerix.conferenceconnector.db.item.DiscussionItem;
import com.evrerix.conferenceconnector.db.item.UpdateItem;
import com.evrerix.conferenceconnector.util.ConvertUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class GcmIntentService extends IntentService {

    public static final String TAG = "com.evrerix.conferenceconnector.gcm";

    /**
     * IntentService handles one intent at a time on a single worker thread, so the preference
     * reads and writes below never overlap between two pushes.
     */
    public GcmIntentService() {
        super("gcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent aIntent) {
        Log.v(TAG, "--- receive a push");

        // This check runs before the try block, so when push is off the wake lock is released here.
        if (!AppConfig.isPushOn(this)) {
            Log.v(TAG, "push notification state is off, end here");
            GcmReceiver.completeWakefulIntent(aIntent);
            return;
        }

        Bundle extras = aIntent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

        try {
            // Only plain data messages are processed; other message types, and intents with no
            // extras, fall through to the finally block, which releases the wake lock.
            String messageType = gcm.getMessageType(aIntent);

            if (extras != null && !extras.isEmpty()) {
                if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                    String confCode = AppConfig.getLoggedConferenceCode(this);

                    if (TextUtils.isEmpty(confCode)) {
                        Log.w(TAG, "conference code is not set. skipped gcm push");
                        // Returning inside try still runs finally, so the wake lock is released
                        // here as well.
                        return;
                    }

                    // push carries either an update id or a post id for the given page
                    String pageId = extras.getString("pageID");
                    // A missing or non-numeric pageID makes Long.valueOf throw
                    // NumberFormatException, which the catch below logs; in that case no
                    // notification or refresh is sent.
                    long pageIdLong = Long.valueOf(pageId);

                    LastUpdateDao lastUpdateDao = ((CCCommonApplication) getApplicationContext()).dao().lastUpdated();
                    // Read before the fetch because each process method sends it with its request;
                    // the timestamp they return then replaces it.
                    Date pageLastUpdated = lastUpdateDao.getLastUpdated(confCode, pageIdLong);

                    String headline = "";
                    // updateID wins when both keys are present. With neither key, nothing is
                    // fetched and the headline stays empty, but a notification and a refresh
                    // broadcast are still sent.
                    if (extras.containsKey("updateID")) {
                        // process update
                        long last_updated = processUpdate(pageIdLong, pageLastUpdated);
                        headline = "New update";
                        // Stored only after processUpdate returns, so if the fetch or merge
                        // throws, the old time stays and the next push sends the same time again.
                        lastUpdateDao.setLastUpdated(confCode, pageId, last_updated);
                    } else if (extras.containsKey("postID")) {
                        // process post
                        long last_updated = processPost(pageIdLong, pageLastUpdated);
                        headline = "New post";
                        lastUpdateDao.setLastUpdated(confCode, pageId, last_updated);
                    }

                    String message = extras.getString("message");
                    sendNotification(headline, message, extras);
                    // This generic refresh action goes out in addition to the specific broadcast
                    // that the process method already sent.
                    broadcast("data.refresh");
                    Log.i(TAG, message);
                }
            }
        } catch (Exception aE) {
            aE.printStackTrace();
            Log.e(TAG, "gcm push processing error", aE);
        } finally {
            GcmReceiver.completeWakefulIntent(aIntent);
        }
    }

    /**
     * Fetches discussion posts for the page, sending aLastUpdated with the request, and merges
     * them into the stored discussions. A match found by indexOf, which relies on
     * DiscussionItem.equals, gets its text, author and updated time copied over; any other post is
     * added. Returns the response timestamp for the caller to store.
     */
    private long processPost(long aModuleId, Date aLastUpdated) throws Exception {
        CCCommonApplication application = (CCCommonApplication) getApplicationContext();
        GetDiscussionsListRequest request = RequestFactory.create(
                this, application.urlConfig(), GetDiscussionsListRequest.class);
        request.setPageId(aModuleId);
        request.setUpdated(aLastUpdated);

        DiscussionListResponse response = request.loadDataFromNetwork();
        DiscussionListResponse.Result result = response.getResult();

        DiscussionDao discussionDao = application.dao().discussions();
        // The date pattern uses UTC and the device's default locale. The 12-hour time pattern with
        // an AM/PM marker uses Locale.US so the marker text does not depend on the device
        // language. Both formats go to ConvertUtil together with the response's timezone offset.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mma", Locale.US);
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Loaded once before the loop, and each incoming item is matched against this snapshot
        // with a linear indexOf.
        List<DiscussionItem> existingDiscussions = discussionDao.getAll(aModuleId);
        for (DiscussionVO vo : result.getDiscussions()) {
            DiscussionItem item = ConvertUtil.getDiscussionItem(aModuleId, vo, dateFormat, timeFormat, result.tzOffset);
            int index = existingDiscussions.indexOf(item);

            if (index > -1) {
                // update discussions
                DiscussionItem itemToUpdate = existingDiscussions.get(index);
                // Only these three fields are copied, and the stored item keeps all its other
                // fields.
                itemToUpdate.setText(item.getText());
                itemToUpdate.setAuthor(item.getAuthor());
                itemToUpdate.setUpdated(item.getUpdated());
                discussionDao.update(itemToUpdate);
            } else {
                // add discussion
                discussionDao.add(item);
            }

            Log.v(TAG, "Saved discussion: " + item);
        }

        Intent i = new Intent();
        i.setAction("com.evrerix.conferenceconnector.gcm.discussion.post.added");
        // Counts every post in the response, whether it was added or updated.
        i.putExtra("changed.items.count", result.getDiscussions().size());
        i.putExtra("module.id", aModuleId);

        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
        return result.timestamp;
    }

    /**
     * Follows the same fetch-and-merge pattern as processPost, but for update posts, and also
     * deletes the ids the response lists as deleted. Matching uses UpdateItem.equals, which
     * compares module state and update id. Returns the response timestamp for the caller to store.
     */
    private long processUpdate(long aModuleId, Date aLastUpdated) throws Exception {
        CCCommonApplication application = (CCCommonApplication) getApplicationContext();
        UpdatedPostListRequest request = RequestFactory.create(
                this, application.urlConfig(), UpdatedPostListRequest.class);
        request.setPageId(aModuleId);
        request.setUpdated(aLastUpdated);

        UpdatedPostListResponse response = request.loadDataFromNetwork();
        UpdatedPostListResponse.Result result = response.getResult();
        List<DiscussionVO> posts = result.getPosts();

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mma", Locale.US);
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        UpdateDao updateDao = application.dao().updates();
        List<UpdateItem> existingUpdates = updateDao.getAll(aModuleId);

        for (DiscussionVO vo : posts) {
            UpdateItem item = ConvertUtil.getUpdateItem(aModuleId, vo, dateFormat, timeFormat, result.tzOffset);
            int index = existingUpdates.indexOf(item);

            if (index > -1) {
                // update
                UpdateItem itemToUpdate = existingUpdates.get(index);

                // Only a change in text sets unread again, even if the user had already read the
                // update; a change only in date leaves the flag as it was.
                if (!itemToUpdate.getText().equals(item.getText())) {
                    itemToUpdate.setUnread(true);
                }

                itemToUpdate.setDate(item.getDate());
                itemToUpdate.setText(item.getText());
                updateDao.update(itemToUpdate);
            } else {
                // add
                updateDao.add(item);
            }
        }

        List<UpdatedPostListResponse.DeletedDiscussion> deletedPosts = result.getDeletedPosts();
        // Deletions run after the adds and updates, so an id that is both posted and deleted in
        // one response ends up deleted.
        for (UpdatedPostListResponse.DeletedDiscussion vo : deletedPosts) {
            updateDao.delete(vo.id);
        }

        Intent i = new Intent();
        i.setAction("com.evrerix.conferenceconnector.gcm.update.changed");
        // The count covers posts that were added or updated, not deletions.
        i.putExtra("changed.items.count", result.getPosts().size());
        i.putExtra("module.id", aModuleId);

        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
        return result.timestamp;
    }

    private void sendNotification(String aTitle, String aDescription, Bundle aBundle) {
        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
        notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
        notificationIntent.setPackage(getPackageName());
        // NEW_TASK is required to start an activity from a service. CLEAR_TOP together with
        // SINGLE_TOP hands the intent to an existing instance of the target activity instead of
        // stacking a new one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        notificationIntent.putExtras(aBundle);

        String id = "";
        if (notificationIntent.hasExtra("updateID")) {
            id = notificationIntent.getStringExtra("updateID");
            notificationIntent.setData(Uri.parse("update://" + id));
        } else if (notificationIntent.hasExtra("postID")) {
            id = notificationIntent.getStringExtra("postID");
            notificationIntent.setData(Uri.parse("post://" + id));
        }

        String lastReceiveId = getLastReceiveItemId();

        // The same item id arriving twice in a row shows only one notification. Data changes above
        // are still applied. A push without an item id is always shown.
        if (id.length() > 0 && lastReceiveId.equals(id)) {
            // received same push 2 times, ignore this
            Log.v(TAG, "duplicate push content, stop here");
        } else {
            // Written with commit, which saves synchronously before the notification is built.
            saveLastReceiveItemId(id);

            // FLAG_ONE_SHOT allows the pending intent to be sent only once.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                    .setContentTitle(aTitle)
                    .setSmallIcon(getApplicationInfo().icon)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(aDescription))
                    .setContentText(aDescription)
                    .setAutoCancel(true);

            mBuilder.setContentIntent(contentIntent);
            // Each notification gets a new id, so earlier notifications stay in the shade instead
            // of being replaced.
            mNotificationManager.notify(generateNotificationId(), mBuilder.build());
        }
    }

    /**
     * Local broadcasts reach only receivers registered in this app's process.
     */
    private void broadcast(String aAction) {
        Intent intent = new Intent(aAction);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Reads the counter (default 1), stores the next value and returns it, so the first call
     * returns 2. A stored Integer.MAX_VALUE - 1 resets the counter to 1 and the call returns 2
     * again, so ids stay between 2 and Integer.MAX_VALUE - 1.
     */
    private int generateNotificationId() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        int id = preferences.getInt("notification.id", 1);
        if (id + 1 == Integer.MAX_VALUE) {
            id = 1;
        }

        // apply writes to disk in the background, but it updates the in-memory preferences at
        // once, so the next call already reads the new value.
        preferences.edit()
                .putInt("notification.id", id + 1)
                .apply();

        return id + 1;
    }

    private void saveLastReceiveItemId(String aId) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.edit().putString("last_receive_id", aId)
                .commit();
    }

    private String getLastReceiveItemId() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to an empty string when nothing has been stored yet, and an empty string never
        // matches a non-empty item id.
        return preferences.getString("last_receive_id", "");
    }

}
