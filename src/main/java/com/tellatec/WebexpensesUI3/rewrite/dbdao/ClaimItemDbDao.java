/*
 * Reads and writes expense claim item rows through ClaimItemDbAdapter, turning each cursor row
 * into a ClaimItemDbm and each ClaimItemDbm back into ContentValues. List queries pass alternating
 * column names and values to the adapter's fetch, copy every row into models via
 * getClaimItems(Cursor) and getClaimItem, and, for claim-level lists, drop rows that carry a
 * parent claim item pk. Writes go through manipulateClaimItem, which builds the values and hands
 * them to pickCRUDAction. Apart from claimHasAttachmentAtClaimItems, each method that touches the
 * database calls open() first and close() in a finally block. Because close() also closes the
 * shared cursorClaimItem field, every query copies its rows into models before it returns.
 */
package com.tellatec.WebexpensesUI3.rewrite.dbdao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.tellatec.WebexpensesUI3.SubApp;
import com.tellatec.WebexpensesUI3.db.ClaimItemDbAdapter;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.OffsetMileageTypes;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.util.CrudOperation;

import java.util.ArrayList;
import java.util.List;

/**
 * The cursor helpers (isCursorValueNull, getCursorStringValue, getCursorIntValue) and the number
 * helpers (roundToTwoDigits, TruncateToDecimalPlaces) are not declared here, so they come from
 * AbstractDbDao or its ancestors.
 */
public class ClaimItemDbDao extends AbstractDbDao
{
	/**
	 * One adapter per DAO instance, created in the constructor and reopened on demand by open();
	 * close() shuts its database after each call.
	 */
	private ClaimItemDbAdapter claimItemDbAdapter;
	/**
	 * Shared by every query: it holds the most recent cursor so that close() and
	 * getClaimItems(Cursor) can close it. A nested call to another public method from inside a
	 * query would close this cursor and the database under the outer call.
	 */
	private Cursor cursorClaimItem;

	/**
	 * Builds the adapter on the application context from SubApp.getApp().
	 */
	public ClaimItemDbDao()
	{
		this.claimItemDbAdapter = new ClaimItemDbAdapter(SubApp
		    .getApp());
		// Opens eagerly, but the public methods do not depend on this: each calls open(), which
		// reopens the database if an earlier close() shut it.
		claimItemDbAdapter.open();
	}

	// Get array list of claim items (linked to a claim pk)
	public List<ClaimItemDbm> getClaimItems(String claimPk, String type)
	{
		// Returns null when claimPk or type is null, and also when no top-level rows exist,
		// because removeSplitItems maps an empty list to null. An SQLException thrown after the
		// next list is created leaves that empty list as the result. Callers must therefore handle
		// both null and empty.
		List<ClaimItemDbm> arrayListOfClaimItems = null;

		try
		{
			// Must run before fetch, since the previous call's finally block closed the database.
			open();

			// Both keys are required; a null for either skips the fetch and leaves the result
			// null.
			if ((claimPk != null) && (type != null))
			{				
				arrayListOfClaimItems = new ArrayList<ClaimItemDbm>();				
				List<ClaimItemDbm> arrplist = new ArrayList<ClaimItemDbm>();
				List<ClaimItemDbm> arrpl;
				
				// Save the draft items first
				arrpl = getClaimItems(claimItemDbAdapter.fetch(
				    "claimpk", claimPk,
				    "type", type,
				    "draft", "1",
				    "deletion", "0"));
				// Appending the draft query's rows before the non-draft query's rows puts drafts
				// at the top of the list. For example, drafts A and B and a submitted item C come
				// back as A, B, C.
				if (arrpl != null)
					arrplist.addAll(arrpl);
				
				// Save the rest
				arrpl = getClaimItems(claimItemDbAdapter.fetch(
					    "claimpk", claimPk,
					    "type", type,
					    "draft", "0",
					    "deletion", "0"));
				if (arrpl != null)
					arrplist.addAll(arrpl);
				
				// The claim-level list shows only top-level items, so rows with a parent claim
				// item pk (split children) are filtered out here. They are read through
				// getArrListOfSplitClaimItemsNonDelete or getSplitClaimItems instead.
				arrayListOfClaimItems = removeSplitItems(arrplist);
			}			
		}
		catch (SQLException e)
		{
			// The error is logged and not rethrown, so a failed query looks like an empty or null
			// result to the caller.
			ErrorLogger.log(e, "Claim item DB DAO get list of claim items SQL error");
		}
		finally
		{
			// Closes both the cursor and the database. This is safe only because the rows were
			// already copied into ClaimItemDbm objects above.
			close();
		}

		return arrayListOfClaimItems;
	}

	// Get a draft items (linked to a claim pk)
	public List<ClaimItemDbm> getDraftClaimItems(String claimPk, String type)
	{
		// Same rules as getClaimItems but fetches only rows with draft "1" and deletion "0". It
		// also returns null when there are none.
		List<ClaimItemDbm> arrayListOfClaimItems = null;

		try
		{
			open();

			if ((claimPk != null) && (type != null))
			{
				arrayListOfClaimItems = new ArrayList<ClaimItemDbm>();
				List<ClaimItemDbm> arrplist = new ArrayList<ClaimItemDbm>();
				List<ClaimItemDbm> arrpl;				

				// Save the draft items first
				arrpl = getClaimItems(claimItemDbAdapter.fetch(
				    "claimpk", claimPk,
				    "type", type,
				    "draft", "1",
				    "deletion", "0"));
				if (arrpl != null)
					arrplist.addAll(arrpl);				

				// Split children are dropped here too, so a draft claim item that is itself a
				// split child never appears in this list.
				arrayListOfClaimItems = removeSplitItems(arrplist);
			}
		}
		catch (SQLException e)
		{
			ErrorLogger.log(e, "Claim item DB DAO get list of draft claim items SQL error");
		}
		finally
		{
			close();
		}

		return arrayListOfClaimItems;
	}

	// Remove split items
	private List<ClaimItemDbm> removeSplitItems(List<ClaimItemDbm> arrayList)
	{
		// A null or empty input gives null, not an empty list. If the input has items but every
		// one has a parent claim item pk, the result is an empty list. For example, [A(parent
		// null), B(parent "7")] gives [A], and [B] alone gives [].
		List<ClaimItemDbm> arrayListResult = null;
		
		if ((arrayList != null) && (arrayList.size() > 0))
		{
			arrayListResult = new ArrayList<ClaimItemDbm>();
			
			for (ClaimItemDbm model : arrayList )
			{
				// Null entries are skipped as well. A null entry could come from getClaimItem
				// returning null for a row.
				if ((model != null) && (model.getParentClaimItemPk() == null))
					arrayListResult.add(model);
			}
		}
		
		return arrayListResult;
	}

