/*
 * Shows the dashboard for the logged-in conference. It has a paged grid of module tiles, a header
 * panel that rotates between a countdown, the conference details and banner images, an optional
 * next-event panel, and a side drawer with refresh, logout, privacy and push-notification
 * controls. onCreate loads the conference and its active modules from the DAO layer and binds the
 * views. The pager adapter is built only once the pager reports its measured size. onResume asks
 * the server for changes: it either offers a full reload through LoadingActivity or fetches
 * updates and discussions incrementally and rebuilds the pager. mActiveModules is shared by the
 * broadcast receiver, the update checks and the adapter, which sorts it in place. Runnables posted
 * to one Handler drive the banner rotation and the per-second countdown.
 */
package com.evrerix.conferenceconnector.ui;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.artifex.mupdf.AsyncTask;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.evrerix.conferenceconnector.CCApplication;
import com.evrerix.conferenceconnector.CCCommonApplication;
import com.evrerix.conferenceconnector.PhoneConferenceSync;
import com.evrerix.conferenceconnector.R;
import com.evrerix.conferenceconnector.api.listener.SimpleResponseListener;
import com.evrerix.conferenceconnector.api.request.RequestFactory;
import com.evrerix.conferenceconnector.api.request.conference.GetDiscussionsListRequest;
import com.evrerix.conferenceconnector.api.request.conference.UpdatedPostListRequest;
import com.evrerix.conferenceconnector.api.request.door.DeleteDeviceTokenRequest;
import com.evrerix.conferenceconnector.api.response.BaseResponse;
import com.evrerix.conferenceconnector.api.response.DiscussionListResponse;
import com.evrerix.conferenceconnector.api.response.UpdatedPostListResponse;
import com.evrerix.conferenceconnector.config.AppConfig;
import com.evrerix.conferenceconnector.db.ConferenceInfo;
import com.evrerix.conferenceconnector.db.EModuleType;
import com.evrerix.conferenceconnector.db.ModuleInfo;
import com.evrerix.conferenceconnector.db.dao.DaoManager;
import com.evrerix.conferenceconnector.db.dao.LastUpdateDao;
import com.evrerix.conferenceconnector.db.item.ScheduleEventItem;
import com.evrerix.conferenceconnector.db.item.UrlButtonItem;
import com.evrerix.conferenceconnector.gcm.GcmRegistrar;
import com.evrerix.conferenceconnector.sync.ConferenceSync;
import com.evrerix.conferenceconnector.ui.about.AboutActivity;
import com.evrerix.conferenceconnector.ui.assets.ResourceFolderActivity;
import com.evrerix.conferenceconnector.ui.assets.ResourcesActivity;
import com.evrerix.conferenceconnector.ui.base.ActionBarBaseActivity;
import com.evrerix.conferenceconnector.ui.base.DefaultResponseListener;
import com.evrerix.conferenceconnector.ui.base.OnSingleClickListener;
import com.evrerix.conferenceconnector.ui.discussion.DiscussionsActivity;
import com.evrerix.conferenceconnector.ui.event.AgendaActivity;
import com.evrerix.conferenceconnector.ui.event.EventDetailActivity;
import com.evrerix.conferenceconnector.ui.event.EventsActivity;
import com.evrerix.conferenceconnector.ui.exhibitors.ExhibitorsActivity;
import com.evrerix.conferenceconnector.ui.localArea.LocalAreaActivity;
import com.evrerix.conferenceconnector.ui.news.NewsActivity;
import com.evrerix.conferenceconnector.ui.speaker.SpeakersActivity;
import com.evrerix.conferenceconnector.ui.update.UpdatesActivity;
import com.evrerix.conferenceconnector.ui.util.AlertUtil;
import com.evrerix.conferenceconnector.ui.util.GuestAlert;
import com.evrerix.conferenceconnector.ui.util.SignInUtil;
import com.evrerix.conferenceconnector.ui.widget.CustomViewPager;
import com.evrerix.conferenceconnector.ui.widget.ModuleView;
import com.evrerix.conferenceconnector.ui.widget.QustomDialogBuilder;
import com.evrerix.conferenceconnector.ui.widget.TimeCounterView;
import com.evrerix.conferenceconnector.util.CommonUtil;
import com.evrerix.conferenceconnector.util.DateUtils;
import com.evrerix.conferenceconnector.util.SyncUtil;
import com.viewpagerindicator.LinePageIndicator;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

public class HomeActivity extends ActionBarBaseActivity {

	/**
	 * Child positions inside the pnlConferenceInfo ViewFlipper, passed to setDisplayedChild, so
	 * they must follow the order of the children in the layout.
	 */
	private final static int VIEW_COUNTDOWN = 0;
	private final static int VIEW_CONF_INFO = 1;
	private final static int VIEW_BANNER = 2;

	/**
	 * Modules shown as tiles, filled in onCreate and refilled by mReceiver. Every new
	 * ModuleAdapter sorts this list in place, and getModule reads it by page and index.
	 */
	private List<ModuleInfo> mActiveModules = new ArrayList<ModuleInfo>();

	private DrawerLayout mDrawerPanel;
	private ActionBarDrawerToggle mDrawerToggle;

	private TimeCounterView mSecCountText;
	private TimeCounterView mMinCountText;
	private TimeCounterView mHourCountText;
	private TimeCounterView mDayCountText;
	private ViewFlipper mPnlConferenceInfo;
	private ImageView mBannerView;

	private CustomViewPager mViewPager;

