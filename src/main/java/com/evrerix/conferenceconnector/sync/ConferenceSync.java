/*
 * Pulls one conference's data from the server into the local database, as an Android IntentService
 * that handles one start intent at a time on its worker thread. `start` and `update` send the
 * intent. `onHandleIntent` then runs a fixed chain: conference settings first, then the module
 * list, then each module type's content, and last the banners and background images. The module
 * list sync records every active module id, deletes stored modules missing from that list, and
 * strips inactive modules from the response. The per-type syncs then walk only what is left. Most
 * per-module fetches are deltas: they send the stored last-updated time and save the response
 * timestamp back through LastUpdateDao. Progress is shared through the `mProgress` counter and
 * broadcast as ACTION_PROGRESS_CHANGE, and each run that gets past the code check ends with an
 * ACTION_END_SYNC broadcast, carrying the exception when it failed.
 */
package com.evrerix.conferenceconnector.sync;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.util.TimingLogger;

import com.newrelic.agent.android.instrumentation.HttpInstrumentation;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrerix.conferenceconnector.CCCommonApplication;
import com.evrerix.conferenceconnector.api.ServerException;
import com.evrerix.conferenceconnector.api.request.PlaceDetailsRequest;
import com.evrerix.conferenceconnector.api.request.PlacesRequest;
import com.evrerix.conferenceconnector.api.request.RequestFactory;
import com.evrerix.conferenceconnector.api.request.conference.GetAboutRequest;
import com.evrerix.conferenceconnector.api.request.conference.GetAgendaRequest;
import com.evrerix.conferenceconnector.api.request.conference.GetConferenceBackgroundRequest;
import com.evrerix.conferenceconnector.api.request.conference.GetConferenceRequest;
import com.evrerix.conferenceconnector.api.request.conference.GetDashboardBannersListRequest;
import com.evrerix.conferenceconnector.api.request.conference.GetDiscussionsListRequest;
import com.evrerix.conferenceconnector.api.request.conference.GetExhibitorsListRequest;
import com.evrerix.conferenceconnector.api.request.conference.GetResourcesRequest;
import com.evrerix.conferenceconnector.api.request.conference.GetScheduleListRequest;
import com.evrerix.conferenceconnector.api.request.conference.GetSpeakersListRequest;
import com.evrerix.conferenceconnector.api.request.conference.GetUrlButtonRequest;
import com.evrerix.conferenceconnector.api.request.conference.UpdatedPostListRequest;
import com.evrerix.conferenceconnector.api.request.door.CheckConfRequest;
import com.evrerix.conferenceconnector.api.response.AboutResponse;
import com.evrerix.conferenceconnector.api.response.AgendaResponse;
import com.evrerix.conferenceconnector.api.response.BannersListResponse;
import com.evrerix.conferenceconnector.api.response.ConferenceBackgroundResponse;
import com.evrerix.conferenceconnector.api.response.ConferenceResponse;
import com.evrerix.conferenceconnector.api.response.DiscussionListResponse;
import com.evrerix.conferenceconnector.api.response.ExhibitorsListResponse;
import com.evrerix.conferenceconnector.api.response.ResourcesResponse;
import com.evrerix.conferenceconnector.api.response.ScheduleListResponse;
import com.evrerix.conferenceconnector.api.response.SpeakerListResponse;
import com.evrerix.conferenceconnector.api.response.UpdatedPostListResponse;
import com.evrerix.conferenceconnector.api.response.UrlButtonResponse;
import com.evrerix.conferenceconnector.api.response.vo.ConferenceStatusVO;
import com.evrerix.conferenceconnector.api.response.vo.DiscussionVO;
import com.evrerix.conferenceconnector.api.response.vo.ScheduleVO;
import com.evrerix.conferenceconnector.api.response.vo.SpeakerVO;
import com.evrerix.conferenceconnector.api.response.vo.UrlConfig;
import com.evrerix.conferenceconnector.api.response.vo.resources.FileResourceVO;
import com.evrerix.conferenceconnector.api.response.vo.resources.FolderResourceVO;
import com.evrerix.conferenceconnector.api.response.vo.schedule.ColorFilterVO;
import com.evrerix.conferenceconnector.api.response.vo.schedule.DeletedEventVO;
import com.evrerix.conferenceconnector.api.response.vo.schedule.EventSpeakerVO;
import com.evrerix.conferenceconnector.api.response.vo.schedule.EventVO;
import com.evrerix.conferenceconnector.api.response.vo.schedule.FieldVO;
import com.evrerix.conferenceconnector.api.response.vo.schedule.FilterVO;
import com.evrerix.conferenceconnector.config.AppConfig;
import com.evrerix.conferenceconnector.db.ConferenceInfo;
import com.evrerix.conferenceconnector.db.EModuleType;
import com.evrerix.conferenceconnector.db.EPlaceType;
import com.evrerix.conferenceconnector.db.ModuleInfo;
import com.evrerix.conferenceconnector.db.dao.AboutDao;
import com.evrerix.conferenceconnector.db.dao.ConferenceDao;
import com.evrerix.conferenceconnector.db.dao.DaoManager;
import com.evrerix.conferenceconnector.db.dao.DiscussionDao;
import com.evrerix.conferenceconnector.db.dao.ExhibitorDao;
import com.evrerix.conferenceconnector.db.dao.LastUpdateDao;
import com.evrerix.conferenceconnector.db.dao.LocalAreaDao;
import com.evrerix.conferenceconnector.db.dao.ModuleDao;
import com.evrerix.conferenceconnector.db.dao.ResourceDao;
import com.evrerix.conferenceconnector.db.dao.ScheduleColorFilterDao;
import com.evrerix.conferenceconnector.db.dao.ScheduleConfigDao;
import com.evrerix.conferenceconnector.db.dao.ScheduleEventDao;
import com.evrerix.conferenceconnector.db.dao.ScheduleEventFieldDao;
import com.evrerix.conferenceconnector.db.dao.ScheduleFeedbackFieldDao;
import com.evrerix.conferenceconnector.db.dao.ScheduleFilterDao;
import com.evrerix.conferenceconnector.db.dao.UpdateDao;
import com.evrerix.conferenceconnector.db.dao.UrlButtonDao;
import com.evrerix.conferenceconnector.db.item.AboutItem;
import com.evrerix.conferenceconnector.db.item.DiscussionItem;
import com.evrerix.conferenceconnector.db.item.ExhibitorItem;
import com.evrerix.conferenceconnector.db.item.ExhibitorModuleMeta;
import com.evrerix.conferenceconnector.db.item.LocalAreaItem;
import com.evrerix.conferenceconnector.db.item.ResourceItem;
import com.evrerix.conferenceconnector.db.item.ScheduleColorFilterItem;
import com.evrerix.conferenceconnector.db.item.ScheduleConfigItem;
import com.evrerix.conferenceconnector.db.item.ScheduleEventFieldItem;
import com.evrerix.conferenceconnector.db.item.ScheduleEventItem;
import com.evrerix.conferenceconnector.db.item.ScheduleFeedbackFieldItem;
import com.evrerix.conferenceconnector.db.item.ScheduleFilterItem;
import com.evrerix.conferenceconnector.db.item.SpeakerItem;
import com.evrerix.conferenceconnector.db.item.SpeakerModuleMeta;
import com.evrerix.conferenceconnector.db.item.UpdateItem;
import com.evrerix.conferenceconnector.db.item.UrlButtonItem;
import com.evrerix.conferenceconnector.util.ConvertUtil;
import com.evrerix.conferenceconnector.util.DateUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses only have to supply `getUrlConfig`, which every request built here uses as its base.
 * All sync state lives in `mProgress`, so each run resets it before doing any work.
 */
public abstract class ConferenceSync extends IntentService
{

  public ConferenceSync()
  {
    // The IntentService base class uses this name for its worker thread.
    super(ConferenceSync.class.getSimpleName());
  }

  /**
   * Equals the number of `notifyProgress` calls in a run that reaches the per-module sync: one
   * after conference settings, two in the module list sync, and nine in the content sync (local
   * area, url buttons, about, discussions, updates, exhibitors, speakers, schedule, resources).
   * Because the counts match, the main percentage ends at 12/12 = 100.
   */
  private static final int TOTAL_PROGRESS = 12;

  /**
   * Partial sync: sets update mode so that `syncModules` keeps only modules whose page id appears
   * in `aPageId`. Conference settings, module references, agenda, banners and background are still
   * refreshed in full.
   */
  public static void update(String aConferenceCode, Context aContext, ArrayList<String> aPageId)
  {
      Log.v(TAG, "start update conference: " + aConferenceCode);
      Intent intent = new Intent(ACTION_START_SYNC);
      intent.setClass(aContext, ConferenceSync.class);
      intent.putExtra(EXTRA_CONFERENCE_CODE, aConferenceCode);
      intent.putExtra(EXTRA_UPDATE_MODE, true);
      intent.putStringArrayListExtra(EXTRA_PAGE_IDS_FOR_UPDATE, aPageId);
      aContext.startService(intent);
  }

  /**
   * Full sync: no update-mode flag and no page id list are put on the intent, so `onHandleIntent`
   * reads false and the list is never consulted.
   */
  public static void start(String aConferenceCode, Context aContext)
  {
    Log.v(TAG, "start sync conference: " + aConferenceCode);

    Intent intent = new Intent(ACTION_START_SYNC);
    intent.setClass(aContext, ConferenceSync.class);
    intent.putExtra(EXTRA_CONFERENCE_CODE, aConferenceCode);
    aContext.startService(intent);
  }

