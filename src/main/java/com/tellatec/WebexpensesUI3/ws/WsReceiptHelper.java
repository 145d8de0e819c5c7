/*
 * Wraps the receipt web-service calls. Each public method asks WSConnectionHelper for a response
 * to one WbxWebServiceType, passing a payload and an id. When the response stream is present and
 * the status is HTTP 200, it parses the JSON body with GsonParser. All upload and update variants
 * go through receiptUpload, which also writes server-assigned GUIDs and modification dates back
 * into the local receipt, claim item and claim rows. Most methods log failures through ErrorLogger
 * and rethrow. deleteUserRepositoryReceipts and moveReceiptsToRepository instead swallow failures
 * and report them through their return value. Apart from receiptUpload, a missing or non-200
 * response yields null rather than an exception.
 */
package com.tellatec.WebexpensesUI3.ws;

import static java.net.HttpURLConnection.HTTP_OK;

import android.database.Cursor;

import com.google.gson.reflect.TypeToken;
import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.SubApp;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IAsyncThreadCancelledProvider;
import com.tellatec.WebexpensesUI3.rewrite.dao.MessageStatusDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimItemDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ReceiptDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;
import com.tellatec.WebexpensesUI3.rewrite.exceptions.HttpReceiptException;
import com.tellatec.WebexpensesUI3.rewrite.models.AttachReceiptsToClaim;
import com.tellatec.WebexpensesUI3.rewrite.models.ClaimItem;
import com.tellatec.WebexpensesUI3.rewrite.models.DraftClaimItemConflict;
import com.tellatec.WebexpensesUI3.rewrite.models.ReceiptMove;
import com.tellatec.WebexpensesUI3.rewrite.parser.GsonParser;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ClaimItemFormWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ClaimItemReceiptWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.DateModelWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ListDTOWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ListReceiptsWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ListViewModelReceiptsWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ListViewReceiptMoveWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ListViewWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ReceiptFullImageURLWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ReceiptMetaDataModelWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ReceiptModelWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ReceiptRotationWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ResponseMessageWsm;
import com.tellatec.WebexpensesUI3.util.CrudOperation;
import com.tellatec.WebexpensesUI3.util.LabelUtil;
import com.tellatec.WebexpensesUI3.util.MessageAlertUtil;
import com.tellatec.WebexpensesUI3.util.ReceiptSourceType;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no per-request state; every call creates its own parser and DAOs, and only the connection
 * helper is kept between calls.
 */
public class WsReceiptHelper {	

	/**
	 * Connection helper shared by every request this instance makes; it is created once in the
	 * constructor.
	 */
	private WSConnectionHelper webserviceHelper;

	public WsReceiptHelper() {
		webserviceHelper = new WSConnectionHelper();
	}

	/**
	 * The id is sent as the claim key. Passing false for isOnline only selects the word "upload"
	 * in the logged error message.
	 */
	public Boolean uploadReceiptsToClaim(List<ReceiptDbm> receiptDbmList, String claimId) throws Exception {
		return receiptUpload(receiptDbmList, claimId, WbxWebServiceType.UPLOAD_RECEIPTS_TO_CLAIM_SERVICE_ID, false);
	}

	public Boolean uploadReceiptsToClaimItem(List<ReceiptDbm> receiptDbmList, String claimItemId) throws Exception {
		return receiptUpload(receiptDbmList, claimItemId, WbxWebServiceType.UPLOAD_RECEIPTS_TO_CLAIM_ITEM_SERVICE_ID, false);
	}

	/**
	 * With skipDbUpdate true, matched receipts still get their GUID and server metadata set on the
	 * passed objects, but no receipt row is written. The claim and claim item date updates in
	 * receiptUpload still run.
	 */
	public Boolean uploadReceiptsToRepository(List<ReceiptDbm> receiptDbmList, boolean skipDbUpdate) throws Exception {
		return receiptUpload(receiptDbmList, null, WbxWebServiceType.UPLOAD_RECEIPTS_TO_REPOSITORY_SERVICE_ID, false, skipDbUpdate);
	}

	/**
	 * The userId is forwarded into the id slot of moveReceiptsToRepository. That method catches
	 * request failures itself and reports them through the returned ReceiptMove.
	 */
	public ReceiptMove moveReceiptsToRepositoryClaimItem(ListViewWsm attachments, 
			String userId, WbxWebServiceType service) throws Exception {
		return moveReceiptsToRepository(attachments, userId, service);
	}

