/*
 * Lists a module's stored news for one source at a time, refreshing the store from the server
 * first when the device is online. onCreate binds the views and then calls syncNews. Every path
 * out of syncNews calls bindData; for a 401 this happens only from the alert's action. bindData
 * reloads items from the DAO and attaches both the list adapter and the source spinner.
 * mNewsItemsBySource holds the sorted items of the selected source: the title search filters it,
 * and item clicks pass an index into it, together with the module id and source, to
 * NewsDetailActivity.
 */
package com.evrerix.conferenceconnector.ui.news;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.Log;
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
import android.widget.Spinner;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.evrerix.conferenceconnector.CCApplication;
import com.evrerix.conferenceconnector.R;
import com.evrerix.conferenceconnector.api.listener.SimpleResponseListener;
import com.evrerix.conferenceconnector.api.request.RequestFactory;
import com.evrerix.conferenceconnector.api.request.conference.GetNewsListRequest;
import com.evrerix.conferenceconnector.api.response.NewsListResponse;
import com.evrerix.conferenceconnector.api.response.vo.NewsItemVO;
import com.evrerix.conferenceconnector.api.response.vo.NewsVO;
import com.evrerix.conferenceconnector.config.AppConfig;
import com.evrerix.conferenceconnector.db.item.NewsItem;
import com.evrerix.conferenceconnector.ui.base.CCSpinnerAdapter;
import com.evrerix.conferenceconnector.ui.base.ModuleActivity;
import com.evrerix.conferenceconnector.ui.util.ActionUtil;
import com.evrerix.conferenceconnector.ui.util.AlertUtil;
import com.evrerix.conferenceconnector.ui.util.EditTextUtils;
import com.evrerix.conferenceconnector.util.CommonUtil;
import com.evrerix.conferenceconnector.util.DateUtils;
import com.evrerix.conferenceconnector.util.NewsUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class NewsActivity extends ModuleActivity {

	/**
	 * Set to true just before the news request is sent and cleared in onBeforeResult.
	 */
	private boolean mIsLoading;

	private NewsAdapter mNewsAdapter;
	private ListView mListView;
	private Spinner mSpinner;
	private SearchView mSearchView;
	private MenuItem mSearchItem;
	/**
	 * Starts as an empty list so bindData and the click and filter code have a list to use even
	 * when the store yields no sources.
	 */
	private List<NewsItem> mNewsItemsBySource = new ArrayList<NewsItem>();
	/**
	 * Every stored item of this module, across all sources; each spinner selection filters it
	 * again.
	 */
	private List<NewsItem> mOriginalItems;
	private List<String> mSources;

	/**
	 * Index into mSources of the selected source. It is kept across bindData calls, so a reload
	 * keeps showing the same source.
	 */
	private int mSourcePosition = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bindViews();
		// bindViews must run first, because bindData, which every sync outcome reaches, uses
		// mListView and mSpinner.
		syncNews();

		FlurryAgent.logEvent("Module_News");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mIsLoading) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The loading dialog is closed whenever the screen leaves the foreground; mIsLoading is
		// left as it is.
		dismissLoadingDialog();
	}

	@Override
	protected int getLayoutView() {
		return R.layout.activity_news;
	}

	private void bindData() {
		mOriginalItems = CCApplication.instance().dao().news().getAll(mModuleId);
		mSources = NewsUtil.getAllSources(mOriginalItems);

		if (mSources.size() != 0) {
			mNewsItemsBySource = NewsUtil.filterBySource(
					mOriginalItems, mSources.get(mSourcePosition));
			// Sorting uses NewsItem's natural order. NewsDetailActivity sorts its own list the
			// same way, so indexes passed to it line up.
			Collections.sort(mNewsItemsBySource);
		}

		// The adapter gets its own copy because wrapData clears its list before refilling it.
		// Passing mNewsItemsBySource itself would make wrapData(mNewsItemsBySource) empty that
		// list before it is copied back.
		List<NewsItem> temp = new ArrayList<NewsItem>(mNewsItemsBySource.size());
		temp.addAll(mNewsItemsBySource);
		// The adapter is created before the spinner adapter is set, since the spinner's selection
		// callback calls mNewsAdapter.
		mNewsAdapter = new NewsAdapter(this, temp);
		mListView.setAdapter(mNewsAdapter);

		ArrayAdapter<String> dataAdapter = new CCSpinnerAdapter<String>(this,
				android.R.layout.simple_spinner_item, mSources, mMainColor);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(dataAdapter);
	}

	private void bindViews() {
		mListView = (ListView) findViewById(R.id.listview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> aAdapterView, View aView, int i, long l) {
				// getItemAtPosition reads the adapter's current, possibly filtered, list. indexOf
				// turns that item back into its index in the full source list, which the detail
				// screen rebuilds; a missing item gives -1, and the detail screen then shows
				// nothing.
				NewsItem newsItem = (NewsItem) aAdapterView.getItemAtPosition(i);
				Intent intent = new Intent(NewsActivity.this, NewsDetailActivity.class);
				intent.putExtra("extra.item.position", mNewsItemsBySource.indexOf(newsItem));
				intent.putExtra("extra.module.id", mModuleId);
				intent.putExtra("extra.news.source", mSources.get(mSourcePosition));
				startActivity(intent);
			}
		});
		mSpinner = (Spinner) findViewById(R.id.spinnerSource);
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> aAdapterView, View aView, int i, long l) {
				mSourcePosition = i;
				mNewsItemsBySource = NewsUtil.filterBySource(mOriginalItems, mSources.get(mSourcePosition));
				Collections.sort(mNewsItemsBySource);
				mNewsAdapter.wrapData(mNewsItemsBySource);

				// reset all search after change spinner
				hideSearchView();
				// An empty query matches every title, because contains("") is true, so this
				// restores the full list of the new source.
				mNewsAdapter.getFilter().filter("");
			}
			public void onNothingSelected(AdapterView<?> aAdapterView) {
				// do nothing
			}
		});

		View spinnerPanel = findViewById(R.id.pnlSpinner);

		// StateListDrawable uses the first state that matches. Selected and pressed must come
		// before enabled, because a pressed panel is also enabled and would otherwise stay
		// transparent.
		StateListDrawable myStateDrawable = new StateListDrawable();
		myStateDrawable.addState(new int[] {android.R.attr.state_selected}, new ColorDrawable(mMainColor));
		myStateDrawable.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(mMainColor));
		myStateDrawable.addState(new int[] {android.R.attr.state_enabled}, new ColorDrawable(Color.TRANSPARENT));

		spinnerPanel.setBackgroundDrawable(myStateDrawable);
		spinnerPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking anywhere on the panel opens the spinner's dropdown, as if the spinner
				// itself were tapped.
				mSpinner.performClick();
			}
		});
	}

	private void hideSearchView() {
		// mSearchView and mSearchItem are only set in onCreateOptionsMenu, so this does nothing
		// before the menu exists.
		if (mSearchView != null) {
			mSearchItem.collapseActionView();
			EditTextUtils.hideKeyboard(this, mSearchView.getWindowToken(), null);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.news_activity_actions, menu);

		SearchManager searchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
		mSearchItem = menu.findItem(R.id.action_search);
		mSearchView = (SearchView) mSearchItem.getActionView();
		mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
					@Override
					public boolean onQueryTextSubmit(String s) {
						EditTextUtils.hideKeyboard(NewsActivity.this, mSearchView.getWindowToken(), null);
						return true;
					}

					@Override
					public boolean onQueryTextChange(String s) {
						// Each keystroke runs the filter again over the whole source list. The
						// filter works on a background thread and posts its results to the UI
						// thread.
						mNewsAdapter.getFilter().filter(s.toString());
						return true;
					}
				});
		mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
					@Override
					public boolean onClose() {
						// Returning true takes over the close action, so SearchView does not run
						// its default clearing and dismissing.
						return true;
					}
				});

		return true;
	}


	private void syncNews() {
		if (CommonUtil.isOnline(this)) {
			GetNewsListRequest request = RequestFactory.create(this, CCApplication.instance().urlConfig(), GetNewsListRequest.class);
			// The server page to fetch comes from the launching intent's "extra.page.id" extra.
			request.setPageId(getIntent().getStringExtra("extra.page.id"));
			showLoadingDialog();
			mIsLoading = true;

			send(request, new SimpleResponseListener<NewsListResponse>() {
				@Override
				public void onSuccess(NewsListResponse aResult) {
					super.onSuccess(aResult);
					Log.e("NewsActivity", "onSuccess");
					// This module's stored news is removed before the response is written. The new
					// items are tagged with mModuleId.
					CCApplication.instance().dao().news().deleteAllByModuleId(String.valueOf(mModuleId));
					List<NewsVO> news = aResult.getResult().getNews();
					// Dates arrive as "yyyy-MM-dd HH:mm" in UTC. Locale.US keeps parsing
					// independent of the device language.
					final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
					dateFormat.setTimeZone(DateUtils.UTC);
					for (NewsVO vo : news) {
						List<NewsItem> newsItems = new ArrayList<NewsItem>();
						for (NewsItemVO nivo : vo.getItems()) {
							NewsItem newsItem = new NewsItem();
							newsItem.setModuleId(mModuleId);
							newsItem.setLink(nivo.link);
							// Each item takes its source from the enclosing NewsVO; NewsUtil later
							// groups items into spinner entries by this field.
							newsItem.setSource(vo.sourceTitle);
							newsItem.setText(nivo.text);
							newsItem.setTitle(nivo.title);
							try {
								newsItem.setDate(dateFormat.parse(nivo.date));
							} catch (ParseException e) {
								// On a parse failure the item is still stored, without its date
								// being set.
								Log.e(NewsActivity.class.getSimpleName(), "Parsing exception", e);
							}
							newsItems.add(newsItem);
						}
						// Items are written one source group at a time.
						CCApplication.instance().dao().news().addAll(newsItems);
					}
					// Rebinding reads the news back from the DAO, so the list shows what was just
					// stored.
					bindData();
				}

				@Override
				public void onBeforeResult() {
					mIsLoading = false;
					dismissLoadingDialog();
				}

				@Override
				public void onNetworkError(Throwable e) {
					Log.e("NewsActivity", "onNetworkError");
					// Without network, the news already stored for the module is shown.
					bindData();
				}

				@Override
				public void onServerError(String aErrorMessage, int aCode) {
					Log.e("NewsActivity", "onServerError");
					// A 401 binds data only after the alert action runs; other errors bind the
					// stored news at once.
					if(aCode == 401) {
						AlertUtil.showAlert(NewsActivity.this, "", "You are login as guest, please try to login to get new data.", AppConfig.getMainColor(NewsActivity.this), new AlertUtil.AlertAction() {
							@Override
							public void perform() {
								bindData();
							}
						});
					} else {
						bindData();
					}
				}
			});
		} else {
			bindData();
		}
	}

	private static class ViewHolder {
		TextView tvDate;
		TextView tvTitle;
	}

	/**
	 * Holds a private copy of the visible items. Both a spinner change and search results replace
	 * its contents through wrapData.
	 */
	private class NewsAdapter extends ArrayAdapter<NewsItem> implements Filterable {

		private List<NewsItem> mNewsItems;
		private NewsFilter mNewsFilter;

		private NewsAdapter(Context context, List<NewsItem> aNewsItems) {
			// The layout id -1 is never used, because getView inflates R.layout.adapter_news
			// itself. The list passed here is the same object as mNewsItems, so changes made in
			// wrapData are what ArrayAdapter counts.
			super(context, -1, aNewsItems);
			mNewsItems = aNewsItems;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_news, parent, false);

				viewHolder = new ViewHolder();
				viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
				viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);

				// The title colour is set once, when a row is inflated; recycled rows keep it
				// through the ViewHolder.
				CommonUtil.setTextViewColor(AppConfig.getMainColor(getContext()), viewHolder.tvTitle);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			NewsItem newsItem = mNewsItems.get(position);
			viewHolder.tvDate.setText(DateUtils.getNewsDisplayFormat(newsItem.getDate()));
			// Items linking to Twitter show their text instead of their title.
			if (!isTwitter(newsItem)) {
				viewHolder.tvTitle.setText(newsItem.getTitle());
			} else {
				viewHolder.tvTitle.setText(newsItem.getText());
			}

			return convertView;
		}

		@Override
		public Filter getFilter() {
			// A single filter is created lazily and reused for every query.
			if (mNewsFilter == null) {
				mNewsFilter = new NewsFilter();
			}
			return mNewsFilter;
		}

		public void wrapData(List<NewsItem> aNewsItems) {
			// Clearing and refilling mNewsItems keeps the same list object that ArrayAdapter
			// holds, so notifyDataSetChanged sees the new contents.
			mNewsItems.clear();
			mNewsItems.addAll(aNewsItems);
			notifyDataSetChanged();
		}

		private boolean isTwitter(NewsItem aNewsItem) {
			boolean result = false;
			if (!ActionUtil.isEmpty(aNewsItem.getLink())) {
				if (aNewsItem.getLink().startsWith("https://twitter.com")) {
					result = true;
				} else if (aNewsItem.getLink().startsWith("http://twitter.com")) {
					result = true;
				}
			}
			return result;
		}

		class NewsFilter extends Filter {

			@Override
			protected FilterResults performFiltering(CharSequence aCharSequence) {
				FilterResults results = new FilterResults();

				// Apply the filter
				List<NewsItem> filteredArrayNames = new ArrayList<NewsItem>();
				String search = aCharSequence.toString().toLowerCase(Locale.US);
				// The search always starts from the full current source list, not from the
				// previous results, so deleting characters widens the matches again.
				for(NewsItem newsItem : mNewsItemsBySource) {
					// Matching is a case-insensitive substring test on the title only. For
					// example, the query "key" matches the title "Keynote Recap".
					if(newsItem.getTitle().toLowerCase(Locale.US).contains(search)) {
						filteredArrayNames.add(newsItem);
					}
				}

				// Set the filtered values to the results
				results.count = filteredArrayNames.size();
				results.values = filteredArrayNames;

				return results;
			}

			@Override
			protected void publishResults(CharSequence aCharSequence, FilterResults aFilterResults) {
				// The filtered list is copied into the adapter, so it does not share a list with
				// mNewsItemsBySource.
				wrapData((List<NewsItem>) aFilterResults.values);
			}
		}

	}

}
