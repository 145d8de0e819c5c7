/*
 * Reads and writes trip rows through a TripsDbAdapter, turning cursor rows into TripsDbm models
 * and models into ContentValues. Every public database method calls open() before its work and
 * close() in a finally block, so the adapter is shut between calls even though the constructor
 * opens it. The cursorTrips field is shared, and whichever cursor was last stored there is closed
 * by the next close(), including a cursor passed in by a caller. Reads log an SQLException and
 * return null, while writes log it and rethrow it.
 */
package com.tellatec.WebexpensesUI3.rewrite.dbdao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.tellatec.WebexpensesUI3.SubApp;
import com.tellatec.WebexpensesUI3.db.TripsDbAdapter;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.TripsDbm;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;

import java.util.ArrayList;

public class TripsDbDao {

    /**
     * Created and opened once in the constructor; later calls reopen it through open(), and only
     * when isDbOpen() reports it closed.
     */
    TripsDbAdapter objTripsDbAdapter;
    /**
     * Holds the most recent cursor so close() can release it; assigning a cursor here hands its
     * closing over to this object.
     */
    Cursor cursorTrips;

    public TripsDbDao() {

        objTripsDbAdapter = new TripsDbAdapter(SubApp.getApp());
        objTripsDbAdapter.open();

    }

    /**
     * Returns null for a null table or column name, for a fetch with no rows, or on SQLException,
     * so an empty table looks the same as a failure to the caller; otherwise it returns one
     * TripsDbm per row through the cursor overload.
     */
    public ArrayList<TripsDbm> getArrListOfTrips(String tableName,
                                                 String columnName) {
        ArrayList<TripsDbm> arrTripsDbm = null;
        if (tableName == null || columnName == null) {
            return null;
        }

        try {
            open();

            cursorTrips = objTripsDbAdapter.fetch(tableName,
                    columnName);

            if (cursorTrips != null && cursorTrips.getCount() > 0) {
                arrTripsDbm = new ArrayList<TripsDbm>();
                // The overload runs its own open and close, so the cursor and adapter are already
                // closed when this method's finally calls close() again; the isDbOpen() check
                // keeps the adapter from being closed twice.
                arrTripsDbm = getArrListOfTrips(cursorTrips);
            }

        } catch (SQLException e) {
            ErrorLogger.log(e, "Trip DB DAO get list of trips SQL error");
            return null;
        } finally {
            close();
        }
        return arrTripsDbm;
    }

    /**
     * A null cursor gives null and a cursor with zero rows gives an empty list, because
     * isAfterLast() is true at once. The given cursor is closed before returning, so the caller
     * must not use it afterwards.
     */
    public ArrayList<TripsDbm> getArrListOfTrips(Cursor cursorTripLst) {

        ArrayList<TripsDbm> arrTripsDbm = null;
        cursorTrips = cursorTripLst;
        if (cursorTrips != null) {

            arrTripsDbm = new ArrayList<TripsDbm>();
            TripsDbm objTripsDbm = null;

            try {
                open();
                // Rewinds so that a cursor the caller has already moved is still read from its
                // first row.
                cursorTrips.moveToFirst();

                while (!cursorTrips.isAfterLast()) {
                    objTripsDbm = new TripsDbm();
                    objTripsDbm = getTrips(cursorTrips);
                    arrTripsDbm.add(objTripsDbm);
                    cursorTrips.moveToNext();
                }

            } catch (SQLException e) {
                ErrorLogger.log(e, "Trip DB DAO get list of trips from cursor SQL error");
                return null;
            } finally {
                close();
            }
        }

        return arrTripsDbm;
    }

    /**
     * Maps the row the fetched cursor is on, because getTrips does not move it; a null key, no
     * rows or an SQLException all give null.
     */
    public TripsDbm getATrip(String primaryKey) {

        TripsDbm objTripsDbm = null;

        if (primaryKey != null) {
            try {
                open();

                cursorTrips = objTripsDbAdapter.fetch(primaryKey);
                if (cursorTrips != null && cursorTrips.getCount() > 0) {
                    objTripsDbm = getTrips(cursorTrips);
                }

            }

            catch (SQLException e) {
                ErrorLogger.log(e, "Trip DB DAO get list of trips by primary key SQL error");
                return null;

            } finally {
                close();
            }
        }

        return objTripsDbm;

    }

