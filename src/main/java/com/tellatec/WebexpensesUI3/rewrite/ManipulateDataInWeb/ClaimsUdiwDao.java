package com.tellatec.WebexpensesUI3.rewrite.ManipulateDataInWeb;

import android.app.Activity;
import android.content.Context;

import com.tellatec.WebexpensesUI3.rewrite.dao.ClaimDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.ClaimItemDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ReceiptDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ClaimAndClaimItemFormWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ClaimHeaderFormWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ClaimItemFormWsm;
import com.tellatec.WebexpensesUI3.util.CrudOperation;
import com.tellatec.WebexpensesUI3.util.ReceiptSourceType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Class:  ClaimsUdiwDao.
 *
 * Claim Update Data in Web Dao  Class.
 *
 */
public class ClaimsUdiwDao {

    private Context context;
    private Activity activity;

    /**
     *
     * Method for claim items manipulation.
     *
     * @param strClaimPk  strClaimPk value in string
     * @return claim and claim item form values
     *
     */
    public ClaimAndClaimItemFormWsm saveClaimAndClaimItemsInWeb(String strClaimPk) {

        // Returns null only for a null pk. Otherwise a form is returned whose header and items may
        // each be unset when their lookups yield nothing.
        ClaimAndClaimItemFormWsm objClaimAndClaimItemFormWsm    =   null;
        ClaimHeaderFormWsm objClaimHeaderFormWsm    =   null;
        List<ClaimItemFormWsm> lstOfClaimItemFormWsm;

        if (strClaimPk != null) {

            objClaimAndClaimItemFormWsm = new ClaimAndClaimItemFormWsm();

            // Header failures are logged and yield null, so the items can still be sent without a
            // header.
            objClaimHeaderFormWsm   =   getClaimHeaderFormWsm(strClaimPk);
            lstOfClaimItemFormWsm   =   getListOfClaimItemFormWsm(strClaimPk, "1");

            if(objClaimHeaderFormWsm    !=  null) {
                objClaimAndClaimItemFormWsm.setClaimHeaderForm(objClaimHeaderFormWsm);
            }

            if(lstOfClaimItemFormWsm  !=  null && lstOfClaimItemFormWsm.size() > 0) {
                objClaimAndClaimItemFormWsm.setClaimItemForms(lstOfClaimItemFormWsm);
            }
        }

        return  objClaimAndClaimItemFormWsm;
    }


    /**
     *
     * Method for getting the claim header form model.
     *
     * @param strClaimPk  strClaimRowId.
     * @return claim form WsmObject.
     */
    private ClaimHeaderFormWsm  getClaimHeaderFormWsm(String strClaimPk) {

        ClaimDbm claimDbmObject;
        ClaimSdiwDao claimSdiwDao;

        if (strClaimPk != null) {

            claimDbmObject    =   getAClaimFromLocalDb(strClaimPk);
            if(claimDbmObject   !=  null  && claimDbmObject.getRowId() != null) {

                // The same stored claim is used as selected pk, claim in edit, row id and source.
                // The header therefore gets its server id, date modified, pending deletions and
                // mobile id from this one row.
                claimSdiwDao   =   new ClaimSdiwDao(claimDbmObject.getRowId(),
                        claimDbmObject, claimDbmObject.getRowId(), claimDbmObject);
                try {
                    // Exceptions such as a non-numeric id are caught below, and the method then
                    // returns null.
                    return claimSdiwDao.saveClaimInWeb(claimDbmObject);
                } catch (Exception e) {
                    ErrorLogger.log(e, "Claim UDIW DAO get claim header error");
                }
            }
        }
        return null;
    }


    /**
     *
     * Method for getting list of claim item form models.
     *
     * @param strClaimPk  strClaimPk value.
     * @param strDraft  strDraft value.
     * @return list of claimitemformwsm.
     */
    private List<ClaimItemFormWsm> getListOfClaimItemFormWsm(String strClaimPk, String strDraft) {

        // The lookup always passes "1" whatever strDraft holds. strDraft only has to be non-null.
        List<ClaimItemFormWsm> lstOfClaimItemFormWsm                =   null;
        List<ClaimItemDbm> lstClaimItemDbm;

        if (strClaimPk != null && strDraft != null) {

            lstClaimItemDbm = getDraftClaimItemsOfClaim(strClaimPk, "1");

            lstOfClaimItemFormWsm = getClaimItemFormWsm(lstClaimItemDbm);

            return lstOfClaimItemFormWsm;
        }

        return null;
    }


