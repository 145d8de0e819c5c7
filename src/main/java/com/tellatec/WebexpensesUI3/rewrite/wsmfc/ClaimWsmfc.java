/*
 * Sits between callers and ClaimParser, GsonParser and ClaimCacheByStatusFilter for claim data.
 * Each stream-reading method hands its work to a new ClaimParser, which parses and caches. On any
 * exception it logs through ErrorLogger with a message naming the method, then rethrows the same
 * exception, so callers still see the original failure. The get methods only pass a form model to
 * GsonParser.gsonToJson and return its string, catching nothing. No instance state is kept, so
 * calls can be made in any order.
 */
package com.tellatec.WebexpensesUI3.rewrite.wsmfc;

import com.tellatec.WebexpensesUI3.rewrite.cache.ClaimCacheByStatusFilter;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.Claim;
import com.tellatec.WebexpensesUI3.rewrite.models.ParseAndCache;
import com.tellatec.WebexpensesUI3.rewrite.parser.ClaimParser;
import com.tellatec.WebexpensesUI3.rewrite.parser.GsonParser;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ApproverForm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ClaimAndClaimItemFormWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ClaimHeaderFormWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.DateModelWsm;

import java.io.InputStream;
import java.util.List;

/**
 * Claim related operations between web service model and form and its related views
 */

public class ClaimWsmfc {


    // Claim ======================================================================================

    public void parseAndCacheClaim(InputStream is) throws Exception{

        // Catching Exception and rethrowing it unchanged keeps the original type and stack trace;
        // the only added effect is the log entry.
        try{
            new ClaimParser().parseAndCacheClaim(is);
        } catch (Exception e){
            ErrorLogger.log(e,"Claim web service MFC parse and cache claim error");
            throw e;
        }
    }

    public String parseAndCacheClaimByStatusFilter(InputStream is, String statusFilter) throws Exception{

        try{
            return new ClaimParser().parseAndCacheClaimByStatusFilter(is,statusFilter);
        } catch (Exception e){
            ErrorLogger.log(e,"Claim web service MFC parse and cache claim by status error");
            throw e;
        }
    }

    public String parseAndSaveClaimsToApprove(InputStream is) throws Exception{

        try{
            // Parsing finishes before anything is persisted, so a parse failure leaves the
            // approval cache untouched.
            List<Claim> claims = new ClaimParser().parseClaimsToApprove(is);

            new ClaimCacheByStatusFilter().persistClaimsToApprove(claims);

            // OK is returned only after both parse and persist succeed; any failure goes to the
            // catch block, so callers never receive any other string from this method.
            return "OK";
        } catch (Exception e){
            ErrorLogger.log(e,"Claim web service MFC parse and save claims to approve error");
            throw e;
        }
    }

    /**
     * Unlike the other parse methods this one takes an already built Claim and ClaimDbm rather
     * than a stream, and returns whatever string the parser produces.
     */
    public String parseAndCacheClaimEdit(Claim claim, String status, ClaimDbm claimDbm) throws Exception{

        try{
            return new ClaimParser().parseAndCacheClaimEdit(claim, status, claimDbm);
        } catch (Exception e){
            ErrorLogger.log(e,"Claim web service MFC parse and cache claim edit error");
            throw e;
        }
    }

    // Claim items ================================================================================

    public ParseAndCache parseAndCacheClaimItemEdit(InputStream is, String status, ClaimItemDbm claimItemDbm) throws Exception{

        try{
            return new ClaimParser().parseAndCacheClaimItemEdit(is, status, claimItemDbm);
        } catch (Exception e){
            ErrorLogger.log(e,"Claim web service MFC parse and cache claim item edit error");
            throw e;
        }
    }




    // Other =======================================================================================

    public String getClaimDetailsToSaveAndGetClaimId(ClaimHeaderFormWsm claimHeaderFormWsm){

        // There is no try block here, so any failure in gsonToJson reaches the caller without an
        // ErrorLogger entry; the same holds for the other get methods.
        return new GsonParser().gsonToJson(claimHeaderFormWsm);
    }

    public String getClaimCiDetailsToSaveAndGetClaimId(ClaimAndClaimItemFormWsm claimAndCiFormWsm){

        return new GsonParser().gsonToJson(claimAndCiFormWsm);
    }

    // Approve claims =============================================================================

    public String getClaimForApproverManipulation(ApproverForm approverForm){

        return new GsonParser().gsonToJson(approverForm);
    }

    public String getClaimDateModelWsm(DateModelWsm dateModelWsm){

        return new GsonParser().gsonToJson(dateModelWsm);
    }


    // save new claims ============================================================================

    public DateModelWsm parseAndCacheSavedClaimInWebAndGetClaimId(InputStream is) throws Exception{

        // Returns the DateModelWsm that ClaimParser builds while parsing and caching the stream;
        // errors are logged and rethrown as in the other parse methods.
        try{
            return new ClaimParser().parseAndCacheSavedClaimInWebAndGetClaimId(is);
        } catch (Exception e){
            ErrorLogger.log(e,"Claim web service MFC parse and cache saved claim in web error");
            throw e;
        }
    }

    /**
     * Calls ClaimParser.parseDateModelWsm rather than the caching call above, and uses the same
     * log-and-rethrow handling.
     */
    public DateModelWsm parseDateModelWsm(InputStream is) throws Exception{

        try{
            return new ClaimParser().parseDateModelWsm(is);
        } catch (Exception e){
            ErrorLogger.log(e,"Claim web service MFC parse date model error");
            throw e;
        }
    }

}
