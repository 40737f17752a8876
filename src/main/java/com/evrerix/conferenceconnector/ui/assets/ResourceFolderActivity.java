/*
 * Lets the user choose which files of a module are displayed, using a tree of folders and files,
 * and then queues their downloads. createTreeStateManager reads folders and files from the DAO and
 * links each file under its folder, and that folder under its own parent when it has one. Checkbox
 * taps only record choices in mChangedItem. The refresh action writes those choices to the
 * database, starts ResourceDownloaderService for displayed files still in Normal status, and
 * finishes with RESULT_OK. Typing in the search view swaps in a tree rebuilt from the query, and
 * clearing or collapsing the search restores the adapter built in onCreate.
 */
package com.evrerix.conferenceconnector.ui.assets;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SearchView;
import android.widget.TextView;

import com.evrerix.conferenceconnector.CCApplication;
import com.evrerix.conferenceconnector.R;
import com.evrerix.conferenceconnector.config.AppConfig;
import com.evrerix.conferenceconnector.db.dao.DaoManager;
import com.evrerix.conferenceconnector.db.item.ResourceItem;
import com.evrerix.conferenceconnector.ui.base.ModuleActivity;
import com.evrerix.conferenceconnector.ui.util.AlertUtil;
import com.evrerix.conferenceconnector.ui.util.EditTextUtils;
import com.evrerix.conferenceconnector.ui.util.GuestAlert;
import com.evrerix.conferenceconnector.ui.util.SignInUtil;
import com.evrerix.conferenceconnector.util.CommonUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import pl.polidea.treeview.AbstractTreeViewAdapter;
import pl.polidea.treeview.InMemoryTreeStateManager;
import pl.polidea.treeview.TreeBuilder;
import pl.polidea.treeview.TreeNodeInfo;
import pl.polidea.treeview.TreeStateManager;
import pl.polidea.treeview.TreeViewList;

public class ResourceFolderActivity extends ModuleActivity {

    private TreeViewList mTreeViewList;
    private ResourceFolderAdapter mAdapter;

    private TreeStateManager<ResourceItem> mTreeStateManager = null;
    private DaoManager mDaoManager;
    
    /**
     * Holds pending checkbox choices keyed by resource id, where true means displayed. The map
     * belongs to the activity, not to an adapter, so choices made in a search tree still show in
     * the full tree and are all written on refresh.
     */
    private HashMap<Long, Boolean> mChangedItem = new HashMap<Long, Boolean>();

    private static class ViewHolder {
        CheckBox checkBox;
        TextView text;
    }
    
    @Override
    protected CharSequence getScreenTitle() {
        return "All Assets";
    }
    
    @Override
    protected boolean showHomeAsUp() {
        return true;
    }

    @Override
    protected int getLayoutView() {
        return R.layout.activity_resources_folder;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDaoManager = CCApplication.instance().dao();
        bindViews();
    }

    private void bindViews() {
        mTreeViewList = (TreeViewList) findViewById(R.id.treeView);
        Drawable collapsedDrawable = getResources().getDrawable(R.drawable.ic_collapsed);
        Drawable expandedDrawable = getResources().getDrawable(R.drawable.ic_expanded);
        // Both arrow icons are tinted with the module's main color. SRC_IN keeps each icon's shape
        // and replaces its color.
        collapsedDrawable.setColorFilter(mMainColor, PorterDuff.Mode.SRC_IN);
        expandedDrawable.setColorFilter(mMainColor, PorterDuff.Mode.SRC_IN);
        mTreeViewList.setCollapsedDrawable(collapsedDrawable);
        mTreeViewList.setExpandedDrawable(expandedDrawable);
        mTreeViewList.setIndentWidth(30);

        // A null key is passed to getFiles here. This tree is kept in mAdapter and put back
        // whenever search is cleared or collapsed.
        mTreeStateManager = createTreeStateManager(null);
        mAdapter = new ResourceFolderAdapter(this, mTreeStateManager);
        mTreeViewList.setAdapter(mAdapter);
    }

