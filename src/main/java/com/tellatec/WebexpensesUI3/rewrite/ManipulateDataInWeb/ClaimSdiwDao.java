/*
 * Builds a ClaimHeaderFormWsm request model from a locally stored ClaimDbm and attaches receipt
 * entries read from the local receipt store. The constructor captures the claim keys and the
 * edited claim, and saveClaimInWeb reads those fields while filling the header. Scalar header
 * fields are copied only when non-null, and id strings are converted to longs. The receipt list
 * holds deleted web receipts first, which are gathered only when a claim is being edited, and then
 * claim-level cloud receipts, which are added only when the company setting enables them. The
 * built header is also kept in objClaimHeaderFormWsm, which callSaveClaimInWeb returns.
 */
package com.tellatec.WebexpensesUI3.rewrite.ManipulateDataInWeb;

import android.app.Activity;

import com.tellatec.WebexpensesUI3.rewrite.dao.CompanySettingsDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ReceiptDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.Company;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ClaimHeaderFormWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ReceiptModelWsm;
import com.tellatec.WebexpensesUI3.util.ReceiptSourceType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Class : ClaimSdiwDao.
 *
 * Save in Web Dao.
 *
 */
public class ClaimSdiwDao {

    /**
     * strSelectedClaimPk only decides whether the server id and modified date are sent, while
     * strClaimRowId is the receipt query key and the mobile id.
     */
    String strSelectedClaimPk, strClaimRowId;
    ClaimDbm objClaimInEdit, objClaimDbm;
    Activity objActivity;
    ClaimHeaderFormWsm objClaimHeaderFormWsm;

    /**
     *
     * Constructor for initializing ClaimSdiwDao class variables.
     *
     * @param strSelectedClaimPk  strSelectedClaimPk
     * @param objClaimInEdit  objClaimInEdit
     * @param strClaimRowId  strClaimRowId
     * @param objClaimDbm  objClaimDbm
     */
    public ClaimSdiwDao(String strSelectedClaimPk, ClaimDbm objClaimInEdit, String strClaimRowId,
                        ClaimDbm objClaimDbm) {

        this.strSelectedClaimPk = strSelectedClaimPk;
        this.objClaimInEdit = objClaimInEdit;
        this.strClaimRowId = strClaimRowId;
        this.objClaimDbm = objClaimDbm;
    }


    /**
     *
     * Method for calling saveclaimInWeb method with initialized objClaimDbm.
     *
     * @return  objClaimHeaderFormWsm.
     */
    private ClaimHeaderFormWsm  callSaveClaimInWeb(){

        // If saveClaimInWeb throws after it has assigned a new header, the exception is only
        // logged and this returns that partly filled header; if it throws before then, this
        // returns the header from an earlier run, or null.
        try {
            objClaimHeaderFormWsm   =   saveClaimInWeb(objClaimDbm);

        } catch (Exception e) {
            ErrorLogger.log(e, "Claim SDIW DAO save claim in web error");

        }

        return objClaimHeaderFormWsm;
    }


