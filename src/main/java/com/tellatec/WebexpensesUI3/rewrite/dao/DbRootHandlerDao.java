/*
 * Cascades the deletion of a claim, or of a single claim item, through the local database and
 * device storage. claimRootDeletion removes the claim's receipts, then each item's receipts,
 * attendees and split items, then the items and finally the claim. claimItemRootDeletion loads the
 * item first, strips its attendees, split items and receipts, subtracts its amount from the parent
 * claim's total and resets the claim's limit flag, and only then deletes the item row. Receipt
 * files are removed from storage before their rows, and the user role given to either entry point
 * is kept in strUserRole for the storage helpers that choose a directory by role.
 */
package com.tellatec.WebexpensesUI3.rewrite.dao;

import android.os.Environment;

import com.tellatec.WebexpensesUI3.rewrite.dbdao.AttendeeDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimItemDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ReceiptDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.util.CrudOperation;

import java.io.File;
import java.util.List;

/*
 * This is the DAO class which handles the root removal of Claim, Claim Item and its vertical forms part
 */
public class DbRootHandlerDao {
    /**
     * Selector values passed to the deleteReceiptsFromDb overloads and to
     * deleteNonImageReceiptsFromSdCard: 1 means receipts filed under the claim and 2 means
     * receipts filed under a claim item. Any other value makes those methods do nothing.
     */
    private final int intReceiptAtClaimLevel = 1;
    private final int intReceiptAtClaimItemLevel = 2;
    /**
     * Set by each root deletion call and read later by the storage helpers, so an instance carries
     * the role of its most recent deletion. Role "1" selects claimant receipts and role "2"
     * selects approver receipts.
     */
    private String strUserRole = null;

    public DbRootHandlerDao() {
        super();
    }

    /**
     * The order matters here. The receipt, attendee and split-item steps read their item lists
     * from the claim items table, so they must run before deleteClaimItemsOfClaim removes those
     * rows, and the claim row is deleted last.
     */
    public void claimRootDeletion(String claimId, String userRole) {
        strUserRole = userRole;
        deleteReceipts(claimId, userRole);
        deleteClaimItemLevelAttachedReceiptsFromClaim(claimId, userRole);
        deleteClaimItemLevelAttachmentsFromClaim(claimId, userRole);
        deleteClaimItemsOfClaim(claimId);
        deleteClaim(claimId);
    }

    public void claimItemRootDeletion(String claimItemId, String userRole) {
        strUserRole = userRole;
        // Loaded before anything is deleted because every later step needs its row id, claim key,
        // amount or exchange rate; the item row itself is removed last.
        ClaimItemDbm CI = getClaimItemFromDb(claimItemId);
        deleteAttendees(CI);
        deleteSplitClaimItems(CI, userRole);
        deleteReceipts(CI, userRole);
        updateClaimAmount(CI);
        if (CI != null && CI.getClaimPk() != null) {
            resetClaimLimitExceed(CI.getClaimPk(), userRole);
        }
        deleteClaimItem(claimItemId);
    }

    private void resetClaimLimitExceed(String claimPk, String userRole) {
        new ClaimDao().resetClaimLimitExceed(claimPk, userRole);
    }

    // delete all receipts attached to claim item at the level of claim
    private void deleteClaimItemLevelAttachedReceiptsFromClaim(String claimId, String userRole) {
        // Skipped entirely unless the company files receipts at claim item level. Items with no
        // row id are passed over because their receipts are keyed by it.
        if (new CompanySettingsDao().isCompanyReceiptAttachmentAtClaimItemLevel() && claimId != null) {
            List<ClaimItemDbm> listOfClaimItems = new ClaimItemDbDao().getClaimItems(claimId, userRole);
            if (listOfClaimItems != null && listOfClaimItems.size() > 0) {
                for (int intIterator = 0; intIterator < listOfClaimItems.size(); intIterator++) {
                    if (listOfClaimItems.get(intIterator) != null && listOfClaimItems.get(intIterator).getRowId() != null) {
                        deleteReceipts(listOfClaimItems.get(intIterator), userRole);
                    }
                }
            }
        }
    }

