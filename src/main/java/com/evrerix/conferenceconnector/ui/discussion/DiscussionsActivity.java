/*
 * Lists the discussion posts of a module, filters them by a search query and lets a signed-in user
 * add a new post. bindData loads the posts from the database into mOriginalItems and copies them
 * into mDiscussionItems, which is the list the adapter shows. The adapter's filter always rebuilds
 * that shown list from mOriginalItems, so each change to the data is followed by filter("") or by
 * the current query. Unread posts are reported to the server when the screen is created and are
 * marked read in the database on pause. A later resume reloads from the database so those rows
 * lose their unread look. A new post comes back from NewPostActivity through onActivityResult. It
 * is stored, merged into the list and shown as already read.
 */
package com.evrerix.conferenceconnector.ui.discussion;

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
import com.evrerix.conferenceconnector.api.response.PostResponse;
import com.evrerix.conferenceconnector.config.AppConfig;
import com.evrerix.conferenceconnector.db.dao.DaoManager;
import com.evrerix.conferenceconnector.db.item.DiscussionItem;
import com.evrerix.conferenceconnector.ui.base.ModuleActivity;
import com.evrerix.conferenceconnector.ui.util.ActionUtil;
import com.evrerix.conferenceconnector.ui.util.AlertUtil;
import com.evrerix.conferenceconnector.ui.util.EditTextUtils;
import com.evrerix.conferenceconnector.ui.util.GuestAlert;
import com.evrerix.conferenceconnector.ui.util.SignInUtil;
import com.evrerix.conferenceconnector.util.CommonUtil;
import com.evrerix.conferenceconnector.util.ConvertUtil;
import com.evrerix.conferenceconnector.util.DateUtils;
import com.evrerix.conferenceconnector.util.MarkAsReadService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DiscussionsActivity extends ModuleActivity {
    //region ===== Constants =======================================================================

    public static final int DISCUSSION_POST_CODE = 2001;

    //endregion

    //region ===== UI components ===================================================================

    private DiscussionsAdapter mDiscussionsAdapter;

    //endregion

    //region ===== Variables =======================================================================

    private List<DiscussionItem> mOriginalItems;
    /**
     * Same list object the adapter holds, so the filter's clear and addAll change what the
     * ListView shows.
     */
    private List<DiscussionItem> mDiscussionItems;
    private String mPageId;
    /**
     * Tells the first onResume, which follows onCreate's own load, apart from later resumes that
     * must reload.
     */
    private boolean mIsFirstTime = true;

    //endregion

    public static void openDiscussionItem(Context aContext, long aModuleId, long aDiscussionId) {
        Intent i = new Intent(aContext, DiscussionDetailActivity.class);
        i.putExtra("extra.discussion.id", aDiscussionId);
        i.putExtra("extra.module.id", aModuleId);
        aContext.startActivity(i);
    }

    @Override
    protected int getLayoutView() {
        return R.layout.activity_discussions;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindData();

        FlurryAgent.logEvent("Module_Discussion");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mIsFirstTime == false) {
            refreshData();
        } else {
            mIsFirstTime = false;
            if (getIntent() != null && getIntent().getExtras() != null) {
                Bundle extras = getIntent().getExtras();
                long discussionId = extras.getLong("extra.discussion.id", 0);
                // Removed so a later recreation with the same intent does not open the same post
                // again.
                getIntent().removeExtra("extra.discussion.id");
                if (discussionId != 0) {
                    openDiscussionItem(DiscussionsActivity.this, mModuleId, discussionId);
                }
            }
        }
    }

    /**
     * Order matters: mOriginalItems must be loaded before it is copied into the shown list and
     * before the unread posts are sent to the server.
     */
    private void bindData() {
        mPageId = getIntent().getStringExtra("extra.page.id");
        getDiscussionFromDb();
        mDiscussionItems = new ArrayList<>();
        mDiscussionItems.addAll(mOriginalItems);
        mDiscussionsAdapter = new DiscussionsAdapter(this, mDiscussionItems);
        ListView lvDiscussions = (ListView) findViewById(R.id.lvDiscussion);
        lvDiscussions.setAdapter(mDiscussionsAdapter);
        lvDiscussions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> aAdapterView, View aView, int position, long id) {
                // The item is read from the adapter view, not by index into mOriginalItems, so a
                // click on a filtered list opens the post that is actually shown.
                DiscussionItem item = (DiscussionItem) aAdapterView.getItemAtPosition(position);
                openDiscussionItem(DiscussionsActivity.this, mModuleId, item.getPostId());
            }
        });

        markAsRead2Server(mOriginalItems);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every post still unread is flagged read in memory and in the database. The next
        // refreshData then draws them without the new marker.
        markAsRead2Db(mOriginalItems);
    }

    private void getDiscussionFromDb() {
        mOriginalItems = mDaoManager.discussions().getAll(mModuleId);
        // An empty query result is swapped for a new ArrayList before sorting.
        if (mOriginalItems.isEmpty()) {
            mOriginalItems = new ArrayList<DiscussionItem>();
        }
        Collections.sort(mOriginalItems);
    }

    private void refreshData() {
        getDiscussionFromDb();
        // Rebuilds the shown list from the fresh mOriginalItems. The filter runs off the UI thread
        // and publishes later, so the rows change when publishResults calls notifyDataSetChanged.
        mDiscussionsAdapter.getFilter().filter("");
        mDiscussionsAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.discussions_activity_actions, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Same filter as on each keystroke. Submit also hides the keyboard.
                mDiscussionsAdapter.getFilter().filter(query.toString());
                EditTextUtils.hideKeyboard(DiscussionsActivity.this, searchView.getWindowToken(), null);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                mDiscussionsAdapter.getFilter().filter(query.toString());
                return true;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                mDiscussionsAdapter.getFilter().filter("");
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {

            case R.id.action_new:
                if (SignInUtil.isGuest(this)) {
                    showGuestDialog();
                } else {
                    if (CommonUtil.isOnline(this)) {
                        Intent intent = new Intent(this, NewPostActivity.class);
                        intent.putExtra(NewPostActivity.EXTRA_PAGE_ID, mPageId);
                        startActivityForResult(intent, DISCUSSION_POST_CODE);
                    } else {
                        AlertUtil.showNetworkErrorAlert(this, mMainColor);
                    }
                }
                break;

            case R.id.action_search:
                // Consumed without action, because the SearchView in the action bar handles the
                // search itself.
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    private void showGuestDialog() {
        // The module name goes into the dialog text. It is looked up by the logged conference code
        // plus mModuleId.
        String moduleName = mDaoManager.modules().getModule(
                AppConfig.getLoggedConferenceCode(this),
                mModuleId).getModuleName();
        // Guests of a normal login get the guest feature alert. Demo logins get a plain alert
        // saying posting is for the demo conference.
        if (AppConfig.isDemoLogin((this)) == false) {
            String guestDialogTitle = getString(R.string.guest_add_discussion, moduleName);
            String guestDialogSub = getString(R.string.guest_add_discussion_detail, moduleName);
            GuestAlert.showGuestFeatureAlert(this, guestDialogTitle, guestDialogSub);
        } else {
            String demoTitle = getString(R.string.demo_add_discussion, moduleName);
            AlertUtil.showAlert(this, demoTitle + " at Demo Conference");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == DISCUSSION_POST_CODE && resultCode == RESULT_OK) {

            // Both formats use UTC and Locale.US. ConvertUtil uses them to read the returned
            // post's date and a time such as "03:45PM", together with the server's tzOffset.
            SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            inputDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            SimpleDateFormat inputTimeFormat = new SimpleDateFormat("hh:mma", Locale.US);
            inputTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            PostResponse.Result discussionVO = (PostResponse.Result) data
                    .getSerializableExtra(NewPostActivity.EXTRA_DISCUSSION);

            try {
                DiscussionItem discussionItem = ConvertUtil.getDiscussionItem(
                        mModuleId,
                        discussionVO.getDiscussion(),
                        inputDateFormat,
                        inputTimeFormat,
                        discussionVO.tzOffset);

                discussionItem.setRead(true);//set true because it's my discussion.

                DaoManager.create(this).discussions().add(discussionItem);

                // With posts already in memory, the new one is inserted and the list re-sorted.
                // With none, the list is reloaded from the database, which now holds just the
                // added post.
                if (mOriginalItems.size() != 0) {
                    mOriginalItems.add(discussionItem);
                    Collections.sort(mOriginalItems);
                    // Resets any active search so the new post is visible.
                    mDiscussionsAdapter.getFilter().filter("");
                }
                //process the case when there is zero item in the list
                else {
                    mOriginalItems = DaoManager.create(this).discussions().getAll(mModuleId);
                    Collections.sort(mOriginalItems);
                    mDiscussionsAdapter.getFilter().filter("");
                }

                mDiscussionsAdapter.notifyDataSetChanged();

            } catch (ParseException e) {
                //ignore
            }

        }
    }

    private void markAsRead2Db(List<DiscussionItem> aDiscussionItems) {
        for (DiscussionItem item : aDiscussionItems) {
            if (item.isRead() == false) {
                item.setRead(true);
                mDaoManager.discussions().update(item);
            }
        }
    }

    /**
     * Only unread posts are sent, and the service is not called at all when the list is null,
     * empty or fully read.
     */
    private void markAsRead2Server(List<DiscussionItem> aDiscussionItem) {
        if (aDiscussionItem != null && aDiscussionItem.isEmpty() == false) {
            ArrayList<DiscussionItem> discussionItemList = new ArrayList<>();
            for (DiscussionItem item : aDiscussionItem) {
                if (item.isRead() == false) {
                    discussionItemList.add(item);
                }
            }
            if (discussionItemList.isEmpty() == false) {
                MarkAsReadService.markRead(discussionItemList, this);
            }
        }
    }

    /**
     * Shows the rows of the activity's filtered list. Its filter reads the activity's
     * mOriginalItems and writes back into the shared shown list.
     */
    private class DiscussionsAdapter extends ArrayAdapter<DiscussionItem> implements Filterable {

        private DiscussionFilter mDiscussionFilter;
        private List<DiscussionItem> mDiscussionItems;

        private DiscussionsAdapter(Context context, List<DiscussionItem> aDiscussionItems) {
            // -1 is passed as the row layout because getView inflates adapter_discussion itself.
            super(context, -1, aDiscussionItems);
            mDiscussionItems = aDiscussionItems;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.adapter_discussion,
                        parent,
                        false);
                holder = new ViewHolder();
                holder.tvUpdated = (TextView) convertView.findViewById(R.id.tvUpdated);
                holder.tvText = (TextView) convertView.findViewById(R.id.tvText);
                holder.tvAuthor = (TextView) convertView.findViewById(R.id.tvAuthor);
                holder.imgNew = convertView.findViewById(R.id.imgNew);
                holder.root = convertView.findViewById(R.id.root);
                // The author colour is set only when a row is inflated. Recycled rows keep it.
                CommonUtil.setTextViewColor(AppConfig.getMainColor(DiscussionsActivity.this),
                        holder.tvAuthor);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            DiscussionItem discussionItem = mDiscussionItems.get(position);
            holder.tvUpdated.setText(
                    DateUtils.getDiscussionDisplayFormat(discussionItem.getUpdated()));
            holder.tvAuthor.setText(discussionItem.getAuthor());
            bindText(holder.tvText, discussionItem.getText());

            // Both branches set the marker and background, so a recycled row from an unread post
            // does not keep its highlight on a read one.
            if (discussionItem.isRead() == false) {
                holder.imgNew.setVisibility(View.VISIBLE);
                holder.root.setBackgroundColor(getResources().getColor(R.color.bg_update_new));
            } else {
                holder.imgNew.setVisibility(View.GONE);
                holder.root.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }
            return convertView;
        }

        private void bindText(TextView tv, String text) {
            if (ActionUtil.isEmpty(text)) {
                tv.setText("");
            } else {
                text = text.replaceAll("%20", " ");
                text = text.replaceAll("%0A", "\n");
                tv.setText(text);
            }
        }

        @Override
        public Filter getFilter() {
            if (mDiscussionFilter == null) {
                mDiscussionFilter = new DiscussionFilter();
            }
            return mDiscussionFilter;
        }

        class DiscussionFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence aCharSequence) {
                FilterResults results = new FilterResults();
                List<DiscussionItem> filteredArrayNames = new ArrayList<DiscussionItem>();

                // Matching is case-insensitive and by substring, so "ann" matches author "Anna".
                // An empty query is contained in every string and returns all posts.
                String search = aCharSequence.toString().toLowerCase(Locale.US);
                for (DiscussionItem discussionItem : mOriginalItems) {
                    if (discussionItem.getText().toLowerCase(Locale.US).contains(search)) {
                        filteredArrayNames.add(discussionItem);
                    } else if (discussionItem.getAuthor().toLowerCase(Locale.US).contains(search)) {
                        filteredArrayNames.add(discussionItem);
                    }
                }
                results.count = filteredArrayNames.size();
                results.values = filteredArrayNames;
                return results;
            }

            @Override
            protected void publishResults(CharSequence aCharSequence, FilterResults aFilterResults) {
                // Runs on the UI thread. It replaces the shown list in place rather than assigning
                // a new one, because the ArrayAdapter and the activity share this list object.
                mDiscussionItems.clear();
                mDiscussionItems.addAll((List<DiscussionItem>) aFilterResults.values);
                notifyDataSetChanged();

            }
        }
    }

    private static class ViewHolder {
        TextView tvUpdated;
        TextView tvText;
        TextView tvAuthor;
        View imgNew;
        View root;
    }
}
