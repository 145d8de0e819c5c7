/*
 * Reads and writes rows of the receipt table through the inherited mDb database handle, using the
 * KEY_ column-name constants that callers also use to fill ContentValues and to pick columns for
 * the generic fetch, update and delete methods. New rows come either from create, which maps a
 * ReceiptDbm onto six columns inside a transaction, or from insert with caller-built values.
 * Lookups return open Cursors that the caller must close. Only isReceiptPathCheck,
 * hasLocalClaimantReceipts and getCountLoacalClaimantReceipts close their own cursors and return a
 * plain value. Most deletes report whether any row was removed, but the two
 * deleteRowsByConditionCheck methods log SQLException and return nothing.
 */
package com.tellatec.WebexpensesUI3.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.QueryArgument;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.util.ReceiptSourceType;
import com.tellatec.WebexpensesUI3.util.ResolveQueryUtil;

public class ReceiptDbAdapter extends AbstractDbAdapter {
	
	/**
	 * Passed to the superclass constructor, which ties this adapter to the receipt table.
	 */
	private static final String TABLE_NAME = "receipt";
		
	/**
	 * Row id column: the single-id fetch, delete and update methods match on it, and the
	 * descending fetches sort on it.
	 */
	public static final String KEY_ROWID = "_id";
	public static final String KEY_GUID = "guid";
	public static final String KEY_RECEIPTPATH = "receiptpath";
	public static final String KEY_RECEIPTDATETAKEN = "receiptdatetaken";
	public static final String KEY_RECEIPTIMAGE = "receiptimage";
	public static final String KEY_RECEIPTFULLIMAGE = "receiptfullimage";
	public static final String KEY_RECEIPTNAME = "receiptname";
	public static final String KEY_RECEIPTID = "receiptid";
	public static final String KEY_CLAIMPK = "claimpk";
	public static final String KEY_CLAIMITEMPK = "claimitempk";
	/**
	 * deleteForClaimWhereSynced matches this column as the text '1'.
	 */
	public static final String KEY_RECEIPTISUPLOADED = "receiptuploaded";
	public static final String KEY_HAS_SIP_INFORMATION = "hasSIPInformation";
	public static final String KEY_RECEIPTTYPE = "receipttype";
	public static final String KEY_DRAFT = "draft";
	public static final String KEY_DELETION = "deletion";
	public static final String KEY_RECEIPTAMAZONPATH = "receiptamazonpath";
	/**
	 * Holds ReceiptSourceType values: create stores getValue(), and the local-receipt queries
	 * compare against ReceiptSourceType.LOCAL.getValue().
	 */
	public static final String KEY_RESOURCEROOTTYPE = "resourceroottype";
	public static final String KEY_RECEIPTORIENTATION = "receiptorientation";
	public static final String KEY_RECEIPTDESCRIPTION = "receiptDescription";
	public static final String KEY_ACR_AMOUNT = "acrAmount";
    public static final String KEY_ACR_DESCRIPTION ="acrDescription";
    public static final String KEY_ACR_CURRENCY = "acrCurrency";
    public static final String KEY_ACR_DATE = "acrDate";
    public static final String KEY_ACR_DATA = "acrData";
    public static final String KEY_ACR_LOGO_DESCRIPTION = "acrLogoDescription";
    public static final String KEY_ACR_LOGO_CONFIDENCE = "acrLogoConfidence";
    public static final String KEY_ACR_CATEGORY = "acrCategory";
    public static final String KEY_GALLERY_IMAGE = "galleryImage";
	public static final String KEY_SYNC_ERROR = "syncError";
    public static final String KEY_PAYMENT_METHOD = "paymentMethod";
	public ReceiptDbAdapter(Context context) {
		super(context, TABLE_NAME);
	}