	// Get array list of deleted items
	public List<ClaimItemDbm> getArrListOfDeletedClaimItems(String claimPk, String type)
	{
		// Fetches rows with deletion "1" for the claim and type whatever their draft flag, keeping
		// only top-level items.
		List<ClaimItemDbm> arrayListOfClaimItems = null;

		try
		{
			open();

			if ((claimPk != null) && (type != null))
			{
				arrayListOfClaimItems = new ArrayList<ClaimItemDbm>();
				List<ClaimItemDbm> arrplist = new ArrayList<ClaimItemDbm>();
				List<ClaimItemDbm> arrpl;
				
				// No draft filter is passed here, so one query returns deleted drafts and deleted
				// submitted items together, in the adapter's order.
				arrpl = getClaimItems(claimItemDbAdapter.fetch(
				    "claimpk", claimPk,
				    "type", type,
				    "deletion", "1"));
				if (arrpl != null)
					arrplist.addAll(arrpl);
				
				arrayListOfClaimItems = removeSplitItems(arrplist);
			}
		}
		catch (SQLException e)
		{
			ErrorLogger.log(e, "Claim item DB DAO get list of deleted claim items SQL error");
		}
		finally
		{
			close();
		}

		return arrayListOfClaimItems;
	}

	// Get array list of split claim items (linked to the parent claim item pk) except deleted items
	public List<ClaimItemDbm> getArrListOfSplitClaimItemsNonDelete(String parentClaimItemPk, String type)
	{
		// Returns the children of one parent claim item, with drafts first and then non-drafts,
		// both with deletion "0". Unlike the claim-level lists, it keeps an empty list as empty
		// rather than turning it into null.
		List<ClaimItemDbm> arrayListOfClaimItems = null;

		try
		{
			open();

			if ((parentClaimItemPk != null) && (type != null))
			{
				// The list is created before the fetches, so non-null inputs with no matching rows
				// give [] rather than null.
				arrayListOfClaimItems = new ArrayList<ClaimItemDbm>();
				List<ClaimItemDbm> arrpl;

				// Save the draft items first
				arrpl = getClaimItems(claimItemDbAdapter.fetch(
				    "parentclaimitempk", parentClaimItemPk,
				    "type", type,
				    "draft", "1",
				    "deletion", "0"));
				if (arrpl != null)
					arrayListOfClaimItems.addAll(arrpl);

				// Save the rest
				arrpl = getClaimItems(claimItemDbAdapter.fetch(
					    "parentclaimitempk", parentClaimItemPk,
					    "type", type,
					    "draft", "0",
					    "deletion", "0"));
				// removeSplitItems is not applied: every row here is matched by parentclaimitempk,
				// so filtering would drop them all.
				if (arrpl != null)
					arrayListOfClaimItems.addAll(arrpl);
			}
		}
		catch (SQLException e)
		{
			ErrorLogger.log(e, "Claim item DB DAO get list of non-deleted split claim items SQL error");
		}
		finally
		{
			close();
		}

		return arrayListOfClaimItems;
	}

	// Get array list of split claim items (linked to the parent claim item pk)
	public List<ClaimItemDbm> getSplitClaimItems(String parentClaimItemPk, String type)
	{
		// Fetches every child of the parent regardless of its draft or deletion flag, in the
		// adapter's order. It returns [] when none match and null only for null inputs.
		List<ClaimItemDbm> arrayListOfClaimItems = null;

		try
		{
			open();

			if ((parentClaimItemPk != null) && (type != null))
			{
				arrayListOfClaimItems = new ArrayList<ClaimItemDbm>();
				List<ClaimItemDbm> arrpl;				

				// With only two filter pairs, deleted children are included, unlike
				// getArrListOfSplitClaimItemsNonDelete.
				arrpl = getClaimItems(claimItemDbAdapter.fetch(
				    "parentclaimitempk", parentClaimItemPk,
				    "type", type));
				if (arrpl != null)
					arrayListOfClaimItems.addAll(arrpl);
			}
		}
		catch (SQLException e)
		{
			ErrorLogger.log(e, "Claim item DB DAO get list of split claim items SQL error");
		}
		finally
		{
			close();
		}

		return arrayListOfClaimItems;
	}

	// Get array list of claim items from cursor
	private List<ClaimItemDbm> getClaimItems(Cursor claimItemsCursor)
	{
		// Returns null for a null cursor or after an SQLException, an empty list for a cursor with
		// no rows, and otherwise one model per row in cursor order.
		List<ClaimItemDbm> arrListOfClaimItems = null;
		// Closes the cursor left by an earlier fetch before it is replaced, unless it is the same
		// object passed in, so the field never loses track of an open cursor.
		if ((cursorClaimItem != null) && (cursorClaimItem != claimItemsCursor))
			cursorClaimItem.close();
		// Stored in the field so that the caller's close() in its finally block closes this cursor
		// as well.
		cursorClaimItem = claimItemsCursor;

		if (cursorClaimItem != null)
		{
			arrListOfClaimItems = new ArrayList<ClaimItemDbm>();

			try
			{
				// On an empty cursor moveToFirst fails and isAfterLast is true, so the loop below
				// never runs and the result stays [].
				cursorClaimItem.moveToFirst();

				// getClaimItem reads only the current row here: its moveToFirst fires only when
				// the count is 1, which is already the first row, so the position set by this loop
				// is kept.
				while (!cursorClaimItem.isAfterLast())
				{
					arrListOfClaimItems.add(getClaimItem(cursorClaimItem));
					cursorClaimItem.moveToNext();
				}
			}
			catch (SQLException e)
			{
				// Any rows already read are discarded and null is returned, so callers never see a
				// partly filled list.
				ErrorLogger.log(e, "Claim item DB DAO get array list of claim items SQL error");
				arrListOfClaimItems = null;
			}
		}

		return arrListOfClaimItems;
	}

	// Get a claim item
	public ClaimItemDbm getAClaimItem(String rowId)
	{
		// Returns null for a null rowId, for no matching row, or after a logged SQLException.
		ClaimItemDbm claimItemModel = null;

		if (rowId != null)
		{
			try
			{
				open();
				// Assigned directly rather than through getClaimItems(Cursor); close() in the
				// finally block is what releases it.
				cursorClaimItem = claimItemDbAdapter.fetch(rowId);

				// No moveToFirst here: getClaimItem positions the cursor itself only when exactly
				// one row matched.
				if ((cursorClaimItem != null) && (cursorClaimItem.getCount() > 0))
					claimItemModel = getClaimItem(cursorClaimItem);
			}
			catch (SQLException e)
			{
				ErrorLogger.log(e, "Claim item DB DAO get a claim item SQL error");
			}
			finally
			{
				close();
			}
		}

		return claimItemModel;
	}

