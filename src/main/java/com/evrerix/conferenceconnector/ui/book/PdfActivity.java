/*
 * Opens the resource's local PDF through MuPDFCore in onCreate and renders one page at a time into
 * a single ImageView; goToPage is the one path that changes the page, clamping it and syncing both
 * counters and the slider. A SearchTask searches on a worker thread and posts each page's hits to
 * onPageSearched, which adds them to the process-wide SearchHelper and the result popup; showPage
 * draws them over the bitmap. mSearchGeneration ties each task to the search that started it, so
 * closing, a new search or destroying drops late results. onDestroy clears the shared hits and
 * closes the core.
 */
package com.evrerix.conferenceconnector.ui.book;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdf.AsyncTask;
import com.artifex.mupdf.MuPDFCore;
import com.artifex.mupdf.SearchResult;
import com.evrerix.conferenceconnector.R;
import com.evrerix.conferenceconnector.config.AppConfig;
import com.evrerix.conferenceconnector.db.item.ResourceItem;
import com.evrerix.conferenceconnector.ui.base.CCExtras;
import com.evrerix.conferenceconnector.ui.base.ModuleActivity;
import com.evrerix.conferenceconnector.ui.widget.CustomSeekbar;

import java.io.File;

/**
 * Shows the downloaded PDF of one resource, one page at a time. A horizontal swipe, or a tap on the
 * left or right third of the page, turns the page. The menu opens the bookmarks, searches the text
 * and shows the page slider.
 */
public class PdfActivity extends ModuleActivity {
    private static final String TAG = "PdfActivity";
    /**
     * Request code for BookmarkActivity; its result carries a page in EXTRA_PAGE_ID.
     */
    private static final int REQ_BOOKMARKS = 1;
    /**
     * Pages are rendered as wide as the screen, but never wider than this, to bound the bitmap.
     */
    private static final int MAX_RENDER_WIDTH = 1600;
    /**
     * Characters of page text kept on each side of a hit in the result's sentencePart.
     */
    private static final int SNIPPET_CONTEXT = 40;
    /**
     * Fill for every hit; CURRENT_HIGHLIGHT_COLOR marks the one the result box shows.
     */
    private static final int HIGHLIGHT_COLOR = 0x66FFEB3B;
    private static final int CURRENT_HIGHLIGHT_COLOR = 0x99FF9800;

    private MuPDFCore mCore;
    private ResourceItem mResourceItem;
    private long mResourceId;
    /**
     * Read once from the core; openFile only returns a core with at least one page, so this is
     * always 1 or more.
     */
    private int mPageCount;
    /**
     * 0-based, like the pages of MuPDFCore and BookmarkActivity.
     */
    private int mCurrentPage;
    private ImageView mPageView;
    private TextView mPageCounter;
    private TextView mPanelPageCounter;
    private View mBottomPanel;
    private CustomSeekbar mPageSeekbar;
    private View mSearchItemBox;
    private TextView mSearchResultPage;
    private TextView mSearchResultText;
    private SearchResultPopupHelper mPopupHelper;
    /**
     * Set in onCreateOptionsMenu, so it is null until the menu is built; the close button checks
     * for that.
     */
    private MenuItem mSearchItem;
    /**
     * Raised to stop the running search: a task only goes on, and its results are only used,
     * while this still equals the value it started with.
     */
    private volatile int mSearchGeneration;

    @Override
    protected int getLayoutView() {
        return R.layout.activity_book;
    }

