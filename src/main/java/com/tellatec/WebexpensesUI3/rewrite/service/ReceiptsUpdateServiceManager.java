/*
 * Blocking wrappers around WsReceiptHelper that update receipts in the user repository, in a claim
 * item or in a claim. Each method creates a fresh helper and returns its Boolean result. Any
 * exception is turned into false after the stack trace is printed.
 */
package com.tellatec.WebexpensesUI3.rewrite.service;

import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;
import com.tellatec.WebexpensesUI3.ws.WsReceiptHelper;

import java.util.ArrayList;

public class ReceiptsUpdateServiceManager {
    public Boolean UpdateReceiptsInUserRepository(ArrayList<ReceiptDbm> receiptDbm) {
        // Starts at false so an exception yields false; a null from the helper is returned as it
        // is.
        Boolean result = false;
        WsReceiptHelper receiptHelper = new WsReceiptHelper();
        try {
            result = receiptHelper.updateReceiptsInRepository(receiptDbm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public Boolean UpdateReceiptsInClaimItem(ArrayList<ReceiptDbm> receiptDbm, String claimItemGuid) {
        Boolean result = false;
        WsReceiptHelper receiptHelper = new WsReceiptHelper();
        try {
            // Same pattern, targeting the claim item identified by claimItemGuid.
            result = receiptHelper.updateReceiptsToClaimItem(receiptDbm, claimItemGuid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public Boolean UpdateReceiptsClaim(ArrayList<ReceiptDbm> receiptDbm, String claimGuid) {
        Boolean result = false;
        WsReceiptHelper receiptHelper = new WsReceiptHelper();
        try {
            // Same pattern, targeting the claim identified by claimGuid.
            result = receiptHelper.updateReceiptsToClaim(receiptDbm, claimGuid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