	// Get a claim item by Claim item Id
	public ClaimItemDbm getAClaimItemByClaimItemId(String claimItemId)
	{
		// Looks up by the si_claimitemid column rather than by the local row id; it returns null
		// for a null id or no match.
		ClaimItemDbm claimItemModel = null;

		if (claimItemId != null)
		{
			try
			{
				open();
				// If several rows share the id, getClaimItem does not move to the first row,
				// because its moveToFirst fires only when the count is 1.
				cursorClaimItem = claimItemDbAdapter.fetch("si_claimitemid", claimItemId);

				if ((cursorClaimItem != null) && (cursorClaimItem.getCount() > 0))
					claimItemModel = getClaimItem(cursorClaimItem);
			}
			catch (SQLException e)
			{
				ErrorLogger.log(e, "Claim item DB DAO get a claim item by ID SQL error");
			}
			finally
			{
				close();
			}
		}

		return claimItemModel;
	}

	// Get a claim item by another column (column <> rowid)
	public ClaimItemDbm getAClaimItem(String column, String columnValue)
	{
		// Generic single-column lookup; any column the adapter accepts can be passed, and only the
		// first matching row is mapped.
		ClaimItemDbm claimItemModel = null;

		if ((column != null) && (columnValue != null))
		{
			try
			{
				open();
				cursorClaimItem = claimItemDbAdapter.fetch(column, columnValue);

				// Unlike the row id lookups, this explicitly moves to the first row, so results
				// with more than one row still map their first row.
				if ((cursorClaimItem != null) && (cursorClaimItem.getCount() > 0) && cursorClaimItem.moveToFirst())
					claimItemModel = getClaimItem(cursorClaimItem);
			}
			catch (SQLException e)
			{
				ErrorLogger.log(e, "Claim item DB DAO get a claim item from cursor SQL error");
			}
			finally
			{
				close();
			}
		}

		return claimItemModel;
	}

	// Get a claim item by two columns (columns <> rowid)
	public ClaimItemDbm getAClaimItem(String column, String columnValue, String type)
	{
		// Same as the two-argument lookup with an extra "type" filter, returning the first row
		// that matches both.
		ClaimItemDbm claimItemModel = null;

		if ((column != null) && (columnValue != null) && (type != null))
		{			
			try
			{
				open();
				// The third argument is always paired with the "type" column, so the caller only
				// chooses the first column.
				cursorClaimItem = claimItemDbAdapter.fetch(column, columnValue, "type", type);
				
				if ((cursorClaimItem != null) && (cursorClaimItem.getCount() > 0) && cursorClaimItem.moveToFirst())
					claimItemModel = getClaimItem(cursorClaimItem);
			}
			catch (SQLException e)
			{
				ErrorLogger.log(e, "Claim item DB DAO get a claim item from cursor SQL error (1)");
			}
			finally
			{
				close();
			}
		}

		return claimItemModel;
	}

	// Check if some claim items have receipts
	public boolean claimHasAttachmentAtClaimItems(ClaimDbm claim)
	{
		// It calls the adapter directly without open() or close(), unlike the other queries. A
		// null claim throws NullPointerException at getRowId().
		return claimItemDbAdapter.hasItemWithReceipts(claim.getRowId());
	}