    @Override
    protected CharSequence getScreenTitle() {
        return mResourceItem != null ? mResourceItem.getName() : "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResourceId = getIntent().getLongExtra(CCExtras.EXTRA_RESOURCE_ID, 0);
        // mDaoManager and mModuleId come from ModuleActivity. The item may be null; the path then
        // stays null and the screen closes below.
        mResourceItem = mDaoManager.resources().get(mModuleId, mResourceId, AppConfig.getUserId(this));
        String path = mResourceItem != null ? mResourceItem.getLocalPath() : null;
        mCore = openFile(path);
        if (mCore == null) {
            // No item, no path, a purged cache file or a file the renderer cannot read.
            Toast.makeText(this, getString(R.string.cannot_open_file_Path, path != null ? path : ""),
                    Toast.LENGTH_LONG).show();
            finish();
            // Returns before any view is set up, so the rest of the screen can rely on an open
            // mCore and a positive mPageCount.
            return;
        }
        mPageCount = mCore.countPages();
        if (savedInstanceState != null) {
            // Restores the page after recreation; goToPage clamps it, so a stale value still lands
            // in range.
            mCurrentPage = savedInstanceState.getInt(CCExtras.EXTRA_PAGE_ID, 0);
        }

        mPageView = new ImageView(this);
        mPageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ((FrameLayout) findViewById(R.id.pnlPdfContainer)).addView(mPageView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The detector needs every event from the down on, so the touch listener passes them all
        // through and returns its result.
        final GestureDetector gestureDetector = new GestureDetector(this, mPageGestureListener);
        mPageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        mPageCounter = (TextView) findViewById(R.id.tvPageCounter2);
        mPanelPageCounter = (TextView) findViewById(R.id.tvPageCouter);
        mBottomPanel = findViewById(R.id.pnlBottomPanel);
        mPageSeekbar = (CustomSeekbar) findViewById(R.id.skbThumbnails);
        // Progress runs from 0 to mPageCount - 1, the same as the 0-based page; a one-page file
        // gives a max of 0.
        mPageSeekbar.setMax(mPageCount - 1);
        // goToPage also sets the slider; the fromUser and page checks keep that call from running
        // goToPage again.
        mPageSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // CustomSeekbar reports the page, not its internal steps.
                if (fromUser && progress != mCurrentPage) {
                    goToPage(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        mSearchItemBox = findViewById(R.id.pnlSearchItemBox);
        mSearchResultPage = (TextView) mSearchItemBox.findViewById(R.id.tvSearchResultPage);
        // Looked up in the box, as the result list's rows use the same id.
        mSearchResultText = (TextView) mSearchItemBox.findViewById(R.id.tvSearchResultText);
        findViewById(R.id.btnSearchNext).setOnClickListener(mSearchBoxClickListener);
        findViewById(R.id.btnSearchPrevious).setOnClickListener(mSearchBoxClickListener);
        findViewById(R.id.btnSearchRetry).setOnClickListener(mSearchBoxClickListener);
        findViewById(R.id.btnSearchClose).setOnClickListener(mSearchBoxClickListener);
        mPopupHelper = new SearchResultPopupHelper(this, (ListView) findViewById(R.id.lvSearchResult),
                new SearchResultPopupHelper.SearchResultListener() {
                    @Override
                    public void onSearchResultClicked(int position, SearchResult item) {
                        // Popup positions follow SearchHelper's list, as pages arrive in order.
                        SearchHelper.getInstance().getResult(position);
                        showSearchResult(item);
                    }
                });

        // Comes last because goToPage uses the counters and the slider found above; it renders the
        // first or restored page.
        goToPage(mCurrentPage);
    }

    /**
     * The open core, or null if the file is missing, unreadable or has no pages.
     */
    private MuPDFCore openFile(String aPath) {
        // Checked before MuPDFCore is built, so a missing file ends in the toast rather than an
        // exception.
        if (TextUtils.isEmpty(aPath) || !new File(aPath).isFile()) {
            return null;
        }
        try {
            MuPDFCore core = new MuPDFCore(aPath);
            // A zero-page document is closed here and treated as unreadable, which keeps setMax
            // and goToPage's clamp from going negative.
            if (core.countPages() > 0) {
                return core;
            }
            core.onDestroy();
        } catch (Exception e) {
            Log.w(TAG, "Cannot open " + aPath, e);
        }
        return null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(CCExtras.EXTRA_PAGE_ID, mCurrentPage);
    }

    /**
     * Shows aPage, clamped to the document, and updates the counters and the slider.
     */
    private void goToPage(int aPage) {
        // With 10 pages, -1 becomes 0 and 12 becomes 9, so the swipe, tap and bookmark paths can
        // step past either end without their own checks.
        mCurrentPage = Math.max(0, Math.min(aPage, mPageCount - 1));
        showPage();
        // Shown 1-based: page index 4 of 10 reads 5 / 10.
        String counter = (mCurrentPage + 1) + " / " + mPageCount;
        mPageCounter.setText(counter);
        mPanelPageCounter.setText(counter);
        mPageSeekbar.setProgress(mCurrentPage);
    }

    /**
     * Renders the current page as wide as the screen, with this page's search hits marked.
     */
    private void showPage() {
        PointF size = mCore.getPageSize(mCurrentPage);
        // The screen width capped at MAX_RENDER_WIDTH; a non-positive value falls back to the
        // page's own width.
        int width = Math.min(getResources().getDisplayMetrics().widthPixels, MAX_RENDER_WIDTH);
        if (width <= 0) {
            width = Math.round(size.x);
        }
        // Keeps the page's aspect ratio: a 612 x 792 page at 1080 wide gives round(1080 * 792 /
        // 612) = 1398; at least 1 so the bitmap can be created.
        int height = Math.max(1, Math.round(width * size.y / size.x));
        Bitmap bitmap = mCore.drawPage(mCurrentPage, width, height);

        // Null skips the marking, and the bitmap is shown as rendered.
        RectF[] hits = SearchHelper.getInstance().getResultByPage(mCurrentPage);
        if (hits != null) {
            // The current hit gets the stronger colour only while the result box is visible, and
            // it is matched by identity, so it must be the same object that SearchHelper's list
            // holds.
            SearchResult current = mSearchItemBox.getVisibility() == View.VISIBLE
                    ? SearchHelper.getInstance().getCurrentResult() : null;
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            // Hit boxes are in page units; scaling by bitmap size over page size maps them onto
            // the bitmap, e.g. 1080 / 612, about 1.765 pixels per unit.
            float scaleX = width / size.x;
            float scaleY = height / size.y;
            for (RectF hit : hits) {
                paint.setColor(hit == current ? CURRENT_HIGHLIGHT_COLOR : HIGHLIGHT_COLOR);
                canvas.drawRect(hit.left * scaleX, hit.top * scaleY, hit.right * scaleX, hit.bottom * scaleY, paint);
            }
        }
        mPageView.setImageBitmap(bitmap);
    }

    private GestureDetector.SimpleOnGestureListener mPageGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Must claim the gesture, or no fling or tap follows.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // e1 can be null when the detector did not see the down event; mostly vertical flings
            // are left alone.
            if (e1 == null || Math.abs(velocityX) <= Math.abs(velocityY)) {
                return false;
            }
            // Swiping to the left brings the next page in from the right.
            goToPage(e2.getX() < e1.getX() ? mCurrentPage + 1 : mCurrentPage - 1);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // With a 900 px wide view, x below 300 goes back, x above 600 goes forward and the
            // middle third does nothing.
            int width = mPageView.getWidth();
            if (e.getX() < width / 3f) {
                goToPage(mCurrentPage - 1);
            } else if (e.getX() > width * 2 / 3f) {
                goToPage(mCurrentPage + 1);
            }
            // The tap is consumed even on the middle third.
            return true;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pdf_activity_actions, menu);
        // Kept so the submit handler and the close button can unfocus or collapse the search view.
        mSearchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) mSearchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                startSearch(query);
                // Hides the keyboard so the results can be seen.
                mSearchItem.getActionView().clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // false leaves typing to the SearchView; a search only starts on submit.
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_bookmarks:
                // Bookmarks get the module, resource and current page; a page chosen there comes
                // back in onActivityResult.
                if (mCore != null) {
                    Intent intent = new Intent(this, BookmarkActivity.class);
                    intent.putExtra(CCExtras.EXTRA_MODULE_ID, mModuleId);
                    intent.putExtra(CCExtras.EXTRA_RESOURCE_ID, mResourceId);
                    intent.putExtra(CCExtras.EXTRA_PAGE_ID, mCurrentPage);
                    startActivityForResult(intent, REQ_BOOKMARKS);
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.fade_out);
                }
                return true;
            case R.id.action_thumbnails:
                if (mBottomPanel != null) {
                    mBottomPanel.setVisibility(mBottomPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
                return true;
            // Closes the reader instead of going home, as BookmarkActivity does.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onMenuItemSelected(featureId, item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply with data moves the page; a missing extra keeps the current page,
        // and goToPage clamps anything out of range.
        if (requestCode == REQ_BOOKMARKS && resultCode == RESULT_OK && data != null && mCore != null) {
            goToPage(data.getIntExtra(CCExtras.EXTRA_PAGE_ID, mCurrentPage));
        }
    }

    /**
     * Starts a new search for aQuery, replacing any earlier results. White space in the query is
     * trimmed and collapsed, as MuPDFCore.searchPage matches it.
     */
    private void startSearch(String aQuery) {
        // E.g. "  annual   report " becomes "annual report"; a null or blank query does nothing.
        String key = aQuery == null ? "" : aQuery.trim().replaceAll("\\s+", " ");
        if (mCore == null || key.length() == 0) {
            return;
        }
        // Raised first, so a running task stops at its next page and any hits it already posted
        // are dropped in onPageSearched.
        mSearchGeneration++;
        mSearchItemBox.setVisibility(View.GONE);
        // Old hits are cleared before the new key is set, and the showPage below redraws the page
        // without them.
        SearchHelper.getInstance().clearAllResults();
        SearchHelper.getInstance().setSearchKey(key);
        mPopupHelper.reset();
        showPage();
        Toast.makeText(this, R.string.searching_, Toast.LENGTH_SHORT).show();
        // The task is given the generation and key as they are now, so a later search cannot
        // change what it compares against.
        new SearchTask(mSearchGeneration, key).execute();
    }

    /**
     * Searches the pages in ascending order on a worker thread. Each page's hits are handed to the
     * main thread as soon as they are found, in page order, so SearchHelper's list and the popup's
     * positions stay the same.
     */
    private class SearchTask extends AsyncTask<Void, Void, Integer> {
        private final int mGeneration;
        private final String mKey;

        SearchTask(int aGeneration, String aKey) {
            mGeneration = aGeneration;
            mKey = aKey;
        }

        @Override
        protected Integer doInBackground(Void... aParams) {
            int found = 0;
            // mSearchGeneration is volatile and re-read before every page, so a newer search or a
            // close stops the loop between pages.
            for (int page = 0; page < mPageCount && mGeneration == mSearchGeneration; page++) {
                final SearchResult[] results;
                try {
                    RectF[] boxes = mCore.searchPage(page, mKey);
                    // Pages without hits post nothing, and their text is never fetched.
                    if (boxes.length == 0) {
                        continue;
                    }
                    // One snippet per box, cut from this page's full text in the order searchPage
                    // returned the boxes.
                    String text = mCore.pageText(page);
                    results = new SearchResult[boxes.length];
                    for (int i = 0; i < boxes.length; i++) {
                        RectF box = boxes[i];
                        results[i] = new SearchResult(box.left, box.top, box.right, box.bottom, page,
                                getSnippet(text, mKey, i));
                    }
                } catch (RuntimeException e) {
                    // The core was closed under the search when the screen went away.
                    Log.w(TAG, "Search stopped", e);
                    break;
                }
                // Counts only hits that were posted, so onPostExecute can tell whether anything
                // was found.
                found += results.length;
                // Copied into a final local for the Runnable, as page keeps changing.
                final int resultPage = page;
                // Posted rather than added here, so SearchHelper and the popup are only touched on
                // the main thread; posts run in the order sent, which keeps page order.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onPageSearched(mGeneration, resultPage, results);
                    }
                });
            }
            return found;
        }

        @Override
        protected void onPostExecute(Integer aFound) {
            // Only the latest search, on a screen still open, reports that nothing was found; the
            // popup is closed first.
            if (mGeneration == mSearchGeneration && !isFinishing() && aFound == 0) {
                mPopupHelper.close();
                Toast.makeText(PdfActivity.this, R.string.text_not_found, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Adds one page's hits, on the main thread, unless the search has since been replaced or
     * closed.
     */
    private void onPageSearched(int aGeneration, int aPage, SearchResult[] aResults) {
        if (aGeneration != mSearchGeneration || isFinishing()) {
            return;
        }
        SearchHelper.getInstance().addResultRect(aPage, aResults);
        // The popup is handed SearchHelper's list after each page, so it grows as pages arrive.
        mPopupHelper.onSearchResultDataChange(SearchHelper.getInstance().getResultList());
        // Only the page on screen needs a redraw; other pages draw their hits when next shown.
        if (aPage == mCurrentPage) {
            showPage();
        }
    }

    /**
     * The page text around the aOccurrence-th (0-based) occurrence of aKey, cut at spaces, matched
     * the way MuPDFCore.searchPage matches, so it belongs to that call's box aOccurrence.
     */
    private static String getSnippet(String aPageText, String aKey, int aOccurrence) {
        // Both are lowered char by char so an index found in text is also valid in aPageText,
        // which the space search and substring below use.
        String text = lowerCase(aPageText);
        String key = lowerCase(aKey);
        int index = -1;
        int from = 0;
        // Steps to the aOccurrence-th hit, resuming after the previous one so hits never overlap:
        // key "ab" in "abab ab" gives occurrence 1 at index 2. If the text has fewer hits than
        // boxes, the key itself is returned.
        for (int i = 0; i <= aOccurrence; i++) {
            index = text.indexOf(key, from);
            if (index < 0) {
                return aKey;
            }
            from = index + key.length();
        }
        int end = index + key.length();
        // E.g. a hit at 100 with a 6-character key: end is 106, and the window starts as 60 to 146
        // before being snapped to spaces.
        int snippetStart = Math.max(0, index - SNIPPET_CONTEXT);
        int snippetEnd = Math.min(text.length(), end + SNIPPET_CONTEXT);
        // Starts and ends on whole words where the text is cut.
        int space = aPageText.indexOf(' ', snippetStart);
        // Moves the start just past the first space after it, only if that space comes before the
        // hit, so a partial leading word is dropped.
        if (snippetStart > 0 && space >= 0 && space < index) {
            snippetStart = space + 1;
        }
        space = aPageText.lastIndexOf(' ', snippetEnd);
        // Moves the end back to the last space at or before it, only if that space lies after the
        // hit, so a partial trailing word is dropped.
        if (snippetEnd < text.length() && space > end) {
            snippetEnd = space;
        }
        // An ellipsis marks each side where page text was cut off.
        return (snippetStart > 0 ? "\u2026" : "") + aPageText.substring(snippetStart, snippetEnd)
                + (snippetEnd < text.length() ? "\u2026" : "");
    }

    /**
     * Lower-cases character by character, so indexes stay the same as in the input.
     */
    private static String lowerCase(String aText) {
        char[] chars = aText.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Character.toLowerCase on one char always yields one char, unlike String.toLowerCase,
            // which can change the length for some characters.
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    /**
     * Goes to aResult's page and shows it in the result box.
     */
    private void showSearchResult(SearchResult aResult) {
        mSearchItemBox.setVisibility(View.VISIBLE);
        mSearchResultText.setText(aResult.sentencePart);
        // pageNumber is 0-based, so it is shown plus one.
        mSearchResultPage.setText(String.valueOf(aResult.pageNumber + 1));
        // Called after the box is made visible, so the showPage inside it draws this hit in the
        // current-hit colour.
        goToPage(aResult.pageNumber);
    }

    private View.OnClickListener mSearchBoxClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SearchHelper searchHelper = SearchHelper.getInstance();
            switch (v.getId()) {
                case R.id.btnSearchNext:
                case R.id.btnSearchPrevious:
                    // Both step methods return null before the first hits have been added.
                    SearchResult result = v.getId() == R.id.btnSearchNext
                            ? searchHelper.getNextResult() : searchHelper.getPreviousResult();
                    if (result != null) {
                        showSearchResult(result);
                    } else {
                        Toast.makeText(PdfActivity.this, R.string.no_further_occurrences_found, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.btnSearchRetry:
                    // Shows the whole result list again.
                    mPopupHelper.reset();
                    mPopupHelper.onSearchResultDataChange(searchHelper.getResultList());
                    break;
                case R.id.btnSearchClose:
                    // Raised before the hits are cleared, so a running task stops and its pending
                    // posts are dropped.
                    mSearchGeneration++;
                    mSearchItemBox.setVisibility(View.GONE);
                    mPopupHelper.close();
                    searchHelper.clearAllResults();
                    if (mSearchItem != null) {
                        mSearchItem.collapseActionView();
                    }
                    // Redraws the page on screen without its marks.
                    showPage();
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back first closes an open result list and only then leaves the screen.
        if (mPopupHelper != null && mPopupHelper.isShowingResult()) {
            mPopupHelper.close();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // SearchHelper is shared by the whole process, so hits must not carry over to the next PDF.
        mSearchGeneration++;
        SearchHelper.getInstance().clearAllResults();
        // mCore is null when onCreate closed the screen early on a file it could not open.
        if (mCore != null) {
            mCore.onDestroy();
        }
        super.onDestroy();
    }
}
