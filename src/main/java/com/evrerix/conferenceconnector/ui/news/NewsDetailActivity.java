/*
 * Shows one news item of a source and steps through that source's items with previous and next
 * buttons. bindData() rebuilds the same sorted source list that NewsActivity shows and picks the
 * item by the index it was given. bindData(NewsItem) shows the date, the title and the item's HTML
 * text. Tapped links either hand off to an email app (mailto:) or load in a second web view that
 * replaces the item. mIsOriginalView records which view is shown, so that Back first returns to
 * the item. The menu's loading item is shown while a page loads and hidden when it finishes.
 */
package com.evrerix.conferenceconnector.ui.news;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evrerix.conferenceconnector.CCApplication;
import com.evrerix.conferenceconnector.R;
import com.evrerix.conferenceconnector.config.AppConfig;
import com.evrerix.conferenceconnector.db.item.NewsItem;
import com.evrerix.conferenceconnector.ui.base.ModuleActivity;
import com.evrerix.conferenceconnector.ui.util.ActionUtil;
import com.evrerix.conferenceconnector.ui.util.AlertUtil;
import com.evrerix.conferenceconnector.ui.widget.NavigationPanel;
import com.evrerix.conferenceconnector.util.CommonUtil;
import com.evrerix.conferenceconnector.util.DateUtils;
import com.evrerix.conferenceconnector.util.NewsUtil;

import java.util.Collections;
import java.util.List;

public class NewsDetailActivity extends ModuleActivity {

	private TextView mTvUpdated;
	private TextView mTvTitle;
	private WebView mWebView;
	private NavigationPanel mNavigationPanel;

	private int mPosition;
	private List<NewsItem> mNewsItems;
	private ScrollView mScrollView;

	private WebView mWebViewText;

	private MenuItem mLoadingItem;
	/**
	 * True while the item's own text is shown; it becomes false once a link has been opened in
	 * mWebView.
	 */
	private boolean mIsOriginalView = true;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bindViews();
		bindData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.about_activity_actions, menu);
		mLoadingItem = menu.findItem(R.id.action_loading);
		return true;
	}

	@Override
	protected int getLayoutView() {
		return R.layout.activity_news_detail;
	}

	private void bindViews() {
		mTvUpdated = (TextView) findViewById(R.id.tvDate);
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mScrollView = (ScrollView) findViewById(R.id.scrollView);
		mNavigationPanel = (NavigationPanel) findViewById(R.id.lNav);
		mNavigationPanel.setTextColor(AppConfig.getMainColor(this));
		mNavigationPanel.setOnNavigateButtonClick(new NavigationPanel.OnNavigateButtonClick() {
			@Override
			public void onNext() {
				// Keeps mPosition within 0..size-1. For example, with three items, next at index 2
				// does nothing.
				if (mPosition < mNewsItems.size() - 1) {
					mPosition++;
					bindData(mNewsItems.get(mPosition));
				}
			}

			@Override
			public void onPrevious() {
				if (mPosition > 0) {
					mPosition--;
					bindData(mNewsItems.get(mPosition));
				}
			}
		});

		setUpWebView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setUpWebView() {
		mWebViewText = (WebView) findViewById(R.id.wvWeb);
		mWebViewText.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		mWebViewText.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebViewText.setWebViewClient(new MyWebClient());

		mWebView = (WebView) findViewById(R.id.tvWebView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.setWebViewClient(new MyWebClient());
	}

	private void bindData(NewsItem aNewsItem) {
		mIsOriginalView = true;
		mScrollView.setVisibility(View.VISIBLE);
		mWebView.setVisibility(View.GONE);
		// Loading empty content clears any page previously opened from a link before the item view
		// is shown again.
		mWebView.loadData("", "text/html; charset=UTF-8", null);
		mTvUpdated.setText(DateUtils.getNewsDisplayFormat(aNewsItem.getDate()));
		mTvTitle.setText(aNewsItem.getTitle());
		bindWebView(aNewsItem.getText());
		checkTabBtnState();
		// Each newly shown item starts scrolled to its top.
		mScrollView.scrollTo(0, 0);
	}

	private void bindWebView(final String aText) {
		String text = CommonUtil.parseText(aText);
		// Newlines are turned into spaces before the text is loaded as HTML, with no base URL.
		mWebViewText.loadDataWithBaseURL(null, text.replaceAll("\n", " "), "text/html", "UTF-8", null);
	}

	@Override
	protected boolean showHomeAsUp() {
		return true;
	}

	private void bindData() {
		String source = getIntent().getStringExtra("extra.news.source");
		mNewsItems = NewsUtil.filterBySource(CCApplication.instance().dao().news().getAll(mModuleId), source);
		Collections.sort(mNewsItems);
		// -1 means no item is shown; it occurs when the extra is missing or NewsActivity's indexOf
		// found no match.
		mPosition = getIntent().getIntExtra("extra.item.position", -1);
		if (mPosition != -1) {
			bindData(mNewsItems.get(mPosition));
		}
	}

	@Override
	protected String getScreenTitle() {
		String source = getIntent().getStringExtra("extra.news.source");
		if(ActionUtil.isEmpty(source)) {
			source = getString(R.string.news_detail);
		}
		return source;
	}

	private void checkTabBtnState() {
		mNavigationPanel.setPreviousDisable(mPosition == 0);
		// With a single item both buttons are disabled, since index 0 is also the last index.
		mNavigationPanel.setNextDisable(mPosition == mNewsItems.size() - 1);
	}

	@Override
	public void onBackPressed() {
		// Back from a linked page redraws the current item instead of closing the screen.
		if (!mIsOriginalView) {
			bindData(mNewsItems.get(mPosition));
		} else {
			super.onBackPressed();
		}
	}

	private class MyWebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url) {
			// Returning true below means the WebView never navigates on its own; every tapped URL
			// is handled here.
			if(url.startsWith("mailto:")) {
				final MailTo mt = MailTo.parse(url);
				Intent i = ActionUtil.newEmailIntent(mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
				startActivity(i);
				// Reloading puts the web view back to the content it was showing before the mailto
				// link was tapped.
				view.reload();
			} else {
				if (CommonUtil.isOnline(NewsDetailActivity.this)) {
					mIsOriginalView = false;
					mWebView.loadUrl(url);
					mWebView.setVisibility(View.VISIBLE);
					mScrollView.setVisibility(View.GONE);
				} else {

					// When offline, the alert's action still opens the link in mWebView.
					AlertUtil.showNetworkErrorAlert(NewsDetailActivity.this, AppConfig.getMainColor(NewsDetailActivity.this), new AlertUtil.AlertAction() {
						@Override
						public void perform() {
							mIsOriginalView = false;
							mWebView.loadUrl(url);
							mWebView.setVisibility(View.VISIBLE);
							mScrollView.setVisibility(View.GONE);
						}
					});
				}
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// mLoadingItem exists only after onCreateOptionsMenu has run, so page events that come
			// earlier are ignored.
			if (mLoadingItem != null) {
				mLoadingItem.setVisible(false);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (mLoadingItem != null) {
				mLoadingItem.setVisible(true);
			}
		}
	}
}