    private InMemoryTreeStateManager<ResourceItem> createTreeStateManager(String key) {
        InMemoryTreeStateManager<ResourceItem> treeStateManager = new InMemoryTreeStateManager<ResourceItem>();
        TreeBuilder<ResourceItem> treeBuilder = new TreeBuilder<ResourceItem>(treeStateManager);

        // key goes to getFiles unchanged: null for the initial tree, the typed text during search.
        List<ResourceItem> fileItems = mDaoManager.resources().getFiles(mModuleId, key, AppConfig.getUserId(this));
        List<ResourceItem> folderItems = mDaoManager.resources().getFolders(mModuleId, AppConfig.getUserId(this));

        // Folders are indexed by id so each file can find its folder without another query.
        HashMap<Long, ResourceItem> foldersMap = new HashMap<Long, ResourceItem>();
        // Holds the ids already placed in the tree. Each folder is added or linked only for its
        // first file, so TreeBuilder never gets the same folder twice.
        HashSet<Long> addedItem = new HashSet<Long>();

        for (ResourceItem resourceItem : folderItems) {
            foldersMap.put(resourceItem.getResourceId(), resourceItem);
        }

        // Nodes appear in the order their first file is met. Only two folder levels are resolved.
        // For file F in folder "Day 1" whose parent is "Talks", "Talks" is added at level 0, "Day
        // 1" is linked under it, then F under "Day 1". Any folder above "Talks" is not looked up,
        // which matches the adapter's three LEVELS.
        for (ResourceItem resourceItem : fileItems) {
            // Items that are not files are skipped. A folder enters the tree only when a returned
            // file lies in it or in a folder under it.
            if (resourceItem.isFile()) {
                ResourceItem parent = foldersMap.get(resourceItem.getParentResourceId());
                if (parent.getParentResourceId() != null) {
                    // has root folder
                    ResourceItem root = foldersMap.get(parent.getParentResourceId());
                    if (!addedItem.contains(root.getResourceId())) {
                        treeBuilder.sequentiallyAddNextNode(root, 0);
                        addedItem.add(root.getResourceId());
                    }

                    if (!addedItem.contains(parent.getResourceId())) {
                        addedItem.add(parent.getResourceId());
                        treeBuilder.addRelation(root, parent);
                    }
                } else {
                    // no root folder
                    if (!addedItem.contains(parent.getResourceId())) {
                        treeBuilder.sequentiallyAddNextNode(parent, 0);
                        addedItem.add(parent.getResourceId());
                    }
                }

                addedItem.add(resourceItem.getResourceId());
                treeBuilder.addRelation(parent, resourceItem);
            }

        }

        return treeStateManager;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.resource_folder_activity_action, menu);

        // Filter the tree by the text typed in the SearchView
        final MenuItem item = menu.findItem(R.id.action_search);

