/*
 * Stores trip records in the tripmaster table through the inherited mDb handle, with the KEY_
 * constants naming its columns for callers building ContentValues. Rows are inserted, fetched,
 * updated and deleted by _id or by caller-chosen column and value pairs, and returned cursors must
 * be closed by the caller.
 */
package com.tellatec.WebexpensesUI3.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

public class TripMasterDbAdapter extends AbstractDbAdapter {
	
	private static final String TABLE_NAME = "tripmaster";

	public static final String KEY_ROWID = "_id";
	public static final String KEY_START = "start";
	public static final String KEY_END = "end";
	public static final String KEY_STARTTIME = "start_time";
	public static final String KEY_ACTIVE = "active";
	public static final String KEY_RETURNJOURNEY = "return_journey";
	public static final String KEY_LATSTART = "lat_start";
	public static final String KEY_LONGSTART = "long_start";
	public static final String KEY_LATEND = "lat_end";
	public static final String KEY_LONGEND = "long_end";
	public static final String KEY_DISTANCE = "distance";
	public static final String KEY_TYPE = "type";
 
	public TripMasterDbAdapter(Context context) {
		super(context, TABLE_NAME);
	}
	
	/**
	 * Inserts caller-built values and returns the new row id, or -1 on failure.
	 */
	public long create(ContentValues initialValues) {
		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}
	
	public boolean delete(String rowId) {
		return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}

	public Cursor fetchAll() {
		return mDb.query(DATABASE_TABLE, null, null, null, null, null, null);
	}

	public Cursor fetch(String rowId) throws SQLException {
		// The id is bound as an argument, and the cursor is moved to the first row, so it is empty
		// when no trip has this id.
		Cursor res = mDb.query(true, DATABASE_TABLE, null, KEY_ROWID + "=?", new String[]{rowId},
							   null, null, null, null);
		if (res != null) {
			res.moveToFirst();
		}
		return res;
	}
	
	// ASCDESC is appended directly to the row id column, e.g. " ASC" or " DESC"
	public Cursor fetchAllOrderBy(String ASCDESC) {
		// Passing null appends the text "null" to the column name.
		return mDb.query(DATABASE_TABLE, null, null, null, null, null, KEY_ROWID + ASCDESC);
	}
	
	public Cursor fetch(String field, String value) throws SQLException {
		return mDb.query(true, DATABASE_TABLE, null, field + "=?",
				new String[]{value}, null, null, null, null);
	}
	
	/**
	 * Both conditions must hold; the cursor starts before the first row.
	 */
	public Cursor fetch(String field_1, String value_1, String field_2, String value_2) throws SQLException {
		return mDb.query(DATABASE_TABLE, null, field_1 + "=? and " +
				field_2 + "=?", new String[]{value_1, value_2}, null, null, null, null);
	}
	
	public Cursor update(ContentValues args, String rowId) throws SQLException {
			// Applies args to the row with this id.
			mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null);
		return null;
	}
}