	public Boolean updateReceiptsToClaim(List<ReceiptDbm> receiptDbmList, String claimId) throws Exception {
		return receiptUpload(receiptDbmList, claimId, WbxWebServiceType.UPDATE_RECEIPTS_CLAIM_SERVICE_ID, false);
	}

	public Boolean updateReceiptsToClaimItem(List<ReceiptDbm> receiptDbmList, String claimItemPk) throws Exception {
		return receiptUpload(receiptDbmList, claimItemPk, WbxWebServiceType.UPDATE_RECEIPTS_CLAIM_ITEM_SERVICE_ID, false);
	}

	/**
	 * This is the only caller that passes isOnline true, which changes just the logged message to
	 * "update".
	 */
	public Boolean updateReceiptsInRepository(List<ReceiptDbm> receiptDbmList) throws Exception {
		return receiptUpload(receiptDbmList, null, WbxWebServiceType.UPDATE_RECEIPTS_IN_REPOSITORY_SERVICE_ID, true);
	}

	/**
	 * Convenience overload that always persists matched receipts, because skipDbUpdate is false.
	 */
	private Boolean receiptUpload(List<ReceiptDbm> receiptDbmList, String id, WbxWebServiceType wbxWebServiceType, boolean isOnline) throws Exception {
		return receiptUpload(receiptDbmList, id, wbxWebServiceType, isOnline, false);
	}
	
