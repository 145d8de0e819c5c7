/*
 * Sends one request to the expenses web service and returns the outcome in a MessageStatusDao. The
 * service type decides the URL, the HTTP method and the body, which is JSON, multipart receipt
 * data or nothing. callSOAPWebService drives each call: setWsRequest opens an HTTP or HTTPS
 * connection, adds the stored cookie and writes the body, then the response code is read. A 401
 * triggers one re-login with the saved pairing token and one retry. A successful pairing login
 * stores the cookies from its response headers, and later requests read that cookie back when they
 * build their headers.
 */
package com.tellatec.WebexpensesUI3.ws;

import android.database.Cursor;
import android.util.Log;

import com.tellatec.WebexpensesUI3.BaseActivity;
import com.tellatec.WebexpensesUI3.rewrite.dao.MessageStatusDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.PairingCredential;
import com.tellatec.WebexpensesUI3.rewrite.parser.GsonParser;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.wsmfc.ClaimItemWsmfc;
import com.tellatec.WebexpensesUI3.rewrite.wsmfc.ClaimWsmfc;
import com.tellatec.WebexpensesUI3.rewrite.wsmfc.ForeignExchangeRateWsmfc;
import com.tellatec.WebexpensesUI3.rewrite.wsmfc.ListViewWsmfc;
import com.tellatec.WebexpensesUI3.rewrite.wsmfc.LoginWsmfc;
import com.tellatec.WebexpensesUI3.rewrite.wsmfc.MileageDistanceWsmfc;
import com.tellatec.WebexpensesUI3.rewrite.wsmfc.ReceiptMetaDataWsmfc;
import com.tellatec.WebexpensesUI3.rewrite.wsmfc.VehicleOdometerWsmfc;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ApproverForm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.CarbonTravelCriteria;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ClaimAndClaimItemFormWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ClaimHeaderFormWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.DateModelWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ForeignExchangeRateWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ListViewWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.MileageDistance;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.MileageRateClaimItemWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.PairingTokenRequestWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.PerDiemFormWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ReceiptMetaDataModelWsm;
import com.tellatec.WebexpensesUI3.util.PairingCredentialsUtil;
import com.tellatec.WebexpensesUI3.warningparsers.StringToStreamConverter;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps per-call connection state in fields, so an instance can only carry one request at a time:
 * the connection, writer and stream from the latest setWsRequest are what the response code and
 * body are read from.
 */
public class WSConnectionHelper {

	/**
	 * Only one of these two fields is used, chosen by ConnectionConstants.getUseSSL().
	 * openConnection fills it and getHttpConnection reads it, so both must see the same flag
	 * value.
	 */
	private HttpsURLConnection httpsURLConnection = null;
	private HttpURLConnection httpURLConnection = null;
	private final String crlf = "\r\n";
	/**
	 * The multipart boundary is fixed once per instance from the clock. The Content-Type header
	 * and every part delimiter written by the receipt senders must use this same value, or the
	 * server cannot split the parts.
	 */
	private final String boundary;
	/**
	 * The writer and outputStream are set only by makePostReceiptServerConnectionWithCookie and
	 * used only by the receipt senders. The writer wraps outputStream, so text headers and raw
	 * file bytes end up in one request body.
	 */
	private PrintWriter writer;
	private OutputStream outputStream;
	private ConnectionConstants connectionConstants;

	WSConnectionHelper() {
		connectionConstants = new ConnectionConstants();
		boundary = "===" + System.currentTimeMillis() + "===";
	}

	/**
	 * Returns null when openConnection has not stored a connection for the current SSL mode.
	 * callSOAPWebService relies on this and uses -1 as the response code.
	 */
	private HttpURLConnection getHttpConnection() {
		if (connectionConstants.getUseSSL()) {
			return httpsURLConnection;
		} else {
			return httpURLConnection;
		}
	}

	private void openConnection(URL url) throws IOException {
		if (!connectionConstants.getUseSSL()) {
			httpURLConnection = (HttpURLConnection) url.openConnection();
		} else {
			httpsURLConnection = (HttpsURLConnection) url.openConnection();
		}
	}

	/**
	 * Passes canRetry as false for PAIRING_AUTHENTICATION, so a 401 on the re-login request itself
	 * never starts another re-login.
	 */
	MessageStatusDao getWebServiceResponse(WbxWebServiceType wsType, Cursor c, Object o, String arg) throws Exception {

		MessageStatusDao messageStatusDao = callSOAPWebService(wsType, c, o, arg, !isLoginRequest(wsType));

		return messageStatusDao;
	}

