/*
 * Writes a web save response back into the local SQLite claim and claim-item rows, and clears
 * local deletion marks again when a web delete is not accepted.
 * updateClaimAndClaimItemsWithWebData updates the claim header through ClaimSdiwLocalDao first. It
 * then updates each returned item and finally calls
 * ClaimSdiwLocalDao.updateClaimAfterClaimItemManipulation. An item the web kept is stamped with
 * its web id and marked uploaded, not deleted and not draft, and then its receipts are handled. An
 * item the web reports deleted is removed locally. The response's mobile id is used as the key of
 * the local row.
 */
package com.tellatec.WebexpensesUI3.rewrite.ManipulateDataInWeb;

import com.tellatec.WebexpensesUI3.rewrite.dao.ClaimItemDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.CompanySettingsDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimItemDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.service.ReceiptsUploadServiceManager;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ClaimAndClaimItemFormWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ClaimItemFormWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.DateModelWsm;
import com.tellatec.WebexpensesUI3.util.CrudOperation;
import com.tellatec.WebexpensesUI3.ws.Constants;

import java.util.List;

public class ClaimItemSdiwLocalDao {

    // Upload purpose LocalDao functions
    public void updateClaimAndClaimItemsWithWebData(final DateModelWsm pDateModelWsm) throws Exception {
        // The header is updated before the items, and a null response does nothing. Exceptions
        // from either step reach the caller, and the item step is then skipped.
        if (pDateModelWsm != null) {
            updateClaimWithWebData(pDateModelWsm);
            updateClaimItemsWithWebData(pDateModelWsm);
        }
    }

    // Revert back no connection and not done claim item deletion in local DB while deleting claim item in local DB.
    public void revertClaimItemsDeletion(ClaimAndClaimItemFormWsm claimAndClaimItemForm) {
        // Used after a failed web delete, so that items the request marked deleted are no longer
        // flagged for deletion locally.
        if (claimAndClaimItemForm != null)
            revertClaimItemsDeletionInLocalDb(claimAndClaimItemForm);
    }

    private void revertClaimItemsDeletionInLocalDb(final ClaimAndClaimItemFormWsm claimAndClaimItemForm) {
        if (claimAndClaimItemForm != null && claimAndClaimItemForm.getClaimItemForms() != null && claimAndClaimItemForm.getClaimItemForms().size() > 0) {
            List<ClaimItemFormWsm> mlstClaimItemFormWsm = claimAndClaimItemForm.getClaimItemForms();
            if (mlstClaimItemFormWsm != null && mlstClaimItemFormWsm.size() > 0) {
                for (ClaimItemFormWsm objClaimItemFormWsm : mlstClaimItemFormWsm) {
                    // Only items that the request marked deleted and that carry a mobile id are
                    // touched. Items with a null deleted flag are skipped.
                    if (objClaimItemFormWsm != null && objClaimItemFormWsm.getMobileId() != null && objClaimItemFormWsm.getDeleted() != null && objClaimItemFormWsm.getDeleted() == true) {
                        // The object passed to UPDATE has only its deletion field set to "0", and
                        // the mobile id selects the row.
                        ClaimItemDbm objClaimItemDbm = new ClaimItemDbm();
                        objClaimItemDbm.setDeletion("0");
                        new ClaimItemDbDao().manipulateClaimItem(objClaimItemDbm, String.valueOf(objClaimItemFormWsm.getMobileId()), CrudOperation.UPDATE);
                    }
                }
            }
        }
    }

    private void updateClaimWithWebData(final DateModelWsm pDateModelWsm) throws Exception {
        // The claim header is skipped when the response carries no mobile id.
        if (pDateModelWsm != null && pDateModelWsm.getMobileId() != null) {
            new ClaimSdiwLocalDao().updateClaimWithWebData(pDateModelWsm); // send webside claim data to SQLite db.
        }
    }

    // Upload purpose LocalDao functions
    public void updateClaimItemsWithWebData(final DateModelWsm pDateModelWsm) throws Exception {
        if (pDateModelWsm != null) {
            // The response for the claim holds one nested DateModelWsm per claim item. Null
            // entries are skipped.
            if (pDateModelWsm.getDateModels() != null && pDateModelWsm.getDateModels().size() > 0) { // check claim item received or not
                for (int i = 0; i < pDateModelWsm.getDateModels().size(); i++) { // if received, then loop thorough
                    if (pDateModelWsm.getDateModels().get(i) != null) {
                        updateClaimItemWithWebData(pDateModelWsm.getDateModels().get(i)); // update each claim item with received web data
                    }
                }
            }
            // Runs even when no item models came back, so the claim is still updated after an
            // empty response.
            updateClaimAfterClaimItemManipulation(pDateModelWsm);
        }
    }
    private void updateClaimAfterClaimItemManipulation(DateModelWsm pDateModelWsm) {
        if (pDateModelWsm != null)
            new ClaimSdiwLocalDao().updateClaimAfterClaimItemManipulation(pDateModelWsm);
    }

