/*
 * Abstract base for screens bound to the logged-in conference: onCreate reads the stored
 * conference code and loads that conference's record from the local DAO into protected fields,
 * which subclasses read after calling super.onCreate.
 */
package com.evrerix.conferenceconnector.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.evrerix.conferenceconnector.CCApplication;
import com.evrerix.conferenceconnector.R;
import com.evrerix.conferenceconnector.config.AppConfig;
import com.evrerix.conferenceconnector.db.ConferenceInfo;

public abstract class ConferenceActivity extends BaseActivity {

	protected ConferenceInfo mConferenceInfo;
	protected String mConferenceCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadData();
	}

	/**
	 * With an empty code nothing is looked up and mConferenceInfo stays null. With a code but no
	 * stored record, it starts conference login and finishes, yet the subclass onCreate still
	 * runs, so subclasses must check for null.
	 */
	private void loadData() {
		mConferenceCode = AppConfig.getLoggedConferenceCode(this);
		if (!TextUtils.isEmpty(mConferenceCode)) {
			mConferenceInfo = CCApplication.instance().dao().conferences()
					.get(mConferenceCode);
			if (mConferenceInfo == null) {
				startActivity(new Intent(this, LoginConferenceActivity.class));
				finish();
			}
		}
	}
	
	@Override
	public void loadImage(ImageView aImageView, String aFileName) {
		super.loadImage(aImageView, aFileName, R.drawable.img_logo);
	}

}