    /**
     *
     * Method for setting values to Claim Headform wsm.
     *
     * @param objClaimDbm for claim database object.
     * @return claimheaderformwsm object with values.
     * @throws Exception for exception handling.
     *
     */
    public ClaimHeaderFormWsm saveClaimInWeb(ClaimDbm objClaimDbm) throws Exception {

        ArrayList<ReceiptModelWsm> receiptsModelWsmList;

        // A null claim yields null, and the stored header field keeps its previous value.
        if(objClaimDbm   !=  null) {

            objClaimHeaderFormWsm   =   new ClaimHeaderFormWsm();

            if(objClaimDbm.getName() != null) {
                objClaimHeaderFormWsm.setName(objClaimDbm.getName());
            }

            if(objClaimDbm.getNotes()   !=  null) {
                objClaimHeaderFormWsm.setDescription(objClaimDbm.getNotes());
            }

            if(objClaimDbm.getCostCenterId()    !=  null) {
                // Long.parseLong throws NumberFormatException for a non-numeric id, which leaves
                // the field holding the header built so far.
                objClaimHeaderFormWsm.setCostCenterId(Long.parseLong(objClaimDbm.getCostCenterId()));
            }

            if(objClaimDbm.getApproverId()  !=  null) {
                objClaimHeaderFormWsm.setApproverId(Long.parseLong(objClaimDbm.getApproverId()));
            }

            if(objClaimDbm.getAccountsClerkId() !=  null) {
                objClaimHeaderFormWsm.setAccountsClerkId(Long.parseLong(objClaimDbm.getAccountsClerkId()));
            }

            // Example: receipts "1" gives true without consulting objClaimInEdit; "0" or null
            // falls back to the edited claim's attachment flag, and gives false when no claim is
            // in edit.
            if(objClaimDbm.getReceipts()    !=  null  && objClaimDbm.getReceipts().equalsIgnoreCase("1")){

                objClaimHeaderFormWsm.setHasClaimAttachment(true);

            } else {

                if(objClaimInEdit   !=  null  && objClaimInEdit.getHasAttachment()) {
                    objClaimHeaderFormWsm.setHasClaimAttachment(true);
                } else {
                    objClaimHeaderFormWsm.setHasClaimAttachment(false);
                }
            }

            if(objClaimDbm.getMultiApproverIds()    !=  null) {
                objClaimHeaderFormWsm.setMultiApproverIds(objClaimDbm.getMultiApproverIds());
            }

            if(objClaimDbm.getStartMileageUnits()   !=  null) {
                objClaimHeaderFormWsm.setStartMileageUnits(objClaimDbm.getStartMileageUnits());
            }

            if(objClaimDbm.getEndMileageUnits() !=  null) {
                objClaimHeaderFormWsm.setEndMileageUnits(objClaimDbm.getEndMileageUnits());
            }

            // Unlike the other string fields, an empty fuel cost is also left unset.
            if(objClaimDbm.getFuelCost()    !=  null && !objClaimDbm.getFuelCost().isEmpty()) {
                objClaimHeaderFormWsm.setFuelCost(objClaimDbm.getFuelCost());
            }

            if(objClaimDbm.getVehicleId()   !=  null) {
                objClaimHeaderFormWsm.setVehicleId(objClaimDbm.getVehicleId());
            }

            receiptsModelWsmList    =   new ArrayList<>();

            // Deletion entries are sent only when editing an existing claim, keyed by
            // strClaimRowId.
            if(objClaimInEdit   !=  null) {

                List<ReceiptModelWsm>  amazonReceiptsForDeletion   =
                        getAmazonReceiptsForDeletion(strClaimRowId);
                if (amazonReceiptsForDeletion != null && amazonReceiptsForDeletion.size() > 0) {
                    receiptsModelWsmList.addAll(amazonReceiptsForDeletion);
                }
            }

            CompanySettingsDao  objCompanySettingsDao   =   new CompanySettingsDao();

            // The cloud receipt query runs whether or not the company setting is on; its result is
            // discarded when the setting is off.
            List<ReceiptModelWsm> cloudReceiptsList =
                    getCloudReceiptsList(strClaimRowId);
            if(objCompanySettingsDao.isCompanyReceiptAttachmentAtClaimLevel()
                    && cloudReceiptsList != null && cloudReceiptsList.size() > 0) {
                receiptsModelWsmList.addAll(cloudReceiptsList);
            }

            // When there is nothing to send, receipts stay unset instead of holding an empty list.
            if (receiptsModelWsmList.size() > 0) {
                objClaimHeaderFormWsm.setReceipts(receiptsModelWsmList);
            }

            // The owner is a new Company that carries only the id of MasterData's company.
            if(MasterData.getCompany()  !=  null && MasterData.getCompany().getId() !=  null) {
                Company objCompany   =   new Company();
                objCompany.setId(MasterData.getCompany().getId());
                objClaimHeaderFormWsm.setClaimOwner(objCompany);
            }

            // A new claim, with no selected pk or edited claim, is sent without a server id or
            // date modified.
            if (strSelectedClaimPk      != null  && objClaimInEdit   !=  null) {

                if (objClaimInEdit.getClaimId() != null) {
                    objClaimHeaderFormWsm.setId(Long.parseLong(objClaimInEdit.getClaimId()));
                }

                if (objClaimInEdit.getDateModified() != null) {
                    objClaimHeaderFormWsm.setDateModified(Long.parseLong(objClaimInEdit.getDateModified()));
                }
            }

            if(strClaimRowId    !=  null) {
                // The local row id must be numeric, otherwise parseLong throws here.
                objClaimHeaderFormWsm.setMobileId(Long.parseLong(strClaimRowId));
            }

            return objClaimHeaderFormWsm;

        } else {
            return null;
        }
    }


