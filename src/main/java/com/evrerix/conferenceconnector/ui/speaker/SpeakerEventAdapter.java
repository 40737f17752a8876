/*
 * Expandable list adapter that groups speaker events under Long keys, shown as date headers, with
 * each event's time range and name as a child row, plus a case-insensitive name filter. The
 * constructor copies the given map and sorts its keys into mHeaderList. A group position indexes
 * that list, and a child position indexes the map's list for that key. The filter always searches
 * mOriginalMap rather than the currently shown map. publishResults then swaps in a new map and a
 * newly sorted header list, and notifies the list view.
 */
package com.evrerix.conferenceconnector.ui.speaker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.evrerix.conferenceconnector.R;
import com.evrerix.conferenceconnector.config.AppConfig;
import com.evrerix.conferenceconnector.db.item.SpeakerEventItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class SpeakerEventAdapter extends BaseExpandableListAdapter implements Filterable {

    /**
     * Both formats use Locale.US, and the constructor sets their time zone from AppConfig's
     * timezone. The content format is 12-hour with no space before the marker, for example
     * 09:05AM.
     */
    private SimpleDateFormat mGroupDateFormat = new SimpleDateFormat("EEEE, MMMM d", Locale.US);
    private SimpleDateFormat mContentDateFormat = new SimpleDateFormat("hh:mmaa", Locale.US);
    private Drawable mExpandedDrawable;
    private Drawable mCollapsedDrawable;

    private Context           mContext;
    private HashMap<Long, List<SpeakerEventItem>> mEventsMap;
    private List<Long>        mHeaderList;

    private SpeakerEventFilter mSpeakerEventFilter;
    /**
     * The caller's map, kept as the unfiltered source for every search. Each new query therefore
     * starts from all events, not from the previous result.
     */
    private final HashMap<Long, List<SpeakerEventItem>> mOriginalMap;
    private int mMainColor;

    public SpeakerEventAdapter(Context aContext, HashMap<Long, List<SpeakerEventItem>> aEventsMap) {
        mContext = aContext;
        mMainColor = AppConfig.getMainColor(mContext);
        mExpandedDrawable = mContext.getResources().getDrawable(R.drawable.ic_expanded);
        mCollapsedDrawable = mContext.getResources().getDrawable(R.drawable.ic_collapsed);
        // SRC_IN paints the arrow shapes in the conference main colour.
        mExpandedDrawable.setColorFilter(mMainColor, PorterDuff.Mode.SRC_IN);
        mCollapsedDrawable.setColorFilter(mMainColor, PorterDuff.Mode.SRC_IN);
        mOriginalMap = aEventsMap;
        // mEventsMap is a copy, so the clear() in publishResults empties the copy and never the
        // caller's map.
        mEventsMap = new HashMap<>(mOriginalMap);
        mHeaderList = new ArrayList<>(mEventsMap.keySet());
        // HashMap key order is undefined, so the keys are sorted to give groups in ascending key
        // order.
        Collections.sort(mHeaderList);

        mGroupDateFormat.setTimeZone(TimeZone.getTimeZone(AppConfig.getTimezone(mContext)));
        mContentDateFormat.setTimeZone(TimeZone.getTimeZone(AppConfig.getTimezone(mContext)));
    }

    @Override
    public int getGroupCount() {
        return mHeaderList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // This assumes every header key is present in mEventsMap. That holds because mHeaderList
        // is always built from mEventsMap's own keys.
        return mEventsMap.get(getGroup(groupPosition)).size();
    }

    @Override
    public Long getGroup(int groupPosition) {
        return mHeaderList.get(groupPosition);
    }

    @Override
    public SpeakerEventItem getChild(int groupPosition, int childPosition) {
        return mEventsMap.get(getGroup(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is the event id's hashCode widened to long. Group ids are just positions,
        // and hasStableIds reports false.
        return getChild(groupPosition, childPosition).getEventId().hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_event_group, parent, false);
            GroupViewHolder holder = new GroupViewHolder();
            holder.groupText = (TextView) convertView.findViewById(R.id.tvText);
            // The grey background is set only when the view is inflated, since a recycled view
            // keeps it.
            convertView.setBackgroundColor(Color.parseColor("#e0e0e0"));
            convertView.setTag(holder);
        }

        GroupViewHolder holder = (GroupViewHolder) convertView.getTag();
        holder.groupText.setText(mGroupDateFormat.format(new Date(getGroup(groupPosition))));
        // The arrow is set on every bind because a recycled view may still show the other state.
        if(isExpanded) {
            holder.groupText.setCompoundDrawablesWithIntrinsicBounds(mExpandedDrawable, null, null, null);
        } else {
            holder.groupText.setCompoundDrawablesWithIntrinsicBounds(mCollapsedDrawable, null, null, null);
        }
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_speaker_event_item, parent, false);
            ItemViewHolder holder = new ItemViewHolder();
            holder.timeText = (TextView) convertView.findViewById(R.id.tvTime);
            holder.contentText = (TextView) convertView.findViewById(R.id.tvText);
            holder.timeText.setTextColor(mMainColor);
            convertView.setTag(holder);
        }

        ItemViewHolder holder = (ItemViewHolder) convertView.getTag();
        SpeakerEventItem eventItem = getChild(groupPosition, childPosition);

        holder.timeText.setText(buildTimeText(eventItem.getStartTime(), eventItem.getEndTime()));
        holder.contentText.setText(eventItem.getName());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private String buildTimeText(Date aStartDate, Date aEndDate) {
        // For example, 09:00AM - 10:30AM.
        return String.format("%s - %s", mContentDateFormat.format(aStartDate), mContentDateFormat.format(aEndDate));
    }

    @Override
    public Filter getFilter() {
        if (mSpeakerEventFilter == null) {
            mSpeakerEventFilter = new SpeakerEventFilter();
        }

        return mSpeakerEventFilter;
    }

    private List<SpeakerEventItem> filterData(List<SpeakerEventItem> aSpeakerEventItems, String aQuery) {
        List<SpeakerEventItem> filteredList = new ArrayList<>();
        for(SpeakerEventItem speakerEventItem : aSpeakerEventItems) {
            // The query is already lowercased, so this is a case-insensitive substring match. An
            // empty query keeps every item.
            if (speakerEventItem.getName().toLowerCase(Locale.US).contains(aQuery)) {
                filteredList.add(speakerEventItem);
            }
        }
        return filteredList;
    }

    private static class ItemViewHolder{
        TextView timeText;
        TextView contentText;
    }

    private static class GroupViewHolder{
        TextView groupText;
    }

    class SpeakerEventFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence aCharSequence) {
            FilterResults results = new FilterResults();
            Map<Long, List<SpeakerEventItem>> map = new HashMap<>();
            // Android's Filter calls performFiltering on a worker thread and publishResults on the
            // UI thread. Only publishResults touches the adapter's fields.
            String search = aCharSequence.toString().toLowerCase(Locale.US);
            Set<Long> keys = mOriginalMap.keySet();
            for (Iterator<Long> i = keys.iterator(); i.hasNext(); ) {
                Long key = i.next();
                List<SpeakerEventItem> list = filterData(mOriginalMap.get(key), search);
                // Groups with no matching events are dropped, so no empty headers are shown.
                if (list.size() != 0) {
                    map.put(key, list);
                }
            }
            // The count is the number of groups, not the number of events.
            results.count = map.size();
            results.values = map;
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence aCharSequence, FilterResults aFilterResults) {
            mEventsMap.clear();
            mEventsMap = new HashMap<>((Map<Long, List<SpeakerEventItem>>) aFilterResults.values);
            mHeaderList = new ArrayList<>(mEventsMap.keySet());
            // The keys are sorted again because the new HashMap gives no key order.
            Collections.sort(mHeaderList);
            notifyDataSetChanged();
        }
    }
}
