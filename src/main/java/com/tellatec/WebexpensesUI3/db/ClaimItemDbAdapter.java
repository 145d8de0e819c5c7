package com.tellatec.WebexpensesUI3.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;

public class ClaimItemDbAdapter extends AbstractDbAdapter {

    private static final String TABLE_NAME = "claimitem";

    public static final String KEY_ROWID = "_id";
    public static final String KEY_CLAIMITEMID = "si_claimitemid";
    public static final String KEY_EXPENSEDATE = "expensedate";
    public static final String KEY_AMOUNT = "amount";
    public static final String KEY_CATEGORYID = "categoryid";
    public static final String KEY_CATEGORYNAME = "categoryname";
    public static final String KEY_NOOFSPENTUNITS = "noofspentunits";
    public static final String KEY_MILEAGERATENAME = "mileageratename";
    public static final String KEY_MILEAGERATEID = "mileagerateid";
    public static final String KEY_MILEAGERATEDURATIONID = "mileageratedurationid";
    public static final String KEY_MILEAGEUNITS = "mileageunits";
    public static final String KEY_MILEAGEUIRATE = "mileageuirate";
    public static final String KEY_RECEIPTS = "receipts";
    public static final String KEY_TRAVEL_DETAILS = "travelDetails";
    public static final String KEY_TRAVEL_TO = "travelto";
    public static final String KEY_TRAVEL_RETURN = "travelreturn";
    public static final String KEY_TRAVEL_VIA = "travelvia";
    public static final String KEY_TRAVEL_FROM = "travelfrom";
    public static final String KEY_BINGMILEAGEUNITS = "bingmileageunits";
    public static final String KEY_VENDORID = "vendorid";
    public static final String KEY_VENDORNAME = "vendorname";
    public static final String KEY_SUBVENDORID = "subvendorid";
    public static final String KEY_SUBVENDORNAME = "subvendorname";
    public static final String KEY_DRAFT = "draft";
    public static final String KEY_LIMIT_EXCEED = "limitexceed";
    public static final String KEY_CURRENCYID = "currencyid";
    public static final String KEY_CURRENCYNAME = "currencyname";
    public static final String KEY_CLIENTID = "clientid";
    public static final String KEY_CLIENTNAME = "clientname";
    public static final String KEY_SUBCLIENTID = "subclientid";
    public static final String KEY_SUBCLIENTNAME = "subclientname";
    public static final String KEY_APPROVERID = "approverid";
    public static final String KEY_APPROVERNAME = "approvername";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_ACCOUNTSCLERKID = "accountsclerkid";
    public static final String KEY_ACCOUNTSCLERKNAME = "accountsclerkname";
    public static final String KEY_CLIENTAPPROVALENABLED = "clientapprovalenabled";
    public static final String KEY_HASATTACHMENT = "hasattachment";
    public static final String KEY_RECEIPTDIRECTORY = "receiptdirectory";
    public static final String KEY_TYPE = "type";
    public static final String KEY_MILEAGEUIRATEVATABLE = "mileageuirateVatable";
    public static final String KEY_FXRATE = "fxrate";
    public static final String KEY_VATAMOUNT = "vatamount";
    public static final String KEY_VATRATE = "vatrate";
    public static final String KEY_COUNTRYID = "countryid";
    public static final String KEY_COUNTRYNAME = "countryname";
    public static final String KEY_DATEMODIFIED = "datemodified";
    public static final String KEY_ISDATAUPLOADED = "isdatauploaded";
    public static final String KEY_ISRECEIPTUPLOADED = "isreceiptuploaded";

    public static final String KEY_CLAIMPK = "claimpk";
    public static final String KEY_TRIPMASTERPK = "tripmasterpk";
    public static final String KEY_PARENTCLAIMITEMID = "parentclaimitemid";
    public static final String KEY_PARENTCLAIMITEMPK = "parentclaimitempk";
    public static final String KEY_SPLIT = "split";
    public static final String KEY_SPLITITEMNUMBER = "splititemnumber";
    public static final String KEY_VATRATEID = "vatrateid";
    public static final String KEY_VATRATENAME = "vatratename";
    public static final String KEY_DELETION = "deletion";

