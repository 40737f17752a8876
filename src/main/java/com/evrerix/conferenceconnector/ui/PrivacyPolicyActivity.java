/*
 * Loads the privacy policy page bundled in the app assets into the about screen's web view.
 */
package com.evrerix.conferenceconnector.ui;

import com.evrerix.conferenceconnector.ui.about.AboutActivity;

public class PrivacyPolicyActivity extends AboutActivity
{

	@Override
	protected void bindData()
	{
		mWebView.loadUrl("file:///android_asset/privacy_policy.html");
	}

}
