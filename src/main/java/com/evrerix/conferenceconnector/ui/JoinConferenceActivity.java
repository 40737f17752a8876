/*
 * Entry screen for a conference the user has picked but not joined. It shows the conference logo,
 * name and, optionally, address, and offers registration, joining as a guest or logging in. The
 * registration and guest buttons are hidden when the conference disallows them, and if both are
 * disallowed the screen forwards straight to user login. Back logs out and returns to conference
 * login.
 */
package com.evrerix.conferenceconnector.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrerix.conferenceconnector.CCCommonApplication;
import com.evrerix.conferenceconnector.R;
import com.evrerix.conferenceconnector.config.AppConfig;
import com.evrerix.conferenceconnector.ui.base.OnSingleClickListener;
import com.evrerix.conferenceconnector.ui.util.AlertUtil;
import com.evrerix.conferenceconnector.ui.util.SignInUtil;
import com.evrerix.conferenceconnector.util.CommonUtil;

public class JoinConferenceActivity extends ConferenceActivity {

	/**
	 * Declared as TextView though they hold Buttons, which lets them be passed to setTextViewColor
	 * together with the labels.
	 */
	private TextView mBtnJoin, mBtnJoinAsGuest, mBtnLogin, mTvConfAddress,
	mTvConfName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_conference);
		bindViews();
		bindData();
	}

	private void bindViews() {
		mTvConfAddress = (TextView) findViewById(R.id.tvConfAddress);
		mTvConfName = (TextView) findViewById(R.id.tvConfName);
		mBtnJoin = (Button) findViewById(R.id.btnJoin);
		mBtnJoinAsGuest = (Button) findViewById(R.id.btnJoinAsGuest);
		mBtnLogin = (Button) findViewById(R.id.btnLogin);

		mBtnJoin.setOnClickListener(mClickListener);
		mBtnJoinAsGuest.setOnClickListener(mClickListener);
		mBtnLogin.setOnClickListener(mClickListener);
	}

	private void bindData() {
		if (mConferenceInfo != null) {
			// finish() inside checkGuestAllowed does not return from this method, so the rest of
			// the binding still runs on the closing screen.
			checkGuestAllowed();
			ImageView imageView = (ImageView) findViewById(R.id.imgMainLogo);
			loadImage(imageView, mConferenceInfo.getMainLogo());
			mTvConfName.setText(mConferenceInfo.getName());
			CommonUtil.setTextViewColor(AppConfig.getMainColor(this), mTvConfAddress,
					mTvConfName, mBtnJoin, mBtnJoinAsGuest, mBtnLogin);
			// The address is shown only when the conference's flag for showing start and end dates
			// on the dashboard is set.
			if (mConferenceInfo.isShowStartEndDatesOnDashboard()) {
				mTvConfAddress.setText(CommonUtil
						.getConferenceAddress(mConferenceInfo));
			}

			if (!mConferenceInfo.isJoiningAsGuestAllowed()) {
				mBtnJoinAsGuest.setVisibility(View.GONE);
			}
			if (!mConferenceInfo.isRegistrationAllowed()) {
				mBtnJoin.setVisibility(View.GONE);
			}
		}
	}
	private OnSingleClickListener mClickListener = new OnSingleClickListener() {
		@Override
		public void onSingleClick(View v) {
			Intent intent = new Intent();

			switch (v.getId()) {
			case R.id.btnJoin:
				intent.setClass(JoinConferenceActivity.this, RegisterActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.btnJoinAsGuest:
				// Guest creation needs the network, so it is tried only when online; this branch
				// does not finish the screen itself.
				if (CommonUtil.isOnline(JoinConferenceActivity.this)) {
					SignInUtil.createGuest(JoinConferenceActivity.this,mConferenceInfo.getCode());
				} else {
					AlertUtil.showNetworkErrorAlert(JoinConferenceActivity.this,AppConfig.getMainColor(JoinConferenceActivity.this));
				}
				break;
			case R.id.btnLogin:
				intent.setClass(JoinConferenceActivity.this, UserLoginActivity.class);
				startActivity(intent);
				finish();
				break;
			default:
				break;
			}
		}
	};

	private void checkGuestAllowed() {
		if (!mConferenceInfo.isJoiningAsGuestAllowed() &&
				!mConferenceInfo.isRegistrationAllowed()) {
			Intent intent = new Intent(JoinConferenceActivity.this,UserLoginActivity.class);
			// Set only here, when both guest joining and registration are disallowed.
			intent.putExtra("extra.no.guest", true);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Back never just pops this screen: it logs the user out and restarts conference login.
		AppConfig.doLogout(CCCommonApplication.instance());
		Intent intent = new Intent(JoinConferenceActivity.this,
				LoginConferenceActivity.class);
		startActivity(intent);
		finish();
	}
}
