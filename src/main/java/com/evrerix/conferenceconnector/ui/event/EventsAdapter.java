/*
 * Expandable list adapter that shows schedule events under string group headers. A GroupDataType,
 * queried with a sub-group name, supplies the header list and the header-to-events map, and it
 * also formats each header and each event's time text. An event-id-to-color map decides whether a
 * row shows a colored bar. The filter matches event names against the typed text and publishes a
 * reduced, sorted header list and map. changeData swaps in another grouping and resets both lists.
 */
package com.evrerix.conferenceconnector.ui.event;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.evrerix.conferenceconnector.R;
import com.evrerix.conferenceconnector.config.AppConfig;
import com.evrerix.conferenceconnector.db.item.ScheduleColorFilterItem;
import com.evrerix.conferenceconnector.db.item.ScheduleEventItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class EventsAdapter extends BaseExpandableListAdapter implements Filterable {
    /**
     * Keyed by event id; an event with an entry gets a visible color bar painted with that entry's
     * color string.
     */
    private HashMap<String, ScheduleColorFilterItem> mEventColorMap = new HashMap<>();
    /**
     * Header to events; every header in mHeaderList needs an entry here, because getChildrenCount
     * and getChild call size() and get() on the looked-up list.
     */
    private HashMap<String, List<ScheduleEventItem>> mEventsMap = new HashMap<>();

    /**
     * Headers currently displayed; after filtering this is the sorted key set of the filtered map.
     */
    private List<String> mHeaderList;
    /**
     * Headers as loaded from the group type; the filter iterates this copy, so narrowing the text
     * again still searches every header rather than only the ones left by the last filter.
     */
    private List<String> mOriginalHeaderList;

    private Context mContext;

    private Drawable mExpandedDrawable, mCollapsedDrawable;
    private int mMainColor;

    /**
     * Passed back to mGroupDataType whenever the filter reloads the full map.
     */
    private String mSubGroupName = null;

    public enum GroupType {
        Time,
        Color,
        Filter,
        Module
    }

    public EventsAdapter(Context aContext, HashMap<String, ScheduleColorFilterItem> aEventColorMap, GroupDataType aGroupDataType, String aSubGroupName) {
        mContext = aContext;
        mMainColor = AppConfig.getMainColor(aContext);
        mEventColorMap = aEventColorMap;

        mExpandedDrawable = aContext.getResources().getDrawable(R.drawable.ic_expanded);
        mCollapsedDrawable = aContext.getResources().getDrawable(R.drawable.ic_collapsed);
        // SRC_IN keeps each icon's shape and replaces its pixels with the main color.
        mExpandedDrawable.setColorFilter(mMainColor, PorterDuff.Mode.SRC_IN);
        mCollapsedDrawable.setColorFilter(mMainColor, PorterDuff.Mode.SRC_IN);

        mHeaderList = aGroupDataType.getHeaders(aSubGroupName);
        // Copied so that later reassignments of mHeaderList by the filter leave the original list
        // unchanged.
        mOriginalHeaderList = mHeaderList == null ? null : new ArrayList<>(mHeaderList);
        mEventsMap = aGroupDataType.getDataMap(aSubGroupName);

        mGroupDataType = aGroupDataType;
        mSubGroupName = aSubGroupName;
    }

    /**
     * Also read by the view methods for header and time text, and by the filter to reload data.
     */
    private GroupDataType mGroupDataType;

    /**
     * Change data for the given group data type and sub group.
     */
    public void changeData(GroupDataType aGroupDataType, String aSubGroupName) {
        mGroupDataType = aGroupDataType;
        mHeaderList = aGroupDataType.getHeaders(aSubGroupName);
        // The original list is refreshed too, so later filtering works against the new grouping;
        // any active filter result is discarded.
        mOriginalHeaderList = new ArrayList<>(mHeaderList);
        mEventsMap = aGroupDataType.getDataMap(aSubGroupName);
        mSubGroupName = aSubGroupName;

        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return mHeaderList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mEventsMap.get(getGroup(groupPosition)).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return mHeaderList.get(groupPosition);
    }

    @Override
    public ScheduleEventItem getChild(int groupPosition, int childPosition) {
        return mEventsMap.get(getGroup(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The id is just the position, so a group's id changes when filtering removes or reorders
        // headers.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Derived from the hash of the event id, so two different event ids can produce the same
        // child id.
        return getChild(groupPosition, childPosition).getEventId().hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        // Inflation, the holder lookups and the background are done only for new views; recycled
        // views already carry their holder in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_event_group, parent, false);

            holder = new GroupViewHolder();
            holder.groupText = (TextView) convertView.findViewById(R.id.tvText);

            convertView.setBackgroundColor(Color.parseColor("#e0e0e0"));
            convertView.setTag(holder);
        }

        holder = (GroupViewHolder) convertView.getTag();

        final String groupText = getGroup(groupPosition);
        // Set on every bind, because a recycled view may still show the indicator of another
        // group's state.
        if (isExpanded) {
            holder.groupText.setCompoundDrawablesWithIntrinsicBounds(mExpandedDrawable, null, null, null);
        } else {
            holder.groupText.setCompoundDrawablesWithIntrinsicBounds(mCollapsedDrawable, null, null, null);
        }
        // The group type decides the final header text from the position and the raw header
        // string.
        mGroupDataType.setHeaderText(groupPosition, groupText, holder.groupText);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_event_item, parent, false);

            holder = new ItemViewHolder();
            holder.colorBar = convertView.findViewById(R.id.viewColorBar);
            holder.timeText = (TextView) convertView.findViewById(R.id.tvTime);
            holder.contentText = (TextView) convertView.findViewById(R.id.tvText);

            holder.timeText.setTextColor(mMainColor);
            convertView.setTag(holder);
        }

        holder = (ItemViewHolder) convertView.getTag();

        final ScheduleEventItem eventItem = getChild(groupPosition, childPosition);
        mGroupDataType.setTimeText(eventItem, holder.timeText);
        holder.contentText.setText(eventItem.getName());

        // INVISIBLE rather than GONE keeps the bar's space, so rows with and without a color keep
        // the same layout.
        if (mEventColorMap.containsKey(eventItem.getEventId())) {
            holder.colorBar.setVisibility(View.VISIBLE);
            ScheduleColorFilterItem colorFilterItem = mEventColorMap.get(eventItem.getEventId());
            // The stored color must be a string Color.parseColor accepts, otherwise it throws
            // IllegalArgumentException.
            holder.colorBar.setBackgroundColor(Color.parseColor(colorFilterItem.getColor()));
        } else {
            holder.colorBar.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private static class GroupViewHolder {
        TextView groupText;
    }

    private static class ItemViewHolder {
        View colorBar;
        TextView timeText;
        TextView contentText;
    }

    /**
     * Per the Filter contract, performFiltering runs on a worker thread and publishResults on the
     * UI thread, so only publishResults replaces the adapter's lists.
     */
    private Filter mFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Holds the results of a filtering operation in values
            HashMap<String, List<ScheduleEventItem>> filteredDataMap = new HashMap<>();
            if (TextUtils.isEmpty(constraint)) {
                // If original data
                filteredDataMap = mGroupDataType.getDataMap(mSubGroupName);
            } else {// Perform filtering

                // Reloaded from the group type rather than taken from mEventsMap, which may
                // already hold a filtered subset.
                HashMap<String, List<ScheduleEventItem>> dataMap = mGroupDataType.getDataMap(mSubGroupName);
                // Iterating on original data list and not on the group adapter one
                for (String header : mOriginalHeaderList) {
                    final List<ScheduleEventItem> eventItems = dataMap.get(header);

                    // Each row(item) in the eventMap
                    for (final ScheduleEventItem eventItem : eventItems) {
                        String text = eventItem.getName();
                        // If this item matches, add it to the filtered data list
                        if (text.toLowerCase(Locale.US).contains(constraint.toString().toLowerCase(Locale.US))) {
                            // A header gets an entry only once one of its events matches, so
                            // headers with no match drop out of the list.
                            if (filteredDataMap.containsKey(header)) {
                                filteredDataMap.get(header).add(eventItem);
                            } else {
                                final List<ScheduleEventItem> lst = new ArrayList<>();
                                lst.add(eventItem);
                                filteredDataMap.put(header, lst);
                            }
                        }
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = filteredDataMap;
            // This counts headers that have matches, not matching events.
            results.count = filteredDataMap.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Holds the filtered data
            HashMap<String, List<ScheduleEventItem>> filteredDataMap = (HashMap<String, List<ScheduleEventItem>>) results.values;

            // The headers are rebuilt from the map keys even for an empty constraint, so a cleared
            // filter shows the full key set in natural String order rather than
            // mOriginalHeaderList's order; for example, headers "B", "A" come back as "A", "B".
            mHeaderList = new ArrayList<>(filteredDataMap.keySet());
            mEventsMap = filteredDataMap;
            Collections.sort(mHeaderList);
            notifyDataSetChanged();
        }
    };

    @Override
    public Filter getFilter() {
        return mFilter;
    }

}
