/*
 * Wraps single web-service calls behind typed methods. Each method asks the shared
 * WSConnectionHelper for a MessageStatusDao by WbxWebServiceType, checks that a response stream
 * exists and the code is 200, and then turns the body into a model, a status string or an
 * exception. The claim and master-data fetches report most failures as fixed strings, such as
 * "Error while fetching data" or the account-locked resource string. The pairing, messaging, map
 * and generic methods throw an Exception carrying the response code instead. Some calls also
 * change local state: the master-data fetch writes user defaults into ApplicationSettingsSp, and a
 * successful submit or approve/reject deletes local claim rows through DbRootHandlerDao.
 */
package com.tellatec.WebexpensesUI3.ws;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.SubApp;
import com.tellatec.WebexpensesUI3.rewrite.dao.DbRootHandlerDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.MessageStatusDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.ApproverModel;
import com.tellatec.WebexpensesUI3.rewrite.models.AutoPairingLoginCredentials;
import com.tellatec.WebexpensesUI3.rewrite.models.AutoPairingOAuthCredentials;
import com.tellatec.WebexpensesUI3.rewrite.models.Claim;
import com.tellatec.WebexpensesUI3.rewrite.models.ClaimStatus;
import com.tellatec.WebexpensesUI3.rewrite.models.Company;
import com.tellatec.WebexpensesUI3.rewrite.models.LongList;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.models.PairingCredential;
import com.tellatec.WebexpensesUI3.rewrite.models.ParseAndCache;
import com.tellatec.WebexpensesUI3.rewrite.models.UserApproverMap;
import com.tellatec.WebexpensesUI3.rewrite.parser.ClaimParser;
import com.tellatec.WebexpensesUI3.rewrite.parser.GsonParser;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.sp.ApplicationSettingsSp;
import com.tellatec.WebexpensesUI3.rewrite.wsmfc.ClaimWsmfc;
import com.tellatec.WebexpensesUI3.rewrite.wsmfc.LoginWsmfc;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ApproverForm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.BoolDTO;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.CarbonTravelCriteria;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.CategoryPredictionRequestWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.CategoryPredictionResponseWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ClaimAndClaimItemFormWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ClaimHeaderFormWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.DashboardResponseMessageWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.DateModelWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.DeleteDeviceMessagesDTO;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.DeleteDeviceMessagesResponseWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.DeviceMessagesListDTO;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ForeignExchangeRateWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.IdListWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ListDTOWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ListMileageRateWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ListPerDiemRateWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ListViewWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.MessageAlertBaseWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.MileageDistance;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.MileageRateClaimItemWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.MileageRateWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.MobilePushRegistrationDTO;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.PairingExchangeDigitCodeRequestWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.PairingExchangeQrCodeRequestWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.PairingExchangeTokenResponseWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.PairingPushEnabledUpdateDTO;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.PairingTokenRequestWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.PerDiemFormWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.PerDiemRateWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ReceiverWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ResultDTOBase;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.StringDTO;
import com.tellatec.WebexpensesUI3.warningparsers.StringToStreamConverter;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Holds no state of its own beyond the connection helper, and every method builds its own parser
 * or Wsmfc object per call. Calls therefore share nothing except that helper instance.
 */
public class WSFetchAndUploadHelper {

    /**
     * Every request in this class goes through this one instance. Each call passes the service
     * type, null as the second argument, an optional request object and an optional parameter
     * string, and then reads the stream, response code, fault message or access-denied flag from
     * the returned dao.
     */
    private WSConnectionHelper webserviceHelper = new WSConnectionHelper();

    /**
     * fetches the master data from WebService
     *
     * @throws Exception
     */
    public String fetchAndParseMasterData(Context context) throws Exception {
        // Starts empty. On a 200 response with a body it is replaced by whatever
        // checkCompanyFeatureRestriction returns. Otherwise it becomes one of the three failure
        // strings chosen in the else branch.
        String masterDataStatus = "";

        MessageStatusDao masterDataStatusDao = null;
        InputStream masterDataStream = null;
        try {
            // The master-data request sends no body and no parameter. A connection failure is
            // logged and rethrown, so callers see network problems as exceptions, not as a status
            // string.
            masterDataStatusDao = webserviceHelper.getWebServiceResponse(WbxWebServiceType.MASTER_DATA_SERVICE_ID, null, null, null);
            masterDataStream = masterDataStatusDao.getResponseStream();
        } catch (Exception e1) {
            ErrorLogger.log(e1, "Fetch and upload helper get master data response error");
            throw e1;
        }

        // Parsing needs both a body and code 200. A body with any other code, or no body at all,
        // goes to the else branch, which only picks a message.
        if (masterDataStream != null && masterDataStatusDao.getResponseCode() == 200) {
            try {
                LoginWsmfc loginWsmfc = new LoginWsmfc();
                // The stream is handed to LoginWsmfc first; the feature check and then the
                // defaults step follow. The defaults step reads the static MasterData user and
                // company, so it comes last.
                loginWsmfc.masterDataManipulation(masterDataStream, context);
                masterDataStatus = loginWsmfc.checkCompanyFeatureRestriction();
                // An exception thrown while copying defaults is logged inside that method, caught
                // here, logged a second time with this message, and rethrown to the caller.
                setUserDefaultsAfterMasterDataFetch();
            } catch (Exception e) {
                ErrorLogger.log(e, "Fetch and upload helper check master data response error");
                throw e;
            }
        } else {
            // Three outcomes are checked in order. A fault message equal to the account-locked
            // string, ignoring case, wins first. A missing body with no such fault gives the
            // credential message. Otherwise the body existed but the code was not 200; for
            // example, code 500 with a body and no fault returns "Error while fetching data".
            if (masterDataStatusDao.getFaultErrorMessage() != null
                    && masterDataStatusDao.getFaultErrorMessage().length() > 0
                    && masterDataStatusDao
                    .getFaultErrorMessage()
                    .equalsIgnoreCase(
                            SubApp.getApp().getString(R.string.account_locked_message))) {
                masterDataStatus = SubApp.getApp().getString(R.string.account_locked_message);
            } else if(masterDataStream==null){
                masterDataStatus = "user name password error";
            }else {
                masterDataStatus = "Error while fetching data";
            }
        }
        return masterDataStatus;
    }