    private void deleteClaim(String claimId) {
        if (claimId != null) {
            new ClaimDbDao().pickCRUDAction(null, claimId, CrudOperation.DELETE);
        }
    }

    private void deleteClaimItemsOfClaim(String claimId) {
        if (claimId != null) {
            // A single delete on the claimpk column removes every item of the claim at once rather
            // than deleting them one by one.
            new ClaimItemDbDao().deleteByWhere("claimpk", claimId);
        }
    }

    private void deleteClaimItem(String claimItemId) {
        if (claimItemId != null) {
            new ClaimItemDbDao().pickCRUDAction(null, claimItemId, CrudOperation.DELETE);
        }
    }

    private void deleteClaimItemLevelAttachmentsFromClaim(String claimId, String userRole) {
        if (claimId != null) {
            List<ClaimItemDbm> listOfClaimItems = new ClaimItemDbDao().getClaimItems(claimId, userRole);
            if (listOfClaimItems != null && listOfClaimItems.size() > 0) {
                for (int intIterator = 0; intIterator < listOfClaimItems.size(); intIterator++) {
                    if (listOfClaimItems.get(intIterator) != null && listOfClaimItems.get(intIterator).getRowId() != null) {
                        deleteAttendees(listOfClaimItems.get(intIterator));
                        deleteSplitClaimItems(listOfClaimItems.get(intIterator), userRole);
                    }
                }
            }
        }
    }

    private void deleteAttendees(ClaimItemDbm CIObj) {
        if (CIObj != null && CIObj.getRowId() != null) {
            // Attendees are removed by matching the claimitempk column against the item's local
            // row id.
            new AttendeeDbDao().pickCRUDAction(null, null, CrudOperation.DELETE, "claimitempk", CIObj.getRowId());
        }
    }

    private void deleteSplitClaimItems(ClaimItemDbm CIObj, String userRole) {
        if (CIObj != null && CIObj.getRowId() != null) {
            // Split items are found through ClaimItemDao by the parent's row id and deleted one by
            // one by their own row ids; the parent row is not touched here.
            List<ClaimItemDbm> listOfSplitClaimItems = new ClaimItemDao().getSplitClaimItems(CIObj.getRowId(), userRole);
            if (listOfSplitClaimItems != null && listOfSplitClaimItems.size() > 0) {
                ClaimItemDbDao CIDDao = new ClaimItemDbDao();
                for (ClaimItemDbm claimItemDbm : listOfSplitClaimItems) {
                    if (claimItemDbm != null && claimItemDbm.getRowId() != null) {
                        CIDDao.pickCRUDAction(null, claimItemDbm.getRowId(), CrudOperation.DELETE);
                    }
                }
            }
        }
    }

    /**
     * Subtracts the item's amount, divided by its exchange rate, from the claim's stored total.
     * For example, a total of "100.0" with amount "30" and rate "1.5" gives 100.0 - 30 / 1.5 =
     * 80.0, stored as "80.0". If the amount or the rate is blank, the total is written back
     * unchanged.
     */
    private void updateClaimAmount(ClaimItemDbm CIObj) {
        if (CIObj != null && CIObj.getClaimPk() != null) {
            Double dclAmount = getDoubleOfClaimAmount(CIObj.getClaimPk());
            if (CIObj != null && CIObj.getAmount() != null && CIObj.getAmount().trim().length() > 0 && CIObj.getFxRate() != null && CIObj.getFxRate().trim().length() > 0) {
                Double dclCIAmount = Double.parseDouble(CIObj.getAmount());
                Double dclFxRate = Double.parseDouble(CIObj.getFxRate());
                dclAmount = dclAmount - (dclCIAmount / dclFxRate);
            }
            storeClaimAmountInDb(dclAmount, CIObj.getClaimPk());
        }
    }

    private void storeClaimAmountInDb(Double dclClaimAmount, String claimId) {
        // Only the expense total is set on a fresh ClaimDbm, and ClaimDbDao.manipulateClaim then
        // applies it as an update to the claim with this key.
        ClaimDbm claimObj = new ClaimDbm();
        claimObj.setExpenseTotal(String.valueOf(dclClaimAmount));
        new ClaimDbDao().manipulateClaim(claimObj, claimId, CrudOperation.UPDATE);
    }

