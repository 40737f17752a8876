/*
 * Shows the user's agenda events, grouped either by time or by module name through a filter
 * spinner, and lets the user import events from a device calendar into this module.
 * getScheduleEventItems reloads agenda events from the database and gathers each module's color
 * filters. createGroupDataType builds both grouping strategies but wires the spinner only once.
 * The import menu item opens an account dialog; onAccountSelected starts ImportCalendarTask, which
 * reads calendar events around the conference dates in the background. It then replaces this
 * module's stored events with them, reports the count and rebuilds the screen through resetData.
 */
package com.evrerix.conferenceconnector.ui.event;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.artifex.mupdf.AsyncTask;
import com.flurry.android.FlurryAgent;
import com.evrerix.conferenceconnector.R;
import com.evrerix.conferenceconnector.config.AppConfig;
import com.evrerix.conferenceconnector.db.ConferenceInfo;
import com.evrerix.conferenceconnector.db.ModuleInfo;
import com.evrerix.conferenceconnector.db.item.ScheduleEventItem;
import com.evrerix.conferenceconnector.ui.base.CCSpinnerAdapter;
import com.evrerix.conferenceconnector.ui.util.AlertUtil;
import com.evrerix.conferenceconnector.util.DateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Activity to show agendas
 */
public class AgendaActivity extends AbstractEventsActivity implements SelectAccountImportDialog.AccountImportListener {

    /**
     * 24 × 60 × 60 × 1000 ms; used only to widen the calendar query window by two days on each
     * side of the conference.
     */
    private static final int ONE_DAY_MILLISECONDS = 86400000;

    /**
     * Grouping strategies rebuilt by each createGroupDataType call; the spinner listener reads
     * these fields, so it always switches to the latest instances.
     */
    private GroupDataType mTimeType;
    private GroupDataType mModuleType;