    /**
     * Copies defaults from the static MasterData into persisted settings. It records who refreshed
     * and when, then the company's default client, sub-client, vendor and sub-vendor ids, the
     * user's cost centre, accounts clerk and approver slots. It is called only after a successful
     * master-data parse.
     */
    private void setUserDefaultsAfterMasterDataFetch() {
        ApplicationSettingsSp appSettingSp = new ApplicationSettingsSp();
        try {
            // This dereferences MasterData.getUser() directly before the later null check on the
            // user, so the method requires a loaded user to get past this line.
            appSettingSp.setLastAutoMasterDataRefreshUser(MasterData.getUser().getLoginId());
            appSettingSp.setLastAutoMasterDataRefresh(new Date());
            // Each company default is written only when present. When one is absent no setter is
            // called, so the value already held in settings stays as it was.
            if(MasterData.getCompany()!=null) {
                if (MasterData.getCompany().getDefaultClient() != null) {
                    appSettingSp.setClient(MasterData.getCompany().getDefaultClient().getId());
                }
                if (MasterData.getCompany().getDefaultSubClient() != null) {
                    appSettingSp.setSubClient(MasterData.getCompany().getDefaultSubClient().getId());
                }
                if (MasterData.getCompany().getDefaultVendor() != null) {
                    appSettingSp.setVendor(MasterData.getCompany().getDefaultVendor().getId());
                }
                if (MasterData.getCompany().getDefaultSubVendor() != null) {
                    appSettingSp.setSubVendor(MasterData.getCompany().getDefaultSubVendor().getId());
                }
            }
            if (MasterData.getUser() != null) {
                // The cost centre id is stored as a String, while the client, vendor and approver
                // ids are passed to their setters without conversion.
                appSettingSp.setCostCentre(MasterData.getUser().getCostCenter().getId().toString());

                // Unlike the company defaults, the accounts clerk is explicitly set to null when
                // the user has no clerk id. This stops a clerk from an earlier user being kept.
                if (MasterData.getUser().getUserByAccountsClerk().getId() != null) {
                    appSettingSp.setAccountsClerk(MasterData.getUser().getUserByAccountsClerk().getId().toString());
                } else {
                    appSettingSp.setAccountsClerk(null);
                }

                // Approver slots are taken from this list by position, so the order the server
                // returns becomes the order of approver, approver2 and so on.
                List<UserApproverMap> usersForApprover = MasterData.getUser().getUsersForApprover();

                // Slot n is filled from list index n-1 for as many slots as getNoofApprovers
                // reports, up to six. For example, a count of 3 with three entries sets approver,
                // approver2 and approver3 from indexes 0 to 2, and leaves slots 4 to 6 untouched.
                // The count must not exceed the list size.
                if (MasterData.getUser().getNoofApprovers() >= 1 && usersForApprover != null && !usersForApprover.isEmpty()) {
                    appSettingSp.setApprover(usersForApprover.get(0).getApprover().getId());
                    if (MasterData.getUser().getNoofApprovers() >= 2) {
                        appSettingSp.setApprover2(usersForApprover.get(1).getApprover().getId());
                    }
                    if (MasterData.getUser().getNoofApprovers() >= 3) {
                        appSettingSp.setApprover3(usersForApprover.get(2).getApprover().getId());
                    }
                    if (MasterData.getUser().getNoofApprovers() >= 4) {
                        appSettingSp.setApprover4(usersForApprover.get(3).getApprover().getId());
                    }
                    if (MasterData.getUser().getNoofApprovers() >= 5) {
                        appSettingSp.setApprover5(usersForApprover.get(4).getApprover().getId());
                    }
                    if (MasterData.getUser().getNoofApprovers() >= 6) {
                        appSettingSp.setApprover6(usersForApprover.get(5).getApprover().getId());
                    }
                } else {
                    // Used when the approver count is below one or the list is null or empty. Only
                    // the single approver from getUserByApprover is stored, and only if it has an
                    // id.
                    if (MasterData.getUser().getUserByApprover().getId() != null) {
                        appSettingSp.setApprover(MasterData.getUser().getUserByApprover().getId());
                    }
                }
            }
        } catch (Exception e1) {
            // Logged here and rethrown so that fetchAndParseMasterData's own catch also logs it
            // and passes it on.
            ErrorLogger.log(e1, "Set User Defaults After Master Data Fetch error");
            throw e1;
        }
    }

    /**
     * fetches the company properties for a claim from WebService
     *
     * @throws Exception
     */
    public Company fetchAndParseCompanyPropertiesForClaim(ClaimDbm claimDbm) throws Exception {
        // The claim's id is passed as the parameter string, so the returned company properties are
        // specific to that claim.
        try {
            MessageStatusDao claimDao = webserviceHelper.getWebServiceResponse(
                    WbxWebServiceType.COMPANY_PROPERTY_SERVICE, null, null, claimDbm.getClaimId());
            // Only a 200 response is parsed into a Company with GsonParser. Any other code falls
            // through to return null. Connection and parse errors are logged and rethrown, using
            // the same text as the master-data error.
            if (claimDao.getResponseCode() == 200) {
                InputStream is = claimDao.getResponseStream();
                GsonParser parser = new GsonParser();
                return parser.gsonFromJson(is, Company.class);
            }
        } catch (Exception e1) {
            ErrorLogger.log(e1, "Fetch and upload helper get master data response error");
            throw e1;
        }
        return null;
    }

    /**
     * Fetches claims matching a status filter and hands them to ClaimWsmfc for parsing and
     * caching. The outcome is reported as one of a few fixed strings, and connection or parse
     * exceptions are rethrown.
     */
    public String fetchAndParseClaimByStatusFilter(String claimStatusFilter) throws Exception {
        // The initial value is returned unchanged for any outcome that none of the branches below
        // assigns.
        String claimStatus = "Successful fetch";
        MessageStatusDao claimDao = null;
        InputStream claimByStatusStream = null;
        try {
            claimDao = webserviceHelper.getWebServiceResponse(WbxWebServiceType.CLAIM_FETCH_STATUS_FILTER_SERVICE_ID, null, null,
                    claimStatusFilter);
            claimByStatusStream = claimDao.getResponseStream();
        } catch (Exception e1) {
            ErrorLogger.log(e1, "Fetch and upload helper get claim by status response error");
            throw e1;
        }

        // The parser reports back with a string. Only "OK", ignoring case, counts as success; null
        // or any other value gives "Error while fetching data".
        if (claimByStatusStream != null && claimDao.getResponseCode() == 200) {
            try {
                ClaimWsmfc claimWsmfc = new ClaimWsmfc();
                String result = claimWsmfc.parseAndCacheClaimByStatusFilter(
                        claimByStatusStream, claimStatusFilter);
                if (result != null) {
                    if (result.equalsIgnoreCase("OK")) {
                        claimStatus = "Successful fetch";
                    } else {
                        claimStatus = "Error while fetching data";
                    }
                } else {
                    claimStatus = "Error while fetching data";
                }
            } catch (Exception e) {
                ErrorLogger.log(e, "Fetch and upload helper check claim by status response error");
                throw e;
            }
        } else if (claimDao.getFaultErrorMessage() != null
                && claimDao.getFaultErrorMessage().length() > 0
                && claimDao
                .getFaultErrorMessage()
                .equalsIgnoreCase(
                        SubApp.getApp().getString(
                                R.string.account_locked_message))) {
            // Account locked
            claimStatus = SubApp.getApp().getString(
                    R.string.account_locked_message);
        } else if (claimDao.isAccessDenied()) {
            // This is checked after the account-locked fault, so a locked account is reported in
            // preference to session expiry.
            claimStatus = "Access denied. Session Expired";
        } else if (claimByStatusStream == null) {
            claimStatus = "Error while fetching data";
        }
        return claimStatus;
    }

    /**
     * Fetches the claims waiting for the current user's approval. The parsed result is saved
     * through ClaimWsmfc and the outcome is reported as a message string.
     */
    public String fetchClaimsToApprove() throws Exception {
        String claimStatus = "";
        MessageStatusDao claimDao = null;
        InputStream claimByStatusStream = null;
        ClaimStatus status = new ClaimStatus();
        // The same value 2 is sent twice: once inside this ClaimStatus body and once as the
        // parameter string in the call below.
        status.setClaimStatusId(2);

        try {
            claimDao = webserviceHelper.getWebServiceResponse(WbxWebServiceType.CLAIM_FETCH_APPROVER_FILTER_SERVICE_ID, null, status,
                    "2");
            claimByStatusStream = claimDao.getResponseStream();
        } catch (Exception e1) {
            ErrorLogger.log(e1, "Fetch and upload helper get claims to approve response error");
            throw e1;
        }

        if (claimByStatusStream != null && claimDao.getResponseCode() == 200) {
            ClaimWsmfc claimWsmfc = new ClaimWsmfc();
            // Unlike the status-filter fetch, this parse step has no try/catch of its own, so its
            // exceptions reach the caller without being logged by this method.
            String result = claimWsmfc.parseAndSaveClaimsToApprove(claimByStatusStream);
            if (result.equalsIgnoreCase("OK")) {
                claimStatus = "Successful fetch";
            } else {
                // A result other than "OK" yields the empty string, the same as the initial value,
                // so callers cannot tell it apart from "no message".
                claimStatus = "";
            }
        } else if (claimDao.getFaultErrorMessage() != null
                && claimDao.getFaultErrorMessage().length() > 0
                && claimDao
                .getFaultErrorMessage()
                .equalsIgnoreCase(
                        SubApp.getApp().getString(R.string.account_locked_message))) {

            claimStatus = SubApp.getApp().getString(
                    R.string.account_locked_message);

        } else if (claimDao.isAccessDenied()) {
            claimStatus = "Access denied. Session Expired";
        } else {
            // Every remaining failure, including a missing body, gets the retry message, so this
            // method never returns "Error while fetching data".
            claimStatus = "Error connecting to server. Please retry.";
        }

        return claimStatus;
    }