	// Get a claim item from cursor
	private ClaimItemDbm getClaimItem(Cursor cursorClaimItem)
	{
		// Maps the cursor's current row into a new model, setting a field only when its column is
		// not null so the model's defaults stay for null columns. It returns null for a null or
		// empty cursor.
		ClaimItemDbm claimItem = null;

		if (cursorClaimItem != null)
		{
			try
			{
				if (cursorClaimItem.getCount() > 0)
				{
					// Positions a one-row cursor from a plain fetch. With more rows the caller
					// must have placed the cursor already, as getClaimItems(Cursor) and the column
					// lookups do.
					if (cursorClaimItem.getCount() == 1)
						cursorClaimItem.moveToFirst();

					// Created before any column is read, so if a later read throws, the catch
					// below logs it and the partly filled model is still returned.
					claimItem = new ClaimItemDbm();

					if (!isCursorValueNull(cursorClaimItem, "_id"))
						claimItem.setRowId(getCursorStringValue(cursorClaimItem, "_id"));

					if (!isCursorValueNull(cursorClaimItem, "claimpk"))
						claimItem.setClaimPk(getCursorStringValue(cursorClaimItem, "claimpk"));

					if (!isCursorValueNull(cursorClaimItem, "expensedate"))
						claimItem.setExpenseDate(getCursorStringValue(cursorClaimItem, "expensedate"));

					if (!isCursorValueNull(cursorClaimItem, "categoryid"))
						claimItem.setCategoryId(getCursorStringValue(cursorClaimItem, "categoryid"));

					if (!isCursorValueNull(cursorClaimItem, "categoryname"))
						claimItem.setCategoryName(getCursorStringValue(cursorClaimItem, "categoryname"));

					if (!isCursorValueNull(cursorClaimItem, "amount"))
					{
						// Amounts are normalised through roundToTwoDigits. When it returns null,
						// the raw stored string is kept so the value is not lost.
						String roundedDouble = roundToTwoDigits(getCursorStringValue(
						    cursorClaimItem, "amount"));
						
						if (roundedDouble != null)
							claimItem.setAmount(roundedDouble);
						else
							claimItem.setAmount(getCursorStringValue(cursorClaimItem,
						    "amount"));
					}						

					if (!isCursorValueNull(cursorClaimItem,
					    "mileageunits"))
						claimItem.setMileageUnits(getCursorStringValue(cursorClaimItem,
						    "mileageunits"));

					if (!isCursorValueNull(cursorClaimItem,
					    "bingmileageunits"))
						claimItem.setBingMileageUnits(getCursorStringValue(cursorClaimItem,
						    "bingmileageunits"));

					if (!isCursorValueNull(cursorClaimItem,
					    "noofspentunits"))
						claimItem.setNoOfSpentUnits(getCursorStringValue(cursorClaimItem,
						    "noofspentunits"));

					if (!isCursorValueNull(cursorClaimItem,
					    "currencyid"))
						claimItem.setCurrencyId(getCursorStringValue(cursorClaimItem,
						    "currencyid"));

					if (!isCursorValueNull(cursorClaimItem,
					    "currencyname"))
						claimItem.setCurrencyName(getCursorStringValue(cursorClaimItem,
						    "currencyname"));

					if (!isCursorValueNull(cursorClaimItem,
					    "description"))
						claimItem.setDescription(getCursorStringValue(cursorClaimItem,
						    "description"));

					if (!isCursorValueNull(cursorClaimItem, "clientid"))
						claimItem.setClientId(getCursorStringValue(cursorClaimItem,
						    "clientid"));

					if (!isCursorValueNull(cursorClaimItem,
					    "clientname"))
						claimItem.setClientName(getCursorStringValue(cursorClaimItem,
						    "clientname"));

					if (!isCursorValueNull(cursorClaimItem,
					    "subclientid"))
						claimItem.setSubclientId(getCursorStringValue(cursorClaimItem,
						    "subclientid"));

					if (!isCursorValueNull(cursorClaimItem,
					    "subclientname"))
						claimItem.setSubClientName(getCursorStringValue(cursorClaimItem,
						    "subclientname"));

					if (!isCursorValueNull(cursorClaimItem,
					    "vendorid"))
						claimItem.setVendorId(getCursorStringValue(cursorClaimItem,
						    "vendorid"));

					if (!isCursorValueNull(cursorClaimItem,
					    "vendorname"))
						claimItem.setVendorName(getCursorStringValue(cursorClaimItem,
						    "vendorname"));

					if (!isCursorValueNull(cursorClaimItem,
					    "subvendorid"))
						claimItem.setSubVendorId(getCursorStringValue(cursorClaimItem,
						    "subvendorid"));

					if (!isCursorValueNull(cursorClaimItem,
					    "subvendorname"))
						claimItem.setSubVendorName(getCursorStringValue(cursorClaimItem,
						    "subvendorname"));

					if (!isCursorValueNull(cursorClaimItem,
					    "receipts"))
						claimItem.setReceipts(getCursorStringValue(cursorClaimItem,
						    "receipts"));

					if (!isCursorValueNull(cursorClaimItem,
					    "tripmasterpk"))
						claimItem.setTripMasterPk(getCursorStringValue(cursorClaimItem,
						    "tripmasterpk"));

					if (!isCursorValueNull(cursorClaimItem, "type"))
						claimItem.setType(getCursorStringValue(cursorClaimItem,
						    "type"));

					if (!isCursorValueNull(cursorClaimItem,
					    "isdatauploaded"))
						claimItem.setIsDataUploaded(getCursorStringValue(cursorClaimItem,
						    "isdatauploaded"));

					if (!isCursorValueNull(cursorClaimItem,
					    "isreceiptuploaded"))
						claimItem.setIsReceiptUploaded(getCursorStringValue(cursorClaimItem,
						    "isreceiptuploaded"));

					if (!isCursorValueNull(cursorClaimItem,
					    "receiptdirectory"))
						claimItem.setReceiptDirectory(getCursorStringValue(cursorClaimItem,
						    "receiptdirectory"));

					if (!isCursorValueNull(cursorClaimItem,
					    "hasattachment"))
					{
						// Only the text "true", in any letter case, gives true; any other stored
						// text gives false. This matches the "true"/"false" strings
						// manipulateClaimItem writes.
						boolean value = (getCursorStringValue(cursorClaimItem, "hasattachment").equalsIgnoreCase("true")) ? true : false;
						claimItem.setHasAttachment(value);
					}
					
					if (!isCursorValueNull(cursorClaimItem,
					    "firstReceiptAdded"))
					{
						// Any stored value other than the string "0" counts as true, so "1" and
						// "true" both give true.
						claimItem.setFirstReceiptAdded(!getCursorStringValue(cursorClaimItem, "firstReceiptAdded").equals("0"));
					}

					if (!isCursorValueNull(cursorClaimItem,
					    "si_claimitemid"))
						claimItem.setClaimItemId(getCursorStringValue(cursorClaimItem,
						    "si_claimitemid"));

					if (!isCursorValueNull(cursorClaimItem,
					    "datemodified"))
						claimItem.setDateModified(getCursorStringValue(cursorClaimItem,
						    "datemodified"));

					if (!isCursorValueNull(cursorClaimItem,
					    "draft"))
						claimItem.setDraft(getCursorStringValue(cursorClaimItem,
						    "draft"));
					
					if (!isCursorValueNull(cursorClaimItem,
						    "vatrate"))
							claimItem.setVatRate(getCursorStringValue(cursorClaimItem,
							    "vatrate"));
					
					if (!isCursorValueNull(cursorClaimItem,
						    "vatamount"))
					{
						String roundedDouble = roundToTwoDigits(getCursorStringValue(
							    cursorClaimItem, "vatamount"));
						if (roundedDouble != null)
							claimItem.setVatAmount(roundedDouble);
						else
							claimItem.setVatAmount(getCursorStringValue(cursorClaimItem,
							        "vatamount"));
					}							
					
					if (!isCursorValueNull(cursorClaimItem,
						    "vatrateid"))
							claimItem.setVatRateId(getCursorStringValue(cursorClaimItem,
									"vatrateid"));
					
					if (!isCursorValueNull(cursorClaimItem, "vatratename"))
						claimItem.setVatRateName(getCursorStringValue(cursorClaimItem, "vatratename"));					
					
					if (!isCursorValueNull(cursorClaimItem,
						    "fxrate"))
							claimItem.setFxRate(getCursorStringValue(cursorClaimItem,
							    "fxrate"));
					
					if (!isCursorValueNull(cursorClaimItem,
						    "countryid"))
							claimItem.setCountryId(getCursorStringValue(cursorClaimItem,
							    "countryid"));
					
					if (!isCursorValueNull(cursorClaimItem,
							    "countryname"))
								claimItem.setCountryName(getCursorStringValue(cursorClaimItem,
								    "countryname"));			
						
					if (!isCursorValueNull(cursorClaimItem,
							    "deletion"))
								claimItem.setDeletion(getCursorStringValue(cursorClaimItem,
								    "deletion"));
					
					if (!isCursorValueNull(cursorClaimItem,
						    "limitexceed"))
							claimItem.setLimitExceed(getCursorStringValue(cursorClaimItem,
							    "limitexceed"));
					
					if (!isCursorValueNull(cursorClaimItem,
						    "split"))
							claimItem.setSplit(getCursorStringValue(cursorClaimItem,
									"split"));
					
					if (!isCursorValueNull(cursorClaimItem,
						    "splititemnumber"))
							claimItem.setSplitItemNumber(getCursorStringValue(cursorClaimItem,
							    "splititemnumber"));
					
					if (!isCursorValueNull(cursorClaimItem,
						    "parentclaimitemid"))
						claimItem.setParentClaimItemId(getCursorStringValue(cursorClaimItem,
						    "parentclaimitemid"));
					
					if (!isCursorValueNull(cursorClaimItem,
						    "parentclaimitempk"))
							claimItem.setParentClaimItemPk(getCursorStringValue(cursorClaimItem,
							    "parentclaimitempk"));
					
					if (!isCursorValueNull(cursorClaimItem,
						    "approverid"))
							claimItem.setApproverId(getCursorStringValue(cursorClaimItem,
							    "approverid"));
						
					if (!isCursorValueNull(cursorClaimItem,
							    "approvername"))
								claimItem.setApproverName(getCursorStringValue(cursorClaimItem,
								    "approvername"));
					
					if (!isCursorValueNull(cursorClaimItem,
						    "accountsclerkid"))
							claimItem.setAccountsClerkId(getCursorStringValue(cursorClaimItem,
							    "accountsclerkid"));
							
					if (!isCursorValueNull(cursorClaimItem,
								    "accountsclerkname"))
									claimItem.setAccountsClerkName(getCursorStringValue(cursorClaimItem,
									    "accountsclerkname"));	
					
					if (!isCursorValueNull(cursorClaimItem,
							    "clientapprovalenabled"))
								claimItem.setClientApprovalEnabled(getCursorStringValue(cursorClaimItem,
								    "clientapprovalenabled"));
					
					if (!isCursorValueNull(cursorClaimItem,
								"mileagerateid"))
										claimItem.setMileagerateid(getCursorStringValue(cursorClaimItem,
										    "mileagerateid"));
					
					if (!isCursorValueNull(cursorClaimItem,
							"mileageratename"))
									claimItem.setMileageratename(getCursorStringValue(cursorClaimItem,
									    "mileageratename"));
					
					if (!isCursorValueNull(cursorClaimItem,
							"mileageratedurationid"))
									claimItem.setMileageratedurationid(getCursorStringValue(cursorClaimItem,
									    "mileageratedurationid"));
					
					if (!isCursorValueNull(cursorClaimItem,
							"mileageuirate"))
									claimItem.setMileageuirate(getCursorStringValue(cursorClaimItem,
									    "mileageuirate"));
					
					if (!isCursorValueNull(cursorClaimItem,
							"mileageuirateVatable"))
									claimItem.setMileageuiratevatable(getCursorStringValue(cursorClaimItem,
									    "mileageuirateVatable"));
					
					if (!isCursorValueNull(cursorClaimItem,
							"source"))
									claimItem.setSource(getCursorStringValue(cursorClaimItem,
									    "source"));
					
					if (!isCursorValueNull(cursorClaimItem,
							"extraDetail"))
									claimItem.setExtraDetail(getCursorStringValue(cursorClaimItem,
									    "extraDetail"));
					
					if (!isCursorValueNull(cursorClaimItem,
							"additionalDescription"))
									claimItem.setAdditionalDescription(getCursorStringValue(cursorClaimItem,
									    "additionalDescription"));
					
					if (!isCursorValueNull(cursorClaimItem,
							"travelfrom"))
									claimItem.setTravelFrom(getCursorStringValue(cursorClaimItem,
									    "travelfrom"));
					
					if (!isCursorValueNull(cursorClaimItem,
							"travelto"))
									claimItem.setTravelTo(getCursorStringValue(cursorClaimItem,
									    "travelto"));
					
					if (!isCursorValueNull(cursorClaimItem,
							"travelvia"))
									claimItem.setTravelVia(getCursorStringValue(cursorClaimItem,
									    "travelvia"));
					
					if (!isCursorValueNull(cursorClaimItem,
							"travelDetails"))
									claimItem.setTravelDetails(getCursorStringValue(cursorClaimItem,
									    "travelDetails"));
					
					if (!isCursorValueNull(cursorClaimItem,
							"travelreturn"))
									claimItem.setTravelReturn(getCursorStringValue(cursorClaimItem,
									    "travelreturn"));
					
					if (!isCursorValueNull(cursorClaimItem,
							"distanceChanged"))
						claimItem.setDistanceChanged(getCursorStringValue(cursorClaimItem,
								"distanceChanged"));
					
					if (!isCursorValueNull(cursorClaimItem,
							"actualDistance"))
						claimItem.setActualDistance(getCursorStringValue(cursorClaimItem,
								"actualDistance"));
					
					if (!isCursorValueNull(cursorClaimItem,
						    "perdiemUnits"))
							claimItem.setPerDiemUnits(getCursorStringValue(cursorClaimItem,
									"perdiemUnits"));
					
					if (!isCursorValueNull(cursorClaimItem,
						    "perdiemRate"))
							claimItem.setPerDiemRate(getCursorStringValue(cursorClaimItem,
									"perdiemRate"));
					
					if (!isCursorValueNull(cursorClaimItem,
						    "perdiemCode"))
							claimItem.setPerDiemCode(getCursorStringValue(cursorClaimItem,
									"perdiemCode"));
					
					if (!isCursorValueNull(cursorClaimItem,
						    "perdiemId"))
							claimItem.setPerDiemId(getCursorStringValue(cursorClaimItem,
									"perdiemId"));
					
					if (!isCursorValueNull(cursorClaimItem,
						    "perdiemStartTime"))
							claimItem.setPerDiemStartTime(getCursorStringValue(cursorClaimItem,
							    "perdiemStartTime"));
					
					if (!isCursorValueNull(cursorClaimItem,
						    "perdiemEndTime"))
							claimItem.setPerDiemEndTime(getCursorStringValue(cursorClaimItem,
							    "perdiemEndTime"));
					
					// These four columns are read as ints through getCursorIntValue and tested
					// with the cursor's own isNull on the column index, rather than through
					// isCursorValueNull.
					if (!cursorClaimItem.isNull(cursorClaimItem.getColumnIndex("perdiemBreakfast")))
							claimItem.setPerDiemBreakfast(getCursorIntValue(cursorClaimItem,
							    "perdiemBreakfast"));
					
					if (!cursorClaimItem.isNull(cursorClaimItem.getColumnIndex("perdiemLunch")))
						claimItem.setPerDiemLunch(getCursorIntValue(cursorClaimItem,
						    "perdiemLunch"));
					
					if (!cursorClaimItem.isNull(cursorClaimItem.getColumnIndex("perdiemDinner")))
							claimItem.setPerDiemDinner(getCursorIntValue(cursorClaimItem,
							    "perdiemDinner"));
					
					if (!cursorClaimItem.isNull(cursorClaimItem.getColumnIndex("perdiemVersion")))
							claimItem.setPerDiemVersion(getCursorIntValue(cursorClaimItem,
							    "perdiemVersion"));

					// Same rule as firstReceiptAdded: any value other than "0" gives true, for
					// invalidClient and for privateMileage below.
					if (!isCursorValueNull(cursorClaimItem, "invalidClient"))
						claimItem.setInvalidClient(!getCursorStringValue(cursorClaimItem, "invalidClient").equals("0"));

					if (!isCursorValueNull(cursorClaimItem, "privateMileage"))
						claimItem.setPrivateMileage(!getCursorStringValue(cursorClaimItem, "privateMileage").equals("0"));

					if (!isCursorValueNull(cursorClaimItem, "carbonEmission"))
						claimItem.setCarbonEmission(getCursorStringValue(cursorClaimItem, "carbonEmission"));

					if (!isCursorValueNull(cursorClaimItem, "airDistance"))
						claimItem.setAirDistance(getCursorStringValue(cursorClaimItem, "airDistance"));

					if (!isCursorValueNull(cursorClaimItem, "vehiculeSizeAndFuel"))
						claimItem.setVehicleSizeandFuel(getCursorStringValue(cursorClaimItem, "vehiculeSizeAndFuel"));

					// itemNumber, offsetMiles and co2DatasetYear are read with the cursor's typed
					// getters (int, double, long) instead of as strings.
					if (!cursorClaimItem.isNull(cursorClaimItem.getColumnIndex("itemNumber")))
						claimItem.setItemNumber(cursorClaimItem.getInt(cursorClaimItem.getColumnIndex("itemNumber")));

					if (!isCursorValueNull(cursorClaimItem, "outOfPolicyDescription"))
						claimItem.setOutOfPolicyDescription(getCursorStringValue(cursorClaimItem, "outOfPolicyDescription"));

					if (!isCursorValueNull(cursorClaimItem, "receiptAvailable"))
						claimItem.setReceiptAvailable(getCursorStringValue(cursorClaimItem, "receiptAvailable"));

					if (!isCursorValueNull(cursorClaimItem, "offsetMiles"))
						claimItem.setOffsetMiles(cursorClaimItem.getDouble(cursorClaimItem.getColumnIndex("offsetMiles")));

					// The column stores the enum ordinal written by manipulateClaimItem, so
					// reordering OffsetMileageTypes constants would change the meaning of rows
					// already stored.
					if (!isCursorValueNull(cursorClaimItem, "offsetMileageType"))
					{
						int ord = cursorClaimItem.getInt(cursorClaimItem.getColumnIndex("offsetMileageType"));
						// An ordinal outside the enum's range is ignored and leaves the model's
						// own default. For example, a stored 5 with fewer than six constants sets
						// nothing.
						if (ord>=0 && ord<OffsetMileageTypes.values().length)
							claimItem.setOffsetMileageType(OffsetMileageTypes.values()[ord]);
					}
					else
					{
						// A null column maps to NO_OFFSET, so rows written before the column had a
						// value read back as having no offset.
						claimItem.setOffsetMileageType(OffsetMileageTypes.NO_OFFSET);
					}

					if (!isCursorValueNull(cursorClaimItem, "co2DatasetName"))
						claimItem.setCo2DatasetName(cursorClaimItem.getString(cursorClaimItem.getColumnIndex("co2DatasetName")));

					if (!isCursorValueNull(cursorClaimItem, "co2DatasetYear"))
						claimItem.setCo2DatasetYear(cursorClaimItem.getLong(cursorClaimItem.getColumnIndex("co2DatasetYear")));
				}
			}
			catch (Exception e)
			{
				// Catches every exception, including a missing column or a bad cursor position, so
				// one bad row yields a partial model instead of failing the whole list.
				ErrorLogger.log(e, "Claim item DB DAO get a claim item return ClaimItemDbm error");
			}
		}

		return claimItem;
	}

