/*
 * Shows one update of the current module at a time, starting with the one whose id arrives in the
 * intent, and steps through the module's sorted updates with the navigation panel. mPosition
 * indexes mUpdateItems and is shared by the navigation, the button-state check and the discard
 * action; it is -1 when the requested id is absent. Each update shown while unread is marked read
 * in the local store and through MarkAsReadService. Discarding sends a delete request, removes the
 * local row and closes the screen; guests and offline users get an alert instead.
 */
package com.evrerix.conferenceconnector.ui.update;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evrerix.conferenceconnector.CCApplication;
import com.evrerix.conferenceconnector.R;
import com.evrerix.conferenceconnector.api.listener.SimpleResponseListener;
import com.evrerix.conferenceconnector.api.request.RequestFactory;
import com.evrerix.conferenceconnector.api.request.conference.ChangeDeleteUpdateRequest;
import com.evrerix.conferenceconnector.api.response.BaseResponse;
import com.evrerix.conferenceconnector.config.AppConfig;
import com.evrerix.conferenceconnector.db.item.UpdateItem;
import com.evrerix.conferenceconnector.ui.base.ModuleActivity;
import com.evrerix.conferenceconnector.ui.util.AlertUtil;
import com.evrerix.conferenceconnector.ui.util.GuestAlert;
import com.evrerix.conferenceconnector.ui.util.SignInUtil;
import com.evrerix.conferenceconnector.ui.widget.NavigationPanel;
import com.evrerix.conferenceconnector.util.CommonUtil;
import com.evrerix.conferenceconnector.util.DateUtils;
import com.evrerix.conferenceconnector.util.MarkAsReadService;

import java.util.Collections;
import java.util.List;

public class UpdateDetailActivity extends ModuleActivity {

    private TextView mTvUpdated, mTvText;
    private ScrollView mScrollView;
    private NavigationPanel mNavigationPanel;
    private List<UpdateItem> mUpdateItems;
    /**
     * Index into mUpdateItems of the update on screen, or -1 when the intent's id matched none.
     */
    private int mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bindViews();
        bindData();
    }

    @Override
    protected int getLayoutView() {
        return R.layout.activity_updates_detail;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.update_detail_activity_action, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_discard:
                // Guests are checked first, so they see the guest dialog even when offline; only
                // signed-in users who are online reach the delete.
                if (SignInUtil.isGuest(this)) {
                    showGuestDialog();
                } else if (CommonUtil.isOnline(this)) {
                    // With no update shown (its id is not in the list) there is nothing to delete.
                    if (mPosition != -1) {
                        removeAUpdate(mUpdateItems.get(mPosition));
                    }
                } else {
                    AlertUtil.showNetworkErrorAlert(this, AppConfig.getMainColor(this));
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    private void showGuestDialog() {
        // The module name fills the alert texts. Demo logins get a plain alert with " at Demo
        // Conference" appended to the title, and other guests get the guest-feature alert with a
        // title and a description.
        String moduleName = mDaoManager.modules().getModule(AppConfig.getLoggedConferenceCode(this), mModuleId).getModuleName();
        if (!AppConfig.isDemoLogin(this)) {
            String title = getString(R.string.guest_delete_update, moduleName);
            String description = getString(R.string.guest_delete_update_detail, moduleName);
            GuestAlert.showGuestFeatureAlert(this, title, description);
        } else {
            String title = getString(R.string.demo_delete_update, moduleName);
            AlertUtil.showAlert(this, title + " at Demo Conference" );
        }
    }

    private void removeAUpdate(UpdateItem aUpdateItem) {
        // The local delete and finish follow the send call directly, without checking the
        // response, whose success callback only logs.
        sendDeleteUpdate(aUpdateItem);
        mDaoManager.updates().delete(aUpdateItem.getUpdateId() + "");
        finish();
    }

    private void bindViews() {
        mTvUpdated = (TextView) findViewById(R.id.tvDate);
        mTvText = (TextView) findViewById(R.id.tvText);

        mScrollView = (ScrollView) findViewById(R.id.scrollView);

        mNavigationPanel = (NavigationPanel) findViewById(R.id.lNav);
        mNavigationPanel.setOnNavigateButtonClick(new NavigationPanel.OnNavigateButtonClick() {
            @Override
            public void onNext() {
                // These bounds keep mPosition inside the list; at the last or first update the
                // button does nothing.
                if (mPosition < mUpdateItems.size() - 1) {
                    mPosition++;
                    bindData(mUpdateItems.get(mPosition));
                }
            }

            @Override
            public void onPrevious() {
                if (mPosition > 0) {
                    mPosition--;
                    bindData(mUpdateItems.get(mPosition));
                }
            }
        });
        mNavigationPanel.setTextColor(AppConfig.getMainColor(this));
    }

    private void bindData(UpdateItem aUpdateItem) {
        // Only unread items are marked and saved, so revisiting an update while navigating writes
        // nothing.
        if (aUpdateItem.isUnread()) {
            aUpdateItem.setUnread(false);
            MarkAsReadService.markRead(this, aUpdateItem);
            mDaoManager.updates().update(aUpdateItem);
        }
        mTvUpdated.setText(DateUtils.getNewsDisplayFormat(aUpdateItem.getDate()));
        mTvText.setText(aUpdateItem.getText());
        // Each update starts at the top, because the same ScrollView is reused as the user moves
        // between updates.
        mScrollView.scrollTo(0, 0);
        checkTabBtnState();
    }

    private void bindData() {
        // Sorted by UpdateItem's own ordering, which decides what next and previous mean.
        mUpdateItems = CCApplication.instance().dao().updates().getAll(mModuleId);
        Collections.sort(mUpdateItems);

        Intent intent = getIntent();
        // -1 is the default when no id was passed; indexOfUpdateId then finds no match unless an
        // update has that id, and nothing is bound.
        long updateId = intent.getLongExtra("extra.update.id", -1);
        mPosition = indexOfUpdateId(updateId);
        if (mPosition != -1) {
            bindData(mUpdateItems.get(mPosition));
        }
    }

    /**
     * Linear search that returns the index of the first update with the given id, or -1.
     */
    private int indexOfUpdateId(long updateId) {
        int index = 0;
        for (UpdateItem updateItem : mUpdateItems) {
            if (updateItem.getUpdateId() == updateId) {
                return index;
            }
            index++;
        }
        return -1;
    }

    @Override
    protected boolean showHomeAsUp() {
        return true;
    }


    private void checkTabBtnState() {
        // With a single update both buttons are disabled, because index 0 is also the last index.
        mNavigationPanel.setPreviousDisable(mPosition == 0);
        mNavigationPanel.setNextDisable(mPosition == mUpdateItems.size() - 1);
    }


    private void sendDeleteUpdate(UpdateItem aUpdateItem) {
        // The post id sent is the update id; the success callback only logs the response.
        ChangeDeleteUpdateRequest request = RequestFactory.create(this, CCApplication.instance().urlConfig(), ChangeDeleteUpdateRequest.class);
        request.setPostId(aUpdateItem.getUpdateId());
        send(request, new SimpleResponseListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse aResult) {
                Log.d("", aResult.toString());
            }
        });
    }

}
