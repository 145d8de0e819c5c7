package com.tellatec.WebexpensesUI3.rewrite.dao;

import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimDbm;
import com.tellatec.WebexpensesUI3.util.CrudOperation;
import com.tellatec.WebexpensesUI3.ws.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is the Dao class to make the communication with the db & UI classes of the
 * corresponding MApp to communicate to and from the db classes
 */
public class ClaimDao {

    /* To verify if the Claim is web Claim, with the given claim rowId*/
    public boolean isWebClaim(String _claimrowId) {
        return new ResourceTypeDao().isResourceWeb(1, _claimrowId);
    }

    /*To get The claim object from local db through the db handler*/
    public ClaimDbm getAClaimFromLocalDb(String claimRowId) {
        // A null row id returns null without a database lookup.
        if (claimRowId != null)
            return new ClaimDbDao().getAClaim(claimRowId);
        return null;
    }

    /* Deletes a claim root through the db root handler.*/
    public void claimRootDeletion(String claimRowId, String claimPK) {
        // deleteClaimRoot passes the local user id as this second argument.
        new DbRootHandlerDao().claimRootDeletion(claimRowId, claimPK);
    }

    /**
     * To handle the deletion of claim roots, by calling the claim root deletion method for each claim of the list
     */
    public void deleteClaimRoot(List<ClaimDbm> deleteClaimRows, String localUserId) {
        /* Going through the deleteClaimRows & calling claimRootDeletion for each claim with a row id*/
        if (deleteClaimRows != null && deleteClaimRows.size() > 0)
            for (ClaimDbm claim : deleteClaimRows)
                if (claim != null && claim.getRowId() != null)
                    claimRootDeletion(claim.getRowId(), localUserId);
    }


    /**
     * This is to get the ArrayList of ClaimDbm which satisfy any of the conditions, given in
     * the list of ints
     */
    public List<ClaimDbm> getArrlistOfSelectedConditionSatisfiedClaimDbm(List<ClaimDbm> claimsFromDb, List<Integer> conditionList) {
        // A claim is kept if any listed condition holds. Claims with no row id are skipped. Null
        // or empty inputs give null.
        List<ClaimDbm> claimDbms;
        if (claimsFromDb != null && claimsFromDb.size() > 0 && conditionList != null && conditionList.size() > 0) {
            claimDbms = new ArrayList<>();
            for (ClaimDbm claim : claimsFromDb)
                if (claim != null && claim.getRowId() != null) {
                    boolean claimSelectionStatus = false;
                    /**To get the claims which are not web claims*/
                    if (conditionList.contains(Constants.CC_MOBILE)) {
                        // The web lookup runs per claim only when CC_MOBILE is requested.
                        boolean webCondition = !isWebClaim(claim.getRowId());
                        if (webCondition) claimSelectionStatus = true;
                    }
                    if (conditionList.contains(Constants.CC_DRAFT_TRUE)) {
                        // A draft is the string "1", compared case-insensitively. Requesting both
                        // draft conditions selects every claim with a row id.
                        if (claim.getDraft() != null && claim.getDraft().equalsIgnoreCase("1"))
                            claimSelectionStatus = true;
                    }
                    if (conditionList.contains(Constants.CC_DRAFT_FALSE)) {
                        if (claim.getDraft() == null || !claim.getDraft().equalsIgnoreCase("1"))
                            claimSelectionStatus = true;
                    }
                    if (claimSelectionStatus)
                        claimDbms.add(claim);
                }
        } else
            claimDbms = null;
        return claimDbms;
    }

    /**
     * To update the claim limit-exceed status ("1" or "0") of the claim with the given row id (_rowId)
     */
    @SuppressWarnings("ConstantConditions")
    public void updateClaimLimitExceed(String _rowId, String _claimLimitExceedStatus) {
        if (_rowId != null && _claimLimitExceedStatus != null) {
            ClaimDbDao claimDbDao = new ClaimDbDao();
            // Only the limit-exceed field is set on the model passed for the update.
            ClaimDbm claimdbm = new ClaimDbm();
            claimdbm.setLimitExceed(_claimLimitExceedStatus);
            claimDbDao.manipulateClaim(claimdbm, _rowId, CrudOperation.UPDATE);
        }
    }

    /**
     * Recalculates the claim limit exceed status from the claim items of the claim and stores it
     *
     * @param claimRowId  - Claim row id to change the limit exceed, of the corresponding claim
     * @param localUserId - local user id
     */
    public void resetClaimLimitExceed(String claimRowId, String localUserId) {
        if (claimRowId != null && localUserId != null) {
            ClaimItemDao claimItemDao = new ClaimItemDao();
            boolean claimLimitExceedr = claimItemDao.isClaimItemLimitExceed(claimItemDao.getClaimItemsOfClaim(claimRowId, localUserId));
            // Stored as "1" when any item is reported over its limit, otherwise "0".
            updateClaimLimitExceed(claimRowId, claimLimitExceedr ? "1" : "0");
        }
    }

    /**
     * To extract the notes from the description field of the dbclaim
     */
    public String extractNotesFromDescription(String description) {
        if (description != null) {
            // Keeps the text after the first colon and leaves any leading space. Example: "Fuel:
            // taxi" gives " taxi", and "a:b:c" gives "b:c". Without a colon the text is returned
            // unchanged.
            int fieldNameAdjStartPos = description.indexOf(":");
            if (fieldNameAdjStartPos != -1) {
                String adjustedDescription = description.substring(fieldNameAdjStartPos + 1);
                if (adjustedDescription != null) description = adjustedDescription;
            }
        } else
            description = null;
        return description;
    }

}