	/**
	 * Builds and sends the request, then branches on the response code: 200 hands the response
	 * stream to the caller, 401 goes to the re-authentication path, and any other code only logs
	 * the error body. canRetry limits nesting to the original call, one pairing login and one
	 * retry.
	 */
	private MessageStatusDao callSOAPWebService(WbxWebServiceType wsType, Cursor cursor, Object data, String arg, boolean canRetry) throws Exception {

		MessageStatusDao messageStatusDao = new MessageStatusDao();

		try {

			setWsRequest(wsType, cursor, data, arg);

			// For GET requests, which write no body, getResponseCode is the point at which the
			// request is actually sent and the reply awaited.
			int responseCode = getHttpConnection() != null ? getHttpConnection().getResponseCode() : -1;

			messageStatusDao.setResponseCode(responseCode);
			messageStatusDao.setFaultErrorMessage(null);

			if (responseCode == 200) {

				// Only the 200 branch stores a response stream. Other codes return a dao with just
				// the code and flags, so callers must check the code before reading the stream.
				messageStatusDao.setResponseStream(getHttpConnection().getInputStream());

				responseHandler(wsType);

			} else if (responseCode == 401) {

				if (canRetry) {

					// re-authenticate with the pairing token, then retry the call once
					PairingCredential pairingCredential = PairingCredentialsUtil.getCurrentPairingCredential();
					if (pairingCredential != null) {
						PairingTokenRequestWsm pairingTokenRequestWsm = new PairingTokenRequestWsm();
						pairingTokenRequestWsm.setToken(pairingCredential.getPairingToken());
						// Sends the re-login with canRetry false. If it also gets a 401, that
						// inner call goes to handleSessionExpired itself, which explains the
						// comment below.
						MessageStatusDao loginMessageStatusDao = callSOAPWebService(WbxWebServiceType.PAIRING_AUTHENTICATION, null, pairingTokenRequestWsm, null, false);
						if (loginMessageStatusDao.getResponseCode() == 401) {
							// The re-login call has already reported the expired session.
							messageStatusDao.setAccessDenied(true);
						} else if (loginMessageStatusDao.getResponseCode() == 200) {
							// Retries the original request with canRetry false. A second 401 then
							// ends in the "second attempt" branch instead of looping. The retry's
							// dao replaces this one.
							messageStatusDao = callSOAPWebService(wsType, cursor, data, arg, false);
							return messageStatusDao;
						} else {
							// Reached when the re-login returns a code other than 200 or 401, for
							// example 500 or -1.
							handleSessionExpired("Sessions expired. Re-login failed", messageStatusDao);
						}
					} else {
						handleSessionExpired("Sessions expired. No device pairing available.", messageStatusDao);
					}

				} else {
					handleSessionExpired("Session expired. Access denied on second attempt.", messageStatusDao);
				}


			} else {
				// Codes other than 200 and 401 only produce log lines. The dao still carries the
				// code, with no stream and accessDenied unset.
				if (getHttpConnection().getErrorStream() != null) {

					Log.d("Connection Helper", "ERROR " + getHttpConnection().getHeaderField("ERROR"));
					Log.d("Connection Helper", "error stream = " + getHttpConnection().getErrorStream());

					Log.d("Connection Helper", "ERROR read " + StringToStreamConverter.convertStreamToString(getHttpConnection().getErrorStream()));
				}
			}

			return messageStatusDao;

		} catch (Exception e) {
			// Logs the exception and rethrows it, so callers receive failures from request
			// building and response reading.
			ErrorLogger.log(e, "Connection helper call soap web service error");
			throw e;
		}
	}

	/**
	 * Sets accessDenied, logs the message as an exception and shows the session-expired message. A
	 * caller that gets the dao back will find accessDenied already set.
	 */
	private void handleSessionExpired(String message, MessageStatusDao messageStatusDao) {
		messageStatusDao.setAccessDenied(true);
		ErrorLogger.log(new Exception(message));
		BaseActivity.showSessionExpiredMessage();
	}