    private Double getDoubleOfClaimAmount(String claimId) {
        // A missing claim or a blank total counts as 0.0.
        Double dclAmount = 0.0;
        ClaimDbm claimObj = getClaimFromDb(claimId);
        if (claimObj != null && claimObj.getExpenseTotal() != null && claimObj.getExpenseTotal().trim().length() > 0) {
            dclAmount = Double.parseDouble(claimObj.getExpenseTotal());
        }
        return dclAmount;
    }

    private ClaimDbm getClaimFromDb(String claimId) {
        return new ClaimDbDao().getAClaim(claimId);
    }

    private ClaimItemDbm getClaimItemFromDb(String claimItemId) {
        // With a null id the caller gets an empty ClaimItemDbm rather than null, so the later
        // steps see a null row id and claim key and skip their work.
        ClaimItemDbm ciObj = new ClaimItemDbm();
        if (claimItemId != null) {
            ciObj = new ClaimItemDbDao().getAClaimItem(claimItemId);
        }
        return ciObj;
    }

    // below method is receipt to delete from local db/file system
    /* this method work on when claim root deletion */
    private void deleteReceipts(String claimId, String userRole) {
        // Collects the receipts keyed by claimpk through ReceiptDao, then removes both their files
        // and their rows; a null claim id or role does nothing.
        if (claimId != null && userRole != null) {
            List<ReceiptDbm> listOfReceiptObjs = new ReceiptDao().getArrListOfReceipts("claimpk", claimId, userRole);
            deleteReceiptsFromFileAndLocalDb(listOfReceiptObjs);
        }
    }

    private void deleteReceiptsFromFileAndLocalDb(List<ReceiptDbm> listOfReceiptObjs) {
        if (listOfReceiptObjs != null && listOfReceiptObjs.size() > 0) {
            // here first delete receipt from sdcard then from db if success
            ReceiptDbDao receiptDbDao = new ReceiptDbDao();
            for (ReceiptDbm receiptObj : listOfReceiptObjs) {
                // The row is deleted only when File.delete succeeded, so a receipt whose file is
                // missing or cannot be removed keeps its database row, and receipts with no path
                // are skipped. A failure deleting one row is logged and the loop moves on.
                if (receiptObj != null && receiptObj.getReceiptPath() != null && receiptObj.getReceiptPath().length() > 0 && new File(receiptObj.getReceiptPath()).delete()) {
                    try {
                        receiptDbDao.pickCRUDAction(null, null, CrudOperation.DELETE, "receiptpath", receiptObj.getReceiptPath(), null, null);
                    } catch (Exception e) {
                        ErrorLogger.log(e, "DB root handler DAO delete receipts error");
                    }
                }
            }
        }
    }

    /* this method work on when claim item root deletion */
    private void deleteReceipts(ClaimItemDbm CIObj, String userRole) {
        if (CIObj != null && CIObj.getRowId() != null && userRole != null) {
            List<ReceiptDbm> listOfReceiptObjs = new ReceiptDao().getArrListOfReceipts("claimitempk", CIObj.getRowId(), userRole);
            deleteReceiptsFromFileAndLocalDb(listOfReceiptObjs);
        }
    }

    /**
     * Deletes rows only, without touching files, and only when the selector equals
     * intReceiptAtClaimLevel. The claim-item overload below does the same for
     * intReceiptAtClaimItemLevel.
     */
    private void deleteReceiptsFromDb(ClaimDbm claimObj, int intReceiptFxn) {
        if (claimObj != null && claimObj.getRowId() != null && intReceiptFxn == intReceiptAtClaimLevel) {
            // according to context parameter here we have to delete receipts from
            // local storage
            new ReceiptDbDao().pickCRUDAction(null, null, CrudOperation.DELETE, "claimpk", claimObj.getRowId(), null, null);
        }
    }