    /**
     * Fetches claims with no filter or body and hands the stream to parseAndCacheClaim. The
     * returned string stays "Successful fetch" unless a fault or missing body changes it.
     */
    public String fetchAndParseClaim() throws Exception {
        String claimStatus = "Successful fetch";
        MessageStatusDao claimDao = null;
        InputStream claimByStatusStream = null;
        try {
            claimDao = webserviceHelper.getWebServiceResponse(WbxWebServiceType.CLAIM_FETCH_SERVICE_ID, null, null, null);
            claimByStatusStream = claimDao.getResponseStream();
        } catch (Exception e1) {
            ErrorLogger.log(e1, "Fetch and upload helper get claim response error");
            throw e1;
        }

        // The value returned by the parser is not inspected. Only an exception changes the outcome
        // here, and that exception is logged and rethrown.
        if (claimDao != null && claimByStatusStream != null && claimDao.getResponseCode() == 200) {
            try {
                ClaimWsmfc claimWsmfc = new ClaimWsmfc();
                claimWsmfc.parseAndCacheClaim(claimByStatusStream);
            } catch (Exception e) {
                ErrorLogger.log(e, "Fetch and upload helper check claim response error");
                throw e;
            }
        } else if (claimDao.getFaultErrorMessage() != null
                && claimDao.getFaultErrorMessage().length() > 0
                && claimDao
                .getFaultErrorMessage()
                .equalsIgnoreCase(
                        SubApp.getApp().getString(R.string.account_locked_message))) {
            // Account locked
            claimStatus = SubApp.getApp().getString(
                    R.string.account_locked_message);
        } else if (claimByStatusStream == null) {
            claimStatus = "Error while fetching data";
        }

        return claimStatus;
    }

    /**
     * Requests an exchange rate for the given request object. It returns a new
     * ForeignExchangeRateWsm holding the rate only when the body is a positive number, and null in
     * every other case.
     */
    public ForeignExchangeRateWsm foreignExchangeRate(ForeignExchangeRateWsm foreignExchangeRateWsm) throws Exception {
        ForeignExchangeRateWsm fExchangeRateWsm = null;
        MessageStatusDao exchangeRateStatusDao = null;
        InputStream exchangeRateStream = null;
        try {
            exchangeRateStatusDao = webserviceHelper.getWebServiceResponse(WbxWebServiceType.FX_RATE_SERVICE_ID, null,
                    foreignExchangeRateWsm, null);
            exchangeRateStream = exchangeRateStatusDao.getResponseStream();
        } catch (Exception e1) {
            ErrorLogger.log(e1, "Fetch and upload helper get exchange rate response error");
            throw e1;
        }

        if (exchangeRateStatusDao != null && exchangeRateStream != null && exchangeRateStatusDao.getResponseCode() == 200) {
            try {
                // The body is read as plain text, not JSON. For example, "1.25" gives a rate of
                // 1.25. "0" or "-1" leave the result null. A non-numeric body throws
                // NumberFormatException, which is caught and logged, and null is returned.
                String str = StringToStreamConverter.convertStreamToString(exchangeRateStream);
                if (!str.isEmpty() && (Double.parseDouble(str) > 0)) {
                    fExchangeRateWsm = new ForeignExchangeRateWsm();
                    fExchangeRateWsm.setDoubleFxRate(Double.parseDouble(str));
                }
            } catch (Exception e) {
                ErrorLogger.log(e, "Fetch and upload helper check exchange rate response error");
            }
        } else if (exchangeRateStatusDao.getFaultErrorMessage() != null
                && exchangeRateStatusDao.getFaultErrorMessage().length() > 0
                && exchangeRateStatusDao
                .getFaultErrorMessage()
                .equalsIgnoreCase(
                        SubApp.getApp().getString(R.string.account_locked_message))) {
            // Account locked
            SubApp.getApp().getString(R.string.account_locked_message);
        }

        // Null therefore covers every failure: no body, a non-200 code, an account-locked fault,
        // an unparsable body and a rate that is not positive. Only connection errors throw.
        return fExchangeRateWsm;
    }

    /**
     * Sends a claim header and returns the DateModelWsm parsed by
     * parseAndCacheSavedClaimInWebAndGetClaimId. It returns null when there is no body or the code
     * is not 200, and rethrows connection or parse errors after logging them.
     */
    public DateModelWsm saveAndGetClaimId(ClaimHeaderFormWsm claimWsmForStrutts) throws Exception {
        DateModelWsm claimIdWsm = null;
        MessageStatusDao claimIdWsmdao = null;
        InputStream claimStream = null;
        try {
            claimIdWsmdao = webserviceHelper.getWebServiceResponse(WbxWebServiceType.SAVE_AND_GET_CLAIM_ID_SERVICE_ID, null,
                    claimWsmForStrutts, null);
            claimStream = claimIdWsmdao.getResponseStream();
        } catch (Exception e) {
            ErrorLogger.log(e, "Fetch and upload helper save and get claim response error");
            throw e;
        }

        if (claimIdWsmdao != null && claimStream != null && claimIdWsmdao.getResponseCode() == 200) {
            try {
                ClaimWsmfc claimWsmfc = new ClaimWsmfc();
                claimIdWsm = claimWsmfc.parseAndCacheSavedClaimInWebAndGetClaimId(claimStream);
            } catch (Exception e) {
                ErrorLogger.log(e, "Fetch and upload helper check save and get claim response error");
                throw e;
            }
        }

        return claimIdWsm;
    }

    /**
     * Uses the same service type as uploadClaimCiAndGetClaimId but parses with the caching method
     * parseAndCacheSavedClaimInWebAndGetClaimId. The upload variant only calls parseDateModelWsm.
     */
    public DateModelWsm saveClaimCiAndGetClaimId(ClaimAndClaimItemFormWsm claimWsmForStrutts) throws Exception {
        DateModelWsm claimIdWsm = null;
        MessageStatusDao claimIdWsmdao = null;
        InputStream claimStream = null;
        try {
            claimIdWsmdao = webserviceHelper.getWebServiceResponse(WbxWebServiceType.SAVE_CLAIM_CI_AND_GET_IDS_SERVICE_ID, null,
                    claimWsmForStrutts, null);
            claimStream = claimIdWsmdao.getResponseStream();
        } catch (Exception e) {
            ErrorLogger.log(e, "Fetch and upload helper save and get claim items response error");
            throw e;
        }

        // Returns null for a missing body or a non-200 code; no fault or access-denied check is
        // made here.
        if (claimStream != null && claimIdWsmdao.getResponseCode() == 200) {
            try {
                ClaimWsmfc claimWsmfc = new ClaimWsmfc();
                claimIdWsm = claimWsmfc.parseAndCacheSavedClaimInWebAndGetClaimId(claimStream);
            } catch (Exception e) {
                ErrorLogger.log(e, "Fetch and upload helper check save and get claim items response error");
                throw e;
            }
        }

        return claimIdWsm;
    }

