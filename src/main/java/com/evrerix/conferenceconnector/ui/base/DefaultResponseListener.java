/*
 * Base response listener that reports failures to the user in a dialog styled with the main color,
 * while subclasses still handle results. Server errors and network failures while online both go
 * through onError, so overriding onError changes both.
 */
package com.evrerix.conferenceconnector.ui.base;

import android.app.Activity;
import android.app.AlertDialog;

import com.evrerix.conferenceconnector.R;
import com.evrerix.conferenceconnector.api.listener.SimpleResponseListener;
import com.evrerix.conferenceconnector.config.AppConfig;
import com.evrerix.conferenceconnector.ui.util.AlertUtil;
import com.evrerix.conferenceconnector.ui.widget.QustomDialogBuilder;
import com.evrerix.conferenceconnector.util.CommonUtil;

public abstract class DefaultResponseListener<RESULT> extends SimpleResponseListener<RESULT> {
    private Activity mActivity;

    public DefaultResponseListener(Activity aActivity) {
        mActivity = aActivity;
    }

    public void onError(String aErrorMessage, int aCode) {
        AlertDialog.Builder builder = new QustomDialogBuilder(mActivity).setMainColor(AppConfig.getMainColor(mActivity));
        builder.setTitle(R.string.error);
        builder.setMessage(aErrorMessage);
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
    }

    @Override
    public final void onNetworkError(Throwable e) {
        // When the device is online, the failure is shown as a generic error with code 0; when it
        // is offline, the dedicated network alert is shown instead.
        if(CommonUtil.isOnline(mActivity)) {
            onError("Network Error", 0);
        } else {
            AlertUtil.showNetworkErrorAlert(mActivity);
        }
    }

    @Override
    public void onServerError(String aErrorMessage, int aCode) {
        onError(aErrorMessage, aCode);
    }
}
