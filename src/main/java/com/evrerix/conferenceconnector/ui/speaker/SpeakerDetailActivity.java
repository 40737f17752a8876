/*
 * Shows one speaker at a time from a module's sorted speaker list, and lets the user step to the
 * previous or next speaker with a navigation panel. onCreate first looks up and tints the views,
 * then loads the list, finds the position of the speaker id passed in the intent, sets the section
 * headings from the module meta and fills the page. The list and mPosition are the shared state.
 * Every refresh for a speaker goes through bindData(SpeakerItem), which rewrites the text, shows
 * or hides the bio, category, location and schedule sections, and resets the scroll position and
 * the button states. Tapping the image, a field whose text passes the email or phone check, or a
 * listed event opens an image dialog, an email or dial action, or that event's detail screen.
 */
package com.evrerix.conferenceconnector.ui.speaker;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evrerix.conferenceconnector.CCApplication;
import com.evrerix.conferenceconnector.R;
import com.evrerix.conferenceconnector.config.AppConfig;
import com.evrerix.conferenceconnector.db.item.ScheduleEventItem;
import com.evrerix.conferenceconnector.db.item.SpeakerItem;
import com.evrerix.conferenceconnector.db.item.SpeakerModuleMeta;
import com.evrerix.conferenceconnector.ui.base.ModuleActivity;
import com.evrerix.conferenceconnector.ui.base.OnSingleClickListener;
import com.evrerix.conferenceconnector.ui.util.ActionUtil;
import com.evrerix.conferenceconnector.ui.widget.NavigationPanel;
import com.evrerix.conferenceconnector.util.CommonUtil;
import com.evrerix.conferenceconnector.util.DateUtils;

import java.util.Collections;
import java.util.List;

public class SpeakerDetailActivity extends ModuleActivity {

    private ScrollView	 	mScrollView;

    // View
    private TextView        mTvName;
    private TextView        mTvDetail;
    private TextView		mTvBioDetail;
    private ImageView       mImgIcon;

    private TextView		mTvBio;
    private TextView        mTvSchedule;
    private TextView		mTvLocation;
    private TextView		mTvCategory;

    private TextView		mTvLocationDetail;
    private TextView		mTvCategoryDetail;

    private View 			mVBio;
    private View 			mVCategory;
    private View 			mVLocation;

    private View 			mLayoutBio;
    private View 			mLayoutCategory;
    private View 			mLayoutLocation;

    private LinearLayout	mLayoutSchedules;

    /**
     * Index into mSpeakerItems of the speaker on screen. It is -1 when the intent's id matches no
     * speaker.
     */
    private int mPosition;

