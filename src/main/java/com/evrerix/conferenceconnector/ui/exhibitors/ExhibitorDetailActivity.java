/*
 * Shows one exhibitor of a module at a time and lets the user step to the neighbouring ones.
 * onCreate must run bindViews before bindData, because bindViews (through updateConferenceColor)
 * assigns mTvBio, which bindMetaData and bindBio write to. bindData loads and sorts the module's
 * exhibitors, then shows the one at the position passed by the list screen. The navigation buttons
 * move mPosition and rebind, and the image, bio, booth and button state all come from
 * mExhibitorItems.get(mPosition).
 */
package com.evrerix.conferenceconnector.ui.exhibitors;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evrerix.conferenceconnector.CCApplication;
import com.evrerix.conferenceconnector.R;
import com.evrerix.conferenceconnector.db.item.ExhibitorItem;
import com.evrerix.conferenceconnector.db.item.ExhibitorModuleMeta;
import com.evrerix.conferenceconnector.ui.base.ModuleActivity;
import com.evrerix.conferenceconnector.ui.base.OnSingleClickListener;
import com.evrerix.conferenceconnector.ui.speaker.SpeakerImageDialog;
import com.evrerix.conferenceconnector.ui.util.ActionUtil;
import com.evrerix.conferenceconnector.ui.widget.NavigationPanel;
import com.evrerix.conferenceconnector.util.CommonUtil;

import java.util.Collections;
import java.util.List;

public class ExhibitorDetailActivity extends ModuleActivity {

  private NavigationPanel mNavigationPanel;
  private ScrollView      mScrollView;
  private TextView        mTvName;
  private TextView        mTvDetail;
  private TextView        mTvBioDetail;
  private TextView        mTvBio;
  private TextView        mTvBooth;
  private ImageView       mImgIcon;
  /**
   * Sorted the same way as the list screen's unfiltered list, so an index sent from there names
   * the same exhibitor here.
   */
  private List<ExhibitorItem> mExhibitorItems;

  /**
   * Index into mExhibitorItems of the exhibitor on screen, or -1 when no position was passed.
   */
  private int mPosition;

  @Override protected void onCreate( final Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );

    bindViews();
    bindData();
  }

  @Override protected int getLayoutView() {
    return R.layout.activity_exhibitors_detail;
  }

  private void bindViews(){
    mTvName = (TextView) findViewById( R.id.tvName );
    mTvDetail = (TextView) findViewById( R.id.tvDetail );
    mTvBioDetail = (TextView) findViewById( R.id.tvBioDetail );
    mTvBooth = (TextView) findViewById( R.id.tvBooth );
    mImgIcon = (ImageView) findViewById( R.id.imgIcon );
    mScrollView = (ScrollView)findViewById( R.id.scrollView );
    mNavigationPanel = (NavigationPanel) findViewById( R.id.lNav );

    // The icon is visible only when the current item has a non-empty image URL, so the dialog gets
    // the URL of the exhibitor on screen.
    mImgIcon.setOnClickListener( new OnSingleClickListener() {
      @Override public void onSingleClick( final View v ) {

        SpeakerImageDialog.showDialog(
            ExhibitorDetailActivity.this.getFragmentManager(), mExhibitorItems.get( mPosition ).getImage() );
      }
    } );

    mNavigationPanel.setOnNavigateButtonClick( new NavigationPanel.OnNavigateButtonClick() {
      @Override public void onNext() {
        // Stops at the ends of the list; with 5 items, next from index 4 does nothing, and
        // checkTabBtnState has already disabled that button.
        if ( mPosition < mExhibitorItems.size() - 1 ) {
          mPosition++;
          bindData( mExhibitorItems.get( ExhibitorDetailActivity.this.mPosition ) );
        }
      }

      @Override public void onPrevious() {
        if ( mPosition > 0 ) {
          mPosition--;
          bindData( mExhibitorItems.get( ExhibitorDetailActivity.this.mPosition ) );
        }
      }
    } );
    // Runs after the other views are found because it assigns mTvBio, which the later bindData
    // calls need.
    updateConferenceColor();
  }

  private void updateConferenceColor(){
    mTvBio = (TextView) findViewById( R.id.tvBio );
    CommonUtil.setTextViewColor( mMainColor, new TextView[]{ mTvName, mTvBio, mTvBooth } );
    CommonUtil.updateDrawableColor( this, R.drawable.ic_action_previous_item, mMainColor );
    CommonUtil.updateDrawableColor( this, R.drawable.ic_action_next_item, mMainColor );
    mNavigationPanel.setTextColor( mMainColor );
  }

  /**
   * Fills every section for one exhibitor; the scroll reset makes each newly shown entry start at
   * its top instead of keeping the previous offset.
   */
  private void bindData( final ExhibitorItem aExhibitorItem ) {
    mTvName.setText( aExhibitorItem.getName() );
    bindBio( aExhibitorItem.getBio() );
    bindBooth( aExhibitorItem.getBoothNumber() );
    bindImageView( aExhibitorItem.getImage() );
    checkTabBtnState();
    mScrollView.scrollTo( 0, 0 );
  }

  /**
   * The heading, the text and the viewBio view are shown or hidden together, so an exhibitor
   * without a bio leaves no empty heading.
   */
  private void bindBio( final String aBio ){
    if ( !ActionUtil.isEmpty( aBio ) ) {
      mTvBioDetail.setText( aBio );
      mTvBio.setVisibility( View.VISIBLE );
      mTvBioDetail.setVisibility( View.VISIBLE );
      findViewById( R.id.viewBio ).setVisibility( View.VISIBLE );
    } else {
      findViewById( R.id.viewBio ).setVisibility( View.GONE );
      mTvBio.setVisibility( View.GONE );
      mTvBioDetail.setVisibility( View.GONE );
    }
  }

  private void bindBooth( final String aBooth ) {
    if ( !ActionUtil.isEmpty( aBooth ) ) {
      mTvDetail.setText( aBooth );
      mTvBooth.setVisibility( View.VISIBLE );
      mTvDetail.setVisibility( View.VISIBLE );
      findViewById( R.id.viewBooth ).setVisibility( View.VISIBLE );
    } else {
      findViewById( R.id.viewBooth ).setVisibility( View.GONE );
      mTvBooth.setVisibility( View.GONE );
      mTvDetail.setVisibility( View.GONE );
    }
  }

  private void bindImageView( final String aUrl ){
    if ( ActionUtil.isEmpty( aUrl ) ) {
      mImgIcon.setVisibility( View.GONE );
    } else {
      mImgIcon.setVisibility( View.VISIBLE );
      loadImage( mImgIcon, aUrl );
    }
  }

  /**
   * Replaces the layout's default bio and booth headings with the module's own titles, keeping the
   * defaults when there is no meta row or a title is empty.
   */
  private void bindMetaData( final long aModuleId ){
    final ExhibitorModuleMeta exhibitorModuleMeta = mDaoManager.exhibitors().getMeta( aModuleId );
    if ( exhibitorModuleMeta != null ) {
      if ( !ActionUtil.isEmpty( exhibitorModuleMeta.getBioTitle() ) ) {
        mTvBio.setText( exhibitorModuleMeta.getBioTitle() );
      }
      if ( !ActionUtil.isEmpty( exhibitorModuleMeta.getBoothnumberTitle() ) ) {
        mTvBooth.setText( exhibitorModuleMeta.getBoothnumberTitle() );
      }
    }
  }

  /**
   * The sort must match the one in the list screen, because the passed position is an index into
   * that sorted list.
   */
  private void bindData() {
    mExhibitorItems = CCApplication.instance().dao().exhibitors().getAll(mModuleId);
    bindMetaData(mModuleId);
    Collections.sort(mExhibitorItems);
    // -1 means no item was passed in
    mPosition = getIntent().getIntExtra("extra.item.position", -1);
    if ( mPosition != -1 ) {
      bindData( mExhibitorItems.get( mPosition ) );
    }
  }

  /**
   * With a single exhibitor, index 0 is both first and last, so both buttons are disabled.
   */
  private void checkTabBtnState(){
    mNavigationPanel.setPreviousDisable( mPosition == 0 );
    mNavigationPanel.setNextDisable( mPosition == mExhibitorItems.size() - 1 );
  }
}
