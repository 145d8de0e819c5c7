package com.tellatec.WebexpensesUI3.rewrite.ManipulateDataInWeb;

import com.tellatec.WebexpensesUI3.rewrite.dao.CompanySettingsDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimItemDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.Claim;
import com.tellatec.WebexpensesUI3.rewrite.service.ReceiptsUploadServiceManager;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.DateModelWsm;
import com.tellatec.WebexpensesUI3.util.CrudOperation;
import com.tellatec.WebexpensesUI3.ws.Constants;

import java.util.List;

/**
 * Class : ClaimSdiwLocalDao.
 *
 * Class Object is for save in web local dao database operations.
 *
 */
public class ClaimSdiwLocalDao {

    /**
     *
     * Method for claim Receipts Upload To Amazon S3.
     *
     * @param strClaimPk strClaimPk.
     * @throws Exception for exceptions.
     */
    public void callReceiptsUploadToAmazonS3(String strClaimPk) throws Exception {

        // Acts only when the company attaches receipts at claim level and the stored claim's
        // receipts value is "1", in any case. Constructing the manager with the AtClaim level and
        // the claim is the whole step.
        CompanySettingsDao  companySettingsDao  = new CompanySettingsDao();

        if (strClaimPk != null
                && companySettingsDao.isCompanyReceiptAttachmentAtClaimLevel()) {

            ClaimDbm  claimDbm  = getClaimOfPk(strClaimPk);

            if (claimDbm != null && claimDbm.getReceipts() != null
                    && claimDbm.getReceipts().equalsIgnoreCase("1")) {
                ReceiptsUploadServiceManager receiptsUploadToAmazons3 = new ReceiptsUploadServiceManager
                        (Constants.ReceiptUploadLevel.AtClaim, claimDbm);
            }
        }
    }


    /**
     *
     * Method for getting Claim of Corresponding pk id.
     *
     * @param strSelectedClaimPk strSelectedClaimPk
     * @return objClaimDbm
     */
    public ClaimDbm getClaimOfPk(String strSelectedClaimPk) {

        ClaimDbDao objClaimDbDao    =   new ClaimDbDao();
        ClaimDbm objClaimDbm = objClaimDbDao.getAClaim(strSelectedClaimPk);

        return  objClaimDbm;
    }



    /**
     *
     * Method for updating the Claim Web Data.
     *
     * @param dateModelWsm dateModelWsm
     */
    public void updateClaimWithWebData(DateModelWsm dateModelWsm) throws Exception {

        // Needs a mobile id, which is the local claim row id. The server id, claim number and
        // created date are copied into a partial ClaimDbm used to update that row.
        if (dateModelWsm != null && dateModelWsm.getMobileId() != null) {

            ClaimDbm claimCreateDbm = new ClaimDbm();

            if (dateModelWsm.getId() != null) {
                claimCreateDbm.setClaimId(String.valueOf(dateModelWsm.getId()));
            }

            if (dateModelWsm.getClaim() != null) {

                Claim claimWsm = dateModelWsm.getClaim();

                if (claimWsm.getClaimNumber() != null) {
                    claimCreateDbm.setClaimNumber(claimWsm.getClaimNumber());
                }

                if (claimWsm.getDateCreated() != null) {
                    claimCreateDbm.setDateCreated(claimWsm.getDateCreated());
                }
            }

            claimCreateDbm.setDateModified(String.valueOf(dateModelWsm.getDateModified()));

            // Marks the row as uploaded and no longer draft.
            claimCreateDbm.setIsDataUploaded("1");
            claimCreateDbm.setDraft("0");

            ClaimDbDao objClaimDbDao    =   new ClaimDbDao();
            // A mobile id of zero or less skips the update, the upload and the clearing of deleted
            // receipts.
            if(dateModelWsm.getMobileId()   !=  null  && dateModelWsm.getMobileId() > 0) {
                if(String.valueOf(dateModelWsm.getMobileId()) != null) {
                    // The row is updated before the upload step, because that step re-reads the
                    // claim from the database and must see the new server data.
                    objClaimDbDao.manipulateClaim(claimCreateDbm, String.valueOf(dateModelWsm.getMobileId()), CrudOperation.UPDATE);

                    //Save in Web - Upload receipts to amazon S3
                    callReceiptsUploadToAmazonS3(String.valueOf(dateModelWsm.getMobileId()));

                    //To clear the deleted receipts list
                    ClaimItemSdiwLocalDao objClaimItemSdiwLocalDao   =   new ClaimItemSdiwLocalDao();
                    objClaimItemSdiwLocalDao.clearDeletedReceipts(dateModelWsm, 1);
                }
            }

        }
    }


