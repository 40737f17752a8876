/*
 * Drives the sign-in flows against the conference server: attendee sign-in with email and
 * password, guest creation, and a conference status check. Each request goes out through the
 * activity's send method, and its listener picks the next step. After a successful sign-in or
 * guest creation, the login data is stored in AppConfig. Then either the disclaimer list is
 * fetched and shown in DisclaimerActivity, or PhoneConferenceSync is started and LoadingActivity
 * is opened, and the calling activity is finished. A conference status reply is turned into a
 * ConferenceInfo, written to the preferences and the local store, and reported to a callback.
 */
package com.evrerix.conferenceconnector.ui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.evrerix.conferenceconnector.CCApplication;
import com.evrerix.conferenceconnector.CCCommonApplication;
import com.evrerix.conferenceconnector.PhoneConferenceSync;
import com.evrerix.conferenceconnector.R;
import com.evrerix.conferenceconnector.api.listener.SimpleResponseListener;
import com.evrerix.conferenceconnector.api.request.RequestFactory;
import com.evrerix.conferenceconnector.api.request.conference.GetDisclaimerListRequest;
import com.evrerix.conferenceconnector.api.request.door.CheckConfRequest;
import com.evrerix.conferenceconnector.api.request.door.CreateGuestRequest;
import com.evrerix.conferenceconnector.api.request.door.SigninRequest;
import com.evrerix.conferenceconnector.api.response.CheckConfResponse;
import com.evrerix.conferenceconnector.api.response.DisclaimerListResponse;
import com.evrerix.conferenceconnector.api.response.SigninResponse;
import com.evrerix.conferenceconnector.api.response.vo.ConferenceStatusVO;
import com.evrerix.conferenceconnector.api.response.vo.DisclaimerVO;
import com.evrerix.conferenceconnector.config.AppConfig;
import com.evrerix.conferenceconnector.db.ConferenceInfo;
import com.evrerix.conferenceconnector.db.dao.DaoManager;
import com.evrerix.conferenceconnector.gcm.GcmRegistrar;
import com.evrerix.conferenceconnector.ui.BaseActivity;
import com.evrerix.conferenceconnector.ui.DisclaimerActivity;
import com.evrerix.conferenceconnector.ui.LoadingActivity;
import com.evrerix.conferenceconnector.ui.base.DefaultResponseListener;
import com.evrerix.conferenceconnector.util.CommonUtil;
import com.evrerix.conferenceconnector.util.ConvertUtil;

import java.util.List;

public class SignInUtil {
    /**
     * Receives the conference code that was checked and whether the stored conference info allows
     * joining as a guest.
     */
    public interface CheckConferenceInfoCallback {
        void onComplete(String aConferenceCode, boolean aIsGuestAllowed);
    }

    /**
     * Sends a sign-in request for the given credentials and conference code. The code is final so
     * the listener can pass it on to loadData or gotoSync.
     */
    public static void signIn(final BaseActivity aActivity, String aEmail, String aPassword, final String aCode) {
        SigninRequest request = new SigninRequest(CCApplication.instance().urlConfig());
        request.setConferenceId(aCode);
        request.setEmail(aEmail);
        request.setPassword(aPassword);

        aActivity.send(request, new DefaultResponseListener<SigninResponse>(aActivity) {
            @Override
            public void onSuccess(SigninResponse aResult) {
                // The flag is false here and true in createGuest, which tells the two kinds of
                // login apart.
                AppConfig.setLoginData(aActivity.getApplicationContext(), aResult.getResult(), false);
                /**
                 * start gcm registration when push is enabled
                 */
                if (AppConfig.isPushOn(aActivity)) {
                    Intent gcmRegistrar = new Intent(aActivity, GcmRegistrar.class);
                    aActivity.startService(gcmRegistrar);
                }

                /**
                 * Load disclaimers for a user not saved yet, otherwise go straight to sync
                 */
                if (!AppConfig.isSavedUserId(aActivity, String.valueOf(aResult.getResult().userId))) {
                    loadData(aActivity, aCode);
                } else {
                    gotoSync(aActivity, aCode);
                }
            }

            @Override
            public void onError(String aErrorMessage, int aCode) {
                // Every error from this request is shown as a wrong email or password; the message
                // and code passed in are not used.
                aActivity.dismissLoadingDialog();

                AlertDialog.Builder builder = new AlertDialog.Builder(aActivity);
                builder.setTitle(R.string.login_error);
                builder.setMessage(R.string.attendee_email_pass_wrong);
                builder.setPositiveButton(R.string.ok, null);
                builder.show();
            }
        });
    }