	// Insert, update, delete a claim item
	public long manipulateClaimItem(ClaimItemDbm claimModel, String rowId,
	    CrudOperation operation)
	{
		// Builds the column values and delegates to pickCRUDAction; it returns the new row id for
		// CREATE and 0 otherwise.
		ContentValues initialValues = null;			

		// A null model leaves the values null, which pickCRUDAction treats as nothing to create or
		// update. DELETE with a rowId still runs, so a delete needs no model.
		if (claimModel != null)
		{
			initialValues = new ContentValues();

			// Only non-null fields are put, so an UPDATE never clears a column through this path:
			// a null field leaves the stored value unchanged.
			if (claimModel.getClaimPk() != null)
				initialValues.put("claimpk", claimModel.getClaimPk());

			if (claimModel.getExpenseDate() != null)
				initialValues.put("expensedate", claimModel.getExpenseDate());

			if (claimModel.getCategoryId() != null)
				initialValues.put("categoryid", claimModel.getCategoryId());

			if (claimModel.getCategoryName() != null)
				initialValues.put("categoryname", claimModel.getCategoryName());

			if (claimModel.getDescription() != null)
				initialValues.put("description", claimModel.getDescription());

			if (claimModel.getAmount() != null)
			{
				// The amount is written through TruncateToDecimalPlaces but read back through
				// roundToTwoDigits in getClaimItem. If the helper returns null, the raw string is
				// stored.
				String roundedDouble = TruncateToDecimalPlaces(claimModel.getAmount());
				if (roundedDouble != null)
					initialValues.put("amount", roundedDouble);
				else
					initialValues.put("amount", claimModel.getAmount());
			}
			
			if (claimModel.getMileageUnits() != null)
				initialValues.put("mileageunits", claimModel.getMileageUnits());
			
			if (claimModel.getBingMileageUnits() != null)
				initialValues.put("bingmileageunits", claimModel.getBingMileageUnits());
			
			if (claimModel.getNoOfSpentUnits() != null)
				initialValues.put("noofspentunits", claimModel.getNoOfSpentUnits());
			
			if (claimModel.getCurrencyId() != null)
				initialValues.put("currencyid", claimModel.getCurrencyId());
			
			if (claimModel.getCurrencyName() != null)
				initialValues.put("currencyname", claimModel.getCurrencyName());
			
			if (claimModel.getDescription() != null)
				initialValues.put("description", claimModel.getDescription());
			
			if (claimModel.getClientId() != null)
				initialValues.put("clientid", claimModel.getClientId());
			
			if (claimModel.getClientName() != null)
				initialValues.put("clientname", claimModel.getClientName());
			
			if (claimModel.getSubclientId() != null)
				initialValues.put("subclientid", claimModel.getSubclientId());
			
			if (claimModel.getSubClientName() != null)
				initialValues.put("subclientname", claimModel.getSubClientName());
			
			if (claimModel.getVendorId() != null)
				initialValues.put("vendorid", claimModel.getVendorId());
			
			if (claimModel.getVendorName() != null)
				initialValues.put("vendorname", claimModel.getVendorName());
			
			if (claimModel.getSubVendorId() != null)
				initialValues.put("subvendorid", claimModel.getSubVendorId());
			
			if (claimModel.getSubVendorName() != null)
				initialValues.put("subvendorname", claimModel.getSubVendorName());
			
			if (claimModel.getReceipts() != null)
				initialValues.put("receipts", claimModel.getReceipts());
			
			if (claimModel.getTripMasterPk() != null)
				initialValues.put("tripmasterpk", claimModel.getTripMasterPk());
			
			if (claimModel.getType() != null)
				initialValues.put("type", claimModel.getType());
			
			if (claimModel.getIsDataUploaded() != null)
				initialValues.put("isdatauploaded", claimModel.getIsDataUploaded());
			
			if (claimModel.getIsReceiptUploaded() != null)
				initialValues.put("isreceiptuploaded", claimModel.getIsReceiptUploaded());
			
			if (claimModel.getReceiptDirectory() != null)
				initialValues.put("receiptdirectory", claimModel.getReceiptDirectory());
			
			if (claimModel.getHasAttachment() != null)
			{
				// Written as the text "true" or "false", which is the form getClaimItem parses
				// back.
				String has_attachment = (claimModel.getHasAttachment()) ? "true" : "false";
				initialValues.put("hasattachment", has_attachment);
			}
			
			if (claimModel.getClaimItemId() != null)
				initialValues.put("si_claimitemid", claimModel.getClaimItemId());
			
			if (claimModel.getDateModified() != null)
				initialValues.put("datemodified", claimModel.getDateModified());
			
			if (claimModel.getDraft() != null)
				initialValues.put("draft", claimModel.getDraft());
			
			// In the vat rate name branch below, a blank name with vatrate "20" stores vatratename
			// "20%"; with both the name and the rate null, the column is not written.
			if (claimModel.getVatRate() != null)
				initialValues.put("vatrate", claimModel.getVatRate());
			
			// Save the vat rate name first, if not set, then save the vat rate name in compatible way
			if ((claimModel.getVatRateName() != null) && (!claimModel.getVatRateName().isEmpty()))
				initialValues.put("vatratename", claimModel.getVatRateName());
			else if (claimModel.getVatRate() != null)
				initialValues.put("vatratename", claimModel.getVatRate() + "%");
			
			if (claimModel.getVatAmount() != null)
			{
				// The VAT amount uses roundToTwoDigits on write as well as on read, and falls back
				// to the raw string when rounding gives null.
				String roundedDouble = roundToTwoDigits(claimModel.getVatAmount());
				if (roundedDouble != null)
					initialValues.put("vatamount", roundedDouble);
				else
					initialValues.put("vatamount", claimModel.getVatAmount());
			}
			
			if (claimModel.getVatRateId() != null)
				initialValues.put("vatrateid", claimModel.getVatRateId());
			
			if (claimModel.getFxRate() != null)
				initialValues.put("fxrate", claimModel.getFxRate());
			
			if (claimModel.getCountryId() != null)
				initialValues.put("countryid", claimModel.getCountryId());
			
			if (claimModel.getCountryName() != null)
				initialValues.put("countryname", claimModel.getCountryName());
			
			if (claimModel.getDeletion() != null)
				initialValues.put("deletion", claimModel.getDeletion());
			
			if (claimModel.getLimitExceed() != null)
				initialValues.put("limitexceed", claimModel.getLimitExceed());
			
			if (claimModel.getSplit() != null)
				initialValues.put("split", claimModel.getSplit());
			
			if (claimModel.getSplitItemNumber() != null)
				initialValues.put("splititemnumber", claimModel.getSplitItemNumber());
			
			if (claimModel.getParentClaimItemId() != null)
				initialValues.put("parentclaimitemid", claimModel.getParentClaimItemId());
			
			if (claimModel.getParentClaimItemPk() != null)
				initialValues.put("parentclaimitempk", claimModel.getParentClaimItemPk());
			
			if (claimModel.getNoOfSpentUnits() != null)
				initialValues.put("noofspentunits", claimModel.getNoOfSpentUnits());
			
			if (claimModel.getApproverId() != null)
				initialValues.put("approverid", claimModel.getApproverId());
			
			if (claimModel.getApproverName() != null)
				initialValues.put("approvername", claimModel.getApproverName());
			
			if (claimModel.getAccountsClerkId() != null)
				initialValues.put("accountsclerkid", claimModel.getAccountsClerkId());
			
			if (claimModel.getAccountsClerkName() != null)
				initialValues.put("accountsclerkname", claimModel.getAccountsClerkName());
			
			if (claimModel.getClientApprovalEnabled() != null)
				initialValues.put("clientapprovalenabled", claimModel.getClientApprovalEnabled());
			
			if (claimModel.getMileagerateid() != null)
				initialValues.put("mileagerateid", claimModel.getMileagerateid());
			
			if (claimModel.getMileageratename() != null)
				initialValues.put("mileageratename", claimModel.getMileageratename());
			
			if (claimModel.getMileageratedurationid() != null)
				initialValues.put("mileageratedurationid", claimModel.getMileageratedurationid());
			
			if (claimModel.getMileageuirate() != null)
				initialValues.put("mileageuirate", claimModel.getMileageuirate());
			
			if (claimModel.getMileageuiratevatable() != null)
				initialValues.put("mileageuirateVatable", claimModel.getMileageuiratevatable());
			
			if (claimModel.getSource() != null)
				initialValues.put("source", claimModel.getSource());
			
			if (claimModel.getExtraDetail() != null)
				initialValues.put("extraDetail", claimModel.getExtraDetail());
			
			if (claimModel.getAdditionalDescription() != null)
				initialValues.put("additionalDescription", claimModel.getAdditionalDescription());
			
			if (claimModel.getTravelFrom() != null)
				initialValues.put("travelfrom", claimModel.getTravelFrom());
			
			if (claimModel.getTravelTo() != null)
				initialValues.put("travelto", claimModel.getTravelTo());
			
			if (claimModel.getTravelVia() != null)
				initialValues.put("travelvia", claimModel.getTravelVia());
			
			if (claimModel.getTravelDetails() != null)
				initialValues.put("travelDetails", claimModel.getTravelDetails());
			
			if (claimModel.getTravelReturn() != null)
				initialValues.put("travelreturn", claimModel.getTravelReturn());
			
			if (claimModel.getDistanceChanged() != null)
				initialValues.put("distanceChanged", claimModel.getDistanceChanged());
			
			if (claimModel.getActualDistance() != null)
				initialValues.put("actualDistance", claimModel.getActualDistance());
			
			if (claimModel.getCarbonEmission() != null)
				initialValues.put("carbonEmission", claimModel.getCarbonEmission());
			
			if (claimModel.getAirDistance() != null)
				initialValues.put("airDistance", claimModel.getAirDistance());
			
			if (claimModel.getVehicleSizeandFuel() != null)
				initialValues.put("vehiculeSizeAndFuel", claimModel.getVehicleSizeandFuel());

			if (claimModel.getCo2DatasetName() != null)
				initialValues.put("co2DatasetName", claimModel.getCo2DatasetName());

			if (claimModel.getCo2DatasetYear() != null)
				initialValues.put("co2DatasetYear", claimModel.getCo2DatasetYear());
			
			if (claimModel.getPerDiemUnits() != null)
				initialValues.put("perdiemUnits", claimModel.getPerDiemUnits());
			
			if (claimModel.getPerDiemRate() != null)
				initialValues.put("perdiemRate", claimModel.getPerDiemRate());
			
			if (claimModel.getPerDiemCode() != null)
				initialValues.put("perdiemCode", claimModel.getPerDiemCode());
			
			if (claimModel.getPerDiemId() != null)
				initialValues.put("perdiemId", claimModel.getPerDiemId());
			
			if (claimModel.getPerDiemStartTime() != null)
				initialValues.put("perdiemStartTime", claimModel.getPerDiemStartTime());
			
			if (claimModel.getPerDiemEndTime() != null)
				initialValues.put("perdiemEndTime", claimModel.getPerDiemEndTime());
			
			if (claimModel.getPerDiemBreakfast() != null)
				initialValues.put("perdiemBreakfast", claimModel.getPerDiemBreakfast());
			
			if (claimModel.getPerDiemLunch() != null)
				initialValues.put("perdiemLunch", claimModel.getPerDiemLunch());
			
			if (claimModel.getPerDiemDinner() != null)
				initialValues.put("perdiemDinner", claimModel.getPerDiemDinner());
			
			if (claimModel.getPerDiemVersion() != null)
				initialValues.put("perdiemVersion", claimModel.getPerDiemVersion());

			if (claimModel.getItemNumber() != null)
				initialValues.put("itemNumber", claimModel.getItemNumber());

			if (claimModel.getOutOfPolicyDescription() != null)
				initialValues.put("outOfPolicyDescription", claimModel.getOutOfPolicyDescription());

			if (claimModel.getReceiptAvailable() != null)
				initialValues.put("receiptAvailable", claimModel.getReceiptAvailable());

			// Stored as the ordinal, which is the int that getClaimItem bounds-checks and maps
			// back through OffsetMileageTypes.values().
			if (claimModel.getOffsetMileageType() != null)
				initialValues.put("offsetMileageType", claimModel.getOffsetMileageType().ordinal());

			// Unlike the fields above, these four are put without a null check, so every CREATE
			// and UPDATE writes them even when nothing else changed.
			initialValues.put("offsetMiles", claimModel.getOffsetMiles());

			initialValues.put("firstReceiptAdded", claimModel.isFirstReceiptAdded());

			initialValues.put("invalidClient", claimModel.getInvalidClient());

			initialValues.put("privateMileage", claimModel.getPrivateMileage());
		}

		// Open and close happen inside pickCRUDAction, so building the values needs no database
		// access.
		return pickCRUDAction(initialValues, rowId, operation);
	}

