/* Stand-in for the New Relic Android agent's SQLiteInstrumentation: each static method does
 * exactly the SQLiteDatabase call it wraps, with no timing or reporting. */
package com.newrelic.agent.android.instrumentation;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SQLiteInstrumentation {

    private SQLiteInstrumentation() {
    }

    /**
     * Same as aDatabase.insert(aTable, aNullColumnHack, aValues).
     */
    public static long insert(SQLiteDatabase aDatabase, String aTable, String aNullColumnHack,
            ContentValues aValues) {
        return aDatabase.insert(aTable, aNullColumnHack, aValues);
    }

    /**
     * Same as aDatabase.update(aTable, aValues, aWhereClause, aWhereArgs).
     */
    public static int update(SQLiteDatabase aDatabase, String aTable, ContentValues aValues,
            String aWhereClause, String[] aWhereArgs) {
        return aDatabase.update(aTable, aValues, aWhereClause, aWhereArgs);
    }

    /**
     * Same as aDatabase.delete(aTable, aWhereClause, aWhereArgs).
     */
    public static int delete(SQLiteDatabase aDatabase, String aTable, String aWhereClause,
            String[] aWhereArgs) {
        return aDatabase.delete(aTable, aWhereClause, aWhereArgs);
    }

    /**
     * Same as aDatabase.query(aTable, aColumns, aSelection, aSelectionArgs, aGroupBy, aHaving,
     * aOrderBy).
     */
    public static Cursor query(SQLiteDatabase aDatabase, String aTable, String[] aColumns,
            String aSelection, String[] aSelectionArgs, String aGroupBy, String aHaving,
            String aOrderBy) {
        return aDatabase.query(aTable, aColumns, aSelection, aSelectionArgs, aGroupBy, aHaving,
                aOrderBy);
    }

    /**
     * Same as aDatabase.query(aTable, aColumns, aSelection, aSelectionArgs, aGroupBy, aHaving,
     * aOrderBy, aLimit).
     */
    public static Cursor query(SQLiteDatabase aDatabase, String aTable, String[] aColumns,
            String aSelection, String[] aSelectionArgs, String aGroupBy, String aHaving,
            String aOrderBy, String aLimit) {
        return aDatabase.query(aTable, aColumns, aSelection, aSelectionArgs, aGroupBy, aHaving,
                aOrderBy, aLimit);
    }

    /**
     * Same as aDatabase.rawQuery(aSql, aSelectionArgs).
     */
    public static Cursor rawQuery(SQLiteDatabase aDatabase, String aSql, String[] aSelectionArgs) {
        return aDatabase.rawQuery(aSql, aSelectionArgs);
    }
}