    public void updateClaimItemWithWebData(final DateModelWsm objDateModelWsm) throws Exception {
        if (objDateModelWsm != null && objDateModelWsm.getMobileId() != null) {
            // The deleted flag has three branches: false updates the row, true removes it, and
            // null leaves the item unchanged.
            if (objDateModelWsm.getDeleted() != null && objDateModelWsm.getDeleted() == false) {
                // Update all keys of each claim item with received web data in SQLite DB.

                final ClaimItemDbm objClaimItemDbm = new ClaimItemDbm();
                if (objDateModelWsm.getId() != null)
                    objClaimItemDbm.setClaimItemId(String.valueOf(objDateModelWsm.getId()));
                objClaimItemDbm.setDateModified(String.valueOf(objDateModelWsm.getDateModified()));
                objClaimItemDbm.setIsDataUploaded("1");
                objClaimItemDbm.setDeletion("0");
                objClaimItemDbm.setDraft("0");
                objClaimItemDbm.setOutOfPolicyDescription(objDateModelWsm.getOutOfPolicyDescription());
                // The UPDATE marks the row uploaded ("1"), not deleted ("0") and not draft ("0"),
                // and stores the web id when one is present.
                new ClaimItemDbDao().manipulateClaimItem(objClaimItemDbm, String.valueOf(objDateModelWsm.getMobileId()), CrudOperation.UPDATE); // update claims to SQLite db with received web data

                // Runs after the UPDATE, so the row read back for the receipt upload already has
                // the new web id and flags.
                callReceiptsUploadToAmazonS3(String.valueOf(objDateModelWsm.getMobileId()));
                clearDeletedReceipts(objDateModelWsm, 2);
            } else if (objDateModelWsm.getDeleted() != null && objDateModelWsm.getDeleted() == true) {
                new ClaimItemDao().claimItemRootDeletion(String.valueOf(objDateModelWsm.getMobileId()), "1");
            }
        }
    }

    /**
     * Does nothing unless the response lists receipts for this item. The level value is passed
     * unchanged to ReceiptsDdiwLocalDao.
     */
    public void clearDeletedReceipts(final DateModelWsm objDateModelWsm, int level) {
        if (objDateModelWsm != null && objDateModelWsm.getMobileId() != null) {
            if (String.valueOf(objDateModelWsm.getMobileId()) != null && objDateModelWsm.getReceipts() != null && objDateModelWsm.getReceipts().size() > 0) {
                new ReceiptsDdiwLocalDao().clearDeletedReceipts(objDateModelWsm,level);
            }
        }
    }

    private void callReceiptsUploadToAmazonS3(final String pClaimItemPk) throws Exception {
        CompanySettingsDao scd = new CompanySettingsDao();
        // An upload happens only when the company setting keeps receipts at claim-item level and
        // the stored row has its receipts flag set to "1". The ReceiptsUploadServiceManager
        // constructor is the whole call, and no reference to it is kept.
        if (pClaimItemPk != null && scd.isCompanyReceiptAttachmentAtClaimItemLevel()) {
            final ClaimItemDbm objClaimItemDbm = getClaimItemFromDb(pClaimItemPk);
            if (objClaimItemDbm != null && objClaimItemDbm.getReceipts() != null && objClaimItemDbm.getReceipts().equalsIgnoreCase("1")) {
                new ReceiptsUploadServiceManager(Constants.ReceiptUploadLevel.AtClaimItem, objClaimItemDbm);
            }
        }
    }

    private ClaimItemDbm getClaimItemFromDb(final String pClaimItemPk) {
        ClaimItemDbm objClaimItemDbm = null;
        if (pClaimItemPk != null) {
            objClaimItemDbm = new ClaimItemDbDao().getAClaimItem(pClaimItemPk);
        }
        return objClaimItemDbm;
    }

    /**
     * The boolean is stored as "1" or "0". The row is selected by its row id, not by the mobile
     * id.
     */
    public void updateClaimItemDraft(final ClaimItemDbm pClaimItemDbm, final boolean pIsDraft) {
        if (pClaimItemDbm != null) {
            pClaimItemDbm.setDraft(pIsDraft == true ? "1" : "0");
            new ClaimItemDbDao().manipulateClaimItem(pClaimItemDbm, String.valueOf(pClaimItemDbm.getRowId()), CrudOperation.UPDATE);
        }
    }

}