    public static final String KEY_VEHICULE_SIZE_AND_FUEL = "vehiculeSizeAndFuel";
    public static final String KEY_AIR_DISTANCE = "airDistance";
    public static final String KEY_ACTUAL_DISTANCE = "actualDistance";
    public static final String KEY_CARBON_EMISSION = "carbonEmission";
    public static final String KEY_ADDITIONAL_DESCRIPTION = "additionalDescription";

    public static final String KEY_DISTANCE_CHANGED = "distanceChanged";

    public static final String KEY_PERDIEM_UNITS = "perdiemUnits";
    public static final String KEY_PERDIEM_CODE = "perdiemCode";
    public static final String KEY_PERDIEM_BREAKFAST = "perdiemBreakfast";
    public static final String KEY_PERDIEM_VERSION = "perdiemVersion";
    public static final String KEY_PERDIEM_DINNER = "perdiemDinner";
    public static final String KEY_PERDIEM_LUNCH = "perdiemLunch";
    public static final String KEY_PERDIEM_START_TIME = "perdiemStartTime";
    public static final String KEY_PERDIEM_END_TIME = "perdiemEndTime";
    public static final String KEY_PERDIEM_ID = "perdiemId";
    public static final String KEY_PERDIEM_RATE = "perdiemRate";

    public static final String KEY_EXTRA_DETAILS = "extraDetail";
    public static final String KEY_RECEIPT_AVAILABLE = "receiptAvailable";

    public static final String KEY_ITEM_NUMBER = "itemNumber";
    public static final String KEY_SYNC_ERROR = "syncError";

    public static final String KEY_OUT_OF_POLICY_DESCRIPTION = "outOfPolicyDescription";

    public static final String KEY_CO2_DATASET_NAME = "co2DatasetName";

    public static final String KEY_CO2_DATASET_YEAR = "co2DatasetYear";

    public static final String KEY_INVALID_CLIENT = "invalidClient";

    public static final String KEY_FIRST_RECEIPT_ADDED = "firstReceiptAdded";

    public static final String KEY_OFFSET_MILES = "offsetMiles";

    public static final String KEY_OFFSET_MILEAGE_TYPE = "offsetMileageType";

    public static final String KEY_PRIVATE_MILEAGE = "privateMileage";

    public static final String KEY_SOURCE = "source";

    public ClaimItemDbAdapter(Context context) {
        super(context, TABLE_NAME);
    }

    /**
     * Create entry in claim item table with given values
     *
     * @param content ContentValues to create entry
     * @return rowId or -1 if failed
     */
    public long create(ContentValues content) {
        return mDb.insert(DATABASE_TABLE, null, content);
    }

    /**
     * Delete the claim item with the given rowId
     *
     * @param rowId claim item row to delete
     * @return true if deleted, false otherwise
     */
    public boolean delete(String rowId) {
        return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
    }

    /**
     * Delete the claim items whose column equals the given value
     *
     * @param rowId column to match
     * @param rowValue value to match
     */
    public void delete(String rowId, String rowValue) {
        try {
            String query = "delete from " + DATABASE_TABLE + " where " + rowId + " = ?;";
            mDb.execSQL(query, new Object[] {rowValue});
        } catch (SQLException e) {
            ErrorLogger.log(e, "Claim Item DB adapter delete SQL error");
        }
    }

    /**
     * Return a Cursor over the list of all claim items in the database
     *
     * @return Cursor over all claim items
     */
    public Cursor fetchAll() {

        return mDb.query(DATABASE_TABLE, null, null, null, null, null, null);
    }

    /**
     * Return a Cursor positioned at the claim item that matches the given rowId
     *
     * @param rowId id of claim item to retrieve
     * @return Cursor positioned to matching claim item, if found
     * @throws SQLException if claim item could not be found/retrieved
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
     * Return a Cursor over the claim items whose column equals the given value
     *
     * @param criteria column to match
     * @param criteriaValue value to match
     * @return Cursor over matching claim items
     * @throws SQLException if claim item could not be found/retrieved
     */
    public Cursor fetch(String criteria, String criteriaValue) throws SQLException {

        Cursor mCursor = mDb.query(DATABASE_TABLE, null, criteria + "=?", new String[] {criteriaValue},
                null, null, null, null);
        return mCursor;
    }

    /**
     * Return a Cursor over the distinct claim items whose column equals the given value, newest first
     */
    public Cursor fetchD(String criteria, String criteriaValue) throws SQLException {

        Cursor mCursor =
                mDb.query(true, DATABASE_TABLE, null, criteria + "=?", new String[] {criteriaValue},
                        null, null, KEY_ROWID + " DESC", null);
        return mCursor;
    }

