/*
 * Reads and writes claim rows in a local database through a ClaimDbAdapter, turning each row into
 * a ClaimDbm and each ClaimDbm back into ContentValues. Query methods call open(), fetch a cursor
 * into the shared cursorClaim field, convert rows with getClaim (alone for one claim, or through
 * getArrListOfClaims and getClaimsArrayList for many), and call close() in a finally block, which
 * closes both the last cursor and the adapter. Writes go through manipulateClaim, which builds
 * ContentValues from the claim's non-null fields, and then through pickCRUDAction, which picks
 * create, update or delete. Because cursorClaim is one field, every fetch replaces it, and close()
 * only releases the cursor held there at that moment. open() also runs a receipt clear-down the
 * first time the adapter reports that one is needed.
 */
package com.tellatec.WebexpensesUI3.rewrite.dbdao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.tellatec.WebexpensesUI3.SubApp;
import com.tellatec.WebexpensesUI3.db.ClaimDbAdapter;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimDbm;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.util.CrudOperation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Each instance owns one adapter and one cursor slot, so one instance's queries run one after
 * another, each opening and closing the adapter itself.
 */
public class ClaimDbDao extends AbstractDbDao {
    /**
     * Latest cursor taken from the adapter, or handed to getArrListOfClaims; close() closes
     * whatever is here, so a cursor that gets overwritten before close() must be closed by hand,
     * as getUnsortedClaimsList does.
     */
    Cursor cursorClaim;
    /**
     * Built once in the constructor and used by every query and write; open() and close() test and
     * change its open state.
     */
    ClaimDbAdapter claimDbAdapter;

    public ClaimDbDao() {
        super();
        claimDbAdapter = new ClaimDbAdapter(SubApp.getApp());
    }

    /**
     * Returns the claims of the given type with draft = "1" first, then those with draft = "0",
     * each group in the order the adapter returns it; rows with any other draft value are left
     * out. The result is never null and is empty when nothing matches.
     */
    public ArrayList<ClaimDbm> getUnsortedClaimsList(String type) {

        ArrayList<ClaimDbm> claimsList = new ArrayList<>();

        try {
            // Opens before the first fetch; if it is already open, open() leaves it as it is.
            open();

            cursorClaim = claimDbAdapter.fetch("draft", "1", "type", type);
            // moveToFirst returns false on an empty cursor, so empty results add nothing to the
            // list.
            if (cursorClaim != null && cursorClaim.moveToFirst() && cursorClaim.getCount() > 0){
                claimsList.addAll(getClaimsArrayList(cursorClaim));
            }
            // The first cursor has to be closed here, because the next fetch overwrites
            // cursorClaim and close() would only reach the second cursor.
            if (cursorClaim != null) {
                cursorClaim.close();
            }
            // This second cursor stays in cursorClaim and is closed by close() in the finally
            // block.
            cursorClaim = claimDbAdapter.fetch("draft", "0", "type", type);
            if (cursorClaim != null && cursorClaim.moveToFirst() && cursorClaim.getCount() > 0){
                claimsList.addAll(getClaimsArrayList(cursorClaim));
            }

        }catch (SQLException e) {
            // After an SQL error the method still returns what it read before the error, for
            // example the draft claims when only the second fetch fails.
            ErrorLogger.log(e, "Claim DB DAO get unsorted claim list SQL error");
        }finally {
            close();
        }

        return claimsList;
    }

