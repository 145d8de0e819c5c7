/*
 * Turns JSON responses about claims into model objects and applies them to the local cache and
 * database through ClaimCacheByStatusFilter, ClaimDao and ClaimDbDao. Most methods parse with
 * GsonParser and then check the response's result field. "OK" leads to caching or storage, "ERROR"
 * yields the first error message, and anything else gives null. An edited claim replaces the
 * stored one by delete-then-insert, unless the ids and modified timestamps match,
 * updateClaimInEdit reports no replacement and no item is flagged. Every public method logs a
 * failure through ErrorLogger and rethrows it unchanged.
 */
package com.tellatec.WebexpensesUI3.rewrite.parser;

import android.util.Log;

import com.tellatec.WebexpensesUI3.rewrite.cache.ClaimCache;
import com.tellatec.WebexpensesUI3.rewrite.cache.ClaimCacheByStatusFilter;
import com.tellatec.WebexpensesUI3.rewrite.dao.ClaimDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.ApproverModel;
import com.tellatec.WebexpensesUI3.rewrite.models.Claim;
import com.tellatec.WebexpensesUI3.rewrite.models.ClaimItem;
import com.tellatec.WebexpensesUI3.rewrite.models.ParseAndCache;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ApproverForm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ClaimsFetchReceiverWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.DateModelWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ReceiverWsm;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ClaimParser {
	
	/**
	 * Expects the stream to hold a top-level JSON array of claims. The HH:mm:ss log lines mark
	 * when parsing and caching start and end.
	 */
	public void parseAndCacheClaim(InputStream is) throws Exception {
		try {
			GsonParser p = new GsonParser();
			Log.d("Claim Parser","Claim before parsing "+new SimpleDateFormat("HH:mm:ss").format(new Date()));
			List<Claim> claim = p.gsonFromJsonArray(is, Claim.class);
			Log.d("Claim Parser","Claim after parsing "+new SimpleDateFormat("HH:mm:ss").format(new Date()));
			Log.d("Claim Parser","Claim before cache and store "+new SimpleDateFormat("HH:mm:ss").format(new Date()));
			// The new ClaimCache object is not kept; it is created only for what its constructor
			// does with this copied list.
			new ClaimCache(new ArrayList<>(claim));
			Log.d("Claim Parser","Claim after cache and store "+new SimpleDateFormat("HH:mm:ss").format(new Date()));
		} catch (Exception e) {
			ErrorLogger.log(e, "Claim parser parse and cache claim error");
			throw e;
		}
	}
	
	/**
	 * Returns "OK" only when the result is "OK" in any case and the result list is present, after
	 * passing that list and claimStatus to ClaimCacheByStatusFilter. Otherwise it returns null. A
	 * null stream makes gsonFromJson return null, so getResult throws, and the catch logs and
	 * rethrows the exception.
	 */
	public String parseAndCacheClaimByStatusFilter(InputStream is, String claimStatus) throws Exception {
		try {
			GsonParser p = new GsonParser();
			ClaimsFetchReceiverWsm claim = p.gsonFromJson(is, ClaimsFetchReceiverWsm.class);
			String parseAndCacheStatus = "ERROR";
			if (claim.getResult() != null && claim.getResult().equalsIgnoreCase("OK") 
					&& claim.getResultList() != null) {
				new ClaimCacheByStatusFilter(claim.getResultList(),claimStatus);
				parseAndCacheStatus = "OK";
			} else {
				parseAndCacheStatus = null;
			}
			return parseAndCacheStatus;
		} catch (Exception e) {
			ErrorLogger.log(e, "Claim parser parse and cache claim by status error");
			throw e;
		}
	}
	
	/**
	 * Returns the parsed claims without caching them. It returns null when the result is not "OK"
	 * or the list is absent, so callers must tell null apart from an empty list.
	 */
	public List<Claim> parseClaimsToApprove(InputStream is) throws Exception {
		try {
			GsonParser p = new GsonParser();
			ClaimsFetchReceiverWsm claim = p.gsonFromJson(is, ClaimsFetchReceiverWsm.class);
			List<Claim> claims = null;
			if (claim.getResult() != null && claim.getResult().equalsIgnoreCase("OK") 
					&& claim.getResultList() != null) {
				claims = claim.getResultList();
			} 
			return claims;
		} catch (Exception e) {
			ErrorLogger.log(e, "Claim parser parse claims to approve error");
			throw e;
		}
	}
	
	/**
	 * Each non-null model id is turned into a string and looked up among the local claims, and the
	 * claims found are deleted together for claimStatus. Returns "OK" whenever the form has at
	 * least one model, even if no claim matched, and null for a null or empty form. Example: with
	 * ids 12 and 15 and only 12 stored, one claim is deleted and the result is still "OK".
	 */
	public String ApproveparseAndCacheClaimByStatusFilter(InputStream is, ApproverForm approverForm, String claimStatus) throws Exception {
		try {
			String parseAndCacheStatus = null;
			if (approverForm != null && approverForm.getApproverModels() != null)
			{
				if (approverForm.getApproverModels().size() > 0)
				{
					List<ApproverModel> approverModels = approverForm.getApproverModels();
					ArrayList<ClaimDbm> approvedOrRejectedClaims = new ArrayList<ClaimDbm>();
					for (int i = 0; i < approverModels.size(); i++)
					{
						if (approverModels.get(i) != null)
						{
							if (approverModels.get(i).getId() != null && String.valueOf(approverModels.get(i).getId()) != null)
							{
								String approvedOrRejectedClaimRowId = String.valueOf(approverModels.get(i).getId());
								ClaimDbm claim = getClaim(approvedOrRejectedClaimRowId);
								if (claim != null)
								{
									approvedOrRejectedClaims.add(claim);
								}
							}
						}
					}
					// Called once with the whole batch; an empty batch does nothing in
					// deleteClaimsFromLocalDb.
					deleteClaimsFromLocalDb(approvedOrRejectedClaims,claimStatus);
					parseAndCacheStatus = "OK";
				}
			}
			return parseAndCacheStatus;
			
		} catch (Exception e) {
			ErrorLogger.log(e, "Claim parser approver parse and cache claim by status error");
			throw e;
		}
	}
	
	/**
	 * Returns the parsed response model as it is; the caller reads its result.
	 */
	public ReceiverWsm parseApproveOrRejectResponse(InputStream is) throws Exception {
		try {
			GsonParser p = new GsonParser();
			return p.gsonFromJson(is, ReceiverWsm.class);
		} catch (Exception e) {
			ErrorLogger.log(e, "Claim parser parse approve or reject response error");
			throw e;
		}
	}
	
	/**
	 * Touches the database only when the list holds at least one claim, so a null or empty list
	 * does nothing.
	 */
	private void deleteClaimsFromLocalDb(ArrayList<ClaimDbm> approvedOrRejectedClaims, String claimStatus)
	{
		if (approvedOrRejectedClaims != null)
		{
			if (approvedOrRejectedClaims.size() > 0)
			{
				ClaimCacheByStatusFilter claimCacheByStatusFilter = new ClaimCacheByStatusFilter();
				claimCacheByStatusFilter.deleteClaimsFromLocalDb(approvedOrRejectedClaims, claimStatus);
			}
		}
	}
	
	/**
	 * Returns whatever getAClaimByWhere gives for the si_claimid column, or null for a null id.
	 */
	private ClaimDbm getClaim(String claimId)
	{
		if (claimId != null)
		{
			ClaimDbDao claimDbDao = new ClaimDbDao();
			ClaimDbm claim = claimDbDao.getAClaimByWhere("si_claimid", claimId);
			return claim;
		}
		return null;
	}

	/**
	 * Takes an already parsed claim. "OK" runs filterEditClaim and returns "OK". "ERROR" returns
	 * the first ERROR message, or "" if there is none. A null claim, a null result or any other
	 * value returns null.
	 */
	public String parseAndCacheClaimEdit(Claim claim, String claimStatus, ClaimDbm previousClaim) throws Exception {
		String parseAndCacheStatus = null;
		try {
			if (claim != null && claim.getResult() != null && claim.getResult().equalsIgnoreCase("OK")) {
				filterEditClaim(claim, previousClaim, claimStatus);
				parseAndCacheStatus = "OK";
			} else {
				if (claim != null && claim.getResult() != null && claim.getResult().equalsIgnoreCase("ERROR")) {
					parseAndCacheStatus = getErrorMessage(claim.getMessages());
				} else {
					parseAndCacheStatus = null;
				}
			}
			return parseAndCacheStatus;
		} catch (Exception e) {
			ErrorLogger.log(e, "Claim parser parse and cache claim edit error");
			throw e;
		}
	}
	
	/**
	 * Parses a single ClaimItem. On "OK" it stores the item through insertClaimItem and returns a
	 * ParseAndCache holding the new row id and status "OK". On "ERROR" the status is the first
	 * error message and no row id is set. Otherwise, including a null stream, it returns null.
	 */
	public ParseAndCache parseAndCacheClaimItemEdit(InputStream is, String claimStatus, ClaimItemDbm previousClaimItem) throws Exception {
		ParseAndCache parseAndCache = null;
		try {
			GsonParser p = new GsonParser();
			ClaimItem claimItem = p.gsonFromJson(is, ClaimItem.class);
			if (claimItem != null && claimItem.getResult() != null 
					&& claimItem.getResult().equalsIgnoreCase("OK")) {
				parseAndCache = new ParseAndCache();
				parseAndCache.setInsertedRowId(insertClaimItem(claimItem, claimStatus, previousClaimItem));
				parseAndCache.setParseAndCacheStatus("OK");
			} else {
				if (claimItem != null && claimItem.getResult() != null && claimItem.getResult().equalsIgnoreCase("ERROR")) {
					parseAndCache = new ParseAndCache();
					parseAndCache.setParseAndCacheStatus(getErrorMessage(claimItem.getMessages()));
				}
			}
		} catch (Exception e) {
			ErrorLogger.log(e, "Claim parser parse and cache claim item edit error");
			throw e;
		}
		return parseAndCache;
	}
	
	/**
	 * Nothing happens when isReplaceEditClaim returns false. Otherwise the old claim root is
	 * deleted before the new claim is stored.
	 */
	private void filterEditClaim(Claim claim, ClaimDbm previousClaim, String claimStatus) {
		if (isReplaceEditClaim(claim, previousClaim, claimStatus)) {
			deleteClaim(previousClaim, claimStatus);
			insertClaim(claim, claimStatus);
		} 
	}
	
	private void insertClaim(Claim claim, String claimStatus) {
		ClaimCacheByStatusFilter claimCacheByStatusFilter = new ClaimCacheByStatusFilter();
		claimCacheByStatusFilter.cacheAndStoreClaimEditInDb(claim, claimStatus);
	}
	
	private String insertClaimItem(ClaimItem claimItem, String claimStatus, ClaimItemDbm previousClaimItem) {
		ClaimCacheByStatusFilter c = new ClaimCacheByStatusFilter();
		String rowId = c.cacheAndStoreClaimItemEditInDb(claimItem, claimStatus, previousClaimItem);
		return rowId;
	}
	
	/**
	 * Skipped when there is no previous claim or it has no row id. insertClaim still runs in that
	 * case, so the new claim is simply added.
	 */
	private void deleteClaim(ClaimDbm previousClaim, String claimStatus) {
		if (previousClaim != null) {
			if (previousClaim.getRowId() != null) {
				ClaimDao claimDao = new ClaimDao();
				claimDao.claimRootDeletion(previousClaim.getRowId(), claimStatus);
			}
		}
	}
	
	/**
	 * Starts at true, so a missing claim, id or timestamp means replace. Only when the ids and
	 * modified timestamps both match, ignoring case, does updateClaimInEdit decide, and even then
	 * one item with invalidClient or privateMileage set forces replacement. Example: same id and
	 * timestamp, the update returns false and no item is flagged, so the result is false and
	 * nothing is deleted or inserted.
	 */
	private boolean isReplaceEditClaim(Claim claim, ClaimDbm previousClaim, String claimStatus) {
		boolean isReplaceClaim = true;
		if (previousClaim != null && claim != null) {
			if (previousClaim.getClaimId() != null && 
					previousClaim.getDateModified() != null &&
					claim.getId() != null &&
					claim.getDateModified() != null) {
				String oldClaimId = claim.getId();
				String oldClaimDateModifiedTimeStamp = claim.getDateModified();
				String newClaimId = previousClaim.getClaimId();
				String newClaimDateModifiedTimeStamp = previousClaim.getDateModified();
				if (newClaimId.equalsIgnoreCase(oldClaimId) &&
						newClaimDateModifiedTimeStamp.equalsIgnoreCase(oldClaimDateModifiedTimeStamp)) {
					ClaimCacheByStatusFilter cacheByStatusFilter = new ClaimCacheByStatusFilter();
					// This update runs before the item loop, so it has already happened even when
					// a flagged item later forces replacement.
					isReplaceClaim = cacheByStatusFilter.updateClaimInEdit(claim, previousClaim, claimStatus);
					for (ClaimItem claimItem: claim.getClaimItems()) {
						if (claimItem.getInvalidClient() || claimItem.getPrivateMileage()) {
							isReplaceClaim = true;
							break;
						}
					}
				}
			}
		}
		return isReplaceClaim;
	}
	
	public DateModelWsm parseAndCacheSavedClaimInWebAndGetClaimId(InputStream is) throws Exception {
		try {
			GsonParser p = new GsonParser();
			return p.gsonFromJson(is, DateModelWsm.class);
		} catch (Exception e) {
			ErrorLogger.log(e, "Claim parser parse and cache saved claim in web error");
			throw e;
		}
	}
	
	/**
	 * Parses the same way as parseAndCacheSavedClaimInWebAndGetClaimId; only the logged error text
	 * differs.
	 */
	public DateModelWsm parseDateModelWsm(InputStream is) throws Exception {
		try {
			GsonParser p = new GsonParser();
			return p.gsonFromJson(is, DateModelWsm.class);
		} catch (Exception e) {
			ErrorLogger.log(e, "Claim parser parse date model error");
			throw e;
		}
	}
 
	/**
	 * Returns the first entry under the "ERROR" key, or "" when the map, the key or its list is
	 * missing or empty. For example, {"ERROR": ["Bad date", "Bad amount"]} gives "Bad date".
	 */
	private String getErrorMessage(Map<String, List<String>> messages) {
		String message = "";
		if (messages != null && messages.get("ERROR") != null && messages.get("ERROR").size() > 0) {
			message = messages.get("ERROR").get(0);
		} else {
			message = "";
		}
		return message;
	}

}
