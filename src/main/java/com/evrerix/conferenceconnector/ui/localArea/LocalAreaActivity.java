/*
 * Shows the places of a chosen category near the conference, both as numbered markers on a Google
 * map and as a numbered list, with two tab buttons to flip between them. Picking a spinner
 * category loads that category's items from the DAO, numbers them 1 to n in mPositionMap, and
 * binds both the list adapter and the map markers. The search view narrows the loaded items by
 * name without renumbering them, so list rows and marker labels keep their first numbers.
 * mPositionMarkers links each marker to its number, so a clicked marker can be highlighted and the
 * rest reset. Whenever the bound list is null or empty, the screen drops into a no-result state:
 * the tabs are disabled and the camera sits on the conference location.
 */
package com.evrerix.conferenceconnector.ui.localArea;

import android.app.SearchManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;
import com.evrerix.conferenceconnector.R;
import com.evrerix.conferenceconnector.config.AppConfig;
import com.evrerix.conferenceconnector.db.EPlaceType;
import com.evrerix.conferenceconnector.db.item.LocalAreaItem;
import com.evrerix.conferenceconnector.ui.base.CCSpinnerAdapter;
import com.evrerix.conferenceconnector.ui.base.ModuleActivity;
import com.evrerix.conferenceconnector.ui.util.ActionUtil;
import com.evrerix.conferenceconnector.ui.util.EditTextUtils;
import com.evrerix.conferenceconnector.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LocalAreaActivity extends ModuleActivity implements View.OnClickListener {
    /**
     * Camera zoom used for every camera move: the conference location, the first result and a
     * tapped list row.
     */
    private static final int ZOOM = 18;
    private View mBtnLeft;
    private View mBtnRight;
    private LatLng mConferenceAddress;
    private IconGenerator mIconFactory;
    private ListView mListView;
    /**
     * Items of the currently loaded category; a search filters from this list but leaves it
     * unchanged.
     */
    private List<LocalAreaItem> mLocalAreaItems;
    private GoogleMap mMap;
    private Drawable mNormalDrawable;
    /**
     * Maps each spinner label to the EPlaceType constant name parsed from the categories array;
     * filled by getSpinnerData.
     */
    private Map<String, String> mPlaceTypesMap;
    private MenuItem mSearchItem;
    private SearchView mSearchView;
    private Drawable mSelectedDrawable;
    private TextView mTvList;
    private TextView mTvMap;
    private TextView mTvResults;
    private View mVBottomList;
    private View mVBottomMap;
    private ViewFlipper mViewFlipper;
    /**
     * Tab chosen by the user, re-applied by setDisplayTab when results come back after a no-result
     * state.
     */
    private Tab mDisplayTab = Tab.MAP;
    /**
     * Set by showNoResult. While it is true, tab clicks are ignored, and the next non-empty bind
     * re-applies mDisplayTab and clears it.
     */
    private boolean mIsNoResult = false;
    /**
     * 1-based number of each loaded item, shared by list rows and marker labels; rebuilt only when
     * a category is loaded, not on search.
     */
    private Map<LocalAreaItem, Integer> mPositionMap = new HashMap();
    /**
     * Number drawn on each marker now on the map, used to redraw the icons on a marker click;
     * cleared together with the map in bindMapData.
     */
    private Map<Marker, Integer> mPositionMarkers = new HashMap();
    /**
     * True until the spinner's first onItemSelected callback, which is handled as setup rather
     * than as a user choice.
     */
    private boolean mIsInit = true;
    /**
     * Stays true until a category choice clears it; while it is true, onPrepareOptionsMenu leaves
     * the menu empty.
     */
    private boolean mIsFirstTimeSelect = true;

    /**
     * Spinner adapter that hides the trailing hint entry once the initial selection is done.
     */
    private static final class SpinnerAdapter<T> extends CCSpinnerAdapter<T> {
        private boolean mIsFirstTime = true;

        public SpinnerAdapter(Context context, int resource, T[] objects, int mainColor) {
            super(context, resource, objects, mainColor);
        }

        @Override
        public int getCount() {
            // Example: with 5 categories the array has 6 entries. The first time, all 6 count, so
            // the hint at index 5 can be selected; afterwards getCount returns 5 and the hint
            // drops out of the drop-down.
            return this.mIsFirstTime ? super.getCount() : super.getCount() - 1;
        }

        public void setFirstTime(boolean aFirstTime) {
            this.mIsFirstTime = aFirstTime;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindViews();
        FlurryAgent.logEvent("Module_LocalArea");
    }

    @Override
    protected int getLayoutView() {
        return R.layout.activity_local_area;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Retries the map lookup in case the map was not ready at create time; once mMap is set,
        // it does nothing.
        setUpMapIfNeeded();
    }

    private void bindViews() {
        bindSpinner();
        bindTabView();
        setUpMapIfNeeded();
        setupDrawables();
        // The drawables must exist before the icon factory, which takes the normal marker
        // background.
        setupIconFactory();
        this.mListView = (ListView) findViewById(R.id.listview);
        this.mViewFlipper = (ViewFlipper) findViewById(R.id.flipper);
        this.mTvResults = (TextView) findViewById(R.id.tvResults);
        this.mTvMap = (TextView) findViewById(R.id.tvMap);
        this.mTvList = (TextView) findViewById(R.id.tvList);
        this.mTvResults.setTextColor(this.mMainColor);
        this.mConferenceAddress = new LatLng(AppConfig.getConferenceLat(this), AppConfig.getConferenceLong(this));
        // Runs last because it uses the flipper, tab buttons, tab labels and conference position
        // bound above. The screen opens in the no-result state until a category is chosen.
        showNoResult();
    }

    private void setupIconFactory() {
        this.mIconFactory = new IconGenerator(this);
        this.mIconFactory.setBackground(this.mNormalDrawable);
    }

    private void setupDrawables() {
        this.mNormalDrawable = getResources().getDrawable(R.drawable.ic_marker_normal);
        // Only the selected marker background is tinted with the main color; the normal one is
        // used as it is.
        this.mSelectedDrawable = CommonUtil.updateDrawableColor(this, R.drawable.ic_marker_selected, this.mMainColor);
    }

    private void bindData(EPlaceType aEPlaceType) {
        // Numbering must come before binding, because the list rows and the markers both read
        // their numbers from mPositionMap.
        this.mLocalAreaItems = this.mDaoManager.localAreaDao().getAll(aEPlaceType);
        saveLocalPosition();
        bindData(this.mLocalAreaItems);
    }

    /**
     * Assigns each item its 1-based display number.
     */
    private void saveLocalPosition() {
        this.mPositionMap.clear();
        if (this.mLocalAreaItems == null || this.mLocalAreaItems.isEmpty()) {
            return;
        }
        // Example: loaded items A, B and C get 1, 2 and 3; a later search showing only C still
        // labels it 3.
        int position = 1;
        for (LocalAreaItem localAreaItem : this.mLocalAreaItems) {
            this.mPositionMap.put(localAreaItem, Integer.valueOf(position));
            position++;
        }
    }

    private void bindData(List<LocalAreaItem> aLocalAreaItems) {
        if (aLocalAreaItems != null && !aLocalAreaItems.isEmpty()) {
            showResults();
            setTextViewResult(aLocalAreaItems.size());
            bindListViewData(aLocalAreaItems);
            bindMapData(aLocalAreaItems);
            // Only the first non-empty bind after a no-result state re-applies the saved tab,
            // since showNoResult forced the flipper to child 0 and made both tab underlines
            // transparent.
            if (this.mIsNoResult) {
                setDisplayTab();
                this.mIsNoResult = false;
                return;
            }
            return;
        }
        // Null or empty input, from an empty category, a search with no match or a search before
        // any load, disables the tabs and shows the map on the conference.
        showNoResult();
        setTextViewResult(0);
    }

    private void showResults() {
        this.mTvMap.setTextColor(this.mMainColor);
        this.mTvList.setTextColor(this.mMainColor);
        this.mBtnRight.setEnabled(true);
        this.mBtnLeft.setEnabled(true);
    }

    private void showNoResult() {
        this.mIsNoResult = true;
        // Child 0 is the map, as setDisplayTab shows for Tab.MAP.
        this.mViewFlipper.setDisplayedChild(0);
        GoogleMap aMap = getMap();
        // If the map fragment has no map yet, the camera is simply left where it is.
        if (aMap != null) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(this.mConferenceAddress, ZOOM));
        }
        this.mVBottomList.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        this.mVBottomMap.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        this.mBtnRight.setEnabled(false);
        this.mBtnLeft.setEnabled(false);
        this.mTvMap.setTextColor(getResources().getColor(R.color.text_no_result));
        this.mTvList.setTextColor(getResources().getColor(R.color.text_no_result));
    }

    private void setTextViewResult(int aResultCount) {
        // Example: 1 gives the one_result string, and 7 formats the results string with 7.
        if (aResultCount == 0) {
            this.mTvResults.setText(getString(R.string.no_result));
        } else if (aResultCount == 1) {
            this.mTvResults.setText(getString(R.string.one_result));
        } else {
            this.mTvResults.setText(getString(R.string.results, new Object[]{Integer.valueOf(aResultCount)}));
        }
    }

    private void bindListViewData(List<LocalAreaItem> aLocalAreaItems) {
        // A new adapter is made on each bind and holds the given list, which may be filtered; rows
        // take their numbers from mPositionMap.
        this.mListView.setAdapter(new PlacesAdapter(this, aLocalAreaItems));
        this.mListView.setItemsCanFocus(true);
    }

    private void bindMapData(List<LocalAreaItem> aLocalAreaItems) {
        GoogleMap aMap = getMap();
        if (aMap != null) {
            aMap.clear();
            // Centers on the first item; bindData calls this only with a non-empty list.
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(aLocalAreaItems.get(0).getLatitude(), aLocalAreaItems.get(0).getLongitude()), ZOOM));
            // aMap.clear removed the old markers, so their entries are dropped here before the new
            // markers are recorded.
            this.mPositionMarkers.clear();
            for (LocalAreaItem localAreaItem : aLocalAreaItems) {
                // Every item passed here must have an entry in mPositionMap; these items come from
                // mLocalAreaItems, which saveLocalPosition numbered.
                int position = this.mPositionMap.get(localAreaItem).intValue();
                Marker marker = addIcon(getMarkerTitle(localAreaItem), new LatLng(localAreaItem.getLatitude(), localAreaItem.getLongitude()), position);
                this.mPositionMarkers.put(marker, Integer.valueOf(position));
            }
        }
    }

    private String getMarkerTitle(LocalAreaItem aLocalAreaItem) {
        // This two-line title is what CustomInfoAdapter shows in the info window.
        return aLocalAreaItem.getName() + '\n' + aLocalAreaItem.getAddress();
    }

    /**
     * Every map access goes through here, so a map that becomes available later is still given its
     * info adapter and click listener.
     */
    protected GoogleMap getMap() {
        setUpMapIfNeeded();
        return this.mMap;
    }

    private void bindSpinner() {
        final Spinner spinner = (Spinner) findViewById(R.id.spinnerCategory);
        String[] aCategories = getSpinnerData();
        // The adapter starts in first-time mode, so the trailing hint entry counts and can be
        // selected.
        final SpinnerAdapter<String> adapter = new SpinnerAdapter<>(this, android.R.layout.simple_spinner_item, aCategories, this.mMainColor);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> aAdapterView, View aView, int position, long id) {
                if (LocalAreaActivity.this.mIsInit) {
                    // First callback: jump to the trailing hint entry, then hide it from the list
                    LocalAreaActivity.this.mIsInit = false;
                    if (position == 0) {
                        // Example: 5 categories give a count of 6, so index 5, the hint, becomes
                        // the selection.
                        spinner.setSelection(aAdapterView.getCount() - 1);
                        // The count shrinks only after this posted delay, so the hint is still
                        // counted while the selection above is applied.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                adapter.setFirstTime(false);
                            }
                        }, 100L);
                        return;
                    }
                    return;
                }
                try {
                    // The first qualifying choice rebuilds the menu so the search item appears;
                    // after that, the flag keeps this from running again.
                    if (LocalAreaActivity.this.mIsFirstTimeSelect && position != 4) {
                        LocalAreaActivity.this.mIsFirstTimeSelect = false;
                        LocalAreaActivity.this.updateActionBarMenu();
                    }
                    // Any open search is collapsed and the keyboard hidden, because the new
                    // category is bound unfiltered.
                    LocalAreaActivity.this.hideSearchView();
                    String s = (String) aAdapterView.getItemAtPosition(position);
                    // The label maps back to a type name; valueOf needs the first field of each
                    // categories entry to match an EPlaceType constant exactly.
                    EPlaceType ePlaceType = EPlaceType.valueOf(LocalAreaActivity.this.mPlaceTypesMap.get(s));
                    LocalAreaActivity.this.bindData(ePlaceType);
                } catch (NullPointerException e) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> aAdapterView) {
            }
        });
        // The whole panel opens the spinner, and its background shows the main color while it is
        // pressed or selected.
        View panelSpinner = findViewById(R.id.pnlSpinner);
        StateListDrawable drawable = new StateListDrawable();
        // A StateListDrawable uses the first state that matches. Selected and pressed must come
        // before enabled, which matches almost every state and would hide them.
        drawable.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(this.mMainColor));
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(this.mMainColor));
        drawable.addState(new int[]{android.R.attr.state_enabled}, new ColorDrawable(Color.TRANSPARENT));
        panelSpinner.setBackgroundDrawable(drawable);
        panelSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinner.performClick();
            }
        });
    }

    /**
     * Handler() binds to the calling thread's looper, here the main one, so the rebuild runs after
     * the current selection callback has returned.
     */
    private void updateActionBarMenu() {
        // invalidateOptionsMenu leads to onPrepareOptionsMenu, which inflates the search item only
        // after mIsFirstTimeSelect is cleared.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LocalAreaActivity.this.invalidateOptionsMenu();
            }
        }, 50L);
    }

    private void hideSearchView() {
        // Both stay null until the menu has been built once with the search item.
        if (this.mSearchItem != null && this.mSearchView != null) {
            this.mSearchItem.collapseActionView();
            EditTextUtils.hideKeyboard(this, this.mSearchView.getWindowToken(), null);
        }
    }

    /**
     * Builds the spinner labels from "TYPE|Label" entries, plus a trailing hint entry.
     */
    private String[] getSpinnerData() {
        String[] aCategories = getResources().getStringArray(R.array.categories);
        // One extra slot at the end holds the hint label.
        String[] data = new String[aCategories.length + 1];
        this.mPlaceTypesMap = new HashMap(aCategories.length);
        for (int i = 0; i < aCategories.length; i++) {
            // Each entry must contain a pipe: items[0] is the type name kept in the map, and
            // items[1] is the label shown.
            String[] items = aCategories[i].split("\\|");
            data[i] = items[1];
            // If two entries share a label, the map keeps only the later type.
            this.mPlaceTypesMap.put(items[1], items[0]);
        }
        data[aCategories.length] = getString(R.string.select_categoty);
        return data;
    }

    private void bindTabView() {
        this.mVBottomList = findViewById(R.id.vBottomList);
        this.mVBottomMap = findViewById(R.id.vBottomMap);
        // Both underlines start in the main color; setDisplayTab later makes one of them
        // transparent.
        this.mVBottomList.setBackgroundColor(this.mMainColor);
        this.mVBottomMap.setBackgroundColor(this.mMainColor);
        this.mBtnLeft = findViewById(R.id.btnLeft);
        this.mBtnRight = findViewById(R.id.btnRight);
        this.mBtnLeft.setOnClickListener(this);
        this.mBtnRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View aView) {
        // Tab clicks do nothing in the no-result state; the chosen tab is applied once results
        // return.
        if (!this.mIsNoResult) {
            switch (aView.getId()) {
                case R.id.btnLeft:
                    if (this.mDisplayTab != Tab.MAP) {
                        this.mDisplayTab = Tab.MAP;
                    }
                    break;
                case R.id.btnRight:
                    if (this.mDisplayTab != Tab.LIST) {
                        this.mDisplayTab = Tab.LIST;
                    }
                    break;
                default:
                    break;
            }
            setDisplayTab();
        }
    }

    private void setDisplayTab() {
        switch (this.mDisplayTab) {
            case MAP:
                // Under MAP, vBottomList takes the main color and vBottomMap turns transparent;
                // LIST does the reverse with child 1.
                this.mViewFlipper.setDisplayedChild(0);
                this.mVBottomList.setBackgroundColor(this.mMainColor);
                this.mVBottomMap.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                return;
            case LIST:
                this.mViewFlipper.setDisplayedChild(1);
                this.mVBottomMap.setBackgroundColor(this.mMainColor);
                this.mVBottomList.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                return;
            default:
                return;
        }
    }

    private void setUpMapIfNeeded() {
        if (this.mMap == null) {
            // MapFragment.getMap can return null while the map is not ready; mMap then stays null
            // and the next call retries.
            this.mMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
            if (this.mMap != null) {
                this.mMap.setInfoWindowAdapter(new CustomInfoAdapter(this));
                this.mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker aMarker) {
                        // Reset all markers to the normal icon, then highlight the clicked one
                        LocalAreaActivity.this.mIconFactory.setBackground(LocalAreaActivity.this.mNormalDrawable);
                        LocalAreaActivity.this.mIconFactory.setTextViewColor(LocalAreaActivity.this.mMainColor);
                        Iterator<Marker> markers = LocalAreaActivity.this.mPositionMarkers.keySet().iterator();
                        while (markers.hasNext()) {
                            LocalAreaActivity.this.setNormalIconForMarker(markers);
                        }
                        LocalAreaActivity.this.mIconFactory.setBackground(LocalAreaActivity.this.mSelectedDrawable);
                        LocalAreaActivity.this.mIconFactory.setTextViewColor(Color.WHITE);
                        // The clicked marker gets the tinted background and a white number, taken
                        // from its entry in mPositionMarkers.
                        aMarker.setIcon(BitmapDescriptorFactory.fromBitmap(LocalAreaActivity.this.mIconFactory.makeIcon(String.valueOf(LocalAreaActivity.this.mPositionMarkers.get(aMarker)))));
                        // Returning false keeps the map's default click behavior, which centers on
                        // the marker and opens its info window.
                        return false;
                    }
                });
                this.mMap.setMapType(1);
            }
        }
    }

    /**
     * Advances the caller's iterator by one and redraws that marker with whatever style the icon
     * factory holds at that moment, so the caller must set the style first.
     */
    private void setNormalIconForMarker(Iterator<Marker> aMarkers) {
        Marker marker = aMarkers.next();
        BitmapDescriptor normalIcon = BitmapDescriptorFactory.fromBitmap(this.mIconFactory.makeIcon(String.valueOf(this.mPositionMarkers.get(marker))));
        marker.setIcon(normalIcon);
    }

    private Marker addIcon(String title, LatLng location, int pos) {
        // The factory is shared with the marker-click handler, so the normal style is reset before
        // each new icon.
        this.mIconFactory.setBackground(this.mNormalDrawable);
        this.mIconFactory.setTextViewColor(this.mMainColor);
        // The anchor comes from the factory, so the icon's anchor point sits on the place's
        // location.
        MarkerOptions markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(this.mIconFactory.makeIcon(String.valueOf(pos)))).position(location).title(title).anchor(this.mIconFactory.getAnchorU(), this.mIconFactory.getAnchorV());
        return getMap().addMarker(markerOptions);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Before the first category choice the menu stays empty; after it, the menu is cleared and
        // rebuilt with the search item on each prepare.
        if (!this.mIsFirstTimeSelect) {
            menu.clear();
            getMenuInflater().inflate(R.menu.news_activity_actions, menu);
            setupSearchView(menu);
        } else {
            menu.clear();
        }
        return true;
    }

    private void setupSearchView(Menu menu) {
        this.mSearchItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        this.mSearchView = (SearchView) this.mSearchItem.getActionView();
        this.mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        this.mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String aQuery) {
                // Submitting only hides the keyboard, because filtering already happened on each
                // text change.
                EditTextUtils.hideKeyboard(LocalAreaActivity.this, LocalAreaActivity.this.mSearchView.getWindowToken(), null);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String aQuery) {
                // Every text change rebinds the list and the map to the filtered items.
                LocalAreaActivity.this.doSearch(aQuery);
                return true;
            }
        });
    }

    private void doSearch(String aQuery) {
        bindData(getSearchedItems(aQuery));
    }

    private List<LocalAreaItem> getSearchedItems(String aQuery) {
        // Null before any category load, which makes bindData show the no-result state.
        if (this.mLocalAreaItems == null) {
            return null;
        }
        if (ActionUtil.isEmpty(aQuery)) {
            // An empty query restores the whole loaded category.
            return this.mLocalAreaItems;
        }
        List<LocalAreaItem> filteredArrayNames = new ArrayList<>();
        // Matches names only, case-insensitively, with a fixed locale so the lowercasing does not
        // vary with the device language.
        String query = aQuery.toLowerCase(Locale.US);
        for (LocalAreaItem localAreaItem : this.mLocalAreaItems) {
            if (localAreaItem.getName().toLowerCase(Locale.US).contains(query)) {
                filteredArrayNames.add(localAreaItem);
            }
        }
        return filteredArrayNames;
    }

    /**
     * Holds a row's views on the row's tag, so recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {
        RatingBar ratingBar;
        TextView tvAddress;
        TextView tvName;

        private ViewHolder() {
        }
    }

    private enum Tab {
        MAP,
        LIST
    }

    private class PlacesAdapter extends ArrayAdapter<LocalAreaItem> {
        private List<LocalAreaItem> mLocalAreaItems;

        private PlacesAdapter(Context context, List<LocalAreaItem> aLocalAreaItems) {
            // The -1 resource is never inflated, because getView inflates adapter_place itself.
            super(context, -1, aLocalAreaItems);
            this.mLocalAreaItems = aLocalAreaItems;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // New rows get their holder and one-time styling; recycled rows only receive new data
            // below.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_place, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
                viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
                viewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
                // The bar is display-only and cannot take focus, so taps reach the row's click
                // listener.
                viewHolder.ratingBar.setFocusable(false);
                viewHolder.ratingBar.setEnabled(false);
                ((LayerDrawable) viewHolder.ratingBar.getProgressDrawable()).getDrawable(2).setColorFilter(LocalAreaActivity.this.mMainColor, PorterDuff.Mode.SRC_ATOP);
                CommonUtil.setTextViewColor(AppConfig.getMainColor(LocalAreaActivity.this), new TextView[]{viewHolder.tvName});
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final LocalAreaItem localAreaItem = this.mLocalAreaItems.get(position);
            viewHolder.tvAddress.setText(localAreaItem.getAddress());
            // Example: the third loaded item shows as "3. " plus its name, even after a search
            // hides the first two items.
            viewHolder.tvName.setText(LocalAreaActivity.this.mPositionMap.get(localAreaItem) + ". " + localAreaItem.getName());
            viewHolder.ratingBar.setRating(localAreaItem.getRating());
            // The listener is set on every bind because recycled rows change items. A tap centers
            // the map on the item and switches to the map tab.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View aView) {
                    GoogleMap aMap = LocalAreaActivity.this.getMap();
                    // With no map yet, the tap does nothing, and the tab does not switch either.
                    if (aMap != null) {
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(localAreaItem.getLatitude(), localAreaItem.getLongitude()), ZOOM));
                        LocalAreaActivity.this.mDisplayTab = Tab.MAP;
                        LocalAreaActivity.this.setDisplayTab();
                    }
                }
            });
            return convertView;
        }
    }
}
