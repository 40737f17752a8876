/*
 * Shows one discussion post of a module at a time and lets the user step to the previous or next
 * post in the same sorted list. onCreate inflates through ModuleActivity, then bindViews wires the
 * widgets and the navigation callbacks, and bindData loads every post of mModuleId, finds the one
 * whose post id came in the intent and displays it. mDiscussionItems and mPosition are shared by
 * the navigation callbacks, the enable state of the buttons and the display code. Only the post
 * opened from the intent is marked read, both on the server and in the local database.
 */
package com.evrerix.conferenceconnector.ui.discussion;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evrerix.conferenceconnector.CCApplication;
import com.evrerix.conferenceconnector.R;
import com.evrerix.conferenceconnector.config.AppConfig;
import com.evrerix.conferenceconnector.db.dao.DiscussionDao;
import com.evrerix.conferenceconnector.db.item.DiscussionItem;
import com.evrerix.conferenceconnector.ui.base.ModuleActivity;
import com.evrerix.conferenceconnector.ui.util.ActionUtil;
import com.evrerix.conferenceconnector.ui.widget.NavigationPanel;
import com.evrerix.conferenceconnector.util.CommonUtil;
import com.evrerix.conferenceconnector.util.DateUtils;
import com.evrerix.conferenceconnector.util.MarkAsReadService;

import java.util.Collections;
import java.util.List;

public class DiscussionDetailActivity extends ModuleActivity {
    private TextView mTvUpdated;
    private TextView mTvText;
    private TextView mTvAuthor;
    private ScrollView mScrollView;
    private NavigationPanel mNavigationPanel;

    private List<DiscussionItem> mDiscussionItems;
    /**
     * Index into mDiscussionItems of the post on screen; stays -1 when the requested post id is
     * not in the list.
     */
    private int mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindViews();
        // Must run after bindViews, because it writes to the views and calls checkTabBtnState on
        // the navigation panel found there.
        bindData();
    }

    @Override
    protected int getLayoutView() {
        return R.layout.activity_disscussion_detail;
    }

    @Override
    protected String getScreenTitle() {
        return getString(R.string.discussion_detail);
    }

    private void bindViews() {
        mTvUpdated = findViewById(R.id.tvUpdated);
        mTvText =  findViewById(R.id.tvText);
        mTvAuthor =  findViewById(R.id.tvAuthor);
        mScrollView = findViewById(R.id.scrollView);
        mNavigationPanel = findViewById(R.id.lNav);

        mNavigationPanel.setOnNavigateButtonClick(new NavigationPanel.OnNavigateButtonClick() {
            @Override
            public void onNext() {
                // Bounds check keeps the index inside the list. With 3 posts and mPosition 2, 2 <
                // 2 fails and nothing changes.
                if (mPosition < mDiscussionItems.size() - 1) {
                    mPosition++;
                    bindData(mDiscussionItems.get(mPosition));
                }
            }
            @Override
            public void onPrevious() {
                if (mPosition > 0) {
                    mPosition--;
                    bindData(mDiscussionItems.get(mPosition));
                }
            }
        });

        updateConferenceColor();
    }

    private void updateConferenceColor() {
        int conferenceColor = AppConfig.getMainColor(this);
        CommonUtil.setTextViewColor(conferenceColor, mTvAuthor);
        mNavigationPanel.setTextColor(conferenceColor);
    }

    /**
     * Fills the three text views from one post, then refreshes the button state and scrolls back
     * to the top so a long previous post does not leave the new one half scrolled.
     */
    private void bindData(DiscussionItem aDiscussionItem) {
        mTvUpdated.setText(DateUtils.getDiscussionDisplayFormat(aDiscussionItem.getUpdated()));

        mTvAuthor.setText(aDiscussionItem.getAuthor());

        bindText(mTvText, aDiscussionItem.getText());
        checkTabBtnState();
        mScrollView.scrollTo(0, 0);
    }

    private void bindText(TextView tv, String text) {
        if (ActionUtil.isEmpty(text)) {
            tv.setText("");
        } else {
            // replaceAll takes a regex, but these patterns hold no special characters, so they
            // match literally. "Hi%20all%0ABye" becomes "Hi all" and "Bye" on two lines.
            text = text.replaceAll("%20", " ");
            text = text.replaceAll("%0A", "\n");
            tv.setText(text);
        }
    }

    private void bindData() {
        DiscussionDao discussionDao = CCApplication.instance().dao().discussions();
        mDiscussionItems = discussionDao.getAll(mModuleId);
        // Sorted by DiscussionItem's natural order, so the order matches the list screen, which
        // sorts the same way.
        Collections.sort(mDiscussionItems);
        // The list screen passes the post id under this key. -1 is returned when the extra is
        // absent.
        long discussionId = getIntent().getLongExtra("extra.discussion.id", -1);
        mPosition = getPosition(discussionId);
        if (mPosition != -1) {
            DiscussionItem selectedDiscussion = mDiscussionItems.get(mPosition);
            bindData(selectedDiscussion);
            // The read flag is set on the server first, then saved locally so the list shows the
            // post as read on return.
            if (selectedDiscussion.isRead() == false) {
                MarkAsReadService.markRead(this, selectedDiscussion);
                updateReadState2Db(selectedDiscussion);
            }
        }
    }

    private void updateReadState2Db(DiscussionItem aItem) {
        aItem.setRead(true);
        DiscussionDao discussionDao = CCApplication.instance().dao().discussions();
        discussionDao.update(aItem);
    }

    /**
     * Linear search by post id. Returns the first matching index, or -1 if no post matches.
     */
    private int getPosition(long aDiscussionId) {
        for (int i = 0; i < mDiscussionItems.size(); i++) {
            DiscussionItem discussionItem = mDiscussionItems.get(i);
            if (aDiscussionId == discussionItem.getPostId()) {
                return i;
            }
        }
        return -1;
    }

    private void checkTabBtnState() {
        // With a single post both checks are true (0 == 0 and 0 == 1 - 1), so both buttons are
        // disabled.
        mNavigationPanel.setPreviousDisable(mPosition == 0);
        mNavigationPanel.setNextDisable(mPosition == mDiscussionItems.size() - 1);
    }
}