	// Pick a CRUD action (create, update, delete)
	public long pickCRUDAction(ContentValues initialValues, String rowId,
	    CrudOperation operation)
	{
		// Stays 0 for UPDATE, DELETE, an unmatched operation or a caught failure; only a
		// successful CREATE replaces it with the adapter's returned id.
		long id = 0;

		try
		{
			open();
						
			// CREATE ignores rowId; UPDATE needs both rowId and values; DELETE needs only rowId.
			// Any other combination does nothing and returns 0.
			if ((operation == CrudOperation.CREATE) && (initialValues != null))
			{
				id = claimItemDbAdapter.create(initialValues);
			}
			else if ((operation == CrudOperation.UPDATE) && (rowId != null) && (initialValues != null))
			{
				// The adapter's update result is not kept, so the caller cannot tell from the
				// return value how many rows changed.
				claimItemDbAdapter.update(initialValues, rowId);
			}
			else if ((operation == CrudOperation.DELETE) && (rowId != null))
			{
				// Deletes by row id. A null model is enough here, since initialValues is not used.
				claimItemDbAdapter.delete(rowId);
			}
		}
		catch (NumberFormatException e)
		{
			// Number format errors are the only failures passed on to the caller after logging.
			ErrorLogger.log(e, "Claim item DB DAO pick CRUD action number format error");
			throw e;
		}
		catch (Exception e)
		{
			// Other exceptions are logged, rethrown into the inner catch and logged a second time,
			// so they never leave this method and the caller just gets id.
			ErrorLogger.log(e, "Claim item DB DAO pick CRUD action error");
			
			try
			{
				throw e;
			}
			catch (Exception e1)
			{
				ErrorLogger.log(e1, "Claim item DB DAO pick CRUD action exception error");
			}
		}
		finally
		{			
			// Runs after every path, including the rethrown NumberFormatException, so the database
			// is closed even then.
			close();
		}

		// A CREATE that threw returns 0, the same value as a successful UPDATE or DELETE.
		return id;
	}