	/**
	 * Sends the receipts, then syncs local state from the reply. First it updates the claim item
	 * and claim modification dates, then the GUID and metadata of each receipt that had none. It
	 * returns false only when the helper gives no response, and returns the server's "OK" verdict
	 * otherwise. A non-200 reply or missing stream becomes an HttpReceiptException.
	 */
	private Boolean receiptUpload(List<ReceiptDbm> receiptDbmList, String id, WbxWebServiceType wbxWebServiceType, boolean isOnline, boolean skipDbUpdate) throws Exception {
		
		Cursor requestPostMethod = null;
		MessageStatusDao messageStatusDao = null;
		try {
			messageStatusDao = webserviceHelper.getWebServiceResponse(wbxWebServiceType, requestPostMethod, receiptDbmList, id);

			// A null response returns false without logging or throwing, so callers see it
			// differently from an HTTP failure.
			if (messageStatusDao == null) {
				return false;
			}

			InputStream jsonInputStream = messageStatusDao.getResponseStream();

			// Both checks are needed: a 200 with no body, or a body with an error status, both go
			// to the exception branch.
			if (jsonInputStream != null &&  messageStatusDao.getResponseCode() == HTTP_OK) {
				GsonParser parser = new GsonParser();
				ListViewModelReceiptsWsm response = parser.gsonFromJson(jsonInputStream, ListViewModelReceiptsWsm.class);

				// The first receipt stands for the whole batch when choosing which claim item and
				// claim to touch. The date sync is skipped for an empty list or an empty results
				// map.
				if(response.getResults() != null && response.getResults().size() > 0 &&
						receiptDbmList != null && receiptDbmList.size() > 0 && receiptDbmList.get(0) != null) {

					String claimLastModified = response.getResults().get("claimDateModified");
					String claimItemLastModified = response.getResults().get("claimItemDateModified");

					// Starts from the receipt's own claim key. It is overwritten with the claim
					// item's parent when the server returns a claim item date, so a claim item
					// upload updates its parent claim too.
					String claimPk =  receiptDbmList.get(0).getClaimPk();

					if (claimItemLastModified != null) {
						ClaimItemDbDao claimItemDbDao = new ClaimItemDbDao();
						// The claim item row for the first receipt's claim item key must exist
						// locally, since the result is dereferenced directly.
						ClaimItemDbm claimItemDbm = claimItemDbDao.getAClaimItem("_id", receiptDbmList.get(0).getClaimItemPk());
						claimItemDbm.setDateModified(claimItemLastModified);
						claimItemDbDao.manipulateClaimItem(claimItemDbm, receiptDbmList.get(0).getClaimItemPk(), CrudOperation.UPDATE);
						claimPk = claimItemDbm.getClaimPk();
					}
					// Both a server date and a known claim key are required. A repository upload
					// whose receipts carry no claim key skips this step.
					if (claimLastModified != null && claimPk != null ) {
						ClaimDbDao claimDbDao = new ClaimDbDao();
						ClaimDbm claimDbm = claimDbDao.getAClaim(claimPk);
						claimDbm.setDateModified(claimLastModified);
						claimDbDao.manipulateClaim(claimDbm, claimPk, CrudOperation.UPDATE);
					}
				}

				// Matches server results to local receipts by file name. Only receipts with a null
				// or empty GUID are matched. The name-to-result map is built once, on the first
				// such receipt, so a batch where every receipt already has a GUID never reads the
				// result list. With two server entries of the same file name, the later one wins.
				ReceiptDbDao receiptDbDao = new ReceiptDbDao();
				Map<String, ReceiptModelWsm> responseReceiptModelWsmMap = new HashMap<String, ReceiptModelWsm>();
				boolean loadedResponseMap = false;
				for(ReceiptDbm receiptDbm : receiptDbmList) {
					if(receiptDbm.getGuid() == null || receiptDbm.getGuid().isEmpty()) {
						if(loadedResponseMap == false) {
							for(ReceiptModelWsm receiptModelWsm : response.getResultList()) {
								responseReceiptModelWsmMap.put(receiptModelWsm.getFileName(), receiptModelWsm);
							}
							loadedResponseMap = true;
						}
						// Example: local receipts ["a.jpg" with GUID, "b.jpg" without]. The map is
						// built while visiting "b.jpg", and only "b.jpg" receives the server GUID.
						// Receipts whose names are absent from the response are left unchanged.
						if(responseReceiptModelWsmMap.containsKey(receiptDbm.getReceiptName())) {
							ReceiptModelWsm receiptModelWsm = responseReceiptModelWsmMap.get(receiptDbm.getReceiptName());
							receiptDbm.setGuid(receiptModelWsm.getMetaData().getGuid());
							receiptDbm.setPaymentMethod(receiptModelWsm.getMetaData().getPaymentMethod());
							receiptDbm.setReceiptDescription(receiptModelWsm.getMetaData().getReceiptDescription());
							receiptDbm.setReceiptType("1");
							receiptDbm.setReceiptUploaded(true);
							receiptDbm.setResourceRootType(ReceiptSourceType.WEB);
							// The SIP flag is only ever raised to true here, never cleared, and
							// only when the server reports it and the local value is null or
							// false.
							if(receiptModelWsm.getMetaData() != null && receiptModelWsm.getMetaData().getHasSIPInformation() != null && 
									receiptModelWsm.getMetaData().getHasSIPInformation() && 
									(receiptDbm.getHasSIPInformation() == null || !receiptDbm.getHasSIPInformation())) {
								receiptDbm.setHasSIPInformation(true);
							}
							// The row id from the receipt selects which local row is updated.
							if(!skipDbUpdate) {
								receiptDbDao.manipulateReceipt(receiptDbm, receiptDbm.getRowId(), CrudOperation.UPDATE, null, null, null, null);
							}
						}
					}		
				}

				// Receipt rows and dates have already been written at this point, even when the
				// result is not exactly "OK" and false is returned.
				return response.getResult().equals("OK");
			}
			else {
				// The failing status code and the original receipt list travel with the exception.
				// The id is stored as a claim item id even for claim uploads.
				HttpReceiptException ex = new HttpReceiptException();
				if (id != null) {
					// A non-numeric id makes parseLong throw NumberFormatException here instead,
					// which the catch below logs and rethrows.
					ex.setClaimItemId(Long.parseLong(id));
				}
				ex.setStatusCode(messageStatusDao.getResponseCode());
				ex.setReceiptDbms(receiptDbmList);
				throw ex;
			}
		}
		catch (Exception e) {
			// Also catches the HttpReceiptException thrown above, so HTTP failures are logged once
			// and then propagated unchanged.
			String message = "Receipt helper " + (isOnline ? "update" : "upload") + " receipt error";
			ErrorLogger.log(e, message);
			throw e;
		}
	}

	/**
	 * Shares the private fetch with the claim item variant; only the service type differs.
	 */
	public ListReceiptsWsm fetchReceiptsForClaim(String claimId) throws Exception {
		return fetchReceiptsClaimOrClaimItem(claimId, WbxWebServiceType.FETCH_RECEIPTS_FOR_CLAIM);
	}

	public ListReceiptsWsm fetchReceiptsForClaimItem(String claimItemId) throws Exception {
		return fetchReceiptsClaimOrClaimItem(claimItemId, WbxWebServiceType.FETCH_RECEIPTS_FOR_CLAIM_ITEM);
	}

