package com.tellatec.WebexpensesUI3.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

public class ClaimDbAdapter extends AbstractDbAdapter {

    private static final String TABLE_NAME = "claim";

    public static final String KEY_ROWID = "_id";
    public static final String KEY_CLAIMID = "si_claimid";
    public static final String KEY_CLAIMNUMBER = "claimnumber";
    public static final String KEY_SUBMITTEDBY = "submittedby";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_CURRENCYTYPE = "currencytype";
    public static final String KEY_CLAIMSTATUS = "claimstatus";
    public static final String KEY_REPORTSTATUS = "reportstatus";
    public static final String KEY_EXPENSETOTAL = "expensetotal";
    public static final String KEY_OWNERID = "ownerid";
    public static final String KEY_DATECREATED = "datecreated";
    public static final String KEY_DATEMODIFIED = "datemodified";
    public static final String KEY_DATESUBMITTED = "datesubmitted";
    public static final String KEY_DATEPAID = "datepaid";
    public static final String KEY_DATEAPPROVED = "dateapproved";
    public static final String KEY_DATEREJECTED = "daterejected";
    public static final String KEY_ATTACHMENTLEVELATCLAIMITEM = "attachmentlevelatclaimitem";
    public static final String KEY_ATTACHMENTLEVELATCLAIM = "attachmentlevelatclaim";
    public static final String KEY_COSTCENTERID = "costcenterid";
    public static final String KEY_TYPE = "type";
    public static final String KEY_DRAFT = "draft";
    public static final String KEY_APPROVERID = "approverid";
    public static final String KEY_APPROVER_NAME = "approvername";
    public static final String KEY_ACCOUNTSCLERKID = "accountsclerkid";
    public static final String KEY_LINEITEMAPPROVEENABLED = "lineitemapproveenabled";
    public static final String KEY_HASATTACHMENT = "hasattachment";
    public static final String KEY_NAME = "name";
    public static final String KEY_NOTES = "notes";
    public static final String KEY_LIMIT_EXCEED = "limitexceed";
    public static final String KEY_ISDATAUPLOADED = "isdatauploaded";
    public static final String KEY_RECEIPTS = "receipts";
    public static final String KEY_RECEIPTDIRECTORY = "receiptdirectory";

    public static final String KEY_SYNC_ERROR = "syncError";

    public static final String KEY_VEHICLEID = "vehicleId";

    public static final String KEY_MULTI_APPROVER_NAME_1 = "multiapprovername1";
    public static final String KEY_MULTI_APPROVER_ID_1 = "multiapproverid1";
    public static final String KEY_MULTI_APPROVER_NAME_2 = "multiapprovername2";
    public static final String KEY_MULTI_APPROVER_ID_2 = "multiapproverid2";
    public static final String KEY_MULTI_APPROVER_NAME_3 = "multiapprovername3";
    public static final String KEY_MULTI_APPROVER_ID_3 = "multiapproverid3";
    public static final String KEY_MULTI_APPROVER_NAME_4 = "multiapprovername4";
    public static final String KEY_MULTI_APPROVER_ID_4 = "multiapproverid4";
    public static final String KEY_MULTI_APPROVER_NAME_5 = "multiapprovername5";
    public static final String KEY_MULTI_APPROVER_ID_5 = "multiapproverid5";
    public static final String KEY_MULTI_APPROVER_NAME_6 = "multiapprovername6";
    public static final String KEY_MULTI_APPROVER_ID_6 = "multiapproverid6";
    public static final String KEY_STARTMILEAGEUNITS = "startMileageUnits";
    public static final String KEY_ENDMILEAGEUNITS = "endMileageUnits";
    public static final String KEY_FUELCOST = "fuelCost";
    public static final String KEY_OUT_OF_POLICY_DESCRIPTION = "outOfPolicyDescription";

    public ClaimDbAdapter(Context context) {
        super(context, TABLE_NAME);
    }

    /**
     * Create entry in claim table with given values
     *
     * @param content ContentValues to create entry
     * @return rowId or -1 if failed
     */
    public long create(ContentValues content) {

        return mDb.insert(DATABASE_TABLE, null, content);
    }

    /**
     * Delete the claim with the given rowId
     *
     * @param rowId claim row to delete
     * @return true if deleted, false otherwise
     */
    public boolean delete(long rowId) {

        return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
    }

    /**
     * Delete the Claim with the given column name
     *
     * @param column column to delete entry
     * @param value to find equivalent entry to delete
     * @return true if deleted, false otherwise
     */
    public boolean deleteWithWhere(String column, String value) {

        return mDb.delete(DATABASE_TABLE, column + "=" + value, null) > 0;
    }

    /**
     * Return a Cursor over the list of all claims in the database
     *
     * @return Cursor over all claims
     */
    public Cursor fetchAll() {

        return mDb.query(DATABASE_TABLE, null, null, null, null, null, null);
    }

    /**
     * Returns Cursor over list of required column names in the database
     *
     * @param column array of column names to be returned
     * @return Cursor over all claims
     */
    public Cursor fetchStringList(String[] column) {
        
        return mDb.query(DATABASE_TABLE, column, null, null, null, null, null);
    }

    /**
     * Return a Cursor positioned at the claim that matches the given rowId
     *
     * @param rowId id of claim to retrieve
     * @return Cursor positioned to matching claim, if found
     * @throws SQLException if claim could not be found/retrieved
     */
    public Cursor fetch(String rowId) throws SQLException {

        Cursor mCursor =
            mDb.query(true, DATABASE_TABLE, null, KEY_ROWID + "=" + rowId, null,
                    null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Return a Cursor over the claims whose column equals the given value
     *
     * @return Cursor over matching claims
     * @throws SQLException if claim could not be found/retrieved
     */
    public Cursor fetch(String column, String value) throws SQLException {

        Cursor mCursor =
            mDb.query(true, DATABASE_TABLE, null, column + "=?", new String[] {value},
                    null, null, null, null);
        return mCursor;
    }

    /**
     * Return a Cursor over the claims matching both column values
     *
     * @return Cursor over matching claims
     * @throws SQLException if claim could not be found/retrieved
     */
    public Cursor fetch(String column, String value, String column1, String value1) throws SQLException {

        Cursor mCursor =
            mDb.query(true, DATABASE_TABLE, null,
                	column + "=? and " + column1 + "=?", new String[] {value, value1},
                    null, null, null, null);
        return mCursor;
    }

    /**
     * Return a Cursor over the claims whose column equals the given value, newest first
     *
     * @return Cursor over matching claims
     * @throws SQLException if claim could not be found/retrieved
     */
    public Cursor fetchOrderByRowId(String column, String value) throws SQLException {

        Cursor mCursor =
            mDb.query(true, DATABASE_TABLE, null, column + "=?", new String[] {value},
                    null, null, KEY_ROWID + " DESC", null);
        return mCursor;
    }

    /**
     * Update the claim using the details provided.
     *
     * @param initialValues values to modify
     * @param rowId rowId of row to update
     */
    public void update(ContentValues initialValues, String rowId) {

        mDb.update(DATABASE_TABLE, initialValues, KEY_ROWID + "=" + rowId, null);
    }
}
