/*
 * Reads and writes trip rows through TripMasterDbAdapter. It maps each cursor row to a
 * TripMasterDbm holding start and end points, coordinates, distance, active and return-journey
 * columns, and maps a model back to ContentValues. Writes are routed by an integer action code in
 * pickCRUDAction. Each database method opens the adapter on entry and, in a finally block, closes
 * both the stored cursor and the database, so a cursor handed to getArrListofTripMaster is closed
 * by it. Reads log errors and return null; writes log a NumberFormatException and rethrow it.
 */
package com.tellatec.WebexpensesUI3.rewrite.dbdao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.tellatec.WebexpensesUI3.SubApp;
import com.tellatec.WebexpensesUI3.db.TripMasterDbAdapter;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.TripMasterDbm;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;

import java.util.ArrayList;

public class TripMasterDbDao {

	////////////////////////////////////////////
	//
	// Private Instance Properties
	//
	////////////////////////////////////////////
	TripMasterDbAdapter objTripMasterDbAdapter;
	/**
	 * Package-private and shared across methods: holds the last cursor fetched or passed in, and
	 * close() closes it.
	 */
	Cursor cursorTrips;


	////////////////////////////////////////////
	//
	/** Constructor to open connection to database */
	//
	////////////////////////////////////////////
	public TripMasterDbDao() {	
		objTripMasterDbAdapter = new TripMasterDbAdapter(SubApp.getApp());
		objTripMasterDbAdapter.open();
	}

	////////////////////////////////////////////
	//
	/** Public Instance Methods */
	//
	////////////////////////////////////////////

	public ArrayList<TripMasterDbm> getArrListofTripMaster(Cursor objTripMasterCursor) {
		// Opens the database itself and closes the passed-in cursor when done, so the caller can't
		// reuse that cursor afterwards. A null cursor gives null, an empty cursor an empty list,
		// and any exception during the walk gives null.
		ArrayList<TripMasterDbm> arrListOfTripMaster = null;
		this.cursorTrips = objTripMasterCursor;

		if (this.cursorTrips != null) {
			TripMasterDbm objTripMasterDbm;
			arrListOfTripMaster = new ArrayList<TripMasterDbm>();
			try {
				open();
				// On an empty cursor moveToFirst leaves it after the last row, so the loop body
				// never runs.
				this.cursorTrips.moveToFirst();
				while (!this.cursorTrips.isAfterLast()) {
					objTripMasterDbm = new TripMasterDbm();

					// Move all items in the cursor to an arraylist
					objTripMasterDbm = getTripMaster(this.cursorTrips);
					arrListOfTripMaster.add(objTripMasterDbm);
					this.cursorTrips.moveToNext();
				}
			}catch(Exception e) {
				ErrorLogger.log(e, "Trip master DB DAO get list of trip master error");
				return null;
			} finally {
				close();
			}

		} else {
			arrListOfTripMaster = null;
		}
		return arrListOfTripMaster;
	}

	/**
	 * A null row id returns null at once; an empty fetch also yields null, and an SQLException is
	 * logged and gives null.
	 */
	public TripMasterDbm getATripMaster(String tripMasterRowId) {
		TripMasterDbm objTripMasterDbm = null;
		if(tripMasterRowId != null) {
			try {
				open();
				this.cursorTrips = objTripMasterDbAdapter.fetch(tripMasterRowId);

				if (this.cursorTrips != null && this.cursorTrips.getCount() > 0) {					
					objTripMasterDbm = getTripMaster(this.cursorTrips);			
				}
			} catch(SQLException e) {
				ErrorLogger.log(e, "Trip master DB DAO get trip master SQL error");
				return null;
			} finally {
				close();
			}
		}
		return objTripMasterDbm;
	}	