	/**
	 * Fetch receipts for claim or claimItem
	 */
	private ListReceiptsWsm fetchReceiptsClaimOrClaimItem(String claimId, WbxWebServiceType service) throws Exception {

		Cursor requestPostMethod = null;
		MessageStatusDao messageStatusDao = null;
		try {
			// The claim or claim item id is passed as the request id, and there is no payload.
			messageStatusDao = webserviceHelper.getWebServiceResponse(service, requestPostMethod, null, claimId);

			// A null response, missing stream or non-200 status all fall through to return null
			// without logging. Only thrown exceptions are logged and rethrown.
			if(messageStatusDao != null) {
				InputStream jsonInputStream = messageStatusDao.getResponseStream();

				if (jsonInputStream != null &&  messageStatusDao.getResponseCode() == HTTP_OK) {
					GsonParser parser = new GsonParser();
					ListReceiptsWsm response = parser.gsonFromJson(jsonInputStream, ListReceiptsWsm.class);

					return response;
				}
			}
		}
		catch (Exception e) {
			String message = "Receipt helper fetch claim or claim item error";
			ErrorLogger.log(e, message);
			throw e;
		}

		return null;
	}

	public ListReceiptsWsm fetchReceiptsForRepository() throws Exception {

		Cursor requestPostMethod = null;
		MessageStatusDao messageStatusDao = null;
		try {
			// The repository listing needs neither payload nor id. It has the same null-on-failure
			// and rethrow-on-exception behaviour as the claim fetch.
			messageStatusDao = webserviceHelper.getWebServiceResponse(WbxWebServiceType.FETCH_RECEIPTS_FOR_REPOSITORY,
					requestPostMethod, null, null);

			if(messageStatusDao != null) {
				InputStream jsonInputStream = messageStatusDao.getResponseStream();

				if (jsonInputStream != null &&  messageStatusDao.getResponseCode() == HTTP_OK) {
					GsonParser parser = new GsonParser();
					ListReceiptsWsm response = parser.gsonFromJson(jsonInputStream, ListReceiptsWsm.class);

					return response;
				}
			}
		}
		catch (Exception e) {
			String message = "Receipt helper fetch receipts for repository error";
			ErrorLogger.log(e, message);
			throw e;
		}

		return null;
	}

	/**
	 * Posts the metadata as the payload with the claim item id as the request id. The response's
	 * result field is not inspected, so a server-side error still comes back as a non-null object.
	 */
	public ListViewWsm<ReceiptMetaDataModelWsm> saveReceiptMetaData(String claimItemId, final ReceiptMetaDataModelWsm receiptMetaData) throws Exception {

		Cursor requestPostMethod = null;
		MessageStatusDao messageStatusDao = null;
		try {
			messageStatusDao = webserviceHelper.getWebServiceResponse(WbxWebServiceType.SAVE_RECEIPT_METADATA,
					requestPostMethod, receiptMetaData, claimItemId);

			if(messageStatusDao != null) {
				InputStream jsonInputStream = messageStatusDao.getResponseStream();

				if (jsonInputStream != null &&  messageStatusDao.getResponseCode() == HTTP_OK) {
					GsonParser parser = new GsonParser();
					// The TypeToken carries the generic element type to Gson, which a plain class
					// literal cannot because of erasure.
					ListViewWsm<ReceiptMetaDataModelWsm> response = parser.gsonFromJson(jsonInputStream, 
							new TypeToken<ListViewWsm<ReceiptMetaDataModelWsm>>() {}.getType());

					return response;
				}
			}
		}
		catch (Exception e) {
			String message = "Receipt helper save metadata error";
			ErrorLogger.log(e, message);
			throw e;
		}

		return null;
	}

	/**
	 * Same flow and response type as saveReceiptMetaData but a different service. It also shares
	 * that method's logged error text.
	 */
	public ListViewWsm<ReceiptMetaDataModelWsm> saveReceiptDescription(String claimItemId, final ReceiptMetaDataModelWsm receiptMetaData) throws Exception {

		Cursor requestPostMethod = null;
		MessageStatusDao messageStatusDao = null;
		try {
			messageStatusDao = webserviceHelper.getWebServiceResponse(WbxWebServiceType.SAVE_RECEIPT_DESCRIPTION,
					requestPostMethod, receiptMetaData, claimItemId);

			if(messageStatusDao != null) {
				InputStream jsonInputStream = messageStatusDao.getResponseStream();

				if (jsonInputStream != null &&  messageStatusDao.getResponseCode() == HTTP_OK) {
					GsonParser parser = new GsonParser();
					ListViewWsm<ReceiptMetaDataModelWsm> response = parser.gsonFromJson(jsonInputStream, 
							new TypeToken<ListViewWsm<ReceiptMetaDataModelWsm>>() {}.getType());

					return response;
				}
			}
		}
		catch (Exception e) {
			String message = "Receipt helper save metadata error";
			ErrorLogger.log(e, message);
			throw e;
		}

		return null;
	}