	/**
	 * Turns the payload object into the request body text, using one serializer per service type.
	 * Each branch casts o to a specific model, so a caller must pass the matching type or get a
	 * ClassCastException. Types with no case here, such as the GET-only ones, return null.
	 */
	private String createWsRequestData(WbxWebServiceType wsType, Cursor c, Object o) {
		String content = null;
		switch (wsType) {
			case FX_RATE_SERVICE_ID:
				ForeignExchangeRateWsmfc wsmfcR = new ForeignExchangeRateWsmfc();
				content = wsmfcR.getFxRateFetcherDetails((ForeignExchangeRateWsm) o);
				break;

			case SAVE_AND_GET_CLAIM_ID_SERVICE_ID:
				ClaimWsmfc wsmfcC = new ClaimWsmfc();
				content = wsmfcC.getClaimDetailsToSaveAndGetClaimId((ClaimHeaderFormWsm) o);
				break;

			case SAVE_CLAIM_CI_AND_GET_IDS_SERVICE_ID:
				ClaimWsmfc wsmfcCI = new ClaimWsmfc();
				content = wsmfcCI.getClaimCiDetailsToSaveAndGetClaimId((ClaimAndClaimItemFormWsm) o);
				break;

			case APPROVE_CLAIMS_SERVICE_ID:
			case REJECT_CLAIMS_SERVICE_ID:
			case REJECT_LINE_ITEM_SERVICE_ID:
				ClaimWsmfc wsmfcCA = new ClaimWsmfc();
				content = wsmfcCA.getClaimForApproverManipulation((ApproverForm) o);
				break;

			case MILEAGE_DISTANCE_SERVICE:
				MileageDistanceWsmfc wsmfcM = new MileageDistanceWsmfc();
				content = wsmfcM.getMileageDistanceJson((MileageDistance) o);
				break;

			case FETCH_MILEAGE_RATES:
				ClaimItemWsmfc wsmfcCli = new ClaimItemWsmfc();
				content = wsmfcCli.getMileageRateFetchDetails((MileageRateClaimItemWsm) o);
				break;

			case FETCH_CARBON_RESPONSE:
				ClaimItemWsmfc wsmfcCliC = new ClaimItemWsmfc();
				content = wsmfcCliC.getCarbonFetchDetails((CarbonTravelCriteria) o);
				break;

			case VEHICLE_ODOMETER_SERVICE:
				VehicleOdometerWsmfc wsmfcVO = new VehicleOdometerWsmfc();
				content = wsmfcVO.getOdometerJson((Long) o);
				break;

			case FETCH_PERDIEM_RATES:
				ClaimItemWsmfc wsmfcCliP = new ClaimItemWsmfc();
				content = wsmfcCliP.getPerDiemRateFetchDetails((Long) o);
				break;

			case FETCH_PERDIEM_V3_CALCULATE:
				ClaimItemWsmfc wsmfcCliV3 = new ClaimItemWsmfc();
				content = wsmfcCliV3.getPerDiemV3CalculationDetails((PerDiemFormWsm) o);
				break;

			case SUBMIT_CLAIM_SERVICE_ID:
				ClaimWsmfc wsmfcSC = new ClaimWsmfc();
				content = wsmfcSC.getClaimDateModelWsm((DateModelWsm) o);
				break;

			case DASHBOARD_DATA:
			case MAP_SNAPSHOT_URL:
				// For these two types o is used as a raw string. A null payload gives an empty
				// body instead of a null, so the Content-Length computed later is 0.
				if (o != null) {
					content = o.toString();
				} else {
					content = "";
				}
				break;

			case SAVE_RECEIPT_METADATA:
			case SAVE_RECEIPT_DESCRIPTION:
				ReceiptMetaDataWsmfc wsmfcRM = new ReceiptMetaDataWsmfc();
				content = wsmfcRM.getReceiptMetaData((ReceiptMetaDataModelWsm) o);
				break;

			case MOVE_RECEIPTS_TO_REPOSITORY_CLAIM_SERVICE_ID:
			case MOVE_RECEIPTS_TO_REPOSITORY_CLAIMITEM_SERVICE_ID:
			case DELETE_USER_REPOSITORY_RECEIPTS:
				ListViewWsmfc wsmfcLV = new ListViewWsmfc();
				content = wsmfcLV.getListViewWsm((ListViewWsm) o);
				break;

			case PREDICT_CATEGORY:
			case DELETE_CLAIM:
			case ATTACH_RECEIPTS_TO_CLAIM:
			case FETCH_DRAFT_CLAIM_ITEM_CONFLICTS:
			case SAVE_SIP_FORM:
			case RECEIPT_ROTATE:
			case VERIFY_ATTACHMENT:
			case PAIRING_EXCHANGE_QR_CODE:
			case PAIRING_EXCHANGE_DIGIT_CODE:
			case PAIRING_AUTHENTICATION:
			case PAIRING_VERIFY:
			case AUTO_PAIR_STANDARD_LOGIN:
			case AUTO_PAIR_OAUTH_LOGIN:
			case UNPAIR_DEVICE:
			case SET_PAIRING_PUSH_ENABLED:
			case DELETE_MESSAGES:
			case IMPORT_CREDIT_CARD_TO_CLAIM:
			case PUSH_REGISTER_PROFILE:
			case CREDIT_CARD_ITEM_SAVE:
				// These types need no custom format: the payload object is serialized field by
				// field with Gson.
				GsonParser gsonParser = new GsonParser();
				content = gsonParser.gsonToJson(o);
				break;


			default:
				break;
		}
		return content;
	}

