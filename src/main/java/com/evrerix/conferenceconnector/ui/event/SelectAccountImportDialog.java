/*
 * Dialog that lets the user pick a device calendar to import into. onCreate resolves the listener
 * and reads every calendar's id and name from the CalendarContract provider. onViewCreated shows
 * them in a single-choice list and colors the header and buttons. The import button stays disabled
 * until a row is tapped; pressing it dismisses the dialog and passes the checked calendar's id and
 * name to the listener.
 */
package com.evrerix.conferenceconnector.ui.event;

import android.content.ContentResolver;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrerix.conferenceconnector.R;
import com.evrerix.conferenceconnector.config.AppConfig;
import com.evrerix.conferenceconnector.ui.base.BaseDialogFragment;
import com.evrerix.conferenceconnector.util.CommonUtil;

import java.util.ArrayList;

/**
 * Dialog to select a calendar account to import into
 */
public class SelectAccountImportDialog extends BaseDialogFragment {
    /**
     * Loaded in onCreate, before onViewCreated builds the adapter; list positions equal indexes in
     * this list.
     */
    private ArrayList<CalendarAccount> mAccountNames;

    private AccountImportListener mImportListener;

    /**
     * The listener is kept only in a field, not in the arguments, so it is not restored when the
     * system recreates the fragment; onCreate then takes the hosting activity, the listener that
     * shows the dialog.
     */
    public static SelectAccountImportDialog newInstance(AccountImportListener aListener) {
        SelectAccountImportDialog f = new SelectAccountImportDialog();

        Bundle args = new Bundle();
        f.setArguments(args);
        f.setImportListener(aListener);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used when no listener was set, for example after recreation; the hosting activity must
        // then implement AccountImportListener or the cast throws ClassCastException.
        if (mImportListener == null) {
            mImportListener = (AccountImportListener) getActivity();
        }
        mAccountNames = getCalendarAccounts();
    }

    public ArrayList<CalendarAccount> getCalendarAccounts() {
        ArrayList<CalendarAccount> result = new ArrayList<>();
        ContentResolver cr = getActivity().getContentResolver();
        Uri uri = CalendarContract.Calendars.CONTENT_URI;
        // With no projection or selection, the query returns all columns of every calendar;
        // reading the calendar provider requires the calendar read permission, otherwise the query
        // throws SecurityException.
        Cursor cursor = cr.query(uri, null, null, null, null);
        // moveToFirst returns false on an empty cursor, so with no calendars the result stays
        // empty.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // One entry per calendar: id and name
                result.add(new CalendarAccount(cursor.getInt(cursor.getColumnIndexOrThrow(CalendarContract.Calendars._ID)), cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Calendars.NAME))));
            } while (cursor.moveToNext());
        }
        // The cursor is closed once every row has been read.
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    public void setImportListener(AccountImportListener aImportListener) {
        mImportListener = aImportListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_import_calendar, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int mainColor = AppConfig.getMainColor(getActivity());
        TextView textView = (TextView) view.findViewById(R.id.tvTitle);
        textView.setTextColor(mainColor);
        View headerBar = view.findViewById(R.id.headerBar);
        headerBar.setBackgroundColor(mainColor);

        // Change color of cancel button
        final int cancelColor = Color.parseColor("#5a5a5a");
        Drawable icCancel = getResources().getDrawable(R.drawable.ic_action_cancel);
        TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        tvCancel.setTextColor(cancelColor);
        tvCancel.setCompoundDrawablesWithIntrinsicBounds(CommonUtil.createDrawableFilterColor(icCancel, cancelColor), null, null, null);

        // Change color of import button
        final int importDisableColor = Color.parseColor("#8d8d8d");
        Drawable icImport = getResources().getDrawable(R.drawable.ic_action_accept);
        StateListDrawable importDrawable = new StateListDrawable();
        // A StateListDrawable uses the first state set that matches; the empty set matches any
        // state, so it must be added after the disabled entry.
        importDrawable.addState(new int[]{-android.R.attr.state_enabled}, CommonUtil.createDrawableFilterColor(icImport, importDisableColor));
        importDrawable.addState(new int[]{}, CommonUtil.createDrawableFilterColor(icImport, mainColor));
        // Same order rule as the drawable: the disabled color is listed first, and the empty state
        // set is the fallback.
        ColorStateList importColorList = new ColorStateList(new int[][]{{-android.R.attr.state_enabled}, {}}, new int[]{importDisableColor, mainColor});

        TextView tvImport = (TextView) view.findViewById(R.id.tvImport);
        tvImport.setCompoundDrawablesWithIntrinsicBounds(importDrawable, null, null, null);
        tvImport.setTextColor(importColorList);

        final ListView listView = (ListView) view.findViewById(R.id.listview);
        // ArrayAdapter shows each CalendarAccount's toString, its name; the activated row layout
        // highlights the checked row.
        listView.setAdapter(new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_activated_1,
                mAccountNames));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        view.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        final View importButton = view.findViewById(R.id.btnImport);
        // Import stays disabled until a row is tapped, so when it is clicked
        // getCheckedItemPosition returns a valid index into mAccountNames.
        importButton.setEnabled(false);
        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                CalendarAccount calendarAccount = mAccountNames.get(listView.getCheckedItemPosition());
                // The listener receives the calendar row's _ID and its NAME value.
                mImportListener.onAccountSelected(calendarAccount.id, calendarAccount.name);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                importButton.setEnabled(true);
                // Marks the tapped row as the single checked item, which the import click reads
                // back.
                listView.setItemChecked(position, true);
            }
        });
    }

    /**
     * Id and name of one calendar row; toString returns the name, which the list shows.
     */
    private static class CalendarAccount {
        int id;
        String name;

        public CalendarAccount(int aId, String aName) {
            id = aId;
            name = aName;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Callback that receives the chosen calendar's id and name.
     */
    public interface AccountImportListener {
        void onAccountSelected(int aAccountId, String aAccountName);
    }
}