    /**
     * Return a Cursor over the claim items matching both column values
     *
     * @return Cursor over matching claim items
     * @throws SQLException if claim item could not be found/retrieved
     */
    public Cursor fetch(String where, String String, String cursor, String String2) throws SQLException {

        Cursor mCursor =
                mDb.query(DATABASE_TABLE, null,
                		where + "=? and " +cursor + "=?", new String[] {String, String2},
                        null, null, null, null);
        return mCursor;
    }

    /**
     * Return a Cursor over the claim items matching all three column values
     *
     * @return Cursor over matching claim items
     * @throws SQLException if claim item could not be found/retrieved
     */
    public Cursor fetch(String where, String String, String cursor, String String2, String where1, String String3) throws SQLException {

        Cursor mCursor =
                mDb.query(DATABASE_TABLE, null,
                		where + "=? and " +cursor + "=?" +
                			" and " + where1 + "=?", new String[] {String, String2, String3},
                        null, null, null, null);
        return mCursor;
    }

    /**
     * Return a Cursor over the claim items matching all five column values
     *
     * @return Cursor over matching claim items
     * @throws SQLException if claim item could not be found/retrieved
     */
    public Cursor fetch(String where, String String, String cursor, String String2, String where1, String String3, String where2, String String4, String where3, String String5) throws SQLException {

        Cursor mCursor =
            mDb.query(DATABASE_TABLE, null,
            		where + "=? and " +cursor + "=?" +
            			" and " + where1 + "=? and " + where2 + "=? and " + where3 + "=?",
            		new String[] {String, String2, String3, String4, String5},
                    null, null, null, null);
        return mCursor;
    }

    /**
     * Return a Cursor over the claim items matching all four column values
     *
     * @return Cursor over matching claim items
     * @throws SQLException if claim item could not be found/retrieved
     */
    public Cursor fetch(String where, String String, String cursor, String String2, String where1, String String3, String where2, String String4) throws SQLException {

        Cursor mCursor =
                mDb.query(DATABASE_TABLE, null,
                		where + "=? and " +cursor + "=?" +
                			" and " + where1 + "=? and " + where2 + "=?",
                		new String[] {String, String2, String3, String4},
                        null, null, null, null);
        return mCursor;
    }

    /**
     * Return a Cursor over the claim items matching both column values, newest first
     *
     * @return Cursor over matching claim items
     * @throws SQLException if claim item could not be found/retrieved
     */
    public Cursor fetchD(String where, String String, String cursor, String String2) throws SQLException {

        Cursor mCursor =
                mDb.query(DATABASE_TABLE, null,
                		where + "=? and " +cursor + "=?", new String[] {String, String2},
                        null, null, KEY_ROWID + " DESC", null);
        return mCursor;
    }

    /**
     * Return a Cursor over the claim items whose column equals the given value,
     * latest expense date first
     *
     * @return Cursor over matching claim items
     * @throws SQLException if claim item could not be found/retrieved
     */
    public Cursor fetchByDate(String where, String String) throws SQLException {

        Cursor mCursor =
                mDb.query(DATABASE_TABLE, null,
                		where + "=?", new String[] {String},
                        null, null, KEY_EXPENSEDATE + " DESC", null);
        return mCursor;
    }

    /**
     * Update the claim item using the details provided.
     *
     * @param data values to modify
     * @param rowId rowId of row to update
     * @return always null
     * @throws SQLException if the claim item could not be updated
     */
    public Cursor update(ContentValues data, String rowId) throws SQLException {

        mDb.update(DATABASE_TABLE, data, KEY_ROWID + "=" + rowId, null);
        return null;
    }

    public boolean hasItemWithReceipts(String claimPk) {
        String where = KEY_CLAIMPK + "=? and "
                + KEY_HASATTACHMENT + "='" + "true" + "'";
        String limit = "1";

        Cursor cursor = mDb.query(DATABASE_TABLE, new String[] {KEY_ROWID}, where, new String[] {claimPk}, null, null, null, limit);

        boolean hasReceipt = false;

        if (cursor != null) {
            int count = cursor.getCount();
            hasReceipt = (count > 0);
            cursor.close();
        }

        return hasReceipt;
    }
}