	/**
	 * Unlike the metadata savers, this checks the result field. A case-insensitive "error" becomes
	 * an exception whose message comes from the response, falling back to the problem_saving
	 * string.
	 */
	public ListViewWsm<AttachReceiptsToClaim> saveAttachReceiptsToClaim(final AttachReceiptsToClaim params) throws Exception {

		Cursor requestPostMethod = null;
		MessageStatusDao messageStatusDao = null;
		try {
			messageStatusDao = webserviceHelper.getWebServiceResponse(WbxWebServiceType.ATTACH_RECEIPTS_TO_CLAIM,
					requestPostMethod, params, null);

			if(messageStatusDao != null) {
				InputStream jsonInputStream = messageStatusDao.getResponseStream();

				if (jsonInputStream != null &&  messageStatusDao.getResponseCode() == HTTP_OK) {
					GsonParser parser = new GsonParser();
					ListViewWsm<AttachReceiptsToClaim> response = parser.gsonFromJson(jsonInputStream, 
							new TypeToken<ListViewWsm<AttachReceiptsToClaim>>() {}.getType());
					
					if(response.getResult().equalsIgnoreCase("error")) {
						// This exception passes through the catch below, so it is logged and then
						// rethrown to the caller.
						throw new Exception(MessageAlertUtil.getErrorMessage(response, SubApp.getApp().getString(R.string.problem_saving)));
					}

					return response;
				}
			}
		}
		catch (Exception e) {
			String message = "Receipt helper save metadata error";
			ErrorLogger.log(e, message);
			throw e;
		}

		return null;
	}

	/**
	 * Declares no checked exception. Failures are logged and turned into null, so null covers both
	 * a non-200 reply and an exception.
	 */
	public ListViewWsm<String> deleteUserRepositoryReceipts(List<String> receiptGuids) {

		try {
			ListViewWsm<String> params = new ListViewWsm<String>();
			// The GUIDs are sent wrapped as the result list of a ListViewWsm, which is the payload
			// shape this service receives.
			params.setResultList(receiptGuids);

			Cursor requestPostMethod = null;
			MessageStatusDao messageStatusDao = null;
			messageStatusDao = webserviceHelper.getWebServiceResponse(WbxWebServiceType.DELETE_USER_REPOSITORY_RECEIPTS,
					requestPostMethod, params, null);

			if(messageStatusDao != null) {
				InputStream jsonInputStream = messageStatusDao.getResponseStream();

				if (jsonInputStream != null &&  messageStatusDao.getResponseCode() == HTTP_OK) {
					GsonParser parser = new GsonParser();
					ListViewWsm<String> response = parser.gsonFromJson(jsonInputStream, 
							new TypeToken<ListViewWsm<String>>() {}.getType());

					return response;
				}
			}
		}
		catch (Exception e) {
			String message = "Receipt helper delete user receipts error";
			ErrorLogger.log(e, message);
		}

		return null;
	}

