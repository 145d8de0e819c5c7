/*
 * Thin entry point for reading and deleting claim items in the local database. Each lookup checks
 * its key for null and, if it is null, returns null without touching the database; otherwise it
 * creates a fresh ClaimItemDbDao and passes the call through. isClaimItemLimitExceed works only on
 * a list that is already loaded. claimItemRootDeletion hands the whole cascade to
 * DbRootHandlerDao, which in turn calls back into getSplitClaimItems here.
 */
package com.tellatec.WebexpensesUI3.rewrite.dao;

import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimItemDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;

import java.util.List;

public class ClaimItemDao {

    public ClaimItemDao() {
        super();
    }

    public List<ClaimItemDbm> getClaimItemsOfClaim(String claimPk,
                                                   String userRole) {
        if (claimPk != null) {
            return new ClaimItemDbDao().getClaimItems(claimPk, userRole);
        }
        return null;
    }

    public List<ClaimItemDbm> getDraftClaimItemsOfClaim(String claimPk,
                                                        String userRole) {
        if (claimPk != null) {
            return new ClaimItemDbDao().getDraftClaimItems(claimPk, userRole);
        }
        return null;
    }

    /**
     * Returns true as soon as any element has limitExceed equal to "1", ignoring case, and skips
     * null elements and null flags; a null or empty list gives false. For example, flags ["0",
     * null, "1"] stop at the third item with true.
     */
    public boolean isClaimItemLimitExceed(List<ClaimItemDbm> lstClaimItems) {
        if (lstClaimItems != null && lstClaimItems.size() > 0) {
            for (ClaimItemDbm claimItemDbm : lstClaimItems) {
                if (claimItemDbm != null
                        && claimItemDbm.getLimitExceed() != null
                        && claimItemDbm.getLimitExceed().equalsIgnoreCase("1")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Looks up by the local row id, whereas getAClaimItemByClaimItemId below looks up by the claim
     * item id field.
     */
    public ClaimItemDbm getAClaimItemFromLocalDb(String claimItemRowId) {
        if (claimItemRowId != null) {
            return new ClaimItemDbDao().getAClaimItem(claimItemRowId);
        }
        return null;
    }

    public ClaimItemDbm getAClaimItemByClaimItemId(String claimItemId) {
        if (claimItemId != null) {
            return new ClaimItemDbDao().getAClaimItemByClaimItemId(claimItemId);
        }
        return null;
    }

    public List<ClaimItemDbm> getSplitClaimItemsNonDelete(
            String claimItemRowId, String userRole) {
        if (claimItemRowId != null) {
            return new ClaimItemDbDao().getArrListOfSplitClaimItemsNonDelete(
                    claimItemRowId, userRole);
        }
        return null;
    }

    public List<ClaimItemDbm> getSplitClaimItems(String claimItemRowId,
                                                 String userRole) {
        if (claimItemRowId != null) {
            return new ClaimItemDbDao().getSplitClaimItems(claimItemRowId,
                    userRole);
        }
        return null;
    }

    /**
     * Unlike the lookups, this needs both arguments to be non-null; otherwise it deletes nothing
     * and raises no error.
     */
    public void claimItemRootDeletion(String claimItemRowId, String userRole) {
        if (claimItemRowId != null && userRole != null) {
            new DbRootHandlerDao().claimItemRootDeletion(claimItemRowId,
                    userRole);
        }
    }

}