    /**
     * A single outer try surrounds both the request and the parse. A parse error is therefore
     * logged twice, once by the inner catch and once by the outer one, before it is rethrown.
     */
    public DateModelWsm uploadClaimCiAndGetClaimId(ClaimAndClaimItemFormWsm claimWsmForStrutts)	throws Exception {
        try {
            DateModelWsm claimIdWsm = null;
            MessageStatusDao claimIdWsmdao = null;
            InputStream claimStream = null;
            claimIdWsmdao = webserviceHelper.getWebServiceResponse(
                    WbxWebServiceType.SAVE_CLAIM_CI_AND_GET_IDS_SERVICE_ID, null, claimWsmForStrutts,
                    null);
            claimStream = claimIdWsmdao.getResponseStream();

            if (claimStream != null && claimIdWsmdao.getResponseCode() == 200) {
                try {
                    ClaimWsmfc claimWsmfc = new ClaimWsmfc();
                    claimIdWsm = claimWsmfc.parseDateModelWsm(claimStream);
                } catch (Exception e) {
                    ErrorLogger.log(e, "Fetch and upload helper check upload and get claim items response error");
                    throw e;
                }
            }

            return claimIdWsm;
        } catch (Exception e1) {
            ErrorLogger.log(e1, "Fetch and upload helper upload and get claim items response error");
            throw e1;
        }
    }

    /**
     * Fetches a claim for editing and never throws from the request or the parse. Failures come
     * back as a Claim whose result is "ERROR" with the message "Error while fetching data", so
     * callers must check getResult(). The boolean is sent as the string "true" or "false".
     */
    public Claim fetchAndParseClaimEdit(ClaimDbm claimDbm, boolean isExpenseClaim) {
        MessageStatusDao claimEditDao = null;
        InputStream claimEditStream = null;
        Claim claim = null;
        try {
            claimEditDao = webserviceHelper.getWebServiceResponse(WbxWebServiceType.CLAIM_EDIT_FETCHER_SERVICE_ID, null,
                    claimDbm, String.valueOf(isExpenseClaim));
            claimEditStream = claimEditDao.getResponseStream();
        } catch (Exception e1) {
            ErrorLogger.log(e1, "Fetch and upload helper get claim edit fetcher response error");
            claim = new Claim();
            claim.setResult("ERROR");
            claim.addErrorMessage("Error while fetching data");
            return claim;
        }

        if (claimEditStream != null && claimEditDao.getResponseCode() == 200) {
            GsonParser parser = new GsonParser();
            try {
                // The parsed Claim is returned directly. A parse failure replaces it with the
                // error Claim built in the catch below.
                claim = parser.gsonFromJson(claimEditStream, Claim.class);
                return claim;
            } catch (Exception e1) {
                claim = new Claim();
                claim.setResult("ERROR");
                claim.addErrorMessage("Error while fetching data");
                ErrorLogger.log(e1, "Fetch and upload helper check claim edit fetcher response error");
            }
        } else {
            claim = new Claim();
            claim.setResult("ERROR");
            claim.addErrorMessage("Error while fetching data");
            // The log message tells a missing body apart from a bad code. For example, a 404 logs
            // "... None 200 status: 404".
            if (claimEditStream != null) {
                ErrorLogger.log("Fetch and upload helper check claim edit fetcher response error. None 200 status: " + claimEditDao.getResponseCode());
            } else {
                ErrorLogger.log("Fetch and upload helper check claim edit fetcher response error. Null response");
            }
        }
        return claim;
    }

    /**
     * Fetches one claim item for editing, parsing and caching it against claimRowId. A missing
     * body or a non-200 code returns the empty ParseAndCache created up front instead of null.
     */
    public ParseAndCache fetchAndParseClaimItemEdit(ClaimItemDbm claimItemDbm, String claimRowId) throws Exception {
        MessageStatusDao claimItemEditDao = null;
        InputStream claimItemEditStream = null;
        ParseAndCache parseAndCache = new ParseAndCache();

        try {
            claimItemEditDao = webserviceHelper.getWebServiceResponse(
                            WbxWebServiceType.CLAIM_ITEM_EDIT_FETCHER_SERVICE_ID, null,
                            claimItemDbm, null);
            claimItemEditStream = claimItemEditDao.getResponseStream();
        } catch (Exception e1) {
            ErrorLogger.log(e1, "Fetch and upload helper get claim item edit fetcher response error");
            throw e1;
        }

        if (claimItemEditStream != null && claimItemEditDao.getResponseCode() == 200) {
            try {
                ClaimWsmfc claimWsmfc = new ClaimWsmfc();
                parseAndCache = claimWsmfc.parseAndCacheClaimItemEdit(claimItemEditStream, claimRowId, claimItemDbm);
            } catch (Exception e) {
                ErrorLogger.log(e, "Fetch and upload helper check claim item edit fetcher response error");
                throw e;
            }
        }

        return parseAndCache;
    }

    /**
     * Submits a claim and returns a user-facing message. On "OK" the local claim tree for
     * claimRowId is deleted and the first "OK" message is returned. On "ERROR" the first "ERROR"
     * message is returned. A non-200 response or a missing body returns the empty string.
     */
    public String submitClaim(String claimRowId, DateModelWsm claimSubmitForm) throws Exception {
        String claimSubmissionMsg = "";
        DateModelWsm submitClaimWsm = null;
        MessageStatusDao claimSubmitDao = null;
        InputStream claimSubmitStream = null;
        try {
            claimSubmitDao = webserviceHelper.getWebServiceResponse(
                    WbxWebServiceType.SUBMIT_CLAIM_SERVICE_ID, null, claimSubmitForm, null);
            claimSubmitStream = claimSubmitDao.getResponseStream();

            if (claimSubmitDao != null && claimSubmitStream != null && claimSubmitDao.getResponseCode() == 200) {
                ClaimWsmfc claimWsmfc = new ClaimWsmfc();
                submitClaimWsm = claimWsmfc.parseDateModelWsm(claimSubmitStream);
                // The raw result becomes the message by default, so any result other than "OK" or
                // "ERROR" is returned unchanged.
                String result = submitClaimWsm.getResult();
                claimSubmissionMsg = result;
                if (result.equals("OK")) {
                    // Local deletion happens only after the server confirms the submission, so a
                    // rejected or failed submission leaves the local claim in place.
                    new DbRootHandlerDao().claimRootDeletion(claimRowId, "1");// status
                    // 1
                    // represents
                    // submit
                    // claim
                    claimSubmissionMsg = getOkMessage(submitClaimWsm.getMessages());
                } else if (result.equals("ERROR")) {
                    claimSubmissionMsg = getErrorMessage(submitClaimWsm.getMessages());
                }
            }
        } catch (Exception e1) {
            ErrorLogger.log(e1, "Fetch and upload helper submit claim error");
            throw e1;
        }
        return claimSubmissionMsg;
    }

    /**
     * Approves or rejects claims through whichever service type the caller passes, sending the
     * form and the parameter "2". It mirrors submitClaim: on "OK" the matching local claims are
     * removed, and the reply's first message is returned.
     */
    public String approveOrRejectClaim(ApproverForm approverForm, WbxWebServiceType wsType) throws Exception {
        String claimApproveMsg = "";
        ReceiverWsm wsmforApproveReject = null;
        MessageStatusDao approveRejectDao = null;
        InputStream approveRejectStream = null;

        try {
            approveRejectDao = webserviceHelper.getWebServiceResponse(wsType, null, approverForm, "2");
            approveRejectStream = approveRejectDao.getResponseStream();

            if (approveRejectStream != null && approveRejectDao.getResponseCode() == 200) {
                ClaimParser claimParser = new ClaimParser();
                wsmforApproveReject = claimParser
                        .parseApproveOrRejectResponse(approveRejectStream);
                String result = wsmforApproveReject.getResult();
                claimApproveMsg = result;
                if (result.equals("OK")) {
                    ClaimDbDao db = new ClaimDbDao();
                    // For each id in the form, the local claim with that web id is looked up and,
                    // if found, deleted with status "2". Ids with no local row are skipped.
                    List<ApproverModel> approverModelList = approverForm.getApproverModels();
                    DbRootHandlerDao dbRoot = new DbRootHandlerDao();
                    // status
                    // 2
                    // represents
                    // approved or
                    // rejected
                    // claim
                    for (ApproverModel approverModel : approverModelList) {
                        ClaimDbm claimRow = db.getClaimByIdWeb(approverModel.getId()
                                .toString());
                        if (claimRow != null) {
                            dbRoot.claimRootDeletion(claimRow.getRowId(), "2");

                        }
                    }
                    claimApproveMsg = getOkMessage(wsmforApproveReject.getMessages());
                } else if (result.equals("ERROR")) {
                    claimApproveMsg = getErrorMessage(wsmforApproveReject.getMessages());
                }
            } else {
                // A missing body or a non-200 code produces the retry message rather than an
                // exception; only thrown errors are rethrown.
                claimApproveMsg = "Error connecting to server. Please retry.";
            }
        } catch (Exception e1) {
            ErrorLogger.log(e1, "Fetch and upload helper approve or reject claim error");
            throw e1;
        }

        return claimApproveMsg;
    }

