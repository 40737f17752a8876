/*
 * Shows dialogs that tell a guest user a feature needs an account, offering Login and, when the
 * logged conference allows registration, Join. Either choice logs the guest out, finishes the
 * current activity and starts the login or register screen as the root of a new task. Registration
 * is checked by looking up the conference for the logged conference code through the application's
 * DAO.
 */
package com.evrerix.conferenceconnector.ui.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.evrerix.conferenceconnector.CCApplication;
import com.evrerix.conferenceconnector.R;
import com.evrerix.conferenceconnector.config.AppConfig;
import com.evrerix.conferenceconnector.ui.RegisterActivity;
import com.evrerix.conferenceconnector.ui.UserLoginActivity;
import com.evrerix.conferenceconnector.ui.widget.QustomDialogBuilder;

public class GuestAlert {
    /**
     * Cancelable alert with Login, Cancel and, if registration is allowed, Join; when Join is not
     * offered the phrase " or join us" is cut from the message so it does not invite an action
     * that is missing.
     */
    public static void showGuestFeatureAlert(final Activity aContext,String aTitle, String aMessage) {
        QustomDialogBuilder builder = new QustomDialogBuilder(aContext)
                .setTitle(aTitle).setMainColor(AppConfig.getMainColor(aContext));
        builder.setPositiveButton(R.string.Login, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface aDialogInterface, int which) {
                // The guest session is ended before the login screen starts.
                AppConfig.doGuestLogout(CCApplication.instance());
                aContext.startActivity(getIntent(aContext, UserLoginActivity.class));
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface aDialogInterface, int which) {
                aDialogInterface.dismiss();
            }
        });
        // Looks up the current conference to decide whether the Join button is added.
        if (CCApplication.instance().dao().conferences().get(AppConfig.getLoggedConferenceCode(aContext))
                .isRegistrationAllowed()) {
            builder.setNeutralButton(R.string.join, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface aDialogInterface, int which) {
                    AppConfig.doGuestLogout(CCApplication.instance());
                    aContext.startActivity(getIntent(aContext, RegisterActivity.class));
                }
            });
            builder.setMessage(aMessage);
        }
        else {
            builder.setMessage(aMessage.replace(" or join us",""));
        }

        builder.showWithoutColor();
    }
    /**
     * Alert that cannot be dismissed with back or by tapping outside, and has no Cancel button, so
     * the user leaves only by Login or, when registration is allowed, Join.
     */
    public static void showOffGuestAlert(final Activity aContext,int aTitleResource, int aMessageResource) {
        QustomDialogBuilder builder = new QustomDialogBuilder(aContext)
                .setTitle(aTitleResource).setMainColor(AppConfig.getMainColor(aContext))
                .setMessage(aMessageResource).setCancelable(false);
        builder.setPositiveButton(R.string.Login, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface aDialogInterface, int which) {
                AppConfig.doGuestLogout(CCApplication.instance());
                aContext.startActivity(getIntent(aContext, UserLoginActivity.class));
            }
        });
        if (CCApplication.instance().dao().conferences().get(AppConfig.getLoggedConferenceCode(aContext))
                .isRegistrationAllowed()) {
            builder.setNeutralButton(R.string.join, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface aDialogInterface, int which) {
                    AppConfig.doGuestLogout(CCApplication.instance());
                    aContext.startActivity(getIntent(aContext, RegisterActivity.class));
                }
            });

        }

        builder.showWithoutColor();
    }

    /**
     * Besides building the intent, finishes the calling activity; the two flags make the target
     * the root of a new task and clear the existing one, so back does not return to guest screens.
     */
    private static Intent getIntent(Activity aActivity, Class<? extends Activity> aClass) {
        Intent intent = new Intent(aActivity, aClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        aActivity.finish();
        return intent;
    }


}