    /**
     * Fetches the conference's disclaimers and branches on whether any came back. A non-empty list
     * is passed to DisclaimerActivity with the conference code. Otherwise sync starts and
     * LoadingActivity opens. In both branches the calling activity is finished.
     */
    private static void loadData(final BaseActivity aActivity, final String aCode) {
        GetDisclaimerListRequest request = RequestFactory.create(aActivity, CCApplication.instance().urlConfig(),
                GetDisclaimerListRequest.class);
        request.setConferenceCode(aCode);

        // The dialog shown here is dismissed in onBeforeResult.
        aActivity.showLoadingDialog(aActivity.getString(R.string.loading));
        aActivity.send(request, new DefaultResponseListener<DisclaimerListResponse>(aActivity) {
            @Override
            public void onSuccess(DisclaimerListResponse aResult) {
                // With position 0, isValid only checks that the list is non-null and non-empty.
                if (isValid(aResult.getResult().getDisclaimers(), 0)) {
                    Intent intent = new Intent(aActivity, DisclaimerActivity.class);
                    intent.putExtra("extra.conference.code", aCode);
                    intent.putExtra("extra.disclaimer.object", aResult.getResult());
                    aActivity.startActivity(intent);
                    aActivity.finish();
                } else {
                    PhoneConferenceSync.start(aCode, aActivity.getApplicationContext());
                    Intent intent = new Intent(aActivity, LoadingActivity.class);
                    aActivity.startActivity(intent);
                }

                aActivity.finish();
            }

            @Override
            public void onBeforeResult() {
                aActivity.dismissLoadingDialog();
            }
        });
    }

    /**
     * Finishes the caller, starts PhoneConferenceSync for the code with the application context,
     * and opens LoadingActivity. It takes a plain Activity, so callers need not be a BaseActivity.
     */
    public static void gotoSync(final Activity aActivity, final String aCode) {
        aActivity.finish();
        PhoneConferenceSync.start(aCode, aActivity.getApplicationContext());

        Intent intent = new Intent(aActivity, LoadingActivity.class);
        aActivity.startActivity(intent);
    }

    /**
     * True only when the list holds an element at aCurrentPosition. For example, a list of 2 with
     * position 0 gives true, while a null list, an empty list or position 2 gives false.
     */
    private static boolean isValid(List<DisclaimerVO> aDisclaimers, int aCurrentPosition) {
        return !(aDisclaimers == null || aDisclaimers.size() == 0 || aCurrentPosition >= aDisclaimers.size());
    }

    /**
     * Online, this creates a guest login for the conference; on success the login is stored with
     * the guest flag set and loadData runs the disclaimer flow. Offline, no request is sent and
     * only a network error alert in the main color is shown.
     */
    public static void createGuest(BaseActivity aActivity, String aCode) {
        DefaultResponseListener<SigninResponse> guestResponseListener = new DefaultResponseListener<SigninResponse>(aActivity) {
            @Override
            public void onSuccess(SigninResponse aResult) {
                AppConfig.setLoginData(aActivity.getApplicationContext(), aResult.getResult(), true);
                loadData(aActivity, aCode);
            }
        };

        if (CommonUtil.isOnline(aActivity)) {
            aActivity.showLoadingDialog(aActivity.getString(R.string.loading));
            CreateGuestRequest request = RequestFactory.create(aActivity, CCApplication.instance().urlConfig(), CreateGuestRequest.class);
            request.setConferenceCode(aCode);
            aActivity.send(request, guestResponseListener);
        } else {
            AlertUtil.showNetworkErrorAlert(aActivity, AppConfig.getMainColor(aActivity));
        }

    }

    /**
     * Asks the server for the conference status. A non-null reply is stored through
     * getAndSaveConferenceInfo, and the callback gets the code plus the guest-allowed flag. On a
     * null reply the callback is not called. The application context must be a
     * CCCommonApplication, or the cast throws ClassCastException.
     */
    public static void updateConferenceInfo(final BaseActivity aContext, final String aCode, final CheckConferenceInfoCallback aCallback) {
        CCCommonApplication app = (CCCommonApplication) aContext.getApplicationContext();
        CheckConfRequest confRequest = RequestFactory.create(aContext, app.urlConfig(), CheckConfRequest.class);
        confRequest.setConferenceCode(aCode);
        aContext.send(confRequest, new SimpleResponseListener<CheckConfResponse>() {
            @Override
            public void onSuccess(CheckConfResponse aResult) {
                if (aResult != null) {
                    ConferenceInfo conferenceInfo = getAndSaveConferenceInfo(aContext, aResult.getResult(), aCode);

                    aCallback.onComplete(aCode, conferenceInfo.isJoiningAsGuestAllowed());
                }
            }
        });
    }

    /**
     * Converts the status into a ConferenceInfo and makes this code the logged conference. It
     * copies the main color and logo URL into the preferences, then updates the stored record if
     * the code already exists and adds it otherwise, so one code is not added twice.
     */
    public static ConferenceInfo getAndSaveConferenceInfo(final Context aContext, ConferenceStatusVO aConferenceStatusVO, String aCode) {
        ConferenceInfo conferenceInfo = ConvertUtil.getConferenceInfo(aConferenceStatusVO, aCode);
        AppConfig.setLoggedConferenceCode(aContext, aCode);
        AppConfig.setMainColor(aContext, conferenceInfo.getMainColor());
        AppConfig.setMainLogoUrl(aContext, conferenceInfo.getMainLogo());

        DaoManager daoManager = CCApplication.instance().dao();
        if (daoManager.conferences().exists(aCode)) {
            daoManager.conferences().update(conferenceInfo);
        } else {
            daoManager.conferences().add(conferenceInfo);
        }

        return conferenceInfo;
    }

    public static boolean isGuest(Context aContext) {
        return AppConfig.isGuest(aContext);
    }
}
