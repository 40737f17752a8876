/*
 * Decides at launch whether to go straight home, refresh an expired login, or show the code-entry
 * screen. On that screen a typed or tapped conference code is checked with the server, the
 * conference's inner and main logos are fetched one after the other, and then the user goes to a
 * guest demo login, a hash sign-in, or the join screen. onCreate sets mExpiredLogin, onStart reads
 * it to start the refresh, and onLoginSuccess reads it again to choose the hash sign-in. The
 * refresh callbacks and onStop share mValidationProgress, and whichever runs first dismisses and
 * clears it.
 */
package com.evrerix.conferenceconnector.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.evrerix.conferenceconnector.CCApplication;
import com.evrerix.conferenceconnector.R;
import com.evrerix.conferenceconnector.api.listener.SimpleResponseListener;
import com.evrerix.conferenceconnector.api.request.RequestFactory;
import com.evrerix.conferenceconnector.api.request.door.CheckConfRequest;
import com.evrerix.conferenceconnector.api.request.door.GetLoginScreenConferencesRequest;
import com.evrerix.conferenceconnector.api.request.door.SigninRequest;
import com.evrerix.conferenceconnector.api.request.door.StatusRequest;
import com.evrerix.conferenceconnector.api.response.CheckConfResponse;
import com.evrerix.conferenceconnector.api.response.LoginScreenConferencesResponse;
import com.evrerix.conferenceconnector.api.response.SigninResponse;
import com.evrerix.conferenceconnector.api.response.StatusResponse;
import com.evrerix.conferenceconnector.api.response.vo.ConferenceStatusVO;
import com.evrerix.conferenceconnector.api.response.vo.LoginScreenConferenceVO;
import com.evrerix.conferenceconnector.config.AppConfig;
import com.evrerix.conferenceconnector.db.ConferenceInfo;
import com.evrerix.conferenceconnector.gcm.GcmRegistrar;
import com.evrerix.conferenceconnector.ui.base.DefaultResponseListener;
import com.evrerix.conferenceconnector.ui.util.AlertUtil;
import com.evrerix.conferenceconnector.ui.util.SignInUtil;
import com.evrerix.conferenceconnector.util.CommonUtil;

import java.util.List;

public class LoginConferenceActivity extends BaseActivity
{
	private static final String TAG = LoginConferenceActivity.class.getSimpleName();

	private EditText mEtCode;
	private ProgressDialog mValidationProgress;
	private boolean mExpiredLogin = false;
	private boolean mIsDemoLogin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		checkPlayServices();

		// A sync flag that is still set at launch counts as broken: it forces a logout here, and
		// it also sends the user to the code screen below even if a code and hash are still
		// stored.
		boolean brokenSync = AppConfig.isSyncRunning(this);
		if (brokenSync)
		{
			AppConfig.doLogout(CCApplication.instance());
		}

