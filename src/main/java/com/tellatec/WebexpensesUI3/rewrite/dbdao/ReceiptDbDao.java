/*
 * Maps rows of the local receipt table to ReceiptDbm objects and back, using one ReceiptDbAdapter
 * per instance. Read methods fetch a Cursor from the adapter and store it in the shared
 * cursorReceipt field. They pass it to getReceipts, to the attached or unattached filters, or to
 * getReceipt, which reads one row column by column. Writes go the other way: getContentValues
 * builds the values, and pickCRUDAction chooses which adapter insert, update or delete to call.
 * Each public operation calls open() first and close() in a finally block, and close() releases
 * both the last cursor and the database, so one call on an instance must finish before the next
 * one starts. Read failures are mostly logged and turned into null, false or 0, while
 * pickCRUDAction logs the error and rethrows it.
 */
package com.tellatec.WebexpensesUI3.rewrite.dbdao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.tellatec.WebexpensesUI3.SubApp;
import com.tellatec.WebexpensesUI3.db.ReceiptDbAdapter;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.QueryArgument;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.util.CrudOperation;
import com.tellatec.WebexpensesUI3.util.ReceiptSourceType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReceiptDbDao
{
    /**
     * Built once per DAO from the application object. open() reopens it on demand and close()
     * shuts it, so the same adapter object is reused for every call on this instance.
     */
    ReceiptDbAdapter receiptDbAdapter = new ReceiptDbAdapter(SubApp.getApp());
    /**
     * Holds the most recent cursor from any method. The list builders overwrite it with the cursor
     * they are given, and close() closes whatever it holds, which after a nested call can be a
     * cursor that is already closed.
     */
    Cursor cursorReceipt;

    public ReceiptDbDao()
    {
    }

    //generic methods
    public long createReceipt(ReceiptDbm receiptDbm)
    {
        // Converts the model with getContentValues and returns the adapter's insert result. Any
        // exception is logged and gives 0, and the database is closed on both paths.
        try {
            open();
            ContentValues receiptContentValues = this.getContentValues(receiptDbm);
            return this.receiptDbAdapter.insert(receiptContentValues);
        }
        catch(Exception e)
        {
            ErrorLogger.log(e, "Receipt DB DAO create receipt error");
            return 0;
        }
        finally {
            close();
        }
    }

    /**
     * Any exception is logged and reported as false, so false covers both "no row with this path"
     * and "the check failed".
     */
    public boolean getBoolReceiptPathExist(String path)
    {
        try {
            open();
            return this.receiptDbAdapter.isReceiptPathCheck(path);
        }
        catch(Exception e)
        {
            ErrorLogger.log(e, "Receipt DB DAO receipt path exists error");
            return false;
        }
        finally {
            close();
        }
    }

    /**
     * Create a list of ReceiptDbm Object Models from the receipt Cursor
     * @param curReceipt
     * @return receiptList
     */
    public List<ReceiptDbm> getReceipts(Cursor curReceipt)
    {
        // Returns null for a null cursor or on SQLException, otherwise one model per row. The
        // finally close() closes this cursor and the database, so a caller that opened the
        // database before passing the cursor finds both closed when this returns.
        this.cursorReceipt = curReceipt;
        List<ReceiptDbm> receiptList = null;
        if(this.cursorReceipt != null)
        {
            receiptList = new ArrayList<>();
            try {
                open();
                // Starts from the first row whatever position the caller left the cursor at. On a
                // cursor with no rows, isAfterLast is already true, the loop is skipped and an
                // empty list is returned.
                this.cursorReceipt.moveToFirst();
                while (!this.cursorReceipt.isAfterLast()) {
                    // getReceipt reads the current row without moving the cursor; the moveToNext
                    // below is what advances the loop.
                    ReceiptDbm receiptDbm = this.getReceipt(this.cursorReceipt);
                    receiptList.add(receiptDbm);
                    this.cursorReceipt.moveToNext();
                }
            }
            catch (SQLException e)
            {
                ErrorLogger.log(e, "Receipt DB DAO get list of receipts SQL error");
                return null;
            }
            finally {
                close();
            }
        }
        return receiptList;
    }

    /**
     * Keeps a row only when claimItemPk and claimPk are both null or empty. For example, claimPk
     * "" with claimItemPk null is kept, but claimPk "12" is dropped. A null cursor or an
     * SQLException gives null, and the database is closed at the end, as in getReceipts.
     */
    public List<ReceiptDbm> getArrListOfUnAttachedReceipts(Cursor curReceipt)
    {
        this.cursorReceipt = curReceipt;
        List<ReceiptDbm> receiptList = null;
        if(this.cursorReceipt != null)
        {
            receiptList = new ArrayList<>();
            try {
                open();
                this.cursorReceipt.moveToFirst();
                while (!this.cursorReceipt.isAfterLast()) {
                    ReceiptDbm receiptDbm = this.getReceipt(this.cursorReceipt);
                    String dbClaimItemPk = receiptDbm.getClaimItemPk();
                    String dbClaimPk = receiptDbm.getClaimPk();
                    if((dbClaimItemPk == null || dbClaimItemPk.equals(""))
                            && (dbClaimPk == null || dbClaimPk.equalsIgnoreCase("")))
                    {
                        receiptList.add(receiptDbm);
                    }
                    this.cursorReceipt.moveToNext();
                }
            }
            catch (SQLException e)
            {
                ErrorLogger.log(e, "Receipt DB DAO get list of unattached receipts SQL error");
                return null;
            }
            finally {
                close();
            }
        }
        return receiptList;
    }

    /**
     * Exact complement of the unattached filter, so every row lands in exactly one of the two
     * lists. A row is kept when at least one of the two keys has text; for example, claimPk null
     * with claimItemPk "7" is kept.
     */
    public List<ReceiptDbm> getArrListOfAttachedReceipts(Cursor curReceipt)
    {
        this.cursorReceipt = curReceipt;
        List<ReceiptDbm> receiptList = null;
        if(this.cursorReceipt != null)
        {
            receiptList = new ArrayList<>();
            try {
                open();
                this.cursorReceipt.moveToFirst();
                while (!this.cursorReceipt.isAfterLast()) {
                    ReceiptDbm receiptDbm = this.getReceipt(this.cursorReceipt);
                    String dbClaimItemPk = receiptDbm.getClaimItemPk();
                    String dbClaimPk = receiptDbm.getClaimPk();
                    if(!((dbClaimItemPk == null || dbClaimItemPk.equals(""))
                            && (dbClaimPk == null || dbClaimPk.equalsIgnoreCase(""))))
                    {
                        receiptList.add(receiptDbm);
                    }
                    this.cursorReceipt.moveToNext();
                }
            }
            catch (SQLException e)
            {
                ErrorLogger.log(e, "Receipt DB DAO get list of attached receipts SQL error");
                return null;
            }
            finally {
                close();
            }
        }
        return receiptList;
    }

    /**
     * Returns null, not an empty list, when value is null or no row matches. The inner getReceipts
     * call closes the cursor and the database, so the outer finally closes the same cursor again
     * and skips the database, which is already shut.
     */
    public List<ReceiptDbm> getArrListOfReceiptsByType(String value)
    {
        List<ReceiptDbm> arrListReceiptDbm = null;
        try {
            open();
            if (value != null) {
                this.cursorReceipt = this.receiptDbAdapter.fetchByTypeR(value);
                if (this.cursorReceipt != null) {
                    // The count check means the list builder is only reached with at least one
                    // row.
                    if (this.cursorReceipt.getCount() > 0) {
                        arrListReceiptDbm = this.getReceipts(this.cursorReceipt);
                    }
                }
            }
        }
        catch (SQLException e)
        {
            ErrorLogger.log(e, "Receipt DB DAO get list of receipts by type SQL error");
            return null;
        }
        finally {
            close();
        }
        return arrListReceiptDbm;
    }

    /**
     * Fetches with the same type query as getArrListOfReceiptsByType, then keeps only unattached
     * rows. When no row matches the type, the result is null. When rows match but all are
     * attached, the result is an empty list, so callers must handle both.
     */
    public List<ReceiptDbm> getArrListOfUnattachedReceiptsByType(String value)
    {
        List<ReceiptDbm> arrListReceiptDbm = null;
        try {
            open();
            if (value != null) {
                this.cursorReceipt = this.receiptDbAdapter.fetchByTypeR(value);
                if (this.cursorReceipt != null) {
                    if (this.cursorReceipt.getCount() > 0) {
                        arrListReceiptDbm = this.getArrListOfUnAttachedReceipts(this.cursorReceipt);
                    }
                }
            }
        }
        catch (SQLException e)
        {
            ErrorLogger.log(e, "Receipt DB DAO get list of unattached receipts by type SQL error");
            return null;
        }
        finally {
            close();
        }
        return arrListReceiptDbm;
    }

    /**
     * Same type fetch, keeping only rows that carry a claim or claim item key. As with the
     * unattached version, no matching rows gives null, while matching rows that are all unattached
     * give an empty list.
     */
    public List<ReceiptDbm> getArrListOfAttachedReceiptsByType(String value)
    {
        List<ReceiptDbm> arrListReceiptDbm = null;
        try {
            open();
            if (value != null) {
                this.cursorReceipt = this.receiptDbAdapter.fetchByTypeR(value);
                if (this.cursorReceipt != null) {
                    if (this.cursorReceipt.getCount() > 0) {
                        arrListReceiptDbm = this.getArrListOfAttachedReceipts(this.cursorReceipt);
                    }
                }
            }
        }
        catch (SQLException e)
        {
            ErrorLogger.log(e, "Receipt DB DAO get list of attached receipts by type SQL error");
            return null;
        }
        finally {
            close();
        }
        return arrListReceiptDbm;
    }

    public List<ReceiptDbm> getLocalClaimantReceipts()
    {
        List<ReceiptDbm> arrListReceiptDbm = null;
        try {
            open();
            // Three equality conditions must all hold: receipttype and resourceroottype both equal
            // the LOCAL value, and draft is "0", so draft receipts are left out. No match gives
            // null.
            this.cursorReceipt = this.receiptDbAdapter.fetchEquals(
                    "receipttype", ReceiptSourceType.LOCAL.getValue(),
                    "resourceroottype", ReceiptSourceType.LOCAL.getValue(),
                    "draft", "0");
            if (this.cursorReceipt != null) {
                if (this.cursorReceipt.getCount() > 0) {
                    arrListReceiptDbm = this.getReceipts(this.cursorReceipt);
                }
            }
        }
        catch (SQLException e)
        {
            ErrorLogger.log(e, "Receipt DB DAO get local claimant receipts SQL error");
            return null;
        }
        finally {
            close();
        }
        return arrListReceiptDbm;
    }

    /**
     * The adapter decides what counts as a local claimant receipt. An SQLException is logged and
     * gives false.
     */
    public boolean hasLocalClaimantReceipts()
    {
        try {
            open();
            return this.receiptDbAdapter.hasLocalClaimantReceipts();
        }
        catch (SQLException e)
        {
            ErrorLogger.log(e, "Receipt DB DAO get local claimant has receipts SQL error");
            return false;
        }
        finally {
            close();
        }
    }

    /**
     * An SQLException is logged and gives 0, the same value as an empty table, so callers cannot
     * tell the two apart.
     */
    public Integer getCountLoacalClaimantReceipts()
    {
        try {
            open();
            return this.receiptDbAdapter.getCountLoacalClaimantReceipts();
        }
        catch (SQLException e)
        {
            ErrorLogger.log(e, "Receipt DB DAO get local claimant receipts count SQL error");
            return 0;
        }
        finally {
            close();
        }
    }

    /**
     * The arguments go to the adapter's fetchEquals unchanged. The result is null when nothing
     * matches or on SQLException.
     */
    public List<ReceiptDbm> getReceipts(QueryArgument... args) {
        List<ReceiptDbm> arrListReceiptDbm = null;
        try {
            open();
            this.cursorReceipt = this.receiptDbAdapter.fetchEquals(args);
            if (this.cursorReceipt != null) {
                if (this.cursorReceipt.getCount() > 0) {
                    arrListReceiptDbm = this.getReceipts(this.cursorReceipt);
                }
            }
        } catch (SQLException e)
        {
            ErrorLogger.log(e, "Receipt DB DAO get array list of receipts SQL error");
            return null;
        }
        finally {
            close();
        }
        return arrListReceiptDbm;
    }

    /**
     * col1 and value1 are required; without them this returns null and never opens the database.
     * It then uses the longest run of complete leading pairs. For example, pairs 1 to 3 set with
     * col4 null selects the three-pair query. If value2 is null, only pair 1 is used, even when
     * pairs 3 and 4 are set.
     */
    public List<ReceiptDbm> getReceipts(
            String col1, String value1, String col2, String value2,
            String col3, String value3, String col4, String value4)
    {
        List<ReceiptDbm> arrListReceiptDbm = null;
        if ((col1 != null && value1 != null)) {
            try {
                open();
                if (col2 != null && value2 != null && col3 != null && value3 != null && col4 != null && value4 != null) {
                    this.cursorReceipt = this.receiptDbAdapter.fetchEquals(col1, value1, col2, value2, col3, value3, col4, value4);
                } else if (col2 != null && value2 != null && col3 != null && value3 != null) {
                    this.cursorReceipt = this.receiptDbAdapter.fetchEquals(col1, value1, col2, value2, col3, value3);
                }
                else if (col2 != null && value2 != null) {
                    this.cursorReceipt = this.receiptDbAdapter.fetchEquals(col1, value1, col2, value2);
                }
                else {
                    this.cursorReceipt = this.receiptDbAdapter.fetch(col1, value1);
                }
                if (this.cursorReceipt != null) {
                    if (this.cursorReceipt.getCount() > 0) {
                        arrListReceiptDbm = this.getReceipts(this.cursorReceipt);
                    }
                }
            } catch (SQLException e) {
                ErrorLogger.log(e, "Receipt DB DAO get array list of receipts SQL error");
                return null;
            } finally {
                close();
            }
        }
        return arrListReceiptDbm;
    }

    /**
     * Returns null without opening the database when col1 or value1 is null. Any result with no
     * rows also gives null rather than an empty list.
     */
    public List<ReceiptDbm> getArrListOfReceiptsByFetchNotEquals(
            String col1, String value1, String col2, String value2,
            String col3, String value3, String col4, String value4)
    {
        List<ReceiptDbm> arrListReceiptDbm = null;
        if ((col1 != null && value1 != null)) {
            try {
                open();
                // The four-pair and two-pair forms compare their last pair as not equal; three
                // pairs are queried as two. With just the first pair, rows equal to it are fetched.
                if (col2 != null && value2 != null && col3 != null && value3 != null && col4 != null && value4 != null) {
                    this.cursorReceipt = this.receiptDbAdapter.fetchNotEquals(col1, value1, col2, value2, col3, value3, col4, value4);
                }
                else if (col2 != null && value2 != null) {
                    this.cursorReceipt = this.receiptDbAdapter.fetchNotEquals(col1, value1, col2, value2);
                }
                else {
                    this.cursorReceipt = this.receiptDbAdapter.fetch(col1, value1);
                }
                if (this.cursorReceipt != null) {
                    if (this.cursorReceipt.getCount() > 0) {
                        arrListReceiptDbm = this.getReceipts(this.cursorReceipt);
                    }
                }
            } catch (SQLException e) {
                ErrorLogger.log(e, "Receipt DB DAO get array list of receipts by fetch not equals SQL error");
                return null;
            } finally {
                close();
            }
        }
        return arrListReceiptDbm;
    }

    /**
     * There is no catch here, so an SQLException from the fetch reaches the caller, after close()
     * has run. claimItemPk is passed to the query as given, and no match returns null.
     */
    public List<ReceiptDbm> getAllReceiptsForClaimItem(String claimItemPk)
    {
        try {
            open();
            QueryArgument claimItemPkQueryArgument = new QueryArgument("claimitempk", claimItemPk);

            this.cursorReceipt = this.receiptDbAdapter.fetchEquals(new QueryArgument[]{claimItemPkQueryArgument});
            if (this.cursorReceipt != null) {
                if (this.cursorReceipt.getCount() > 0) {
                    // The list is fully built, and the database closed inside getReceipts, before
                    // this return value leaves the method. The finally block then closes the
                    // cursor again.
                    return this.getReceipts(this.cursorReceipt);
                }
            }
            return null;
        } finally {
            close();
        }
    }


    /**
     * Unlike most reads in this class, an SQLException is not caught and propagates to the caller.
     * A table with no rows gives null.
     */
    public List<ReceiptDbm> getAllReceipts() {
        List<ReceiptDbm> arrListReceiptDbm = null;

        // The finally block closes the adapter and cursor whether or not rows exist.
        try {
            open();
            this.cursorReceipt = this.receiptDbAdapter.getAllReceipts();
            if (this.cursorReceipt != null) {
                if (this.cursorReceipt.getCount() > 0) {
                    arrListReceiptDbm = this.getReceipts(this.cursorReceipt);
                }
            }
        } finally {
            close();
        }

        return arrListReceiptDbm;
    }

    /**
     * Returns only the first matching row and ignores any others. Equality on both pairs is used
     * when the second pair is complete; otherwise the query uses the first pair alone. A null col1
     * or value1 gives null without opening the database.
     */
    public ReceiptDbm getAReceipt(String col1, String value1, String col2, String value2)
    {
        ReceiptDbm receiptDbm = null;
        if (col1 != null && value1 != null) {
            try {
                open();
                if (col2 != null && value2 != null) {
                    this.cursorReceipt = this.receiptDbAdapter.fetchEquals(col1, value1, col2, value2);
                } else {
                    this.cursorReceipt = this.receiptDbAdapter.fetch(col1, value1);
                }
                if (this.cursorReceipt != null) {
                    if (this.cursorReceipt.getCount() > 0) {
                        // moveToFirst is needed because a fresh cursor sits before the first row,
                        // and getReceipt reads wherever the cursor currently points.
                        if (this.cursorReceipt.moveToFirst()) {
                            receiptDbm = this.getReceipt(this.cursorReceipt);
                        }
                    }
                }
            } catch (SQLException e) {
                ErrorLogger.log(e, "Receipt DB DAO get a receipt SQL error");
                return null;
            } finally {
                close();
            }
        }
        return receiptDbm;
    }

    //get the receipt by primary key
    public ReceiptDbm getAReceipt(String rowId)
    {
        // A null rowId gives null without opening the database. Otherwise only the first returned
        // row is read.
        ReceiptDbm receiptDbm = null;
        if (rowId != null) {
            try {
                open();
                this.cursorReceipt = this.receiptDbAdapter.fetch(rowId);
                if (this.cursorReceipt != null) {
                    if (this.cursorReceipt.getCount() > 0) {
                        if (this.cursorReceipt.moveToFirst()) {
                            receiptDbm = this.getReceipt(this.cursorReceipt);
                        }
                    }
                }
            } catch (SQLException e) {
                ErrorLogger.log(e, "Receipt DB DAO get a receipt by primary key SQL error");
                return null;
            } finally {
                close();
            }
        }
        return receiptDbm;
    }

    //get the receipt by a single column value
    public ReceiptDbm getAReceipt(String col, String value)
    {
        // Unlike the two-pair version, col and value are not null-checked here; they are passed to
        // the adapter exactly as given.
        ReceiptDbm receiptDbm = null;
        try {
            open();
            this.cursorReceipt = this.receiptDbAdapter.fetch(col, value);
            if (this.cursorReceipt != null) {
                if (this.cursorReceipt.getCount() > 0) {
                    if (this.cursorReceipt.moveToFirst()) {
                        receiptDbm = this.getReceipt(this.cursorReceipt);
                    }
                }
            }
        }
        catch (SQLException e)
        {
            ErrorLogger.log(e, "Receipt DB DAO get a receipt by column SQL error");
            return null;
        }
        finally {
            close();
        }
        return receiptDbm;
    }

    //in use internally
    public ReceiptDbm getReceipt(Cursor curReceipt)
    {
        // Reads only the row the cursor is on; a null or empty cursor gives null. Each column is
        // first tested with getString to detect SQL NULL, so a NULL column leaves that field unset
        // on the model. Column names must match the table exactly, including the mixed-case ones.
        ReceiptDbm receiptDbMObj = null;
        try {
            if (curReceipt != null) {
                if (curReceipt.getCount() > 0) {
                    receiptDbMObj = new ReceiptDbm();
                    if (curReceipt.getString(curReceipt.getColumnIndex("_id")) != null) {
                        receiptDbMObj.setRowId(curReceipt.getString(curReceipt.getColumnIndex("_id")));
                    }
                    if (curReceipt.getString(curReceipt.getColumnIndex("receiptid")) != null) {
                        receiptDbMObj.setReceiptId(curReceipt.getString(curReceipt.getColumnIndex("receiptid")));
                    }
                    if (curReceipt.getString(curReceipt.getColumnIndex("claimpk")) != null) {
                        receiptDbMObj.setClaimPk(curReceipt.getString(curReceipt.getColumnIndex("claimpk")));
                    }
                    if (curReceipt.getString(curReceipt.getColumnIndex("claimitempk")) != null) {
                        receiptDbMObj.setClaimItemPk(curReceipt.getString(curReceipt.getColumnIndex("claimitempk")));
                    }
                    if (curReceipt.getString(curReceipt.getColumnIndex("receiptpath")) != null) {
                        receiptDbMObj.setReceiptPath(curReceipt.getString(curReceipt.getColumnIndex("receiptpath")));
                    }
                    if (curReceipt.getString(curReceipt.getColumnIndex("receiptorientation")) != null) {
                        // The orientation is read as text and parsed, so a non-numeric value
                        // throws NumberFormatException, which the catch below handles.
                        receiptDbMObj.setReceiptOrientation(Integer.parseInt(curReceipt.getString(curReceipt.getColumnIndex("receiptorientation"))));
                    }
                    if (curReceipt.getString(curReceipt.getColumnIndex("receiptdatetaken")) != null) {
                        receiptDbMObj.setReceiptDateTaken(curReceipt.getString(curReceipt.getColumnIndex("receiptdatetaken")));
                    }
                    if (curReceipt.getBlob(curReceipt.getColumnIndex("receiptimage")) != null) {
                        receiptDbMObj.setReceiptImage(curReceipt.getBlob(curReceipt.getColumnIndex("receiptimage")));
                    }
                    if (curReceipt.getBlob(curReceipt.getColumnIndex("receiptfullimage")) != null) {
                        receiptDbMObj.setReceiptFullImage(curReceipt.getBlob(curReceipt.getColumnIndex("receiptfullimage")));
                    }
                    if (curReceipt.getString(curReceipt.getColumnIndex("receiptname")) != null) {
                        receiptDbMObj.setReceiptName(curReceipt.getString(curReceipt.getColumnIndex("receiptname")));
                    }
                    if (curReceipt.getString(curReceipt.getColumnIndex("receiptuploaded")) != null) {
                        // Only the exact text "1" reads as uploaded; "0", "true" or anything else
                        // gives false. This matches getContentValues, which writes "1" or "0".
                        receiptDbMObj.setReceiptUploaded((curReceipt.getString(curReceipt.getColumnIndex("receiptuploaded")).equals("1")));
                    }
                    if (curReceipt.getString(curReceipt.getColumnIndex("receipttype")) != null) {
                        receiptDbMObj.setReceiptType(curReceipt.getString(curReceipt.getColumnIndex("receipttype")));
                    }
                    if (curReceipt.getString(curReceipt.getColumnIndex("resourceroottype")) != null) {
                        // The stored value counts from 1: a stored 1 selects values()[0] and a
                        // stored 2 selects values()[1]. A stored 0, or a number past the count of
                        // constants, throws ArrayIndexOutOfBoundsException, which is caught below.
                        int rootType = curReceipt.getInt(curReceipt.getColumnIndex("resourceroottype"));
                        receiptDbMObj.setResourceRootType(ReceiptSourceType.values()[rootType - 1]);
                    }
                    if (curReceipt.getString(curReceipt.getColumnIndex("guid")) != null) {
                        receiptDbMObj.setGuid(curReceipt.getString(curReceipt.getColumnIndex("guid")));
                    }
                    if (curReceipt.getString(curReceipt.getColumnIndex("deletion")) != null) {
                        receiptDbMObj.setDeletion(curReceipt.getString(curReceipt.getColumnIndex("deletion")));
                    }
                    if (curReceipt.getString(curReceipt.getColumnIndex("paymentMethod")) != null) {
                        receiptDbMObj.setPaymentMethod(curReceipt.getString(curReceipt.getColumnIndex("paymentMethod")));
                    }
                    if (curReceipt.getString(curReceipt.getColumnIndex("receiptDescription")) != null) {
                        receiptDbMObj.setReceiptDescription(curReceipt.getString(curReceipt.getColumnIndex("receiptDescription")));
                    }
                    if (curReceipt.getString(curReceipt.getColumnIndex("acrAmount")) != null) {
                        // The getString check only detects NULL; the amount itself is read as a
                        // float.
                        receiptDbMObj.setAcrAmount(curReceipt.getFloat(curReceipt.getColumnIndex("acrAmount")));
                    }
                    if (curReceipt.getString(curReceipt.getColumnIndex("acrDate")) != null) {
                        // Read as a long and turned into a Date, mirroring getContentValues, which
                        // stores getTime() in milliseconds.
                        receiptDbMObj.setAcrDate(new Date(curReceipt.getLong(curReceipt.getColumnIndex("acrDate"))));
                    }
                    if (curReceipt.getString(curReceipt.getColumnIndex("acrDescription")) != null) {
                        receiptDbMObj.setAcrDescription(curReceipt.getString(curReceipt.getColumnIndex("acrDescription")));
                    }
                    if (curReceipt.getString(curReceipt.getColumnIndex("acrData")) != null) {
                        receiptDbMObj.setAcrData(curReceipt.getString(curReceipt.getColumnIndex("acrData")));
                    }
                    if (curReceipt.getString(curReceipt.getColumnIndex("acrLogoDescription")) != null) {
                        receiptDbMObj.setAcrLogoDescription(curReceipt.getString(curReceipt.getColumnIndex("acrLogoDescription")));
                    }
                    if (curReceipt.getString(curReceipt.getColumnIndex("acrLogoConfidence")) != null) {
                        receiptDbMObj.setAcrLogoConfidence(curReceipt.getFloat(curReceipt.getColumnIndex("acrLogoConfidence")));
                    }
                    if (curReceipt.getString(curReceipt.getColumnIndex("acrCategory")) != null) {
                        receiptDbMObj.setAcrCategory(curReceipt.getString(curReceipt.getColumnIndex("acrCategory")));
                    }
                    if (curReceipt.getString(curReceipt.getColumnIndex("acrCurrency")) != null) {
                        receiptDbMObj.setAcrCurrency(curReceipt.getLong(curReceipt.getColumnIndex("acrCurrency")));
                    }
                    if (curReceipt.getString(curReceipt.getColumnIndex("draft")) != null) {
                        // Only the integer 1 reads as a draft; any other stored number gives
                        // false.
                        receiptDbMObj.setDraft(curReceipt.getInt(curReceipt.getColumnIndex("draft")) == 1);
                    }
                    if (curReceipt.getString(curReceipt.getColumnIndex("syncError")) != null) {
                        receiptDbMObj.setSyncError(curReceipt.getInt(curReceipt.getColumnIndex("syncError")));
                    }
                    if (curReceipt.getString(curReceipt.getColumnIndex("hasSIPInformation")) != null) {
                        // As with receiptuploaded, only the text "1" gives true.
                        receiptDbMObj.setHasSIPInformation(curReceipt.getString(curReceipt.getColumnIndex("hasSIPInformation")).equals("1"));
                    }
                    if (curReceipt.getString(curReceipt.getColumnIndex("galleryImage")) != null) {
                        receiptDbMObj.setGalleryImage(curReceipt.getString(curReceipt.getColumnIndex("galleryImage")).equals("1"));
                    }
                }
            }
        }
        catch (Exception e)
        {
            // After logging, the object built so far is returned. Fields after the column that
            // failed stay unset, so the result can be partly filled rather than null.
            ErrorLogger.log(e, "Receipt DB DAO get a receipt return ReceiptDbm error");
        }
        return receiptDbMObj;
    }

    public long manipulateReceipt(ReceiptDbm receiptDbm, String rowId,
                                  CrudOperation operationType, String col1, String value1, String col2, String value2)
    {
        // A null model gives null values. pickCRUDAction then skips every CREATE and UPDATE
        // branch, and only the DELETE branches can act.
        ContentValues receiptDbmValues = this.getContentValues(receiptDbm);
        return this.pickCRUDAction(receiptDbmValues, rowId, operationType, col1, value1, col2, value2);
    }

    private ContentValues getContentValues(ReceiptDbm receiptDbm)
    {
        // A null model gives null. Otherwise each non-null getter adds its column, and null fields
        // are left out of the map rather than written as NULL, so this map cannot set a column to
        // NULL.
        ContentValues receiptContentValues = null;
        if(receiptDbm != null)
        {
            receiptContentValues = new ContentValues();
            if(receiptDbm.getReceiptId() != null)
            {
                receiptContentValues.put("receiptid", receiptDbm.getReceiptId());
            }
            if(receiptDbm.getClaimPk() != null)
            {
                receiptContentValues.put("claimpk", receiptDbm.getClaimPk());
            }
            if(receiptDbm.getClaimItemPk() != null)
            {
                receiptContentValues.put("claimitempk", receiptDbm.getClaimItemPk());
            }
            if(receiptDbm.getReceiptPath() != null)
            {
                receiptContentValues.put("receiptpath", receiptDbm.getReceiptPath());
            }
            if(receiptDbm.getReceiptOrientation() != null)
            {
                receiptContentValues.put("receiptorientation", receiptDbm.getReceiptOrientation());
            }
            if(receiptDbm.getReceiptDateTaken() != null)
            {
                receiptContentValues.put("receiptdatetaken", receiptDbm.getReceiptDateTaken());
            }
            if(receiptDbm.getReceiptImage() != null)
            {
                receiptContentValues.put("receiptimage", receiptDbm.getReceiptImage());
            }
            if(receiptDbm.getReceiptFullImage() != null)
            {
                receiptContentValues.put("receiptfullimage", receiptDbm.getReceiptFullImage());
            }
            if(receiptDbm.getReceiptName() != null)
            {
                receiptContentValues.put("receiptname", receiptDbm.getReceiptName());
            }
            if(receiptDbm.getReceiptUploaded() != null)
            {
                // The Boolean is stored as the text "1" or "0", which is the form getReceipt
                // compares against.
                receiptContentValues.put("receiptuploaded", receiptDbm.getReceiptUploaded() ? "1" : "0");
            }
            if(receiptDbm.getReceiptAmazonPath() != null)
            {
                receiptContentValues.put("receiptamazonpath", receiptDbm.getReceiptAmazonPath());
            }
            if(receiptDbm.getReceiptType() != null)
            {
                receiptContentValues.put("receipttype", receiptDbm.getReceiptType());
            }
            if(receiptDbm.getResourceRootType() != null)
            {
                // Stores the constant's getValue(), while getReceipt indexes values() by the
                // stored number minus 1.
                receiptContentValues.put("resourceroottype", receiptDbm.getResourceRootType().getValue());
            }
            if(receiptDbm.getDeletion() != null)
            {
                receiptContentValues.put("deletion", receiptDbm.getDeletion());
            }
            if(receiptDbm.getGuid() != null)
            {
                receiptContentValues.put("guid", receiptDbm.getGuid());
            }
            if(receiptDbm.getPaymentMethod() != null)
            {
                receiptContentValues.put("paymentMethod", receiptDbm.getPaymentMethod());
            }
            if(receiptDbm.getAcrAmount() != null)
            {
                receiptContentValues.put("acrAmount", receiptDbm.getAcrAmount());
            }
            if(receiptDbm.getAcrDate() != null)
            {
                // Stored as milliseconds since the epoch, which getReceipt turns back into a Date.
                receiptContentValues.put("acrDate", receiptDbm.getAcrDate().getTime());
            }
            if(receiptDbm.getAcrDescription() != null)
            {
                receiptContentValues.put("acrDescription", receiptDbm.getAcrDescription());
            }
            if(receiptDbm.getAcrData() != null)
            {
                receiptContentValues.put("acrData", receiptDbm.getAcrData());
            }
            if(receiptDbm.getAcrLogoDescription() != null)
            {
                receiptContentValues.put("acrLogoDescription", receiptDbm.getAcrLogoDescription());
            }
            if(receiptDbm.getAcrLogoConfidence() != null)
            {
                receiptContentValues.put("acrLogoConfidence", receiptDbm.getAcrLogoConfidence());
            }
            if(receiptDbm.getAcrCategory() != null)
            {
                receiptContentValues.put("acrCategory", receiptDbm.getAcrCategory());
            }
            if(receiptDbm.getAcrCurrency() != null)
            {
                receiptContentValues.put("acrCurrency", receiptDbm.getAcrCurrency());
            }
            if(receiptDbm.getReceiptDescription() != null)
            {
                receiptContentValues.put("receiptDescription", receiptDbm.getReceiptDescription());
            }
            if(receiptDbm.isDraft() != null)
            {
                // Put as a Boolean object. getReceipt reads it back with getInt(...) == 1, and the
                // local and draft queries in this class filter on "0" and "1".
                receiptContentValues.put("draft", receiptDbm.isDraft());
            }
            if(receiptDbm.getSyncError() != null)
            {
                receiptContentValues.put("syncError", receiptDbm.getSyncError());
            }
            if(receiptDbm.getHasSIPInformation() != null)
            {
                receiptContentValues.put("hasSIPInformation", receiptDbm.getHasSIPInformation());
            }
            if(receiptDbm.getGalleryImage() != null)
            {
                receiptContentValues.put("galleryImage", receiptDbm.getGalleryImage());
            }
        }
        return receiptContentValues;
    }

    public long pickCRUDAction(ContentValues receiptContentValues, String rowId,
                               CrudOperation operationType, String col1, String value1, String col2, String value2)
    {
        // Never reassigned, so UPDATE, DELETE and any call that matches no branch always return 0.
        // Only CREATE returns the adapter's insert result.
        long ret = 0;
        try {
            open();
            // CREATE needs non-null values; with null values no branch matches, nothing is written
            // and 0 comes back.
            if (operationType == CrudOperation.CREATE && receiptContentValues != null) {
                return this.receiptDbAdapter.insert(receiptContentValues);
            }
            // A rowId takes priority over the column pairs. For example, UPDATE with rowId "4" and
            // col1/value1 set updates only row 4. Two complete pairs are checked before one, and a
            // single pair goes to updateClaimItemPk with col1 and value1.
            if (operationType == CrudOperation.UPDATE && rowId != null && receiptContentValues != null) {
                this.receiptDbAdapter.update(receiptContentValues, rowId);
            }
            else if (operationType == CrudOperation.UPDATE && col1 != null && value1 != null && col2 != null && value2 != null && receiptContentValues != null) {
                this.receiptDbAdapter.update(receiptContentValues, col1, value1, col2, value2);
            }
            else if (operationType == CrudOperation.UPDATE && col1 != null && value1 != null && receiptContentValues != null) {
                this.receiptDbAdapter.updateClaimItemPk(receiptContentValues, col1, value1);
            }
            else if (operationType == CrudOperation.DELETE && col1 != null && value1 != null && col2 != null && value2 != null) {
                this.receiptDbAdapter.delete(col1, value1, col2, value2);
            }
            else if (operationType == CrudOperation.DELETE && rowId != null) {
                this.receiptDbAdapter.delete(rowId);
            }
            else if (operationType == CrudOperation.DELETE && col1 != null && value1 != null && col1.equalsIgnoreCase("receiptpath")) {
                this.receiptDbAdapter.deleteByPath(value1);
            }
            else if (operationType == CrudOperation.DELETE && col1 != null && value1 != null) {
                this.receiptDbAdapter.deleteRowsByConditionCheck(col1, value1);
            }
        } catch (NumberFormatException e) {
            ErrorLogger.log(e, "Receipt DB DAO pick CRUD action number format error");
            throw e;
        } catch (Exception e) {
            ErrorLogger.log(e, "Receipt DB DAO pick CRUD action exception");
            throw e;
        } finally {
            close();
        }
        return ret;
    }

    public void deleteReceipt(String rowId)
    {
        // Failures are logged and not reported to the caller, so a failed delete looks the same as
        // a successful one.
        try {
            open();
            this.receiptDbAdapter.delete(rowId);
        }
        catch(Exception e)
        {
            ErrorLogger.log(e, "Receipt DB DAO delete receipt error");
        }
        finally {
            close();
        }
    }

    public void deleteForClaimWhereSynced(String claimPk)
    {
        // claimPk is passed to the adapter unchecked. Failures are only logged.
        try {
            open();
            receiptDbAdapter.deleteForClaimWhereSynced(claimPk);
        }
        catch(Exception e)
        {
            ErrorLogger.log(e, "Receipt DB DAO delete receipt error");
        }
        finally {
            close();
        }
    }

    public void open()
    {
        // Opens only when the database is closed, so the open() calls made from inside another
        // method's try reuse the database that is already open.
        if(this.receiptDbAdapter != null && !this.receiptDbAdapter.isDbOpen())
        {
            this.receiptDbAdapter.open();
            //if receiptClearDown is required
            if(this.receiptDbAdapter.getRequireReceiptClearDown()) {
                // The flag is cleared before the clear-down runs, so it happens once per flag.
                // deleteReceiptsNotLocal calls open() itself, but that call finds the database
                // open and skips this block, so there is no recursion.
                this.receiptDbAdapter.setRequireReceiptClearDown(false);
                this.deleteReceiptsNotLocal();
            }
       }
    }

    public void close()
    {
        // The field is not set to null after closing, so each later close() closes the same cursor
        // again until a new query replaces it.
        if(this.cursorReceipt != null) {
            this.cursorReceipt.close();
        }
        // Closes the database only while it is open, so a second close() after a nested call does
        // not close the adapter again.
        if(this.receiptDbAdapter != null && this.receiptDbAdapter.isDbOpen()) {
            this.receiptDbAdapter.close();
        }
    }

    /**
     * Deletes the receipt from the local receipt table by file path
     * @param path of receipt to delete
     */
    public void deleteReceiptByPath(String path) {

        //delete from receipt table by file path
        try {
            // Removes only the table row for the path. Failures are logged and not reported.
            open();
            this.receiptDbAdapter.deleteByPath(path);
        }
        catch(Exception e) {
            ErrorLogger.log(e, "Receipt DB DAO delete receipt by path error");
        }
        finally {
            close();
        }
    }

    /**
     * Deletes every row whose resourceroottype is not "1". It runs from inside open(), and it has
     * no close() because the caller's operation still needs the open database.
     */
    void deleteReceiptsNotLocal()
    {
        try {
            open();
            this.receiptDbAdapter.deleteRowsByConditionCheckNotEquals("resourceroottype", "1");
        }
        catch(Exception e)
        {
            ErrorLogger.log(e, "Receipt DB DAO delete receipts not local error");
        }
    }

    /**
     * @return the draft receipts
     */
    public List<ReceiptDbm> getDraftReceipts() {

        // Queries through a fresh DAO with its own adapter and cursor, so this instance's
        // cursorReceipt is left as it was. The five query arguments require draft "1", a LOCAL
        // resourceroottype and deletion "0", plus the claimpk and claimitempk arguments built with
        // a null value and true.
        ReceiptDbDao receiptDbDao = new ReceiptDbDao();
        List<ReceiptDbm> arrListDraftReceipts = receiptDbDao.getReceipts(
                new QueryArgument("draft", "1"),
                new QueryArgument("resourceroottype", ReceiptSourceType.LOCAL.getValue()),
                new QueryArgument("deletion", "0"),
                new QueryArgument("claimpk", null, true),
                new QueryArgument("claimitempk", null, true));
        // getReceipts gives null both when nothing matches and when the query fails, and here
        // either case becomes an empty list.
        if(arrListDraftReceipts == null)
        {
            arrListDraftReceipts = new ArrayList<ReceiptDbm>();
        }
        return arrListDraftReceipts;
    }
}