	/**
	 * Setting flags and headers for the request
	 *
	 * @param cookie
	 */
	private void setRequestHeaderWithCookie(String cookie) {
		try {
			// GET requests get the JSON content type and the cookie but set no timeouts, so the
			// connection defaults apply.
			getHttpConnection().setRequestMethod("GET");
			getHttpConnection().setRequestProperty("Connection", "keep-alive");
			getHttpConnection().setRequestProperty("Content-Type", "application/json");
			getHttpConnection().setRequestProperty("UseCookieContainer", "True");
			getHttpConnection().setRequestProperty("Cookie", cookie);
			getHttpConnection().setRequestProperty("mobile-type", "AND");
			getHttpConnection().setRequestProperty("mobile-version", "3.4.0");

		} catch (ProtocolException e) {
			ErrorLogger.log(e, "Connection helper set request header with cookie error");
		}

	}

	/**
	 * Setting flags and headers for the post request
	 *
	 * @param cookie
	 */

	private void setRequestPostHeaderWithCookie(String cookie, String content) {

		try {
			getHttpConnection().setRequestMethod("POST");
			getHttpConnection().setRequestProperty("Connection", "keep-alive");
			getHttpConnection().setRequestProperty("Content-Type", "application/json; charset=utf-8");
			getHttpConnection().setRequestProperty("UseCookieContainer", "True");
			getHttpConnection().setRequestProperty("Cookie", cookie);
			// setFollowRedirects is static. It turns off automatic redirects for every
			// HttpURLConnection created afterwards in the process, not just this one.
			HttpURLConnection.setFollowRedirects(false);
			getHttpConnection().setDoOutput(true);
			getHttpConnection().setDoInput(true);
			getHttpConnection().setUseCaches(true);
			// The header length must equal the number of bytes sendRequest writes in UTF-8.
			// getBytes() uses the platform default charset, which is UTF-8 on Android, so "é"
			// counts as 2 bytes in both places.
			getHttpConnection().setRequestProperty("Content-Length", "" + Integer.toString(content.getBytes().length));
			getHttpConnection().setRequestProperty("mobile-type", "AND");
			getHttpConnection().setRequestProperty("mobile-version", "3.4.0");
			// Timeouts are in milliseconds: 180000 allows 3 minutes for reading the reply and
			// 60000 allows 1 minute for connecting.
			getHttpConnection().setReadTimeout(180000);
			getHttpConnection().setConnectTimeout(60000);

		} catch (ProtocolException e) {
			ErrorLogger.log(e, "Connection helper set request post header with cookie error");
		}

	}

	/**
	 * Setting flags and headers for the post request
	 *
	 * @param cookie
	 */

	private void setRequestPostReceiptHeaderWithCookie(String cookie) {

		try {
			HttpURLConnection.setFollowRedirects(false);
			getHttpConnection().setDoOutput(true);
			getHttpConnection().setDoInput(true);
			getHttpConnection().setUseCaches(false);
			getHttpConnection().setRequestMethod("POST");
			getHttpConnection().setRequestProperty("Connection", "keep-alive");
			// Advertises the same boundary value that sendReceiptRequest and
			// sendReceiptRequestBinary write between parts.
			getHttpConnection().setRequestProperty("Content-Type", "multipart/form-data" + "; boundary=" + boundary);
			getHttpConnection().setRequestProperty("Cache-Control", "no-cache");
			getHttpConnection().setRequestProperty("UseCookieContainer", "True");
			getHttpConnection().setRequestProperty("Cookie", cookie);
			getHttpConnection().setRequestProperty("mobile-type", "AND");
			getHttpConnection().setRequestProperty("mobile-version", "3.4.0");
			getHttpConnection().setReadTimeout(180000);
			getHttpConnection().setConnectTimeout(60000);

		} catch (ProtocolException e) {
			ErrorLogger.log(e, "Connection helper set request post receipt header with cookie error");
		}
	}