		// A login counts as expired only when a code and a login hash are both stored. In that
		// case onCreate sets no layout; onStart runs the refresh, which sets the layout itself.
		mExpiredLogin = AppConfig.isLoginExpired(this) && !TextUtils.isEmpty(AppConfig.getLoggedConferenceCode(this)) && !TextUtils.isEmpty(AppConfig.getLoginHash(this));
		if (!mExpiredLogin)
		{
			// A missing code, a missing hash or a broken sync clears the expired data and shows
			// the code screen. A stored, unexpired login goes straight home.
			if (TextUtils.isEmpty(AppConfig.getLoggedConferenceCode(this)) || brokenSync || TextUtils.isEmpty(AppConfig.getLoginHash(this)))
			{
				AppConfig.clearAfterExpire(this);
				setContentView(R.layout.activity_entercode);
				bindViews();
			}
			else
			{
				gotoHomeScreen();
			}
		}

	}

	/**
	 * One-shot receiver: when the config broadcast arrives, it requests the conference list and
	 * then unregisters itself, so a later broadcast does not request the list again.
	 */
	private BroadcastReceiver mApiReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			getLoginScreenConferencesList();
			LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(this);
		}
	};

	/**
	 * Loads the conference shortcuts for the code screen. If the URL config has not been fetched
	 * yet, the request waits for the "get.config.done" local broadcast, which the receiver above
	 * handles.
	 */
	private void getLoginScreenConferencesList()
	{
		if (AppConfig.getUrlConfig(this) == null)
		{
			// wait until the url config has been fetched
			IntentFilter intentFilter = new IntentFilter("get.config.done");
			LocalBroadcastManager.getInstance(this).registerReceiver(mApiReceiver, intentFilter);
		}
		else
		{
			GetLoginScreenConferencesRequest request = RequestFactory.create(this, CCApplication.instance().urlConfig(), GetLoginScreenConferencesRequest.class);
			request.setAppId(getPackageName());
			send(request, new SimpleResponseListener<LoginScreenConferencesResponse>()
			{
				@Override
				public void onSuccess(LoginScreenConferencesResponse aResult)
				{
					// A null response or a null result leaves the panel empty.
					if (aResult != null && aResult.getResult() != null)
					{
						displayLoginScreenConferences(aResult.getResult().conferences);
					}
				}
			});
		}
	}

	/**
	 * Inflates one clickable row per conference and appends it to pnlLoginConferences without
	 * removing rows already there. A row shows the icon image when iconURI is set and the name
	 * text otherwise, and it shows the date range only when displayDate is true.
	 */
	private void displayLoginScreenConferences(List<LoginScreenConferenceVO> aConferenceList)
	{

		ViewGroup contentLayout = (ViewGroup) findViewById(R.id.pnlLoginConferences);

		for (final LoginScreenConferenceVO vo : aConferenceList)
		{
			View view = LayoutInflater.from(this).inflate(R.layout.view_login_conference_item, contentLayout, false);

			TextView confTime = (TextView) view.findViewById(R.id.tvConfTime);
			if (vo.displayDate)
			{
				confTime.setText(vo.formattedDateRangeString);
			}

			if (TextUtils.isEmpty(vo.iconURI))
			{
				TextView confName = (TextView) view.findViewById(R.id.tvConfName);
				confName.setText(vo.name);
			}
			else
			{
				ImageView image = (ImageView) view.findViewById(R.id.ivImage);
				loadImage(image, vo.iconURI);
			}

			view.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// A tap checks the row's code exactly as if it had been typed, but it leaves
					// mIsDemoLogin as it is.
					checkCode(String.valueOf(vo.code));
				}
			});

			contentLayout.addView(view);

		}
	}

	/**
	 * Shows a blocking progress dialog and checks the session status. Success goes home; a failed
	 * status goes to onServerError, which clears the expired data and resets mExpiredLogin so a
	 * later onStart does not refresh again.
	 */
	private void refreshTokenAndOpenHome()
	{
		mValidationProgress = ProgressDialog.show(this, null, "Refreshing connection data...", true);
		final StatusRequest request = RequestFactory.create(this, CCApplication.instance().urlConfig(), StatusRequest.class);
		send(request, new SimpleResponseListener<StatusResponse>()
		{
			@Override
			public void onSuccess(StatusResponse aResult)
			{
				if (aResult.isSuccess())
				{
					gotoHomeScreen();
				}
				else
				{
					onServerError("", -1);
				}
			}

			@Override
			public void onBeforeResult()
			{
				// onStop has already dismissed and cleared the dialog when the screen left first.
				if (mValidationProgress != null)
				{
					mValidationProgress.dismiss();
					mValidationProgress = null;
				}
			}

			@Override
			public void onNetworkError(Throwable aThrowable)
			{
				// On a network error, a stored hash still lets the user go home; without one, the
				// code screen stays.
				if (!TextUtils.isEmpty(AppConfig.getLoginHash(LoginConferenceActivity.this)))
				{
					gotoHomeScreen();
				}
			}

			@Override
			public void onServerError(String aErrorMessage, int aCode)
			{
				AppConfig.clearAfterExpire(LoginConferenceActivity.this);
				mExpiredLogin = false;
			}
		});

		// The code screen is laid out and bound at once, under the dialog, so it is ready whenever
		// the refresh does not lead home.
		setContentView(R.layout.activity_entercode);
		bindViews();
	}

	@Override
	protected void onResume()
	{
		checkPlayServices();
		super.onResume();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// The refresh runs here rather than in onCreate, so it runs again on each restart of the
		// screen while mExpiredLogin is still true.
		if (mExpiredLogin)
		{
			refreshTokenAndOpenHome();
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Any exception from dismiss is ignored. The field is cleared either way, so
		// onBeforeResult later finds null and does not dismiss the dialog again.
		if (mValidationProgress != null)
		{
			try
			{
				mValidationProgress.dismiss();
			}
			catch (Exception e)
			{
			}
			mValidationProgress = null;
		}
	}

	/**
	 * Starts the GcmRegistrar service first. It then opens home with SINGLE_TOP and CLEAR_TOP, so
	 * an existing home instance is reused and the activities above it are closed; this activity's
	 * extras are passed on and this screen finishes.
	 */
	private void gotoHomeScreen()
	{
		Intent intent = new Intent(this, GcmRegistrar.class);
		startService(intent);

		intent = new Intent(this, HomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtras(getIntent());
		startActivity(intent);
		finish();
	}

	private void gotoJoinConferenceScreen()
	{
		Intent intent = new Intent(this, JoinConferenceActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Wires the code field and the OK button, linkifies the register-website text, and requests
	 * the conference list. It must run after each setContentView of activity_entercode, because
	 * the findViewById calls depend on that layout.
	 */
	private void bindViews()
	{
		mEtCode = (EditText) findViewById(R.id.etCode);
		final Button buttonOk = (Button) findViewById(R.id.btnOk);
		buttonOk.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View aView)
			{
				String code = mEtCode.getText().toString();
				if (!TextUtils.isEmpty(code))
				{
					// A code typed by hand is never a demo login.
					mIsDemoLogin = false;
					checkCode(code);
				}
				else
				{
					mEtCode.setError("Code is empty!");
				}
			}
		});

		TextView registerWebsiteTxt = (TextView) findViewById(R.id.tvRegisterWebsite);
		Linkify.addLinks(registerWebsiteTxt, Linkify.ALL);

		mEtCode.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				boolean handled = false;
				// DONE from the soft keyboard arrives with a null event, and a hardware Enter
				// arrives with the key event. Both count as pressing OK, and both report the
				// action as handled.
				if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
				{
					// A hardware Enter comes as a key-down and a key-up; only the key-down checks.
					if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
						buttonOk.performClick();
					handled = true;
				}
				return handled;
			}
		});

		getLoginScreenConferencesList();
	}


	/**
	 * When the device is offline, only the network alert is shown and no request is sent.
	 */
	private void checkCode(final String aCode)
	{
		if (CommonUtil.isOnline(this))
		{
			CheckConfRequest request = RequestFactory.create(this, CCApplication.instance().urlConfig(), CheckConfRequest.class);
			request.setConferenceCode(aCode);
			showLoadingDialog(getString(R.string.loading));
			send(request, new DefaultResponseListener<CheckConfResponse>(this)
			{
				@Override
				public void onSuccess(final CheckConfResponse aResult)
				{
					Log.d(TAG, aResult.toString());

					if (aResult.isSuccess())
					{
						loadLogos(aResult, aCode);
					}
					else
					{
						// A response whose success flag is false is routed here with code -1. It
						// therefore gets the default server-error handling, not the 404 alert.
						onServerError("Wrong conference code", -1);
					}
				}

				@Override
				public void onBeforeResult()
				{
					dismissLoadingDialog();
				}

				@Override
				public void onError(String aErrorMessage, int aCode)
				{
					dismissLoadingDialog();
					super.onError(aErrorMessage, aCode);
				}

				@Override
				public void onServerError(String aErrorMessage, int aCode)
				{
					dismissLoadingDialog();
					// A 404 means the conference code is unknown and shows the specific
					// login-error alert. Other codes fall through to the default handling.
					if (aCode == 404)
					{
						AlertUtil.showAlert(LoginConferenceActivity.this, R.string.login_error, R.string.login_error_detail);
					}
					else
					{
						super.onServerError(aErrorMessage, aCode);
					}
				}
			});
		}
		else
		{
			AlertUtil.showNetworkErrorAlert(this);
		}
	}

	/**
	 * Loads the inner logo and then the main logo. Each step moves on after failure as well as
	 * success, so a logo that cannot be loaded never stops the login.
	 */
	protected void loadLogos(final CheckConfResponse aResult, final String aCode)
	{
		String innerLogo = aResult.getResult().innerLogo;
		final String mainLogo = aResult.getResult().mainLogo;
		loadImage(innerLogo, new SimpleImageLoadingListener()
		{
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason)
			{

				loadMainLogo(mainLogo, aResult, aCode);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
			{

				loadMainLogo(mainLogo, aResult, aCode);
			}

		});

	}

	protected void loadMainLogo(final String aMainLogo, final CheckConfResponse aResult, final String aCode)
	{
		loadImage(aMainLogo, new SimpleImageLoadingListener()
		{

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason)
			{

				onLogosLoaded(aResult, aCode);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
			{

				onLogosLoaded(aResult, aCode);
			}
		});

	}

	protected void onLogosLoaded(final CheckConfResponse aResult, final String aCode)
	{
		onLoginSuccess(aResult.getResult(), aCode);
	}

	private void onLoginSuccess(ConferenceStatusVO aConferenceStatusVO, String aCode)
	{
		// lastCode is read before the new conference info is saved, so the comparison below uses
		// the code stored before this save.
		String lastCode = AppConfig.getLoggedConferenceCode(this);
		ConferenceInfo conferenceInfo = SignInUtil.getAndSaveConferenceInfo(this, aConferenceStatusVO, aCode);

		// Demo marks the app as a demo login and creates a guest. An expired login to the same
		// conference, with a stored hash and not as a guest, signs in again by hash. Every other
		// case goes to the join screen.
		if (mIsDemoLogin)
		{
			AppConfig.setDemoLogin(this, true);
			SignInUtil.createGuest(this, aCode);
		}
		else if (mExpiredLogin && conferenceInfo.getCode().equals(lastCode) && !TextUtils.isEmpty(AppConfig.getLoginHash(this)) && !AppConfig.isGuest(this))
		{
			loginViaHash();
		}
		else
		{
			gotoJoinConferenceScreen();
		}
	}

	/**
	 * Signs in again with the stored hash. Success stores the new login data and goes home. An
	 * unsuccessful result or any error goes to the join screen, and onError skips the listener's
	 * default error handling.
	 */
	private void loginViaHash()
	{
		showLoadingDialog(getString(R.string.loading));
		SigninRequest request = new SigninRequest(CCApplication.instance().urlConfig());
		request.setHash(AppConfig.getLoginHash(this));
		send(request, new DefaultResponseListener<SigninResponse>(this)
		{
			@Override
			public void onError(String aErrorMessage, int aCode)
			{
				gotoJoinConferenceScreen();
			}

			@Override
			public void onSuccess(SigninResponse aResult)
			{
				if (aResult.isSuccess())
				{
					AppConfig.setLoginData(LoginConferenceActivity.this, aResult.getResult(), false);
					gotoHomeScreen();
				}
				else
				{
					gotoJoinConferenceScreen();
				}
			}

			@Override
			public void onBeforeResult()
			{
				dismissLoadingDialog();
			}
		});
	}
}
