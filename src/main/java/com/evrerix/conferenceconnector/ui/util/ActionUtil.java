/*
 * Static helpers with no state. The mail intent is returned for the caller to start. The dial and
 * event-detail intents are started at once on the given activity. The text check wraps TextUtils.
 */
package com.evrerix.conferenceconnector.ui.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.evrerix.conferenceconnector.db.item.ScheduleEventItem;
import com.evrerix.conferenceconnector.ui.base.CCExtras;
import com.evrerix.conferenceconnector.ui.event.EventDetailActivity;

/**
 * Intents for mail, phone and event screens, and a text check.
 */
public class ActionUtil {

    /**
     * True for null or empty text.
     */
    public static boolean isEmpty(String aText) {
        return TextUtils.isEmpty(aText);
    }

    /**
     * A send-mail intent to aTo with the given subject, body and copy address.
     */
    public static Intent newEmailIntent(String aTo, String aSubject, String aBody, String aCc) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The address extras take string arrays, so each single address is wrapped in a
        // one-element array; aCc is wrapped the same way.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{aTo});
        intent.putExtra(Intent.EXTRA_SUBJECT, aSubject);
        intent.putExtra(Intent.EXTRA_TEXT, aBody);
        intent.putExtra(Intent.EXTRA_CC, new String[]{aCc});
        // The message/rfc822 type limits the chooser to apps that handle mail.
        intent.setType("message/rfc822");
        return intent;
    }

    /**
     * Opens the dialer with aNumber filled in; nothing is called without the user.
     */
    public static void dialNumber(Activity aActivity, String aNumber) {
        aActivity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + aNumber)));
    }

    /**
     * Opens the detail screen of aEvent.
     */
    public static void gotoEventDetail(Activity aActivity, ScheduleEventItem aEvent) {
        Intent intent = new Intent(aActivity, EventDetailActivity.class);
        // The next screen is told which event to show by its module id and event id together,
        // under the CCExtras keys.
        intent.putExtra(CCExtras.EXTRA_MODULE_ID, aEvent.getModuleId());
        intent.putExtra(CCExtras.EXTRA_EVENT_ID, aEvent.getEventId());
        aActivity.startActivity(intent);
    }
}