	/**
	 * Move receipt(s) to repository from claim or claim item.
	 */
	private ReceiptMove moveReceiptsToRepository(ListViewWsm attachments, String claimItemId, WbxWebServiceType service) {

		// Builds a ReceiptMove in every path. Success requires result "OK" and a "dateModified"
		// message holding exactly one non-blank value; for example {"dateModified":["x"]} succeeds
		// with date "x". A single "ERROR" message gives a failure carrying that text. Any other
		// shape, an exception, or a missing or non-200 response ends in the generic failure
		// message at the bottom.
		ReceiptMove returnReceiptMove = new ReceiptMove();

		Cursor requestPostMethod = null;
		MessageStatusDao messageStatusDao = null;
		try {
			messageStatusDao = webserviceHelper.getWebServiceResponse(service, requestPostMethod, attachments, claimItemId);

			if(messageStatusDao != null) {
				InputStream jsonInputStream = messageStatusDao.getResponseStream();

				if (jsonInputStream != null &&  messageStatusDao.getResponseCode() == HTTP_OK) {
					GsonParser parser = new GsonParser();
					ListViewReceiptMoveWsm response = parser.gsonFromJson(jsonInputStream, ListViewReceiptMoveWsm.class);

					if(response.getResult().equals("OK") && response.getMessages().containsKey("dateModified") &&
							response.getMessages().get("dateModified") != null &&
							response.getMessages().get("dateModified").size() == 1 &&
							response.getMessages().get("dateModified").get(0) != null &&
							!response.getMessages().get("dateModified").get(0).trim().equals("")) {
						returnReceiptMove.setSuccessful(true);
						returnReceiptMove.setDateModified(response.getMessages().get("dateModified").get(0));
						return returnReceiptMove;
					}
					else if (response.getMessages().containsKey("ERROR") &&
							response.getMessages().get("ERROR").size() == 1 &&
							response.getMessages().get("ERROR").get(0) != null) {
						// Both branches return a failure whose message equals the single ERROR
						// entry, so the outcome is the same either way.
						if(response.getMessages().get("ERROR").get(0).equals(Constants.KEY_NOT_FOUND)) {
							returnReceiptMove.setSuccessful(false);
							returnReceiptMove.setErrorMessage(Constants.KEY_NOT_FOUND);
							return returnReceiptMove;
						}
						else {
							returnReceiptMove.setSuccessful(false);
							returnReceiptMove.setErrorMessage(response.getMessages().get("ERROR").get(0));
							return returnReceiptMove;
						}
					}
					else {
						// Routes unrecognised response shapes into the catch, which logs them
						// before the generic failure is built.
						throw new Exception();
					}
				}
			}
		}
		catch (Exception e) {
			String message = "Receipt helper fetch receipts for repository error";
			ErrorLogger.log(e, message);
		}

		// Reached after a logged exception, and also silently when there is no response, no
		// stream, or a non-200 status.
		returnReceiptMove.setSuccessful(false);
		// Uses the custom label for "claim.receipts" when one exists, otherwise the localized
		// receipt_move_failed string.
		String receiptStringPlural = LabelUtil.getCustomString("claim.receipts", SubApp.getApp().getString(R.string.receipt_move_failed));
		returnReceiptMove.setErrorMessage(receiptStringPlural);
		return returnReceiptMove;
	}

	/**
	 * Returns the full-image URL for a repository receipt, with the GUID as the request id.
	 * Cancellation is checked after the request, after getting the stream, and after parsing; a
	 * cancelled call returns null, the same as a reply without a URL.
	 */
	public String fetchRepositoryFullImage(String receiptGuid, IAsyncThreadCancelledProvider cancel) throws Exception {
		
		Cursor requestPostMethod = null;
		MessageStatusDao messageStatusDao = null;
		try {
			messageStatusDao = webserviceHelper.getWebServiceResponse(WbxWebServiceType.FETCH_FULL_IMAGE_REPOSITORY,
					requestPostMethod, null, receiptGuid);
			
			if(cancel.isCancelled()) {
				return null;
			}

			if(messageStatusDao != null) {
				InputStream jsonInputStream = messageStatusDao.getResponseStream();
				
				if(cancel.isCancelled()) {
					return null;
				}

				if (jsonInputStream != null &&  messageStatusDao.getResponseCode() == HTTP_OK) {
					GsonParser parser = new GsonParser();
					// The cancellable parse lets a long read stop early when the task is
					// cancelled.
					ReceiptFullImageURLWsm response = parser.gsonFromJsonThreadCancellable(jsonInputStream, ReceiptFullImageURLWsm.class, cancel);
					
					if(cancel.isCancelled()) {
						return null;
					}

					if(response != null && response.getUrl() != null) {
						return response.getUrl();
					}
					else {
						return null;
					}
				}
			}
		}
		catch (Exception e) {
			String message = "Receipt helper fetch full image from repository failed";
			ErrorLogger.log(e, message);
			throw e;
		}

		return null;
	}
	