	/**
	 * Getting the request to be sent based on the service type
	 *
	 * @param wsType
	 * @param c
	 * @param o
	 * @throws MalformedURLException
	 * @throws IOException
	 * @throws ProtocolException
	 */
	private void setWsRequest(WbxWebServiceType wsType, Cursor c, Object o, String arg) throws ProtocolException, MalformedURLException, IOException {

		// Builds the final URL for the service type, opens the matching kind of connection and
		// writes the body, if any. Response reading is left to callSOAPWebService. For POST types
		// the order matters: the connection is set up first and the body is written second.
		String requestContent = null;
		String URL = getURL(wsType, arg);
		switch (wsType) {
			case SAVE_RECEIPT_METADATA:
			case SAVE_RECEIPT_DESCRIPTION:
			case MOVE_RECEIPTS_TO_REPOSITORY_CLAIM_SERVICE_ID:
			case MOVE_RECEIPTS_TO_REPOSITORY_CLAIMITEM_SERVICE_ID:
				requestContent = createWsRequestData(wsType, c, o);
				// For these types arg is a path segment appended after the suffix, for example the
				// id of the claim or claim item being updated.
				makePostServerConnectionWithCookie(URL + arg, requestContent);
				sendRequest(requestContent);
				break;

			case FX_RATE_SERVICE_ID:
			case SAVE_AND_GET_CLAIM_ID_SERVICE_ID:
			case SAVE_CLAIM_CI_AND_GET_IDS_SERVICE_ID:
			case APPROVE_CLAIMS_SERVICE_ID:
			case REJECT_CLAIMS_SERVICE_ID:
			case REJECT_LINE_ITEM_SERVICE_ID:
			case SUBMIT_CLAIM_SERVICE_ID:
			case MILEAGE_DISTANCE_SERVICE:
			case FETCH_MILEAGE_RATES:
			case FETCH_CARBON_RESPONSE:
			case VEHICLE_ODOMETER_SERVICE:
			case FETCH_PERDIEM_RATES:
			case FETCH_PERDIEM_V3_CALCULATE:
			case DELETE_USER_REPOSITORY_RECEIPTS:
			case PREDICT_CATEGORY:
			case DELETE_CLAIM:
			case ATTACH_RECEIPTS_TO_CLAIM:
			case RECEIPT_ROTATE:
			case VERIFY_ATTACHMENT:
			case PAIRING_EXCHANGE_QR_CODE:
			case PAIRING_EXCHANGE_DIGIT_CODE:
			case PAIRING_AUTHENTICATION:
			case PAIRING_VERIFY:
			case AUTO_PAIR_STANDARD_LOGIN:
			case AUTO_PAIR_OAUTH_LOGIN:
			case UNPAIR_DEVICE:
			case SET_PAIRING_PUSH_ENABLED:
			case DELETE_MESSAGES:
			case IMPORT_CREDIT_CARD_TO_CLAIM:
			case PUSH_REGISTER_PROFILE:
			case CREDIT_CARD_ITEM_SAVE:
				requestContent = createWsRequestData(wsType, c, o);
				makePostServerConnectionWithCookie(URL, requestContent);
				sendRequest(requestContent);
				break;

			case MASTER_DATA_SERVICE_ID:
			case CLAIM_FETCH_SERVICE_ID:
			case FETCH_RECEIPTS_FOR_REPOSITORY:
			case LOGOUT:
			case HISTORY_CLAIM_LIST:
			case CREDIT_CARD_ITEMS:
				// These GET types use the URL from getURL unchanged and need neither arg nor o.
				makeServerConnectionWithCookie(URL);
				break;

			case CLAIM_FETCH_STATUS_FILTER_SERVICE_ID:
				// getURL already ended this URL with "?statuses=", so the literal status list
				// becomes the query value. With arg "42" the result is base + suffix +
				// "42?statuses=1,5,6".
				makeServerConnectionWithCookie(URL + "1,5,6");
				break;

			case CLAIM_FETCH_APPROVER_FILTER_SERVICE_ID:
				makeServerConnectionWithCookie(URL + "2,7");
				break;


			case DASHBOARD_DATA:
			case COMPANY_PROPERTY_SERVICE:
			case FETCH_RECEIPTS_FOR_CLAIM:
			case FETCH_RECEIPTS_FOR_CLAIM_ITEM:
			case GET_PAIRING_PUSH_ENABLED:
			case GET_MESSAGES:
			case HISTORY_CLAIM_ITEMS:
			case CREDIT_CARD_EDIT:
				makeServerConnectionWithCookie(URL + arg);
				break;

			case MAP_SNAPSHOT_URL:
				String temp=URL;
				// Fills the path placeholder with o.toString(), so o must not be null for this
				// type.
				temp = temp.replace("{claimItemId}", o.toString());
				makeServerConnectionWithCookie(temp);
				break;

			case FETCH_DRAFT_CLAIM_ITEM_CONFLICTS:
			case SAVE_SIP_FORM:
				String URLReceiptGuid = URL;
				// arg fills the receipt placeholder in the path, and o is still serialized as the
				// JSON body.
				URLReceiptGuid = URLReceiptGuid.replace("{receiptGuid}", arg);
				requestContent = createWsRequestData(wsType, c, o);
				makePostServerConnectionWithCookie(URLReceiptGuid, requestContent);
				sendRequest(requestContent);
				break;

			case CLAIM_EDIT_FETCHER_SERVICE_ID:
			case CLAIM_ITEM_EDIT_FETCHER_SERVICE_ID:
				// The claim variant appends the claim id, a slash and arg. The claim-item variant
				// appends only the item id, and arg is ignored there.
				if (wsType == WbxWebServiceType.CLAIM_EDIT_FETCHER_SERVICE_ID) {
					ClaimDbm claimDbm = (ClaimDbm) o;
					URL = URL + claimDbm.getClaimId() + "/" + arg;
				} else {
					ClaimItemDbm claimItemDbm = (ClaimItemDbm) o;
					URL = URL + claimItemDbm.getClaimItemId();
				}
				makeServerConnectionWithCookie(URL);
				break;

			case UPDATE_RECEIPTS_CLAIM_SERVICE_ID:
			case UPLOAD_RECEIPTS_TO_CLAIM_SERVICE_ID:
			case UPLOAD_RECEIPTS_TO_CLAIM_ITEM_SERVICE_ID:
				// The unchecked cast assumes o is a List of ReceiptDbm. The multipart connection
				// must be opened before sending, because that step creates the writer and
				// outputStream the sender writes to.
				List<ReceiptDbm> rm = (List<ReceiptDbm>) o;
				makePostReceiptServerConnectionWithCookie(URL + arg);
				sendReceiptRequest(rm);
				break;

			case UPDATE_RECEIPTS_IN_REPOSITORY_SERVICE_ID:
				List<ReceiptDbm> receiptDbmCol = (List<ReceiptDbm>) o;
				makePostReceiptServerConnectionWithCookie(URL);
				// The repository update sends only file parts, with no metadata part, using the
				// binary sender.
				sendReceiptRequestBinary(receiptDbmCol);
				break;

			case UPLOAD_RECEIPTS_TO_REPOSITORY_SERVICE_ID:
				List<ReceiptDbm> receiptDbmVal = (List<ReceiptDbm>) o;
				makePostReceiptServerConnectionWithCookie(URL);
				sendReceiptRequest(receiptDbmVal);
				break;

			case FETCH_FULL_IMAGE_REPOSITORY:
				// arg is URL-encoded into the query string, so a file name "a b.jpg" is sent as
				// "a+b.jpg".
				makeServerConnectionWithCookie(URL + "?fileName=" + URLEncoder.encode(arg, "UTF-8"));
				break;

			case FETCH_FULL_IMAGE_CLAIM:
				String urlClaim = URL;
				urlClaim = urlClaim.replace("{claimId}", o.toString());
				makeServerConnectionWithCookie(urlClaim + "?fileName=" + URLEncoder.encode(arg, "UTF-8"));
				break;

			case FETCH_FULL_IMAGE_CLAIM_ITEM:
				String urlClaimItem = URL;
				urlClaimItem = urlClaimItem.replace("{claimItemId}", o.toString());
				makeServerConnectionWithCookie(urlClaimItem + "?fileName=" + URLEncoder.encode(arg, "UTF-8"));
				break;

			case FETCH_DRAFT_CLAIM_ITEM_FOR_RECEIPT:
				String urlDraftClaim = URL;
				urlDraftClaim = urlDraftClaim.replace("{receiptGuid}", o.toString());
				makeServerConnectionWithCookie(urlDraftClaim);
				break;

			case UNSUBMIT_CLAIM:
			case DELETE_CREDIT_CARD_ITEM:
				String urlSPClaimGuid = URL;
				// These types append o to the path and POST with multipart headers. Nothing is
				// written to the body before callSOAPWebService reads the response code.
				urlSPClaimGuid = urlSPClaimGuid + o.toString();
				makePostReceiptServerConnectionWithCookie(urlSPClaimGuid);
				break;

			default:
				break;
		}
	}