	/**
	 * Writes only path, date taken, image, type, root type and orientation; every other column
	 * gets the table's default. Returns the id from SQLiteDatabase.insert, which is -1 when the
	 * insert fails without throwing.
	 */
	public long create(ReceiptDbm dbm) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_RECEIPTPATH, dbm.getReceiptPath());
		initialValues.put(KEY_RECEIPTDATETAKEN, dbm.getReceiptDateTaken());
		initialValues.put(KEY_RECEIPTIMAGE, dbm.getReceiptImage());
		initialValues.put(KEY_RECEIPTTYPE, dbm.getReceiptType());
		// A null root type is stored as SQL NULL rather than calling getValue() on null.
		initialValues.put(KEY_RESOURCEROOTTYPE, dbm.getResourceRootType() != null ? dbm.getResourceRootType().getValue() : null);
		initialValues.put(KEY_RECEIPTORIENTATION, dbm.getReceiptOrientation());

		long retid = 0;
		try {
			// endTransaction in the finally block commits only if setTransactionSuccessful was
			// reached; if insert throws, the row is rolled back and the exception propagates.
			mDb.beginTransaction();
			retid = mDb.insert(DATABASE_TABLE, null, initialValues);
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
		return retid;
	}
	
	/**
	 * Inserts caller-built values without a transaction, returning the new row id or -1.
	 */
	public long insert(ContentValues initialValues) {
		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}

	// Returns true if at least one receipt is stored with the given path
	public boolean isReceiptPathCheck(String path) {
		// Two columns are selected, but only the row count is used. The path is bound as an
		// argument, so any characters in it are matched literally.
		Cursor cursor = mDb.query(DATABASE_TABLE, new String[]{KEY_ROWID, KEY_CLAIMITEMPK}, KEY_RECEIPTPATH + "=?", new String[]{path},
				null, null, null, null);
		boolean exists = cursor.getCount() > 0;
		cursor.close();
		return exists;
	}

	/**
	 * True when at least one row with this id was removed.
	 */
	public boolean delete(String rowId) {
		return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}
	
	   /**
     * Delete the receipts whose given column has the given value
     * 
     * @param Column column to match
     * @param rowId value of the column
     * @return true if deleted, false otherwise
     */
	public boolean delete(String Column, String rowId) {
		// The column name is put into the SQL text as it stands, so it must be a real column such
		// as one of the KEY_ constants; only the value is bound.
		return mDb.delete(DATABASE_TABLE, Column + "=?", new String[]{rowId}) > 0;
	}
	
	/**
	 * A row is deleted only if both columns match their values.
	 */
	public boolean delete(String Column, String rowId, String Column2, String field) {
		return mDb.delete(DATABASE_TABLE, Column + "=? and " + Column2 + "=?", new String[]{rowId, field}) > 0;
	}
	
	/**
	 * Removes a claim's receipts only when they are uploaded ('1') and not flagged for deletion
	 * ('0'). For claim 7, a row with uploaded '0' or deletion '1' is kept.
	 */
	public boolean deleteForClaimWhereSynced(String claimpk) {
		return mDb.delete(DATABASE_TABLE, KEY_CLAIMPK+ "=" + claimpk + " and " + KEY_RECEIPTISUPLOADED + " = '1' and " + KEY_DELETION + " = '0'", null) > 0;
	}
	
	public boolean deleteByPath(String path) {
		return mDb.delete(DATABASE_TABLE, KEY_RECEIPTPATH + "=?", new String[]{path}) > 0;
	}

    /**
     * Deletes every row whose field equals the value. SQL errors are logged and swallowed, so the
     * caller cannot tell whether anything was removed.
     */
    public void deleteRowsByConditionCheck(String field, String condition) {
        try {
            String query = "delete from " + DATABASE_TABLE + " where " + field + " = ?;";
            mDb.execSQL(query, new Object[]{condition});
        }catch (SQLException ex) {
            ErrorLogger.log(ex, "Receipt DB adapter delete rows by condition check SQL error");
        }
    }

    /**
     * Under SQL comparison rules, rows whose field is NULL do not satisfy "!=", so those rows are
     * kept.
     */
    public void deleteRowsByConditionCheckNotEquals(String field, String condition) {
        try {
            String query = "delete from " + DATABASE_TABLE + " where " + field + " != ?;";
            mDb.execSQL(query, new Object[]{condition});
        } catch (SQLException ex) {
            ErrorLogger.log(ex, "Receipt DB adapter delete rows by condition check not equals SQL error");
        }
    }

	/**
	 * Updates the row with this id using the columns present in args.
	 */
	public Cursor update(ContentValues args, String rowId) throws SQLException {
			mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null);
		return null;
	}
	
	public Cursor updateClaimItemPk(ContentValues args, String Column, String rowId) throws SQLException {
		// Updates every row whose Column equals the value, which may be many rows.
		mDb.update(DATABASE_TABLE, args, Column + "=?", new String[]{rowId});
	return null;
}
	
	public Cursor update(ContentValues args, String Column, String rowId, String Column2, String field) throws SQLException {
		mDb.update(DATABASE_TABLE, args, Column + "=? and " + Column2 + "=?", new String[]{rowId, field});
		return null;
	}


	/**
	 * All columns in unspecified order; the caller must close the cursor.
	 */
	public Cursor fetchAll() {
		return mDb.query(DATABASE_TABLE, null, null, null, null, null, null);
	}
	
	// Fetches all receipts, newest first
		public Cursor getAllReceipts()
		{
		Cursor c = mDb.query(DATABASE_TABLE, null, null, null, null, null, KEY_ROWID + " DESC");
		return c;
		}

	/**
	 * Distinct query positioned on the first row. When nothing matches, moveToFirst leaves an
	 * empty cursor, so callers should check getCount.
	 */
	public Cursor fetch(String rowId) throws SQLException {
		Cursor res = mDb.query(true, DATABASE_TABLE, null, KEY_ROWID + "=" + rowId, null,
							   null, null, null, null);
		if (res != null) {
			res.moveToFirst();
		}
		return res;
	}
	
	/**
	 * Several receipts may share a path; the cursor is positioned on the first one returned.
	 */
	public Cursor fetchByPath(String path) throws SQLException {
		Cursor res = mDb.query(true, DATABASE_TABLE, null, KEY_RECEIPTPATH + "=?", new String[]{path},
							   null, null, null, null);
		if (res != null) {
			res.moveToFirst();
		}
		return res;
	}



	public Cursor fetch(String Column, String rowId) throws SQLException {
		// Unlike fetch(rowId), this cursor is left before the first row, so the caller must move
		// it.
		return mDb.query(true, DATABASE_TABLE, null, Column + "=?", new String[]{rowId}, null, null, null, null);
	}
	
	public Cursor fetchByTypeR(String receiptType) throws SQLException {
		// Only receipts of the given type whose root type is LOCAL, oldest id first.
		return mDb.query(true, DATABASE_TABLE, null, KEY_RECEIPTTYPE + "=?" + " and " + KEY_RESOURCEROOTTYPE + "='" + ReceiptSourceType.LOCAL.getValue() + "'", new String[]{receiptType}, null, null, KEY_ROWID + " ASC", null);
	}
	

	public Cursor fetchD(String Column, String rowId) throws SQLException {
		// Same match as fetch(Column, rowId), but newest id first.
		return mDb.query(true, DATABASE_TABLE, null, Column + "=?", new String[]{rowId}, null, null, KEY_ROWID + " DESC", null);
	}
	
	public Cursor fetchEquals(String field1, String value1, String field2, String value2) throws SQLException {
		return mDb.query(DATABASE_TABLE, null, field1 + "=? and " +
				field2 + "=?", new String[]{value1, value2}, null, null, null, null);
	}

	public Cursor fetchEquals(QueryArgument... queryArgument){
		// resolveAndQuery joins the arguments into one AND clause, and no selection arguments are
		// passed, so its text is used as it stands.
		String query = ResolveQueryUtil.resolveAndQuery(queryArgument);
		return mDb.query(DATABASE_TABLE, null, query, null, null, null, null, null);
	}

	public boolean hasLocalClaimantReceipts(){
		// Matches receipt type '1', LOCAL root type and draft '0'. The limit of "1" stops after
		// the first hit, since only existence matters.
		Cursor cursor = mDb.query(DATABASE_TABLE, new String[]{KEY_ROWID}, KEY_RECEIPTTYPE + "='" + "1" +
				"' and " + KEY_RESOURCEROOTTYPE + "='" + ReceiptSourceType.LOCAL.getValue() + "' and " + KEY_DRAFT + "='" + "0" + "'", null, null, null, null, "1");
		// A null cursor is treated as no matching receipts.
		boolean result = cursor != null && cursor.getCount() > 0;
		if(cursor != null) {
			cursor.close();
		}
		return result;
	}



	public Integer getCountLoacalClaimantReceipts(){
		Integer count = 0;
		// Both receipt type and root type are compared with ReceiptSourceType.LOCAL.getValue(),
		// and draft must be '0'. Every matching id is fetched and the rows are counted.
		Cursor cursor = mDb.query(DATABASE_TABLE, new String[]{KEY_ROWID}, KEY_RECEIPTTYPE + "='" + ReceiptSourceType.LOCAL.getValue() +
				"' and " + KEY_RESOURCEROOTTYPE + "='" + ReceiptSourceType.LOCAL.getValue() + "' and " + KEY_DRAFT + "='" + "0" + "'", null, null, null, null, null);
		if(cursor != null) {
			// Stays 0 when the query returns no cursor.
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}

    /**
     * Fetches receipts where field1 equals value1 and field2 differs from value2.
     */
	public Cursor fetchNotEquals(String field1, String value1, String field2, String value2) throws SQLException {
		return mDb.query(DATABASE_TABLE, null, field1 + "=? and " +
				field2 + "!=?", new String[]{value1, value2}, null, null, null, null);
	}
    /**
     * Fetches receipts where all four fields equal their values.
	 */
	public Cursor fetchEquals(String field1, String value1, String field2, String value2, String field3, String value3, String field4, String value4) throws SQLException {
		return mDb.query(DATABASE_TABLE, null, field1 + "=? and " +
				field2 + "=? and " + field3 + "=? and " + field4 + "=?", new String[]{value1, value2, value3, value4}, null, null, null, null);
	}

	/**
	 * Fetches receipts where the first three fields equal their values and field4 differs from value4.
	 */
	public Cursor fetchNotEquals(String field1, String value1, String field2, String value2, String field3, String value3, String field4, String value4) throws SQLException {
		return mDb.query(DATABASE_TABLE, null, field1 + "=? and " +
				field2 + "=? and " + field3 + "=? and " + field4 + "!=?", new String[]{value1, value2, value3, value4}, null, null, null, null);
	}

    /**
     * Fetches receipts where all three fields equal their values.
     */
	public Cursor fetchEquals(String field1, String value1, String field2, String value2, String field3, String value3) throws SQLException {
		return mDb.query(DATABASE_TABLE, null, field1 + "=? and " +
				field2 + "=? and " + field3 + "=?", new String[]{value1, value2, value3}, null, null, null, null);
	}

    /**
     * Fetches receipts where field1 equals value1 and field2 differs from value2.
     */
    public Cursor fetchReceiptImages(String field1, String value1, String field2, String value2) throws SQLException {
        // Uses the same selection as the four-argument fetchNotEquals, with all columns and no
        // ordering.
        return mDb.query(DATABASE_TABLE, null, field1 + "=? and " +
                field2 + "!=?", new String[]{value1, value2}, null, null, null, null);
    }
}