    private List<SpeakerItem> mSpeakerItems;
    private NavigationPanel mNavigationPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bindView must come first: bindData writes into the view fields that bindView assigns,
        // and it uses mNavigationPanel through checkTabBtnState.
        bindView();
        bindData();
    }

    @Override
    protected int getLayoutView() {
        return R.layout.activity_speaker_detail;
    }

    private void bindView() {
        mScrollView = (ScrollView) findViewById(R.id.scrollView);
        mTvName = (TextView) findViewById(R.id.tvName);
        mTvDetail = (TextView) findViewById(R.id.tvDetail);
        mTvBioDetail = (TextView) findViewById(R.id.tvBioDetail);
        mImgIcon = (ImageView) findViewById(R.id.imgIcon);

        mTvBio = (TextView) findViewById(R.id.tvBio);
        mTvSchedule = (TextView) findViewById(R.id.tvSchedule);
        mTvLocation = (TextView) findViewById(R.id.tvLocation);
        mTvCategory = (TextView) findViewById(R.id.tvCategory);

        mTvLocationDetail = (TextView) findViewById(R.id.tvLocationDetail);
        mTvCategoryDetail = (TextView) findViewById(R.id.tvCategoryDetail);

        mVBio = findViewById(R.id.viewBio);
        mVCategory = findViewById(R.id.viewCategory);
        mVLocation = findViewById(R.id.viewLocation);

        mLayoutBio = findViewById(R.id.layoutBio);
        mLayoutCategory = findViewById(R.id.layoutCategory);
        mLayoutLocation = findViewById(R.id.layoutLocation);
        // The listener looks up the speaker at mPosition when it is clicked, so it follows
        // navigation without being set again for each speaker.
        mImgIcon.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                SpeakerImageDialog.showDialog(getFragmentManager(),  mSpeakerItems.get(mPosition).getImage());
            }
        });
        // This must run before updateConferenceColor, which calls setTextColor on mNavigationPanel
        // and would fail while that field is still null.
        bindPanelView();

        mLayoutSchedules = (LinearLayout) findViewById(R.id.listview);

        updateConferenceColor();
    }

    private void bindPanelView() {
        mNavigationPanel = (NavigationPanel) findViewById(R.id.lNav);
        mNavigationPanel.setOnNavigateButtonClick(new NavigationPanel.OnNavigateButtonClick() {
            @Override
            public void onNext() {
                // Keeps mPosition within 0..size-1. With 5 speakers at position 4, Next does
                // nothing. If mPosition is -1 and the list is not empty, Next moves to 0 and binds
                // the first speaker.
                if(mPosition < mSpeakerItems.size() - 1) {
                    mPosition++;
                    bindData(mSpeakerItems.get(mPosition));
                }
            }

            @Override
            public void onPrevious() {
                if(mPosition > 0) {
                    mPosition--;
                    bindData(mSpeakerItems.get(mPosition));
                }
            }
        });
    }

    private void updateConferenceColor() {
        CommonUtil.setTextViewColor(mMainColor, new TextView[]{mTvName, mTvBio, mTvSchedule, mTvLocation, mTvCategory});
        CommonUtil.updateDrawableColor(this, R.drawable.ic_action_previous_item, mMainColor);
        CommonUtil.updateDrawableColor(this, R.drawable.ic_action_next_item, mMainColor);
        mNavigationPanel.setTextColor(mMainColor);
    }

    private void bindData() {
        // load the module's speakers in sorted order
        mSpeakerItems = CCApplication.instance().dao().speakers().getAll(mModuleId);
        // Sorting uses SpeakerItem's natural ordering. Previous and Next walk this sorted order,
        // so every position depends on it.
        Collections.sort(mSpeakerItems);

        // The default is -1 when the extra is missing. indexOfSpeakerId then returns -1 unless
        // some speaker has id -1.
        long speakerId = getIntent().getLongExtra("extra.speaker.id", -1);
        mPosition = indexOfSpeakerId(speakerId);
        // Headings are set even when no speaker matches. In that case the content fields stay as
        // the layout left them.
        bindMetaData();
        if(mPosition != -1) {
            bindData(mSpeakerItems.get(mPosition));
        }
    }

    /**
     * Linear scan that returns the index of the first speaker with the given id, or -1.
     */
    private int indexOfSpeakerId(long aSpeakerId) {
        int i = 0;
        for (SpeakerItem speakerItem : mSpeakerItems) {
            if(speakerItem.getSpeakerId() == aSpeakerId)
                return i;
            i++;
        }
        return -1;
    }

    private void bindMetaData() {
        SpeakerModuleMeta moduleMeta = mDaoManager.speakers().getMeta(mModuleId);
        mTvCategory.setText(moduleMeta.getCategoryTitle());
        mTvBio.setText(moduleMeta.getBioTitle());
        mTvLocation.setText(moduleMeta.getLocationTitle());
        mTvSchedule.setText(moduleMeta.getScheduleTitle());
    }

    private void bindData(SpeakerItem aSpeakerItem) {
        mTvDetail.setText(aSpeakerItem.getDescription());
        mTvName.setText(aSpeakerItem.getName());

        bindBioData(aSpeakerItem.getBio());
        bindCategoryData(aSpeakerItem.getCategories());
        bindLocationData(aSpeakerItem.getLocations());
        bindImage(aSpeakerItem);
        bindListEvents(aSpeakerItem);
        // Scrolls back to the top so that a speaker reached by Previous or Next starts at the top
        // of the page.
        mScrollView.scrollTo(0, 0);
        checkTabBtnState();
    }

    private void bindBioData(final String aBio) {
        // Click handling is set up before the empty check, so it is refreshed for every speaker,
        // including one whose bio is hidden.
        validateOnClick(aBio, mLayoutBio);
        if(ActionUtil.isEmpty(aBio)) {
            mLayoutBio.setVisibility(View.GONE);
        } else {
            mTvBioDetail.setText(aBio);
            mLayoutBio.setVisibility(View.VISIBLE);
        }
    }

    private void validateOnClick(String aText, View aLayout) {
        // The email check runs first, and because of ||, the phone check runs only when it fails.
        // When the text matches neither, the layout becomes non-clickable. A listener left from an
        // earlier speaker stays attached but no longer receives clicks.
        aLayout.setClickable( validateEmail(aText, aLayout)
                || validatePhoneNumber(aText, aLayout));
    }

    private boolean validateEmail(final String aText, View aLayout) {
        if(CommonUtil.validateEmail(aText)) {
            aLayout.setClickable(true);
            aLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View aView) {
                    SpeakerDetailActivity.this.startActivity(ActionUtil.newEmailIntent(aText, "", "", ""));
                }
            });
            return true;
        }
        return false;
    }

    private boolean validatePhoneNumber(final String aText, View aLayout) {
        if (CommonUtil.isPhoneNumber(aText)) {
            aLayout.setClickable(true);
            aLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View aView) {
                    ActionUtil.dialNumber(SpeakerDetailActivity.this, aText);
                }
            });
            return true;
        }
        return false;
    }

    private void bindLocationData(String aLocation) {
        validateOnClick(aLocation, mLayoutLocation);
        if(ActionUtil.isEmpty(aLocation)) {
            mLayoutLocation.setVisibility(View.GONE);
        } else {
            mTvLocationDetail.setText(aLocation);
            mLayoutLocation.setVisibility(View.VISIBLE);
        }
    }

    private void bindCategoryData(String aCategory) {
        validateOnClick(aCategory, mLayoutCategory);
        if(ActionUtil.isEmpty(aCategory)) {
            mLayoutCategory.setVisibility(View.GONE);
        } else {
            mTvCategoryDetail.setText(aCategory);
            mLayoutCategory.setVisibility(View.VISIBLE);
        }
    }

    private void bindImage(SpeakerItem aSpeakerItem) {
        // TextUtils.isEmpty treats both null and "" as no image, and the icon is then hidden.
        if (!TextUtils.isEmpty(aSpeakerItem.getImage())) {
            mImgIcon.setVisibility(View.VISIBLE);
            loadImage(mImgIcon, aSpeakerItem.getImage());
        } else {
            mImgIcon.setVisibility(View.GONE);
        }
    }

    private void bindListEvents(SpeakerItem aSpeakerItem) {
        // The speaker's events are sorted by ScheduleEventItem's natural ordering, and rows are
        // added in that order.
        List<ScheduleEventItem> scheduleEventItems = mDaoManager.scheduleEvents().getSpeakerEvents(aSpeakerItem.getSpeakerId());
        Collections.sort(scheduleEventItems);
        int length = scheduleEventItems.size();

        // Rows from the previously shown speaker are removed first. Without this, rows would pile
        // up on each navigation.
        mLayoutSchedules.removeAllViews();
        if(length == 0) {
            // With no events, the divider, the schedule heading (the same view as mTvSchedule) and
            // the row container are all hidden.
            findViewById(R.id.view2).setVisibility(View.GONE);
            findViewById(R.id.tvSchedule).setVisibility(View.GONE);
            mLayoutSchedules.setVisibility(View.GONE);
        } else {
            findViewById(R.id.view2).setVisibility(View.VISIBLE);
            findViewById(R.id.tvSchedule).setVisibility(View.VISIBLE);
            mLayoutSchedules.setVisibility(View.VISIBLE);
            for (int i = 0; i < length; i++) {
                ScheduleEventItem scheduleEventItem = scheduleEventItems.get(i);
                // Each row fills the width of the container and wraps its content height.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                View view = getScheduleItemView(scheduleEventItem, i);
                mLayoutSchedules.addView(view, params);
            }
        }
    }

    private void checkTabBtnState() {
        // With a single speaker, position 0 is also size-1, so both buttons are disabled.
        mNavigationPanel.setPreviousDisable(mPosition == 0);
        mNavigationPanel.setNextDisable(mPosition == mSpeakerItems.size() - 1);
    }

    @Override
    protected CharSequence getScreenTitle() {
        // The title is the module's name, looked up by the logged-in conference code and this
        // module's id.
        return mDaoManager.modules().getModule(AppConfig.getLoggedConferenceCode(this), mModuleId).getModuleName();
    }

    public View getScheduleItemView(final ScheduleEventItem aScheduleEventItem, int aPosition) {
        // The row is inflated against mLayoutSchedules without being attached, so that
        // bindListEvents can add it with its own layout params.
        View view = LayoutInflater.from(this).inflate(R.layout.adapter_schedule, mLayoutSchedules, false);

        ViewHolder vh = new ViewHolder();
        vh.tvDate = (TextView)view.findViewById(R.id.tvDate);
        vh.tvTitle = (TextView)view.findViewById(R.id.tvTitle);

        CommonUtil.setTextViewColor(AppConfig.getMainColor(this), new TextView[] { vh.tvTitle });

        vh.tvDate.setText(DateUtils.getScheduleDisplayFormat(aScheduleEventItem.getStartTime()));
        // The schedule_module string is joined directly to the event name, with no separator added
        // here.
        vh.tvTitle.setText(getString(R.string.schedule_module) + aScheduleEventItem.getName());

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                ActionUtil.gotoEventDetail(SpeakerDetailActivity.this, aScheduleEventItem);
            }
        });

        return view;
    }

    private static class ViewHolder {
        TextView tvDate;
        TextView tvTitle;
    }
}