	/**
	 * Making the server connection to get and send the request
	 *
	 * @param URL
	 */
	private void makeServerConnectionWithCookie(String URL) {

		URL url = null;
		try {
			url = new URL(URL);
			openConnection(url);
			Log.d("Connecting to WS", new Date(System.currentTimeMillis()).toString());
			LoginWsmfc wsmfc = new LoginWsmfc();
			String cookie = wsmfc.getCookie();
			setRequestHeaderWithCookie(cookie);
			getHttpConnection().connect();
		} catch (MalformedURLException e) {
			ErrorLogger.log(e, "Connection helper make connection with cookie malformed URL error");
		} catch (IOException e) {
			ErrorLogger.log(e, "Connection helper make connection with cookie IO error");
		}
	}

	/**
	 * Making the post server connection to get and send the request
	 *
	 * @param URL
	 */
	private void makePostServerConnectionWithCookie(String URL, String content) {

		URL url = null;
		try {
			url = new URL(URL);
			openConnection(url);
			Log.d("Connecting to WS", new Date(System.currentTimeMillis()).toString());
			LoginWsmfc wsmfc = new LoginWsmfc();
			String cookie = wsmfc.getCookie();
			setRequestPostHeaderWithCookie(cookie, content);
			getHttpConnection().connect();

		} catch (MalformedURLException e) {
			ErrorLogger.log(e, "Connection helper make post server connection with cookie malformed URL error");
		} catch (IOException e) {
			ErrorLogger.log(e, "Connection helper make post server connection with cookie IO error");
		}
	}

