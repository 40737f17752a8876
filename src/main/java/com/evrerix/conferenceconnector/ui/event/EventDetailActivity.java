/*
 * Shows one schedule event in detail and lets the user add it to or remove it from their agenda,
 * or mail feedback about it. onCreate reads the event id from the intent and loads the event, its
 * color filter, filter, extra fields and schedule config from mDaoManager. It also records the
 * visit as a recent event, then bindViews fills the item and speaker panels. The menu is bound
 * later in onCreateOptionsMenu, where bindMenu loads the feedback fields and decides which items
 * show; sendEmail then uses those feedback fields and the speakers bindViews loaded. Agenda
 * changes are saved locally, handed to AgendaSyncService and reported to the caller with
 * RESULT_OK.
 */
package com.evrerix.conferenceconnector.ui.event;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrerix.conferenceconnector.R;
import com.evrerix.conferenceconnector.config.AppConfig;
import com.evrerix.conferenceconnector.db.ConferenceInfo;
import com.evrerix.conferenceconnector.db.EModuleType;
import com.evrerix.conferenceconnector.db.ModuleInfo;
import com.evrerix.conferenceconnector.db.item.ScheduleColorFilterItem;
import com.evrerix.conferenceconnector.db.item.ScheduleConfigItem;
import com.evrerix.conferenceconnector.db.item.ScheduleEventFieldItem;
import com.evrerix.conferenceconnector.db.item.ScheduleEventItem;
import com.evrerix.conferenceconnector.db.item.ScheduleFeedbackFieldItem;
import com.evrerix.conferenceconnector.db.item.ScheduleFilterItem;
import com.evrerix.conferenceconnector.db.item.SpeakerItem;
import com.evrerix.conferenceconnector.sync.AgendaSyncService;
import com.evrerix.conferenceconnector.ui.base.ModuleActivity;
import com.evrerix.conferenceconnector.ui.base.OnSingleClickListener;
import com.evrerix.conferenceconnector.ui.speaker.SpeakerDetailActivity;
import com.evrerix.conferenceconnector.ui.util.AlertUtil;
import com.evrerix.conferenceconnector.ui.util.GuestAlert;
import com.evrerix.conferenceconnector.ui.util.SignInUtil;
import com.evrerix.conferenceconnector.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class EventDetailActivity extends ModuleActivity {

    /**
     * Id from the "extra.event.id" intent extra; every event lookup in onCreate and bindViews is
     * keyed by it.
     */
    private String mEventId;
    private ScheduleEventItem mEventItem;
    private List<ScheduleEventFieldItem> mFieldItems;
    private ScheduleColorFilterItem mColorFilterItem;
    private ScheduleFilterItem mScheduleFilterItem;
    private ScheduleConfigItem mScheduleConfigItem;

    /**
     * Filled by bindViews and read again by sendEmail to list speaker names.
     */
    private List<SpeakerItem> mSpeakerItems;
    /**
     * Loaded only in bindMenu, which runs when the options menu is created, before sendEmail can
     * be chosen from it.
     */
    private List<ScheduleFeedbackFieldItem> mFeedbackFieldItems;

    /**
     * Menu items are kept so the add and remove handlers can swap each other's visibility without
     * rebuilding the menu.
     */
    private MenuItem mEmailNotes;
    private MenuItem mRemoveFromAgendaMenuItem;
    private MenuItem mAddToAgendaMenuItem;
    private ConferenceInfo mConferenceInfo;

    private ModuleInfo mModuleInfo;

    @Override
    protected CharSequence getScreenTitle() {
        return mModuleInfo.getModuleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEventId = getIntent().getStringExtra("extra.event.id");
        // The module is looked up by the logged conference code plus mModuleId, a field inherited
        // from ModuleActivity.
        mModuleInfo = mDaoManager.modules().getModule(AppConfig.getLoggedConferenceCode(this), mModuleId);
        mEventItem = mDaoManager.scheduleEvents().get(mEventId);
        // Every opening of this screen records the event in the recent-events store for this
        // module.
        mDaoManager.recentEvent().addEvent(mModuleId, mEventId);
        mConferenceInfo = mDaoManager.conferences().get(AppConfig.getLoggedConferenceCode(this));
        // Color filter, filter and fields are keyed by the module id stored on the loaded event
        // rather than by mModuleId.
        mColorFilterItem = mDaoManager.scheduleColorFilters().get(mEventItem.getModuleId(), mEventId);
        mScheduleFilterItem = mDaoManager.scheduleFilters().get(mEventItem.getModuleId(), mEventId);
        mFieldItems = mDaoManager.scheduleEventFields().get(mEventItem.getModuleId(), mEventId);
        mScheduleConfigItem = mDaoManager.scheduleConfigs().get(mEventItem.getModuleId());
        // Views are bound only after all lookups above, since bindViews reads each of the loaded
        // fields.
        bindViews();
    }

    @Override
    protected int getLayoutView() {
        return R.layout.activity_event_detail;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // bindMenu needs these three items, so it runs here rather than in onCreate.
        getMenuInflater().inflate(R.menu.event_detail_activity_actions, menu);
        mEmailNotes = menu.findItem(R.id.action_email_notes);
        mRemoveFromAgendaMenuItem = menu.findItem(R.id.action_remove_agenda);
        mAddToAgendaMenuItem = menu.findItem(R.id.action_add_agenda);
        bindMenu();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_email_notes:
                sendEmail();
                break;
            case R.id.action_add_agenda:
                // Guests get an explanatory dialog instead of an agenda change.
                if (SignInUtil.isGuest(this)) showGuestDialog();
                else {
                    // The single event id is wrapped in a one-element list for the DAO call, and
                    // sync starts right after the local write.
                    mDaoManager.scheduleEvents().addToAgenda(Arrays.asList(mEventId), true);
                    AgendaSyncService.start(getApplicationContext());
                    item.setVisible(false);
                    mRemoveFromAgendaMenuItem.setVisible(true);
                    // RESULT_OK lets the calling screen tell that agenda membership changed.
                    setResult(Activity.RESULT_OK);
                }
                break;
            case R.id.action_remove_agenda:
                // Removal sets the agenda id to 0, which bindMenu treats like null as not on the
                // agenda, and marks the event unsent before saving and starting sync.
                mEventItem.setAgendaId(0L);
                mEventItem.setUnsent(true);
                mDaoManager.scheduleEvents().update(mEventItem);
                AgendaSyncService.start(getApplicationContext());
                item.setVisible(false);
                mAddToAgendaMenuItem.setVisible(true);
                setResult(Activity.RESULT_OK);
                break;
            default:
                handled = super.onMenuItemSelected(featureId, item);
                break;
        }
        return handled;
    }

    private void showGuestDialog() {
        // The module name is inserted into whichever guest or demo message is shown.
        String moduleName = mDaoManager.modules().getModule(AppConfig.getLoggedConferenceCode(this), mModuleId).getModuleName();

        // Demo logins get a plain alert; other guests get the guest-feature alert with a title and
        // a detail text.
        if (!AppConfig.isDemoLogin(this)) {
            String title = getString(R.string.guest_event, moduleName);
            String description = getString(R.string.guest_event_detail, moduleName);
            GuestAlert.showGuestFeatureAlert(this, title, description);
        } else {
            String title = getString(R.string.demo_event, moduleName);
            AlertUtil.showAlert(this, title + " at Demo Conference");
        }
    }

    private void bindViews() {
        LinearLayout eventItemsPanel = (LinearLayout) findViewById(R.id.pnlEventItems);
        // The date heading uses US English day and month names in the configured timezone, in the
        // form day-name, month-name, two-digit day; the time range comes from DateUtils.
        SimpleDateFormat format = new SimpleDateFormat("EEEE, MMMM dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone(AppConfig.getTimezone(this)));
        String date = format.format(mEventItem.getStartTime());
        String time = String.format("%s - %s",
                DateUtils.formatTime(mEventItem.getStartTime()),
                DateUtils.formatTime(mEventItem.getEndTime()));
        // Date and time range become the label of the first row with the event name as its value;
        // because allowValueEmpty is false, a blank name drops the whole row.
        date =  date + "\n" + time;
        createItemView(eventItemsPanel, date, mEventItem.getName(), false);
        createItemView(eventItemsPanel, "Location", mEventItem.getLocation(), false);

        // The color filter row appears only when the config gives it a title, which serves as the
        // row label.
        if (mColorFilterItem != null && mScheduleConfigItem != null && !TextUtils.isEmpty(mScheduleConfigItem.getColorFilterTitle())) {
            createItemView(eventItemsPanel, mScheduleConfigItem.getColorFilterTitle(), mColorFilterItem.getName(), false);
        }

        if (mScheduleFilterItem != null) {
            createItemView(eventItemsPanel, mScheduleFilterItem.getName(), mScheduleFilterItem.getValue(), false);
        }

        // Each extra field becomes its own row; fields with an empty name or value are dropped
        // inside createItemView.
        for(ScheduleEventFieldItem fieldItem : mFieldItems) {
            createItemView(eventItemsPanel, fieldItem.getName(), fieldItem.getValue(), false);
        }

        TextView textView = (TextView) findViewById(R.id.tvSpeakerTitle);
        textView.setTextColor(mMainColor);

        // The speaker header keeps its layout text unless the config supplies a non-empty title.
        if (mScheduleConfigItem != null && !TextUtils.isEmpty(mScheduleConfigItem.getSpeakersTitle())) {
            textView.setText(mScheduleConfigItem.getSpeakersTitle());
        }

        mSpeakerItems = mDaoManager.speakers().getEventSpeakers(mEventId);
        LinearLayout speakerItemsPanel = (LinearLayout) findViewById(R.id.pnlSpeckerItems);
        // With no speakers the whole speaker header is hidden and the speaker panel stays empty.
        if (mSpeakerItems == null || mSpeakerItems.isEmpty()) findViewById(R.id.pnlSpeakerHeader).setVisibility(View.GONE);
        else {
            for (final SpeakerItem item : mSpeakerItems) {
                // Speaker rows are kept even without a description, on an opaque white background.
                createItemView(speakerItemsPanel, item.getName(), item.getDescription(), true, Color.WHITE,
                        new OnSingleClickListener() {
                            @Override
                            public void onSingleClick(View v) {
                                Intent intent = new Intent(EventDetailActivity.this, SpeakerDetailActivity.class);
                                // SpeakerDetailActivity receives the speaker's id and module id as
                                // extras.
                                intent.putExtra("extra.speaker.id", item.getSpeakerId());
                                intent.putExtra("extra.module.id", item.getModuleId());
                                startActivity(intent);
                            }
                        });
            }
        }
    }

    private void bindMenu() {
        if (mEventItem != null) {
            // Feedback fields are loaded here because sendEmail, reached only through this menu,
            // uses them.
            mFeedbackFieldItems = mDaoManager.scheduleFeedbackFields().getAll(mEventItem.getModuleId());

            // Feedback e-mail needs a schedule config with a feedback address
            if ((mScheduleConfigItem != null && !TextUtils.isEmpty(mScheduleConfigItem.getFeedbackEmail())) &&
                    (mModuleInfo != null && !(mModuleInfo.getType() == EModuleType.AGENDA && mModuleInfo.getModuleId() == mEventItem.getModuleId()))) {
                // Shown only with a feedback address and a known module, and hidden when this
                // module is an agenda module whose id equals the event's module id.
                mEmailNotes.setVisible(true);
            } else {
                mEmailNotes.setVisible(false);
            }

            // A null or 0 agenda id both mean the event is not on the agenda, matching the 0
            // written on removal.
            if (mEventItem.getAgendaId() == null || mEventItem.getAgendaId() == 0L) {
                mAddToAgendaMenuItem.setVisible(true);
                mRemoveFromAgendaMenuItem.setVisible(false);
            } else {
                mAddToAgendaMenuItem.setVisible(false);
                mRemoveFromAgendaMenuItem.setVisible(true);
            }
        }
    }

    /**
     * Overload for plain info rows; callers here pass false so rows with empty values are dropped.
     */
    private void createItemView(ViewGroup aParent, String aName, String aValue, boolean allowValueEmpty) {
        // The background is transparent, and no click listener is set.
        createItemView(aParent, aName, aValue, allowValueEmpty, Color.TRANSPARENT, null);
    }

    private void createItemView(ViewGroup aParent, String aName, String aValue, boolean allowValueEmpty, int aBgColor, OnSingleClickListener aListener) {
        // A row is skipped whenever its name is empty, and also when its value is empty unless
        // allowValueEmpty is set; a speaker without a description still gets a row, while an empty
        // location does not.
        if (TextUtils.isEmpty(aName) || !allowValueEmpty && TextUtils.isEmpty(aValue)) return;
        View view = getLayoutInflater().inflate(R.layout.view_event_detail_item, aParent, false);
        TextView nameText = (TextView)view.findViewById(R.id.tvText);
        // Names are trimmed and drawn in the module's main color.
        nameText.setText(aName.trim());
        nameText.setTextColor(mMainColor);
        TextView valueText = (TextView)view.findViewById(R.id.tvValue);
        // Values are parsed as HTML, so markup in stored text is rendered rather than shown as
        // tags.
        valueText.setText(Html.fromHtml(aValue));
        view.setBackgroundColor(aBgColor);
        // A null listener leaves the row without click handling.
        view.setOnClickListener(aListener);
        aParent.addView(view);
    }

    /**
     * The body is built by walking the feedback field list in order, so that list decides which
     * lines appear and in what sequence.
     */
    private void sendEmail() {
        StringBuilder body = new StringBuilder();
        for(ScheduleFeedbackFieldItem feedbackFieldItem : mFeedbackFieldItems) {
            String id = feedbackFieldItem.getFieldId();
            String name = feedbackFieldItem.getName().toLowerCase(Locale.US);
            // Fields without an id name a built-in value (name, date, speakers, clientname,
            // colorfilter), matched case-insensitively; any other name adds nothing.
            if (TextUtils.isEmpty(id)) {
                if (name.equals("name")) {
                    body.append("Event Name: ").append(mEventItem.getName()).append("\n");
                } else if (name.equals("date")) {
                    // The event date is written as MM-dd-yyyy in the configured timezone.
                    SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
                    format.setTimeZone(TimeZone.getTimeZone(AppConfig.getTimezone(this)));
                    body.append("Event Date: ").append(format.format(mEventItem.getStartTime())).append("\n");
                } else if (name.equals("speakers")) {
                    String speakersText = "";
                    for(SpeakerItem speakerItem : mSpeakerItems) {
                        speakersText += speakerItem.getName()+", ";
                    }
                    // The trailing ", " is cut, so for speakers A and B the text "A, B, " becomes
                    // "A, B"; with no speakers the line ends right after "Speakers: ".
                    if (!TextUtils.isEmpty(speakersText)) speakersText = speakersText.substring(0, speakersText.length()-2);
                    body.append("Speakers: ").append(speakersText).append("\n");
                } else if (name.equals("clientname")) {
                    body.append("Client: ").append(mConferenceInfo.getClientName()).append("\n");
                } else if (name.equals("colorfilter") && mColorFilterItem != null) {
                    body.append(mScheduleConfigItem.getColorFilterTitle()).append(": ").append(mColorFilterItem.getName()).append("\n");
                }
            } else if (name.equals("field") && mFieldItems != null) {
                for(ScheduleEventFieldItem fieldItem : mFieldItems) {
                    if (fieldItem.getFieldId().equals(id)) {
                        body.append(fieldItem.getName()).append(": ").append(Html.fromHtml(fieldItem.getValue()).
                                toString().replaceAll("(\n+\t+|\n+|\t+)", " ")).append("\n");
                        // Only the first matching field is written.
                        break;
                    }
                }
            } else if (name.equals("filter") && mScheduleFilterItem != null) {
                body.append(mScheduleFilterItem.getName()).append(": ").append(mScheduleFilterItem.getValue()).append("\n");
            }
        }
        // A blank line separates the field lines from the config's closing feedback text.
        body.append("\n");
        body.append(mScheduleConfigItem.getFeedbackText());

        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle e-mail.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mScheduleConfigItem.getFeedbackEmail()});
        intent.putExtra(Intent.EXTRA_SUBJECT, mScheduleConfigItem.getFeedbackTitle());
        intent.putExtra(Intent.EXTRA_TEXT, body.toString());
        startActivity(Intent.createChooser(intent, "Choose an Email client:"));
    }

}