    /**
     * Returns null when no claim of the given type exists, otherwise a new list in the order given
     * by the comment below. Claims whose claim ID is not a number raise NumberFormatException from
     * Long.parseLong, which the SQLException handler does not catch, so it leaves the method after
     * close() has run.
     */
    public ArrayList<ClaimDbm> getSortedClaimsList(String type) {

        // Left as null, not an empty list, so callers can tell that no rows matched the type.
        ArrayList<ClaimDbm> claimsList = null;

        try {
            open();

            // Only the type filters this fetch, so draft and non-draft claims are mixed together.
            cursorClaim = claimDbAdapter.fetch("type", type);
            if (cursorClaim != null && cursorClaim.moveToFirst() && cursorClaim.getCount() > 0){

//                Claims without a claim ID come first, followed by the claims with an ID
//                sorted in descending numeric order, so newer claims (higher ID) are on top.
                claimsList = new ArrayList<>();
                ArrayList<ClaimDbm> claimsListUnsorted = new ArrayList<>(getClaimsArrayList(cursorClaim));
                ArrayList<ClaimDbm> claimsListNoID = new ArrayList<>();
                ArrayList<ClaimDbm> claimsListID = new ArrayList<>();
                // Holds the parsed numeric IDs, in step with claimsListID, and is used only to
                // sort; claims are matched back to these numbers further down.
                ArrayList<Long> claimID = new ArrayList<>();

                if (claimsListUnsorted.size() > 0){
                    for (ClaimDbm claim : claimsListUnsorted) {
                        // Claims that are null or have no row ID are dropped and never reach the
                        // result.
                        if (claim != null && claim.getRowId() != null){
                            // A null ID and an empty ID both count as no ID and put the claim in
                            // the first group.
                            if (claim.getClaimId() != null && claim.getClaimId().length() != 0){
                                claimsListID.add(claim);
                                claimID.add(Long.parseLong(claim.getClaimId()));
                            }else {
                                claimsListNoID.add(claim);
                            }
                        }
                    }

                    if (claimsListNoID.size() > 0){
                        // Claims without an ID keep the order the cursor gave them.
                        claimsList.addAll(claimsListNoID);
                    }
                    if (claimID.size() > 0 && claimsListID.size() > 0){
                        // IDs "12", "105" and "7" are ordered 105, 12, 7. Each number is then
                        // matched back to its claim by comparing it with the parsed stored claim
                        // ID, and a matched claim is taken out so it is not matched again.
                        Collections.sort(claimID, Collections.<Long>reverseOrder());
                        for (Long aLong : claimID) {
                            if (aLong != null && String.valueOf(aLong) != null){
                                String id = String.valueOf(aLong);
                                for (ClaimDbm claim : claimsListID) {
                                    if (claim != null && claim.getRowId() != null && claim.getClaimId() != null){
                                        // Long.parseLong gives a primitive long, so aLong is
                                        // unboxed and the two are compared by value, not by
                                        // object. IDs "012" and "12" both become 12 and match
                                        // either claim. When two claims share ID 12, the sorted
                                        // list holds 12 twice and each pass takes one claim, so
                                        // both are returned.
                                        if (Long.parseLong(claim.getClaimId()) == aLong){
                                            claimsList.add(claim);
                                            // The loop stops right after the removal, so the
                                            // for-each iterator is never advanced over the changed
                                            // list, which would throw
                                            // ConcurrentModificationException.
                                            claimsListID.remove(claim);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }


            }

        }catch (SQLException e) {
            ErrorLogger.log(e, "Claim DB DAO get sorted claim list SQL error");
        }finally {
            close();
        }

        return claimsList;
    }

    /**
     * Returns the claims of the given type where column whereRef equals whereVal. Returns null
     * when whereRef or whereVal is null, and an empty list when nothing matches or the query
     * fails.
     */
    public ArrayList<ClaimDbm> getArrListOfClaim (String whereRef, String whereVal, String type){
        ArrayList<ClaimDbm> claimsList = null;
        if (whereRef != null && whereVal != null) {
            claimsList = new ArrayList<>();
            try {

                open();

                // whereRef is passed to the adapter as a column name, so it has to be a column of
                // the claim table.
                cursorClaim = claimDbAdapter.fetch(whereRef, whereVal, "type", type);
                if (cursorClaim != null && cursorClaim.moveToFirst() && cursorClaim.getCount() > 0){
                    claimsList.addAll(getClaimsArrayList(cursorClaim));
                }

            } catch (SQLException e) {
                ErrorLogger.log(e, "Claim DB DAO get claim list from cursor SQL error");
            }finally {
                close();
            }
        }

        return claimsList;
    }

    /**
     * Returns every draft claim that the base query below finds, errors included; the result is
     * empty, not null, when there are none.
     */
    public List<ClaimDbm> getAllClaimantDraftClaims() {

        return getAllClaimantDraftClaimsBase(false);
    }

    /**
     * Same as the draft query, but drops any claim whose syncError is 1 or more.
     */
    public List<ClaimDbm> getAllClaimantDraftClaimsMinusErrors() {

        return getAllClaimantDraftClaimsBase(true);
    }

    /**
     * Shared body of the two draft queries; removeError decides whether claims with a sync error
     * are filtered out.
     */
    private List<ClaimDbm> getAllClaimantDraftClaimsBase(boolean removeError){

        // Starts empty, so a query with no rows returns an empty list instead of null.
        List<ClaimDbm> claimsList = new ArrayList<>();

        try {
            open();

            // Draft rows are fetched only for type "1"; the type value is fixed here and is not a
            // parameter.
            cursorClaim = claimDbAdapter.fetch("draft", "1", "type", "1");
            if (cursorClaim != null && cursorClaim.moveToFirst() && cursorClaim.getCount() > 0){

                // The list built from the cursor replaces the empty starting list.
                claimsList = getClaimsArrayList(cursorClaim);

                if (removeError) {
                    // iterate backwards so removing an entry does not skip the next one
                    for (int i = claimsList.size() - 1; i >= 0; i--) {
                        // A syncError of null or 0 keeps the claim; values such as 1 or 2 remove
                        // it.
                        if (claimsList.get(i).getSyncError() != null && claimsList.get(i).getSyncError() >= 1) {
                            claimsList.remove(i);
                        }
                    }
                }
            }

        }catch (SQLException e) {
            ErrorLogger.log(e, "Claim DB DAO get draft claim list from cursor SQL error");
        }finally {
            close();
        }

        return claimsList;
    }

    /**
     * Looks up each row ID in turn and collects the claims that are found, skipping null IDs and
     * IDs with no row, so the result can be shorter than the input. Returns null for a null or
     * empty list. claimType plays no part in the lookup.
     */
    public List<ClaimDbm> getArrListOfClaim(List<String> rowIDs, String claimType) {
        List<ClaimDbm> claimsList = null;
        if (rowIDs != null && rowIDs.size() > 0) {
            claimsList = new ArrayList<>();
            try {
                for (int i = 0; i < rowIDs.size(); i++) {
                    if (rowIDs.get(i) != null) {
                        // getAClaim opens and closes the adapter by itself for every ID, so a list
                        // of n IDs opens and closes it n times.
                        ClaimDbm aClaim = getAClaim(rowIDs.get(i));
                        if (aClaim != null) {
                            claimsList.add(aClaim);
                        }
                    }
                }
            }catch (SQLException e) {
                ErrorLogger.log(e, "Claim DB DAO get claim list from list SQL error");
            }finally {
                // getAClaim has already closed everything, so this extra close() only closes the
                // cursor and adapter again.
                close();
            }
        }
        return claimsList;
    }

//    builds ClaimDbm list from claim row IDs
    public List<ClaimDbm> getClaimsList(List<String> claimsIDs) {

        List<ClaimDbm> claimsList = null;

        if (claimsIDs != null && claimsIDs.size() > 0) {

            claimsList = new ArrayList<>();

            try{

                for (String claimId : claimsIDs) {

                    // getAClaim returns null for a null ID, a missing row or an SQL error, and
                    // that null is added as it is.
                    claimsList.add(getAClaim(claimId));
                }

            }catch (SQLException e) {
                ErrorLogger.log(e, "Claim DB DAO get claim list SQL error");
            }finally {
                close();
            }
        }

        return claimsList;
    }

    /**
     * builds ClaimDbm array list from a cursor
     *
     * @param claimsCursor Cursor
     * @return ArrayList<ClaimDbm>
     */
    private ArrayList<ClaimDbm> getClaimsArrayList(Cursor claimsCursor) {

        // Returns null for a null or empty cursor, or when the conversion returns null or throws;
        // any exception is caught and logged here, not only SQL errors.
        ArrayList<ClaimDbm> claimsList = null;
        ArrayList<ClaimDbm> claimsTemp;

        try {
            if (claimsCursor != null && claimsCursor.getCount() > 0){

                claimsTemp = getArrListOfClaims(claimsCursor);
                if (claimsTemp != null) {
                    // Copies the rows into a new list that the callers then change, for example by
                    // removing claims with sync errors.
                    claimsList = new ArrayList<>(claimsTemp);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e, "Claim DB DAO get claim array list error");
        }

        return claimsList;
    }
    /**
     * returns list of all claim objects from the cursor
     * @param claimsCursor
     * @return ArrayList<ClaimDbm>
     */
    public ArrayList<ClaimDbm> getArrListOfClaims (Cursor claimsCursor) {
        // Stores the caller's cursor in the shared field, so the next close() on this DAO closes
        // that cursor too.
        cursorClaim = claimsCursor;
        if (cursorClaim != null) {

            ArrayList<ClaimDbm> claims = new ArrayList<>();

            try {
                // loop round cursor and add claims to ArrayList
                cursorClaim.moveToFirst();
                // Each pass reads the current row through getClaim and then moves on. For a cursor
                // with more than one row getClaim does not move the cursor, so this loop alone
                // sets which row it reads; a cursor with one row is set back to the first row,
                // which is where it already is.
                while (!cursorClaim.isAfterLast()) {
                    ClaimDbm claim = getClaim(cursorClaim);
                    claims.add(claim);
                    cursorClaim.moveToNext();
                }
            }catch (SQLException e){
                ErrorLogger.log(e, "Claim DB DAO get claim array list SQL error");
                // On an SQL error, the claims read so far are discarded and the caller gets null.
                return null;
            }

            return claims;
        }
        return null;
    }

    /**
     * returns claim object from DB
     * @return ClaimDbm
     */
    public ClaimDbm getAClaim (String rowId) {
        // Reads one claim by primary key. Returns null for a null row ID, no matching row or an
        // SQL error.
        if (rowId != null) {
            cursorClaim = null;
            try {
                open();

                // cursorClaim is set to null first, so if the fetch throws, close() does not close
                // an older cursor a second time.
                cursorClaim = claimDbAdapter.fetch(rowId);

                if (cursorClaim != null && cursorClaim.getCount() > 0) {
                    // The cursor is not moved here; getClaim moves it to the first row when
                    // exactly one row matches. The return runs before finally, so the claim is
                    // fully built before close() closes the cursor.
                    return getClaim(cursorClaim);
                }
            } catch (SQLException e) {
                ErrorLogger.log(e, "Claim DB DAO get claim by primary key SQL error");
            } finally {
                close();
            }
        }
        return null;
    }

//    Looks up a claim by a column value, filtered by claim type

    public ClaimDbm getAClaim (String where, String val, String type) {
        // All three arguments are required; a null in any of them returns null without touching
        // the database.
        if (where != null && val != null && type != null) {
            cursorClaim = null;
            try {
                open();

                cursorClaim = claimDbAdapter.fetch(where, val, "type", type);

                // Moves to the first row, so when several rows match, the first one the adapter
                // returns is used.
                if (cursorClaim != null && cursorClaim.getCount() > 0 && cursorClaim.moveToFirst()) {
                    return getClaim(cursorClaim);
                }
            } catch (SQLException e) {
                ErrorLogger.log(e, "Claim DB DAO get claim SQL error");
            } finally {
                close();
            }
        }
        return null;
    }

    /**
     * Finds a claim by its si_claimid column, not by row ID, and returns the first match or null
     * for a null ID, no match or an SQL error.
     */
    public ClaimDbm getClaimByIdWeb(String claimId) {
        if (claimId != null) {
            cursorClaim = null;
            try {
                open();

                // The column name is fixed here, so only the si_claimid value comes from the
                // caller.
                cursorClaim = claimDbAdapter.fetch("si_claimid", claimId);

                if (cursorClaim != null && cursorClaim.getCount() > 0) {
                    if (cursorClaim.moveToFirst()) {

                        return getClaim(cursorClaim);
                    }
                }
            } catch (SQLException e) {
                ErrorLogger.log(e, "Claim DB DAO get claim by ID SQL error");
            } finally {
                close();
            }
        }
        return null;
    }

//    Looks up a claim by a single column value

    public ClaimDbm getAClaimByWhere(String where, String val) {
        // Like the three-argument getAClaim but with no type filter, so a match of any type can be
        // returned.
        if (where != null && val != null) {
            cursorClaim = null;
            try {
                open();

                // where is used as a column name and val as the value to match.
                cursorClaim = claimDbAdapter.fetch(where, val);

                if (cursorClaim != null && cursorClaim.getCount() > 0) {
                    if (cursorClaim.moveToFirst()) {

                        return getClaim(cursorClaim);
                    }
                }
            } catch (SQLException e) {
                ErrorLogger.log(e, "Claim DB DAO get claim by Where SQL error");
            } finally {
                close();
            }
        }
        return null;
    }

    /**
     * creates claim data object to return claim object
     *
     * @param claimCursor Cursor
     * @return claim ClaimDbm
     */
    public ClaimDbm getClaim(Cursor claimCursor) {

        // Builds a claim from the cursor's current row, and moves to the first row only when the
        // cursor has exactly one row. Returns null for a null or empty cursor. If reading a column
        // throws, the exception is logged and the claim built so far is returned with its
        // remaining fields unset.
        ClaimDbm claim = null;

        try {
            if (claimCursor != null && claimCursor.getCount() > 0){


                if (claimCursor.getCount() == 1) {
                    claimCursor.moveToFirst();
                }

                claim = new ClaimDbm();

                // Every column below is copied only when it is not NULL, so a NULL column leaves
                // that field at whatever ClaimDbm holds by default.
                if (claimCursor.getString(claimCursor
                        .getColumnIndex("_id")) != null) {
                    claim.setRowId(claimCursor
                            .getString(claimCursor
                                    .getColumnIndex("_id")));
                }

                if (claimCursor
                        .getString(claimCursor
                                .getColumnIndex("reportstatus")) != null) {
                    claim.setReportStatus(claimCursor
                            .getString(claimCursor
                                    .getColumnIndex("reportstatus")));
                }

                if (claimCursor.getString(claimCursor
                        .getColumnIndex("si_claimid")) != null) {
                    claim.setClaimId(claimCursor
                            .getString(claimCursor
                                    .getColumnIndex("si_claimid")));
                }

                if (claimCursor.getString(claimCursor
                        .getColumnIndex("name")) != null) {
                    claim.setName(claimCursor.getString(claimCursor
                            .getColumnIndex("name")));
                }

                if (claimCursor.getString(claimCursor
                        .getColumnIndex("description")) != null) {
                    claim.setDescription(claimCursor
                            .getString(claimCursor
                                    .getColumnIndex("description")));
                }

                if (claimCursor.getString(claimCursor
                        .getColumnIndex("datesubmitted")) != null) {
                    claim.setDateSubmitted(claimCursor
                            .getString(claimCursor
                                    .getColumnIndex("datesubmitted")));
                }

                if (claimCursor.getString(claimCursor
                        .getColumnIndex("dateapproved")) != null) {
                    claim.setDateApproved(claimCursor
                            .getString(claimCursor
                                    .getColumnIndex("dateapproved")));
                }

                if (claimCursor.getString(claimCursor
                        .getColumnIndex("daterejected")) != null) {
                    claim.setDateRejected(claimCursor
                            .getString(claimCursor
                                    .getColumnIndex("daterejected")));
                }

                if (claimCursor.getString(claimCursor
                        .getColumnIndex("claimstatus")) != null) {
                    claim.setClaimStatus(claimCursor
                            .getString(claimCursor
                                    .getColumnIndex("claimstatus")));
                }

                if (claimCursor.getString(claimCursor
                        .getColumnIndex("submittedby")) != null) {
                    claim.setSubmittedBy(claimCursor
                            .getString(claimCursor
                                    .getColumnIndex("submittedby")));
                }

                if (claimCursor.getString(claimCursor
                        .getColumnIndex("claimnumber")) != null) {
                    claim.setClaimNumber(claimCursor
                            .getString(claimCursor
                                    .getColumnIndex("claimnumber")));
                }

                if (claimCursor
                        .getString(claimCursor
                                .getColumnIndex("expensetotal")) != null) {
//                    Round the stored total to two digits, falling back to the raw value.
                    String dataStr = roundToTwoDigits(claimCursor
                            .getString(claimCursor
                                    .getColumnIndex("expensetotal")));
                    if (dataStr != null) {
                        // A value that can be rounded is kept in its rounded form; the raw text is
                        // used only when rounding returns null.
                        claim.setExpenseTotal(dataStr);
                    } else {
                        claim.setExpenseTotal(claimCursor
                                .getString(claimCursor
                                        .getColumnIndex("expensetotal")));
                    }
                }

                if (claimCursor.getString(claimCursor
                        .getColumnIndex("currencytype")) != null) {
                    claim.setCurrencyId(claimCursor.getString(claimCursor
                            .getColumnIndex("currencytype")));
                }

                if (claimCursor.getString(claimCursor
                        .getColumnIndex("type")) != null) {
                    claim.setType(claimCursor.getString(claimCursor
                            .getColumnIndex("type")));
                }

                if (claimCursor.getString(claimCursor
                        .getColumnIndex("hasattachment")) != null) {
                    // The text "true" in any case gives true; any other non-null text gives false.
                    claim.setHasAttachment(claimCursor.getString(claimCursor
                            .getColumnIndex("hasattachment"))
                            .equalsIgnoreCase("true"));
                } else {
                    // A NULL column is set to false explicitly, so hasAttachment is always set on
                    // a returned claim.
                    claim.setHasAttachment(false);
                }

                if (claimCursor.getString(claimCursor
                        .getColumnIndex("ownerid")) != null) {
                    claim.setOwnerId(claimCursor.getString(claimCursor
                            .getColumnIndex("ownerid")));
                }

                if (claimCursor
                        .getString(claimCursor
                                .getColumnIndex("attachmentlevelatclaim")) != null) {
                    claim.setAttachmentLevelAtClaim(claimCursor
                            .getString(claimCursor
                                    .getColumnIndex("attachmentlevelatclaim")));
                }

                if (claimCursor
                        .getString(claimCursor
                                .getColumnIndex("attachmentlevelatclaimitem")) != null) {
                    claim.setAttachmentLevelAtClaimItem(claimCursor
                            .getString(claimCursor
                                    .getColumnIndex("attachmentlevelatclaimitem")));
                }

                if (claimCursor.getString(claimCursor
                        .getColumnIndex("notes")) != null) {
                    claim.setNotes(claimCursor.getString(claimCursor
                            .getColumnIndex("notes")));
                }

                if (claimCursor.getString(claimCursor
                        .getColumnIndex("datemodified")) != null) {
                    claim.setDateModified(claimCursor
                            .getString(claimCursor
                                    .getColumnIndex("datemodified")));
                }

                if (claimCursor.getString(claimCursor
                        .getColumnIndex("draft")) != null) {
                    claim.setDraft(claimCursor.getString(claimCursor
                            .getColumnIndex("draft")));
                }

                if (claimCursor.getString(claimCursor
                        .getColumnIndex("receiptdirectory")) != null) {
                    claim.setReceiptDirectory(claimCursor
                            .getString(claimCursor
                                    .getColumnIndex("receiptdirectory")));
                }

                if (claimCursor.getString(claimCursor
                        .getColumnIndex("datecreated")) != null) {
                    claim.setDateCreated(claimCursor
                            .getString(claimCursor
                                    .getColumnIndex("datecreated")));
                }

                if (claimCursor.getString(claimCursor
                        .getColumnIndex("datepaid")) != null) {
                    claim.setDatePaid(claimCursor.getString(claimCursor
                            .getColumnIndex("datepaid")));
                }

                if (claimCursor.getString(claimCursor
                        .getColumnIndex("costcenterid")) != null) {
                    claim.setCostCenterId(claimCursor
                            .getString(claimCursor
                                    .getColumnIndex("costcenterid")));
                }

                if (claimCursor.getString(claimCursor
                        .getColumnIndex("approverid")) != null) {
                    claim.setApproverId(claimCursor.getString(claimCursor
                            .getColumnIndex("approverid")));
                }

                if (claimCursor.getString(claimCursor
                        .getColumnIndex("approvername")) != null) {
                    claim.setApproverName(claimCursor.getString(claimCursor
                            .getColumnIndex("approvername")));
                }

                if (claimCursor.getString(claimCursor
                        .getColumnIndex("accountsclerkid")) != null) {
                    claim.setAccountsClerkId(claimCursor
                            .getString(claimCursor
                                    .getColumnIndex("accountsclerkid")));
                }

                if (claimCursor.getString(claimCursor
                        .getColumnIndex("receipts")) != null) {
                    claim.setReceipts(claimCursor.getString(claimCursor
                            .getColumnIndex("receipts")));
                }

                if (claimCursor.getString(claimCursor
                        .getColumnIndex("isdatauploaded")) != null) {
                    claim.setIsDataUploaded(claimCursor.getString(claimCursor
                            .getColumnIndex("isdatauploaded")));
                }

                if (claimCursor.getString(claimCursor
                        .getColumnIndex("limitexceed")) != null) {
                    claim.setLimitExceed(claimCursor.getString(claimCursor
                            .getColumnIndex("limitexceed")));
                }

                if (claimCursor.getString(claimCursor
                        .getColumnIndex("lineitemapproveenabled")) != null) {
                    claim.setLineItemApproveEnabled(claimCursor
                            .getString(claimCursor
                                    .getColumnIndex("lineitemapproveenabled")));
                }

                // The six approver ID columns are read in slot order, and empty slots are skipped,
                // so the list closes up gaps: slots 1 and 3 filled give a two-entry list. Written
                // back by manipulateClaim, that list fills slots 1 and 2, so the second ID moves
                // from slot 3 to slot 2.
                List<Long> multiApproverIds = new ArrayList<>();

                if (claimCursor.getString(claimCursor
                        .getColumnIndex("multiapproverid1")) != null) {
                    // getString is checked first because getLong cannot show a NULL column; only
                    // non-NULL slots are read as numbers.
                    multiApproverIds.add(claimCursor.getLong(claimCursor
                            .getColumnIndex("multiapproverid1")));
                }

                if (claimCursor.getString(claimCursor
                        .getColumnIndex("multiapproverid2")) != null) {
                    multiApproverIds.add(claimCursor.getLong(claimCursor
                            .getColumnIndex("multiapproverid2")));
                }

                if (claimCursor.getString(claimCursor
                        .getColumnIndex("multiapproverid3")) != null) {
                    multiApproverIds.add(claimCursor.getLong(claimCursor
                            .getColumnIndex("multiapproverid3")));
                }

                if (claimCursor.getString(claimCursor
                        .getColumnIndex("multiapproverid4")) != null) {
                    multiApproverIds.add(claimCursor.getLong(claimCursor
                            .getColumnIndex("multiapproverid4")));
                }

                if (claimCursor.getString(claimCursor
                        .getColumnIndex("multiapproverid5")) != null) {
                    multiApproverIds.add(claimCursor.getLong(claimCursor
                            .getColumnIndex("multiapproverid5")));
                }

                if (claimCursor.getString(claimCursor
                        .getColumnIndex("multiapproverid6")) != null){
                    multiApproverIds.add(claimCursor.getLong(claimCursor
                            .getColumnIndex("multiapproverid6")));
                }

                // An empty list is not set, so a claim with no approvers keeps ClaimDbm's default
                // value for this field.
                if (multiApproverIds.size()>0){
                    claim.setMultiApproverIds(multiApproverIds);
                }

                // Approver names follow the same rules as the IDs: read in slot order, gaps closed
                // up, and only set when at least one is present.
                List<String> multiApproverNames = new ArrayList<>();

                if (claimCursor.getString(claimCursor
                        .getColumnIndex("multiapprovername1")) != null) {
                    multiApproverNames.add(claimCursor.getString(claimCursor
                            .getColumnIndex("multiapprovername1")));
                }

                if (claimCursor.getString(claimCursor
                        .getColumnIndex("multiapprovername2")) != null) {
                    multiApproverNames.add(claimCursor.getString(claimCursor
                            .getColumnIndex("multiapprovername2")));
                }

                if (claimCursor.getString(claimCursor
                        .getColumnIndex("multiapprovername3")) != null) {
                    multiApproverNames.add(claimCursor.getString(claimCursor
                            .getColumnIndex("multiapprovername3")));
                }

                if (claimCursor.getString(claimCursor
                        .getColumnIndex("multiapprovername4")) != null) {
                    multiApproverNames.add(claimCursor.getString(claimCursor
                            .getColumnIndex("multiapprovername4")));
                }

                if (claimCursor.getString(claimCursor
                        .getColumnIndex("multiapprovername5")) != null) {
                    multiApproverNames.add(claimCursor.getString(claimCursor
                            .getColumnIndex("multiapprovername5")));
                }

                if (claimCursor.getString(claimCursor
                        .getColumnIndex("multiapprovername6")) != null){
                    multiApproverNames.add(claimCursor.getString(claimCursor
                            .getColumnIndex("multiapprovername6")));
                }

                if (multiApproverNames.size()>0){
                    claim.setMultiApproverNames(multiApproverNames);
                }

                if (claimCursor.getString(claimCursor
                        .getColumnIndex("startMileageUnits")) != null) {
                    claim.setStartMileageUnits(claimCursor.getString(claimCursor
                            .getColumnIndex("startMileageUnits")));
                }

                if (claimCursor.getString(claimCursor
                        .getColumnIndex("endMileageUnits")) != null) {
                    claim.setEndMileageUnits(claimCursor.getString(claimCursor
                            .getColumnIndex("endMileageUnits")));
                }

                if (claimCursor.getString(claimCursor
                        .getColumnIndex("fuelCost")) != null) {
                    claim.setFuelCost(claimCursor.getString(claimCursor
                            .getColumnIndex("fuelCost")));
                }

                if (claimCursor.getString(claimCursor
                        .getColumnIndex("vehicleId")) != null) {
                    claim.setVehicleId(claimCursor.getString(claimCursor
                            .getColumnIndex("vehicleId")));
                }

                if (claimCursor.getString(claimCursor
                        .getColumnIndex("syncError")) != null) {
                    // Read as an int after the NULL check; a NULL column leaves syncError null,
                    // which the draft filter treats as no error.
                    claim.setSyncError(claimCursor.getInt(claimCursor
                            .getColumnIndex("syncError")));
                }

                if (claimCursor.getString(claimCursor
                        .getColumnIndex("outOfPolicyDescription")) != null) {
                    claim.setOutOfPolicyDescription(claimCursor.getString(claimCursor
                            .getColumnIndex("outOfPolicyDescription")));
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e, "Claim DB DAO get claim return ClaimDBM error");
        }

        return claim;
    }

    /**
     * Builds ContentValues from the claim's non-null fields and hands them to pickCRUDAction along
     * with id and action. Fields that are null are left out, so an UPDATE leaves their columns
     * unchanged; only the approver slots can be set back to NULL. With a null claim the values
     * stay null, so CREATE and UPDATE do nothing while DELETE still runs. Returns the new row ID
     * for CREATE, otherwise 0.
     */
    public long manipulateClaim(ClaimDbm claim, String id, CrudOperation action){
        ContentValues initialValues = null;
        if (claim !=null){
            initialValues = new ContentValues();
            if (claim.getReportStatus() != null) { initialValues.put("reportstatus", claim.getReportStatus()); }
            if (claim.getClaimId() != null) { initialValues.put("si_claimid", claim.getClaimId()); }
            if (claim.getName() != null) { initialValues.put("name", claim.getName()); }
            if (claim.getDescription() != null) { initialValues.put("description", claim.getDescription()); }
            if (claim.getDateSubmitted() != null) { initialValues.put("datesubmitted", claim.getDateSubmitted()); }
            if (claim.getDateApproved() != null) { initialValues.put("dateapproved", claim.getDateApproved()); }
            if (claim.getDateRejected() != null) { initialValues.put("daterejected", claim.getDateRejected()); }
            if (claim.getClaimStatus() != null) { initialValues.put("claimstatus", claim.getClaimStatus()); }
            if (claim.getSubmittedBy() != null) { initialValues.put("submittedby", claim.getSubmittedBy()); }
            if (claim.getClaimNumber() != null) { initialValues.put("claimnumber", claim.getClaimNumber()); }
            if (claim.getExpenseTotal() != null) {
//                  Store the total rounded to two digits, falling back to the raw value.
                String dataStr = roundToTwoDigits(claim.getExpenseTotal());
                if (dataStr != null) {
                    initialValues.put("expensetotal", dataStr);
                }else {
                    initialValues.put("expensetotal", claim.getExpenseTotal());
                }
            }
            if (claim.getCurrencyId() != null) { initialValues.put("currencytype", claim.getCurrencyId()); }
            if (claim.getType() != null) { initialValues.put("type", claim.getType()); }
            // Stored as the text "true" or "false", which is the form getClaim reads back with
            // equalsIgnoreCase.
            if (claim.getHasAttachment() != null) { initialValues.put("hasattachment", claim.getHasAttachment().equals(true) ? "true" : "false"); }
            if (claim.getOwnerId() != null) { initialValues.put("ownerid", claim.getOwnerId()); }
            if (claim.getAttachmentLevelAtClaim() != null) { initialValues.put("attachmentlevelatclaim", claim.getAttachmentLevelAtClaim()); }
            if (claim.getAttachmentLevelAtClaimItem() != null) { initialValues.put("attachmentlevelatclaimitem", claim.getAttachmentLevelAtClaimItem()); }
            if (claim.getNotes() != null) { initialValues.put("notes", claim.getNotes()); }
            if (claim.getDateModified() != null) { initialValues.put("datemodified", claim.getDateModified()); }
            if (claim.getDraft() != null) { initialValues.put("draft", claim.getDraft()); }
            if (claim.getReceiptDirectory() != null) { initialValues.put("receiptdirectory", claim.getReceiptDirectory()); }
            if (claim.getDateCreated() != null) { initialValues.put("datecreated", claim.getDateCreated()); }
            if (claim.getDatePaid() != null) { initialValues.put("datepaid", claim.getDatePaid()); }
            if (claim.getCostCenterId() != null) { initialValues.put("costcenterid", claim.getCostCenterId()); }
            if (claim.getApproverId() != null) { initialValues.put("approverid", claim.getApproverId()); }
            if (claim.getApproverName() != null) { initialValues.put("approvername", claim.getApproverName()); }
            if (claim.getAccountsClerkId() != null) { initialValues.put("accountsclerkid", claim.getAccountsClerkId()); }
            if (claim.getReceipts() != null) { initialValues.put("receipts", claim.getReceipts()); }
            if (claim.getIsDataUploaded() != null) { initialValues.put("isdatauploaded", claim.getIsDataUploaded()); }
            if (claim.getLimitExceed() != null) { initialValues.put("limitexceed", claim.getLimitExceed()); }
            if (claim.getLineItemApproveEnabled() != null) { initialValues.put("lineitemapproveenabled", claim.getLineItemApproveEnabled()); }

            List<Long> approverIds;

            // A null list leaves all six ID columns unchanged, while a non-null list rewrites all
            // six. For [7, 9], slots 1 and 2 get 7 and 9 and slots 3 to 6 become NULL; an empty
            // list clears all six.
            if (claim.getMultiApproverIds() != null){
                approverIds = claim.getMultiApproverIds();

                // At most six approver ids are stored, and entries past the sixth are not written.
                // Slots beyond the list's size are set to null.
                if (approverIds.size() > 0){
                    initialValues.put("multiapproverid1", approverIds.get(0));
                }else {
                    initialValues.putNull("multiapproverid1");
                }
                if (approverIds.size() > 1){
                    initialValues.put("multiapproverid2", approverIds.get(1));
                }else {
                    initialValues.putNull("multiapproverid2");
                }
                if (approverIds.size() > 2){
                    initialValues.put("multiapproverid3", approverIds.get(2));
                }else {
                    initialValues.putNull("multiapproverid3");
                }
                if (approverIds.size() > 3){
                    initialValues.put("multiapproverid4", approverIds.get(3));
                }else {
                    initialValues.putNull("multiapproverid4");
                }
                if (approverIds.size() > 4){
                    initialValues.put("multiapproverid5", approverIds.get(4));
                }else {
                    initialValues.putNull("multiapproverid5");
                }
                if (approverIds.size() > 5){
                    initialValues.put("multiapproverid6", approverIds.get(5));
                }else {
                    initialValues.putNull("multiapproverid6");
                }
            }

            List<String> approverNames;

            // Same rules as the approver IDs: a null list leaves the six name columns unchanged,
            // and any other list rewrites all of them.
            if (claim.getMultiApproverNames() != null){
                approverNames = claim.getMultiApproverNames();

                if (approverNames.size() > 0){
                    initialValues.put("multiapprovername1", approverNames.get(0));
                }else {
                    initialValues.putNull("multiapprovername1");
                }
                if (approverNames.size() > 1){
                    initialValues.put("multiapprovername2", approverNames.get(1));
                }else {
                    initialValues.putNull("multiapprovername2");
                }
                if (approverNames.size() > 2){
                    initialValues.put("multiapprovername3", approverNames.get(2));
                }else {
                    initialValues.putNull("multiapprovername3");
                }
                if (approverNames.size() > 3){
                    initialValues.put("multiapprovername4", approverNames.get(3));
                }else {
                    initialValues.putNull("multiapprovername4");
                }
                if (approverNames.size() > 4){
                    initialValues.put("multiapprovername5", approverNames.get(4));
                }else {
                    initialValues.putNull("multiapprovername5");
                }
                if (approverNames.size() > 5){
                    initialValues.put("multiapprovername6", approverNames.get(5));
                }else {
                    initialValues.putNull("multiapprovername6");
                }
            }



            if (claim.getStartMileageUnits() != null) { initialValues.put("startMileageUnits", claim.getStartMileageUnits()); }
            if (claim.getEndMileageUnits() != null) { initialValues.put("endMileageUnits", claim.getEndMileageUnits()); }
            if (claim.getFuelCost() != null) { initialValues.put("fuelCost", claim.getFuelCost()); }
            if (claim.getVehicleId() != null) { initialValues.put("vehicleId", claim.getVehicleId()); }
            // Stored as a number, which getClaim reads back with getInt.
            if (claim.getSyncError() != null) { initialValues.put("syncError", claim.getSyncError()); }

            if (claim.getOutOfPolicyDescription() != null) { initialValues.put("outOfPolicyDescription", claim.getOutOfPolicyDescription()); }

        }

        // pickCRUDAction opens and closes the adapter by itself, so this method needs no open() of
        // its own.
        return pickCRUDAction(initialValues, id, action);
    }

    /**
     * Updates only the report status, draft flag and, when given, the notes of the claim's row. A
     * non-empty status sets draft to "1" and an empty one sets it to "0", so "" gives draft "0".
     * reportsStatus must not be null, because equals is called on it and the NullPointerException
     * that would follow is not caught here.
     */
    public void updateClaimReportStatus (String reportsStatus, String notes, ClaimDbm claim){

        ContentValues initialValues = new ContentValues();
        try {
            initialValues.put("reportstatus", reportsStatus);

            if (!reportsStatus.equals("")){
                initialValues.put("draft", "1");
            }else {
                initialValues.put("draft", "0");
            }

            if (notes != null){
                // Null notes are left out, so the stored notes stay as they are.
                initialValues.put("notes", notes);
            }

            // The values are built before the adapter is opened, so the adapter is open only for
            // the update itself.
            open();

            // claim must not be null, and its row ID picks the row to update; only SQLException is
            // caught here.
            claimDbAdapter.update(initialValues, claim.getRowId());

        }catch (SQLException e){
            ErrorLogger.log(e, "Claim DB DAO update claim report status SQL error");
        }finally {
            close();
        }

    }

    /**
     * convenience function to decide CRUD operation to perform on DB at primary key 'id'
     *
     * @param initialValues ContentValues
     * @param id String
     * @param action CrudOperation
     * @return returned_id long
     */
    public long pickCRUDAction (final ContentValues initialValues, final String id, final CrudOperation action){

        // Stays 0 unless a CREATE succeeds, so 0 is what callers get back from updates, deletes
        // and skipped operations.
        long returned_id = 0;
        try {

            open();

            // The three action checks are separate ifs, but action can equal only one of them, so
            // at most one operation runs per call.
            if (action ==  CrudOperation.CREATE){
                if (initialValues != null){
                    // A CREATE ignores id and returns whatever row ID the adapter's create gives.
                    returned_id =  claimDbAdapter.create(initialValues);
                }
            }

            if (action ==  CrudOperation.UPDATE){
                // An UPDATE needs both an id and values; if either is null nothing is written and
                // 0 is returned.
                if (id != null && initialValues != null){
                    claimDbAdapter.update(initialValues, id);
                }
            }

            if (action ==  CrudOperation.DELETE){
                if (id != null){
                    // The id must be numeric text for a DELETE; "15" deletes row 15, while "abc"
                    // raises NumberFormatException.
                    claimDbAdapter.delete(Long.parseLong(id));
                }
            }
        }catch (NumberFormatException e){
            ErrorLogger.log(e, "Claim DB DAO pick CRUD action number format error");
            // The exception is logged and then thrown again, so callers still see the failure; the
            // finally block closes the adapter before it leaves the method.
            throw e;
        }finally {
            close();
        }

        return returned_id;
    }

    /**
     * deletes a claim by the service webIdClaim
     *
     * @param webIdClaim String
     */
    public void deleteClaimById(final String webIdClaim) {
        // Removes every row whose si_claimid equals webIdClaim. Any exception is caught and only
        // logged, so the caller cannot tell whether the delete happened.
        try {

            open();

            claimDbAdapter.deleteWithWhere("si_claimid", webIdClaim);

        } catch (Exception e) {
            ErrorLogger.log(e, "Claim DB DAO delete claim by ID error");

        } finally {
            close();
        }
    }

    /**
     * Removes the row with the given primary key; like the delete by claim ID, failures are only
     * logged.
     */
    public void deleteClaimByRowId(final String rowId) {
        try {

            open();

            claimDbAdapter.deleteWithWhere("_id", rowId);

        } catch (Exception e) {
            ErrorLogger.log(e, "Claim DB DAO delete claim by ID error");

        } finally {
            close();
        }
    }

    /**
     * Opens the adapter only when it is not already open, so calling it twice in a row is
     * harmless. The first open that finds the adapter's clear-down flag set also deletes receipts
     * that are not stored locally.
     */
    public void open() {
        if (claimDbAdapter != null && !claimDbAdapter.isDbOpen()){
            claimDbAdapter.open();
            if (claimDbAdapter.getRequireReceiptClearDown()) {
//                Clear down receipts that are not stored locally, once
                claimDbAdapter.setRequireReceiptClearDown(false);
                ReceiptDbDao receiptDbDao = new ReceiptDbDao();
                receiptDbDao.deleteReceiptsNotLocal();
            }
        }
    }

    /**
     * Closes the last cursor and then the adapter each time it is called, with no count of earlier
     * opens. A DAO call made between another method's open() and its last read would therefore
     * close the connection that method is still using.
     */
    public void close() {
        if (cursorClaim != null) {
            cursorClaim.close();
        }
        // The adapter is closed even if open() never opened it, for example when the fetch that
        // follows it failed.
        claimDbAdapter.close();
    }
}
