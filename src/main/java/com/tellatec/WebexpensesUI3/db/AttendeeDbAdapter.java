package com.tellatec.WebexpensesUI3.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

/**
 * Database control class for Attendee table
 */
public class AttendeeDbAdapter extends AbstractDbAdapter
{
    private static final String TABLE_NAME = "attendee";

    public static final String KEY_ROWID = "_id";
    public static final String KEY_ATTENDEEID = "si_attendee_id";
    public static final String KEY_NAME = "name";
    public static final String KEY_NOTES = "notes";
    public static final String KEY_TYPE = "type";
    public static final String KEY_JOBTITLE = "job_title";
    public static final String KEY_DELETION = "deletion";
    public static final String KEY_CLAIMITEMPK = "claimitempk";
    
    public AttendeeDbAdapter(Context context) {
    	super(context, TABLE_NAME);
	}

	/**
     * Create entry in attendee table with the given data
     *
     * @param data Contentvalues of attendee table
     * @return rowId or -1 if failed
     */
    public long create(ContentValues data) {
        return  mDb.insert(DATABASE_TABLE, null, data);
    }

    /**
     * Delete the attendee with the given rowId
     *
     * @param rowId attendee row to delete
     * @return true if deleted, false otherwise
     */
    public boolean delete(String rowId) {

        return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
    }
    
    /**
     * Delete the attendees whose column equals the given value
     *
     * @param where column to match
     * @param cursor value to match
     * @return true if deleted, false otherwise
     */
    public boolean delete(String where, String cursor) {
        return mDb.delete(DATABASE_TABLE, where + "=" + cursor, null) > 0;
    }

    /**
     * Return a Cursor over the list of all attendee in the database
     *
     * @return Cursor over all attendees
     */
    public Cursor fetchAll() {

        return mDb.query(DATABASE_TABLE, null, null, null, null, null, null);
    }
    
    /**
     * Return a Cursor over the list of all attendee in the database, newest first
     *
     * @return Cursor over all attendees
     */
    public Cursor fetchAllG() {

        return mDb.query(DATABASE_TABLE, null, null, null, null, null, KEY_ROWID+" DESC");
    }

    /**
     * Return a Cursor positioned at the attendee that matches the given rowId
     *
     * @param rowId id of attendee to retrieve
     * @return Cursor positioned to matching attendee, if found
     * @throws SQLException if attendee could not be found/retrieved
     */
    public Cursor fetch(String rowId) throws SQLException {

        Cursor cursor =mDb.query(true, DATABASE_TABLE, null,KEY_ROWID + "=" + rowId , null,
                		null, null, null, null);
        if (cursor != null) {
        	cursor.moveToFirst();
    	}
        return cursor;
    }
    
    /**
     * Return a Cursor over the attendees whose column equals the given value
     *
     * @param where column to match
     * @param cursor value to match
     * @return Cursor over matching attendees
     * @throws SQLException if attendees could not be retrieved
     */
    public Cursor fetch(String where, String cursor) throws SQLException {

        Cursor mCursor =
            mDb.query(true, DATABASE_TABLE, null,
            		where + "=" + cursor, null,
                    null, null, null, null);
        return mCursor;
    }
    
    /**
     * Return a Cursor over the attendees matching both column values
     *
     * @return Cursor over matching attendees
     * @throws SQLException if attendees could not be retrieved
     */
    public Cursor fetch(String where, String cursor, String where2, String cursor2) throws SQLException {

        Cursor mCursor =
            mDb.query(true, DATABASE_TABLE, null,
            		where + "=? and " + where2 + "=?", new String[] {cursor, cursor2},
                    null, null, null, null);
        return mCursor;
    }
    
    /**
     * Return a Cursor over the attendees matching the first two column values
     * and differing from the third
     *
     * @return Cursor over matching attendees
     * @throws SQLException if attendees could not be retrieved
     */
    public Cursor fetchNotEquals(String where, String cursor, String where2, String cursor2, String where3, String cursor3) throws SQLException {

        Cursor mCursor =
            mDb.query(true, DATABASE_TABLE, null,
            		where + "=? and " + where2 + "=? and " + where3 + "!=?", new String[] {cursor, cursor2, cursor3},
                    null, null, null, null);
        return mCursor;
    }
    
    /**
     * Return a Cursor over the attendees whose column equals the given value, newest first
     *
     * @param where column to match
     * @param cursor value to match
     * @return Cursor over matching attendees
     * @throws SQLException if attendees could not be retrieved
     */
    public Cursor fetchD(String where, String cursor) throws SQLException {

        Cursor mCursor =
            mDb.query(true, DATABASE_TABLE, null,
            		where + "=" + cursor, null,
                    null, null, KEY_ROWID + " DESC", null);
        
        return mCursor;
    }

    /**
     * Update the attendee using the details provided.
     *
     * @param data the value to set in Contentvalues
     * @param rowId rowId of row to update
     * @return always null
     * @throws SQLException if the attendee could not be updated
     */
    public Cursor update(ContentValues data, String rowId) throws SQLException {

        mDb.update(DATABASE_TABLE, data, KEY_ROWID + "=" + rowId, null);
        return null;
    }
}
