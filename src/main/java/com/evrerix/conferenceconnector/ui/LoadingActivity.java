/*
 * Runs the conference sync and shows its progress. onCreate registers a receiver for the sync
 * broadcasts before bindData starts ConferenceSync, so early progress is not missed. Progress
 * broadcasts drive a main bar and a secondary bar with a message. The end broadcast routes on its
 * exception extra: none opens HomeActivity; a ServerException with code 401 does a guest logout
 * and returns to joining; any other error shows an alert whose OK logs out fully and returns to
 * conference login. onDestroy unregisters the receiver.
 */
package com.evrerix.conferenceconnector.ui;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.evrerix.conferenceconnector.CCApplication;
import com.evrerix.conferenceconnector.R;
import com.evrerix.conferenceconnector.api.ServerException;
import com.evrerix.conferenceconnector.config.AppConfig;
import com.evrerix.conferenceconnector.sync.ConferenceSync;
import com.evrerix.conferenceconnector.ui.util.AlertUtil;
import com.evrerix.conferenceconnector.util.CommonUtil;

public class LoadingActivity extends ConferenceActivity {
	private ProgressBar mProgressBar1, mProgressBar2;
	private TextView mPercentageText, mThankYouText, mMessageText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		bindView();
		// Registered once, as onDestroy unregisters it, so the end of a sync that finishes while
		// the screen is stopped still moves on.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.evrerix.conferenceconnector.sync.progress.change");
		filter.addAction("com.evrerix.conferenceconnector.sync.end");
		filter.addAction("com.evrerix.conferenceconnector.sync.start");
		// On API 33 and later the receiver is registered as not exported, so only broadcasts from
		// this app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mStatusReceiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mStatusReceiver, filter);
		}
		bindData();
	}

	private BroadcastReceiver mStatusReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if ("com.evrerix.conferenceconnector.sync.progress.change".equals(action)) {
				// A missing percent extra counts as 0.
				setPercentage1(intent.getIntExtra("sync.progress.percent",
						0));
				// The secondary bar moves only when the percent extra is present, and
				// setPercentage2 dereferences the message, so such broadcasts need the message
				// too.
				if (intent.hasExtra("sync.progress.secondary.percent")) {
					String msg = intent.getStringExtra("sync.progress.secondary.message");
					int percent = intent.getIntExtra("sync.progress.secondary.percent", 0);
					setPercentage2(percent, msg);
				}

			} else if ("com.evrerix.conferenceconnector.sync.end".equalsIgnoreCase(action)) {
				// A null exception extra means the sync succeeded.
				Exception exception = (Exception) intent
						.getSerializableExtra("exception");
				if (exception == null) {
					Intent homeIntent = new Intent(LoadingActivity.this,
							HomeActivity.class);
					startActivity(homeIntent);
					finish();
				} else {
					if (exception instanceof ServerException
							&& ((ServerException) exception).getErrorCode() == 401) {
						AppConfig.doGuestLogout(CCApplication.instance());
						startActivity(new Intent(LoadingActivity.this,
								JoinConferenceActivity.class));
						finish();
					} else {
						AlertUtil.showAlert(LoadingActivity.this,
								getString(R.string.error),
								exception.getMessage(),
								AppConfig.getMainColor(LoadingActivity.this),
								new AlertUtil.AlertAction() {

									@Override
									public void perform() {
										AppConfig
												.doLogout(CCApplication
														.instance());
										startActivity(new Intent(
								LoadingActivity.this,
								LoginConferenceActivity.class));
										finish();
									}
								});
					}
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mStatusReceiver);
	}

	private void bindData() {
		// Without a conference record nothing is bound and the sync never starts, so the screen
		// keeps its layout defaults.
		if (mConferenceInfo != null) {
			CommonUtil.setTextViewColor(AppConfig.getMainColor(this), mThankYouText);
			ImageView imageView = (ImageView) findViewById(R.id.imgMainLogo);
			loadImage(imageView, mConferenceInfo.getInnerLogo());
			setPercentage1(0);
			ConferenceSync.start(mConferenceCode, this);

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Clears every notification this app has posted.
            notificationManager.cancelAll();
            
            // The event name is the code prefixed with CONF_; for example, code ABC gives
            // CONF_ABC.
            FlurryAgent.logEvent("CONF_" + mConferenceInfo.getCode());
		}
	}

	private void bindView() {
		mPercentageText = (TextView) findViewById(R.id.tvPercentage);
		mThankYouText = (TextView) findViewById(R.id.tvThankyou);
		mMessageText = (TextView) findViewById(R.id.tvMessage);
		mProgressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		mProgressBar1.setProgressDrawable(createDrawable());
		mProgressBar2 = (ProgressBar) findViewById(R.id.progressBar2);
		mProgressBar2.setProgressDrawable(createDrawable());
	}

	private Drawable createDrawable() {
		ShapeDrawable shapeD = new ShapeDrawable();
		shapeD.getPaint().setStyle(Paint.Style.FILL);
		shapeD.getPaint().setColor(AppConfig.getMainColor(this));
		// The ProgressBar sets the clip level from its progress, so the filled shape is revealed
		// from the left in proportion: at half the bar's max the level is 5000 of 10000 and the
		// left half is drawn.
		return new ClipDrawable(shapeD, Gravity.LEFT, ClipDrawable.HORIZONTAL);
	}

	private void setPercentage1(int aPercentage) {
		mProgressBar1.setProgress(aPercentage);
		mPercentageText.setText(getString(R.string.loading_percent, aPercentage));
	}

	private void setPercentage2(int aPercentage, String aMessage) {
		mProgressBar2.setProgress(aPercentage);

		// Underscores and hyphens become spaces before title-casing; for example,
		// session_list-items becomes session list items.
		String s = aMessage.replace("_", " ").replace("-", " ");
		mMessageText.setText(CommonUtil.toTitleCase(s));
	}

}