    /**
     * Returns null for a null key or when no rows match; rows with a null or empty receipt name
     * are skipped.
     */
    private List<ReceiptModelWsm>   getCloudReceiptsList(String strSelectedClaimPk) {

        List<ReceiptDbm> lstCloudReceipts;


        if (strSelectedClaimPk != null) {

            lstCloudReceipts = getCloudReceiptsClaim(strSelectedClaimPk);

            if (lstCloudReceipts != null  && lstCloudReceipts.size() > 0) {

                ReceiptModelWsm receiptsModelWsm;
                List<ReceiptModelWsm> receiptsModelWsmList = new ArrayList<ReceiptModelWsm>();

                for (ReceiptDbm receiptDbm : lstCloudReceipts) {

                    if (receiptDbm != null && receiptDbm.getReceiptName() != null && receiptDbm.getReceiptName().length() > 0) {
                        receiptsModelWsm = new ReceiptModelWsm();
                        receiptsModelWsm.setFileName(receiptDbm.getReceiptName());
                        receiptsModelWsm.setMoved(true);

                        // Example: uploaded true with deletion "1" gives CTOU, while uploaded true
                        // with deletion "0", or uploaded null, gives UTOC.
                        if(receiptDbm.getReceiptUploaded()    !=  null  && receiptDbm.getReceiptUploaded() && receiptDbm.getDeletion()    !=  null  && receiptDbm.getDeletion().equalsIgnoreCase("1")) {
                            receiptsModelWsm.setPath("CTOU");
                        } else {
                            receiptsModelWsm.setPath("UTOC");
                        }
                        receiptsModelWsmList.add(receiptsModelWsm);
                    }
                }
                return  receiptsModelWsmList;

            } else {
                return null;
            }
        } else {

            return null;
        }
    }


    /**
     * Description: Method to get receipts List from Local DB for claim.
     * @param strClaimPk  strClaimPk
     * @return lstCloudReceipts
     */
    private List<ReceiptDbm> getCloudReceiptsClaim(String strClaimPk) {

        ReceiptDbDao objReceiptDbDao    =   new ReceiptDbDao();
        // This query has no deletion filter, so a receipt flagged for deletion can appear both
        // here with path CTOU and in the deletion list.
        List<ReceiptDbm> lstCloudReceipts   =   objReceiptDbDao.getReceipts("claimpk", strClaimPk,
                "receipttype", "1", "resourceroottype",
                ReceiptSourceType.WEB.getValue(), null, null);

        return  lstCloudReceipts;
    }


    private List<ReceiptModelWsm>   getAmazonReceiptsForDeletion(String strSelectedClaimPk) {

        List<ReceiptDbm> lstAmazonDeletedReceipts;
        ReceiptModelWsm objReceiptsWsm;
        List<ReceiptModelWsm> receiptsModelWsmList;

        if (strSelectedClaimPk != null) {

            ReceiptDbDao objReceiptDbDao    =   new ReceiptDbDao();
            // The same query as the cloud list, narrowed by the extra pair deletion and "1".
            lstAmazonDeletedReceipts = objReceiptDbDao.getReceipts("claimpk", strSelectedClaimPk, "receipttype",
                    "1", "resourceroottype", ReceiptSourceType.WEB.getValue(), "deletion", "1");
            if (lstAmazonDeletedReceipts != null && lstAmazonDeletedReceipts.size() > 0) {

                receiptsModelWsmList = new ArrayList<>();
                for (ReceiptDbm receipts : lstAmazonDeletedReceipts) {

                    if (receipts != null && receipts.getReceiptName() != null && receipts.getReceiptName().length() > 0) {

                        // Deletion is re-checked on each row, so only rows whose flag is "1" in
                        // any letter case are added.
                        if (receipts.getDeletion() != null && receipts.getDeletion().equalsIgnoreCase("1")) {
                            objReceiptsWsm = new ReceiptModelWsm();
                            objReceiptsWsm.setFileName(receipts.getReceiptName());
                            // Deletion entries carry only the file name and the deleted flag, with
                            // no path or moved flag.
                            objReceiptsWsm.setDeleted(true);
                            receiptsModelWsmList.add(objReceiptsWsm);
                        }
                    }
                }

                return  receiptsModelWsmList;

            } else {
                return null;
            }
        } else {

            return null;
        }
    }



    /**
     * Returns the first ERROR message, or an empty string when the map is null, has no ERROR key,
     * or holds an empty list.
     */
    private String getErrorMessage(Map<String, List<String>> statusCodes) {
        String status   =   "";
        if (statusCodes != null && statusCodes.get("ERROR") != null && statusCodes.get("ERROR").size() > 0) {
            status =   statusCodes.get("ERROR").get(0);
        }
        return status;
    }
}
