/*
 * Lists a module's exhibitors with a name search, and offers a second tab showing the module's map
 * image. Two lists are kept: mOriginalItems holds every exhibitor, sorted, and mExhibitorItems
 * holds the currently filtered ones, which the adapter displays and its filter rewrites in place.
 * The tab buttons switch the ViewFlipper between list and map and call invalidateOptionsMenu, so
 * onPrepareOptionsMenu offers search only on the list tab. Tapping a row opens
 * ExhibitorDetailActivity with that row's index in the unfiltered sorted list.
 */
package com.evrerix.conferenceconnector.ui.exhibitors;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.flurry.android.FlurryAgent;
import com.evrerix.conferenceconnector.CCApplication;
import com.evrerix.conferenceconnector.R;
import com.evrerix.conferenceconnector.db.dao.DaoManager;
import com.evrerix.conferenceconnector.db.item.ExhibitorItem;
import com.evrerix.conferenceconnector.db.item.ExhibitorModuleMeta;
import com.evrerix.conferenceconnector.ui.base.ModuleActivity;
import com.evrerix.conferenceconnector.ui.util.EditTextUtils;
import com.evrerix.conferenceconnector.util.CommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ExhibitorsActivity extends ModuleActivity implements View.OnClickListener{
  private View vBottomList;
  private View vBottomMap;
  private ViewFlipper mViewFlipper;
  /**
   * The adapter holds this same list object, so when the filter clears and refills it, the
   * ListView changes.
   */
  private List<ExhibitorItem> mExhibitorItems;
  /**
   * Unfiltered, sorted source for every search and for the indexes sent to the detail screen; it
   * is not changed after bindData.
   */
  private List<ExhibitorItem> mOriginalItems;
  private ExhibitorsAdapter mExhibitorsAdapter;

  private Tab mDisplayTab;

  private enum Tab {
    LIST, MAP
  }

  @Override protected void onCreate( final Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );

    bindViews();
    bindData();

    FlurryAgent.logEvent( "Module_Exhibitors" );
  }

  @Override protected int getLayoutView() {
    return R.layout.activity_exhibitors;
  }

  private void bindViews() {
    vBottomList = findViewById( R.id.vBottomList );
    vBottomMap = findViewById( R.id.vBottomMap );

    vBottomList.setBackgroundColor( mMainColor );
    vBottomMap.setBackgroundColor( mMainColor );

    findViewById( R.id.btnLeft ).setOnClickListener( this );
    findViewById( R.id.btnRight ).setOnClickListener( this );

    mViewFlipper = (ViewFlipper) findViewById( R.id.flipper );
    final TextView tvList = (TextView) findViewById( R.id.tvList );
    final TextView tvMap = (TextView) findViewById( R.id.tvMap );
    CommonUtil.setTextViewColor( mMainColor, new TextView[]{ tvList, tvMap } );
  }

  private void bindData() {
    final DaoManager daoManager = CCApplication.instance().dao();
    mOriginalItems = daoManager.exhibitors().getAll(mModuleId);
    Collections.sort(mOriginalItems);
    // A separate list, because the filter empties and refills the displayed list while
    // mOriginalItems must stay complete.
    mExhibitorItems = new ArrayList<>();
    mExhibitorItems.addAll(mOriginalItems);

    mExhibitorsAdapter = new ExhibitorsAdapter( this, mExhibitorItems );

    final ListView listview = (ListView) findViewById( R.id.listview );
    listview.setAdapter( mExhibitorsAdapter );
    listview.setOnItemClickListener( new AdapterView.OnItemClickListener() {
      @Override public void onItemClick( AdapterView<?> aAdapterView, View aView, int position, long id ) {
        Intent intent = new Intent( ExhibitorsActivity.this, ExhibitorDetailActivity.class );
        // Rows may be filtered, so the row position is turned into the item's index in
        // mOriginalItems, which matches the detail screen's sorted list; if a search leaves only
        // the third exhibitor, row 0 sends 2.
        intent.putExtra( "extra.item.position", mOriginalItems.indexOf( aAdapterView.getItemAtPosition( position ) ) );
        intent.putExtra( "extra.module.id", mModuleId );
        intent.putExtra( "extra.module.name", mModuleName );
        startActivity( intent );
      }
    } );

    final ImageView imageMap = (ImageView) findViewById( R.id.imgMap );
    ExhibitorModuleMeta meta = daoManager.exhibitors().getMeta(mModuleId);
    final String mapUrl = meta.getMap();
    loadImage( imageMap, mapUrl );

    // The list tab is the starting state; setDisplayTab also makes the map underline transparent,
    // undoing the colour set in bindViews.
    mDisplayTab = Tab.LIST;
    setDisplayTab();
  }

  private void setDisplayTab(){
    switch ( mDisplayTab ) {
      case LIST:
        mViewFlipper.setDisplayedChild( 0 );
        vBottomList.setBackgroundColor( mMainColor );
        vBottomMap.setBackgroundColor( getResources().getColor( android.R.color.transparent ) );
        break;
      case MAP:
        mViewFlipper.setDisplayedChild( 1 );
        vBottomMap.setBackgroundColor( mMainColor );
        vBottomList.setBackgroundColor( getResources().getColor( android.R.color.transparent ) );
        // The map tab has no search action, so an empty filter, which matches every name, brings
        // back the full list for when the user returns.
        mExhibitorsAdapter.getFilter().filter( "" );
        break;
      default:
        break;
    }
    // Makes the system call onPrepareOptionsMenu again, which adds or hides the search action for
    // the new tab.
    invalidateOptionsMenu();
  }

  @Override public void onClick( final View aView ) {
    switch ( aView.getId() ) {
      case R.id.btnLeft:
        if ( mDisplayTab != Tab.LIST ) {
          mDisplayTab = Tab.LIST;
          setDisplayTab();
        }
        break;
      case R.id.btnRight:
        if ( mDisplayTab != Tab.MAP ) {
          mDisplayTab = Tab.MAP;
          setDisplayTab();
        }
        break;
      default:
        break;
    }
  }

  /**
   * The search items are inflated only when the menu does not hold them yet, which keeps repeated
   * preparations from adding a second set; returning false on the map tab keeps the menu from
   * showing.
   */
  @Override public boolean onPrepareOptionsMenu( final Menu menu ) {
    boolean isCreated = true;
    if (mDisplayTab == Tab.LIST) {
      if (menu.findItem(R.id.action_search) == null) {
        getMenuInflater().inflate( R.menu.news_activity_actions, menu );
        setupSearchView(menu);
      }
    } else {
      isCreated = false;
    }
    return isCreated;
  }

  private SearchView setupSearchView( final Menu menu ) {
    final SearchManager searchManager = (SearchManager) getSystemService( Context.SEARCH_SERVICE );
    final SearchView searchView = (SearchView) menu.findItem( R.id.action_search ).getActionView();
    searchView.setSearchableInfo( searchManager.getSearchableInfo( getComponentName() ) );
    // Both typing and submitting filter by the current text, so results update while the user
    // types; submitting also hides the keyboard.
    searchView.setOnQueryTextListener( new SearchView.OnQueryTextListener() {
      @Override public boolean onQueryTextSubmit( String query ) {
        mExhibitorsAdapter.getFilter().filter( query.toString() );
        EditTextUtils.hideKeyboard( ExhibitorsActivity.this, searchView.getWindowToken(), null );
        return true;
      }

      @Override public boolean onQueryTextChange( String newText ) {
        mExhibitorsAdapter.getFilter().filter( newText.toString() );
        return true;
      }
    } );
    return searchView;
  }

  private class ExhibitorsAdapter extends ArrayAdapter<ExhibitorItem> implements Filterable {

    private List<ExhibitorItem> mExhibitorItems;
    private ExhibitorFilter mExhibitorFilter;

    public ExhibitorsAdapter( final Context aContext, final List<ExhibitorItem> aExhibitorItems ) {
      super( aContext, android.R.layout.simple_list_item_1, android.R.id.text1, aExhibitorItems );
      mExhibitorItems = aExhibitorItems;
    }

    @Override public View getView( int position, View convertView, ViewGroup parent ) {
      View view = super.getView( position, convertView, parent );
      // The cast holds because the root view of simple_list_item_1 is the text1 TextView itself,
      // which shows each item's toString().
      TextView textView = (TextView) view;
      textView.setTextColor( mMainColor );
      return view;
    }

    /**
     * Get the custom filter
     * @return custom filter
     */
    @Override
    public Filter getFilter() {
      if ( mExhibitorFilter == null ){
        mExhibitorFilter = new ExhibitorFilter();
      }
      return mExhibitorFilter;
    }

    class ExhibitorFilter extends Filter {

      /**
       * Runs off the main thread and always scans the full mOriginalItems rather than the current
       * results, so each query starts from all exhibitors. The match is a case-insensitive
       * substring test: the query "Tech" becomes "tech" and matches "BioTech Labs", while an empty
       * query matches every name.
       */
      @Override
      protected FilterResults performFiltering( CharSequence aCharSequence ) {

        FilterResults results = new FilterResults();
        List<ExhibitorItem> filteredArrayNames = new ArrayList<>();
        String search = aCharSequence.toString().toLowerCase(Locale.US);

        for (ExhibitorItem exhibitorItem : mOriginalItems) {

          if (exhibitorItem.getName().toLowerCase(Locale.US).contains( search ) ) {
            filteredArrayNames.add(exhibitorItem);
          }
        }

        results.count = filteredArrayNames.size();
        results.values = filteredArrayNames;

        return results;
      }

      /**
       * Called back on the main thread; it rewrites the shared displayed list in place and then
       * notifies the ListView.
       */
      @Override
      protected void publishResults(CharSequence aCharSequence, FilterResults aFilterResults) {
        mExhibitorItems.clear();
        mExhibitorItems.addAll( (List<ExhibitorItem>) aFilterResults.values);
        notifyDataSetChanged();
      }
    }
  }
}