    /**
     * Always returns a ListMileageRateWsm for a completed request. The success flag and message
     * say whether rates were parsed. Parse errors are swallowed and logged, while connection
     * errors are rethrown.
     */
    public ListMileageRateWsm fetchMileageRates(MileageRateClaimItemWsm claimItemWsm) throws Exception {
        // Created before the request so that both failure branches can fill in the same object.
        ListMileageRateWsm wsm = new ListMileageRateWsm();
        MessageStatusDao mileageRateDao;
        InputStream mileageRateStream;

        try {
            mileageRateDao = webserviceHelper.getWebServiceResponse(WbxWebServiceType.FETCH_MILEAGE_RATES, null, claimItemWsm, null);
            mileageRateStream = mileageRateDao.getResponseStream();
        } catch (Exception e1) {
            ErrorLogger.log(e1, "Fetch and upload helper get mileage rates response error");
            throw e1;
        }

        if (mileageRateDao != null && mileageRateStream != null && mileageRateDao.getResponseCode() == 200) {
            try {
                GsonParser parser = new GsonParser();
                List<MileageRateWsm> mileageRateWsmList = parser.gsonFromJsonArray(mileageRateStream, MileageRateWsm.class);
                wsm.setMessage("SUCCESS");
                wsm.setSuccess(true);
                wsm.setMileageRateWsmList(mileageRateWsmList);
            } catch (Exception e) {
                wsm.setSuccess(false);
                wsm.setMessage(Constants.FETCH_MILEAGE_RATE_ERROR);
                ErrorLogger.log(e, "Fetch and upload helper check mileage rates response error");
            }
        }
        else {
            wsm.setSuccess(false);
            wsm.setMessage(Constants.FETCH_MILEAGE_RATE_ERROR);
        }

        return wsm;
    }

    /**
     * Only checks that the map is non-empty, so the map must contain an "OK" key with at least one
     * entry. For example, {"OK":[" Claim submitted "]} returns "Claim submitted".
     */
    private String getOkMessage(Map<String, List<String>> messageList) {
        if (messageList != null && messageList.size() > 0) {
            return messageList.get("OK").get(0).trim();
        }
        return "";
    }

    /**
     * Checks that the "ERROR" key exists and is non-empty before reading it, returning ""
     * otherwise. For example, {"ERROR":["Missing receipt "]} gives "Missing receipt".
     */
    private String getErrorMessage(Map<String, List<String>> messageList) {
        if (messageList != null && messageList.get("ERROR") != null && messageList.get("ERROR").size() > 0) {
            return messageList.get("ERROR").get(0).trim();
        }
        return "";
    }

    /**
     * Validates the request before any network call and throws on a missing origin or destination,
     * or a claim id that is not positive. Non-200 responses also throw, with the code in the
     * message.
     */
    public MileageDistance fetchMileageDistance(final MileageDistance mileageDistance) throws Exception {
        if (mileageDistance.getTravelFrom() == null || mileageDistance.getTravelTo() == null)
            throw new Exception("Either the origin or destination is missing");
        // The claim id must be positive; a claim id of 0 or any negative value is rejected just
        // like null.
        if (mileageDistance.getClaimId() == null || mileageDistance.getClaimId() <= 0)
            throw new Exception("The claim ID is missing or invalid");

        MessageStatusDao mileageRateDao = webserviceHelper.getWebServiceResponse(WbxWebServiceType.MILEAGE_DISTANCE_SERVICE, null, mileageDistance, null);
        InputStream mileageDistanceStream = mileageRateDao.getResponseStream();

        if (mileageDistanceStream != null && mileageRateDao.getResponseCode() == 200) {
            GsonParser parser = new GsonParser();
            MileageDistance mdist = parser.gsonFromJson(mileageDistanceStream, MileageDistance.class);

            // Server values take priority. The request's from, to and via values only fill fields
            // the response left null, so the caller always gets the route it asked about.
            if (mdist.getTravelFrom() == null) mdist.setTravelFrom(mileageDistance.getTravelFrom());
            if (mdist.getTravelTo() == null) mdist.setTravelTo(mileageDistance.getTravelTo());
            if (mdist.getTravelVia() == null) mdist.setTravelVia(mileageDistance.getTravelVia());

            return mdist;
        }
        else throw new Exception(
                String.format("The server returned an unexpected response (%s)", mileageRateDao.getResponseCode())
        );
    }

    /**
     * Rejects a null or zero vehicle id before any call. Negative ids are not rejected here.
     */
    public Double fetchVehicleOdometer(final Long vehicleId) throws Exception {
        if (vehicleId == null || vehicleId == 0)
            throw new Exception("The vehicle ID is missing or invalid");

        MessageStatusDao mileageRateDao = webserviceHelper.getWebServiceResponse(WbxWebServiceType.VEHICLE_ODOMETER_SERVICE, null, vehicleId, null);
        InputStream mileageDistanceStream = mileageRateDao.getResponseStream();

        if (mileageDistanceStream != null && mileageRateDao.getResponseCode() == 200) {
            GsonParser parser = new GsonParser();
            // The body is parsed as a String through GsonParser and then converted with
            // Double.parseDouble. A non-numeric value throws NumberFormatException to the caller.
            String odometerRes = parser.gsonFromJson(mileageDistanceStream, String.class);
            return Double.parseDouble(odometerRes);
        }
        else throw new Exception(
                String.format("The server returned an unexpected response (%s)", mileageRateDao.getResponseCode())
        );
    }

    /**
     * Sends the criteria unchecked and deserializes the response into the same type. Any non-200
     * code or a missing body throws with the code in the message.
     */
    public CarbonTravelCriteria fetchCarbonResponse(final CarbonTravelCriteria criteria) throws Exception {
        MessageStatusDao mileageRateDao = webserviceHelper.getWebServiceResponse(WbxWebServiceType.FETCH_CARBON_RESPONSE, null, criteria, null);
        InputStream mileageDistanceStream = mileageRateDao.getResponseStream();

        if (mileageDistanceStream != null && mileageRateDao.getResponseCode() == 200) {
            GsonParser parser = new GsonParser();
            return parser.gsonFromJson(mileageDistanceStream, CarbonTravelCriteria.class);
        }
        else throw new Exception(
                String.format("The server returned an unexpected response (%s)", mileageRateDao.getResponseCode())
        );
    }