    /**
     *
     * Method for updating the claim when there is some manipulation with claim items.
     *
     * @param dateModelWsm dateModelWsm
     */
    public void updateClaimAfterClaimItemManipulation(DateModelWsm dateModelWsm) {

        // Clears the claim's draft flag only when none of its items with a row id has draft "1". A
        // single draft item leaves the claim untouched.
        if (dateModelWsm != null && dateModelWsm.getMobileId() != null) {

            if(String.valueOf(dateModelWsm.getMobileId())   !=  null) {

                List<ClaimItemDbm> lstClaimItemDbm = getClaimItemsOfClaim(String.valueOf(dateModelWsm.getMobileId()));
                boolean isClaimDraft = isClaimDraft(lstClaimItemDbm);
                if(isClaimDraft){
                    return;
                }
            }

            ClaimDbm claimCreateDbm = new ClaimDbm();
            claimCreateDbm.setDraft("0");

            ClaimDbDao objClaimDbDao    =   new ClaimDbDao();
            if(dateModelWsm.getMobileId()   !=  null  && dateModelWsm.getMobileId() > 0) {
                if(String.valueOf(dateModelWsm.getMobileId()) != null) {
                    objClaimDbDao.manipulateClaim(claimCreateDbm, String.valueOf(dateModelWsm.getMobileId()), CrudOperation.UPDATE);
                }
            }
        }
    }


    /**
     * Description: Method gets list o claim items of corresponding pk string.
     * @param strClaimPk strClaimPk
     *
     */
    public List<ClaimItemDbm> getClaimItemsOfClaim(String strClaimPk) {

        List<ClaimItemDbm> claimItemDbmList =   null;

        if(strClaimPk   !=  null) {

            ClaimItemDbDao objClaimItemDbDao    =   new ClaimItemDbDao();
            claimItemDbmList = objClaimItemDbDao.getClaimItems(strClaimPk, "1");
        }

        return  claimItemDbmList;
    }



    /**
     * Description: Method is to check weather the claim is set to draft state.
     * @param claimItemDrafts  claimItemDrafts
     * @return isClaimDraft.
     */
    private boolean isClaimDraft(List<ClaimItemDbm> claimItemDrafts) {

        // Returns true at the first item that has a row id and draft "1", in any case. A null or
        // empty list gives false.
        boolean isClaimDraft = false;
        if (claimItemDrafts != null && claimItemDrafts.size() > 0) {

            for (int itemCount = 0; itemCount < claimItemDrafts.size(); itemCount++) {

                if (claimItemDrafts.get(itemCount) != null && claimItemDrafts.get(itemCount).getRowId() != null
                        && claimItemDrafts.get(itemCount).getDraft() != null
                        && claimItemDrafts.get(itemCount).getDraft().equalsIgnoreCase("1")) {
                    isClaimDraft = true;
                    break;
                }
            }
        }
        return isClaimDraft;
    }

    /**
     *
     * Method for updating claim draft based upon isDraft value.
     *
     * @param claimDbm  claimDbm object.
     * @param strClaimRowId  claim row id String.
     * @param isDraft  boolean value.
     */
    public void updateClaimDraft(ClaimDbm claimDbm, String strClaimRowId, boolean isDraft) {

        // A null claim, or a null or empty row id, does nothing. Otherwise the passed claimDbm's
        // draft field is also changed, not just the stored row.
        if (claimDbm != null  && strClaimRowId != null  && !strClaimRowId.isEmpty()) {

            String strIsDraft = "0";
            if (isDraft) {
                strIsDraft     =   "1";
            }
            claimDbm.setDraft(strIsDraft);

            /* update in claim dao */
            ClaimDbDao objClaimDbDao  = new ClaimDbDao();
            objClaimDbDao.manipulateClaim(claimDbm, strClaimRowId, CrudOperation.UPDATE);
        }
    }
}
