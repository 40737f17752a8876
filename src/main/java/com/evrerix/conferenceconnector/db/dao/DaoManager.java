/*
 * Owns one DbHelper and every DAO built on it, giving callers a single entry point to the
 * database. create is the only way to get an instance, since the constructor is private; it makes
 * the helper first and hands that same helper to each DAO. deleteConference removes a conference
 * in a fixed order: its modules one by one through ConferenceSync, then the conference row, then
 * its last-updated rows. destroy closes the shared helper; the DAOs still hold that closed helper
 * afterwards, so they should not be used after it.
 */
package com.evrerix.conferenceconnector.db.dao;

import android.content.Context;
import android.text.TextUtils;

import com.evrerix.conferenceconnector.db.DbHelper;
import com.evrerix.conferenceconnector.db.ModuleInfo;
import com.evrerix.conferenceconnector.sync.ConferenceSync;

import java.util.List;

public class DaoManager {
    /**
     * Kept only so destroy can close it; each DAO holds its own reference.
     */
    private DbHelper helper;

    private AssetDao assetDao;
    private ConferenceDao conferenceDao;
    private DiscussionDao discussionDao;
    private ExhibitorDao exhibitorDao;
    private ModuleDao moduleDao;
    private NewsDao newsDao;
    private ResourceDao resourceDao;
    private ScheduleColorFilterDao scheduleColorFilterDao;
    private ScheduleConfigDao scheduleConfigDao;
    private ScheduleEventDao scheduleEventDao;
    private ScheduleEventFieldDao scheduleEventFieldDao;
    private ScheduleFeedbackFieldDao scheduleFeedbackFieldDao;
    private ScheduleFilterDao scheduleFilterDao;
    private SpeakerDao speakerDao;
    private UpdateDao updateDao;
    private UrlButtonDao urlButtonDao;
    private LocalAreaDao localAreaDao;
    private AboutDao aboutDao;
    private LastUpdateDao lastUpdated;
    private RecentEventDao recentEventDao;

    public static DaoManager create(Context aContext) {
        DaoManager manager = new DaoManager();

        // One new helper per manager, and every DAO below receives this one instance, so all their
        // lock and database calls go through it.
        DbHelper helper = new DbHelper(aContext);
        manager.helper = helper;
        manager.assetDao = new AssetDao(helper);
        manager.conferenceDao = new ConferenceDao(helper);
        manager.discussionDao = new DiscussionDao(helper);
        manager.exhibitorDao = new ExhibitorDao(helper);
        manager.moduleDao = new ModuleDao(helper);
        manager.newsDao = new NewsDao(helper);
        manager.resourceDao = new ResourceDao(helper);
        manager.scheduleColorFilterDao = new ScheduleColorFilterDao(helper);
        manager.scheduleConfigDao = new ScheduleConfigDao(helper);
        manager.scheduleEventDao = new ScheduleEventDao(helper);
        manager.scheduleEventFieldDao = new ScheduleEventFieldDao(helper);
        manager.scheduleFeedbackFieldDao = new ScheduleFeedbackFieldDao(helper);
        manager.scheduleFilterDao = new ScheduleFilterDao(helper);
        manager.speakerDao = new SpeakerDao(helper);
        manager.updateDao = new UpdateDao(helper);
        manager.urlButtonDao = new UrlButtonDao(helper);
        manager.localAreaDao = new LocalAreaDao(helper);
        manager.aboutDao = new AboutDao(helper);
        manager.lastUpdated = new LastUpdateDao(helper);
        manager.recentEventDao = new RecentEventDao(helper);

        return manager;
    }

    /**
     * Closes the helper and drops the reference; a second call would hit the nulled field, so call
     * it once.
     */
    public void destroy() {
        this.helper.close();
        this.helper = null;
    }

    private DaoManager() {
    }

    public void deleteConference(String aConferenceCode) {
        // A null or empty code does nothing.
        if(!TextUtils.isEmpty(aConferenceCode)) {
            List<ModuleInfo> modules = modules().getModules(aConferenceCode, false);
            for(ModuleInfo module : modules) {
                // Each module of the conference is removed through ConferenceSync.deleteModule,
                // which is passed this manager.
                ConferenceSync.deleteModule(module, this, true);
            }
            // The conference row goes after its modules; ConferenceDao.delete only logs when no
            // row matched.
            conferences().delete(aConferenceCode);
            // delete all last_updated items
            lastUpdated.deleteAll(aConferenceCode);
        }
    }

    /**
     * Accessors return the instances made in create; each field is set there and never reassigned,
     * so none returns null.
     */
    public AssetDao assets() {
        return assetDao;
    }

    public ConferenceDao conferences() {
        return conferenceDao;
    }

    public DiscussionDao discussions() {
        return discussionDao;
    }

    public ExhibitorDao exhibitors() {
        return exhibitorDao;
    }

    public ModuleDao modules() {
        return moduleDao;
    }

    public NewsDao news() {
        return newsDao;
    }

    public ResourceDao resources() {
        return resourceDao;
    }

    public ScheduleColorFilterDao scheduleColorFilters() {
        return scheduleColorFilterDao;
    }

    public ScheduleConfigDao scheduleConfigs() {
        return scheduleConfigDao;
    }

    public ScheduleEventDao scheduleEvents() {
        return scheduleEventDao;
    }

    public ScheduleEventFieldDao scheduleEventFields() {
        return scheduleEventFieldDao;
    }

    public ScheduleFeedbackFieldDao scheduleFeedbackFields() {
        return scheduleFeedbackFieldDao;
    }

    public ScheduleFilterDao scheduleFilters() {
        return scheduleFilterDao;
    }

    public SpeakerDao speakers() {
        return speakerDao;
    }

    public UpdateDao updates() {
        return updateDao;
    }

    public UrlButtonDao urlButtons() {
        return urlButtonDao;
    }
    
    public LocalAreaDao localAreaDao() {
    	return localAreaDao;
    }

	public AboutDao about() {
		return aboutDao;
	}

	public LastUpdateDao lastUpdated() {
		return lastUpdated;
	}

    public RecentEventDao recentEvent() {
        return recentEventDao;
    }
}