	/**
	 * Making the receipt post server connection to get and send the request
	 *
	 * @param URL
	 */
	private void makePostReceiptServerConnectionWithCookie(String URL) {

		URL url = null;
		try {
			url = new URL(URL);
			openConnection(url);
			Log.d("Connecting to WS", new Date(System.currentTimeMillis()).toString());
			LoginWsmfc wsmfc = new LoginWsmfc();
			String cookie = wsmfc.getCookie();
			setRequestPostReceiptHeaderWithCookie(cookie);
			getHttpConnection().connect();
			outputStream = getHttpConnection().getOutputStream();
			writer = new PrintWriter(new OutputStreamWriter(outputStream), true);

		} catch (MalformedURLException e) {
			ErrorLogger.log(e, "Connection helper make post receipt server connection with cookie malformed URL error");
		} catch (IOException e) {
			ErrorLogger.log(e, "Connection helper make post receipt server connection with cookie IO error");
		}
	}

	/**
	 * Converts one receipt to JSON. Dates become epoch milliseconds. Putting a null value with
	 * org.json removes that key, so receipts without dates or other values simply leave those keys
	 * out.
	 */
	private JSONObject getMetaDataJson(ReceiptDbm receiptDbm) {
		JSONObject metaData = new JSONObject();
		try {
			metaData.put("guid", receiptDbm.getGuid());
			metaData.put("filename", receiptDbm.getReceiptName());
			metaData.put("paymentMethod", receiptDbm.getPaymentMethod());
			metaData.put("receiptDescription", receiptDbm.getReceiptDescription());
			metaData.put("acrAmount", receiptDbm.getAcrAmount());
			metaData.put("acrDate", receiptDbm.getAcrDate() == null ? null : Long.valueOf(receiptDbm.getAcrDate().getTime()));
			metaData.put("acrDescription", receiptDbm.getAcrDescription());
			metaData.put("acrData", receiptDbm.getAcrData());
			metaData.put("selectedAmount", receiptDbm.getSelectedAmount());
			metaData.put("selectedDate", (receiptDbm.getSelectedDate() != null ? Long.valueOf(receiptDbm.getSelectedDate().getTime()) : null));
			metaData.put("selectedDescription", receiptDbm.getSelectedDescription());
			metaData.put("acrLogoDescription", receiptDbm.getAcrLogoDescription());
			metaData.put("acrLogoConfidence", receiptDbm.getAcrLogoConfidence());
			metaData.put("acrCategory", receiptDbm.getAcrCategory());
			metaData.put("acrCurrency", receiptDbm.getAcrCurrency());
		} catch (JSONException e) {
			Log.d("Connection Helper", "Unable to create metadata JSON - " + e.getMessage());
		}
		return metaData;
	}

	/**
	 * Wraps the per-receipt objects as {"metadata":[...]} in list order. A JSON error is only
	 * logged, and whatever was built so far is still returned.
	 */
	private JSONObject getMetaDataJsonArray(List<ReceiptDbm> receiptDbms) {
		JSONObject rootJson = new JSONObject();
		try {
			JSONArray metaDataJson = new JSONArray();
			for (ReceiptDbm currentReceipt : receiptDbms) {
				metaDataJson.put(getMetaDataJson(currentReceipt));
			}
			rootJson.put("metadata", metaDataJson);
		} catch (JSONException e) {
			Log.d("Connection Helper", "Unable to create metadata JSON array - " + e.getMessage());
		}

		return rootJson;
	}


	/**
	 * Sending receipt request with metadata
	 *
	 * @param receiptDbmCol
	 * @throws IOException
	 */
	private void sendReceiptRequest(List<ReceiptDbm> receiptDbmCol) throws IOException {

		// Writes nothing for a null or empty list, so the request goes out with multipart headers
		// and an empty body.
		if (receiptDbmCol == null || receiptDbmCol.size() == 0) {
			Log.d("Connection Helper", "Unable to send receipts because no receipts were provided");
		} else {
			// The body layout is one JSON part named "metadata" followed by one "files" part per
			// receipt, then the closing delimiter "--boundary--".
			String metadataJsonArrayString = getMetaDataJsonArray(receiptDbmCol).toString();
			writer.append("--" + boundary).append(crlf);
			writer.append("Content-Disposition: form-data; name=\"metadata\"").append(crlf);
			writer.append("Content-Type: application/json").append(crlf);
			writer.append(crlf);
			writer.append(metadataJsonArrayString).append(crlf);

			for (ReceiptDbm receiptDbm : receiptDbmCol) {

				String fileName = receiptDbm.getReceiptName();
				writer.append("--" + boundary).append(crlf);
				writer.append("Content-Disposition: form-data; name=\"files\"; filename=\"" + fileName + "\"").append(crlf);
				// The part's content type is guessed from the file name's extension, for example
				// "r.jpg" gives "image/jpeg".
				writer.append("Content-Type: " + HttpURLConnection.guessContentTypeFromName(fileName)).append(crlf);
				writer.append("Content-Transfer-Encoding: binary").append(crlf);
				writer.append(crlf);
				// The writer must be flushed before raw bytes go straight to outputStream.
				// Otherwise buffered header text would land after the file bytes and break the
				// part.
				writer.flush();

				// A file on disk is used first and streamed in 4096-byte chunks. Otherwise the
				// in-memory image bytes are used. If both are null, the part is sent with an empty
				// body.
				if (receiptDbm.getReceiptPath() != null) {

					FileInputStream inputStream = new FileInputStream(receiptDbm.getReceiptPath());
					byte[] buffer = new byte[4096];
					int bytesRead = -1;

					try {
						while ((bytesRead = inputStream.read(buffer)) != -1) {
							outputStream.write(buffer, 0, bytesRead);
						}
					} finally {
						outputStream.flush();
						inputStream.close();
					}

				} else {

					if (receiptDbm.getReceiptActualFullImage() != null) {
						outputStream.write(receiptDbm.getReceiptActualFullImage());
					}

				}

				writer.append(crlf);
				writer.flush();
			}

			writer.append("--" + boundary + "--").append(crlf);
			writer.flush();
			// Closing the writer also closes the connection's output stream, which completes the
			// body before the response code is read.
			writer.close();
		}
	}