	/**
	 * Here the GUID is the payload and the claim id is the request id. Unlike the repository
	 * variant, there is no cancellation check after parsing, so a URL parsed before the stop can
	 * still be returned.
	 */
	public String fetchClaimFullImage(String claimId, String receiptGuid, IAsyncThreadCancelledProvider cancel) throws Exception {
		
		Cursor requestPostMethod = null;
		MessageStatusDao messageStatusDao = null;
		try {
			messageStatusDao = webserviceHelper.getWebServiceResponse(WbxWebServiceType.FETCH_FULL_IMAGE_CLAIM,
					requestPostMethod, receiptGuid, claimId);
			
			if(cancel.isCancelled()) {
				return null;
			}

			if(messageStatusDao != null) {
				InputStream jsonInputStream = messageStatusDao.getResponseStream();
				
				if(cancel.isCancelled()) {
					return null;
				}

				if (jsonInputStream != null &&  messageStatusDao.getResponseCode() == HTTP_OK) {
					GsonParser parser = new GsonParser();
					ReceiptFullImageURLWsm response = parser.gsonFromJsonThreadCancellable(jsonInputStream, ReceiptFullImageURLWsm.class, cancel);

					if(response != null && response.getUrl() != null) {
						return response.getUrl();
					}
					else {
						return null;
					}
				}
			}
		}
		catch (Exception e) {
			String message = "Receipt helper fetch full image from claim header failed";
			ErrorLogger.log(e, message);
			throw e;
		}

		return null;
	}
	
	/**
	 * Same shape as fetchClaimFullImage, with the claim item id as the request id.
	 */
	public String fetchClaimItemFullImage(String claimItemId, String receiptGuid, IAsyncThreadCancelledProvider cancel) throws Exception {
		
		Cursor requestPostMethod = null;
		MessageStatusDao messageStatusDao = null;
		try {
			messageStatusDao = webserviceHelper.getWebServiceResponse(WbxWebServiceType.FETCH_FULL_IMAGE_CLAIM_ITEM,
					requestPostMethod, receiptGuid, claimItemId);
			
			if(cancel.isCancelled()) {
				return null;
			}

			if(messageStatusDao != null) {
				InputStream jsonInputStream = messageStatusDao.getResponseStream();
				
				if(cancel.isCancelled()) {
					return null;
				}

				if (jsonInputStream != null &&  messageStatusDao.getResponseCode() == HTTP_OK) {
					GsonParser parser = new GsonParser();
					ReceiptFullImageURLWsm response = parser.gsonFromJsonThreadCancellable(jsonInputStream, ReceiptFullImageURLWsm.class, cancel);

					if(response != null && response.getUrl() != null) {
						return response.getUrl();
					}
					else {
						return null;
					}
				}
			}
		}
		catch (Exception e) {
			String message = "Receipt helper fetch full image from claim item failed";
			ErrorLogger.log(e, message);
			throw e;
		}

		return null;
	}

	/**
	 * The receipt GUID is sent as the payload with no id. A case-insensitive "error" result is
	 * turned into an exception, which is logged and rethrown.
	 */
	public ListViewWsm<ClaimItem> fetchDraftClaimItemForReceipt(String receiptGuid) throws Exception {

		Cursor requestPostMethod = null;
		MessageStatusDao messageStatusDao = null;
		try {
			messageStatusDao = webserviceHelper.getWebServiceResponse(WbxWebServiceType.FETCH_DRAFT_CLAIM_ITEM_FOR_RECEIPT,
					requestPostMethod, receiptGuid, null);

			if(messageStatusDao != null) {
				InputStream jsonInputStream = messageStatusDao.getResponseStream();

				if (jsonInputStream != null &&  messageStatusDao.getResponseCode() == HTTP_OK) {
					GsonParser parser = new GsonParser();
					ListViewWsm<ClaimItem> response = parser.gsonFromJson(jsonInputStream, 
							new TypeToken<ListViewWsm<ClaimItem>>() {}.getType());

					if(response.getResult().equalsIgnoreCase("error")) {
						throw new Exception("The response indicates failure");
					}

					return response;
				}
			}
		}
		catch (Exception e) {
			String message = "Receipt helper save metadata error";
			ErrorLogger.log(e, message);
			throw e;
		}

		return null;
	}
	
	/**
	 * Posts the claim item form with the user id as the request id. As with the draft fetch, an
	 * "error" result becomes a thrown exception.
	 */
	public ListDTOWsm<DraftClaimItemConflict> fetchDraftClaimItemConflicts(String userId, ClaimItemFormWsm claimItemFormWsm) throws Exception {

		Cursor requestPostMethod = null;
		MessageStatusDao messageStatusDao = null;
		try {
			messageStatusDao = webserviceHelper.getWebServiceResponse(WbxWebServiceType.FETCH_DRAFT_CLAIM_ITEM_CONFLICTS,
					requestPostMethod, claimItemFormWsm, userId);

			if(messageStatusDao != null) {
				InputStream jsonInputStream = messageStatusDao.getResponseStream();

				if (jsonInputStream != null &&  messageStatusDao.getResponseCode() == HTTP_OK) {
					GsonParser parser = new GsonParser();
					ListDTOWsm<DraftClaimItemConflict> response = parser.gsonFromJson(jsonInputStream, 
							new TypeToken<ListDTOWsm<DraftClaimItemConflict>>() {}.getType());

					if(response.getResult().equalsIgnoreCase("error")) {
						throw new Exception("The response indicates failure");
					}

					return response;
				}
			}
		}
		catch (Exception e) {
			String message = "Receipt helper save metadata error";
			ErrorLogger.log(e, message);
			throw e;
		}

		return null;
	}
	
