/*
 * Base activity that sets up the action bar after creation has finished. It requires an action
 * bar, shows the home icon and optionally the Up arrow, and can place the logged-in conference's
 * inner logo as a custom view centred on the screen. Subclasses choose through showHomeAsUp and
 * showLogoOnActionbar and supply the title through getScreenTitle, which is tinted with the
 * configured main color. Menu taps are briefly debounced, and the home item returns to
 * HomeActivity.
 */
package com.evrerix.conferenceconnector.ui.base;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.evrerix.conferenceconnector.CCApplication;
import com.evrerix.conferenceconnector.config.AppConfig;
import com.evrerix.conferenceconnector.ui.BaseActivity;
import com.evrerix.conferenceconnector.ui.HomeActivity;
import com.evrerix.conferenceconnector.util.CommonUtil;

public abstract class ActionBarBaseActivity extends BaseActivity {
    /**
     * Main-thread handler used only to re-enable a menu item after the debounce delay.
     */
    private Handler mHandler = new Handler();

    protected boolean showHomeAsUp() {
        return false;
    }

    protected boolean showLogoOnActionbar() {
        return false;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate runs after the subclass onCreate, so state the subclass sets there is ready
        // for the hooks called below.
        ActionBar bar = getActionBar();
        if (bar == null) {
            throw new RuntimeException("This Activity need to be have Action Bar");
        }
        bar.setDisplayShowHomeEnabled(true);
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp());

        if (showLogoOnActionbar()) {
            final ImageView imageView = new ImageView(this);
            // The logo view fills the bar height.
            bar.setCustomView(imageView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            bar.setDisplayShowCustomEnabled(true);
            String url = CCApplication.instance().dao().conferences().get(AppConfig.getLoggedConferenceCode(this)).getInnerLogo();
            loadImage(url, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                    if (!isFinishing()) {
                        // The padding depends on where the view sits, which is only known after
                        // layout, so this waits for the next global layout; the listener removes
                        // itself so the work runs once.
                        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                                int width = getResources().getDisplayMetrics().widthPixels;

                                // Left padding that centres the bitmap on the full screen width,
                                // not inside the view. With a 1080 px screen, a 400 px logo and
                                // the view starting at 120 px: (1080 - 400) / 2 - 120 = 220.
                                int left = (width - loadedImage.getWidth()) / 2 - imageView.getLeft();
                                imageView.setImageBitmap(loadedImage);

                                imageView.setPadding(left, 0, 0, 0);
                            }
                        });
                    }
                }
            });
        }

        setTitle(CommonUtil.wrapTextWithColorSpan(getScreenTitle(), AppConfig.getMainColor(this)));
    }

    protected abstract CharSequence getScreenTitle();

    @Override
    public boolean onMenuItemSelected(int featureId, final MenuItem item) {
        // to avoid issue where user can click on multiple items too
        // fast in action bar.
        item.setEnabled(false);
        // Re-enables the item 500 ms later, so repeat taps within that window are ignored.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (item != null) {
                    item.setEnabled(true);
                }
            }
        }, 500);
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent homeIntent = new Intent(this, HomeActivity.class);
                // CLEAR_TOP brings an existing HomeActivity to the front and closes the activities
                // above it, instead of stacking a new copy.
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
                return true;
            default:
                return super.onMenuItemSelected(featureId, item);
        }

    }
}