	/**
	 * Sending receipt request with binary format
	 *
	 * @param receiptDbmCol
	 * @throws IOException
	 */
	private void sendReceiptRequestBinary(List<ReceiptDbm> receiptDbmCol) throws IOException {

		for (ReceiptDbm receiptDbm : receiptDbmCol) {

			String fileName = receiptDbm.getReceiptName();
			writer.append("--" + boundary).append(crlf);
			writer.append("Content-Disposition: form-data; name=\"files\"; filename=\"" + fileName + "\"").append(crlf);
			writer.append("Content-Type: " + HttpURLConnection.guessContentTypeFromName(fileName)).append(crlf);
			writer.append("Content-Transfer-Encoding: binary").append(crlf);
			writer.append(crlf);
			writer.flush();

			ByteArrayInputStream inputStream = new ByteArrayInputStream(receiptDbm.getReceiptFullImage());
			byte[] buffer = new byte[4096];
			int bytesRead = -1;

			while ((bytesRead = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, bytesRead);
			}
			outputStream.flush();
			inputStream.close();
			writer.append(crlf);
			writer.flush();
		}

		// Writes the closing delimiter after the last part, then closes the writer and with it the
		// body stream.
		writer.flush();
		writer.append("--" + boundary + "--").append(crlf);
		writer.close();
	}

	/**
	 * Sending the request to the server
	 *
	 * @param content
	 */
	private void sendRequest(String content) {

		try {
			Writer writer = new BufferedWriter(new OutputStreamWriter(getHttpConnection().getOutputStream(), "UTF-8"));
			writer.write(content);

			writer.flush();
			writer.close();

		} catch (IOException e) {
			ErrorLogger.log(e, "Connection helper send request IO error");
		}
	}

	/**
	 * Handling the response according to the service type
	 *
	 * @param wsType
	 */
	private void responseHandler(WbxWebServiceType wsType) {


		if (isLoginRequest(wsType)) {
			Map<String, List<String>> headerValues = getHttpConnection().getHeaderFields();
			if (headerValues != null) {
				LoginWsmfc wsmfc = new LoginWsmfc();
				wsmfc.getAndStoreCookie(headerValues);
			}

		}
	}

	/**
	 * Most types use base URL + type suffix. The two claim-filter types also append arg and
	 * "?statuses=", which setWsRequest then completes with its status list. The cases listed above
	 * default only fall through to it and add nothing.
	 */
	private String getURL(WbxWebServiceType wsType, String arg) {
		String URL = connectionConstants.getBaseUrl();

		switch (wsType) {

			case CLAIM_FETCH_STATUS_FILTER_SERVICE_ID:
			case CLAIM_FETCH_APPROVER_FILTER_SERVICE_ID:
				URL = URL + wsType.getUrlSuffix() + arg + "?statuses=";
				break;
			case SAVE_RECEIPT_METADATA:
			case SAVE_RECEIPT_DESCRIPTION:
			case MOVE_RECEIPTS_TO_REPOSITORY_CLAIM_SERVICE_ID:
			case MOVE_RECEIPTS_TO_REPOSITORY_CLAIMITEM_SERVICE_ID:
			default:
				URL = URL + wsType.getUrlSuffix();
		}

		return URL;
	}

	/**
	 * Only PAIRING_AUTHENTICATION counts as a login. This one check controls both cookie storage
	 * and the retry guard in getWebServiceResponse.
	 */
	private boolean isLoginRequest(WbxWebServiceType wsType) {

		// reconnecting session using pairing token
		if (wsType.equals(WbxWebServiceType.PAIRING_AUTHENTICATION)) {
			return true;
		}

		return false;
	}

}
