/*
 * Defines the SQLite schema for the app's local cache. It names twenty-four tables, creates them
 * all in one transaction when the database is first made, and rebuilds them whenever the stored
 * schema version is below the one passed to the constructor. The framework calls onCreate or
 * onUpgrade on first database access, and both funnel into createTables, so the drop list and the
 * create list must stay in step. A fair read/write lock pair is also held here and handed out for
 * callers to acquire and release around their own queries; the helper itself never takes either
 * lock.
 */
package com.evrerix.conferenceconnector.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DbHelper extends SQLiteOpenHelper
{

	/**
	 * Each name is used by both the drop statements in onUpgrade and the create statements below.
	 * A new table needs a constant, a drop line and a createTables call. Without the drop, create
	 * table fails on the existing table during upgrade and the whole transaction rolls back.
	 */
	public static final String CONFERENCES_TABLE="conferences";
	public static final String SPEAKERS_TABLE="speakers";
	public static final String ASSETS_TABLE="assets";
	public static final String ABOUT_TABLE="about";
	public static final String RESOURCES_TABLE="resources";
	public static final String LOCAL_AREA_TABLE="local_area_items";
	public static final String DISCUSSIONS_TABLE="discussions";
	public static final String EXHIBITORS_TABLE="exhibitors";
	
	public static final String UPDATES_TABLE="updates";
	
	public static final String SPEAKERS_META_TABLE="speakers_meta";
	public static final String EXHIBITORS_META_TABLE="exhibitors_meta";
	public static final String RECENT_EVENT_TABLE="recent_event";
	public static final String NEWS_TABLE="news";
	public static final String URLBUTTONS_TABLE="url_buttons";
	public static final String LAST_UPDATED_TABLE="last_updated";
	public static final String PDF_BOOKMARK_TABLE="pdf_bookmark";
	
	public static final String MODULES_TABLE="modules";
	public static final String SCHEDULE_EVENTS_TABLE="schedule_events";
	public static final String SCHEDULE_CONFIG_TABLE="schedule_config";
	public static final String SCHEDULE_FILTERS_TABLE="schedule_filters";
	public static final String SCHEDULE_COLOR_FILTERS_TABLE="schedule_color_filters";
	public static final String SCHEDULE_EVENT_FIELDS_TABLE="schedule_event_fields";
	public static final String SCHEDULE_FEEDBACK_FIELDS_TABLE="schedule_feedback_fields";
	public static final String SCHEDULE_EVENT_SPEAKER_TABLE="schedule_event_speaker";

	/**
	 * Fair mode hands the lock to waiting threads roughly in arrival order, so a waiting writer is
	 * not starved by a stream of readers. A thread holding mRead cannot upgrade to mWrite, because
	 * ReentrantReadWriteLock would then wait on itself forever; release the read lock first.
	 */
	private ReentrantReadWriteLock mLock = new ReentrantReadWriteLock(true);
	private Lock mRead = mLock.readLock();
	private Lock mWrite = mLock.writeLock();
	
	public DbHelper(Context aContext)
	{
		// Opens or creates the database named cc_db with the default cursor factory at schema
		// version 32. Raising this number makes the next open run onUpgrade, which discards every
		// cached row.
		super(aContext, "cc_db", null, 32);	
	}

	/**
	 * Runs only when cc_db has no schema yet, so every create statement meets an empty database.
	 */
	@Override
	public void onCreate(SQLiteDatabase aDb)
	{
		// Putting every create in one transaction means a failing statement leaves no half-built
		// schema: setTransactionSuccessful is skipped and endTransaction rolls everything back.
		aDb.beginTransaction();
		
		try
		{
			createTables(aDb);
			
			aDb.setTransactionSuccessful();
		}
		finally
		{
			aDb.endTransaction();
		}	
	}

	/**
	 * aOldVersion and aNewVersion are ignored. Any step, for example 31 to 32, takes the same
	 * path: all twenty-four tables are dropped and rebuilt empty, so no data survives an upgrade.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase aDb, int aOldVersion, int aNewVersion)
	{
		// SQLite DDL is transactional, so if a create fails, the drops are undone too and the old
		// tables remain instead of a database with none.
		aDb.beginTransaction();
		
		try
		{
			// The if exists clause keeps a drop from failing when an older schema never had that
			// table.
			aDb.execSQL("drop table if exists " + CONFERENCES_TABLE);
			aDb.execSQL("drop table if exists " + ASSETS_TABLE);
			aDb.execSQL("drop table if exists " + ABOUT_TABLE);
			aDb.execSQL("drop table if exists " + RESOURCES_TABLE);
			aDb.execSQL("drop table if exists " + DISCUSSIONS_TABLE);
			aDb.execSQL("drop table if exists " + EXHIBITORS_TABLE);
			aDb.execSQL("drop table if exists " + NEWS_TABLE);
			aDb.execSQL("drop table if exists " + SPEAKERS_TABLE);
			aDb.execSQL("drop table if exists " + URLBUTTONS_TABLE);
			aDb.execSQL("drop table if exists " + UPDATES_TABLE);

			aDb.execSQL("drop table if exists " + SCHEDULE_FILTERS_TABLE);
			aDb.execSQL("drop table if exists " + SCHEDULE_COLOR_FILTERS_TABLE);
			aDb.execSQL("drop table if exists " + SCHEDULE_EVENT_FIELDS_TABLE);
			aDb.execSQL("drop table if exists " + SCHEDULE_FEEDBACK_FIELDS_TABLE);
			aDb.execSQL("drop table if exists " + SCHEDULE_EVENT_SPEAKER_TABLE);
			aDb.execSQL("drop table if exists " + SCHEDULE_EVENTS_TABLE);

			aDb.execSQL("drop table if exists " + MODULES_TABLE);
			aDb.execSQL("drop table if exists " + SCHEDULE_CONFIG_TABLE);

			aDb.execSQL("drop table if exists " + LAST_UPDATED_TABLE);
			aDb.execSQL("drop table if exists " + PDF_BOOKMARK_TABLE);
			aDb.execSQL("drop table if exists " + LOCAL_AREA_TABLE);

			aDb.execSQL("drop table if exists " + EXHIBITORS_META_TABLE);
			aDb.execSQL("drop table if exists " + SPEAKERS_META_TABLE);
			aDb.execSQL("drop table if exists " + RECENT_EVENT_TABLE);
			
			// Must come after the drops, because the create statements have no if not exists
			// clause.
			createTables(aDb);
			
			aDb.setTransactionSuccessful();
		}
		finally
		{
			aDb.endTransaction();
		}
	}
	
	/**
	 * None of these statements declares a foreign key, so their order carries no dependency. Each
	 * one assumes its table does not yet exist.
	 */
	private void createTables(SQLiteDatabase aDb)
	{
		aDb.execSQL(getCreateAboutSql());
		aDb.execSQL(getCreateSpeakersMetaSql());
		aDb.execSQL(getCreateExhibitorsMetaSql());
		
		aDb.execSQL(getCreateScheduleConfigSql());
		aDb.execSQL(getCreateModulesSql());
		aDb.execSQL(getCreateEventSql());
		aDb.execSQL(getCreateEventSpeakerSql());
		aDb.execSQL(getCreateFeedbackFieldsSql());
		aDb.execSQL(getCreateFieldsSql());
		aDb.execSQL(getCreateColorFiltersSql());
		aDb.execSQL(getCreateFiltersSql());
		
		aDb.execSQL(getCreateConferencesSql());
		aDb.execSQL(getCreateAssetsSql());
		aDb.execSQL(getCreateResourcesSql());
		aDb.execSQL(getCreateDiscussionsSql());
		aDb.execSQL(getCreateExhibitorsSql());
		aDb.execSQL(getCreateNewsSql());
		aDb.execSQL(getCreateSpeakersSql());
		aDb.execSQL(getCreateUrlButtonsSql());
		aDb.execSQL(getCreateUpdatesSql());
		
		aDb.execSQL(getLastUpdatedSql());
		aDb.execSQL(getPdfBookmarkSql());
		aDb.execSQL(getLocalAreaSql());
	
		aDb.execSQL(getRecentEventSql());
	}
	
	/**
	 * Each table has an _id integer primary key, which SQLite treats as the rowid alias and fills
	 * in on insert when no value is given. All tables but two also carry a module_id integer,
	 * named like the column in the modules table. The extra spaces inside these strings are
	 * ignored by the SQL parser.
	 */
	private String getCreateAboutSql() {
		return "create table " + ABOUT_TABLE + 
			" (_id                  integer primary key, " +
			"module_id             integer, " +
			"about_text                  text " +
			")";
	}
	
	private String getCreateSpeakersMetaSql() {
		return "create table " + SPEAKERS_META_TABLE +
			" (_id                  integer primary key, " +
			"module_id             integer, " +
			"bio_title             text, " +
			"schedule_title        text,  " +
			"location_title        text,  " +
			"category_title        text  " +
			")";
	}
	
	private String getCreateExhibitorsMetaSql() {
		return "create table " + EXHIBITORS_META_TABLE +
			" (_id                  integer primary key, " +
			"module_id             integer, " +
			"bio_title             text, " +
			"boothnumber_title     text,  " +
			"map                   text  " +
			")";
	}
	
	/**
	 * rating, latitude and longitude use real affinity so fractional values are stored as floating
	 * point. Every other column here apart from the key is text.
	 */
	private String getLocalAreaSql() {
		return "create table " + LOCAL_AREA_TABLE + " ("
			+ "_id          integer primary key,  "
			+ "module_id     integer, "
			+ "type          text, "
			+ "phone         text, "
			+ "reference     text, "
			+ "address       text, "
			+ "icon          text, "
			+ "rating        real, "
			+ "latitude      real, "
			+ "longitude     real, "
			+ "name          text"
			+ ")";
	}
	
	private String getPdfBookmarkSql() {
		return "create table " + PDF_BOOKMARK_TABLE + " ("
			+ "_id          integer primary key,  "
			+ "module_id     integer, "
			+ "resource_id   integer, "
			+ "page          integer"
			+ ")";
	}
	
	/**
	 * Unlike the other tables, this one carries conference_code as well as module_id.
	 */
	private String getLastUpdatedSql() {
		return "create table " + LAST_UPDATED_TABLE + " ("
			+ "_id              integer primary key, "
			+ "conference_code    integer,"
			+ "module_id          integer,"
			+ "updated            integer"
			+ ")";
	}

	private String getCreateModulesSql() {
		return "create table " + MODULES_TABLE + " ("
			+ "_id              integer primary key,  "
			+ "module_id         integer, "
			+ "module_type       integer, "
			+ "conference_code   integer, "
			+ "active            integer, "
			+ "sortorder         integer, "
			+ "name              text, "
			+ "image             text"
			+ ")";
	
	}
	
	private String getCreateScheduleConfigSql() {
		return "create table " + SCHEDULE_CONFIG_TABLE + " ("
			+ "_id              integer primary key,  "
			+ "module_id         integer, "
			+ "feedback_title    text, "
			+ "feedback_text     text, "
			+ "feedback_email    text, "
			+ "speakers_title    text, "
			+ "colorfilter_title text"
			+ ")";
	}
	
	/**
	 * event_id is text, while agenda_id and the key are integers. The event speaker, field,
	 * filter, color filter and recent event tables also hold event_id as text, so comparisons
	 * across them stay text to text.
	 */
	private String getCreateEventSql() {
		return "create table " + SCHEDULE_EVENTS_TABLE + " ("
			+ "_id          integer primary key,  "
			+ "module_id     integer, "
			+ "agenda_id     integer, "
			+ "imported      integer, "
			+ "name          text, "
			+ "location      text, "
			+ "start         integer, "
			+ "end           integer, "
			+ "unread        integer, "
			+ "event_id      text, "
			+ "unsent        integer"
			+ ")";
	}
	
	/**
	 * Has no module_id. Each row pairs one integer speaker_id with one text event_id, so a speaker
	 * on three events takes three rows. No unique constraint is declared, so inserting the same
	 * pair twice stores two rows.
	 */
	private String getCreateEventSpeakerSql() {
		return "create table " + SCHEDULE_EVENT_SPEAKER_TABLE + " ("
			+ "_id          integer primary key,  "
			+ "speaker_id    integer, "
			+ "event_id      text"
			+ ")";
	}
	
	private String getCreateFeedbackFieldsSql() {
		return "create table " + SCHEDULE_FEEDBACK_FIELDS_TABLE + " ("
			+ "_id          integer primary key,  "
			+ "module_id     integer, "
			+ "field_id      text, "
			+ "name          text"
			+ ")";
	}
	
	private String getCreateFieldsSql() {
		return "create table " + SCHEDULE_EVENT_FIELDS_TABLE + " ("
			+ "_id          integer primary key,  "
			+ "module_id     integer, "
			+ "field_id      text, "
			+ "name          text, "
			+ "type_id       text, "
			+ "value         text, "
			+ "event_id      text "
			+ ")";
	}
	
	private String getCreateColorFiltersSql() {
		return "create table " + SCHEDULE_COLOR_FILTERS_TABLE + " ("
			+ "_id          integer primary key,  "
			+ "module_id     integer, "
			+ "filter_id     text, "
			+ "name          text, "
			+ "color         text, "
			+ "event_id      text "
			+ ")";
	}
	
	private String getCreateFiltersSql() {
		return "create table " + SCHEDULE_FILTERS_TABLE + " ("
			+ "_id          integer primary key,  "
			+ "module_id     integer, "
			+ "filter_id     text, "
			+ "name          text, "
			+ "value          text, "
			+ "isdefault       integer, "
			+ "event_id      text "
			+ ")";
	}
	
	/**
	 * Together with the event speaker table, this is one of the two tables without a module_id.
	 * The flag-named columns are declared integer, since SQLite has no boolean column type.
	 */
	private String getCreateConferencesSql() {
		return "create table " + CONFERENCES_TABLE
				+ " ("
				+ "_id          integer primary key,  "
				+ "code          text, "
				+ "main_logo     text, "
				+ "inner_logo    text, "
				+ "name          text, "
				+ "start         integer, "
				+ "end           integer, "
				+ "venue         text, "
				+ "address       text, "
				+ "city          text, "
				+ "state         text, "
				+ "zip           text, "
				+ "state_id      text, "
				+ "country       text, "
				+ "client_name   text, "
				+ "timezone   text, "
				+ "tzOffset   integer, "
				+ "main_color    text, "
				+ "reg_allowed   integer, "
				+ "guest_allowed integer, "
				+ "show_next_event_ui_on_dashboard integer, "
				+ "show_start_end_dates_on_dashboard integer, "
				+ "show_countdown_on_dashboard integer "
				+ ")";
	}
	
	private String getCreateUrlButtonsSql() {
		return "create table " + URLBUTTONS_TABLE + 
				" ("
				+ "_id          integer primary key,  "
				+ "module_id     integer, "
				+ "url           text, "
				+ "open_external integer "
				+ ")";
	}
	
	private String getCreateSpeakersSql() {
		return "create table " + SPEAKERS_TABLE + 
				" ("
				+ "_id          integer primary key,  "
				+ "module_id     integer, "
				+ "speaker_id    integer, "
				+ "name          text, "
				+ "description   text, "
				+ "image         text, "
				+ "image_big     text, "
				+ "bio           text, "
				+ "locations     text, "
				+ "categories    text "
				+ ")";
	}
	
	private String getCreateNewsSql() {
		return "create table " + NEWS_TABLE + 
				" ("
				+ "_id          integer primary key,  "
				+ "module_id     integer, "
				+ "title         text, "
				+ "content       text, "
				+ "link          text, "
				+ "source        text, "
				+ "updated       integer "
				+ ")";
	}
	
	private String getCreateUpdatesSql() {
		return "create table " + UPDATES_TABLE + 
				" ("
				+ "_id          integer primary key,  "
				+ "module_id     integer, "
				+ "update_id     integer, "
				+ "content       text, "
				+ "unread        integer, "
				+ "updated       integer"
				+ ")";
	}
	
	private String getCreateExhibitorsSql() {
		return "create table " + EXHIBITORS_TABLE + 
				" ("
				+ "_id          integer primary key,  "
				+ "module_id     integer, "
				+ "exhibitor_id  integer, "
				+ "name          text, "
				+ "image         text, "
				+ "bio           text, "
				+ "boothnumber   text "
				+ ")";
	}
	
	private String getCreateDiscussionsSql() {
		return "create table " + DISCUSSIONS_TABLE + 
				" ("
				+ "_id           integer primary key,  "
				+ "module_id     integer, "
				+ "post_id       integer, "
				+ "author        text, "
				+ "content       text, "
				+ "unread        integer, "
				+ "updated       integer, "
				+ "is_new        integer "
				+ ")";
	}
	
	/**
	 * sequence is text here and in resources, so ordering by it compares strings: for example,
	 * "10" sorts before "9".
	 */
	private String getCreateAssetsSql() {
		return "create table " + ASSETS_TABLE + 
				"("
				+ "_id           integer primary key,  "
				+ "module_id     integer, "
				+ "resource_id   integer, "
				+ "name          text, "
				+ "asset_id       text, "
				+ "sequence      text, "
				+ "path          text, "
				+ "thumb         text, "
				+ "updated       integer "
				+ ")";
	}
	
	private String getCreateResourcesSql() {
		return "create table " + RESOURCES_TABLE 
				+ " ("
				+ "_id           integer primary key,  "
				+ "module_id     integer, "
				+ "resource_id   integer, "
				+ "name          text, "
				+ "sequence      text, "
				+ "parent_res_id integer, "
				+ "updated       integer, "
				+ "url           text, "
				+ "thumb         text, "
				+ "local_path    text, "
				+ "displayed     integer, "
				+ "status        integer, "
				+ "user_id       integer "
				+ ")";
	}
	
	private String getRecentEventSql() {
		return "create table " + RECENT_EVENT_TABLE 
				+ " ("
				+ "_id          integer primary key,  "
				+ "module_id     integer, "
				+ "event_id      text "
				+ ")";
	}
	
	/**
	 * Returns the same lock object on every call, so all code sharing this DbHelper instance
	 * contends on one lock. A different DbHelper instance has its own pair and does not exclude
	 * this one. Each lock call must be paired with unlock, usually in a finally block.
	 */
	public Lock readLock()
	{
		return mRead;
	}

	/**
	 * Exclusive: it waits until no other thread holds either lock. The owning thread may re-enter
	 * it and may also take the read lock while holding it.
	 */
	public Lock writeLock()
	{
		return mWrite;
	}
}