    private void deleteReceiptsFromDb(ClaimItemDbm CIObj, int intReceiptFxn) {
        if (CIObj != null && CIObj.getRowId() != null && intReceiptFxn == intReceiptAtClaimItemLevel) {
            // according to context parameter here we have to delete receipts from
            // local
            // storage
            new ReceiptDbDao().pickCRUDAction(null, null, CrudOperation.DELETE, "claimitempk", CIObj.getRowId(), null, null);
        }
    }

    private void deleteNonImageReceiptsFromSdCard(ClaimItemDbm CIObj, int intReceiptFxn) {
        CompanySettingsDao companySettingsDao = new CompanySettingsDao();
        // Acts only on item-level receipts, and only when the company files receipts at that level
        // and the item has an id and reports an attachment. Even then, clearing happens only for
        // the claimant role with a known company id.
        if (intReceiptFxn == intReceiptAtClaimItemLevel && CIObj != null && companySettingsDao.isCompanyReceiptAttachmentAtClaimItemLevel() && CIObj.getClaimItemId() != null && CIObj.getHasAttachment() != null && CIObj.getHasAttachment() == true) {
            // user role "1" is the claimant
            if (strUserRole != null && strUserRole.equalsIgnoreCase("1") && companySettingsDao.getCompanyId() != null) {
                clearNonImageReceiptsInSdcard(companySettingsDao.getCompanyId(), "CI", CIObj.getClaimItemId());
            }
        }
    }

    private void clearNonImageReceiptsInSdcard(String strCompId, String strRecType, String strRecId) {
        try {
            String strUri = null;
            // user role "2" is the approver, "1" the claimant
            if (strUserRole != null && strUserRole.equalsIgnoreCase("2")) {
                // For example, the approver role with company "42", type "CI" and id "7" resolves
                // to the external storage path followed by /Webexpenses/Approvalsreceipts/42/CI/7.
                // Any role other than "1" or "2" leaves strUri null, and nothing is deleted.
                strUri = "/Webexpenses/Approvalsreceipts/";
            } else if (strUserRole != null && strUserRole.equalsIgnoreCase("1")) {
                strUri = "/Webexpenses/Claimantreceipts/";
            }
            if (strUri != null && strCompId != null && strRecType != null && strRecId != null) {
                // here we have to delete first level directory of claim item and
                // then
                // it's empty parent levels
                File file = new File(Environment.getExternalStorageDirectory().getPath() + strUri + strCompId + "/" + strRecType + "/" + strRecId);
                if (file.exists()) {
                    deleteNonImageReceiptsFromSdcard(file);
                }
                // delete empty parent level receipts path
                file = new File(Environment.getExternalStorageDirectory().getPath() + strUri + strCompId + "/" + strRecType);
                if (file.exists()) {
                    deleteNonImageReceiptsEmptyDirectoryFromSdcard(file);
                }
                file = new File(Environment.getExternalStorageDirectory().getPath() + strUri + strCompId);
                if (file.exists()) {
                    deleteNonImageReceiptsEmptyDirectoryFromSdcard(file);
                }
            }
        } catch (Exception e) {
            // Any exception raised while building paths or deleting is logged here rather than
            // thrown to the caller.
            ErrorLogger.log(e, "DB root handler DAO clear non-image receipts error");
        }
    }

    /**
     * Deletes depth-first: children go before their directory because java.io.File.delete fails on
     * a directory that is not empty. Errors are logged rather than thrown.
     */
    private void deleteNonImageReceiptsFromSdcard(File file) {
        try {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (File receiptFile : files) {
                    deleteNonImageReceiptsFromSdcard(receiptFile);
                }
            }
            file.delete();
        } catch (Exception e) {
            ErrorLogger.log(e, "DB root handler DAO delete non-image receipts error");
        }
    }

    /* this method check empty directory */
    public void deleteNonImageReceiptsEmptyDirectoryFromSdcard(File file) {
        // Deletes the directory only if it is empty, since File.delete returns false and has no
        // effect on a directory that still has entries. This lets the caller walk up from the
        // record folder and prune only the parents left empty.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File receiptFile : files) {
                if (receiptFile == null) {
                    deleteNonImageReceiptsEmptyDirectoryFromSdcard(file);
                }
            }
        }
        file.delete();
    }
}
