/*
 * Collects the attendee's name, email and password for the current conference and validates them
 * on the device. It then registers the attendee with the server and, on success, signs in with the
 * same email and password. mConferenceInfo, inherited from ConferenceActivity, supplies the logo
 * and the conference code, and both Cancel and the back key return to the join screen.
 */
package com.evrerix.conferenceconnector.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrerix.conferenceconnector.CCApplication;
import com.evrerix.conferenceconnector.R;
import com.evrerix.conferenceconnector.api.request.RequestFactory;
import com.evrerix.conferenceconnector.api.request.door.RegisterAttendeeRequest;
import com.evrerix.conferenceconnector.api.response.BaseResponse;
import com.evrerix.conferenceconnector.config.AppConfig;
import com.evrerix.conferenceconnector.ui.base.DefaultResponseListener;
import com.evrerix.conferenceconnector.ui.base.OnSingleClickListener;
import com.evrerix.conferenceconnector.ui.util.AlertUtil;
import com.evrerix.conferenceconnector.ui.util.SignInUtil;
import com.evrerix.conferenceconnector.util.CommonUtil;

public class RegisterActivity extends ConferenceActivity
{
	private EditText mFirstNameInput;
	private EditText mLastNameInput;
	private EditText mEmailInput;
	private EditText mPasswordInput;
	private EditText mConfirmPasswordInput;

	/**
	 * Handles both buttons. Join runs the form check, then the online check, then registration;
	 * Cancel goes back to the join screen.
	 */
	private OnSingleClickListener mClickListener = new OnSingleClickListener()
	{

		@Override
		public void onSingleClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btnJoin:
				{
					if (validateForm())
					{
						if (CommonUtil.isOnline(RegisterActivity.this))
						{
							registerAttendee();
						}
						else
						{
							// The network alert is given the conference's main color.
							AlertUtil.showNetworkErrorAlert(RegisterActivity.this, AppConfig.getMainColor(RegisterActivity.this));
						}
					}

					break;
				}

				case R.id.btnCancel:
				{
					back();
					break;
				}
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		bindViews();
	}

	private void bindViews()
	{
		final Button joinBtn = (Button) findViewById(R.id.btnJoin);
		joinBtn.setOnClickListener(mClickListener);
		final Button cancelBtn = (Button) findViewById(R.id.btnCancel);
		cancelBtn.setOnClickListener(mClickListener);
		CommonUtil.setTextViewColor(AppConfig.getMainColor(this), cancelBtn, joinBtn);
		ImageView logoView = (ImageView) findViewById(R.id.ivLogo);

		// The logo is loaded only when conference info is present; otherwise the image view is
		// left as it is.
		if (mConferenceInfo != null)
		{
			loadImage(logoView, mConferenceInfo.getInnerLogo());
		}

		mFirstNameInput = (EditText) findViewById(R.id.edtFirstName);
		mLastNameInput = (EditText) findViewById(R.id.edtLastName);
		mEmailInput = (EditText) findViewById(R.id.edtEmail);
		mPasswordInput = (EditText) findViewById(R.id.edtPassword);
		mConfirmPasswordInput = (EditText) findViewById(R.id.edtConfirmPassword);

		mConfirmPasswordInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				boolean handled = false;
				// DONE from the soft keyboard arrives with a null event and counts as pressing
				// Join, just like a hardware Enter.
				if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
				{
					// A hardware Enter comes as a key-down and a key-up; only the key-down joins.
					if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
						joinBtn.performClick();
					handled = true;
				}
				return handled;
			}
		});
	}

	/**
	 * Checks the fields in order and stops at the first failure, marking only that field. Both
	 * names must be 1 to 50 characters, so a 51-character first name fails. The email goes through
	 * validateEmail, the password must not be empty, and the confirmation must match it exactly,
	 * including case.
	 */
	private boolean validateForm()
	{
		boolean valid = false;
		String value = mFirstNameInput.getText().toString();
		if (TextUtils.isEmpty(value) || value.length() > 50)
		{
			mFirstNameInput.setError("Invalid First Name");
			return valid;
		}

		value = mLastNameInput.getText().toString();
		if (TextUtils.isEmpty(value) || value.length() > 50)
		{
			mLastNameInput.setError("Invalid Last Name");
			return valid;
		}

		if (!CommonUtil.validateEmail(mEmailInput.getText().toString()))
		{
			mEmailInput.setError("Invalid Email");
			return valid;
		}

		String password = mPasswordInput.getText().toString();
		if (TextUtils.isEmpty(password))
		{
			mPasswordInput.setError("Invalid Password");
			return valid;
		}

		if (!mConfirmPasswordInput.getText().toString().equals(password)) {
			mConfirmPasswordInput.setError("Password don't match");
			return valid;
		}

		return true;
	}

	private void back()
	{
		Intent intent = new Intent(this, JoinConferenceActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * The back key behaves like Cancel: it opens the join screen and finishes this one.
	 */
	@Override
	public void onBackPressed() {
		back();
	}

	private void doLogin()
	{
		// Signs in with the credentials just registered, against the same conference code.
		SignInUtil.signIn(this, mEmailInput.getText().toString(), mPasswordInput.getText().toString(), mConferenceInfo.getCode());
	}

	/**
	 * Sends the form values and the conference code. The loading dialog is dismissed here only on
	 * error; on success the flow goes straight to sign-in.
	 */
	private void registerAttendee()
	{
		showLoadingDialog(getString(R.string.registering));
		RegisterAttendeeRequest request = RequestFactory.create(this, CCApplication.instance().urlConfig(), RegisterAttendeeRequest.class);
		request.setEmail(mEmailInput.getText().toString());
		request.setFirstName(mFirstNameInput.getText().toString());
		request.setLastName(mLastNameInput.getText().toString());
		request.setPassword(mPasswordInput.getText().toString());
		request.setConferenceCode(mConferenceInfo.getCode());

		send(request, new DefaultResponseListener<BaseResponse>(this)
		{
			@Override
			public void onError(String aErrorMessage, int aCode)
			{
				dismissLoadingDialog();
				super.onError(aErrorMessage, aCode);
			}

			@Override
			public void onSuccess(BaseResponse aResult)
			{
				doLogin();
			}
		});
	}
}
