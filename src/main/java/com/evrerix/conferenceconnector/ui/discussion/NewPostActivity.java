/*
 * Collects the text of a new discussion post, sends it to the server and hands the server's result
 * back to the calling screen. onOptionsItemSelected handles the accept action: it ignores empty
 * text, checks the connection and then calls post. post builds an AddPostRequest and shows a
 * loading dialog until the response arrives. Only a successful result returns RESULT_OK with the
 * server's post data. Cancel and failures leave the result unset, so the caller adds nothing.
 */
package com.evrerix.conferenceconnector.ui.discussion;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.evrerix.conferenceconnector.CCApplication;
import com.evrerix.conferenceconnector.R;
import com.evrerix.conferenceconnector.api.listener.SimpleResponseListener;
import com.evrerix.conferenceconnector.api.request.RequestFactory;
import com.evrerix.conferenceconnector.api.request.conference.AddPostRequest;
import com.evrerix.conferenceconnector.api.response.PostResponse;
import com.evrerix.conferenceconnector.config.AppConfig;
import com.evrerix.conferenceconnector.gcm.GcmRegistrar;
import com.evrerix.conferenceconnector.ui.base.ActionBarBaseActivity;
import com.evrerix.conferenceconnector.ui.util.AlertUtil;
import com.evrerix.conferenceconnector.util.CommonUtil;

public class NewPostActivity extends ActionBarBaseActivity {
    public static final String EXTRA_DISCUSSION = "extra.discussion";
    /**
     * The list screen sets this extra through this same constant, so sender and reader always use
     * one key.
     */
    public static final String EXTRA_PAGE_ID = "extra.discussion.id";

    //region ===== UI components ===================================================================

    private EditText mEtPost;

    //endregion

    private String mPageId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_post);
        mPageId = getIntent().getStringExtra(EXTRA_PAGE_ID);
        bindView();
    }

    private void bindView() {
        mEtPost = findViewById(R.id.etPost);
    }

    @Override
    protected String getScreenTitle() {
        return getString(R.string.new_post);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.new_post_activity_actions, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case R.id.action_cancel:
                // Finishing without setResult yields RESULT_CANCELED, which the list screen
                // ignores.
                finish();
                break;

            case R.id.action_accept:
                // Empty text is consumed silently: no request is sent and no message is shown.
                if (mEtPost.getText().length() == 0) {
                    return true;
                }

                if (CommonUtil.isOnline(this)) {
                    post();
                } else {
                    AlertUtil.showNetworkErrorAlert(this, AppConfig.getMainColor(this));
                }
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    private void post() {
        // Send post request
        AddPostRequest addPostRequest = RequestFactory.create(this, CCApplication.instance().urlConfig(), AddPostRequest.class);
        addPostRequest.setText(mEtPost.getText().toString());
        // The request carries the text, the push device id, the session token and the page id from
        // the list screen, sent as the discussion id.
        addPostRequest.setDeviceToken(GcmRegistrar.getGcmId(this));
        addPostRequest.setSessionKey(AppConfig.getToken(this));
        addPostRequest.setDiscussionId(mPageId);
        showLoadingDialog(getString(R.string.loading));
        send(addPostRequest, new SimpleResponseListener<PostResponse>() {
            @Override
            public void onBeforeResult() {
                super.onBeforeResult();
                // Closes the loading dialog before the result is handled.
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(PostResponse aResult) {
                // Only a successful result is returned, and the activity then closes. Otherwise
                // the screen stays open with the text still in place.
                if (aResult.getResult().isSuccess()) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra(EXTRA_DISCUSSION, aResult.getResult());
                    setResult(RESULT_OK, returnIntent);
                    finish();

                }
            }
        });
    }
}
