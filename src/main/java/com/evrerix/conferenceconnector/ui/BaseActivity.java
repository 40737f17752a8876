/*
 * Shared base for the app's screens. The RoboSpice manager is bound to CCApiService between
 * onStart and onStop, so send() follows the screen's lifecycle. A single ProgressDialog, created
 * on first use, serves every show call and is dismissed in onDestroy so it does not outlive the
 * window. Images go through the Universal Image Loader singleton, which must already be
 * initialised. checkPlayServices guards features that need Google Play services.
 */
package com.evrerix.conferenceconnector.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.ImageView;

import com.evrerix.conferenceconnector.R;
import com.evrerix.conferenceconnector.api.listener.ResponseListener;
import com.evrerix.conferenceconnector.api.service.CCApiService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.request.SpiceRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen: runs server requests on the RoboSpice service while the screen is started,
 * shows one loading dialog at a time and loads images.
 */
public class BaseActivity extends Activity {
    /**
     * Request code given to the Play services error dialog; the resolution's result returns to
     * onActivityResult under this value.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Created with the screen but idle until start() in onStart binds it.
     */
    private final SpiceManager mSpiceManager = new SpiceManager(CCApiService.class);
    private ProgressDialog mLoadingDialog;
    /**
     * Hidden target views for the listener-only loadImage; they stay in this list for the life of
     * the screen, which keeps each one strongly reachable.
     */
    private final List<ImageView> mLoadTargets = new ArrayList<>();

    @Override
    protected void onStart() {
        super.onStart();
        mSpiceManager.start(this);
    }

    @Override
    protected void onStop() {
        // Paired with start in onStart: the service is bound only while the screen is started and
        // is bound again on each restart.
        mSpiceManager.shouldStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy, so a showing dialog does not outlive its window.
        dismissLoadingDialog();
        super.onDestroy();
    }

    /**
     * Runs aRequest; the listener is called back on the main thread. A request sent before onStart
     * waits until the service is bound.
     */
    public <T> void send(SpiceRequest<T> aRequest, ResponseListener<T> aListener) {
        mSpiceManager.execute(aRequest, aListener.getRequestListener());
    }

    /**
     * Shows the loading dialog with the default text.
     */
    public void showLoadingDialog() {
        showLoadingDialog(getString(R.string.loading));
    }

    /**
     * Shows the loading dialog with aMessage, reusing the one already shown.
     */
    public void showLoadingDialog(String aMessage) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(this);
            // Not cancelable, so only dismissLoadingDialog can close it; every show needs a
            // matching dismiss.
            mLoadingDialog.setCancelable(false);
        }
        mLoadingDialog.setMessage(aMessage);
        // A second call while the dialog is shown only changes the text instead of showing it
        // again.
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    /**
     * Safe to call when no dialog is shown.
     */
    public void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    public void loadImage(ImageView aImageView, String aUrl) {
        ImageLoader.getInstance().displayImage(aUrl, aImageView);
    }

    /**
     * Shows aDefaultResId while loading, for an empty URL and when loading fails.
     */
    public void loadImage(ImageView aImageView, String aUrl, int aDefaultResId) {
        // Cached in memory and on disk, so a later call with the same URL can skip the network.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .showStubImage(aDefaultResId)
                .showImageForEmptyUri(aDefaultResId)
                .showImageOnFail(aDefaultResId)
                .build();
        ImageLoader.getInstance().displayImage(aUrl, aImageView, options);
    }

    /**
     * Loads the bitmap of aUrl for aListener alone. Universal Image Loader 1.8 holds the view of a
     * load only weakly and drops the load, with no callback, once that view is collected; so the
     * load goes into a view this screen keeps.
     */
    public void loadImage(String aUrl, ImageLoadingListener aListener) {
        // Never added to a layout; it only gives the loader a view to hold on to.
        ImageView target = new ImageView(this);
        mLoadTargets.add(target);
        ImageLoader.getInstance().displayImage(aUrl, target, aListener);
    }

    /**
     * Returns whether Google Play services are usable. If not, shows the fix dialog when the user
     * can resolve it, or closes the screen.
     */
    public boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                finish();
            }
            // false both when the dialog is shown and when the screen is finishing, so callers
            // must skip their Play-dependent work in either case.
            return false;
        }
        return true;
    }
}
