/*
 * Shows the About module's HTML text, taken from the first AboutItem stored for mModuleId, in a
 * WebView with a transparent background. The web client shows a loading menu item while pages load
 * and turns mailto: links into an email intent. It also intercepts other links while offline with
 * a network alert that retries them. Once a link has been followed, back restarts the activity
 * with its original intent and no animation, so the stored HTML is shown again instead of stepping
 * back through history.
 */
package com.evrerix.conferenceconnector.ui.about;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.flurry.android.FlurryAgent;
import com.evrerix.conferenceconnector.R;
import com.evrerix.conferenceconnector.config.AppConfig;
import com.evrerix.conferenceconnector.db.item.AboutItem;
import com.evrerix.conferenceconnector.ui.base.ModuleActivity;
import com.evrerix.conferenceconnector.ui.util.ActionUtil;
import com.evrerix.conferenceconnector.ui.util.AlertUtil;
import com.evrerix.conferenceconnector.util.CommonUtil;

import java.util.List;

public class AboutActivity extends ModuleActivity {
	protected WebView mWebView;
	private MenuItem mLoadingItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// setUpWebView has to run first because bindData loads content into mWebView.
		setUpWebView();
		bindData();

		FlurryAgent.logEvent( "Module_About" );
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.about_activity_actions, menu);
		mLoadingItem = menu.findItem(R.id.action_loading);

		return true;
	}

	@Override
	protected int getLayoutView() {
		return R.layout.activity_about;
	}

	@Override
	protected boolean showHomeAsUp() {
		return true;
	}

	private class MyWebClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (mLoadingItem != null) {
				mLoadingItem.setVisible(true);
			}
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
			
			boolean result = false;
			
			// A mailto link is parsed into recipient, subject, body and cc and handed to an email
			// intent. The view is reloaded and true is returned so the WebView does not try to
			// open the link itself.
			if (url.startsWith("mailto:")) {
		           MailTo mt = MailTo.parse(url);
		           Intent i = ActionUtil.newEmailIntent(mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
		           startActivity(i);
		           view.reload();
		           result = true;
		        }
		       else if (!CommonUtil.isOnline(AboutActivity.this)) {
		    	   
		    	   AlertUtil.showNetworkErrorAlert(AboutActivity.this, AppConfig.getMainColor(AboutActivity.this), new AlertUtil.AlertAction() {
						
						@Override
						public void perform() {
							view.loadUrl(url);
						}
					});
		    	   // Offline links are blocked, and the alert's action calls loadUrl with the same
		    	   // URL.
		    	   result = true;
		       } else {
		    	   result = super.shouldOverrideUrlLoading(view, url);
		       }
		       return result;
		    }
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			if (mLoadingItem != null) {
				mLoadingItem.setVisible(false);
			}
		}

	}

	@SuppressLint("SetJavaScriptEnabled") private void setUpWebView() {
		mWebView = (WebView) findViewById(R.id.tvText);
		// A transparent background lets the layout's background show behind the HTML.
		mWebView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		// LOAD_NO_CACHE makes the WebView skip its cache when loading content.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		mWebView.setWebViewClient(new MyWebClient());

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
	}

	protected void bindData() {
		// Only the first stored item is used. With a null or empty list, or empty text, nothing is
		// loaded and the WebView stays blank.
		List<AboutItem> aboutItems = mDaoManager.about().getAll(mModuleId);

		AboutItem aboutItem = getAboutItem(aboutItems);

		if (aboutItem != null
				&& !ActionUtil.isEmpty(aboutItem.getText())) {

			// The HTML is loaded as UTF-8 with a null base URL, so relative links in the text have
			// no base to resolve against.
			mWebView.loadDataWithBaseURL(null, aboutItem.getText(), "text/html", "UTF-8",
					null);
		}
	}

	// After following a link, going back restarts the screen to show the original content.
	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack()) {
			reload();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * The activity is finished and then restarted with the same intent. FLAG_ACTIVITY_NO_ANIMATION
	 * and overridePendingTransition(0, 0) suppress the transition, so the restart looks like an
	 * in-place refresh that runs onCreate and bindData again.
	 */
	public void reload() {
		Intent intent = getIntent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();

		overridePendingTransition(0, 0);

		startActivity(intent);
	}

	/**
	 * Returns the first item, or null when the list is null or empty.
	 */
	private AboutItem getAboutItem(List<AboutItem> aAboutItems) {
		return (aAboutItems == null || aAboutItems.isEmpty()) ? null
				: aAboutItems.get(0);
	}
}