    /**
     *
     * Method for getting list of claim item form models.
     *
     * @param lstClaimItemDbm  lstClaimItemDbm.
     * @return claim item form wem modelobject.
     */
    private List<ClaimItemFormWsm> getClaimItemFormWsm(List<ClaimItemDbm> lstClaimItemDbm) {

        List<ClaimItemFormWsm> lstOfClaimItemFormWsm   =   null;
        ClaimItemDbm objClaimItemDbm;
        ClaimItemSdiwDao objClaimItemSdiwDao;
        ClaimItemFormWsm objClaimItemFormWsm;

        if(lstClaimItemDbm  !=  null  && lstClaimItemDbm.size() > 0) {

            lstOfClaimItemFormWsm   =   new ArrayList<>();

            objClaimItemSdiwDao    =   new ClaimItemSdiwDao();

            for(int intClaimItemCount = 0; intClaimItemCount < lstClaimItemDbm.size(); intClaimItemCount++) {

                objClaimItemDbm   =   lstClaimItemDbm.get(intClaimItemCount);

                // Items without a row id are skipped, and null conversions are dropped, so the
                // result can be empty but non-null.
                if(objClaimItemDbm  !=  null  && objClaimItemDbm.getRowId() != null) {

                    objClaimItemFormWsm = objClaimItemSdiwDao.getClaimItemFormWsm(objClaimItemDbm.getRowId(),
                            objClaimItemDbm, objClaimItemDbm, objClaimItemDbm.getRowId());

                    if (objClaimItemFormWsm != null) {

                        lstOfClaimItemFormWsm.add(objClaimItemFormWsm);
                    }
                }
            }
        }
        // Returns null for null or empty input.
        return lstOfClaimItemFormWsm;
    }


    /**
     *
     * Method for getting list of claim item object of corresponding claim row id string.
     *
     * @param strClaimRowId  claim row id string in string value.
     * @return list of claim item corresponds to claimrow ID
     */
    private List<ClaimItemDbm> getClaimItemsOfClaim(String strClaimRowId, String strDraft) {

        ClaimItemDao objClaimItemDao  =   new ClaimItemDao();
        return  objClaimItemDao.getClaimItemsOfClaim(strClaimRowId, "1");
    }



    /**
     *
     * Method for getting list of draft claim items.
     *
     * @param strClaimRowId  strClaimRowId value in string.
     * @param strDraft  strDraft value.
     * @return claim Items as Draft
     */
    private List<ClaimItemDbm> getDraftClaimItemsOfClaim(String strClaimRowId, String strDraft) {

        ClaimItemDao objClaimItemDao  =   new ClaimItemDao();
        return  objClaimItemDao.getDraftClaimItemsOfClaim(strClaimRowId, "1");
    }


    /**
     *
     * Method for getting the claim object of corresponding claim row id string.
     *
     * @param strClaimRowId  strClaimRowId.
     * @return  claim object dbm.
     */
    private ClaimDbm getAClaimFromLocalDb(String strClaimRowId) {

        ClaimDao objClaimDao    =   new ClaimDao();
        return objClaimDao.getAClaimFromLocalDb(strClaimRowId);
    }


    /**
     * Description: Method to get receipts List from Local DB for claim.
     * @param strClaimPk strClaimPk
     * @return lstCloudReceipts
     */
    public List<ReceiptDbm> getCloudReceiptsClaim(String strClaimPk) {

        // Uses the same query as the header build: web-sourced type "1" receipts for the claim pk,
        // with no deletion filter.
        List<ReceiptDbm> lstCloudReceipts;

        ReceiptDbDao objReceiptDbDao    =   new ReceiptDbDao();
        lstCloudReceipts = objReceiptDbDao.getReceipts("claimpk", strClaimPk,
                "receipttype", "1", "resourceroottype",
                ReceiptSourceType.WEB.getValue(), null, null);

        return  lstCloudReceipts;
    }


    /**
     *
     * Method for generating error Message.
     *
     * @param statusCodes statusCodes
     */
    private String getErrorMessage(Map<String, List<String>> statusCodes) {

        /*  Get the error message if there is any error from the statusCodes Map */
        String status = "";
        if (statusCodes != null && statusCodes.get("ERROR") != null && statusCodes.get("ERROR").size() > 0) {
            status = statusCodes.get("ERROR").get(0);
        }
        return status;
    }


    /**
     * Description: Method to update the resourceRootType in the local DB.
     * @param lstCloudReceipts    lstCloudReceipts.
     */
    public void updateReceipts(List<ReceiptDbm> lstCloudReceipts) {

        // A null list throws NullPointerException, and an empty list does nothing. Each listed
        // receipt's row is updated from a new ReceiptDbm that holds only the uploaded flag and the
        // WEB source.
        ReceiptDbDao  objReceiptDbDao    =   new ReceiptDbDao();
        for (ReceiptDbm recDbm : lstCloudReceipts) {
            ReceiptDbm receiptDbmUpdate = new ReceiptDbm();
            receiptDbmUpdate.setReceiptUploaded(true);
            receiptDbmUpdate.setResourceRootType(ReceiptSourceType.WEB);
            objReceiptDbDao.manipulateReceipt(receiptDbmUpdate, recDbm.getRowId(), CrudOperation.UPDATE, null,
                    null, null, null);
        }
    }
}