  /**
   * Removes a module's stored content according to its type, then removes the module row itself.
   * Called from `checkDeletedModules` with `isLogout` false, and public so other code can pass
   * true.
   */
  public static void deleteModule(ModuleInfo aModule, DaoManager aDaoManager, boolean isLogout)
  {
    switch (aModule.getType())
    {
      case ABOUT:
        aDaoManager.about().deleteAllByModuleId(aModule.getPageId());
        break;

      case DISCUSSION:
        aDaoManager.discussions().deleteAllByModuleId(aModule.getPageId());
        break;

      case SPEAKERS:
        // The module's speakers are detached from schedule events before the speaker rows are
        // deleted, so events do not keep links to speakers that no longer exist. The speakers are
        // listed by module id but deleted by page id.
        List<SpeakerItem> moduleSpeakers = aDaoManager.speakers().getAll(aModule.getModuleId());
        for (SpeakerItem item : moduleSpeakers)
          aDaoManager.scheduleEvents().detachSpeakerWithId(String.valueOf(item.getSpeakerId()));
        aDaoManager.speakers().deleteAllByModuleId(aModule.getPageId());
        break;

      case UPDATES:
        aDaoManager.updates().deleteAllByModuleId(aModule.getPageId());
        break;

      case RESOURCES:
        // On logout the resource rows stay in place. Only the module row below is removed.
        if (!isLogout) aDaoManager.resources().deleteAllByModuleId(aModule.getPageId());
        break;

      case SCHEDULE:
        aDaoManager.scheduleEventFields().deleteAllByModuleId(aModule.getPageId());
        aDaoManager.scheduleFeedbackFields().deleteAllByModuleId(aModule.getPageId());
        aDaoManager.scheduleColorFilters().deleteAllByModuleId(aModule.getPageId());
        aDaoManager.scheduleFilters().deleteAllByModuleId(aModule.getPageId());
        aDaoManager.scheduleConfigs().deleteAllByModuleId(aModule.getPageId());
        // Events are detached from their speakers one at a time before the event rows are deleted.
        // The five per-module tables above are cleared first.
        List<ScheduleEventItem> all = aDaoManager.scheduleEvents().getAll(aModule.getModuleId());
        for (ScheduleEventItem event : all)
          aDaoManager.scheduleEvents().detachEventFromSpeakers(event.getEventId());
        aDaoManager.scheduleEvents().deleteAllByModuleId(aModule.getPageId());

        break;
      case EXHIBITORS:
        aDaoManager.exhibitors().deleteAllByModuleId(aModule.getPageId());
        break;

      case AGENDA:
        // The agenda module has no rows of its own. It clears the agenda marks on stored schedule
        // events instead, which are not filtered by module.
        aDaoManager.scheduleEvents().removeAllFromAgenda(false);
        break;

      case URL_BUTTON:
        aDaoManager.urlButtons().deleteAllByModuleId(aModule.getPageId());
        break;

      default:
        break;
    }

    // Runs for every type, including NEWS, LOCAL_AREA and any other type that falls to `default`.
    aDaoManager.modules().delete(aModule.getConferenceCode(), aModule.getModuleId());
  }

  /**
   * Merges one page of updated posts into the stored updates of a module, then applies the
   * server's deletions. Matching uses `List.indexOf`, so it depends on UpdateItem's `equals`.
   */
  public static void proceedUpdatesResponse(UpdateDao aDao, long aModuleId,
      UpdatedPostListResponse.Result aResult) throws ParseException
  {
    List<DiscussionVO> posts = aResult.getPosts();
    List<UpdateItem> all = aDao.getAll(aModuleId);

    // Both formats are built on each call and set to UTC. Each raw date and time string is parsed
    // as UTC, and the response's `tzOffset` is passed to the converter alongside them.
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

    // Locale.US keeps the AM/PM marker of the "hh:mma" pattern, as in "09:30AM", parseable
    // whatever the device locale is.
    SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mma", Locale.US);
    timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

    for (DiscussionVO vo : posts)
    {
      UpdateItem updateItem =
          ConvertUtil.getUpdateItem(aModuleId, vo, dateFormat, timeFormat, aResult.tzOffset);
      int indexOf = all.indexOf(updateItem);
      if (indexOf > -1)
      {
        UpdateItem storedUpdate = all.get(indexOf);
        // A stored update that is already read stays read unless its text changed. For example,
        // stored read with the same text stays read. Stored read with new text, or stored unread,
        // takes the server's unread flag.
        if (storedUpdate.isUnread() || !storedUpdate.getText().equals(updateItem.getText()))
          storedUpdate.setUnread(updateItem.isUnread());
        // Date and text are always overwritten by the server values, even when the unread flag is
        // kept.
        storedUpdate.setDate(updateItem.getDate());
        storedUpdate.setText(updateItem.getText());
        aDao.update(storedUpdate);
      } else
      {
        aDao.add(updateItem);
      }
    }

    // Deletions are applied after the inserts and updates, so a post that appears in both lists
    // ends up deleted.
    List<UpdatedPostListResponse.DeletedDiscussion> deletedPosts = aResult.getDeletedPosts();
    for (UpdatedPostListResponse.DeletedDiscussion deleted : deletedPosts)
    {
      aDao.delete(deleted.id);
    }
  }

  /**
   * Merges one page of discussions into a module's stored discussions, with the same UTC parsing
   * as `proceedUpdatesResponse`. Matching goes through DiscussionItem's `equals`.
   */
  public static void proceedDiscussionsResponse(DiscussionDao aDao, long aModuleId,
      DiscussionListResponse.Result aResult) throws ParseException
  {
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

    SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mma", Locale.US);
    timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

    List<DiscussionVO> discussions = aResult.getDiscussions();
    List<DiscussionItem> all = aDao.getAll(aModuleId);

    for (DiscussionVO vo : discussions)
    {
      DiscussionItem discussion =
          ConvertUtil.getDiscussionItem(aModuleId, vo, dateFormat, timeFormat, aResult.tzOffset);
      int indexOf = all.indexOf(discussion);
      if (indexOf > -1)
      {
        DiscussionItem storedDiscussion = all.get(indexOf);
        storedDiscussion.setText(discussion.getText());
        storedDiscussion.setAuthor(discussion.getAuthor());
        storedDiscussion.setUpdated(discussion.getUpdated());
        // The read flag only moves one way: a stored unread item takes the server's value, and a
        // stored read item stays read.
        if (!storedDiscussion.isRead()) storedDiscussion.setRead(discussion.isRead());
        aDao.update(storedDiscussion);
      } else
      {
        // New discussions are added with whatever read state the converter produced.
        aDao.add(discussion);
      }

      Log.v(TAG, "Saved discussion: " + discussion);
    }
  }

  /**
   * Runs on the IntentService worker thread. Intents with any other action are ignored.
   */
  @Override
  protected void onHandleIntent(Intent intent)
  {
    String action = intent.getAction();
    if (ACTION_START_SYNC.equals(action))
    {
      // The running flag is raised before any network work. Other parts of the app can read it
      // while this thread is busy.
      AppConfig.setSyncRunning(this, true);
      try
      {
        boolean isUpdateMode = intent.getBooleanExtra(EXTRA_UPDATE_MODE, false);
        ArrayList<String> needUpdatePageIds = intent.getStringArrayListExtra(EXTRA_PAGE_IDS_FOR_UPDATE);
        String confCode = intent.getStringExtra(EXTRA_CONFERENCE_CODE);
        syncAll(confCode, isUpdateMode, needUpdatePageIds);
      } catch (Exception e)
      {
        Log.e(TAG, "", e);
        notifySyncError(e);
      }
      // Cleared after both the normal and the exception path.
      AppConfig.setSyncRunning(this, false);
    }
  }

  /**
   * An empty or null conference code returns without any broadcast. Listeners then get neither
   * progress nor an end broadcast for that request.
   */
  private void syncAll(String aCode, final boolean aIsUpdateMode,
                       final ArrayList<String> aNeedUpdatePageIds) throws Exception
  {
    if (TextUtils.isEmpty(aCode))
    {
      Log.w(TAG, "Conference code is empty: nothing to do");
      return;
    }

    // The counter is reset per run. The service object persists between intents, so the counter
    // would otherwise carry over.
    mProgress = 0;
    CCCommonApplication app = (CCCommonApplication) getApplicationContext();
    syncConference(aCode, app.dao(), aIsUpdateMode, aNeedUpdatePageIds);
  }

