/*
 * Reads and writes attendee rows through AttendeeDbAdapter, turning each cursor row into an
 * AttendeeDbm and each AttendeeDbm into ContentValues. Each public query and write calls open(),
 * works through the adapter, then calls close() in a finally block, so the database is not left
 * open between calls even though the constructor opens it. The cursor field holds the last cursor
 * fetched or handed in, and close() releases it. Read failures are logged through ErrorLogger and
 * become null results; among write failures only a NumberFormatException is rethrown.
 */
package com.tellatec.WebexpensesUI3.rewrite.dbdao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.tellatec.WebexpensesUI3.SubApp;
import com.tellatec.WebexpensesUI3.db.AttendeeDbAdapter;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.AttendeeDbm;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.util.CrudOperation;

import java.util.ArrayList;

public class AttendeeDbDao {

	////////////////////////////////////////////
	//
	// Private Instance Properties
	//
	////////////////////////////////////////////
	private AttendeeDbAdapter objAttendeeDbAdapter;
	/**
	 * Set by getArrListOfAttendee(Cursor) and getAAttendee; close() closes whatever cursor is
	 * stored here, including one passed in by a caller.
	 */
	private Cursor cursorAttendee;

	////////////////////////////////////////////
	//
	// Constructor
	//
	////////////////////////////////////////////
	public AttendeeDbDao() {
		objAttendeeDbAdapter = new AttendeeDbAdapter(SubApp.getApp());
		objAttendeeDbAdapter.open();
	}

	////////////////////////////////////////////
	//
	/** Public Instance Methods */
	//
	////////////////////////////////////////////
	public ArrayList<AttendeeDbm> getArrListOfAttendee(String claimItemPk, String type) {
		// Stays null if either argument is null, if the fetch yields no cursor, or if an
		// SQLException occurs; the finally block closes the fetched cursor in each case.
		ArrayList<AttendeeDbm> arrListAttendee = null;
		try {
			
			open();

			// Check if there are any params
			if (claimItemPk != null && type != null) {			
				
				// The list helper stores the fetched cursor in the field, which is how close() in
				// the finally block gets to release it.
				ArrayList<AttendeeDbm> arrListRows = getArrListOfAttendee (objAttendeeDbAdapter.fetch("claimitempk", claimItemPk , "type", type));
				if (arrListRows != null)
					arrListAttendee = new ArrayList<AttendeeDbm>( arrListRows);			
			}		
		} catch(SQLException e) {
			ErrorLogger.log(e, "Attendee DB DAO get list of attendee error");
		} finally {
			close();
		}
		return arrListAttendee;
	}

	
	public ArrayList<AttendeeDbm> getArrListOfNonDeleteAttendee(String claimItemPk, String type) {
		ArrayList<AttendeeDbm> arrListAttendee = null;
		try {
			
			open();

			// Check if there are any params
			if (claimItemPk != null && type != null) {			
				
				// Same filter as getArrListOfAttendee, plus the deletion column and the value 1
				// passed to the adapter's fetchNotEquals.
				ArrayList<AttendeeDbm> arrListRows = getArrListOfAttendee (objAttendeeDbAdapter.fetchNotEquals("claimitempk", claimItemPk , "type", type, "deletion", "1"));
				if (arrListRows != null)
					arrListAttendee = new ArrayList<AttendeeDbm> (arrListRows);
			}
		} catch(SQLException e) {
			ErrorLogger.log(e, "Attendee DB DAO get list of non-deleted attendee error");
		} finally {
			close();
		}
		return arrListAttendee;
	}

	/**
	 * Walks a cursor from its first row without opening or closing the database. A null cursor
	 * gives null, an empty cursor an empty list, and an SQLException part way through gives null
	 * after logging.
	 */
	public ArrayList<AttendeeDbm> getArrListOfAttendee(Cursor objAttendeeCursor) {
		
		ArrayList<AttendeeDbm> arrListOfAttendee = null;

		this.cursorAttendee = objAttendeeCursor;

		if (this.cursorAttendee != null) {
			
			arrListOfAttendee = new ArrayList<AttendeeDbm>();
			
			try {
				this.cursorAttendee.moveToFirst();
				while (!this.cursorAttendee.isAfterLast()) {
					// Move all items in the cursor to an arraylist
					arrListOfAttendee.add(getAttendee(this.cursorAttendee));
					this.cursorAttendee.moveToNext();
				}
			} catch(SQLException e) {
				ErrorLogger.log(e, "Attendee DB DAO get list of attendee SQL error");
				return null;
			}
		
		}
		return arrListOfAttendee;
	}

	/**
	 * A null row id returns null without touching the database; a fetched cursor with no rows also
	 * gives null.
	 */
	public AttendeeDbm getAAttendee(String attendeeRowId) {
		AttendeeDbm objAttendee = null;
		if (attendeeRowId != null) {
			try {
				open();
				this.cursorAttendee = objAttendeeDbAdapter.fetch(attendeeRowId);

				if (this.cursorAttendee != null && this.cursorAttendee.getCount() > 0) {
					objAttendee = getAttendee(this.cursorAttendee);
				}
			} catch(SQLException e) {
				ErrorLogger.log(e, "Attendee DB DAO get attendee SQL error");
			} finally {
				close();
			}
		}
		return objAttendee;
	}