	protected ConferenceInfo mConferenceInfo;
	protected DaoManager mDaoManager;

	/**
	 * Filled in onCreate after bindViews has run, so it is still null if anything reads it
	 * earlier; onResume checks for null before starting the rotation.
	 */
	private List<String> mBannerUrls;
	/**
	 * -1 means the next mBannerRun tick shows the countdown or conference info instead of a
	 * banner; 0 to size-1 index mBannerUrls.
	 */
	private int mCurrentBanner = -1;
	/**
	 * Both dashboard runnables are posted to this Handler, and both touch views directly.
	 */
	private Handler mHandler = new Handler();

	// Reloads the active modules when a data refresh is broadcast
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		// Called when the BroadcastReceiver gets an Intent it's registered to
		// receive
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads with the same DAO query used in onCreate, replacing the list contents
			// instead of the list object, so the adapter keeps seeing the same instance.
			mActiveModules.clear();
			mActiveModules.addAll(mDaoManager.modules().getModules(mConferenceInfo.getCode(), true));

			// The pager only shows the new list after a new adapter is built, which also sorts it
			// again.
			refreshModules();
		}
	};

	/**
	 * Tile size in pixels, computed in setupViewPager from the measured pager and applied to each
	 * ModuleView when a page is inflated; it stays 0 until the pager has been measured.
	 */
	private int mModuleHeight = 0;
	private int mModuleWidth = 0;

	/**
	 * One listener serves the three drawer buttons and dispatches on the view id.
	 */
	private OnSingleClickListener mClickListener = new OnSingleClickListener() {

		@Override
		public void onSingleClick(View v) {
			switch (v.getId()) {
			case R.id.btnLogout:
				doLogout();
				break;
			case R.id.btnRefresh:
				if (CommonUtil.isOnline(HomeActivity.this)) {
					mDrawerPanel.closeDrawer(Gravity.LEFT);
					showLoadingDialog("Loading");
					// The loading dialog is dismissed whatever the outcome. When updates are
					// found, refreshData reloads at once; unlike the onResume path, the user is
					// not asked first.
					SyncUtil.checkUpdates(mConferenceInfo.getCode(), HomeActivity.this, new SyncUtil.CheckUpdatesCallback() {
						@Override
						public void onComplete(String aConferenceCode, boolean aUpdatesAvailable, ArrayList<String> aPageIdList) {
							HomeActivity.this.dismissLoadingDialog();
							if (aUpdatesAvailable) {
								refreshData(aPageIdList);
							}
						}
					}, true);
				} else {
					// Offline, nothing is requested and only the network error alert is shown.
					AlertUtil.showNetworkErrorAlert(HomeActivity.this, AppConfig.getMainColor(HomeActivity.this));
				}
				break;
			case R.id.btnPrivacy:
				mDrawerPanel.closeDrawer(Gravity.LEFT);
				Intent intent = new Intent();
				intent.putExtra("extra.module.name", getString(R.string.privacy_policy));
				intent.setClass(HomeActivity.this, PrivacyPolicyActivity.class);
				startActivity(intent);
				break;
			}
		}
	};

	/**
	 * Rebuilds the adapter with the same tiles-per-page count and returns to the same page index.
	 * Before setupViewPager has run, getAdapter returns null and the call throws; the catch turns
	 * that case into a no-op, so the receiver and update callbacks can call this at any time.
	 */
	private void refreshModules() {
		try {
			int currentItem = mViewPager.getCurrentItem();
			int itemsOnPage = ((ModuleAdapter) mViewPager.getAdapter()).getNumberOfItemOnPage();
			// The adapter constructor also sorts mActiveModules again.
			mViewPager.setAdapter(new ModuleAdapter(itemsOnPage));
			mViewPager.setCurrentItem(currentItem);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String conferenceCode = AppConfig.getLoggedConferenceCode(this);

		// An empty stored code means no conference is logged in, so the dashboard is never built.
		if (TextUtils.isEmpty(conferenceCode)) {
			gotoLoginConferenceActivity();
		} else {
			setContentView(R.layout.activity_home);

			mDaoManager = CCApplication.instance().dao();
			mConferenceInfo = mDaoManager.conferences().get(conferenceCode);

			// if conference not exist in DB, goto login
			if (mConferenceInfo == null) {
				gotoLoginConferenceActivity();
			}
			// When the conference row is missing, this logs out and finishes; the return below
			// then stops setup before anything reads mConferenceInfo.
			checkConferenceInfo();
			if (mConferenceInfo == null) {
				return;
			}
			mActiveModules.addAll(mDaoManager.modules().getModules(mConferenceInfo.getCode(), true));

			bindViews();

			// Registered only when the dashboard is built, and unregistered in onDestroy.
			LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter("data.refresh"));

			if (getIntent() != null) {
				// A launch from a push notification carries the item ids as extras and opens the
				// item straight away.
				processPushData(getIntent());
			}

			mBannerUrls = new ArrayList<String>(AppConfig.getBanners(this));
		}

	}

	private void gotoLoginConferenceActivity() {
		Intent intent = new Intent(this, LoginConferenceActivity.class);
		startActivity(intent);
		this.finish();
	}

	/**
	 * Opens the item named by push extras. pageID must parse as a number, otherwise the intent is
	 * ignored. updateID is checked before postID, so if both are present the update is opened.
	 * Opening an update also needs a logged-in conference code to look up the module name.
	 */
	private void processPushData(Intent aIntent) {
		// If is push notification, goto update or discussion details
		if (aIntent != null && aIntent.getExtras() != null) {
			Bundle extras = aIntent.getExtras();

			String pageId = extras.getString("pageID");
			if (!TextUtils.isEmpty(pageId)) {
				long pageIdNumber;

				try {
					pageIdNumber = Long.valueOf(pageId);
				} catch (Exception e) {
					return;
				}

				if (extras.containsKey("updateID")) {
					long updateId = Long.valueOf(extras.getString("updateID"));

					String conferenceCode = AppConfig.getLoggedConferenceCode(this);

					if (!TextUtils.isEmpty(conferenceCode)) {
						ModuleInfo moduleInfo = mDaoManager.modules().getModule(conferenceCode, pageIdNumber);
						UpdatesActivity.openUpdateItem(this, pageIdNumber, moduleInfo.getModuleName(), updateId);
					}
				} else if (extras.containsKey("postID")) {
					long postId = Long.valueOf(extras.getString("postID"));

					DiscussionsActivity.openDiscussionItem(this, pageIdNumber, postId);
				}
			}
		}
	}

	/**
	 * Logs out and returns to login when no conference row was found for the stored code;
	 * otherwise does nothing.
	 */
	private void checkConferenceInfo() {
		if (mConferenceInfo == null) {
			// no conference info: logout and go back to login
			AppConfig.doLogout(CCApplication.instance());

			startActivity(new Intent(this, LoginConferenceActivity.class));
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// refresh once.
		checkUpdate();
		// Refreshes mConferenceInfo asynchronously, so the flag reads below use the values loaded
		// before this call.
		checkConferenceUpdate();

		// The next-event panel is worked out again on each resume, so a finished event is replaced
		// when the user comes back.
		if (mConferenceInfo.isShowNextEventUIOnDashboard()) {
			getNextEvent();
		}

		if (mConferenceInfo.isShowCountdownOnDashboard()) {
			// The countdown runnable posts itself again every second until the start date has
			// passed.
			mHandler.post(mCheckRemainingDayRun);
		} else {
			mPnlConferenceInfo.setDisplayedChild(VIEW_CONF_INFO);
		}

		if (mBannerUrls != null && mBannerUrls.size() > 0) {
			// Restarting at -1 makes each resumed rotation begin with the countdown or info panel.
			mCurrentBanner = -1;
			mHandler.post(mBannerRun);
		}

		// Rebuilding on resume refreshes the unread badges after returning from a module screen.
		refreshModules();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only the banner rotation stops here; the countdown runnable is removed only in
		// onDestroy.
		mHandler.removeCallbacks(mBannerRun);
	}

	/**
	 * For each UPDATES or DISCUSSION module, asks the server for items changed since the stored
	 * last-update date, merges the result into the database with ConferenceSync and stores the
	 * server timestamp. It then rebuilds the pager so badge counts change. Other module types are
	 * skipped, and each module's request is sent on its own.
	 */
	private void checkUpdatesAndDiscussions() {
		final CCCommonApplication app = (CCCommonApplication) getApplicationContext();
		final LastUpdateDao lastUpdates = app.dao().lastUpdated();

		for (final ModuleInfo m : mActiveModules) {
			if (m.getType() == EModuleType.UPDATES) {
				final Date lastUpdated = lastUpdates.getLastUpdated(mConferenceInfo.getCode(), m.getModuleId());

				UpdatedPostListRequest request = RequestFactory.create(this, app.urlConfig(), UpdatedPostListRequest.class);
				request.setPageId(m.getPageId());
				request.setUpdated(lastUpdated);

				send(request, new SimpleResponseListener<UpdatedPostListResponse>() {
					@Override
					public void onSuccess(UpdatedPostListResponse aResult) {
						try {
							ConferenceSync.proceedUpdatesResponse(app.dao().updates(), m.getModuleId(), aResult.getResult());
							// This line is skipped when merging throws ParseException, so the
							// timestamp is not moved forward and the next check asks for the same
							// range again.
							lastUpdates.setLastUpdated(mConferenceInfo.getCode(), m.getPageId(), aResult.getResult().timestamp);
							refreshModules();
						} catch (ParseException e) {
							e.printStackTrace();
						}

					}
				});
			} else if (m.getType() == EModuleType.DISCUSSION) {
				final GetDiscussionsListRequest request = RequestFactory.create(this, app.urlConfig(), GetDiscussionsListRequest.class);
				request.setPageId(m.getPageId());
				request.setUpdated(lastUpdates.getLastUpdated(mConferenceInfo.getCode(), m.getModuleId()));

				send(request, new SimpleResponseListener<DiscussionListResponse>() {

					@Override
					public void onSuccess(DiscussionListResponse aResult) {
						try {
							ConferenceSync.proceedDiscussionsResponse(app.dao().discussions(), m.getModuleId(), aResult.getResult());
							lastUpdates.setLastUpdated(mConferenceInfo.getCode(), m.getPageId(), aResult.getResult().timestamp);
							refreshModules();
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		processPushData(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		mHandler.removeCallbacks(mCheckRemainingDayRun);

		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
	}

	/**
	 * When the server reports updates, the user is asked whether to reload everything; otherwise
	 * only the incremental update and discussion check runs.
	 */
	private void checkUpdate() {
		SyncUtil.checkUpdates(mConferenceInfo.getCode(), this, new SyncUtil.CheckUpdatesCallback() {
			@Override
			public void onComplete(String aConferenceCode, final boolean aUpdatesAvailable, final ArrayList<String> aPageIdList) {
				if (aUpdatesAvailable) {
					showUpdateDialog(aPageIdList);
				} else {
					checkUpdatesAndDiscussions();
				}
			}
		}, false);
	}

	/**
	 * Refreshes the conference info and alerts a guest user when guest access has been disabled.
	 */
	private void checkConferenceUpdate() {
		SignInUtil.updateConferenceInfo(this, AppConfig.getLoggedConferenceCode(this), new SignInUtil.CheckConferenceInfoCallback() {

			@Override
			public void onComplete(String aConferenceCode, boolean aIsAllowGuest) {
				// Re-reads the conference row that updateConferenceInfo refreshed, so later flag
				// checks and the guest check in the module listener see current values.
				mConferenceInfo = mDaoManager.conferences().get(aConferenceCode);
				if (!aIsAllowGuest && SignInUtil.isGuest(HomeActivity.this)) {
					showGuestDisableAlert();
				}
			}
		});
	}

	/**
	 * The message depends on whether the conference allows registration: if it does, the guest is
	 * told to join; otherwise that guest access is simply off.
	 */
	private void showGuestDisableAlert() {
		GuestAlert.showOffGuestAlert(HomeActivity.this, R.string.error, CCApplication.instance().dao().conferences()
				.get(AppConfig.getLoggedConferenceCode(this)).isRegistrationAllowed() ? R.string.guest_not_allow_join : R.string.guest_not_allow);
	}

	/**
	 * Shows the last-update date and asks to reload. No stores the cancel flag in AppConfig and
	 * falls back to the incremental check; Yes starts a full reload, which finishes this activity.
	 */
	private void showUpdateDialog(final ArrayList<String> aPageIdList) {
		Date date = getLastUpdate();
		AlertDialog.Builder builder = new QustomDialogBuilder(this).setTitle(getText(R.string.updates)).setMainColor(AppConfig.getMainColor(this))
				.setSmallMessage(getString(R.string.update_detail, DateUtils.getLastUpdateDisplayFormat(date))).setMessage(getText(R.string.update_question))
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface aDialogInterface, int which) {
						aDialogInterface.dismiss();
						AppConfig.setCancelUpdate(HomeActivity.this, true);
						checkUpdatesAndDiscussions();
					}
				}).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface aDialogInterface, int which) {
						refreshData(aPageIdList);
					}
				});

		builder.show();
	}

	/**
	 * Advances one slot every 10 seconds through -1 (countdown or info) and then each banner in
	 * turn. With two banners: -1 shows the panel and moves to 0, then banner 0 and moves to 1,
	 * then banner 1 and moves to 2, which wraps to -1, a 30-second cycle.
	 */
	private Runnable mBannerRun = new Runnable() {
		@Override
		public void run() {
			if (mCurrentBanner == -1) {
				// The countdown is shown only while it is enabled and the start date is still
				// ahead; otherwise the conference details are shown.
				if (mConferenceInfo.isShowCountdownOnDashboard() && mConferenceInfo.getStartDate().getTime() > System.currentTimeMillis()) {
					mPnlConferenceInfo.setDisplayedChild(VIEW_COUNTDOWN);
				} else {
					mPnlConferenceInfo.setDisplayedChild(VIEW_CONF_INFO);
				}
			} else {
				// Disk and memory caching mean later cycles do not download the same banner again.
				ImageLoader.getInstance().displayImage(mBannerUrls.get(mCurrentBanner), mBannerView, new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true).build());

				mPnlConferenceInfo.setDisplayedChild(VIEW_BANNER);
			}

			mCurrentBanner++;

			if (mCurrentBanner >= mBannerUrls.size()) {
				mCurrentBanner = -1;
			}

			mHandler.postDelayed(this, 10000);
		}
	};

	/**
	 * Updates the four counter views every second until the conference starts, then shows the
	 * conference details and stops posting itself. While banners exist it only updates the
	 * counters and leaves the choice of flipper child to mBannerRun.
	 */
	private Runnable mCheckRemainingDayRun = new Runnable() {
		@Override
		public void run() {
			if (mConferenceInfo != null) {
				if (mConferenceInfo.getStartDate().getTime() < System.currentTimeMillis()) {
					mPnlConferenceInfo.setDisplayedChild(VIEW_CONF_INFO);
				} else {
					if (mBannerUrls.isEmpty()) {
						mPnlConferenceInfo.setDisplayedChild(VIEW_COUNTDOWN);
					}

					long timeDiff = mConferenceInfo.getStartDate().getTime() - System.currentTimeMillis();

					// For timeDiff 90061000 ms: sec = 90061 % 60 = 1, min = 1501 % 60 = 1, day =
					// 1, hour = 25 - 24 = 1, that is 1 day 01:01:01.
					long sec = timeDiff / 1000 % 60;
					long min = timeDiff / (60 * 1000) % 60;
					long day = timeDiff / (24 * 60 * 60 * 1000);
					long hour = timeDiff / (60 * 60 * 1000) - day * 24;

					mSecCountText.setCount(sec);
					mMinCountText.setCount(min);
					mHourCountText.setCount(hour);
					mDayCountText.setCount(day);

					mHandler.postDelayed(mCheckRemainingDayRun, 1000);
				}
			}
		}
	};

	/**
	 * Picks the agenda event that has not yet ended and whose start is closest to now, either
	 * before or after. At 10:00, an event running 9:30–10:30 (30 minutes away) loses to one
	 * starting at 10:10 (10 minutes away). Because the test is strict, the first event in the list
	 * wins a tie.
	 */
	private void getNextEvent() {
		List<ScheduleEventItem> events = mDaoManager.scheduleEvents().getAgendaEvents();

		long now = System.currentTimeMillis();
		long minDiff = now;

		ScheduleEventItem nextEvent = null;

		for (ScheduleEventItem event : events) {
			if (event.getEndTime().getTime() > now) {
				if (Math.abs(event.getStartTime().getTime() - now) < minDiff) {
					minDiff = Math.abs(now - event.getStartTime().getTime());
					nextEvent = event;
				}
			}
		}

		View v = findViewById(R.id.pnlNextEvent);
		if (nextEvent != null) {
			v.setVisibility(View.VISIBLE);

			// The tag carries the event into the click listener, so the listener always opens the
			// event shown at the last refresh.
			v.setTag(nextEvent);

			TextView tvEventName = (TextView) findViewById(R.id.tvNextEventName);
			tvEventName.setText(nextEvent.getName());
			tvEventName.setTextColor(AppConfig.getMainColor(this));

			TextView tvEventTime = (TextView) findViewById(R.id.tvNextEventTime);
			tvEventTime.setText(DateUtils.formatEventDate(nextEvent.getStartTime(), nextEvent.getEndTime()));

			v.setOnClickListener(new OnSingleClickListener() {

				@Override
				public void onSingleClick(View v) {
					ScheduleEventItem event = (ScheduleEventItem) v.getTag();

					Intent intent = new Intent(HomeActivity.this, EventDetailActivity.class);
					intent.putExtra("extra.module.id", event.getModuleId());
					intent.putExtra("extra.event.id", event.getEventId());

					startActivity(intent);
				}
			});
		} else {
			// INVISIBLE keeps the panel's space in the layout; GONE is used only when the feature
			// is off, in bindViews.
			v.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected CharSequence getScreenTitle() {
		return "";
	}

	@Override
	protected boolean showHomeAsUp() {
		return true;
	}

	@Override
	protected boolean showLogoOnActionbar() {
		return true;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Syncs the drawer indicator with the drawer's restored open or closed state.
		mDrawerToggle.syncState();
	}

	/**
	 * Returns true for every item, so no menu selection reaches the default handling; the drawer
	 * opens or closes only when the toggle claims the item.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			if (mDrawerPanel.isDrawerOpen(Gravity.LEFT)) {
				mDrawerPanel.closeDrawer(Gravity.LEFT);
			} else {
				mDrawerPanel.openDrawer(Gravity.LEFT);
			}
		}

		return true;
	}

	/**
	 * Builds the static parts of the dashboard: the tiled background image (applied asynchronously
	 * once it has loaded), drawer colours and buttons, the push switch, the counter views and the
	 * pager. The pager adapter itself waits for the measure callback.
	 */
	private void bindViews() {
		if (!TextUtils.isEmpty(AppConfig.getBackground(this))) {
			loadImage(AppConfig.getBackground(this), new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					View v = findViewById(R.id.pnlDashboard);

					BitmapDrawable d = new BitmapDrawable(loadedImage);
					d.setTileModeX(Shader.TileMode.REPEAT);
					d.setTileModeY(Shader.TileMode.REPEAT);
					v.setBackgroundDrawable(d);
				}
			});

		}

		setupAppInfo();

		TextView tvConfAddress = (TextView) findViewById(R.id.tvConfAddress);
		TextView tvConfName = (TextView) findViewById(R.id.tvConfName);

		tvConfName.setText(mConferenceInfo.getName());

		// The address text is hidden entirely unless the conference enables the start/end dates
		// line.
		if (mConferenceInfo.isShowStartEndDatesOnDashboard()) {
			tvConfAddress.setText(CommonUtil.getConferenceAddress(mConferenceInfo));
		} else {
			tvConfAddress.setVisibility(View.GONE);
		}

		int mainColor = AppConfig.getMainColor(this);

		mPnlConferenceInfo = (ViewFlipper) findViewById(R.id.pnlConferenceInfo);
		mPnlConferenceInfo.setBackgroundColor(mainColor);

		Drawable d = getResources().getDrawable(R.drawable.ic_drawer);
		d.setColorFilter(mainColor, PorterDuff.Mode.SRC_IN);

		mDrawerPanel = (DrawerLayout) findViewById(R.id.pnlDrawer);
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerPanel, R.drawable.ic_drawer, R.string.open, R.string.close);
		mDrawerPanel.setDrawerListener(mDrawerToggle);

		getActionBar().setHomeButtonEnabled(true);

		TextView tvMenu = (TextView) findViewById(R.id.tvMenu);
		TextView tvAboutCC = (TextView) findViewById(R.id.tvAbout);

		CommonUtil.setTextViewColor(AppConfig.getMainColor(this), tvMenu, tvAboutCC);

		View v = findViewById(R.id.menuLineBreak);

		v.setBackgroundColor(mainColor);

		findViewById(R.id.btnLogout).setOnClickListener(mClickListener);
		findViewById(R.id.btnRefresh).setOnClickListener(mClickListener);
		findViewById(R.id.btnPrivacy).setOnClickListener(mClickListener);

		final Switch notificationSwitch = (Switch) findViewById(R.id.switchNotification);
		notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (CommonUtil.isOnline(getApplication())) {
					if (isChecked) {
						registerPush();
					} else {
						unregisterPush();
					}
				} else {
					// Offline, the switch is flipped back with the listener detached, so the
					// revert does not register or unregister push; the listener is then attached
					// again.
					notificationSwitch.setOnCheckedChangeListener(null);
					notificationSwitch.setChecked(!isChecked);
					AlertUtil.showNetworkErrorAlert(HomeActivity.this, AppConfig.getMainColor(getApplication()));
					notificationSwitch.setOnCheckedChangeListener(this);
				}
			}
		});
		// This is set after the listener is attached, so if the stored state differs from the
		// switch's current state the listener fires and registers or unregisters push.
		notificationSwitch.setChecked(AppConfig.isPushOn(this));

		if (!mConferenceInfo.isShowNextEventUIOnDashboard()) {
			findViewById(R.id.pnlNextEvent).setVisibility(View.GONE);
		}

		mSecCountText = (TimeCounterView) findViewById(R.id.tcvSecond);
		mMinCountText = (TimeCounterView) findViewById(R.id.tcvMin);
		mHourCountText = (TimeCounterView) findViewById(R.id.tcvHour);
		mDayCountText = (TimeCounterView) findViewById(R.id.tcvDay);

		mViewPager = (CustomViewPager) findViewById(R.id.vpHomeModules);
		// Tile sizes depend on the pager's measured size, so the adapter is built only from this
		// callback.
		mViewPager.setViewMeasureListener(new CustomViewPager.ViewMeasureListener() {
			@Override
			public void onViewMeasured(View v) {
				setupViewPager();
			}
		});

		mBannerView = (ImageView) findViewById(R.id.ivBanner);
	}

	/**
	 * The stored push flag is set as soon as the registration service is started, without waiting
	 * for it to succeed.
	 */
	private void registerPush() {
		Intent intent = new Intent(getApplication(), GcmRegistrar.class);
		startService(intent);

		AppConfig.setPushState(this, true);
	}

	/**
	 * Sends the stored device token (empty string when none is stored) for deletion. The push flag
	 * is cleared right away rather than in the response, and the loading dialog closes before any
	 * result is handled.
	 */
	private void unregisterPush() {
		showLoadingDialog();

		DeleteDeviceTokenRequest request = RequestFactory.create(getApplicationContext(), CCApplication.instance().urlConfig(), DeleteDeviceTokenRequest.class);
		request.setDeviceToken(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("gcm.id", ""));
		send(request, new DefaultResponseListener<BaseResponse>(this) {
			@Override
			public void onBeforeResult() {
				dismissLoadingDialog();
			}

			@Override
			public void onSuccess(BaseResponse aResult) {
				Log.v("com.evrerix.conferenceconnector.gcm", "unregister " + aResult.toString());
			}
		});

		AppConfig.setPushState(this, false);
	}

	/**
	 * Uses 12 tiles (3 rows of 4) when the next-event panel takes space, otherwise 16 (4 rows).
	 * With a 600 px tall, 480 px wide pager and an 8 dp margin of 16 px, each tile is (600-32)/3 =
	 * 189 px tall and (480-32)/4 = 112 px wide.
	 */
	private void setupViewPager() {
		int numberModule = 0;
		if (mConferenceInfo.isShowNextEventUIOnDashboard()) {
			numberModule = 12;
		} else {
			numberModule = 16;
		}

		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, getResources().getDisplayMetrics());
		mModuleHeight = (mViewPager.getHeight() - margin * 2) / (numberModule / 4);
		mModuleWidth = (mViewPager.getWidth() - margin * 2) / 4;

		mViewPager.setAdapter(new ModuleAdapter(numberModule));
		LinePageIndicator indicator = (LinePageIndicator) findViewById(R.id.lpiModules);
		// The line indicator follows the pager's pages and is coloured with the conference main
		// colour.
		indicator.setViewPager(mViewPager);
		indicator.setSelectedColor(AppConfig.getMainColor(this));
	}

	private void setupAppInfo() {
		TextView tvAppVersion = (TextView) findViewById(R.id.tvAppVersion);

		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			// If the package lookup fails, the version text is left as the layout default.
			tvAppVersion.setText(getString(R.string.app_version, String.valueOf(info.versionName)));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		TextView tvAndroidVersion = (TextView) findViewById(R.id.tvAndroidVersion);
		tvAndroidVersion.setText(getString(R.string.android_version, Build.VERSION.RELEASE));

		TextView tvLastRefresh = (TextView) findViewById(R.id.tvlastRefresh);

		Date date = getLastUpdate();
		// The date is always formatted with US conventions (medium date, short time), whatever the
		// device locale.
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.US);
		tvLastRefresh.setText(getString(R.string.last_refresh, df.format(date)));
	}

	/**
	 * Reads the conference's stored last-update date using a null module id; both the drawer info
	 * and the update dialog show this value.
	 */
	private Date getLastUpdate() {
		return CCApplication.instance().dao().lastUpdated().getLastUpdated(mConferenceInfo.getCode(), null);
	}

	/**
	 * Starts syncing the listed pages, then replaces the dashboard with LoadingActivity; finishing
	 * here means a fresh dashboard is built later.
	 */
	private void refreshData(ArrayList<String> aPageIdList) {
		PhoneConferenceSync.update(mConferenceInfo.getCode(), getApplicationContext(), aPageIdList);

		Intent intent = new Intent(getApplication(), LoadingActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Offline, the alert's action opens the URL module anyway without checking the network again.
	 */
	private void onUrlButtonClick(final ModuleInfo aModuleInfo) {
		if (CommonUtil.isOnline(HomeActivity.this)) {
			gotoUrlModule(aModuleInfo);
		} else {
			AlertUtil.showNetworkErrorAlert(HomeActivity.this, AppConfig.getMainColor(HomeActivity.this), new AlertUtil.AlertAction() {

				@Override
				public void perform() {
					gotoUrlModule(aModuleInfo);
				}
			});
		}
	}

	/**
	 * Only the first URL button stored for the module is used; with none, the tap does nothing. An
	 * invalid URL shows an error; otherwise the page opens in an external viewer or in
	 * WebViewActivity, as the item requests.
	 */
	private void gotoUrlModule(final ModuleInfo aModuleInfo) {
		List<UrlButtonItem> listUrlButtons = CCApplication.instance().dao().urlButtons().getAll(aModuleInfo.getModuleId());

		if (listUrlButtons.size() != 0) {
			UrlButtonItem urlButtonItem = listUrlButtons.get(0);

			String url = urlButtonItem.getUrl();

			if (!CommonUtil.validUrl(url)) {
				AlertUtil.showAlert(HomeActivity.this, R.string.error, R.string.url_empty, AppConfig.getMainColor(this));
			} else {
				if (urlButtonItem.isOpenExternal()) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} else {
					Intent intent = new Intent(HomeActivity.this, WebViewActivity.class);
					intent.putExtra("extra.url", url);
					intent.putExtra("extra.module.name", aModuleInfo.getModuleName());

					startActivity(intent);
				}
			}
		}
	}

	/**
	 * Logout runs its network call off the main thread in LogoutTask.
	 */
	private void doLogout() {
		new LogoutTask().execute();
	}

	@SuppressWarnings("hiding")
	private class ModuleAdapter extends PagerAdapter {
		/**
		 * The 16 tile ids of the page layout, in grid order; mNumberOfItemOnPage must not exceed
		 * 16.
		 */
		private final int[] IDs = { R.id.mvModule1, R.id.mvModule2, R.id.mvModule3, R.id.mvModule4, R.id.mvModule5, R.id.mvModule6, R.id.mvModule7, R.id.mvModule8, R.id.mvModule9,
				R.id.mvModule10, R.id.mvModule11, R.id.mvModule12, R.id.mvModule13, R.id.mvModule14, R.id.mvModule15, R.id.mvModule16 };

		private int mNumberOfItemOnPage;
		/**
		 * Pages returned by destroyItem and reused by instantiateItem keep the ViewHolder,
		 * listeners and tile sizes set when they were first inflated.
		 */
		private Stack<View> mRecycleViews = new Stack<View>();

		private OnSingleClickListener mOnModuleClickListener = new OnSingleClickListener() {

			@Override
			public void onSingleClick(View v) {
				// A guest is blocked from every module when guest joining is off. Otherwise the
				// badge is cleared on the tile before the module opens.
				if (!mConferenceInfo.isJoiningAsGuestAllowed() && SignInUtil.isGuest(HomeActivity.this)) {
					showGuestDisableAlert();
				} else {
					ModuleView mv = (ModuleView) v;
					mv.setBadgeCount(0);

					final ModuleInfo module = (ModuleInfo) v.getTag();

					final Intent intent = new Intent();
					intent.putExtra("extra.module.id", module.getModuleId());
					intent.putExtra("extra.module.name", module.getModuleName());

					switch (module.getType()) {
					case AGENDA:
						intent.setClass(HomeActivity.this, AgendaActivity.class);
						startActivity(intent);
						break;
					case ABOUT:
						intent.setClass(HomeActivity.this, AboutActivity.class);
						startActivity(intent);
						break;
					case DISCUSSION:
						intent.putExtra("extra.page.id", module.getPageId());
						intent.setClass(HomeActivity.this, DiscussionsActivity.class);
						startActivity(intent);
						break;
					case EXHIBITORS:
						intent.setClass(HomeActivity.this, ExhibitorsActivity.class);
						startActivity(intent);
						break;
					case LOCAL_AREA:
						if (CommonUtil.isOnline(HomeActivity.this)) {
							intent.setClass(HomeActivity.this, LocalAreaActivity.class);
							startActivity(intent);
						} else {
							AlertUtil.showNetworkErrorAlert(HomeActivity.this, AppConfig.getMainColor(HomeActivity.this), new AlertUtil.AlertAction() {
								@Override
								public void perform() {
									intent.setClass(HomeActivity.this, LocalAreaActivity.class);
									startActivity(intent);
								}
							});
						}
						break;
					case RESOURCES:
						// Guests are sent to the folder view; signed-in users get
						// ResourcesActivity.
						if (SignInUtil.isGuest(HomeActivity.this)) {
							intent.setClass(HomeActivity.this, ResourceFolderActivity.class);
						} else {
							intent.setClass(HomeActivity.this, ResourcesActivity.class);
						}
						startActivity(intent);
						break;
					case SCHEDULE:
						intent.setClass(HomeActivity.this, EventsActivity.class);
						startActivity(intent);
						break;
					case SPEAKERS:
						intent.setClass(HomeActivity.this, SpeakersActivity.class);
						startActivity(intent);
						break;
					case UPDATES:
						intent.setClass(HomeActivity.this, UpdatesActivity.class);
						startActivity(intent);
						break;
					case NEWS:
						intent.putExtra("extra.page.id", module.getPageId());
						intent.setClass(HomeActivity.this, NewsActivity.class);
						startActivity(intent);
						break;
					case URL_BUTTON:
						onUrlButtonClick(module);
						break;
					default:
						break;
					}
				}
			}
		};

		/**
		 * Sorts the shared module list by ascending sort order, so page and index positions in
		 * getModule follow that order.
		 */
		public ModuleAdapter(int aNumberOfItem) {
			mNumberOfItemOnPage = aNumberOfItem;

			Collections.sort(mActiveModules, new Comparator<ModuleInfo>() {

				@Override
				public int compare(ModuleInfo lhs, ModuleInfo rhs) {
					return lhs.getSortOrder() - rhs.getSortOrder();
				}
			});

		}

		public int getNumberOfItemOnPage() {
			return mNumberOfItemOnPage;
		}

		@Override
		public int getCount() {
			// Rounds up so a partly filled page still counts: 13 modules at 12 per page gives
			// ceil(1.08) = 2 pages, and no modules gives 0 pages.
			return (int) Math.ceil(mActiveModules.size() / Float.valueOf(mNumberOfItemOnPage));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v;
			if (mRecycleViews.isEmpty()) {
				v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_modules_page, container, false);

				ViewHolder holder = new ViewHolder(mNumberOfItemOnPage);

				int i;
				for (i = 0; i < mNumberOfItemOnPage; i++) {
					holder.moduleViews[i] = (ModuleView) v.findViewById(IDs[i]);
					holder.moduleViews[i].setOnClickListener(mOnModuleClickListener);
					holder.moduleViews[i].setSize(mModuleWidth, mModuleHeight);
				}

				// Tiles past the page size are removed from the layout; with 12 per page, ids 13
				// to 16 are GONE.
				for (i = mNumberOfItemOnPage; i < IDs.length; i++) {
					v.findViewById(IDs[i]).setVisibility(View.GONE);
				}

				((LinearLayout) v).setWeightSum(mNumberOfItemOnPage / 4);

				v.setTag(holder);
			} else {
				v = mRecycleViews.pop();
			}

			ViewHolder holder = (ViewHolder) v.getTag();

			for (int i = 0; i < mNumberOfItemOnPage; i++) {
				ModuleInfo module = getModule(position, i);
				if (module != null) {
					holder.moduleViews[i].setVisibility(View.VISIBLE);
					holder.moduleViews[i].setTag(module);
					holder.moduleViews[i].setTitle(module.getModuleName());
					holder.moduleViews[i].setIcon(HomeActivity.this, module.getImage());

					int count = countNewItems(module);
					holder.moduleViews[i].setBadgeCount(count);
				} else {
					// INVISIBLE keeps the empty grid cells on the last partial page, so the filled
					// tiles stay in place.
					holder.moduleViews[i].setVisibility(View.INVISIBLE);
				}
			}

			container.addView(v);

			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View v = (View) object;
			container.removeView(v);
			// The removed page is pushed onto the stack for the next instantiateItem.
			mRecycleViews.add(v);
		}

		@Override
		public boolean isViewFromObject(View aView, Object aObject) {
			return aView == aObject;
		}

		/**
		 * Maps a page and slot to a list position: page 1, slot 2 at 12 per page gives position
		 * 14. A position past the end yields null, which leaves an empty cell.
		 */
		public ModuleInfo getModule(int aPage, int aIndex) {
			return (mNumberOfItemOnPage * aPage + aIndex) < mActiveModules.size() ? mActiveModules.get(mNumberOfItemOnPage * aPage + aIndex) : null;
		}

		/**
		 * Only discussion and update modules carry a badge, their unread count looked up by page
		 * id; every other type returns 0.
		 */
		private int countNewItems(ModuleInfo aModuleInfo) {
			int count = 0;

			switch (aModuleInfo.getType()) {
			case DISCUSSION:
				count = mDaoManager.discussions().getUnreadCount(aModuleInfo.getPageId());
				break;
			case UPDATES:
				count = mDaoManager.updates().getUnreadCount(aModuleInfo.getPageId());
				break;
			default:
				break;
			}

			return count;
		}
	}

	/**
	 * Holds the tile views of one inflated page, so a reused page needs no new findViewById calls.
	 */
	private static class ViewHolder {
		ModuleView[] moduleViews;

		public ViewHolder(int aNumberOfItem) {
			moduleViews = new ModuleView[aNumberOfItem];
		}
	}

	/**
	 * Shows a loading dialog and, in the background, asks the server to drop the device token and
	 * then clears the login. Back on the main thread it removes notifications and returns to
	 * login. Network failures are only printed, so logout still completes.
	 */
	private class LogoutTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			unregisterPush();

			AppConfig.doLogout(CCApplication.instance());

			return null;
		}

		private void unregisterPush() {
			String deviceToken = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("gcm.id", "");
			// Without a stored token there is nothing to delete, so no request is made.
			if (!TextUtils.isEmpty(deviceToken)) {
				DeleteDeviceTokenRequest pushRequest = RequestFactory.create(getApplicationContext(), CCApplication.instance().urlConfig(), DeleteDeviceTokenRequest.class);
				pushRequest.setDeviceToken(deviceToken);
				try {
					// Runs synchronously on the background thread, so logout does not continue
					// until the request returns or fails.
					pushRequest.loadDataFromNetwork();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			showLoadingDialog("Logout in progress...");
		}

		@Override
		protected void onPostExecute(Void result) {
			dismissLoadingDialog();

			// remove all existing notification

			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			// Clears all notifications this app has posted.
			nm.cancelAll();

			startActivity(new Intent(getApplication(), LoginConferenceActivity.class));
			finish();
		}
	}
}
