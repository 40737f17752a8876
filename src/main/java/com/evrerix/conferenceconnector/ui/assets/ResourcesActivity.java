/*
 * Shows the resources of one conference module in two switchable views, a tile grid and a list,
 * each a fragment built on the shared abstract AssetsViewingFragment base. The activity loads the
 * module and conference records, passes the intent extras plus the main color to both fragments,
 * and swaps the fragments when a tab is clicked. Tapping a file does one of three things: it opens
 * the file in the PDF screen, deletes the record when it has expired, or marks it as downloading
 * and starts the download service. A local broadcast receiver then stores the download result and
 * makes each added fragment rebuild its rows from the database. On the first visit to a module,
 * the folder setup screen is opened once.
 */
package com.evrerix.conferenceconnector.ui.assets;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.evrerix.conferenceconnector.CCApplication;
import com.evrerix.conferenceconnector.R;
import com.evrerix.conferenceconnector.config.AppConfig;
import com.evrerix.conferenceconnector.db.ConferenceInfo;
import com.evrerix.conferenceconnector.db.ModuleInfo;
import com.evrerix.conferenceconnector.db.dao.DaoManager;
import com.evrerix.conferenceconnector.db.item.ResourceItem;
import com.evrerix.conferenceconnector.ui.BaseFragment;
import com.evrerix.conferenceconnector.ui.base.ModuleActivity;
import com.evrerix.conferenceconnector.ui.book.PdfActivity;
import com.evrerix.conferenceconnector.ui.widget.PinnedSectionListView;
import com.evrerix.conferenceconnector.ui.widget.TabView;
import com.evrerix.conferenceconnector.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class ResourcesActivity extends ModuleActivity implements View.OnClickListener {

    /**
     * Base for both resource fragments. It holds the module id, color and DAO read in onCreate,
     * and shows a pinned-section list. It leaves row building (filterData) and content row views
     * (getContentView) to subclasses, while it draws the folder headers itself.
     */
    public static abstract class AssetsViewingFragment extends BaseFragment {
        protected long mModuleId;
        protected PinnedSectionListView mListView;
        protected DaoManager mDaoManager;
        protected int mMainColor;

        protected AssetAdapter mAssetAdapter;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Both keys are put by ResourcesActivity.bindViews, which passes the intent extras
            // with the main color added; the module id is then used when subclasses query the DAO
            // in filterData.
            mMainColor = getArguments().getInt("mainColor");
            mModuleId = getArguments().getLong("extra.module.id");
            mDaoManager = CCApplication.instance().dao();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The list is the whole fragment view, which is why onActivityCreated can cast
            // getView() straight to PinnedSectionListView.
            return new PinnedSectionListView(getActivity(), null);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // Creating the adapter runs filterData at once, so it needs mModuleId and mDaoManager
            // from onCreate. Until this line runs mAssetAdapter is null and resetData would fail,
            // which is why the activity only resets fragments that are added.
            mAssetAdapter = new AssetAdapter(mMainColor);
            mListView = ((PinnedSectionListView) getView());
            mListView.setShadowVisible(false);
            mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            mListView.setAdapter(mAssetAdapter);
        }

        /**
         * Clears and rebuilds every row from the database, then refreshes the list; it is called
         * after each status change so badges and progress overlays match the stored state.
         */
        public void resetData() {
            mAssetAdapter.reset();
        }

        protected abstract void filterData(List<RowItem> aRowItems);

        /**
         * Chooses the action from the stored status: Downloaded opens the PDF, and Expired deletes
         * the record and reloads. A file that is not Downloading starts a download when it is
         * Updated or Normal or has no local path. A Downloading item matches no branch, so
         * repeated taps while a download runs do nothing.
         */
        protected void onItemClicked(ResourceItem aResourceItem) {
            if (aResourceItem.getStatus() == ResourceItem.Status.Downloaded) {
                ((ResourcesActivity) getActivity()).openPdfView(aResourceItem.getModuleId(), aResourceItem.getResourceId());
            } else if (aResourceItem.getStatus() == ResourceItem.Status.Expired) {
                // The DAO delete takes the id as a string, hence the string concatenation.
                mDaoManager.resources().delete(aResourceItem.getResourceId() + "");
                resetData();
            } else if (aResourceItem.getStatus() != ResourceItem.Status.Downloading &&
                    ((aResourceItem.getStatus() == ResourceItem.Status.Updated) || (aResourceItem.getStatus() == ResourceItem.Status.Normal)
                            || TextUtils.isEmpty(aResourceItem.getLocalPath()))) {
                // The Downloading status is saved before the service starts and the rows are
                // rebuilt, so the tile shows its progress bar and a second tap is ignored. The
                // broadcast receiver later sets Downloaded or, on failure, Normal again.
                aResourceItem.setStatus(ResourceItem.Status.Downloading);
                mDaoManager.resources().update(aResourceItem);
                ResourceDownloaderService.start(getActivity(), aResourceItem.getModuleId(), aResourceItem.getResourceId());
                resetData();
            }
        }

        /**
         * Builds the view for a non-header row; position indexes the adapter's flat row list.
         */
        protected abstract View getContentView(int position, View convertView, ViewGroup parent);

        private static class HeaderViewHolder {
            TextView titleText;
            View headerBar;
        }

        /**
         * One adapter row. A header keeps its folder in slot 0, while a content row holds files,
         * and filterData decides how the two slots are filled.
         */
        protected static class RowItem {
            boolean isHeader;
            ResourceItem[] resourceItems = new ResourceItem[2];
        }

        /**
         * Lets subclasses read rows while they bind views in getContentView.
         */
        public RowItem getItem(int position) {
            return mAssetAdapter.getItem(position);
        }

        /**
         * Adapter over the flat row list, which only filterData fills. Header rows report the
         * pinnable view type through isItemViewTypePinned.
         */
        protected class AssetAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

            /**
             * Same value as the fragment's mMainColor, passed in at construction.
             */
            protected int mMainColor;

            private List<RowItem> mRowItems = new ArrayList<>();

            private static final int VIEW_TYPE_NORMAL = 0;
            private static final int VIEW_TYPE_HEADER = 1;

            public AssetAdapter(int aMainColor) {
                this.mMainColor = aMainColor;
                // Fills the rows during construction, so the first load happens inside the
                // fragment's onActivityCreated.
                filterData(mRowItems);
            }

            public void reset() {
                // Clearing first matters because filterData only appends; without it every reset
                // would duplicate all rows.
                mRowItems.clear();
                filterData(mRowItems);
                notifyDataSetChanged();
            }

            @Override
            public int getViewTypeCount() {
                // Two view types, header and content, so the list recycles header views only into
                // headers and content views only into content rows.
                return 2;
            }

            @Override
            public boolean isItemViewTypePinned(int viewType) {
                return viewType == VIEW_TYPE_HEADER;
            }

            @Override
            public int getCount() {
                return mRowItems.size();
            }

            @Override
            public RowItem getItem(int position) {
                return mRowItems.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public int getItemViewType(int position) {
                int result;
                // A position past the end is reported as a header instead of throwing.
                if (position < getCount()) {
                    RowItem item = getItem(position);
                    result = item.isHeader ? VIEW_TYPE_HEADER : VIEW_TYPE_NORMAL;
                } else {
                    result = VIEW_TYPE_HEADER;
                }

                return result;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Because each type recycles separately, convertView here is either null or a view
                // of the matching layout.
                switch (getItemViewType(position)) {
                    case VIEW_TYPE_HEADER:
                        convertView = getHeaderView(position, convertView, parent);
                        break;
                    case VIEW_TYPE_NORMAL:
                        convertView = getContentView(position, convertView, parent);
                        break;
                }
                return convertView;
            }

            /**
             * The header view is inflated and colored once; on reuse only the title changes, taken
             * from the folder item in slot 0.
             */
            private View getHeaderView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_asset_header, parent, false);
                    HeaderViewHolder viewHolder = new HeaderViewHolder();
                    viewHolder.titleText = (TextView) convertView.findViewById(R.id.tvText);
                    viewHolder.headerBar = convertView.findViewById(R.id.headerBar);

                    viewHolder.titleText.setTextColor(mMainColor);
                    viewHolder.headerBar.setBackgroundColor(mMainColor);
                    convertView.setBackgroundColor(Color.parseColor("#c7ccdd"));
                    convertView.setTag(viewHolder);
                }

                HeaderViewHolder viewHolder = (HeaderViewHolder) convertView.getTag();
                RowItem rowItem = getItem(position);
                viewHolder.titleText.setText(rowItem.resourceItems[0].getName());

                return convertView;
            }
        }
    }

    /**
     * Both fragments are created or recovered in bindViews; the tabs show one and hide the other.
     */
    protected ListResourceFragment mListResourceFragment;
    protected TileResourceFragment mTileResourceFragment;

    protected ModuleInfo mModuleInfo;
    protected ConferenceInfo mConferenceInfo;
    /**
     * Request code for the folder setup screen, opened both on the first visit and from the edit
     * menu; only an OK result reloads the rows.
     */
    private final static int REQ_FOLDER_SETUP = 1;
    /**
     * Preferences file holding one first-visit flag per module id.
     */
    private static final String PREF_NAME = "resource";

    /**
     * Receives download outcomes sent through LocalBroadcastManager. It reloads the item for this
     * module, resource and logged-in user, stores the new status and rebuilds the rows.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // A missing id extra falls back to 0.
            long resourceId = intent.getLongExtra("extra.resource.id", 0);

            DaoManager daoManager = CCApplication.instance().dao();
            ResourceItem resourceItem = daoManager.resources().get(mModuleId, resourceId, AppConfig.getUserId(getApplication()));

            if (action.equals("resource.download.fail")) {
                // Setting the status back to Normal lets onItemClicked start the download again on
                // the next tap.
                resourceItem.setStatus(ResourceItem.Status.Normal);
                daoManager.resources().update(resourceItem);
                resetFragmentsData();
            } else if (action.equals("resource.downloaded")) {
                resourceItem.setStatus(ResourceItem.Status.Downloaded);
                daoManager.resources().update(resourceItem);
                resetFragmentsData();
            } else if (action.equals("resource.downloading")) {
                
            }
        }
    };

    /**
     * Fragments that were never added have no adapter yet, since it is built in onActivityCreated,
     * so resetData would fail on them. A hidden fragment is still added, so it is rebuilt too and
     * is current when its tab is chosen.
     */
    private void resetFragmentsData() {
        if (mListResourceFragment.isAdded()) {
            mListResourceFragment.resetData();
        }

        if (mTileResourceFragment.isAdded()) {
            mTileResourceFragment.resetData();
        }
    }

    @Override
    protected int getLayoutView() {
        return R.layout.activity_resources;
    }

    @Override
    protected boolean showHomeAsUp() {
        return true;
    }

    @Override
    protected CharSequence getScreenTitle() {
        return mModuleInfo.getModuleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DaoManager daoManager = CCApplication.instance().dao();
        long moduleId = getIntent().getLongExtra("extra.module.id", 0);
        // Module and conference are both looked up by the logged-in conference code; a missing
        // module id extra becomes 0.
        mModuleInfo = daoManager.modules().getModule(AppConfig.getLoggedConferenceCode(this), moduleId);
        mConferenceInfo = daoManager.conferences().get(AppConfig.getLoggedConferenceCode(this));

        // bindViews reads mMainColor and the intent extras, and its first tab click adds the tile
        // fragment.
        bindViews();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("resource.downloaded");
        intentFilter.addAction("resource.downloading");
        intentFilter.addAction("resource.download.fail");
        // Registered here and unregistered in onDestroy, so status updates reach the screen for
        // its whole life, even while it is stopped.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);

        FlurryAgent.logEvent("Module_Resources");
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Settings for default folder.
        SharedPreferences settings = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        // The flag is keyed by module id, so each module opens the setup screen on its own first
        // visit.
        String key = String.valueOf(mModuleInfo.getModuleId());
        if (!settings.getBoolean(key, false)) { // Only first.
            // The flag is stored together with the launch because onStart runs again when the user
            // returns from the setup screen; otherwise the screen would reopen each time.
            settings.edit().putBoolean(key, true).apply();
            Intent i = new Intent(this, ResourceFolderActivity.class);
            i.putExtra("extra.module.id", mModuleInfo.getModuleId());
            startActivityForResult(i, REQ_FOLDER_SETUP);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.resources_activity_action, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Every selection returns true, including items passed on to the superclass.
        switch (item.getItemId()) {
            case R.id.action_edit:
                // Same launch as the first-visit setup in onStart, so its result goes through
                // onActivityResult in the same way.
                Intent i = new Intent(this, ResourceFolderActivity.class);
                i.putExtra("extra.module.id", mModuleInfo.getModuleId());
                startActivityForResult(i, REQ_FOLDER_SETUP);
                break;
            default:
                super.onMenuItemSelected(featureId, item);
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled setup leaves the rows as they are. An OK result rebuilds both added
        // fragments, as resetFragmentsData does.
        if (requestCode == REQ_FOLDER_SETUP && resultCode == RESULT_OK) {
            if (mListResourceFragment.isAdded()) {
                mListResourceFragment.resetData();
            }

            if (mTileResourceFragment.isAdded()) {
                mTileResourceFragment.resetData();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Colors the two tabs and creates or recovers both fragments with the same arguments. It then
     * clicks the first tab so the tile view shows at start.
     */
    private void bindViews() {
        TabView tab1 = (TabView) findViewById(R.id.tab1);
        TabView tab2 = (TabView) findViewById(R.id.tab2);

        tab1.setIndicatorBackgroundColor(CommonUtil.makeColorDarker(mMainColor));
        tab2.setIndicatorBackgroundColor(CommonUtil.makeColorDarker(mMainColor));

        tab1.setTextColor(mMainColor);
        tab2.setTextColor(mMainColor);

        // The intent extras already carry extra.module.id, which the fragments read; mainColor is
        // added for them.
        Bundle arguments = getIntent().getExtras();
        arguments.putInt("mainColor", mMainColor);

        // A recreated screen gets its fragments back from the fragment manager, by their tags.
        mListResourceFragment = (ListResourceFragment) getFragmentManager().findFragmentByTag(ListResourceFragment.class.getName());
        if (mListResourceFragment == null) {
            mListResourceFragment = (ListResourceFragment) Fragment.instantiate(this, ListResourceFragment.class.getName(), arguments);
        }
        mTileResourceFragment = (TileResourceFragment) getFragmentManager().findFragmentByTag(TileResourceFragment.class.getName());
        if (mTileResourceFragment == null) {
            mTileResourceFragment = (TileResourceFragment) Fragment.instantiate(this, TileResourceFragment.class.getName(), arguments);
        }

        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);

        // performClick goes through onClick, which adds the tile fragment on first use.
        tab1.performClick();
    }

    /**
     * Tab1 shows the tile fragment and tab2 the list fragment. The other fragment is hidden, not
     * removed, so it keeps its view and rows. Each fragment is added with its class name as tag so
     * bindViews can find it after recreation.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab1:
                v.setSelected(true);
                findViewById(R.id.tab2).setSelected(false);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();

                // A fragment is added only the first time its tab is chosen; after that it is only
                // shown.
                if (mTileResourceFragment.isAdded()) {
                    transaction.show(mTileResourceFragment);
                } else {
                    transaction.add(R.id.pnlContent, mTileResourceFragment, TileResourceFragment.class.getName());
                }

                if (mListResourceFragment.isAdded()) {
                    transaction.hide(mListResourceFragment);
                }
                transaction.commit();
                
                break;
            case R.id.tab2:
                v.setSelected(true);
                findViewById(R.id.tab1).setSelected(false);

                transaction = getFragmentManager().beginTransaction();

                if (mListResourceFragment.isAdded()) {
                    transaction.show(mListResourceFragment);
                } else {
                    transaction.add(R.id.pnlContent, mListResourceFragment, ListResourceFragment.class.getName());
                }

                if (mTileResourceFragment.isAdded()) {
                    transaction.hide(mTileResourceFragment);
                }
                transaction.commit();
                break;
        }
    }

    /**
     * This method is private, but AssetsViewingFragment.onItemClicked calls it through
     * nested-class access. PdfActivity gets the module and resource ids as extras.
     */
    private void openPdfView(long aModuleId, long aResourceId) {
        Intent intentPdf = new Intent(this, PdfActivity.class);
        intentPdf.putExtra("extra.module.id", aModuleId);
        intentPdf.putExtra("extra.resource.id", aResourceId);
        startActivity(intentPdf);
    }
}
