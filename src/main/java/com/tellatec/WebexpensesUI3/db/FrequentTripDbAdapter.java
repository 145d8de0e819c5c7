package com.tellatec.WebexpensesUI3.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

public class FrequentTripDbAdapter extends AbstractDbAdapter {

    private static final String TABLE_NAME = "tripsuggestion";

    public static final String KEY_ROWID = "_id";
    public static final String KEY_FREQUENT_TRIP = "frequenttrip";

    public FrequentTripDbAdapter(Context context) {
        super(context, TABLE_NAME);
    }

    /**
     * Create entry in trip suggestion table with given values
     *
     * @param content ContentValues to create entry
     * @return rowId or -1 if failed
     */
    public long create(ContentValues content) {

        return mDb.insert(DATABASE_TABLE, null, content);
    }

    /**
     * Delete the given number of most recently added entries
     *
     * @param limit number of entries to be deleted
     */
    public void deleteFromLast(int limit) {
        String query = "delete from " + DATABASE_TABLE + " where " + KEY_ROWID + " in " +
                "(select " + KEY_ROWID + " from " + DATABASE_TABLE + " order by " + KEY_ROWID +
                " DESC LIMIT " + limit + ");";
        mDb.execSQL(query);
    }

    /**
     * Return a Cursor over the list of all trip suggestions in the database
     *
     * @return Cursor over all trip suggestions
     */
    public Cursor fetchAll() {

        return mDb.query(DATABASE_TABLE, null, null, null, null, null, null);
    }

    /**
     * Return a Cursor over the trip suggestions whose column equals the given value
     *
     * @return Cursor over matching trip suggestions
     * @throws SQLException if trip suggestions could not be retrieved
     */
    public Cursor fetch(String column, String value) throws SQLException {

        Cursor mCursor =
            mDb.query(DATABASE_TABLE, null, column + "=?", new String[] {value},
                    null, null, null, null);
        return mCursor;
    }
}