	// Delete by where
	public void deleteByWhere(String where, String value)
	{
		// Removes every row where the given column equals the value; any failure is logged twice
		// and swallowed, as in pickCRUDAction.
		try
		{
			open();
			// Both arguments go straight to the adapter with no null check here, so a null where
			// or value is handled, or fails, in the adapter.
			claimItemDbAdapter.delete(where, value);
		}
		catch (Exception e)
		{
			// Swallowing the error means callers cannot tell whether the delete happened; they
			// would need to query again to check.
			ErrorLogger.log(e, "Claim item DB DAO delete by where error");
			try
			{
				throw e;
			}
			catch (Exception e1)
			{
				ErrorLogger.log(e1, "Claim item DB DAO delete by where exception error");
			}
		}
		finally
		{			
			close();
		}
	}

	/**
	 * Reopens only when needed, so calling it twice in a row opens the database once.
	 */
	public void open()
	{
		// The null check guards the adapter field; in normal use the constructor has already set
		// it.
		if (claimItemDbAdapter != null && !claimItemDbAdapter.isDbOpen())
			claimItemDbAdapter.open();
	}

	/**
	 * Called from every finally block. It ends the current query, so nothing may use a cursor or
	 * the database after it until open() runs again.
	 */
	public void close()
	{
		// The field is closed but not cleared, so the next getClaimItems(Cursor) call still sees
		// the old, closed cursor and compares against it.
		if (cursorClaimItem != null)
			cursorClaimItem.close();
		// Closing only an open database lets repeated close() calls run without touching the
		// adapter twice.
		if (claimItemDbAdapter != null && claimItemDbAdapter.isDbOpen())
			claimItemDbAdapter.close();
	}
}
