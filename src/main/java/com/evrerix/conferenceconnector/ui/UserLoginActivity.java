/*
 * Shows the email and password sign-in screen for the conference held in the inherited
 * mConferenceInfo, and sends the user back to conference selection when none is set. onCreate
 * binds the views, tints them with the app's main color and reads whether guests are barred. The
 * login button, the forgot-password link and the keyboard Done/Enter action all end up in onClick.
 * A login click validates the form, checks connectivity, then passes the credentials and
 * conference code to SignInUtil.signIn while a loading dialog shows. Back either logs out and
 * returns to conference login or opens the join screen, depending on the guest flag.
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

import com.evrerix.conferenceconnector.CCCommonApplication;
import com.evrerix.conferenceconnector.R;
import com.evrerix.conferenceconnector.config.AppConfig;
import com.evrerix.conferenceconnector.ui.util.AlertUtil;
import com.evrerix.conferenceconnector.ui.util.SignInUtil;
import com.evrerix.conferenceconnector.util.CommonUtil;

public class UserLoginActivity extends ConferenceActivity implements
        View.OnClickListener {
    private EditText mEmailInput;
    private EditText mPasswordInput;
    private TextView mTvConfAddress;
    private TextView mTvConfName;
    private TextView mTvForgotPassword;

    /**
     * True only when the starting intent carried "extra.no.guest" as true; onBackPressed uses it
     * to decide whether back logs the user out.
     */
    private boolean mNoGuestAllow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every later step reads mConferenceInfo, so without it the screen redirects to
        // LoginConferenceActivity and returns before any layout is inflated.
        if (mConferenceInfo == null) {
            Intent intent = new Intent(this, LoginConferenceActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        setContentView(R.layout.activity_user_login);
        bindViews();

        checkGuestAllow();
    }

    private void checkGuestAllow() {
        mNoGuestAllow = getIntent().getBooleanExtra(
                "extra.no.guest", false);
    }

    private void bindViews() {
        mTvConfAddress = (TextView) findViewById(R.id.tvConfAddress);
        mTvConfName = (TextView) findViewById(R.id.tvConfName);
        mTvForgotPassword = (TextView) findViewById(R.id.tvForgotPassword);
        mTvConfName.setText(mConferenceInfo.getName());
        // The address is filled only when the conference shows start and end dates on the
        // dashboard; otherwise the view keeps whatever text the layout gives it.
        if (mConferenceInfo.isShowStartEndDatesOnDashboard()) {
            mTvConfAddress.setText(CommonUtil
                    .getConferenceAddress(mConferenceInfo));
        }
        // Kept final so the password field's editor listener below can trigger the same login path
        // by calling performClick.
        final Button loginBtn = (Button) findViewById(R.id.btnLogin);

        CommonUtil.setTextViewColor(AppConfig.getMainColor(this), new TextView[] {
                mTvConfAddress, mTvConfName, loginBtn,
                mTvForgotPassword });
        loginBtn.setOnClickListener(this);

        mTvForgotPassword.setOnClickListener(this);

        mEmailInput = (EditText) findViewById(R.id.edtEmail);

        mPasswordInput = (EditText) findViewById(R.id.edtPassword);

        mPasswordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {

                boolean handled = false;

                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    // A hardware Enter comes as a key-down and a key-up; only the key-down logs in.
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
                        loginBtn.performClick();
                    // Both Enter events are reported as handled, so the key-up is consumed as well
                    // even though only the key-down logs in.
                    handled = true;

                }
                return handled;

            }
        });

        ImageView imageView = (ImageView) findViewById(R.id.imgMainLogo);
        loadImage(imageView, mConferenceInfo.getMainLogo());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvForgotPassword:
                Intent intent = new Intent(this, ForgotPasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.btnLogin:

                // Validation runs before the connectivity check, so field errors show even when
                // offline; offline then stops with an alert and no loading dialog.
                if (validateForm()) {

                    if (!CommonUtil.isOnline(this)) {
                        AlertUtil.showNetworkErrorAlert(this, AppConfig.getMainColor(this));
                        return;
                    }
                    SignInUtil.signIn(this, mEmailInput.getText().toString(),
                            mPasswordInput.getText().toString(),
                            mConferenceInfo.getCode());
                    // The loading dialog is shown only after the sign-in request has been started.
                    showLoadingDialog(getString(R.string.loading));
                }
                break;
            default:
                break;
        }
    }

    /**
     * The email is checked first and the password only once the email passes, so at most one field
     * gets an error per attempt. For example, with both fields empty only the email shows "Invalid
     * Email". The password only has to be non-empty.
     */
    private boolean validateForm() {
        boolean validated = false;

        if (!CommonUtil.validateEmail(mEmailInput.getText().toString())) {
            mEmailInput.setError("Invalid Email");
        } else {
            String password = mPasswordInput.getText().toString();
            if (TextUtils.isEmpty(password)) {
                mPasswordInput.setError("Invalid Password");
            } else {
                validated = true;
            }
        }
        return validated;
    }

    @Override
    public void onBackPressed() {
        Intent intent;
        // With guests barred, back clears the session through AppConfig.doLogout and returns to
        // conference login; otherwise it opens JoinConferenceActivity. In both cases finish
        // removes this screen from the stack.
        if (mNoGuestAllow) {
            AppConfig.doLogout(CCCommonApplication.instance());
            intent = new Intent(this, LoginConferenceActivity.class);
        } else {
            intent = new Intent(this, JoinConferenceActivity.class);
        }
        startActivity(intent);
        finish();
    }

}
