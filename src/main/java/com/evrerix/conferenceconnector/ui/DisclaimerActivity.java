/*
 * Shows the disclaimers passed in the launching intent one at a time, each as a title and an HTML
 * page, before sign-in continues. Accept in the custom action bar moves through the list. When it
 * runs past the end, meets a null entry or finds the list empty, doAccept stores the user id and
 * starts sync for the conference code from the intent. A guest who is not on a demo login first
 * sees a confirmation alert naming the guest id. Cancel and Back clear the logged data and close
 * the screen.
 */
package com.evrerix.conferenceconnector.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrerix.conferenceconnector.R;
import com.evrerix.conferenceconnector.api.response.DisclaimerListResponse;
import com.evrerix.conferenceconnector.api.response.vo.DisclaimerVO;
import com.evrerix.conferenceconnector.config.AppConfig;
import com.evrerix.conferenceconnector.ui.util.ActionUtil;
import com.evrerix.conferenceconnector.ui.util.AlertUtil;
import com.evrerix.conferenceconnector.ui.util.SignInUtil;
import com.evrerix.conferenceconnector.util.CommonUtil;

import java.util.List;

public class DisclaimerActivity extends BaseActivity {

	private WebView mWebView;
	private TextView mTvTitle;

	/**
	 * Filled from the intent's serialized result; mCurrentPosition is the index of the next
	 * disclaimer to show and starts at 0.
	 */
	private List<DisclaimerVO> mDisclaimers;
	private int mCurrentPosition;
	private String mConferenceCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_disclaimer);
		setupActionBar();
		bindViews();
		mConferenceCode = getIntent().getStringExtra(
				"extra.conference.code");
		loadData();
	}

	private View.OnClickListener mActionBarListener = new View.OnClickListener() {

		@Override
		public void onClick(View aView) {
			switch (aView.getId()) {
			case R.id.action_cancel:
				onDisAgree();
				break;
			case R.id.action_accept:
				bindData();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Expects the intent to carry a DisclaimerListResponse.Result under extra.disclaimer.object,
	 * and shows the first disclaimer at once.
	 */
	private void loadData() {
		DisclaimerListResponse.Result aResult = (DisclaimerListResponse.Result) getIntent()
				.getSerializableExtra("extra.disclaimer.object");
		mDisclaimers = aResult.getDisclaimers();
		bindData();
	}

	private void bindData() {
		if (isValid()) {
			// The post-increment shows the current entry and then advances the index. With two
			// disclaimers, onCreate shows index 0 (position becomes 1) and Accept shows index 1
			// (position 2); the next Accept fails isValid and calls doAccept. A null entry goes
			// straight to doAccept rather than to the following entry.
			if (!bindData(mDisclaimers.get(mCurrentPosition++))) {
				doAccept();
			}
		} else {
			doAccept();
		}
	}

	private boolean bindData(DisclaimerVO aDisclaimer) {
		if (aDisclaimer == null) {
			return false;
		}
		mTvTitle.setText(aDisclaimer.title);
		// Loads the disclaimer text as an HTML string in UTF-8 instead of fetching it from a URL.
		mWebView.loadDataWithBaseURL(null, aDisclaimer.text, "text/html", "UTF-8", null);
		return true;
	}

	private void doAccept() {
		// Demo logins and signed-in users go straight to sync; only a non-demo guest gets the
		// confirmation alert, and sync starts from its action.
		if (AppConfig.isDemoLogin(this) || !AppConfig.isGuest(this)) {
			AppConfig.saveUserId(this,
					String.valueOf(AppConfig.getUserId(this)));
			SignInUtil.gotoSync(this, mConferenceCode);
		} else {
			String userLogin = "You are now logged in as\n";
			Spannable message = new SpannableString(userLogin
					+ "Guest "
					+ AppConfig.getUserId(this));
			// The bold span starts right after the 25-character prefix (newline included), so only
			// "Guest <id>" is bold.
			message.setSpan(new StyleSpan(Typeface.BOLD), userLogin.length(),
					message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			AlertUtil.showAlert(this, "Login", message,
					AppConfig.getMainColor(this), new AlertUtil.AlertAction() {

						@Override
						public void perform() {
							AppConfig.saveUserId(DisclaimerActivity.this,
									String.valueOf(AppConfig
											.getUserId(DisclaimerActivity.this)));
							SignInUtil.gotoSync(DisclaimerActivity.this, mConferenceCode);
						}
					});
		}
	}

	private boolean isValid() {
		return mDisclaimers != null && mDisclaimers.size() != 0
				&& mCurrentPosition < mDisclaimers.size();
	}

	private void bindViews() {
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mWebView = (WebView) findViewById(R.id.wvWeb);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.setBackgroundColor(getResources().getColor(
				android.R.color.transparent));
		mWebView.setWebViewClient(new MyWebClient());
		mWebView.setBackgroundColor(getResources().getColor(
				android.R.color.transparent));
	}

	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		// The mask limits the change to the custom view and the title: the custom view is shown
		// and the title is hidden.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
				ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);

		View actionBarButtons = getLayoutInflater().inflate(
				R.layout.menu_disclaimer, new LinearLayout(this), false);

		View cancelActionView = actionBarButtons
				.findViewById(R.id.action_cancel);
		cancelActionView.setOnClickListener(mActionBarListener);

		View doneActionView = actionBarButtons
				.findViewById(R.id.action_accept);
		doneActionView.setOnClickListener(mActionBarListener);

		actionBar.setCustomView(actionBarButtons);

		TextView aTvTitle = (TextView) doneActionView
				.findViewById(R.id.tvAccept);
		aTvTitle.setTextColor(AppConfig.getMainColor(this));

		ImageView aImage = (ImageView) doneActionView
				.findViewById(R.id.imgAccept);
		aImage.setImageDrawable(CommonUtil.updateDrawableColor(this,
				R.drawable.ic_action_accept, AppConfig.getMainColor(this)));
	}

	private void onDisAgree() {
		AppConfig.clearLoggedData(this);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back runs the inherited handling and then clears the logged data and finishes, so it has
		// the same effect as Cancel.
		super.onBackPressed();
		onDisAgree();
	}

	private class MyWebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url) {
			// Returning true keeps every link from loading inside the WebView. A mailto link
			// becomes an email intent with the parsed to, subject, body and cc, and the page is
			// reloaded. Other links open in an external viewer; when offline they open behind a
			// network alert whose action still opens them.
			if (url.startsWith("mailto:")) {
				MailTo mt = MailTo.parse(url);
				Intent i = ActionUtil.newEmailIntent(mt.getTo(),
						mt.getSubject(), mt.getBody(), mt.getCc());
				startActivity(i);
				view.reload();
			} else {
				if (CommonUtil.isOnline(DisclaimerActivity.this)) {
					startActivity(new Intent(
							Intent.ACTION_VIEW, Uri.parse(url)));
				} else {
					AlertUtil.showNetworkErrorAlert(
							DisclaimerActivity.this,
							AppConfig.getMainColor(DisclaimerActivity.this),
							new AlertUtil.AlertAction() {

								@Override
								public void perform() {
									startActivity(new Intent(
											Intent.ACTION_VIEW, Uri.parse(url)));
								}
							});
				}
			}
			return true;
		}
	}
}