    /**
     * Follows the same pattern as fetchMileageRates. It always returns a wrapper with a success
     * flag, swallows and logs parse errors, and rethrows connection errors. The allowance rate id
     * is sent as the request object.
     */
    public ListPerDiemRateWsm fetchPerDiemRates(Long perDiemV3AllowanceRateId) throws Exception {
        ListPerDiemRateWsm wsm = new ListPerDiemRateWsm();
        MessageStatusDao perDiemRateDao;
        InputStream perDiemRateStream;

        try {
            perDiemRateDao = webserviceHelper.getWebServiceResponse(WbxWebServiceType.FETCH_PERDIEM_RATES, null, perDiemV3AllowanceRateId, null);
            perDiemRateStream = perDiemRateDao.getResponseStream();
        } catch (Exception e1) {
            ErrorLogger.log(e1, "Fetch and upload helper get per diem rates response error");
            throw e1;
        }

        if (perDiemRateDao != null && perDiemRateStream != null && perDiemRateDao.getResponseCode() == 200) {
            try {
                GsonParser parser = new GsonParser();
                List<PerDiemRateWsm> perDiemRateWsmList = parser.gsonFromJsonArray(perDiemRateStream, PerDiemRateWsm.class);
                wsm.setMessage("SUCCESS");
                wsm.setSuccess(true);
                wsm.setPerDiemRateWsmList(perDiemRateWsmList);
            } catch (Exception e) {
                wsm.setSuccess(false);
                wsm.setMessage(Constants.FETCH_PERDIEM_RATE_ERROR);
                ErrorLogger.log(e, "Fetch and upload helper check per diem rates response error");
            }
        }
        else {
            wsm.setSuccess(false);
            wsm.setMessage(Constants.FETCH_PERDIEM_RATE_ERROR);
        }

        return wsm;
    }

    /**
     * Sends the per-diem form for calculation and returns the server's recalculated form. Unlike
     * fetchPerDiemRates, a non-200 code throws instead of returning a failure wrapper.
     */
    public PerDiemFormWsm fetchPerDiemV3Calculation(PerDiemFormWsm wsm) throws Exception {
        MessageStatusDao perDiemRateDao;
        InputStream perDiemRateStream;

        try {
            perDiemRateDao = webserviceHelper.getWebServiceResponse(WbxWebServiceType.FETCH_PERDIEM_V3_CALCULATE, null, wsm, null);
            perDiemRateStream = perDiemRateDao.getResponseStream();
        } catch (Exception e1) {
            ErrorLogger.log(e1, "Fetch and upload helper get per diem rates response error");
            throw e1;
        }

        if (perDiemRateDao != null && perDiemRateStream != null && perDiemRateDao.getResponseCode() == 200) {
            GsonParser parser = new GsonParser();
            return parser.gsonFromJson(perDiemRateStream, PerDiemFormWsm.class);
        }
        throw new Exception(
                String.format("The server returned an unexpected response (%s)", perDiemRateDao.getResponseCode())
        );
    }

    /**
     * Never throws. Any exception, including a null userId failing at toString, is logged and
     * leads to a null return. A non-200 response returns an otherwise empty object carrying only
     * the response code.
     */
    public DashboardResponseMessageWsm androidVersionCheckDashboardMessage(String receiverWsmString, Long userId) {
        DashboardResponseMessageWsm dashboardResponseMessageWsm = null;
        MessageStatusDao dashboardRsponseStatusDao;
        InputStream dashboardResponseStream;

        try {
            dashboardRsponseStatusDao = webserviceHelper.getWebServiceResponse(WbxWebServiceType.DASHBOARD_DATA, null, receiverWsmString, userId.toString());

            dashboardResponseStream = dashboardRsponseStatusDao.getResponseStream();
            if (dashboardRsponseStatusDao.getResponseCode() == 200 && dashboardResponseStream != null) {
                GsonParser parser = new GsonParser();
                dashboardResponseMessageWsm = parser.gsonFromJson(dashboardResponseStream, DashboardResponseMessageWsm.class);
                // The code is set on the parsed object so that success and failure results both
                // expose it through the same field.
                dashboardResponseMessageWsm.setResponseCode(200);
            } else {
                dashboardResponseMessageWsm = new DashboardResponseMessageWsm();
                dashboardResponseMessageWsm.setResponseCode(dashboardRsponseStatusDao.getResponseCode());
            }
        } catch (Exception e1) {
            ErrorLogger.log(e1, "Fetch and upload helper version check response error");
        }

        return dashboardResponseMessageWsm;
    }

    /**
     * Deletes claims on the server by id and returns the parsed ListViewWsm. Connection errors are
     * rethrown, and a non-200 code or missing body is logged and thrown as a new Exception.
     */
    public ListViewWsm deleteWebClaim(List<Long> claimIdList) throws  Exception {

        IdListWsm idListWsm = new IdListWsm();
        // The ids are wrapped in an IdListWsm, which is the body sent to the DELETE_CLAIM service.
        idListWsm.setIdList(claimIdList);

        MessageStatusDao deleteClaimDao;
        InputStream deleteClaimStream;
        try {

            deleteClaimDao = webserviceHelper.getWebServiceResponse(WbxWebServiceType.DELETE_CLAIM, null,idListWsm,null);

            deleteClaimStream = deleteClaimDao.getResponseStream();

        } catch (Exception e1) {
            ErrorLogger.log(e1, "Fetch and upload helper delete web claim error");
            throw e1;
        }

        if(deleteClaimStream != null && deleteClaimDao.getResponseCode() == 200) {
            return new GsonParser().gsonFromJson(deleteClaimStream, ListViewWsm.class);
        } else {
            Exception exception = new Exception(String.format("The server returned an unexpected response (%s)", deleteClaimDao.getResponseCode()));
            ErrorLogger.log(exception,"Delete web claims response un-parsable");
            throw exception;
        }
    }

    /**
     * Returns the map snapshot URL for a claim item, taken from the value of a StringDTO response.
     * A null id throws IllegalArgumentException; a missing body or non-200 code throws with the
     * code.
     */
    public String fetchMapSnapshotUrl(final Long claimItemId) throws Exception {
        if (claimItemId == null)
            throw new IllegalArgumentException("The claim item id cannot be blank");

        MessageStatusDao mapUrlDao = webserviceHelper.getWebServiceResponse(WbxWebServiceType.MAP_SNAPSHOT_URL, null, claimItemId, null);
        InputStream mapUrlStream = mapUrlDao.getResponseStream();

        if (mapUrlStream == null || mapUrlDao.getResponseCode() != 200)
            throw new Exception(
                    String.format("The server returned an unexpected response getting map snapshot URL (%s)", mapUrlDao.getResponseCode())
            );

        GsonParser parser = new GsonParser();
        StringDTO dto = parser.gsonFromJson(mapUrlStream, StringDTO.class);

        return dto.getValue();
    }

    /**
     * Exchanges a scanned QR token and a device description for a pairing token. An empty token is
     * rejected before the request object is built.
     */
    public PairingExchangeTokenResponseWsm pairingExchangeQrCodeForToken(final String qrToken, final String description) throws Exception {
        if (qrToken.isEmpty())
            throw new IllegalArgumentException("The QR code token cannot be blank");

        PairingExchangeQrCodeRequestWsm request = new PairingExchangeQrCodeRequestWsm();
        request.setToken(qrToken);
        request.setDeviceDescription(description);

        MessageStatusDao pairingExchangeDao = webserviceHelper.getWebServiceResponse(WbxWebServiceType.PAIRING_EXCHANGE_QR_CODE, null, request, null);
        InputStream pairingExchangeStream = pairingExchangeDao.getResponseStream();

        if (pairingExchangeStream == null || pairingExchangeDao.getResponseCode() != 200)
            throw new Exception(
                    String.format("The server returned an unexpected response exchanging the QR code for a pairing token (%s)", pairingExchangeDao.getResponseCode())
            );

        GsonParser parser = new GsonParser();
        return parser.gsonFromJson(pairingExchangeStream, PairingExchangeTokenResponseWsm.class);
    }

