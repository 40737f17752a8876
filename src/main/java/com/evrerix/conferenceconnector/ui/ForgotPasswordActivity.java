/*
 * Lets a user of the logged-in conference ask for a password reset by email. The screen shows the
 * conference name, address and logo. Send, the IME Done action or a hardware Enter validates the
 * address and hides the keyboard; when online, it posts a ForgotPasswordRequest with the
 * conference code and email while a loading dialog is shown. The dialog is closed in
 * onBeforeResult. A success dialog closes the screen on OK, and a 404 error shows the server's
 * message.
 */
package com.evrerix.conferenceconnector.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrerix.conferenceconnector.CCApplication;
import com.evrerix.conferenceconnector.R;
import com.evrerix.conferenceconnector.api.request.door.ForgotPasswordRequest;
import com.evrerix.conferenceconnector.api.response.vo.ForgotPasswordRespond;
import com.evrerix.conferenceconnector.config.AppConfig;
import com.evrerix.conferenceconnector.ui.base.DefaultResponseListener;
import com.evrerix.conferenceconnector.ui.util.AlertUtil;
import com.evrerix.conferenceconnector.util.CommonUtil;

public class ForgotPasswordActivity extends ConferenceActivity implements
		View.OnClickListener {

	private TextView mTvConfAddress, mTvConfName;
	private EditText mEmailInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// bindViews dereferences mConferenceInfo, so without a conference record the layout is
		// never set and the screen hands over to conference login.
		if (mConferenceInfo == null) {
			Intent intent = new Intent(this, LoginConferenceActivity.class);
			startActivity(intent);
			finish();
		} else {
			setContentView(R.layout.activity_forgot_password);
			bindViews();
		}
	}

	private void bindViews() {
		mTvConfAddress = (TextView) findViewById(R.id.tvConfAddress);
		mTvConfName = (TextView) findViewById(R.id.tvConfName);
		mTvConfName.setText(mConferenceInfo.getName());
		mTvConfAddress.setText(CommonUtil
				.getConferenceAddress(mConferenceInfo));
		// Final so that the editor-action listener can trigger the same click path.
		final Button sendBtn = (Button) findViewById(R.id.btnSend);

		CommonUtil.setTextViewColor(AppConfig.getMainColor(this), mTvConfAddress,
				mTvConfName, sendBtn);
		sendBtn.setOnClickListener(this);

		mEmailInput = (EditText) findViewById(R.id.edtEmail);
		mEmailInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// IME Done or a hardware Enter goes through the Send button, so it is validated
				// the same way. The event is null for IME actions; a hardware Enter comes as a
				// key-down and a key-up, and only the key-down sends.
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
						sendBtn.performClick();
					}
					return true;
				}
				return false;
			}
		});
		
		ImageView imageView = (ImageView) findViewById(R.id.imgMainLogo);
		loadImage(imageView, mConferenceInfo.getMainLogo());
	}

	@Override
	public void onClick(View v) {
		// Invalid input only shows an inline error; when offline, a network alert is shown and
		// nothing is sent.
		if (validateForm()) {
			hideKeyboard(this, mEmailInput);
			if (CommonUtil.isOnline(this)) {
				sendRequest(mEmailInput.getText().toString());
				showLoadingDialog(getString(R.string.loading));
			} else {
				AlertUtil.showNetworkErrorAlert(this,
						AppConfig.getMainColor(this));
			}
		}
	}

	private void sendRequest(String aEmail) {
		ForgotPasswordRequest request = new ForgotPasswordRequest(CCApplication.instance().urlConfig());
		// The conference code comes from the loaded record, not from the stored code field.
		request.setCode(mConferenceInfo.getCode());
		request.setEmail(aEmail);

		send(request, new DefaultResponseListener<ForgotPasswordRespond>(this) {

			@Override
			public void onError(String aErrorMessage, int aCode) {
				// Only a 404 gets a dialog in this override; other codes add nothing here, and the
				// screen stays open for another try.
				if (aCode == 404) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ForgotPasswordActivity.this);
					builder.setTitle(R.string.error);
					builder.setMessage(aErrorMessage);
					builder.setPositiveButton(R.string.ok, null);
					builder.show();
				}
			}

			@Override
			public void onSuccess(ForgotPasswordRespond aResult) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ForgotPasswordActivity.this);
				builder.setTitle(R.string.request_success);
				builder.setMessage(R.string.check_email);
				builder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface aDialogInterface, int i) {
								// The screen closes only after the user acknowledges the success
								// message.
								finish();
							}
						});
				builder.show();
			}

			@Override
			public void onBeforeResult() {
				dismissLoadingDialog();
			}
		});
	}

	/**
	 * Rejects whatever CommonUtil.validateEmail rejects, and marks the field with an error so that
	 * the request is not sent.
	 */
	private boolean validateForm() {
		if (!CommonUtil.validateEmail(mEmailInput.getText().toString())) {
			mEmailInput.setError("Invalid Email");
			return false;
		}
		return true;
	}

	private void hideKeyboard(Context aContext, EditText aText) {
		InputMethodManager imm = (InputMethodManager) aContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// With flags 0 the keyboard is hidden even if it was opened explicitly; no result receiver
		// is passed.
		imm.hideSoftInputFromWindow(aText.getWindowToken(), 0, null);
	}

}