	/**
	 * Fills a new TripMasterDbm from the cursor's current row, skipping null columns. A null or
	 * empty cursor gives null, and on an exception the error is logged and the partly filled
	 * object is returned.
	 */
	public TripMasterDbm getTripMaster(Cursor objTripCursor) {
		TripMasterDbm objTripMasterDbm = null;
		try {
			if (objTripCursor != null) {
				if (objTripCursor.getCount() > 0) {
					objTripMasterDbm = new TripMasterDbm();
					
					if (objTripCursor.getString(objTripCursor.getColumnIndex("_id")) != null)
						objTripMasterDbm.setRowId(objTripCursor.getString(objTripCursor.getColumnIndex("_id")));
					if (objTripCursor.getString(objTripCursor.getColumnIndex("start")) != null)
						objTripMasterDbm.setStart(objTripCursor.getString(objTripCursor.getColumnIndex("start")));
					if (objTripCursor.getString(objTripCursor.getColumnIndex("end")) != null)
						objTripMasterDbm.setEnd(objTripCursor.getString(objTripCursor.getColumnIndex("end")));
					if (objTripCursor.getString(objTripCursor.getColumnIndex("start_time")) != null)
						objTripMasterDbm.setStartTime(objTripCursor.getString(objTripCursor.getColumnIndex("start_time")));
					if (objTripCursor.getString(objTripCursor.getColumnIndex("type")) != null)
						objTripMasterDbm.setType(objTripCursor.getString(objTripCursor.getColumnIndex("type")));
					if (objTripCursor.getString(objTripCursor.getColumnIndex("lat_start")) != null)
						objTripMasterDbm.setLatStart(objTripCursor.getString(objTripCursor.getColumnIndex("lat_start")));
					if (objTripCursor.getString(objTripCursor.getColumnIndex("long_start")) != null)
						objTripMasterDbm.setLongStart(objTripCursor.getString(objTripCursor.getColumnIndex("long_start")));
					if (objTripCursor.getString(objTripCursor.getColumnIndex("lat_end")) != null)
						objTripMasterDbm.setLatEnd(objTripCursor.getString(objTripCursor.getColumnIndex("lat_end")));
					if (objTripCursor.getString(objTripCursor.getColumnIndex("long_end")) != null)
						objTripMasterDbm.setLongEnd(objTripCursor.getString(objTripCursor.getColumnIndex("long_end")));
					if (objTripCursor.getString(objTripCursor.getColumnIndex("active")) != null)
						objTripMasterDbm.setActive(objTripCursor.getString(objTripCursor.getColumnIndex("active")));
					if (objTripCursor.getString(objTripCursor.getColumnIndex("distance")) != null)
						objTripMasterDbm.setDistance(objTripCursor.getString(objTripCursor.getColumnIndex("distance")));
					if (objTripCursor.getString(objTripCursor.getColumnIndex("return_journey")) != null)
						objTripMasterDbm.setReturnJourney(objTripCursor.getString(objTripCursor.getColumnIndex("return_journey")));
				}
			}
		}catch(Exception e) {
			ErrorLogger.log(e, "Trip master DB DAO get trip master return TripMasterDbm error");
		}
		return objTripMasterDbm;
	}

	/**
	 * Builds ContentValues from the model's non-null fields only and passes flag on as the action
	 * code; a null model leaves the values null, so only a delete can take effect.
	 */
	public long manipulateTripMaster(TripMasterDbm objTripMasterDbm, String rowId, int flag) {
		ContentValues cvTrips = null;
		if (objTripMasterDbm != null) {
			cvTrips = new ContentValues();			
			if (objTripMasterDbm.getStart() != null)
				cvTrips.put("start", objTripMasterDbm.getStart());
			if (objTripMasterDbm.getEnd() != null)
				cvTrips.put("end", objTripMasterDbm.getEnd());
			if (objTripMasterDbm.getStartTime() != null)
				cvTrips.put("start_time", objTripMasterDbm.getStartTime());
			if (objTripMasterDbm.getType() != null)
				cvTrips.put("type", objTripMasterDbm.getType());
			if (objTripMasterDbm.getLatStart() != null)
				cvTrips.put("lat_start", objTripMasterDbm.getLatStart());
			if (objTripMasterDbm.getLongStart() != null)
				cvTrips.put("long_start", objTripMasterDbm.getLongStart());
			if (objTripMasterDbm.getLatEnd() != null)
				cvTrips.put("lat_end", objTripMasterDbm.getLatEnd());
			if (objTripMasterDbm.getLongEnd() != null)
				cvTrips.put("long_end", objTripMasterDbm.getLongEnd());
			if (objTripMasterDbm.getActive() != null)
				cvTrips.put("active", objTripMasterDbm.getActive());
			if (objTripMasterDbm.getDistance() != null)
				cvTrips.put("distance", objTripMasterDbm.getDistance());
			if (objTripMasterDbm.getReturnJourney() != null)
				cvTrips.put("return_journey", objTripMasterDbm.getReturnJourney());
		}
		return pickCRUDAction(cvTrips, rowId, flag);
	}

	// crudAction: 1 = create, 3 = update, 4 = delete
	public long pickCRUDAction(ContentValues cvTrips, String rowId, int crudAction) {
		// Stays 0 unless a create runs; codes other than 1, 3 and 4 do nothing.
		long lngID = 0;
		try {
			open();

			if (crudAction == 1 && cvTrips != null)
				lngID = objTripMasterDbAdapter.create(cvTrips);				

			// An update needs both a row id and values; without either it is skipped.
			if (crudAction == 3 && rowId != null && cvTrips != null) {
				objTripMasterDbAdapter.update(cvTrips, rowId);
			}

			if (crudAction == 4 && rowId != null)
				objTripMasterDbAdapter.delete(rowId);

		} catch (NumberFormatException e) {
			// Only this exception is caught; any other propagates to the caller after the finally
			// block has closed the cursor and database.
			ErrorLogger.log(e, "Trip master DB DAO pick CRUD number format error");
			throw e;
		} finally {
			close();
		}
		return lngID;
	}



	////////////////////////////////////////////
	//
	/** Private Instance Methods */
	//
	////////////////////////////////////////////

	private void open() {
		// Reopens the adapter only if it is closed, since close() shuts it after every call.
		if (objTripMasterDbAdapter != null && !objTripMasterDbAdapter.isDbOpen()) {
			objTripMasterDbAdapter.open();
		}		
	}

	private void close() {
		// Closes the stored cursor before the database; the field is not cleared.
		if (cursorTrips != null) {
			cursorTrips.close();
		}
		if (objTripMasterDbAdapter != null && objTripMasterDbAdapter.isDbOpen()) {
			objTripMasterDbAdapter.close();
		}				
	}

}