    /**
     * Same flow as the QR exchange, but the request carries a digit code through setCode. An empty
     * code is rejected up front.
     */
    public PairingExchangeTokenResponseWsm pairingExchangeDigitCodeForToken(final String digitToken, final String description) throws Exception {
        if (digitToken.isEmpty())
            throw new IllegalArgumentException("The digit code cannot be blank");

        PairingExchangeDigitCodeRequestWsm request = new PairingExchangeDigitCodeRequestWsm();
        request.setCode(digitToken);
        request.setDeviceDescription(description);

        MessageStatusDao pairingExchangeDao = webserviceHelper.getWebServiceResponse(WbxWebServiceType.PAIRING_EXCHANGE_DIGIT_CODE, null, request, null);
        InputStream pairingExchangeStream = pairingExchangeDao.getResponseStream();

        if (pairingExchangeStream == null || pairingExchangeDao.getResponseCode() != 200)
            throw new Exception(
                    String.format("The server returned an unexpected response exchanging the digit code for a pairing token (%s)", pairingExchangeDao.getResponseCode())
            );

        GsonParser parser = new GsonParser();
        return parser.gsonFromJson(pairingExchangeStream, PairingExchangeTokenResponseWsm.class);
    }

    /**
     * Only the pairing token is copied into the request, so the rest of the credential is never
     * sent. A null or empty token throws before any call.
     */
    public MessageAlertBaseWsm pairingAuthentication(final PairingCredential pairingCredential) throws Exception {
        if (pairingCredential.getPairingToken() == null || pairingCredential.getPairingToken().isEmpty())
            throw new IllegalArgumentException("The token cannot be blank");

        PairingTokenRequestWsm request = new PairingTokenRequestWsm();
        request.setToken(pairingCredential.getPairingToken());

        MessageStatusDao pairingAuthenticationDao = webserviceHelper.getWebServiceResponse(WbxWebServiceType.PAIRING_AUTHENTICATION, null, request, null);
        InputStream pairingAuthenticationStream = pairingAuthenticationDao.getResponseStream();

        if (pairingAuthenticationStream == null || pairingAuthenticationDao.getResponseCode() != 200)
            throw new Exception(
                    String.format("The server returned an unexpected response authenticating the pairing token (%s)", pairingAuthenticationDao.getResponseCode())
            );

        GsonParser parser = new GsonParser();
        return parser.gsonFromJson(pairingAuthenticationStream, MessageAlertBaseWsm.class);
    }

    /**
     * Sends the bare id list, not the LongList wrapper, and rewraps the returned ids. An empty or
     * null list is rejected up front.
     */
    public LongList pairingVerification(final LongList pairingIdList) throws Exception {
        if (pairingIdList.getList() == null || pairingIdList.getList().isEmpty())
            throw new IllegalArgumentException("The device pairing id list cannot be empty");

        MessageStatusDao pairingVerificationDao = webserviceHelper.getWebServiceResponse(WbxWebServiceType.PAIRING_VERIFY, null, pairingIdList.getList(), null);
        InputStream pairingVerificationStream = pairingVerificationDao.getResponseStream();

        if (pairingVerificationStream == null || pairingVerificationDao.getResponseCode() != 200)
            throw new Exception(
                    String.format("The server returned an unexpected response verifying the device pairings (%s)", pairingVerificationDao.getResponseCode())
            );

        GsonParser parser = new GsonParser();
        // The anonymous TypeToken subclass keeps the ArrayList<Long> element type at runtime,
        // which a plain class literal cannot express because of erasure.
        List<Long> resultList = parser.gsonFromJson(pairingVerificationStream, new TypeToken<ArrayList<Long>>(){}.getType());
        LongList longList = new LongList();
        longList.setList(resultList);

        return longList;
    }

    /**
     * The login credentials object is sent as the body unchanged. Any missing body or non-200 code
     * throws, and the response is parsed into a pairing-token response.
     */
    public PairingExchangeTokenResponseWsm autoPairStandardLogin(final AutoPairingLoginCredentials pairingCredential) throws Exception {
        MessageStatusDao pairingAuthenticationDao = webserviceHelper.getWebServiceResponse(WbxWebServiceType.AUTO_PAIR_STANDARD_LOGIN, null, pairingCredential, null);
        InputStream pairingAuthenticationStream = pairingAuthenticationDao.getResponseStream();

        if (pairingAuthenticationStream == null || pairingAuthenticationDao.getResponseCode() != 200)
            throw new Exception(
                    String.format("The server returned an unexpected response transitioning standard login to device pairing (%s)", pairingAuthenticationDao.getResponseCode())
            );

        GsonParser parser = new GsonParser();
        return parser.gsonFromJson(pairingAuthenticationStream, PairingExchangeTokenResponseWsm.class);
    }

    /**
     * Same as the standard-login variant except for the service type and the credential class
     * sent.
     */
    public PairingExchangeTokenResponseWsm autoPairOAuthLogin(final AutoPairingOAuthCredentials pairingCredential) throws Exception {
        MessageStatusDao pairingAuthenticationDao = webserviceHelper.getWebServiceResponse(WbxWebServiceType.AUTO_PAIR_OAUTH_LOGIN, null, pairingCredential, null);
        InputStream pairingAuthenticationStream = pairingAuthenticationDao.getResponseStream();

        if (pairingAuthenticationStream == null || pairingAuthenticationDao.getResponseCode() != 200)
            throw new Exception(
                    String.format("The server returned an unexpected response transitioning oauth to device pairing (%s)", pairingAuthenticationDao.getResponseCode())
            );

        GsonParser parser = new GsonParser();
        return parser.gsonFromJson(pairingAuthenticationStream, PairingExchangeTokenResponseWsm.class);
    }

    /**
     * Builds the same token request as pairingAuthentication but sends it to UNPAIR_DEVICE. A
     * blank or null token throws before the call.
     */
    public MessageAlertBaseWsm unpairDevice(final PairingCredential pairingCredential) throws Exception {
        if (pairingCredential.getPairingToken() == null || pairingCredential.getPairingToken().isEmpty())
            throw new IllegalArgumentException("The token cannot be blank");

        PairingTokenRequestWsm request = new PairingTokenRequestWsm();
        request.setToken(pairingCredential.getPairingToken());

        MessageStatusDao unpairingDao = webserviceHelper.getWebServiceResponse(WbxWebServiceType.UNPAIR_DEVICE, null, request, null);
        InputStream unpairingStream = unpairingDao.getResponseStream();

        if (unpairingStream == null || unpairingDao.getResponseCode() != 200)
            throw new Exception(
                    String.format("The server returned an unexpected response unpairing the device (%s)", unpairingDao.getResponseCode())
            );

        GsonParser parser = new GsonParser();
        return parser.gsonFromJson(unpairingStream, MessageAlertBaseWsm.class);
    }

    public void logout() throws Exception {
        // The response is ignored entirely. Only an exception from the connection helper reaches
        // the caller.
        webserviceHelper.getWebServiceResponse(WbxWebServiceType.LOGOUT, null, null, null);
    }

    /**
     * The pairing id travels as the parameter string, so a null id fails at toString before any
     * request is made.
     */
    public BoolDTO getPairingPushEnabled(Long pairingId) throws Exception {
        MessageStatusDao pushEnabledDao = webserviceHelper.getWebServiceResponse(WbxWebServiceType.GET_PAIRING_PUSH_ENABLED, null, null, pairingId.toString());
        InputStream pushEnabledStream = pushEnabledDao.getResponseStream();

        if (pushEnabledStream == null || pushEnabledDao.getResponseCode() != 200)
            throw new Exception(
                    String.format("Failed to get the push enabled value from the server for the given pairing ID with status code  (%s)", pushEnabledDao.getResponseCode())
            );

        GsonParser parser = new GsonParser();
        return parser.gsonFromJson(pushEnabledStream, BoolDTO.class);
    }