  /**
   * Fetches the dashboard banner urls, stores them in AppConfig, and asks the image loader to
   * fetch each one into its memory and disc caches. There is no listener, so the calls only warm
   * the cache.
   */
  private void syncBanners()
  {
    notifySecondaryProgress("Banners", 1, 2);
    GetDashboardBannersListRequest request =
        RequestFactory
            .create(getApplicationContext(), getUrlConfig(), GetDashboardBannersListRequest.class);
    try
    {
      BannersListResponse listResponse = request.loadDataFromNetwork();
      // The HashSet drops duplicate urls before they are stored and loaded.
      Set<String> banners = new HashSet<>(listResponse.getResult().getBanners());
      AppConfig.setBanners(getApplicationContext(), banners);

      for (String url : banners)
      {
        ImageLoader.getInstance().loadImage(
            url,
            new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true).build(),
            null
        );
      }

      notifySecondaryProgress("Banners", 2, 2);

    } catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Stores the background image url and preloads it like the banners. Unlike `syncBanners`, the
   * final 2/2 progress is sent even after a failure.
   */
  private void syncConferenceBackground()
  {
    notifySecondaryProgress("Background", 1, 2);
    GetConferenceBackgroundRequest
        request = RequestFactory.create(getApplicationContext(), getUrlConfig(),
                                        GetConferenceBackgroundRequest.class);
    try
    {
      ConferenceBackgroundResponse response = request.loadDataFromNetwork();
      // The stored url is the base uri of the url config with the response path appended, so the
      // path is expected to be relative to that base.
      AppConfig.setBackground(
          getApplicationContext(),
          getUrlConfig().getUri() + response.getResult().path
      );

      ImageLoader.getInstance().loadImage(
          AppConfig.getBackground(getApplicationContext()),
          new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true).build(),
          null
      );
    } catch (Exception e)
    {
      e.printStackTrace();
    }
    notifySecondaryProgress("Background", 2, 2);
  }

  /**
   * Fetches the conference status, stores it, then syncs modules, banners and background. The
   * conference row and the colour, logo and timezone settings are written before any module data.
   */
  private void syncConference(String aCode, DaoManager aDm,
      final boolean aIsUpdateMode, final ArrayList<String> aNeedUpdatePageIds) throws Exception
  {
    notifySecondaryProgress("Conference settings", 1, 2);
    CheckConfRequest request = new CheckConfRequest(getUrlConfig());
    request.setConferenceCode(aCode);

    // CheckConfRequest is built directly, not through RequestFactory like the other requests, and
    // takes the code explicitly.
    ConferenceStatusVO result = request.loadDataFromNetwork().getResult();

    ConferenceInfo conference = ConvertUtil.getConferenceInfo(result, aCode);

    ConferenceDao conferences = aDm.conferences();

    AppConfig.setMainColor(this, conference.getMainColor());
    AppConfig.setMainLogoUrl(this, conference.getMainLogo());

    AppConfig.setTimezone(this, conference.getTimezone());
    // Applied before the module sync, so the date formats in DateUtils already carry the
    // conference timezone for the rest of the run.
    DateUtils.setTimezoneForAllDateFormat(conference.getTimezone());

    // `add` is tried only when `update` returns false. When both fail, the SQLException ends the
    // run through the catch in `onHandleIntent`.
    if (!conferences.update(conference) && !conferences.add(conference))
    {
      throw new SQLException("Creation failed. conference: " + aCode);
    }
    notifySecondaryProgress("Conference settings", 2, 2);
    notifyProgress();

    // For an expired guest session, modules, banners and background are skipped. The 401
    // ServerException goes out as the end broadcast instead.
    if (AppConfig.isGuest(this) && AppConfig.isLoginExpired(this))
    {
      notifySyncError(new ServerException("User session expired", 401));
    } else
    {
      syncModules(AppConfig.getToken(this), aCode, aDm, aIsUpdateMode, aNeedUpdatePageIds);
      syncBanners();
      syncConferenceBackground();
      notifyEndSync();
    }
  }

  /**
   * Count of finished main steps, turned into the percentage by `notifySecondaryProgress`. Only
   * `syncAll` resets it and only `notifyProgress` raises it.
   */
  private int mProgress;

  /**
   * Moves the main bar one step and broadcasts it with no secondary part. For example, the third
   * call gives (int)(3 / 12f * 100) = 25.
   */
  private void notifyProgress()
  {
    mProgress++;
    notifySecondaryProgress("", 0, 0);
  }

  /**
   * Every broadcast carries the main percentage. The secondary message and percentage are added
   * only when a message is given and the total is above zero, which also keeps the division below
   * away from a zero total.
   */
  private void notifySecondaryProgress(String aMessage, int aSecondaryProgress, int aSecondaryTotal)
  {
    Intent progressIntent = new Intent(ACTION_PROGRESS_CHANGE);

    int progressPercent = (int) ((float) mProgress / TOTAL_PROGRESS * 100);
    progressIntent.putExtra(EXTRA_SYNC_PROGRESS_PERCENT, progressPercent);

    if (!TextUtils.isEmpty(aMessage) && aSecondaryTotal > 0)
    {
      progressIntent.putExtra(EXTRA_SYNC_SECONDARY_PROGRESS_MESSAGE, aMessage);

      // Float division, then truncation. For example, 1 of 3 gives (int)33.33 = 33, and 2 of 2
      // gives 100.
      int secondaryProgress = (int) ((float) aSecondaryProgress / aSecondaryTotal * 100);
      progressIntent.putExtra(EXTRA_SYNC_SECONDARY_PROGRESS_PERCENT, secondaryProgress);
    }

    sendBroadcast(progressIntent);
  }

  /**
   * A normal end is ACTION_END_SYNC with no EXTRA_EXCEPTION, and listeners tell success from
   * failure by that extra alone.
   */
  private void notifyEndSync()
  {
    Intent progressIntent = new Intent(ACTION_END_SYNC);
    sendBroadcast(progressIntent);
  }

  private void notifySyncError(Exception aException)
  {
    Intent progressIntent = new Intent(ACTION_END_SYNC);
    // Exception is Serializable, so it goes into the intent through the Serializable overload of
    // `putExtra`.
    progressIntent.putExtra(EXTRA_EXCEPTION, aException);
    sendBroadcast(progressIntent);
  }

  /**
   * Syncs every content type, in this fixed order, from the filtered module list that the inner
   * `syncModules` returns. In update mode each list is first narrowed to the requested page ids.
   */
  private void syncModules(String aToken, String aCode,
      DaoManager aDm, boolean aIsUpdateMode,
      final ArrayList<String> aNeedUpdatePageIds) throws Exception
  {

    // Without a token no module data is touched. `syncConference` still goes on to banners,
    // background and the end broadcast.
    if (TextUtils.isEmpty(aToken))
    {
      Log.w(TAG, "Token is empty. Stop syncing modules");
      return;
    }

    LastUpdateDao lastUpdates = aDm.lastUpdated();
    // This call refreshes the module rows, removes modules that are no longer active, and drops
    // inactive entries from `result`. The lists used below therefore hold only active modules.
    ConferenceResponse.Result result = syncModules(aCode, aDm, lastUpdates);

    Log.d(TAG, "cc.sync is loggable : " + Log.isLoggable("cc.sync", Log.VERBOSE));
    TimingLogger timingLogger = new TimingLogger("cc.sync", "sync");

    List<ConferenceResponse.ConferenceItem> syncList;

    // `aNeedUpdatePageIds` is read only in this mode. When the filter leaves nothing, the sync
    // methods below return at once on the empty list.
    if (aIsUpdateMode)
    {
      syncList = getUpdatePageIdList(result.getLocalAreaList(), aNeedUpdatePageIds);
    } else
    {
      syncList = result.getLocalAreaList();
    }

    // The local area sync runs once for the whole conference, not per module, and only if at least
    // one local area module is selected. Its failures are printed and do not stop the other
    // modules.
    if (syncList.size() > 0)
    {
      try
      {
        syncLocalAreaItems(aCode, aDm);
      } catch (Exception e)
      {
        e.printStackTrace();
      }
    }

    timingLogger.addSplit("discussion: " + syncList.size());
    notifyProgress();


    if(aIsUpdateMode){
      syncList = getUpdatePageIdList(result.getUrlButtonsList(), aNeedUpdatePageIds);
    }  else {
      syncList = result.getUrlButtonsList();
    }

    // Each `sync*` call below throws on a failed request, which aborts the remaining types. Types
    // already written keep their new data.
    syncUrlButtons(aDm.urlButtons(), syncList);

    notifyProgress();
    timingLogger.addSplit("urlbutton: " + syncList.size());

    if(aIsUpdateMode){
      syncList = getUpdatePageIdList(result.getAboutList(), aNeedUpdatePageIds);
    } else {
      syncList = result.getAboutList();
    }

    syncAbout(aDm.about(), syncList);

    notifyProgress();
    timingLogger.addSplit("about: " + syncList.size());

    if(aIsUpdateMode){
      syncList = getUpdatePageIdList(result.getDiscussionList(), aNeedUpdatePageIds);
    } else {
      syncList = result.getDiscussionList();
    }

    syncDiscussions(aCode, aDm.discussions(), syncList, lastUpdates);
    notifyProgress();
    timingLogger.addSplit("discussion: " + syncList.size());

    if(aIsUpdateMode){
      syncList = getUpdatePageIdList(result.getUpdatesList(), aNeedUpdatePageIds);
    } else {
      syncList = result.getUpdatesList();
    }

    syncUpdates(aCode, aDm.updates(), syncList, lastUpdates);
    notifyProgress();
    timingLogger.addSplit("update: " + syncList.size());


    // Exhibitors, speakers and schedules use their own item classes, and `getUpdatePageIdList`
    // keeps that element type.
    List<ConferenceResponse.Exhibitor> exhibitors;

    if(aIsUpdateMode){
      exhibitors = getUpdatePageIdList(result.getExhibitors(), aNeedUpdatePageIds);
    } else {
      exhibitors = result.getExhibitors();
    }

    syncExhibitors(aCode, aDm.exhibitors(), exhibitors, lastUpdates);

    notifyProgress();
    timingLogger.addSplit("exhibitor: " + exhibitors.size());

    List<ConferenceResponse.Speaker> speakers;

    if(aIsUpdateMode){
      speakers = getUpdatePageIdList(result.getSpeakerList(), aNeedUpdatePageIds);
    } else {
      speakers = result.getSpeakerList();
    }

    syncSpeakers(aCode, aDm, speakers, lastUpdates);

    notifyProgress();
    timingLogger.addSplit("speaker: " + speakers.size());

    List<ScheduleVO> schedules;

    if(aIsUpdateMode){
      schedules = getUpdatePageIdList(result.getScheduleList(), aNeedUpdatePageIds);
    } else {
      schedules = result.getScheduleList();
    }

    syncSchedule(aCode, aDm, schedules, lastUpdates);

    notifyProgress();
    timingLogger.addSplit("schedule: " + schedules.size());

    if(aIsUpdateMode){
      syncList = getUpdatePageIdList(result.getResourcesList(), aNeedUpdatePageIds);
    } else {
      syncList = result.getResourcesList();
    }

    syncResources(aDm, syncList);
    notifyProgress();
    timingLogger.addSplit("resources: " + syncList.size());

    // The agenda is synced in every mode and is not narrowed by page id.
    syncAgenda(aDm);
    timingLogger.addSplit("agenda");

    // The conference-level timestamp is stored under a null module key, which the next run's inner
    // `syncModules` reads back. It is written only after every type above succeeded.
    lastUpdates.setLastUpdated(aCode, null, result.conferenceUpdated.getTime());

    Log.v(TAG, "set conference lastUpdated: " + aCode + " "
        + result.conferenceUpdated);

    timingLogger.dumpToLog();
  }

  /**
   * sync about module
   *
   * @param aDao
   * @param aItems
   * @throws Exception
   */
  private void syncAbout(AboutDao aDao, List<ConferenceResponse.ConferenceItem> aItems)
      throws Exception
  {
    // Returns before the delete loop, so an empty selection leaves all stored about rows as they
    // were.
    if (aItems.isEmpty())
      return;

    // The listed modules' about rows are cleared, and each listed module is then fetched and added
    // again. Other modules keep theirs.
    for (ConferenceResponse.ConferenceItem item : aItems)
      aDao.deleteAllByModuleId(String.valueOf(item.moduleId));

    // Rows were deleted up front. If a request throws partway through, the modules after it have
    // no about row until a later sync succeeds.
    for (int i = 0; i < aItems.size(); i++)
    {
      ConferenceResponse.ConferenceItem item = aItems.get(i);

      notifySecondaryProgress(item.moduleName, i, aItems.size());
      GetAboutRequest
          request = RequestFactory.create(this, getUrlConfig(), GetAboutRequest.class);
      request.setPageId(item.pageId);
      AboutResponse.Result result = request.loadDataFromNetwork().getResult();

      AboutItem about = new AboutItem();
      about.setModuleId(item.moduleId);
      about.setText(result.text);
      aDao.add(about);

      notifySecondaryProgress(item.moduleName, i + 1, aItems.size());
    }
  }

  /**
   * sync agenda
   *
   * @param aDm
   *
   * @throws Exception
   */
  private void syncAgenda(DaoManager aDm) throws Exception
  {
    notifySecondaryProgress("Agenda", 0, 1);
    GetAgendaRequest request = RequestFactory.create(this, getUrlConfig(), GetAgendaRequest.class);
    AgendaResponse.Result result = request.loadDataFromNetwork().getResult();
    // Both branches clear the agenda marks first, so the stored agenda always mirrors the server's
    // list, and an empty or missing list leaves no event marked.
    if (result.getEvents() != null && !result.getEvents().isEmpty())
    {
      aDm.scheduleEvents().removeAllFromAgenda(false);
      aDm.scheduleEvents().addToAgenda(result.getEventsIds(), false);
    } else
    {
      aDm.scheduleEvents().removeAllFromAgenda(false);
    }
    notifySecondaryProgress("Agenda", 1, 1);
  }

  /**
   * Geocodes the conference address through the Google geocoding endpoint, stores the coordinates,
   * then replaces all local area places with a places search around them. A failed or empty
   * geocode returns before anything is deleted, so the old places stay.
   */
  private void syncLocalAreaItems(String aCode, DaoManager aDaoManager) throws Exception
  {
    ConferenceInfo conf = aDaoManager.conferences().get(aCode);

    double lat, lng;
    String searchAddress;
    {
      StringBuilder locationName = new StringBuilder();
      // Builds a space-separated address. For example, "1 Main St", "Springfield", "IL", "US"
      // becomes "1 Main St Springfield IL US", which the encoder turns into
      // "1+Main+St+Springfield+IL+US".
      locationName.append(conf.getAddress());

      if (locationName.length() > 0)
      {
        locationName.append(" ");
      }
      locationName.append(conf.getCity());

      if (locationName.length() > 0)
      {
        locationName.append(" ");
      }
      locationName.append(conf.getState());

      if (locationName.length() > 0)
      {
        locationName.append(" ");
      }
      locationName.append(conf.getCountry());

      // encodes spaces as '+' and escapes reserved characters of the query
      searchAddress = URLEncoder.encode(locationName.toString(), "UTF-8");
    }

    try
    {
      // The geocoding request is sent as a plain GET through the New Relic instrumentation wrapper
      // around the normal connection.
      String s = "http://maps.googleapis.com/maps/api/geocode/json?sensor=false&address="
          + searchAddress;

      HttpURLConnection urlConnection =
          (HttpURLConnection) HttpInstrumentation.openConnection(new URL(s).openConnection());
      try
      {
        // Any non-200 status silently ends the local area sync. The connection is still closed by
        // the finally block.
        if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK)
        {
          return;
        }

        String response = IOUtils.toString(urlConnection.getInputStream());
        JSONObject json = JSONObjectInstrumentation.init(response);

        JSONArray results = json.optJSONArray("results");
        if (results == null || results.length() == 0)
        {
          return;
        }

        // Only the first geocoding result is used.
        JSONObject jsonObject = results.getJSONObject(0);

        JSONObject geometry = jsonObject.optJSONObject("geometry");
        if (geometry == null)
        {
          return;
        }

        JSONObject location = geometry.optJSONObject("location");
        if (location == null)
        {
          return;
        }

        // `optDouble` yields NaN for a missing number, and that value would be stored and used as
        // is.
        lat = location.optDouble("lat");
        lng = location.optDouble("lng");

        AppConfig.setConferenceLat(getApplicationContext(), lat);
        AppConfig.setConferenceLong(getApplicationContext(), lng);

      } finally
      {
        // close the connection
        urlConnection.disconnect();
      }

    } catch (Exception e)
    {
      // Every parse or network error in the geocoding part returns here. This is also what
      // guarantees that `lat` and `lng` are assigned on the one path that reaches the places
      // search.
      e.printStackTrace();

      return;
    }

    {
      LocalAreaDao dao = aDaoManager.localAreaDao();
      // The table is emptied once for all place types, and the loop below refills it.
      dao.deleteAll();

      // request for places
      PlacesRequest.Builder builder = new PlacesRequest.Builder();

      int radius = 2000;
      // (int)(2000 * 1.609) = 3218 is the radius passed to the places search.
      builder.setRadius((int) (radius * 1.609));
      builder.setLatitude(lat);
      builder.setLongitude(lng);
      // One search per place type. Each hit then needs a separate details request, so the number
      // of network calls grows with the number of places found.
      for (EPlaceType type : EPlaceType.values())
      {
        builder.setQuery(type.getQuery());
        PlacesRequest.Result result = builder.build().loadDataFromNetwork();
        if (result.places.length > 0)
        {
          notifySecondaryProgress(type.toString(), 0, result.places.length);
          for (int i = 0; i < result.places.length; i++)
          {
            PlacesRequest.Place p = result.places[i];

            PlacesRequest.Place place = new PlaceDetailsRequest(p.reference).loadDataFromNetwork();

            // The place type is given to the item at construction, and all other fields come from
            // the details response, not from the search hit.
            LocalAreaItem item = new LocalAreaItem(type);

            item.setAddress(place.address);
            item.setLatitude(place.latitude);
            item.setLongitude(place.longitude);
            item.setIcon(place.icon);
            item.setRating(place.rating);
            item.setReference(place.reference);
            item.setPhone(place.phone);
            item.setName(place.name);

            dao.add(item);
            notifySecondaryProgress(type.toString(), i + 1, result.places.length);
          }
        }
      }
    }
  }

  /**
   * sync module references
   *
   * @param aDaoManager
   *
   * @throws Exception
   */
  private ConferenceResponse.Result syncModules(String aCode, DaoManager aDaoManager,
      LastUpdateDao aLastUpdates)
      throws Exception
  {
    // Eleven, matching the eleven `syncModule` calls below, so the references bar reaches 11/11.
    final int maxProgress = 11;
    notifySecondaryProgress("References", 0, maxProgress);

    // The conference-level timestamp is stored under a null module key by the outer `syncModules`,
    // and it lets the server limit its answer.
    Date lastUpdated = aLastUpdates.getLastUpdated(aCode, null);

    GetConferenceRequest request = RequestFactory.create(this,
        getUrlConfig(), GetConferenceRequest.class);
    request.setLastUpdated(lastUpdated);
    Log.v(TAG, "get conference: " + aCode + " " + lastUpdated.getTime());

    ConferenceResponse.Result result = request.loadDataFromNetwork().getResult();

    List<Long> actualModules = new ArrayList<Long>();

    int counter = 0;

    // Each call creates or updates the module rows of one type and adds the ids of its active
    // modules to `actualModules`.
    syncModule(aCode, aDaoManager, actualModules, result.getDiscussionList(),
        EModuleType.DISCUSSION);
    notifySecondaryProgress("References", ++counter, maxProgress);
    syncModule(aCode, aDaoManager, actualModules, result.getUpdatesList(), EModuleType.UPDATES);
    notifySecondaryProgress("References", ++counter, maxProgress);
    syncModule(aCode, aDaoManager, actualModules, result.getUrlButtonsList(), EModuleType.URL_BUTTON);
    notifySecondaryProgress("References", ++counter, maxProgress);
    syncModule(aCode, aDaoManager, actualModules, result.getNewsList(), EModuleType.NEWS);
    notifySecondaryProgress("References", ++counter, maxProgress);
    syncModule(aCode, aDaoManager, actualModules, result.getLocalAreaList(), EModuleType.LOCAL_AREA);
    notifySecondaryProgress("References", ++counter, maxProgress);
    syncModule(aCode, aDaoManager, actualModules, result.getExhibitors(), EModuleType.EXHIBITORS);
    notifySecondaryProgress("References", ++counter, maxProgress);
    syncModule(aCode, aDaoManager, actualModules, result.getAboutList(), EModuleType.ABOUT);
    notifySecondaryProgress("References", ++counter, maxProgress);
    syncModule(aCode, aDaoManager, actualModules, result.getSpeakerList(), EModuleType.SPEAKERS);
    notifySecondaryProgress("References", ++counter, maxProgress);
    syncModule(aCode, aDaoManager, actualModules, result.getAgendaList(), EModuleType.AGENDA);
    notifySecondaryProgress("References", ++counter, maxProgress);
    syncModule(aCode, aDaoManager, actualModules, result.getScheduleList(), EModuleType.SCHEDULE);
    notifySecondaryProgress("References", ++counter, maxProgress);
    syncModule(aCode, aDaoManager, actualModules, result.getResourcesList(), EModuleType.RESOURCES);
    notifySecondaryProgress("References", ++counter, maxProgress);

    // This step and the one after the cleanup count toward TOTAL_PROGRESS.
    notifyProgress();

    // Must follow all eleven `syncModule` calls. Any module not yet added to `actualModules` at
    // this point would be treated as obsolete, and its content deleted.
    checkDeletedModules(aCode, actualModules, aDaoManager);

    // Inactive modules were just deleted through `checkDeletedModules`, so they are also removed
    // from the response so that no content is fetched for them.
    filterOutInactiveModules(result);

    notifyProgress();

    return result;
  }

  /**
   * Removes every entry whose `active` flag is false from the eleven module lists of the response,
   * in place through each list's iterator. The caller reads the same getters afterwards and relies
   * on seeing the filtered lists.
   */
  private void filterOutInactiveModules(ConferenceResponse.Result aResult)
  {
    for (Iterator<ConferenceResponse.ConferenceItem> iterator =
        aResult.getAboutList().iterator(); iterator.hasNext(); )
    {
      ConferenceResponse.ConferenceItem module = iterator.next();
      if (!module.active)
      {
        iterator.remove();
      }
    }

    for (Iterator<ConferenceResponse.Agenda> iterator =
        aResult.getAgendaList().iterator(); iterator.hasNext(); )
    {
      ConferenceResponse.Agenda module = iterator.next();
      if (!module.active)
      {
        iterator.remove();
      }
    }

    for (Iterator<ConferenceResponse.ConferenceItem> iterator =
        aResult.getDiscussionList().iterator(); iterator.hasNext(); )
    {
      ConferenceResponse.ConferenceItem module = iterator.next();
      if (!module.active)
      {
        iterator.remove();
      }
    }

    for (Iterator<ConferenceResponse.Exhibitor> iterator =
        aResult.getExhibitors().iterator(); iterator.hasNext(); )
    {
      ConferenceResponse.Exhibitor module = iterator.next();
      if (!module.active)
      {
        iterator.remove();
      }
    }

    for (Iterator<ConferenceResponse.ConferenceItem> iterator =
        aResult.getLocalAreaList().iterator(); iterator.hasNext(); )
    {
      ConferenceResponse.ConferenceItem module = iterator.next();
      if (!module.active)
      {
        iterator.remove();
      }
    }

    for (Iterator<ConferenceResponse.ConferenceItem> iterator =
        aResult.getNewsList().iterator(); iterator.hasNext(); )
    {
      ConferenceResponse.ConferenceItem module = iterator.next();
      if (!module.active)
      {
        iterator.remove();
      }
    }

    for (Iterator<ConferenceResponse.ConferenceItem> iterator =
        aResult.getResourcesList().iterator(); iterator.hasNext(); )
    {
      ConferenceResponse.ConferenceItem module = iterator.next();
      if (!module.active)
      {
        iterator.remove();
      }
    }

    for (Iterator<ConferenceResponse.ConferenceItem> iterator =
        aResult.getUpdatesList().iterator(); iterator.hasNext(); )
    {
      ConferenceResponse.ConferenceItem module = iterator.next();
      if (!module.active)
      {
        iterator.remove();
      }
    }

    for (Iterator<ConferenceResponse.ConferenceItem> iterator =
        aResult.getUrlButtonsList().iterator(); iterator.hasNext(); )
    {
      ConferenceResponse.ConferenceItem module = iterator.next();
      if (!module.active)
      {
        iterator.remove();
      }
    }

    for (Iterator<ScheduleVO> iterator =
        aResult.getScheduleList().iterator(); iterator.hasNext(); )
    {
      ScheduleVO module = iterator.next();
      if (!module.active)
      {
        iterator.remove();
      }
    }

    for (Iterator<ConferenceResponse.Speaker> iterator =
        aResult.getSpeakerList().iterator(); iterator.hasNext(); )
    {
      ConferenceResponse.Speaker module = iterator.next();
      if (!module.active)
      {
        iterator.remove();
      }
    }
  }

  /**
   * synchronize resources module
   *
   * @param aDaoManager Dao manager
   * @param aItems      modules
   *
   * @throws Exception when something went wrong
   */
  private void syncResources(DaoManager aDaoManager, List<ConferenceResponse.ConferenceItem> aItems)
      throws Exception
  {
    if (aItems.isEmpty())
      return;

    for (int i = 0; i < aItems.size(); i++)
    {
      ConferenceResponse.ConferenceItem item = aItems.get(i);
      notifySecondaryProgress(item.moduleName, i, aItems.size());
      GetResourcesRequest
          request = RequestFactory.create(this, getUrlConfig(), GetResourcesRequest.class);
      request.setPageId(item.pageId);

      ResourcesResponse.Result result = request.loadDataFromNetwork().getResult();
      ResourceDao resources = aDaoManager.resources();

      long userId = AppConfig.getUserId(this);

      // The page id is parsed as a long, so a non-numeric page id throws and aborts the sync. The
      // map built from these rows is how `updateOrCreateFile` finds each file's earlier state.
      List<ResourceItem> displayedFiles =
          resources.getDisplayedFiles(Long.parseLong(item.pageId), userId);

      HashMap<Long, ResourceItem> syncedFiles = new HashMap<Long, ResourceItem>();
      for (ResourceItem syncedFile : displayedFiles)
      {
        syncedFiles.put(syncedFile.getResourceId(), syncedFile);
      }

      // Called before the rows are rewritten. Files and folders in the response are written back
      // with their own status below, while rows the response no longer lists keep whatever state
      // `markExpired` left them in.
      resources.markExpired(Long.parseLong(item.pageId), AppConfig.getUserId(getApplicationContext()));

      // Each folder is written before its files, so the parent row exists when a file refers to
      // it.
      for (FolderResourceVO folder : result.getFolders())
      {
        updateOrCreateFolder(resources, folder, item.moduleId, null, userId);

        for (FileResourceVO
            file : folder.getFiles())
        {
          updateOrCreateFile(item, resources, folder, file, syncedFiles, userId);
        }

        for (FolderResourceVO subfolder : folder.getSubfolders())
        {
          updateOrCreateFolder(resources, subfolder, item.moduleId, folder, userId);

          for (FileResourceVO
              file : subfolder.getFiles())
          {
            updateOrCreateFile(item, resources, subfolder, file, syncedFiles, userId);
          }
        }
      }

      // A deleted category id 42 removes resource "420", the folder row. Files under it are not
      // deleted here.
      for(ResourcesResponse.DeletedFolder aDeleted : result.getDeletedFolders()) {
        // folder resource ids carry a '0' suffix
        resources.delete(aDeleted.categoryId + "0");
      }

      Log.v(TAG, "set resources: page=" + item.pageId + " moduleId=" + item.moduleId + " "
          + result.timestamp);
      notifySecondaryProgress(item.moduleName, i + 1, aItems.size());
    }
  }

  /**
   * Builds a file row from the response, carries state over from the stored displayed file with
   * the same id, and then updates or inserts it. Removing found entries from `syncedFiles` means
   * each stored file is matched at most once.
   */
  private void updateOrCreateFile(ConferenceResponse.ConferenceItem item,
                                  ResourceDao aResources,
                                  FolderResourceVO aFolder,
                                  FileResourceVO aFile,
                                  HashMap<Long, ResourceItem> syncedFiles, long aUserId)
  {
    ResourceItem fileRes = new ResourceItem();
    fileRes.setModuleId(item.moduleId);

    // folder resource ids carry a '0' suffix
    fileRes.setParentResourceId(Long.valueOf(aFolder.categoryId + "0"));

    // file resource ids carry a '1' suffix
    fileRes.setResourceId(Long.parseLong(aFile.assetId + "1"));

    fileRes.setUpdatedTime(aFile.updated);
    fileRes.setName(aFile.title);
    fileRes.setThumb(aFile.thumbnail);
    fileRes.setUrl(aFile.path);

    fileRes.setSequence(aFile.sequence);
    fileRes.setStatus(ResourceItem.Status.Normal);
    fileRes.setUserId(aUserId);

    // For example, asset id 42 gives resource id "42" + "1" = 421, while folder id 42 gives 420,
    // so a file and a folder with the same server id never collide.
    ResourceItem oldFile = syncedFiles.remove(fileRes.getResourceId());
    if (oldFile != null)
    {
      // keep the stored displayed flag
      fileRes.setDisplayed(oldFile.isDisplayed());

      // A changed update time marks the file Updated. An unchanged one keeps the stored status, so
      // an earlier Updated mark survives until something else resets it.
      if (oldFile.getUpdatedTime().getTime() != fileRes.getUpdatedTime().getTime())
      {
        fileRes.setStatus(ResourceItem.Status.Updated);
      } else
      {
        fileRes.setStatus(oldFile.getStatus());
      }

      // the local copy is kept only while the url is unchanged
      if (fileRes.getUrl().equals(oldFile.getUrl()))
      {
        fileRes.setLocalPath(oldFile.getLocalPath());
      }
    }

    // The existence check uses both resource id and user, so each user has separate rows for the
    // same resource.
    if (aResources.exists(fileRes.getResourceId(), aUserId))
    {
      aResources.update(fileRes);
    } else
    {
      // A newly inserted file always starts not displayed, even if a matching displayed entry was
      // found above.
      fileRes.setDisplayed(false);
      aResources.add(fileRes);
    }
  }

  /**
   * Writes one folder row. `aParentFolder` is null for a top-level folder, which then gets no
   * parent resource id.
   */
  private void updateOrCreateFolder(ResourceDao aResources,
                                    FolderResourceVO folder,
                                    long aModuleId,
                                    FolderResourceVO aParentFolder, long aUserId)
  {
    ResourceItem folderRes = new ResourceItem();

    // folder resource ids carry a '0' suffix
    folderRes.setResourceId(Long.parseLong(folder.categoryId + "0"));
    folderRes.setName(folder.name);
    folderRes.setSequence(folder.sequence);
    folderRes.setUpdatedTime(folder.updated);
    folderRes.setModuleId(aModuleId);
    folderRes.setStatus(ResourceItem.Status.Normal);
    folderRes.setUserId(aUserId);

    if (aParentFolder != null)
    {
      // folder resource ids carry a '0' suffix
      folderRes.setParentResourceId(Long.valueOf(aParentFolder.categoryId + "0"));
    }

    // A folder row is rewritten whole on each sync, with status reset to Normal.
    if (aResources.exists(folderRes.getResourceId(), aUserId))
    {
      aResources.update(folderRes);
    } else
    {
      aResources.add(folderRes);
    }
  }

  /**
   * synchronize schedule
   *
   * @param aDaoManager
   *
   * @throws Exception when something went wrong
   */
  private void syncSchedule(String aCode, DaoManager aDaoManager,
      List<ScheduleVO> aSchedules,
      LastUpdateDao aLastUpdates)
      throws Exception
  {
    if (aSchedules.isEmpty())
      return;

    // `removedEvents` gets both the server's deleted events and every stored event that comes
    // back, which is why it also drives the deletion of per-event filters, colours and fields.
    List<String> removedEvents = new ArrayList<String>();
    List<String> detachedFromSpeakersEvents = new ArrayList<String>();
    Map<String, Long[]> attachedSpeakerEvents = new HashMap<String, Long[]>();
    List<String> modulesIds = new ArrayList<String>(aSchedules.size());
    List<ScheduleFilterItem> filterList = new ArrayList<ScheduleFilterItem>();
    List<ScheduleConfigItem> configs = new ArrayList<ScheduleConfigItem>(aSchedules.size());
    List<ScheduleEventFieldItem> fieldList = new ArrayList<ScheduleEventFieldItem>();
    List<ScheduleColorFilterItem> colorList = new ArrayList<ScheduleColorFilterItem>();
    List<ScheduleEventItem> addEventList = new ArrayList<ScheduleEventItem>();
    List<ScheduleEventItem> updateEventList = new ArrayList<ScheduleEventItem>();
    List<ScheduleFeedbackFieldItem> feedbackFieldList = new ArrayList<ScheduleFeedbackFieldItem>();

    ScheduleEventDao eventDao = aDaoManager.scheduleEvents();

    for (int i = 0; i < aSchedules.size(); i++)
    {
      ScheduleVO schedule = aSchedules.get(i);

      notifySecondaryProgress(schedule.moduleName, i, aSchedules.size());
      GetScheduleListRequest
          request = RequestFactory.create(this, getUrlConfig(), GetScheduleListRequest.class);
      request.setPageId(schedule.pageId);
      // The lookup uses the module id, while the timestamp is saved below under the page id.
      Date lastUpdated = aLastUpdates.getLastUpdated(aCode, schedule.moduleId);
      request.setUpdated(lastUpdated);
      Log.v(TAG, "get schedule: page=" + schedule.pageId + " moduleId=" + schedule.moduleId + " "
          + lastUpdated.getTime());

      ScheduleListResponse.Result result = request.loadDataFromNetwork().getResult();

      // One config row per module, built from the module description and the response's colour
      // filter title.
      ScheduleConfigItem sci = new ScheduleConfigItem();
      sci.setModuleId(schedule.moduleId);
      sci.setFeedbackEmail(schedule.email);
      sci.setFeedbackText(schedule.feedbackText);
      sci.setFeedbackTitle(schedule.feedbackTitle);
      sci.setSpeakersTitle(schedule.speakers);
      sci.setColorFilterTitle(result.colorFilterTitle);
      configs.add(sci);

      for (DeletedEventVO deleted : result.getDeletedEvents())
      {
        removedEvents.add(deleted.eventId);
      }

      modulesIds.add(schedule.pageId);

      List<FilterVO> filters = result.getFilters();
      // Rows without an event id are the module-level filter definitions. Per-event rows made
      // below carry the event id and value.
      for (FilterVO vo : filters)
      {
        ScheduleFilterItem item = new ScheduleFilterItem();
        item.setModuleId(schedule.moduleId);
        item.setFilterId(vo.id);
        item.setDefault(vo.isDefault);
        item.setName(vo.name);

        filterList.add(item);
      }

      List<FieldVO> fields = result.getFields();
      for (FieldVO vo : fields)
      {
        ScheduleEventFieldItem fieldItem = new ScheduleEventFieldItem();
        fieldItem.setModuleId(schedule.moduleId);
        fieldItem.setFieldId(vo.id);
        fieldItem.setTypeId(vo.typeId);
        fieldItem.setName(vo.name);
        fieldItem.setValue(vo.value);

        fieldList.add(fieldItem);
      }

      List<ColorFilterVO> colorFilters = result.getColorFilters();
      for (ColorFilterVO vo : colorFilters)
      {
        ScheduleColorFilterItem colorFilterItem = new ScheduleColorFilterItem();
        colorFilterItem.setModuleId(schedule.moduleId);
        colorFilterItem.setFilterId(vo.id);
        colorFilterItem.setColor(vo.color);
        colorFilterItem.setName(vo.name);

        colorList.add(colorFilterItem);
      }

      List<ScheduleEventItem> storedEvents = eventDao.getAll(schedule.moduleId);

      // The date and time patterns are parsed in UTC, then joined by `DateUtils.combine` into
      // start and end instants. A string that does not fit these patterns throws ParseException
      // and aborts the sync.
      SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
      df.setTimeZone(DateUtils.UTC);

      SimpleDateFormat tf = new SimpleDateFormat("hh:mma", Locale.US);
      tf.setTimeZone(DateUtils.UTC);

      for (EventVO vo : result.getEvents())
      {
        ScheduleEventItem eventItem = new ScheduleEventItem();
        Date date = df.parse(vo.date);

        eventItem.setStartTime(DateUtils.combine(date, tf.parse(vo.startTime)).getTime());
        eventItem.setEndTime(DateUtils.combine(date, tf.parse(vo.endTime)).getTime());

        eventItem.setName(vo.name);
        eventItem.setEventId(vo.eventId);
        eventItem.setLocation(vo.location);
        eventItem.setImported(false);
        eventItem.setModuleId(schedule.moduleId);

        // Matching goes through ScheduleEventItem's `equals`. For a match, the stored unread flag
        // and agenda link are copied onto the new item, so re-adding it keeps the user's state.
        if (storedEvents.contains(eventItem))
        {
          boolean unread = storedEvents.get(storedEvents.indexOf(eventItem)).isUnread();
          Long agendaId = storedEvents.get(storedEvents.indexOf(eventItem)).getAgendaId();
          eventItem.setUnread(unread);
          if (agendaId != null) eventItem.setAgendaId(agendaId);
          updateEventList.add(eventItem);
          removedEvents.add(eventItem.getEventId()); // drops the stored filters, colors and fields of the event before they are added again
        } else
        {
          addEventList.add(eventItem);
        }

        // An event filter counts only if its id is among the module's filters and its value is not
        // null. The first matching definition supplies the name and default flag.
        for (FieldVO eventFilter : vo.getFilters())
        {
          for (FilterVO fvo : filters)
          {
            if (eventFilter.id.equals(fvo.id))
            {
              if (eventFilter.value != null)
              {
                ScheduleFilterItem item = new ScheduleFilterItem();
                item.setModuleId(schedule.moduleId);
                item.setFilterId(fvo.id);
                item.setDefault(fvo.isDefault);
                item.setName(fvo.name);

                item.setEventId(vo.eventId);
                item.setValue(eventFilter.value);

                filterList.add(item);
              }
              break;
            }
          }
        }

        // Colour ids with no matching module colour filter are skipped. Only the first match is
        // used.
        for (String colorId : vo.getColorFilters())
        {
          for (ColorFilterVO cfvo : result.getColorFilters())
          {
            if (colorId.equals(cfvo.id))
            {
              ScheduleColorFilterItem
                  colorFilterItem = new ScheduleColorFilterItem();
              colorFilterItem.setModuleId(schedule.moduleId);
              colorFilterItem.setFilterId(cfvo.id);
              colorFilterItem.setColor(cfvo.color);
              colorFilterItem.setName(cfvo.name);
              colorFilterItem.setEventId(eventItem.getEventId());
              colorList.add(colorFilterItem);
              break;
            }
          }
        }

        // There is no break here, so every module field sharing the id yields a row. The type
        // comes from the module field, while name and value come from the event's own field.
        for (FieldVO eventField : vo.getFields())
        {
          for (FieldVO fvo : result.getFields())
          {
            if (eventField.id.equals(fvo.id))
            {
              ScheduleEventFieldItem fieldItem = new ScheduleEventFieldItem();
              fieldItem.setModuleId(schedule.moduleId);
              fieldItem.setFieldId(fvo.id);
              fieldItem.setTypeId(fvo.typeId);
              fieldItem.setName(eventField.name);
              fieldItem.setValue(eventField.value);
              fieldItem.setEventId(eventItem.getEventId());
              fieldList.add(fieldItem);
            }
          }
        }

        // check speakers if exist then add to detach speakers
        if (vo.getSpeakers().size() > 0)
        {
          detachedFromSpeakersEvents.add(eventItem.getEventId());
          List<Long> speakersId = new ArrayList<Long>();
          for (EventSpeakerVO speakerVO : vo.getSpeakers())
          {
            speakersId.add(Long.valueOf(speakerVO.speakerId));
          }

          // Speaker ids are parsed with `Long.valueOf`, so a non-numeric id aborts the sync.
          // Events without speakers are left out of both speaker collections.
          attachedSpeakerEvents.put(eventItem.getEventId(), speakersId.toArray(new Long[speakersId.size()]));
        }
      }

      for (FieldVO fvo : result.getFeedbackFields())
      {
        ScheduleFeedbackFieldItem sffi = new ScheduleFeedbackFieldItem();
        sffi.setFieldId(fvo.id);
        sffi.setName(fvo.name);
        sffi.setModuleId(schedule.moduleId);

        feedbackFieldList.add(sffi);
      }

      // The timestamp is saved per module before the batch writes below. If those writes throw,
      // the next delta request starts after data that was never stored.
      aLastUpdates.setLastUpdated(aCode, schedule.pageId, result.timestamp);

      Log.v(TAG,
          "set schedule: page=" + schedule.pageId + " moduleId=" + schedule.moduleId + " "
              + result.timestamp);
      notifySecondaryProgress(schedule.moduleName, i + 1, aSchedules.size());
    }

    notifySecondaryProgress("Schedules feedback fields", 0, feedbackFieldList.size());
    ScheduleFeedbackFieldDao feedbackFieldDao = aDaoManager.scheduleFeedbackFields();
    // Feedback fields of the synced modules are replaced as a whole: delete by page id, then add
    // the collected list.
    feedbackFieldDao.deleteAllFromModules(modulesIds);
    feedbackFieldDao.addAll(feedbackFieldList);
    notifySecondaryProgress("Schedules feedback fields", 1, 1);

    notifySecondaryProgress("Schedules events", 0, addEventList.size());
    // Detaching happens before the deletions and the new links. Events with speakers lose their
    // old links first, so `addEventSpeakers` then holds exactly the current set.
    eventDao.detachEventFromSpeakers(detachedFromSpeakersEvents);
    eventDao.detachEventFromSpeakers(removedEvents);
    // Must come before both `addAll` calls. Updated events are re-inserted from `updateEventList`
    // only after their old rows are gone.
    eventDao.deleteAllWithEventIds(removedEvents);
    eventDao.addEventSpeakers(attachedSpeakerEvents);
    eventDao.addAll(addEventList);
    eventDao.addAll(updateEventList);
    notifySecondaryProgress("Schedules events", 1, 1);

    notifySecondaryProgress("Schedules configurations", 0, configs.size());
    ScheduleConfigDao configDao = aDaoManager.scheduleConfigs();
    // Config rows are replaced for every synced module in one step.
    configDao.deleteAllFromModules(modulesIds);
    configDao.addAll(configs);

    notifySecondaryProgress("Schedules configurations", 1, 1);

    notifySecondaryProgress("Schedules events additional info", 0, 3);
    ScheduleEventFieldDao
        fieldsDao = aDaoManager.scheduleEventFields();
    // Two deletions are needed: per-event rows of deleted or re-sent events, and module-level rows
    // of the synced modules. The collected list, holding both kinds, is then added.
    fieldsDao.deleteAllWithEventIds(removedEvents);
    fieldsDao.deleteAllWithNoEventIdFromModules(modulesIds);
    fieldsDao.addAll(fieldList);

    notifySecondaryProgress("Schedules events additional info", 1, 3);
    ScheduleFilterDao filtersDao = aDaoManager.scheduleFilters();
    filtersDao.deleteAllWithEventIds(removedEvents);
    filtersDao.deleteAllWithNoEventIdFromModules(modulesIds);
    filtersDao.addAll(filterList);

    notifySecondaryProgress("Schedules events additional info", 2, 3);
    ScheduleColorFilterDao
        colorDao = aDaoManager.scheduleColorFilters();
    colorDao.deleteAllWithEventIds(removedEvents);
    colorDao.deleteAllWithNoEventIdFromModules(modulesIds);
    colorDao.addAll(colorList);

    notifySecondaryProgress("Schedules events additional info", 3, 3);
  }

  /**
   * Delta sync of speakers per module. Each returned speaker replaces its stored row, and deleted
   * speakers are removed and detached from schedule events.
   */
  private void syncSpeakers(String aCode, DaoManager aDaoManager,
      List<ConferenceResponse.Speaker> aItems,
      LastUpdateDao aLastUpdates)
      throws Exception
  {
    if (aItems.isEmpty())
      return;

    for (int i = 0; i < aItems.size(); i++)
    {
      ConferenceResponse.Speaker item = aItems.get(i);

      notifySecondaryProgress(item.moduleName, i, aItems.size());
      GetSpeakersListRequest
          request = RequestFactory.create(this, getUrlConfig(), GetSpeakersListRequest.class);

      // Read with the module id. The response timestamp is saved with the page id below.
      Date lastUpdated = aLastUpdates.getLastUpdated(aCode, item.moduleId);
      request.setUpdated(lastUpdated);
      request.setPageId(item.pageId);

      Log.v(TAG, "get speakers: page=" + item.pageId + " moduleId=" + item.moduleId + " "
          + lastUpdated.getTime());

      SpeakerListResponse.Result result = request.loadDataFromNetwork().getResult();

      for (SpeakerVO vo : result.getSpeakers())
      {
        SpeakerItem speaker = new SpeakerItem();
        // The id string is parsed to a long for the item, while `delete` takes the string as
        // received.
        speaker.setSpeakerId(Long.parseLong(vo.id));
        speaker.setModuleId(item.moduleId);
        speaker.setCategories(vo.categories);
        speaker.setLocations(vo.locations);

        speaker.setName(vo.name);
        speaker.setBio(vo.bio);
        speaker.setDescription(vo.description);
        speaker.setImage(vo.image);
        speaker.setImageBig(vo.imageBig);

        // delete + add instead of update
        aDaoManager.speakers().delete(vo.id);
        aDaoManager.speakers().add(speaker);

      }

      // Detaching keeps schedule events from pointing to the removed speaker. Deletions run after
      // the additions, so a speaker in both lists ends up deleted.
      for (SpeakerListResponse.DeletedSpeaker deleted : result.getDeletedSpeakers())
      {
        aDaoManager.speakers().delete(deleted.id);
        aDaoManager.scheduleEvents().detachSpeakerWithId(deleted.id);
      }

      // Saved only after this module's rows are written, so a failed request leaves the old time
      // in place and the next run asks again.
      aLastUpdates.setLastUpdated(aCode, item.pageId, result.timestamp);

      Log.v(TAG,
          "set speakers: page=" + item.pageId + " moduleId=" + item.moduleId + " "
              + result.timestamp);
      notifySecondaryProgress(item.moduleName, i + 1, aItems.size());
    }
  }

  /**
   * Delta sync of exhibitors per module, matching stored rows by ExhibitorItem's `equals` among
   * the module's exhibitors.
   */
  private void syncExhibitors(String aCode, ExhibitorDao aDao,
      List<ConferenceResponse.Exhibitor> aItems,
      LastUpdateDao aLastUpdates)
      throws Exception
  {
    if (aItems.isEmpty())
      return;

    for (int i = 0; i < aItems.size(); i++)
    {
      ConferenceResponse.Exhibitor item = aItems.get(i);

      notifySecondaryProgress(item.moduleName, i, aItems.size());
      GetExhibitorsListRequest request = RequestFactory.create(this, getUrlConfig(), GetExhibitorsListRequest.class);
      request.setPageId(item.pageId);
      Date lastUpdated = aLastUpdates.getLastUpdated(aCode, item.moduleId);
      request.setUpdated(lastUpdated);
      Log.v(TAG, "get exhibitors: page=" + item.pageId + " moduleId=" + item.moduleId + " "
          + lastUpdated.getTime());

      ExhibitorsListResponse.Result result = request.loadDataFromNetwork().getResult();
      List<ExhibitorItem> all = aDao.getAll(item.moduleId);
      for (ExhibitorsListResponse.Exhibitor e : result.getExhibitors())
      {
        ExhibitorItem exhibitorItem = new ExhibitorItem();
        exhibitorItem.setModuleId(item.moduleId);
        exhibitorItem.setExhibitorId(Long.parseLong(e.id));
        exhibitorItem.setBoothNumber(e.boothnumber);
        exhibitorItem.setBio(e.bio);
        exhibitorItem.setImage(e.image);
        exhibitorItem.setName(e.name);

        // A matched exhibitor is updated from the fresh item itself, so every field is replaced by
        // the server values.
        if (all.contains(exhibitorItem))
        {
          aDao.update(exhibitorItem);
        } else
        {
          aDao.add(exhibitorItem);
        }
      }

      // Deletions follow the upserts, so an exhibitor that is in both lists ends up deleted.
      for (ExhibitorsListResponse.DeletedExhibitor e : result.getDeletedExhibitors())
      {
        aDao.delete(e.id);
      }

      aLastUpdates.setLastUpdated(aCode, item.pageId, result.timestamp);

      Log.v(TAG, "set exhibitors: page=" + item.pageId + " moduleId=" + item.moduleId + " "
          + result.timestamp);
      notifySecondaryProgress(item.moduleName, i + 1, aItems.size());
    }
  }

  /**
   * Keeps exactly one url button row per module: the first stored row is reused, or a row is
   * created when none exists. There is no delta time, so the url is fetched every time.
   */
  private void syncUrlButtons(UrlButtonDao aDao, List<ConferenceResponse.ConferenceItem> aItems)
      throws Exception
  {
    if (aItems.isEmpty())
      return;

    for (int i = 0; i < aItems.size(); i++)
    {
      ConferenceResponse.ConferenceItem item = aItems.get(i);

      notifySecondaryProgress(item.moduleName, i, aItems.size());
      GetUrlButtonRequest request = RequestFactory.create(this, getUrlConfig(), GetUrlButtonRequest.class);
      request.setPageId(item.pageId);
      UrlButtonResponse.Result result = request.loadDataFromNetwork().getResult();

      List<UrlButtonItem> buttons = aDao.getAll(item.moduleId);
      if (buttons.isEmpty())
      {
        UrlButtonItem urlButtonItem =
            new UrlButtonItem();
        urlButtonItem.setModuleId(item.moduleId);
        urlButtonItem.setUrl(result.url);
        urlButtonItem.setOpenExternal(result.openInExternalBrowser);
        aDao.add(urlButtonItem);
      } else
      {
        UrlButtonItem urlButtonItem = buttons.get(0);
        urlButtonItem.setModuleId(item.moduleId);
        urlButtonItem.setUrl(result.url);
        urlButtonItem.setOpenExternal(result.openInExternalBrowser);
        aDao.update(urlButtonItem);
      }

      notifySecondaryProgress(item.moduleName, i + 1, aItems.size());
    }
  }

  /**
   * Delta sync of update posts per module. The merge itself is done by `proceedUpdatesResponse`.
   */
  private void syncUpdates(String aCode, UpdateDao aDao, List<ConferenceResponse.ConferenceItem> aItems, LastUpdateDao aLastUpdates)
      throws Exception
  {
    if (aItems.isEmpty())
      return;

    for (int i = 0; i < aItems.size(); i++)
    {
      ConferenceResponse.ConferenceItem item = aItems.get(i);

      notifySecondaryProgress(item.moduleName, i, aItems.size());
      String pageId = item.pageId;
      long moduleId = item.moduleId;

      UpdatedPostListRequest request = RequestFactory.create(this, getUrlConfig(), UpdatedPostListRequest.class);
      request.setPageId(pageId);
      Date lastUpdated = aLastUpdates.getLastUpdated(aCode, moduleId);
      request.setUpdated(lastUpdated);

      Log.v(TAG, "get updates: page=" + item.pageId + " moduleId=" + moduleId + " "
          + lastUpdated.getTime());

      UpdatedPostListResponse.Result result = request.loadDataFromNetwork().getResult();
      proceedUpdatesResponse(aDao, moduleId, result);

      // Written after the merge, so a failure in the request or the merge leaves the old time, and
      // the same window is fetched again next run.
      aLastUpdates.setLastUpdated(aCode, pageId, result.timestamp);

      Log.v(TAG, "set updates: page=" + item.pageId + " moduleId=" + moduleId + " "
          + result.timestamp);
      notifySecondaryProgress(item.moduleName, i + 1, aItems.size());
    }
  }

  /**
   * Delta sync of discussions per module, with the merge done by `proceedDiscussionsResponse` and
   * the timestamp saved only after it succeeds.
   */
  private void syncDiscussions(String aCode, DiscussionDao aDao,
                               List<ConferenceResponse.ConferenceItem> aItems,
                               LastUpdateDao aLastUpdates)
      throws Exception
  {
    if (aItems.isEmpty())
      return;

    for (int i = 0; i < aItems.size(); i++)
    {
      ConferenceResponse.ConferenceItem item = aItems.get(i);

      notifySecondaryProgress(item.moduleName, i, aItems.size());
      GetDiscussionsListRequest
          request = RequestFactory.create(this, getUrlConfig(), GetDiscussionsListRequest.class);
      request.setPageId(item.pageId);
      long moduleId = item.moduleId;
      Date lastUpdated = aLastUpdates.getLastUpdated(aCode, moduleId);
      request.setUpdated(lastUpdated);

      Log.v(TAG, "get discussions: page=" + item.pageId + " moduleId=" + moduleId + " "
          + lastUpdated.getTime());

      DiscussionListResponse.Result result = request.loadDataFromNetwork().getResult();
      proceedDiscussionsResponse(aDao, moduleId, result);

      aLastUpdates.setLastUpdated(aCode, item.pageId, result.timestamp);

      Log.v(TAG, "set discussions: page=" + item.pageId + " moduleId=" + moduleId + " "
          + result.timestamp);
      notifySecondaryProgress(item.moduleName, i + 1, aItems.size());
    }
  }

  /**
   * Deletes every stored module of the conference that the DAO reports as missing from
   * `aActualModules`, along with its content. Inactive modules were never added to that list, so
   * they are removed too.
   */
  private void checkDeletedModules(String aConferenceCode, List<Long> aActualModules,
      DaoManager aDaoManager)
  {
    ModuleDao modules = aDaoManager.modules();
    List<Long> missedModules = modules.getMissedModules(aConferenceCode, aActualModules);
    // Progress is shown only when something is removed. It goes from 0 up to the count, one step
    // per module.
    if (missedModules.size() > 0)
      notifySecondaryProgress("Removing obsolete modules", 0, missedModules.size());

    int count = 0;
    for (Long id : missedModules)
    {
      ModuleInfo module = modules.getModule(aConferenceCode, id);

      deleteModule(module, aDaoManager, false);
      count++;
      notifySecondaryProgress("Removing obsolete modules", count, missedModules.size());
    }
  }

  /**
   * Upserts each module of one type. Only active ones are recorded in `aActualModules`, which is
   * what `checkDeletedModules` later treats as the modules to keep.
   */
  private void syncModule(String aConferenceCode, DaoManager aDaoManager, List<Long> aActualModules, List<? extends ConferenceResponse.ConferenceItem> aItems, EModuleType aType)
  {
    for (ConferenceResponse.ConferenceItem i : aItems)
    {
      syncModule(aConferenceCode, i, aDaoManager, aType);
      if (i.active)
        aActualModules.add(i.moduleId);
    }
  }

  /**
   * Creates or updates one module row. Conference code, type and module id are set only when the
   * row is created, and the display fields are refreshed every time.
   */
  private void syncModule(String aConference, ConferenceResponse.ConferenceItem aItem, DaoManager aDaoManager, EModuleType aType)
  {
    ModuleDao dao = aDaoManager.modules();
    ModuleInfo module = dao.getModule(aConference, aItem.moduleId);
    boolean insert = false;

    if (module == null)
    {
      insert = true;
      module = new ModuleInfo();
      module.setConferenceCode(aConference);
      module.setType(aType);
      module.setModuleId(aItem.moduleId);
    }

    module.setImage(aItem.image);
    module.setModuleName(aItem.moduleName);
    module.setSortOrder(aItem.sortOrder);
    module.setActive(aItem.active);
    // The page id is refreshed on every sync. `deleteModule` later uses it to find the module's
    // content rows.
    module.setPageId(aItem.pageId);

    // Exhibitor and speaker modules also carry title metadata. It is deleted and added again
    // instead of updated, so no stale meta row is left behind.
    if (aItem instanceof ConferenceResponse.Exhibitor)
    {
      ConferenceResponse.Exhibitor exhibitorModule = (ConferenceResponse.Exhibitor) aItem;

      aDaoManager.exhibitors().deleteMeta(exhibitorModule.moduleId);
      ExhibitorModuleMeta meta = new ExhibitorModuleMeta();
      meta.setBioTitle(exhibitorModule.bio);
      meta.setBoothnumberTitle(exhibitorModule.boothNumber);
      meta.setMap(exhibitorModule.map);
      aDaoManager.exhibitors().addMeta(exhibitorModule.moduleId, meta);
    }
    else if (aItem instanceof ConferenceResponse.Speaker)
    {
      ConferenceResponse.Speaker speakerModule = (ConferenceResponse.Speaker) aItem;

      aDaoManager.speakers().deleteMeta(speakerModule.moduleId);
      SpeakerModuleMeta meta = new SpeakerModuleMeta();
      meta.setBioTitle(speakerModule.bio);
      meta.setScheduleTitle(speakerModule.schedule);
      meta.setLocationTitle(speakerModule.locations);
      meta.setCategoryTitle(speakerModule.category);
      aDaoManager.speakers().addMeta(speakerModule.moduleId, meta);
    }

    // The choice follows whether `getModule` found a row, not what the item contains.
    if (insert)
    {
      dao.add(module);
    } else
    {
      dao.update(module);
    }
  }

  /**
   * Get list of items which page id matched need update page ids
   *
   * @param aItems            original items for syncing
   * @param aNeedUpdatePageIds need update page ids
   * @param <T>               type of children of {@link com.evrerix.conferenceconnector.api.response.ConferenceResponse.ConferenceItem}
   *
   * @return aggregated list
   */
  private <T extends ConferenceResponse.ConferenceItem> List<T> getUpdatePageIdList(
          List<T> aItems,
          ArrayList<String> aNeedUpdatePageIds
  ) {
    // Keeps the original order and element type. An empty page id list yields an empty result,
    // which makes the matching sync method return without work.
    List<T> result = new ArrayList<T>();
    for (T item : aItems) {
      if (aNeedUpdatePageIds.contains(item.pageId)) {
        result.add(item);
      }
    }
    return result;
  }

  /**
   * @return actual url config
   */
  protected abstract UrlConfig getUrlConfig();

  /**
   * The package name is used as the log tag for every message from this class.
   */
  protected static final String TAG = ConferenceSync.class.getPackage().getName();

  /**
   * Prefixed with the package name, as are the two broadcast actions below, so they do not clash
   * with actions from other apps.
   */
  private static final String ACTION_START_SYNC =
      ConferenceSync.class.getPackage().getName() + ".start";

  /**
   * Holds the Exception of a failed run, and its presence tells listeners the end broadcast is an
   * error.
   */
  private static final String EXTRA_EXCEPTION = "exception";

  private static final String EXTRA_CONFERENCE_CODE = "conference.code";

  /**
   * Public, like EXTRA_PAGE_IDS_FOR_UPDATE, so other code can build update intents. It is read
   * with `getBooleanExtra`, which defaults to false.
   */
  public static final String EXTRA_UPDATE_MODE = "update.mode";

  public static final String EXTRA_PAGE_IDS_FOR_UPDATE = "page.ids";

  /**
   * Sent once per run that gets past the empty-code check, on success or on failure.
   */
  public static final String ACTION_END_SYNC =
      ConferenceSync.class.getPackage().getName() + ".end";

  /**
   * Sent for every main and secondary progress change.
   */
  public static final String ACTION_PROGRESS_CHANGE =
      ConferenceSync.class.getPackage().getName() + ".progress.change";

  /**
   * Whole-number percentages from 0 to 100. The secondary extras are present only on broadcasts
   * that named a sub-step.
   */
  public static final String EXTRA_SYNC_PROGRESS_PERCENT = "sync.progress.percent";

  public static final String EXTRA_SYNC_SECONDARY_PROGRESS_PERCENT = "sync.progress.secondary.percent";

  public static final String EXTRA_SYNC_SECONDARY_PROGRESS_MESSAGE = "sync.progress.secondary.message";
}