        // Each text change in this SearchView rebuilds the tree from the database, using the text
        // as the key.
        final SearchView searchView = (SearchView) item.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only hides the keyboard, because the tree already follows each
                // change.
                EditTextUtils.hideKeyboard(ResourceFolderActivity.this, searchView.getWindowToken(), null);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (TextUtils.isEmpty(newText)) {
                    // Empty text puts back the full tree built in onCreate instead of rebuilding
                    // it.
                    mTreeViewList.setAdapter(mAdapter);
                } else {
                    InMemoryTreeStateManager<ResourceItem> treeStateManager = createTreeStateManager(newText);
                    // Each change gets a new adapter and state manager. Their ResourceItem objects
                    // come fresh from the DAO, so they share displayed choices with the full tree
                    // only through mChangedItem.
                    mTreeViewList.setAdapter(new ResourceFolderAdapter(ResourceFolderActivity.this, treeStateManager));
                }
                return true;
            }
        });

        item.setOnActionExpandListener(mOnSearchExpandListener);

        return super.onCreateOptionsMenu(menu);
    }

    private MenuItem.OnActionExpandListener mOnSearchExpandListener = new MenuItem.OnActionExpandListener() {

        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {
            return true;
        }

        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
            // Closing the search brings back the full tree even if the text was never cleared.
            mTreeViewList.setAdapter(mAdapter);
            return true;
        }
    };
    
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_search:
                break;
            case R.id.action_refresh:
                // Guests get a dialog instead, and their pending choices stay unsaved.
                if (SignInUtil.isGuest(this)) {
                    showGuestDialog();
                } else {
                    if (CommonUtil.isOnline(this)) {
                        // Each pending choice is written to its row before the files are read
                        // back, so the query below sees the new displayed flags.
                        for (Iterator<Map.Entry<Long, Boolean>> iterator = mChangedItem.entrySet().iterator(); iterator.hasNext();) {
                            Map.Entry<Long, Boolean> entry = iterator.next();

                            long resId = entry.getKey();                            
                            boolean value = entry.getValue();
                            
                            ResourceItem resourceItem = mDaoManager.resources().get(mModuleId, resId, AppConfig.getUserId(this));
                            resourceItem.setDisplayed(value);
                            mDaoManager.resources().update(resourceItem);
                        }
                        
                        // Here "" is passed as the key to getFiles for this module and user.
                        List<ResourceItem> files = mDaoManager.resources().getFiles(mModuleId, "", AppConfig.getUserId(this));

                        for (ResourceItem file : files) {
                            // Only displayed files in Normal status start downloading. Files with
                            // any other status are left alone. The status is stored as Downloading
                            // right after the service is asked to start, and the service later
                            // sets Downloaded or puts back Normal.
                            if (file.isDisplayed() && file.getStatus()==ResourceItem.Status.Normal) {
                                file.setStatus(ResourceItem.Status.Downloading);
                                ResourceDownloaderService.start(this, file.getModuleId(), file.getResourceId());
                                mDaoManager.resources().update(file);
                            }
                        }
                         
                        // The caller gets RESULT_OK whether or not any download was started.
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        AlertUtil.showNetworkErrorAlert(this, mMainColor);
                    }
                }
                break;
            default:
                // The result of super is ignored; this method returns true for every item.
                super.onMenuItemSelected(featureId, item);
                break;
        }

        return true;
    }

    private void showGuestDialog() {
        // Demo logins get a plain alert with " at Demo Conference" appended to the title. Other
        // guests get the guest feature alert.
        if (!AppConfig.isDemoLogin(this)) {
	        String title = getString(R.string.guest_sync_assets);
	        String description = getString(R.string.guest_sync_assets_detail);
	        GuestAlert.showGuestFeatureAlert(this, title, description);
        } else {
            String title = getString(R.string.demo_sync_assets);
            AlertUtil.showAlert(this, title + " at Demo Conference");
        }
    }
    
    private class ResourceFolderAdapter extends AbstractTreeViewAdapter<ResourceItem> {

        /**
         * There are three levels, root folder, folder and file, the depth createTreeStateManager
         * builds.
         */
        private static final int LEVELS = 3;

        public ResourceFolderAdapter(final Activity activity, final TreeStateManager<ResourceItem> treeStateManager) {
            super(activity, treeStateManager, LEVELS);
        }

        @Override
        public long getItemId(final int position) {
            // Ids are list positions, so they change whenever the visible rows change.
            return position;
        }

        @Override
        public View getNewChildView(TreeNodeInfo<ResourceItem> treeNodeInfo, ViewGroup parent) {

            View view = getLayoutInflater().inflate(R.layout.adapter_folder_item, parent, false);

            ViewHolder holder = new ViewHolder();
            holder.text = (TextView) view.findViewById(R.id.tvText);
            holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);

            view.setTag(holder);

            // Binding is done by updateView, so a new row gets the same checkbox state and click
            // handling as any row updateView binds later.
            updateView(view, treeNodeInfo);
            return view;
        }

        @Override
        public Drawable getBackgroundDrawable(TreeNodeInfo<ResourceItem> treeNodeInfo) {
            // Root folders, other folders and files each get their own fixed color. A new drawable
            // is created on every call.
            return treeNodeInfo.getId().isRootFolder() ? new ColorDrawable(Color.parseColor("#bdbdbd")) :
                    (treeNodeInfo.getId().isFolder() ? new ColorDrawable(Color.parseColor("#e6e6e6")) : new ColorDrawable(Color.parseColor("#fbfbfb")));
        }

        @Override
        protected int calculateIndentation(TreeNodeInfo<ResourceItem> nodeInfo) {
        	ResourceItem id = nodeInfo.getId();
        	// Indentation is given in dp and converted to pixels for the screen density: 28 for
        	// root folders, 48 for other folders and 0 for files. At density 2.0 that is 56, 96
        	// and 0 pixels.
        	return id.isRootFolder()?(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, getResources().getDisplayMetrics()) : (
        			id.isFolder()?(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics()):
        				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics()));
        }
        
        @Override
        public View updateView(View view, final TreeNodeInfo<ResourceItem> treeNodeInfo) {

            final ViewHolder holder = (ViewHolder) view.getTag();

            final ResourceItem item = treeNodeInfo.getId();
            // Only files get a checkbox. Folder rows hide it, and a tap on them calls the tree
            // adapter's expandCollapse.
            if (item.isFile()) {
                holder.checkBox.setVisibility(View.VISIBLE);
                // A pending choice in mChangedItem takes priority over the stored flag, so a
                // reused or rebuilt row still shows what the user picked before refresh.
                if (mChangedItem.containsKey(item.getResourceId())) {
                    holder.checkBox.setChecked(mChangedItem.get(item.getResourceId()).booleanValue());                    
                } else {
                    holder.checkBox.setChecked(item.isDisplayed());                	
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips the value shown, which may be a pending choice made in another
                        // tree. Toggling twice leaves an entry equal to the original, which refresh
                        // still writes.
                        boolean value = !holder.checkBox.isChecked();

                        // Don't update the database now; changes are saved on refresh
                        mChangedItem.put(item.getResourceId() , value);
                        
                        // Only the in-memory item changes here; the database row is written on
                        // refresh.
                        item.setDisplayed(value);
                        holder.checkBox.setChecked(item.isDisplayed());
                    }
                });
            } else {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        expandCollapse(item);
                    }
                });
                holder.checkBox.setVisibility(View.GONE);
            }

            holder.text.setText(item.getName());

            return view;
        }
    }
}