    /**
     * Sends the update DTO as the body and parses a ResultDTOBase. A non-200 code or missing body
     * throws.
     */
    public ResultDTOBase setPairingEnabled(PairingPushEnabledUpdateDTO pairingPushEnabledUpdateDTO) throws Exception {
        MessageStatusDao updatePairingPushEnabledDao = webserviceHelper.getWebServiceResponse(WbxWebServiceType.SET_PAIRING_PUSH_ENABLED, null, pairingPushEnabledUpdateDTO, null);
        InputStream updatePairingPushEnabledStream = updatePairingPushEnabledDao.getResponseStream();

        if (updatePairingPushEnabledStream == null || updatePairingPushEnabledDao.getResponseCode() != 200)
            throw new Exception(
                    String.format("Failed to set the push enabled value from the server for the given pairing ID with status code  (%s)", updatePairingPushEnabledDao.getResponseCode())
            );

        GsonParser parser = new GsonParser();
        return parser.gsonFromJson(updatePairingPushEnabledStream, ResultDTOBase.class);
    }

    /**
     * Follows the same pattern as setPairingEnabled, but posts the push registration profile. Its
     * error text is shared with the push-enabled setter.
     */
    public ResultDTOBase registerPushProfile(MobilePushRegistrationDTO pushProfileRegistration) throws Exception {
        MessageStatusDao registerPushProfileDao = webserviceHelper.getWebServiceResponse(WbxWebServiceType.PUSH_REGISTER_PROFILE, null, pushProfileRegistration, null);
        InputStream registerPushProfileStream = registerPushProfileDao.getResponseStream();

        if (registerPushProfileStream == null || registerPushProfileDao.getResponseCode() != 200)
            throw new Exception(
                    String.format("Failed to set the push enabled value from the server for the given pairing ID with status code  (%s)", registerPushProfileDao.getResponseCode())
            );

        GsonParser parser = new GsonParser();
        return parser.gsonFromJson(registerPushProfileStream, ResultDTOBase.class);
    }

    public DeviceMessagesListDTO getDeviceMessages(Long pairingId) throws Exception {
        // Like getPairingPushEnabled, the pairing id is passed as the parameter string, and a null
        // id fails at toString.
        MessageStatusDao messageDao = webserviceHelper.getWebServiceResponse(WbxWebServiceType.GET_MESSAGES, null, null, pairingId.toString());
        InputStream messageStream = messageDao.getResponseStream();

        if (messageStream == null || messageDao.getResponseCode() != 200)
            throw new Exception(
                    String.format("Failed to get device notifications from the server for the given pairing ID with status code  (%s)", messageDao.getResponseCode())
            );

        GsonParser parser = new GsonParser();
        return parser.gsonFromJson(messageStream, DeviceMessagesListDTO.class);
    }

    public DeleteDeviceMessagesResponseWsm deleteMessages(long pairingId, Long messageIdToDelete) throws Exception {
        // The pairing id and the single message id are packed into one DTO, which is the only body
        // sent.
        DeleteDeviceMessagesDTO deleteMessageDto = new DeleteDeviceMessagesDTO(pairingId, messageIdToDelete);
        MessageStatusDao messageDao = webserviceHelper.getWebServiceResponse(WbxWebServiceType.DELETE_MESSAGES, null, deleteMessageDto, null);
        InputStream messageStream = messageDao.getResponseStream();

        if (messageStream == null || messageDao.getResponseCode() != 200)
            throw new Exception(
                    String.format("Failed to get device notifications from the server for the given pairing ID with status code  (%s)", messageDao.getResponseCode())
            );

        GsonParser parser = new GsonParser();
        return parser.gsonFromJson(messageStream, DeleteDeviceMessagesResponseWsm.class);
    }

    /**
     * Generic list fetch. The caller supplies a TypeToken capturing the element type, for example
     * new TypeToken<ListDTOWsm<Foo>>(){}, and a parameter string. It throws on a missing body or a
     * non-200 code, naming the service type.
     */
    public <T> ListDTOWsm<T> fetchList(TypeToken<ListDTOWsm<T>> token, WbxWebServiceType serviceType, String pathParameters) throws Exception {
        MessageStatusDao fetchListDao = webserviceHelper.getWebServiceResponse(serviceType, null, null, pathParameters);
        InputStream fetchListStream = fetchListDao.getResponseStream();

        if (fetchListStream == null || fetchListDao.getResponseCode() != 200)
            throw new Exception(
                    String.format("Failed to get request %s (%s)", serviceType.toString(), fetchListDao.getResponseCode())
            );

        // Plain Gson is used here instead of GsonParser so that the full generic type from the
        // token can be passed to fromJson. No charset is given, so the reader uses the platform
        // default.
        InputStreamReader reader = new InputStreamReader(fetchListStream);
        Gson gson = new GsonBuilder().create();
        ListDTOWsm<T> list = gson.fromJson(reader, token.getType());

        return list;
    }

    /**
     * Generic request: the request object is sent as the body with no parameter string, and the
     * result is deserialized to whatever type the token captures.
     */
    public <T> T requestForResult(TypeToken<T> token, WbxWebServiceType serviceType, Object request) throws Exception {
        MessageStatusDao fetchResultDao = webserviceHelper.getWebServiceResponse(serviceType, null, request, null);
        InputStream fetchResultStream = fetchResultDao.getResponseStream();

        if (fetchResultStream == null || fetchResultDao.getResponseCode() != 200)
            throw new Exception(
                    String.format("Failed to get request %s (%s)", serviceType.toString(), fetchResultDao.getResponseCode())
            );

        InputStreamReader reader = new InputStreamReader(fetchResultStream);
        Gson gson = new GsonBuilder().create();

        return gson.fromJson(reader, token.getType());
    }

    /**
     * Sends receipt data with an optional logo description and confidence for category prediction.
     * Empty receipt data is rejected before the request is built, and a non-200 code throws with
     * the code.
     */
    public CategoryPredictionResponseWsm predictCategory(final String base64AcrData, final String ocrLogo, final Float ocrLogoConfidence) throws Exception {
        if (base64AcrData.isEmpty())
            throw new IllegalArgumentException("The acr data cannot be blank");

        CategoryPredictionRequestWsm request = new CategoryPredictionRequestWsm();
        request.setAcrData(base64AcrData);
        request.setAcrLogoDescription(ocrLogo);
        request.setAcrLogoConfidence(ocrLogoConfidence);

        MessageStatusDao predictionDao = webserviceHelper.getWebServiceResponse(WbxWebServiceType.PREDICT_CATEGORY, null, request, null);
        InputStream predictionStream = predictionDao.getResponseStream();

        if (predictionStream == null || predictionDao.getResponseCode() != 200)
            throw new Exception(
                    String.format("Error predicting category (%s)", predictionDao.getResponseCode())
            );

        GsonParser parser = new GsonParser();
        return parser.gsonFromJson(predictionStream, CategoryPredictionResponseWsm.class);
    }

    /**
     * Same as fetchList but for a single object of any captured type, fetched with no body and
     * only the parameter string.
     */
    public <T> T fetchObject(TypeToken<T> token, WbxWebServiceType serviceType, String pathParameters) throws Exception {
        MessageStatusDao fetchObjectDao = webserviceHelper.getWebServiceResponse(serviceType, null, null, pathParameters);
        InputStream fetchObjectStream = fetchObjectDao.getResponseStream();

        if (fetchObjectStream == null || fetchObjectDao.getResponseCode() != 200)
            throw new Exception(
                    String.format("Failed to get request %s (%s)", serviceType.toString(), fetchObjectDao.getResponseCode())
            );

        InputStreamReader reader = new InputStreamReader(fetchObjectStream);
        Gson gson = new GsonBuilder().create();
        T result = gson.fromJson(reader, token.getType());

        return result;
    }
}
