/*
 * Lets the user manage the bookmarked pages of one resource in a module and jump to one of them.
 * Page indices are loaded from PdfBookmarkDao into a sorted set, listed by BookmarkAdapter, and
 * written back in finish only if New or Discard was used. A long press or the Edit item starts an
 * action mode in which taps toggle row selection and Discard removes the selected pages. Outside
 * that mode, a tap returns the page under EXTRA_PAGE_ID with RESULT_OK and closes the screen.
 */
package com.evrerix.conferenceconnector.ui.book;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.evrerix.conferenceconnector.R;
import com.evrerix.conferenceconnector.db.DbHelper;
import com.evrerix.conferenceconnector.db.dao.PdfBookmarkDao;
import com.evrerix.conferenceconnector.ui.base.CCExtras;
import com.evrerix.conferenceconnector.ui.base.ModuleActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeSet;

public class BookmarkActivity extends ModuleActivity {
    private PdfBookmarkDao mBookmarkDao;
    /**
     * Sorted ascending, so a list position is the rank of a page; getItem and remove both depend
     * on this order.
     */
    private TreeSet<Integer> mBookmarkedPages = new TreeSet<>();
    private ListView mListView;
    private long mResourceId;
    private int mCurrentPage;
    private BookmarkAdapter mAdapter;
    private ActionMode mActionMode;
    /**
     * Set whenever New or Discard is used, even if the set did not actually change; finish checks
     * it to decide whether to save.
     */
    private boolean mChanged = false;

    @Override
    protected boolean showHomeAsUp() {
        return true;
    }

    @Override
    protected int getLayoutView() {
        return R.layout.activity_bookmarks;
    }

    @Override
    protected CharSequence getScreenTitle() {
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate fills mModuleId, which getBookmarksData needs for its query.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmarks);
        mResourceId = getIntent().getLongExtra(CCExtras.EXTRA_RESOURCE_ID, 0);
        // The page the caller is on, or 0 if the extra is absent; the New action bookmarks this
        // page.
        mCurrentPage = getIntent().getIntExtra(CCExtras.EXTRA_PAGE_ID, 0);
        getBookmarksData();
        mListView = (ListView)findViewById(R.id.lvBookmarks);
        mAdapter = new BookmarkAdapter();
        mListView.setAdapter(mAdapter);

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                startEditMode(position);
                return true;
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In action mode a tap changes the selection instead of returning a result.
                if(mActionMode != null) {
                    mAdapter.toggleSelected(position);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra(CCExtras.EXTRA_PAGE_ID, mAdapter.getItem(position));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    private class BookmarkAdapter extends BaseAdapter {
        private HashSet<Integer> mSelectedPos = new HashSet<>();
        private Drawable mCheckmark;

        public BookmarkAdapter() {
            // Borrows the theme's multiple-choice check indicator for rows in edit mode; the
            // TypedArray must be recycled after reading.
            TypedArray a = obtainStyledAttributes(new int[]{android.R.attr.listChoiceIndicatorMultiple});
            mCheckmark = a.getDrawable(0);
            a.recycle();
        }

        /**
         * Selection is kept by list position, not by page number.
         */
        public void toggleSelected(int aPosition) {
            if(mSelectedPos.contains(aPosition)) {
                mSelectedPos.remove(aPosition);
            } else {
                mSelectedPos.add(aPosition);
            }
            notifyDataSetChanged();
        }

        public void clearSelected() {
            mSelectedPos.clear();
            notifyDataSetChanged();
        }

        public HashSet<Integer> getSelectedPos() {
            return mSelectedPos;
        }

        /**
         * Adding a page that is already bookmarked changes nothing and skips the refresh.
         */
        public void add(int aIndex) {
            if(!mBookmarkedPages.contains(aIndex)) {
                mBookmarkedPages.add(aIndex);
                notifyDataSetChanged();
            }
        }

        /**
         * Selected positions are mapped to pages through an array snapshot taken before any
         * removal, so deleting does not shift later positions. With pages {2, 5, 9} and positions
         * {0, 2} selected, pages 2 and 9 are removed and 5 remains.
         */
        public void remove() {
            Iterator<Integer> iterator = mSelectedPos.iterator();
            Object[] objects = new Integer[mBookmarkedPages.size()];
            objects = mBookmarkedPages.toArray(objects);
            while(iterator.hasNext()) {
                mBookmarkedPages.remove(objects[iterator.next()]);
            }
            mSelectedPos.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mBookmarkedPages.size();
        }

        @Override
        public Integer getItem(int position) {
            // Builds the ascending array on each call, so position 0 is the lowest page.
            return (Integer) mBookmarkedPages.toArray()[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(
                        android.R.layout.simple_list_item_multiple_choice, parent, false);
            }
            CheckedTextView textView = (CheckedTextView)convertView;
            // Pages are stored from zero and shown from one, so a stored page 4 reads as Page 5.
            textView.setText("Page " +  (String.valueOf(getItem(position) + 1)));
            textView.setTextColor(Color.BLACK);
            // Check marks appear only in action mode; setCheckMarkDrawable(0) removes them
            // otherwise.
            if(mActionMode != null) {
                textView.setCheckMarkDrawable(mCheckmark.getConstantState().newDrawable());
                textView.setChecked(mSelectedPos.contains(position));
            } else {
                textView.setCheckMarkDrawable(0);
            }
            return convertView;
        }
    }

    private void getBookmarksData() {
        mBookmarkDao = new PdfBookmarkDao(new DbHelper(this));
        mBookmarkedPages.addAll(mBookmarkDao.getBookmarks(mModuleId, mResourceId));
    }

    private void startEditMode(int aPosition) {
        // Ignored while already in action mode. Position -1, used by the Edit item, enters the
        // mode with nothing selected; the refresh redraws the rows with check marks.
        if(mActionMode == null) {
            mActionMode = startActionMode(mActionModeCallback);
            mAdapter.notifyDataSetChanged();
            if(aPosition != -1) {
                mAdapter.toggleSelected(aPosition);
            }
        }
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        getMenuInflater().inflate(R.menu.bookmarks_activity_action, menu);
        return super.onCreatePanelMenu(featureId, menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_new:
                mAdapter.add(mCurrentPage);
                mChanged = true;
                return true;
            case R.id.action_edit:
                startEditMode(-1);
                return true;
            // Unlike the base class, Up closes this screen, so finish saves any changes. This
            // class's own cases also skip the base class's tap debounce.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onMenuItemSelected(featureId, item);
        }
    }

    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.bookmarks_edit_activity_action, menu);
            mode.setTitle("Select Items");
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_discard:
                    // The action mode stays open after discarding, so more rows can still be
                    // selected.
                    mAdapter.remove();
                    mChanged = true;
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // mActionMode is cleared before clearSelected, so the refresh it triggers draws rows
            // without check marks.
            mActionMode = null;
            mAdapter.clearSelected();
        }
    };

    @Override
    public void finish() {
        // Both the result tap and Up end here, so saving here covers them. The sorted set is
        // copied into a list for the DAO.
        if(mChanged) {
            mBookmarkDao.setBookmarks(mModuleId, mResourceId, new ArrayList<Integer>(mBookmarkedPages));
        }
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_bottom);
    }
}
