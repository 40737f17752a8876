/*
 * Shows a web page loaded from the "extra.url" intent extra, with the screen title taken from
 * "extra.module.name". The menu's back and forward items move through the WebView history. They
 * are enabled only when that history allows it, and invalidateOptionsMenu refreshes them after
 * each navigation and each finished page. A loading item is visible from page start to page
 * finish. Link clicks made while offline are intercepted with a network alert whose action loads
 * the link again.
 */
package com.evrerix.conferenceconnector.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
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
import com.evrerix.conferenceconnector.ui.base.ModuleActivity;
import com.evrerix.conferenceconnector.ui.util.AlertUtil;
import com.evrerix.conferenceconnector.util.CommonUtil;

public class WebViewActivity extends ModuleActivity {

	private WebView mWebView;
	/**
	 * Set only once the options menu is created, which may come after the first page has started,
	 * so the web client checks it for null.
	 */
	private MenuItem mLoadingItem;
	private String mUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bindData();

		FlurryAgent.logEvent( "Module_URL" );
	}

	@Override
	protected int getLayoutView() {
		return R.layout.activity_webview;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void bindData() {
		mUrl = getIntent().getStringExtra(
				"extra.url");

		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.setWebViewClient(new MyWebClient());

        WebSettings webSettings = mWebView.getSettings();
        // JavaScript and built-in zoom are enabled for the loaded page, and a default
        // WebChromeClient is attached.
        webSettings.setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient());
		webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
		mWebView.loadUrl(mUrl);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.webview_activity_actions, menu);
		mLoadingItem = menu.findItem(R.id.action_loading);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = true;
		switch (item.getItemId()) {
		case R.id.action_back:
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			}
			// Re-runs onPrepareOptionsMenu so the back and forward items reflect the new history
			// position.
			invalidateOptionsMenu();
			break;
		case R.id.action_forward:
			if (mWebView.canGoForward()) {
				mWebView.goForward();
			}
			invalidateOptionsMenu();
			break;

		default:
			res = super.onOptionsItemSelected(item);
			break;
		}

		return res;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Guarded so that preparing the menu does not touch a WebView that has not been bound yet.
		if (mWebView != null) {
			MenuItem item = menu.findItem(R.id.action_back);
			if (item != null) {
				item.setEnabled(mWebView.canGoBack());
			}
			item = menu.findItem(R.id.action_forward);
			if (item != null) {
				item.setEnabled(mWebView.canGoForward());
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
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
			// When offline, true is returned so the WebView does not load the link itself; the
			// alert's action calls loadUrl with the same URL.
			if (!CommonUtil.isOnline(WebViewActivity.this)) {
				AlertUtil.showNetworkErrorAlert(WebViewActivity.this, AppConfig.getMainColor(WebViewActivity.this), new AlertUtil.AlertAction() {
					
					@Override
					public void perform() {
						view.loadUrl(url);
					}
				});
				result = true;
			} else {
				// When online, the default WebViewClient decision applies.
				result = super.shouldOverrideUrlLoading(view, url);
			}

			return result;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// Refreshes the menu once a page finishes, because history has changed and the back
			// and forward states may now differ.
			invalidateOptionsMenu();

			if (mLoadingItem != null) {
				mLoadingItem.setVisible(false);
			}
		}

	}

	@Override
	protected CharSequence getScreenTitle() {
		return getIntent().getStringExtra(
							"extra.module.name");
	}

	@Override
	protected boolean showHomeAsUp() {
		return true;
	}
}
