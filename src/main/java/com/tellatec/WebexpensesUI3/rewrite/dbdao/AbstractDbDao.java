/*
 * Base for database DAOs: two number helpers forward to NumberHandlerDao, and three
 * package-private helpers read the cursor's current row by column name.
 */
package com.tellatec.WebexpensesUI3.rewrite.dbdao;

import android.database.Cursor;

import com.tellatec.WebexpensesUI3.rewrite.dao.NumberHandlerDao;

public abstract class AbstractDbDao {

	protected String roundToTwoDigits(String amountValue) {
		return NumberHandlerDao.roundToTwoDigits(amountValue); 
	}

	public String TruncateToDecimalPlaces(String packStringToTwoDP) {
		return NumberHandlerDao.roundHalfDownToTwoDecimalPlaces(packStringToTwoDP);
	}
	
	/**
	 * getColumnIndex returns -1 for an unknown column name, so the name must match a column in the
	 * cursor's query.
	 */
	String getCursorStringValue(Cursor objCursor, String columnName ) {
		String value =objCursor.getString(objCursor.getColumnIndex(columnName));
		return value;
	}

	Integer getCursorIntValue(Cursor objCursor, String columnName ) {
		return objCursor.getInt(objCursor.getColumnIndex(columnName));
	}

	Boolean isCursorValueNull(Cursor objCursor, String columnName ) {
		return objCursor.isNull(objCursor.getColumnIndex(columnName));
	}
}
