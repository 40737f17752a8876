/*
 * Supplies the "news" table details to the ItemDao base class: the batch insert SQL and its
 * bindings, where clauses keyed on the "updated" column, and the mapping between NewsItem and a
 * row. "updated" holds the item's date as epoch milliseconds, or NULL when the item has no date.
 */
package com.evrerix.conferenceconnector.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.evrerix.conferenceconnector.db.DbHelper;
import com.evrerix.conferenceconnector.db.item.NewsItem;

import java.util.Date;

/** DAO class for the news items */
public class NewsDao extends ItemDao<NewsItem> {
	
	/**
	 * Class constructor
	 * 
	 * @param aDbHelper
	 * 	DB helper class
	 */
	NewsDao(DbHelper aDbHelper) {
		super(aDbHelper);
	}

	@Override
	protected String insertBatchStatement() {
		// The six placeholders, in order, are the indices 1 to 6 bound in bindInsertItem.
		return "insert into " + getTableName()
		+ " (module_id, title, link, content, source, updated) values (?,?,?,?,?,?)";
	}

    @Override
    protected void bindInsertItem(SQLiteStatement aStatement, NewsItem aItem) {
        super.bindInsertItem(aStatement, aItem);
        aStatement.bindLong(1, aItem.getModuleId());
        // Android's bindString rejects null, so title, link, text and source must be non-null on
        // this path, unlike in toContentValues.
        aStatement.bindString(2, aItem.getTitle());
        aStatement.bindString(3, aItem.getLink());
        aStatement.bindString(4, aItem.getText());
        aStatement.bindString(5, aItem.getSource());
        // A missing date is bound as SQL NULL, matching toContentValues.
        if (aItem.getDate() != null) {
            aStatement.bindLong(6, aItem.getDate().getTime());
        } else {
            aStatement.bindNull(6);
        }
    }

    @Override
	protected String getDeleteWhere() {
		return "updated = ?";
	}
	
	@Override
	protected String[] getUpdateWhereArgs(NewsItem aItem) {
		Date date = aItem.getDate();
		// A dated item gives its milliseconds, e.g. 1000 gives "1000". A dateless item gives "0",
		// which matches rows storing 0 but not rows storing NULL.
		return date != null ? new String[] { String.valueOf(date.getTime()) } : new String[] {"0"} ;
	}
	
	@Override
	protected String getUpdateWhere(NewsItem aItem) {
		return "updated = ?";
	}	
	
	/** Map data entity properties to the DB record */
	@Override
	protected ContentValues toContentValues(NewsItem aValue) {
		ContentValues cv = new ContentValues();
		cv.put("module_id", aValue.getModuleId());
		cv.put("title", aValue.getTitle());
		cv.put("link", aValue.getLink());
		cv.put("content", aValue.getText());
		cv.put("source", aValue.getSource());
		Date date = aValue.getDate();
		if (date != null) {
			cv.put("updated", date.getTime());
		} else {
			cv.putNull("updated");
		}
		return cv;
	}

	/** Read data entity from the DB record */
	@Override
	protected NewsItem readItemRecord(long aModuleId, Cursor aCursor) {
		NewsItem newsItem = new NewsItem();
		newsItem.setModuleId(aModuleId);
		newsItem.setTitle(aCursor.getString(aCursor.getColumnIndexOrThrow("title")));		
		newsItem.setText(aCursor.getString(aCursor.getColumnIndexOrThrow("content")));
		newsItem.setLink(aCursor.getString(aCursor.getColumnIndexOrThrow("link")));
		newsItem.setSource(aCursor.getString(aCursor.getColumnIndexOrThrow("source")));	
		// Checked before getLong because a NULL read as a long would come back as 0, so a dateless
		// row keeps a null date instead.
		int index = aCursor.getColumnIndexOrThrow("updated");
		if (!aCursor.isNull(index)) {
			newsItem.setDate(new Date(aCursor.getLong(index)));
		}		
		return newsItem;
	}

	@Override
	protected String getTableName() {
		return "news";
	}


}
