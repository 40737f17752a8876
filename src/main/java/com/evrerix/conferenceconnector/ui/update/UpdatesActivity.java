/*
 * Lists the current module's updates from the local database, newest order given by the items' own
 * sort, with a search box that filters them by text and a tap that opens the detail screen. The
 * full sorted list lives in mOriginalItems, while the adapter shows a separate copy that the
 * filter clears and refills from it. Leaving the screen marks every loaded unread update as read,
 * both in the database and through MarkAsReadService. On later resumes the list is reloaded and
 * the current query is applied again, and the first resume can jump straight to an update passed
 * in the launching intent.
 */
package com.evrerix.conferenceconnector.ui.update;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.evrerix.conferenceconnector.R;
import com.evrerix.conferenceconnector.config.AppConfig;
import com.evrerix.conferenceconnector.db.item.UpdateItem;
import com.evrerix.conferenceconnector.ui.base.ModuleActivity;
import com.evrerix.conferenceconnector.ui.util.EditTextUtils;
import com.evrerix.conferenceconnector.util.CommonUtil;
import com.evrerix.conferenceconnector.util.DateUtils;
import com.evrerix.conferenceconnector.util.MarkAsReadService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class UpdatesActivity extends ModuleActivity {

    /**
     * Adapter whose backing list is rewritten by its filter; created once in bindData.
     */
    private UpdatesAdapter mUpdatesAdapter;
    /**
     * Full, sorted set of updates for this module; replaced as a whole by getUpdateFromDb, and the
     * source the filter always searches.
     */
    private List<UpdateItem> mOriginalItems;
    /**
     * Skips the reload on the first onResume, since onCreate has just loaded the data.
     */
    private boolean mIsFirstTime = true;
    /**
     * Last text typed in the search box, kept so a reload can re-apply the same filter.
     */
    private String mQuery = "";

    /**
     * Starts the detail screen for one update, passing the update id, module id and module name as
     * extras; also used from onResume for an id delivered in this activity's own intent.
     */
    public static void openUpdateItem(Context aContext, long aModuleId, String aModuleName, long aUpdateId) {
        Intent i = new Intent(aContext, UpdateDetailActivity.class);
        i.putExtra("extra.update.id", aUpdateId);
        i.putExtra("extra.module.id", aModuleId);
        i.putExtra("extra.module.name", aModuleName);
        aContext.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindData();
        FlurryAgent.logEvent("Module_Updates");
    }

    @Override
    protected int getLayoutView() {
        return R.layout.activity_updates;
    }

    /**
     * Loads from the database before building the adapter so mOriginalItems is not null when it is
     * copied.
     */
    private void bindData() {
        getUpdateFromDb();
        // A copy is handed to the adapter because the filter clears and refills the adapter's
        // list; sharing mOriginalItems would wipe the source data on the first search.
        List<UpdateItem> updateItems = new ArrayList<>();
        updateItems.addAll(mOriginalItems);
        mUpdatesAdapter = new UpdatesAdapter(this, updateItems);
        ListView lvUpdates = (ListView) findViewById(R.id.lvUpdates);
        lvUpdates.setAdapter(mUpdatesAdapter);
        lvUpdates.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> aAdapterView, View aView, int position, long id) {
                // Reads the item from the adapter, so the position refers to the filtered list and
                // not to mOriginalItems.
                UpdateItem updateItem = (UpdateItem) aAdapterView.getItemAtPosition(position);
                openUpdateItem(UpdatesActivity.this, mModuleId, mModuleName, updateItem.getUpdateId());
            }
        });
    }

    /**
     * Marks all loaded unread updates as read, including ones hidden by the current search. The
     * same objects sit in the adapter's list, so rows show as read once redrawn. Nothing is
     * written when no item was unread.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ArrayList<UpdateItem> markedUpdates = new ArrayList<>();
        for (UpdateItem updateItem : mOriginalItems) {
            if (updateItem.isUnread()) {
                updateItem.setUnread(false);
                markedUpdates.add(updateItem);
            }
        }
        if (markedUpdates.size() > 0) {
            mDaoManager.updates().updateAll(markedUpdates);
            MarkAsReadService.markRead(this, markedUpdates);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Later resumes (for example returning from the detail screen) reload so read state and
        // new updates are picked up.
        if (!mIsFirstTime) {
            refreshData();
        } else {
            mIsFirstTime = false;
            if (getIntent() != null && getIntent().getExtras() != null) {
                Bundle bd = getIntent().getExtras();
                long currentUpdateID = bd.getLong("extra.update.id", 0);
                // The id extra is removed so this intent does not open the same update a second
                // time.
                getIntent().removeExtra("extra.update.id");
                // Zero is the default when the extra is absent, so it means no update was
                // requested.
                if (currentUpdateID != 0) {
                    UpdatesActivity.openUpdateItem(this, mModuleId, mModuleName, currentUpdateID);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.news_activity_actions, menu);
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Assumes current activity is the searchable activity
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                EditTextUtils.hideKeyboard(UpdatesActivity.this, searchView.getWindowToken(), null);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                mQuery = query;
                // Filters on each keystroke; the filter works off the UI thread and swaps the
                // adapter's list when done.
                mUpdatesAdapter.getFilter().filter(query);
                return true;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search view shows the full list again, since an empty query matches
                // every item.
                mUpdatesAdapter.getFilter().filter("");
                return true;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // Handle item selection
        switch (item.getItemId()) {
            // The search item opens its own action view, so the click is only consumed here.
            case R.id.action_search:
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }


    /**
     * Renders update rows and filters them by text; mUpdateItems is the same list object given to
     * ArrayAdapter, so clearing it also changes what getCount and getItem return.
     */
    private class UpdatesAdapter extends ArrayAdapter<UpdateItem> implements Filterable {

        private List<UpdateItem> mUpdateItems;
        private UpdateFilter mUpdateFilter;

        private UpdatesAdapter(Context context, List<UpdateItem> aUpdateItems) {
            // The resource id is unused because getView inflates its own layout.
            super(context, -1, aUpdateItems);
            mUpdateItems = aUpdateItems;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Holder lookups and the text color are done only when a row is first inflated;
                // recycled rows reuse them.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_update, parent, false);
                holder = new ViewHolder();
                holder.imgNew = convertView.findViewById(R.id.imgNew);
                holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
                holder.tvText = (TextView) convertView.findViewById(R.id.tvText);
                holder.root = convertView.findViewById(R.id.root);
                CommonUtil.setTextViewColor(AppConfig.getMainColor(UpdatesActivity.this), holder.tvText);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            UpdateItem updateItem = mUpdateItems.get(position);
            holder.tvDate.setText(DateUtils.getNewsDisplayFormat(updateItem.getDate()));
            // Newlines are turned into spaces so the row shows the text as one run.
            holder.tvText.setText(updateItem.getText().replace('\n',' '));

            // Both branches set visibility and background because recycled rows may still carry
            // another item's unread look.
            if (updateItem.isUnread()) {
                holder.imgNew.setVisibility(View.VISIBLE);
                holder.root.setBackgroundColor(getResources().getColor(R.color.bg_update_new));
            } else {
                holder.imgNew.setVisibility(View.GONE);
                holder.root.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }
            return convertView;
        }



        @Override
        public Filter getFilter() {
            if (mUpdateFilter == null) {
                mUpdateFilter = new UpdateFilter();
            }
            return mUpdateFilter;
        }

        class UpdateFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence aCharSequence) {
                FilterResults results = new FilterResults();
                List<UpdateItem> filteredArrayNames = new ArrayList<UpdateItem>();
                // Case-insensitive substring match: the query "Venue" matches the text "new venue
                // map", and an empty query matches every item because any string contains "".
                String search = aCharSequence.toString().toLowerCase(Locale.US);
                // Reads mOriginalItems when the filter runs, so a list reloaded by refreshData is
                // searched.
                for (UpdateItem updateItem : mOriginalItems) {
                    if (updateItem.getText().toLowerCase(Locale.US).contains(search)) {
                        filteredArrayNames.add(updateItem);
                    }
                }
                results.count = filteredArrayNames.size();
                results.values = filteredArrayNames;
                return results;
            }

            @Override
            protected void publishResults(CharSequence aCharSequence, FilterResults aFilterResults) {
                // Runs on the UI thread and replaces the adapter's contents with the matches.
                update((List<UpdateItem>) aFilterResults.values);
            }
        }

        public void update(List<UpdateItem> aUpdateItems) {
            mUpdateItems.clear();
            mUpdateItems.addAll(aUpdateItems);
            notifyDataSetChanged();
        }

        /**
         * Re-runs the last query against the freshly loaded source list; the notify here fires
         * before the filter's results arrive, which publishResults notifies again.
         */
        public void refreshData() {
            getFilter().filter(mQuery);
            notifyDataSetChanged();
        }
    }

    /**
     * Caches the row's views in the row's tag so getView avoids repeated findViewById.
     */
    private static class ViewHolder {
        View imgNew, root;
        TextView tvDate, tvText;
    }

    /**
     * Reload first, then re-filter, because the filter reads mOriginalItems.
     */
    private void refreshData() {
        getUpdateFromDb();
        mUpdatesAdapter.refreshData();
    }

    /**
     * Replaces the list reference rather than changing it in place, then sorts by UpdateItem's
     * natural ordering.
     */
    private void getUpdateFromDb() {
        mOriginalItems = mDaoManager.updates().getAll(mModuleId);
        Collections.sort(mOriginalItems);
    }
}