    /**
     * One list instance is reused: each getScheduleEventItems call clears and refills it, so
     * callers holding the earlier result see the new contents.
     */
    private List<ScheduleEventItem> mEventItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FlurryAgent.logEvent("Module_Agenda");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean res = super.onCreateOptionsMenu(menu);
        // For the agenda, import is offered while the all-events and color-legend actions are
        // hidden.
        menu.findItem(R.id.more).setVisible(true);
        menu.findItem(R.id.action_import).setVisible(true);
        menu.findItem(R.id.action_all_events).setVisible(false);
        menu.findItem(R.id.action_color_legend).setVisible(false);
        return res;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, final MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_import:
                // The item stays disabled while the dialog is up so repeated taps cannot open a
                // second dialog; the dismiss listener turns it back on.
                item.setEnabled(false);
                SelectAccountImportDialog dialog = SelectAccountImportDialog.newInstance(this);
                dialog.show(getFragmentManager(), null);
                dialog.setDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        item.setEnabled(true);
                    }
                });
                break;
            default:
                handled = super.onMenuItemSelected(featureId, item);
        }
        return handled;
    }

    @Override
    protected List<ScheduleEventItem> getScheduleEventItems() {
        mEventItems.clear();
        mEventItems.addAll(mDaoManager.scheduleEvents().getAgendaEvents());

        // To avoid multiple call if there are multiple events in same modules
        HashSet<Long> loadedModule = new HashSet<>();

        // A fresh list is built on each reload. Filters are fetched once per distinct module id,
        // e.g. events in modules 5, 5 and 7 cause two getAll calls, for 5 and 7.
        mScheduleColorFilterItems = new ArrayList<>();
        for (ScheduleEventItem scheduleEventItem : mEventItems) {
            if (!loadedModule.contains(scheduleEventItem.getModuleId())) {
                long moduleId = scheduleEventItem.getModuleId();
                mScheduleColorFilterItems.addAll(mDaoManager.scheduleColorFilters().getAll(moduleId));
                loadedModule.add(moduleId);
            }
        }
        return mEventItems;
    }

    @Override
    protected void createGroupDataType() {
        mTimeType = new AbstractEventsActivity.TimeDataType();
        mModuleType = new ModuleDataType();

        // Only the first call creates the adapter; later calls keep the existing adapter and its
        // current selection.
        if (getFilterSpinner().getAdapter() == null) {
            List<SpinnerItem> spinnerItems = new ArrayList<>();
            // Order matters: positions map into this combined list, with the time items first and
            // the single "Module" item last.
            spinnerItems.addAll(mTimeType.getSpinnerItems());
            spinnerItems.addAll(mModuleType.getSpinnerItems());

            CCSpinnerAdapter<SpinnerItem> adapter = new CCSpinnerAdapter<>(this, android.R.layout.simple_spinner_item, spinnerItems, mMainColor);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            getFilterSpinner().setAdapter(adapter);
            getFilterSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes the spinnerItems list captured here, which is the same
                    // list the adapter displays.
                    final SpinnerItem spinnerItem = spinnerItems.get(position);

                    if (spinnerItem.mGroupType == EventsAdapter.GroupType.Time) {
                        changeData(mTimeType, null);
                    } else if (spinnerItem.mGroupType == EventsAdapter.GroupType.Module) {
                        changeData(mModuleType, null);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    @Override
    protected GroupDataType getDefaultGroupDataType() {
        return mTimeType;
    }

    /**
     * Groups the events in mOriginalDataMap by module name. The map and headers are computed once
     * in the constructor, so a new instance is needed to reflect changed data, and search input is
     * ignored.
     */
    private class ModuleDataType implements GroupDataType {
        private HashMap<String, List<ScheduleEventItem>> mMap = new HashMap<>();
        private List<String> mHeaderList = new ArrayList<>();

        public ModuleDataType() {
            HashMap<Long, String> moduleName = new HashMap<>();
            // Events imported from a calendar carry this activity's mModuleId, so that id is given
            // a fixed label and forms its own group.
            moduleName.put(mModuleId, "Google Calendar");

            String moduleType;
            for (ScheduleEventItem eventItem : mOriginalDataMap.values()) {
                long moduleId = eventItem.getModuleId();
                if (!moduleName.containsKey(moduleId)) {
                    // Each unknown module id is looked up at most once. If no module is found, no
                    // name is stored, and the event's moduleType becomes null.
                    ModuleInfo moduleInfo = mDaoManager.modules().getModule(AppConfig.getLoggedConferenceCode(getApplication()), moduleId);
                    if (moduleInfo != null) {
                        moduleName.put(moduleId, moduleInfo.getModuleName());
                    }
                }
                moduleType = moduleName.get(moduleId);

                // Events whose module name is null or empty are left out of every group, since no
                // such key is ever put into mMap.
                if (mMap.containsKey(moduleType)) {
                    mMap.get(moduleType).add(eventItem);
                } else if (!TextUtils.isEmpty(moduleType)) {
                    List<ScheduleEventItem> eventItemList = new ArrayList<>();
                    eventItemList.add(eventItem);

                    mMap.put(moduleType, eventItemList);
                }
            }

            for (List<ScheduleEventItem> scheduleEventItems : mMap.values()) {
                sortByTime(scheduleEventItems);
            }
            mHeaderList = new ArrayList<>(mMap.keySet());
            // Headers use String's natural, case-sensitive order, so "Zeta" sorts before "alpha".
            Collections.sort(mHeaderList);
        }

        @Override
        public List<String> getHeaders(String aSearchInput) {
            return mHeaderList;
        }

        @Override
        public HashMap<String, List<ScheduleEventItem>> getDataMap(String aSearchInput) {
            return mMap;
        }

        @Override
        public List<SpinnerItem> getSpinnerItems() {
            return Arrays.asList(
                    new SpinnerItem(EventsAdapter.GroupType.Module, "Module")
            );
        }

        @Override
        public void setHeaderText(int aHeaderPosition, String aHeaderText, TextView aTextView) {
            aTextView.setText(aHeaderText);
        }

        @Override
        public void setTimeText(ScheduleEventItem eventItem, TextView aTextView) {
            aTextView.setText(DateUtils.formatEventDate(eventItem.getStartTime(), eventItem.getEndTime()));
        }
    }

    /**
     * Maps rows from the calendar provider into ScheduleEventItems tagged with this module's id as
     * both agenda and module id. It keeps only events that lie strictly inside the conference
     * dates widened by two days on each side. It returns an empty list when nothing matches or the
     * query gives no cursor.
     */
    private List<ScheduleEventItem> importGoogleData(int aCalendarId) {
        ConferenceInfo conferenceInfo = mDaoManager.conferences().get(AppConfig.getLoggedConferenceCode(this));
        Date startDate = conferenceInfo.getStartDate();
        Date endDate = conferenceInfo.getEndDate();

        ContentResolver cr = getContentResolver();
        String selection = CalendarContract.Events.CALENDAR_ID + " = ?" + " AND " + CalendarContract.Events.DTSTART + " > ?" + " AND " + CalendarContract.Events.DTEND + " < ?";
        String[] selectionArgs = new String[]{
                String.valueOf(aCalendarId),
                String.valueOf(DateUtils.getStart(startDate).getTime() - (ONE_DAY_MILLISECONDS * 2)),
                String.valueOf(DateUtils.getEnd(endDate).getTime() + (ONE_DAY_MILLISECONDS * 2))
        };

        Cursor cur = cr.query(CalendarContract.Events.CONTENT_URI, null, selection, selectionArgs, null);

        // The immutable empty list is replaced by an ArrayList only when at least one row exists,
        // so callers must not add to the result.
        List<ScheduleEventItem> scheduleEventItems = Collections.emptyList();

        if (cur != null && cur.moveToFirst()) {
            scheduleEventItems = new ArrayList<>();

            do {
                ScheduleEventItem scheduleEventItem = new ScheduleEventItem();
                scheduleEventItem.setEventId(cur.getString(cur.getColumnIndexOrThrow(CalendarContract.Events._ID)));
                scheduleEventItem.setName(cur.getString(cur.getColumnIndexOrThrow(CalendarContract.Events.TITLE)));
                scheduleEventItem.setLocation(cur.getString(cur.getColumnIndexOrThrow(CalendarContract.Events.EVENT_LOCATION)));
                long start = cur.getLong(cur.getColumnIndexOrThrow(CalendarContract.Events.DTSTART));
                scheduleEventItem.setStartTime(new Date(start));
                long end = cur.getLong(cur.getColumnIndexOrThrow(CalendarContract.Events.DTEND));
                scheduleEventItem.setEndTime(new Date(end));
                scheduleEventItem.setAgendaId(mModuleId);
                scheduleEventItem.setModuleId(mModuleId);
                scheduleEventItems.add(scheduleEventItem);

            } while (cur.moveToNext());
        }
        // Closed whether or not any row was read.
        if (cur != null) {
            cur.close();
        }

        return scheduleEventItems;
    }

    /**
     * Rebuilds the screen, then reapplies whichever grouping the spinner shows; any selection
     * other than Time is treated as Module.
     */
    private void resetData() {
        setupScreen();

        SpinnerItem spinnerItem = (SpinnerItem) getFilterSpinner().getSelectedItem();
        if (spinnerItem.mGroupType == EventsAdapter.GroupType.Time) {
            changeData(mTimeType, null);
        } else {
            changeData(mModuleType, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful result for REQ_EVENT_DETAIL, and any return from recent events, reloads the
        // screen here and keeps the spinner's grouping; everything else goes to the superclass.
        if (requestCode == REQ_EVENT_DETAIL && resultCode == Activity.RESULT_OK || requestCode == REQ_RECENT_EVENT) {
            resetData();
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAccountSelected(int aId, String aName) {
        // aId is the calendar id passed to the background import.
        new ImportCalendarTask().execute(aId);
    }

    private class ImportCalendarTask extends AsyncTask<Integer, Void, Integer> {

        @Override
        protected Integer doInBackground(Integer... params) {
            // This runs off the UI thread. All stored events of this module are deleted first, so
            // re-importing replaces earlier imports instead of duplicating them; other modules'
            // agenda events are not touched.
            List<ScheduleEventItem> scheduleEventItems = importGoogleData(params[0]);

            mDaoManager.scheduleEvents().deleteAllByModuleId(String.valueOf(mModuleId));
            for (ScheduleEventItem scheduleEventItem : scheduleEventItems) {
                mDaoManager.scheduleEvents().add(scheduleEventItem);
            }
            return scheduleEventItems.size();
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // This runs on the UI thread after the import: it reports how many events were stored,
            // then reloads the screen so they appear in the current grouping.
            AlertUtil.showAlert(AgendaActivity.this, "Import Result", integer + " events imported", AppConfig.getMainColor(AgendaActivity.this), null);
            resetData();
        }
    }
}
