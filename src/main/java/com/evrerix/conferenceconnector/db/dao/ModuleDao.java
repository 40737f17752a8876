package com.evrerix.conferenceconnector.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;
import com.evrerix.conferenceconnector.db.DbHelper;
import com.evrerix.conferenceconnector.db.EModuleType;
import com.evrerix.conferenceconnector.db.ModuleInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** DAO class for the module info */
public class ModuleDao {
	
	private static final String TAG = "com.evrerix.conferenceconnector.db.dao";
	private final DbHelper mDbHelper;
	
	/** Class constructor */
	ModuleDao(DbHelper aDbHelper) {
		mDbHelper = aDbHelper;
	}	
	
	/**
	 * Get list of modules to be deleted.
	 * Actual list is provided by the input param
	 *
	 * @param aConferenceCode
	 * 	code of the required conference
	 * @param aActualModulesList
	 * 	actual list of the conference modules
	 * @return
	 * 	list of modules to be deleted
	 */
	public List<Long> getMissedModules(String aConferenceCode, List<Long> aActualModulesList) {
		mDbHelper.readLock().lock();			
		try {
			SQLiteDatabase db = mDbHelper.getReadableDatabase();
			db.beginTransaction();
			try {
				// Ids are inlined as quoted literals, not bound; [5, 12] becomes "'5','12'".
				StringBuilder modules = new StringBuilder();
				for (Long id : aActualModulesList) {
					if (modules.length() > 0) {
						modules.append(",");
					}
					modules.append('\'').append(id).append('\'');
				}
					
				// Selects modules of this conference whose id is absent from the actual list, i.e.
				// stored modules that are no longer current.
				String where = "(conference_code = ?) and (" 
				+  "module_id not in ( " + modules.toString() + " ))";
				String[] whereArgs = new String[] {aConferenceCode};
				Cursor cursor = SQLiteInstrumentation.query(db, "modules", null, where, whereArgs, null, null, "_id");
				List<Long> result;				
				if (cursor != null) {
					try {
						// moveToNext from the before-first position visits every row, so an empty
						// cursor yields an empty mutable list.
						result = new ArrayList<Long>(cursor.getCount());
						while (cursor.moveToNext()) {							
							long moduleId = cursor.getLong(cursor.getColumnIndexOrThrow("module_id"));							
							result.add(moduleId);
						}
					} finally {
						cursor.close();
					}
				} else {
					// Only a null cursor yields the immutable empty list.
					result = Collections.emptyList();
				}
				db.setTransactionSuccessful();
				return result;
			} finally {
				db.endTransaction();
			}
		} finally {
			mDbHelper.readLock().unlock();
		}
	}

	/**
	 * Get list of modules
	 *	 
	 * @param aConferenceCode
	 * 	code of the required conference
	 * @param aActiveOnly
	 * 	should include active modules only
	 * @return 
	 * 	list of modules data
	 */
	public List<ModuleInfo> getModules(String aConferenceCode, boolean aActiveOnly) {
		mDbHelper.readLock().lock();			
		try {
			SQLiteDatabase db = mDbHelper.getReadableDatabase();
			db.beginTransaction();
			try {
				String where;
				// Active is stored as 1 or 0 by toContentValues, so "active = 1" matches exactly
				// the active modules.
				if (aActiveOnly) {
					where = "(conference_code = ?) and (active = 1)";
				} else {
					where = "conference_code = ?";
				}
				String[] whereArgs = new String[] {aConferenceCode};
				Cursor cursor = SQLiteInstrumentation.query(db, "modules", null, where, whereArgs, null, null, "_id");
				List<ModuleInfo> result;
				
				if (cursor != null) {
					try {
						result = new ArrayList<ModuleInfo>(cursor.getCount());
						while (cursor.moveToNext()) {
							ModuleInfo item = new ModuleInfo();
							readModule(aConferenceCode, cursor, item);
							result.add(item);
						}
					} finally {
						cursor.close();
					}
				} else {
					result = Collections.emptyList();
				}
				db.setTransactionSuccessful();
				return result;
			} finally {
				db.endTransaction();
			}
		} finally {
			mDbHelper.readLock().unlock();
		}		
	}

	/**
	 * Get specific module data by ID
	 *
	 * @param aConferenceCode
	 * 	code of the required conference
	 * @param aModuleId
	 * 	code of the required module
	 * @return
	 * 	module data or null if not found
	 */
	public ModuleInfo getModule(String aConferenceCode, long aModuleId) {
		mDbHelper.readLock().lock();			
		try {
			SQLiteDatabase db = mDbHelper.getReadableDatabase();
			db.beginTransaction();
			try {
				String where = "conference_code = ? and module_id = ?";
				String[] whereArgs = new String[] {aConferenceCode, String.valueOf(aModuleId)};
				// Limit "1" with ordering by _id: if several rows share the conference and module
				// id, the earliest inserted one is returned.
				Cursor cursor = SQLiteInstrumentation.query(db, "modules", null, where, whereArgs, null, null, "_id", "1");
				ModuleInfo result = null;
				if (cursor != null) {
					try {
						if (cursor.moveToFirst()) {
							result = new ModuleInfo();
							readModule(aConferenceCode, cursor, result);
						}
					} finally {
						cursor.close();
					}
				}
				db.setTransactionSuccessful();
				return result;
			} finally {
				db.endTransaction();
			}
		} finally {
			mDbHelper.readLock().unlock();
		}		
	}