	/**
	 * Copies each non-null column of the cursor's current row into a new AttendeeDbm, leaving a
	 * field unset where its column is null. Returns null for a null or empty cursor; any exception
	 * is logged and the object filled so far is returned.
	 */
	public AttendeeDbm getAttendee(Cursor objAttendeeCursor) {
		AttendeeDbm objAttendee = null;

		try {
			if (objAttendeeCursor != null) {
				if (objAttendeeCursor.getCount() > 0) {
					objAttendee = new AttendeeDbm();
					if (objAttendeeCursor.getString(objAttendeeCursor.getColumnIndex("_id")) != null)
						objAttendee.setRowId(objAttendeeCursor.getString(objAttendeeCursor.getColumnIndex("_id")));
					if (objAttendeeCursor.getString(objAttendeeCursor.getColumnIndex("name")) != null)
						objAttendee.setName(objAttendeeCursor.getString(objAttendeeCursor.getColumnIndex("name")));
					if (objAttendeeCursor.getString(objAttendeeCursor.getColumnIndex("job_title")) != null)
						objAttendee.setJobTitle(objAttendeeCursor.getString(objAttendeeCursor.getColumnIndex("job_title")));
					if (objAttendeeCursor.getString(objAttendeeCursor.getColumnIndex("notes")) != null)
						objAttendee.setNotes(objAttendeeCursor.getString(objAttendeeCursor.getColumnIndex("notes")));
					if (objAttendeeCursor.getString(objAttendeeCursor.getColumnIndex("claimitempk")) != null)
						objAttendee.setClaimItemPk(objAttendeeCursor.getString(objAttendeeCursor.getColumnIndex("claimitempk")));
					if (objAttendeeCursor.getString(objAttendeeCursor.getColumnIndex("type")) != null)
						objAttendee.setType(objAttendeeCursor.getString(objAttendeeCursor.getColumnIndex("type")));
					if (objAttendeeCursor.getString(objAttendeeCursor.getColumnIndex("si_attendee_id")) != null)
						objAttendee.setAttendeeId(objAttendeeCursor.getString(objAttendeeCursor.getColumnIndex("si_attendee_id")));
					if (objAttendeeCursor.getString(objAttendeeCursor.getColumnIndex("deletion")) != null)
						objAttendee.setDeletion(objAttendeeCursor.getString(objAttendeeCursor.getColumnIndex("deletion")));
				}
			}
		} catch (Exception e) {
			ErrorLogger.log(e, "Attendee DB DAO get attendee error");
		}
		return objAttendee;
	}

	/**
	 * Only non-null model fields are put into the ContentValues. For a null model the values stay
	 * null, so CREATE and UPDATE do nothing while DELETE by row id still runs.
	 */
	public long manipulateAttendee(AttendeeDbm objAttendee, String rowId, CrudOperation operation) {
		ContentValues cvAttendee = null;

		if (objAttendee != null) {
			cvAttendee = new ContentValues();
			if (objAttendee.getName() != null)
				cvAttendee.put("name", objAttendee.getName());
			if (objAttendee.getJobTitle() != null)
				cvAttendee.put("job_title", objAttendee.getJobTitle());
			if (objAttendee.getNotes() != null)
				cvAttendee.put("notes", objAttendee.getNotes());
			if (objAttendee.getClaimItemPk() != null)
				cvAttendee.put("claimitempk", objAttendee.getClaimItemPk());
			if (objAttendee.getType() != null)
				cvAttendee.put("type", objAttendee.getType());
			if (objAttendee.getAttendeeId() != null) 
				cvAttendee.put("si_attendee_id", objAttendee.getAttendeeId());
			if (objAttendee.getDeletion() != null)
				cvAttendee.put("deletion", objAttendee.getDeletion());
		}		
		
		return pickCRUDAction(cvAttendee, rowId, operation, null , null);
	}

	/**
	 * Returns the new row id only for CREATE, and 0 in every other case. For DELETE both the row
	 * id and the fkFieldName/key pair are honoured when given, so two deletes can run in one call.
	 * A NumberFormatException is logged and rethrown; any other exception is logged and swallowed,
	 * leaving the result at 0.
	 */
	public long pickCRUDAction(ContentValues cvAttendee, String rowId, CrudOperation operation, String fkFieldName, String key) {
		long lngID = 0;

		try {
			open();
			if (operation == CrudOperation.CREATE && cvAttendee != null) {
				lngID = objAttendeeDbAdapter.create(cvAttendee);
			}
			if (operation == CrudOperation.UPDATE && rowId != null && cvAttendee != null) {
				objAttendeeDbAdapter.update(cvAttendee, rowId);
			}
			if (operation == CrudOperation.DELETE && rowId != null) {
				objAttendeeDbAdapter.delete(rowId);
			}
			if (operation == CrudOperation.DELETE && fkFieldName != null && key != null) {
				objAttendeeDbAdapter.delete(fkFieldName, key);
			}
		} catch (NumberFormatException e) {
			ErrorLogger.log(e, "Attendee DB DAO pick CRUD action number format error");
			throw e;
		} catch (Exception e) {
			ErrorLogger.log(e, "Attendee DB DAO pick CRUD action error");
		} finally {
			close();
		}
		return lngID;
	}

	
	////////////////////////////////////////////
	//
	/** Connection Methods */
	//
	////////////////////////////////////////////
	
	public void open() {
		// Opens only when the adapter reports it closed, so calling it again within one method
		// does not open a second time.
		if (objAttendeeDbAdapter != null && !objAttendeeDbAdapter.isDbOpen()) {
			objAttendeeDbAdapter.open();
		}
	}

	public void close() {
		// Closes the stored cursor before the database; the field keeps its reference afterwards.
		if (cursorAttendee != null) {
			cursorAttendee.close();
		}
		if (objAttendeeDbAdapter != null && objAttendeeDbAdapter.isDbOpen()) {
			objAttendeeDbAdapter.close();
		}
	}
}
