/*
 * Stores trip segment rows in the trips table through the inherited mDb handle, with the KEY_
 * constants naming columns for callers. Most lookups and deletes build their WHERE clause by
 * joining a column name and a value into the SQL text, so values must already be valid SQL
 * literals. Returned cursors must be closed by the caller.
 */
package com.tellatec.WebexpensesUI3.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

public class TripsDbAdapter extends AbstractDbAdapter {
	
	private static final String TABLE_NAME = "trips";

	public static final String KEY_ROWID = "_id";
	public static final String KEY_TRIPMASTERPK = "tripmasterpk";
	public static final String KEY_TRIPSEGMENT = "segment";
	public static final String KEY_TRIPFROM = "trip_from";
	public static final String KEY_TRIPTO = "trip_to";
	public static final String KEY_LATSTART = "lat_start";
	public static final String KEY_LONGSTART = "long_start";
	public static final String KEY_LATEND = "lat_end";
	public static final String KEY_LONGEND = "long_end";
	public static final String KEY_TYPE = "type";
	public static final String KEY_DISTANCE = "distance";
 
	public TripsDbAdapter(Context context) {
		super(context, TABLE_NAME);
	}
	
	public long create(ContentValues initialValues) {
		// Returns the new row id, or -1 if the insert fails.
		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}
	
	public boolean delete(String rowId) {
		return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}
	
	/**
	 * fieldValue goes into the SQL unquoted, so a number such as 12 matches directly, while text
	 * must already carry its own quotes.
	 */
	public boolean delete(String field, String fieldValue) {  
		return mDb.delete(DATABASE_TABLE, field + "=" + fieldValue, null) > 0;
	}

	public Cursor fetchAll() {
		return mDb.query(DATABASE_TABLE, null, null, null, null, null, null);
	}
	
	public Cursor fetchAllG() {
		// Newest rows first, by descending id.
		return mDb.query(DATABASE_TABLE, null, null, null, null, null, KEY_ROWID + " DESC");
	}

	/**
	 * Positioned on the first row; when no row has this id, the cursor is empty.
	 */
	public Cursor fetch(String rowId) throws SQLException {
		Cursor res = mDb.query(true, DATABASE_TABLE, null, KEY_ROWID + "=" + rowId, null,
							   null, null, null, null);
		if (res != null) {
			res.moveToFirst();
		}
		return res;
	}
	
	public Cursor fetch(String field, String rowId) throws SQLException {
		// Like delete(field, fieldValue), the value is joined into the SQL unquoted, and the
		// cursor starts before the first row.
		return mDb.query(true, DATABASE_TABLE, null, field + "=" 
				+ rowId, null, null, null, null, null);
	}
	
	public Cursor fetchD(String field, String rowId) throws SQLException {
		// Same match as fetch(field, rowId), ordered newest id first.
		return mDb.query(true, DATABASE_TABLE, null, field + "=" 
				+ rowId, null, null, null, KEY_ROWID + " DESC", null);
	}

	public Cursor update(ContentValues args, String rowId) throws SQLException {
			// Applies args to the row with this id.
			mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null);
		return null;
	}
}