	/** Move data from DB cursor to entity */
	private void readModule(String aConferenceCode, Cursor aCursor, ModuleInfo aModule) {
		aModule.setModuleId(aCursor.getLong(aCursor.getColumnIndexOrThrow("module_id")));
		// Page id is the module id as text, e.g. 42 becomes "42".
		aModule.setPageId(String.valueOf(aModule.getModuleId()));
		
		// Type is stored as the enum ordinal, so reordering or inserting EModuleType constants
		// changes what existing rows mean.
		int typeCode = aCursor.getInt(aCursor.getColumnIndexOrThrow("module_type"));
		EModuleType[] types = EModuleType.values();
		// Fall back to the first type when the stored code is beyond the known types
		if (types.length <= typeCode) {
			Log.w(TAG, "Module type out of range: " + typeCode);
			aModule.setType(types[0]);
		} else {
			aModule.setType(types[typeCode]);
		}
		
		// Conference code comes from the caller, not the row; every query here filters by it, so
		// the two agree.
		aModule.setConferenceCode(aConferenceCode);
		// Any nonzero value counts as active.
		aModule.setActive(aCursor.getInt(aCursor.getColumnIndexOrThrow("active")) != 0);		
		aModule.setSortOrder(aCursor.getInt(aCursor.getColumnIndexOrThrow("sortorder")));
		aModule.setModuleName(aCursor.getString(aCursor.getColumnIndexOrThrow("name")));
		aModule.setImage(aCursor.getString(aCursor.getColumnIndexOrThrow("image")));		
	}
	
	/**
	 * Add new module info
	 *
	 * @param aModuleInfo
	 * 	module data
	 */
	public void add(ModuleInfo aModuleInfo) {
		mDbHelper.writeLock().lock();			
		try {
			SQLiteDatabase db = mDbHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				ContentValues cv = toContentValues(aModuleInfo);
				long rowId = SQLiteInstrumentation.insert(db, "modules", null, cv);
				if (rowId == -1) {
					Log.e(TAG, "Inserting module failed. Item=" + aModuleInfo);
				}	

				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} finally {
			mDbHelper.writeLock().unlock();
		}
	}
	
	/**
	 * Update module info
	 *
	 * @param aModuleInfo
	 *	updated module data
	 */
	public void update(ModuleInfo aModuleInfo) {
		mDbHelper.writeLock().lock();			
		try {
			SQLiteDatabase db = mDbHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				ContentValues cv = toContentValues(aModuleInfo);

				// Matches this conference's row only; other conferences may use the same module id.
				String where = "conference_code = ? and module_id = ?";
				String[] whereArgs = new String[] {aModuleInfo.getConferenceCode(), String.valueOf(aModuleInfo.getModuleId())};
				int rows = SQLiteInstrumentation.update(db, "modules", cv, where, whereArgs);
				if (rows == 0) {
					Log.w(TAG, "Update module failed=" + aModuleInfo);
				} else {
					Log.v(TAG, "Successfully updated " + rows + " module(s). Arg=" + aModuleInfo);
				}

				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} finally {
			mDbHelper.writeLock().unlock();
		}
	}

	/**
	 * Delete module info from DB by module ID
	 *
	 * @param aConferenceCode
	 * 	code of the module's conference
	 * @param aModuleId
	 * 	module code
	 */
	public void delete(String aConferenceCode, long aModuleId) {
		mDbHelper.writeLock().lock();			
		try {
			SQLiteDatabase db = mDbHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				String where = "conference_code = ? and module_id = ?";
				String[] whereArgs = new String[]{aConferenceCode, String.valueOf(aModuleId)};
				int rows = SQLiteInstrumentation.delete(db, "modules", where, whereArgs);
				if (rows == 0) {
					Log.w(TAG, "Delete module failed: Id=" + aModuleId);
				} else {
					Log.v(TAG, "Successfully deleted " + rows + " module(s). Arg=" + aModuleId);
				}

				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} finally {
			mDbHelper.writeLock().unlock();
		}
	}	
	
	/**
	 * Map data entity properties to the DB record
	 *
	 * @param aInfo
	 *	module data
	 * @return 
	 *	DB record
	 */
	private ContentValues toContentValues(ModuleInfo aInfo) {
		ContentValues cv = new ContentValues();
		cv.put("module_id", aInfo.getModuleId());
		cv.put("name", aInfo.getModuleName());
		// Ordinal is mapped back by index in readModule, with out-of-range codes falling back to
		// the first type.
		cv.put("module_type", aInfo.getType().ordinal());
		cv.put("conference_code", aInfo.getConferenceCode());		
		cv.put("active", aInfo.isActive()? 1 : 0);
		cv.put("sortorder", aInfo.getSortOrder());
		cv.put("image", aInfo.getImage());
		return cv;
	}	

}