	/**
	 * Posts the SIP form with the user key as the request id. It returns the parsed date model
	 * without checking any result status.
	 */
	public DateModelWsm saveSipForm(String userPk, ClaimItemFormWsm claimItemFormWsm) throws Exception {
		
		Cursor requestPostMethod = null;
		MessageStatusDao messageStatusDao = null;
		try {
			messageStatusDao = webserviceHelper.getWebServiceResponse(WbxWebServiceType.SAVE_SIP_FORM,
					requestPostMethod, claimItemFormWsm, userPk);
			
			if(messageStatusDao != null) {
				InputStream jsonInputStream = messageStatusDao.getResponseStream();

				if (jsonInputStream != null &&  messageStatusDao.getResponseCode() == HTTP_OK) {
					GsonParser parser = new GsonParser();
					DateModelWsm response = parser.gsonFromJson(jsonInputStream, DateModelWsm.class);

					return response;
				}
			}
		}
		catch (Exception e) {
			String message = "Receipt helper save metadata error";
			ErrorLogger.log(e, message);
			throw e;
		}

		return null;
	}
	
	/**
	 * Invalid input returns null before any request is made. For example, rotation 90 with a GUID
	 * is sent, while 0, -90, or an empty GUID are not. Positive values are forwarded without any
	 * upper bound or step check.
	 */
	public ResponseMessageWsm saveReceiptImageRotation(String receiptGuid, int rotationDegrees) throws Exception {

		Cursor requestPostMethod = null;
		MessageStatusDao messageStatusDao = null;
		try {
			if(receiptGuid == null || receiptGuid.isEmpty() || rotationDegrees <= 0) {
				return null;
			}
			
			// The GUID and degrees travel together in one rotation payload with no id.
			ReceiptRotationWsm rotate = new ReceiptRotationWsm();
			rotate.setReceiptGuid(receiptGuid);
			rotate.setRotateDegrees(rotationDegrees);
			
			messageStatusDao = webserviceHelper.getWebServiceResponse(WbxWebServiceType.RECEIPT_ROTATE,
					requestPostMethod, rotate, null);

			if(messageStatusDao != null) {
				InputStream jsonInputStream = messageStatusDao.getResponseStream();

				if (jsonInputStream != null &&  messageStatusDao.getResponseCode() == HTTP_OK) {
					GsonParser parser = new GsonParser();
					ResponseMessageWsm response = parser.gsonFromJson(jsonInputStream, ResponseMessageWsm.class);

					return response;
				}
			}
		}
		catch (Exception e) {
			String message = "Receipt helper save image rotation error";
			ErrorLogger.log(e, message);
			throw e;
		}

		return null;
	}
	
	/**
	 * Posts the given attachment model and returns the server's version of it, or null for a
	 * missing or non-200 response.
	 */
	public ClaimItemReceiptWsm verifyAttachment(ClaimItemReceiptWsm wsm) throws Exception {
		Cursor requestPostMethod = null;
		MessageStatusDao messageStatusDao = null;
		try {
			messageStatusDao = webserviceHelper.getWebServiceResponse(WbxWebServiceType.VERIFY_ATTACHMENT,
					requestPostMethod, wsm, null);

			if(messageStatusDao != null) {
				InputStream jsonInputStream = messageStatusDao.getResponseStream();

				if (jsonInputStream != null &&  messageStatusDao.getResponseCode() == HTTP_OK) {
					GsonParser parser = new GsonParser();
					ClaimItemReceiptWsm response = parser.gsonFromJson(jsonInputStream, ClaimItemReceiptWsm.class);

					return response;
				}
			}
		}
		catch (Exception e) {
			String message = "Receipt helper verify attachment error";
			ErrorLogger.log(e, message);
			throw e;
		}

		return null;
	}
}