    /**
     * Reads the current row without moving the cursor, so the caller must position it first. A
     * column is copied only when its value is non-null, and a NULL column leaves that model field
     * null. Any exception is logged and swallowed, and if it comes after the model is created, the
     * partly filled model is returned instead of null.
     */
    public TripsDbm getTrips(Cursor cursorTripsPara) {
        TripsDbm objTripsDbm = null;
        if (cursorTripsPara != null) {
            try {

                if (cursorTripsPara.getCount() > 0) {
                    objTripsDbm = new TripsDbm();

                    if (cursorTripsPara.getString(cursorTripsPara
                            .getColumnIndex("_id")) != null) {
                        objTripsDbm
                                .setRowId(cursorTripsPara.getString(cursorTripsPara
                                        .getColumnIndex("_id")));
                    }

                    if (cursorTripsPara.getString(cursorTripsPara
                            .getColumnIndex("tripmasterpk")) != null) {
                        objTripsDbm.setTripMasterPk(cursorTripsPara.getString(cursorTripsPara
                                .getColumnIndex("tripmasterpk")));
                    }

                    if (cursorTripsPara.getString(cursorTripsPara
                            .getColumnIndex("segment")) != null) {
                        objTripsDbm
                                .setSegment(cursorTripsPara.getString(cursorTripsPara
                                        .getColumnIndex("segment")));
                    }

                    if (cursorTripsPara.getString(cursorTripsPara
                            .getColumnIndex("trip_from")) != null) {
                        objTripsDbm.setTripFrom(cursorTripsPara.getString(cursorTripsPara
                                .getColumnIndex("trip_from")));
                    }

                    if (cursorTripsPara.getString(cursorTripsPara
                            .getColumnIndex("trip_to")) != null) {
                        objTripsDbm.setTripTo(cursorTripsPara.getString(cursorTripsPara
                                .getColumnIndex("trip_to")));
                    }

                    if (cursorTripsPara.getString(cursorTripsPara
                            .getColumnIndex("lat_start")) != null) {
                        objTripsDbm
                                .setLatStart(cursorTripsPara.getString(cursorTripsPara
                                        .getColumnIndex("lat_start")));
                    }

                    if (cursorTripsPara.getString(cursorTripsPara
                            .getColumnIndex("long_start")) != null) {
                        objTripsDbm.setLongStart(cursorTripsPara.getString(cursorTripsPara
                                .getColumnIndex("long_start")));
                    }

                    if (cursorTripsPara.getString(cursorTripsPara
                            .getColumnIndex("lat_end")) != null) {
                        objTripsDbm
                                .setLatEnd(cursorTripsPara.getString(cursorTripsPara
                                        .getColumnIndex("lat_end")));
                    }

                    if (cursorTripsPara.getString(cursorTripsPara
                            .getColumnIndex("long_end")) != null) {
                        objTripsDbm.setLongEnd(cursorTripsPara.getString(cursorTripsPara
                                .getColumnIndex("long_end")));
                    }

                    if (cursorTripsPara.getString(cursorTripsPara
                            .getColumnIndex("type")) != null) {
                        objTripsDbm.setType(cursorTripsPara.getString(cursorTripsPara
                                .getColumnIndex("type")));
                    }

                }
            } catch (Exception e) {
                ErrorLogger.log(e, "Trip DB DAO get trips return TripsDbm error");
            }

        }

        return objTripsDbm;

    }

    /**
     * Only non-null model fields go into the ContentValues, so columns whose field is null are
     * left out. A null model gives null values, which skips create and update but still lets
     * delete run: manipulateTrip(null, key, 4) deletes by key.
     */
    public long manipulateTrip(TripsDbm objTripsDbm,
                               String applicableKey,
                               int crudAction) {

        ContentValues objTripContValues = null;

        if (objTripsDbm != null) {

            objTripContValues = new ContentValues();

            if (objTripsDbm.getRowId() != null) {
                objTripContValues.put("_id", objTripsDbm.getRowId());
            }
            if (objTripsDbm.getTripMasterPk() != null) {
                objTripContValues.put("tripmasterpk", objTripsDbm.getTripMasterPk());
            }
            if (objTripsDbm.getSegment() != null) {
                objTripContValues.put("segment", objTripsDbm.getSegment());
            }
            if (objTripsDbm.getTripFrom() != null) {
                objTripContValues.put("trip_from", objTripsDbm.getTripFrom());
            }
            if (objTripsDbm.getTripTo() != null) {
                objTripContValues.put("trip_to", objTripsDbm.getTripTo());
            }
            if (objTripsDbm.getLatStart() != null) {
                objTripContValues.put("lat_start", objTripsDbm.getLatStart());
            }
            if (objTripsDbm.getLongStart() != null) {
                objTripContValues.put("long_start", objTripsDbm.getLongStart());
            }
            if (objTripsDbm.getLatEnd() != null) {
                objTripContValues.put("lat_end", objTripsDbm.getLatEnd());
            }
            if (objTripsDbm.getLongEnd() != null) {
                objTripContValues.put("long_end", objTripsDbm.getLongEnd());
            }
            if (objTripsDbm.getType() != null) {
                objTripContValues.put("type", objTripsDbm.getType());
            }

        }

        return pickCRUDAction(objTripContValues, applicableKey,
                crudAction);
    }

    /**
     * Only create sets the return value; update, delete and any other code, such as 2, return 0.
     * At most one branch runs, because each compares crudAction with a different code. Unlike the
     * read methods, this one does not return on an SQLException.
     */
    public long pickCRUDAction(ContentValues objTripCV, String applicableKey,
                               int crudAction) {
        long retVal = 0;
        try {
            open();
            // 1 means create
            if (crudAction == 1 && objTripCV != null)
                retVal = objTripsDbAdapter.create(objTripCV);

            // 3 means update
            if (crudAction == 3 && applicableKey != null && objTripCV != null)
                objTripsDbAdapter.update(objTripCV, applicableKey);

            // 4 means delete
            if (crudAction == 4 && applicableKey != null) {
                objTripsDbAdapter.delete(applicableKey);
            }

        } catch (SQLException e) {
            ErrorLogger.log(e, "Trip DB DAO pick CRUD SQL error");
            // The finally block still runs before the rethrown exception reaches the caller, so
            // the database is closed first.
            throw e;
        } finally {
            close();
        }

        return retVal;

    }

    /**
     * Does nothing when the adapter is already open, so calling it twice in a row opens the
     * database once.
     */
    private void open() {
        if (objTripsDbAdapter != null && !objTripsDbAdapter.isDbOpen()) {
            objTripsDbAdapter.open();
        }
    }

    /**
     * Closes the cursor field before the database; the field is not cleared, so it keeps the last
     * cursor until another method replaces it.
     */
    private void close() {
        if (cursorTrips != null) {
            cursorTrips.close();
        }
        if (objTripsDbAdapter != null && objTripsDbAdapter.isDbOpen()) {
            objTripsDbAdapter.close();
        }

    }

}
