/*
 * Brings local receipts in line with a server response for one claim or claim item, whose local
 * key is the response's mobile id. Each receipt the server marks deleted loses its file and then
 * its database row. Each receipt not marked deleted has its deletion flag reset to "0". After
 * that, if no receipts remain for that key, the claim or claim item's attachment flag is cleared.
 * intCheckValue picks the level, 1 for claim and 2 for claim item, and this choice also sets the
 * key column used in every query.
 */
package com.tellatec.WebexpensesUI3.rewrite.ManipulateDataInWeb;

import com.tellatec.WebexpensesUI3.rewrite.dao.ReceiptDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimItemDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ReceiptDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.DateModelWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ReceiptModelWsm;
import com.tellatec.WebexpensesUI3.util.CrudOperation;

import java.util.List;

/**
 * This class deletes the receipts from db if they are flagged deleted in web
 */
public class ReceiptsDdiwLocalDao {

    /**
     * Level codes for intCheckValue; with any other value no receipt rows are deleted, reset or
     * looked up, and no attachment flag is changed.
     */
    private final int intReceiptAtClaimLevel = 1;
    private final int intReceiptAtClaimItemLevel = 2;

    public ReceiptsDdiwLocalDao() {
    }

    /* delete the receipt file based on the path*/
    private void deleteReceiptFromFileSystem(String strFilePath, String strDeletion) {
        // The deletion argument is only checked for null; the single caller always passes "1".
        if (strFilePath != null && strFilePath.length() > 0 && strDeletion != null) {
            new ReceiptDao().deleteReceiptFromFileSystem(strFilePath);
        }
    }

    /*
     * Removes receipts delete flagged on the server and clears the deletion flag of the others
     * */
    public void clearDeletedReceipts(DateModelWsm dateModelWsm, int intCheckValue) {
        // An empty or missing receipt list skips the whole method, including the attachment flag
        // update.
        if (dateModelWsm != null && dateModelWsm.getMobileId() != null && String.valueOf(dateModelWsm.getMobileId()) != null &&
                dateModelWsm.getReceipts() != null && dateModelWsm.getReceipts().size() > 0) {
            List<ReceiptModelWsm> arrOfReceipts = dateModelWsm.getReceipts();
            String strPk = String.valueOf(dateModelWsm.getMobileId());
            ReceiptDbDao receiptDbDao = new ReceiptDbDao();
            for (ReceiptModelWsm wsmReceiptObj : arrOfReceipts) {
                if (wsmReceiptObj != null && wsmReceiptObj.getFileName() != null &&
                        wsmReceiptObj.getFileName().length() > 0 && wsmReceiptObj.getDeleted() != null && wsmReceiptObj.getDeleted()) {
                    // The file goes first because its path is read from the local row, which the
                    // delete on the next lines removes.
                    deleteReceiptsFromFileSystem(dateModelWsm, wsmReceiptObj, intCheckValue);

                    if (intCheckValue == intReceiptAtClaimLevel) {
                        // Rows are matched by the claim key and the server's file name, so every
                        // local row with that name under this claim is deleted.
                        receiptDbDao.pickCRUDAction(null, null, CrudOperation.DELETE, "claimpk", strPk, "receiptname", wsmReceiptObj.getFileName());
                    } else if (intCheckValue == intReceiptAtClaimItemLevel) {
                        receiptDbDao.pickCRUDAction(null, null, CrudOperation.DELETE, "claimitempk", strPk, "receiptname", wsmReceiptObj.getFileName());
                    }
                } else if (wsmReceiptObj != null && wsmReceiptObj.getFileName() != null &&
                        wsmReceiptObj.getFileName().length() > 0 && wsmReceiptObj.getDeleted() != null && !wsmReceiptObj.getDeleted()) {
                    ReceiptDbm receiptDao = getReceiptFromLocalDb(dateModelWsm, wsmReceiptObj, intCheckValue);
                    if (receiptDao != null && receiptDao.getRowId() != null) {
                        // Only the deletion field is set, so only that field is written to the
                        // matched row.
                        ReceiptDbm receiptObject = new ReceiptDbm();
                        receiptObject.setDeletion("0");

                        receiptDbDao.manipulateReceipt(receiptObject, receiptDao.getRowId(), CrudOperation.UPDATE, null, null, null, null);
                    }
                }
            }
            // Runs once after the loop, so the count reflects every deletion above.
            updateClaimOrClaimItemReceiptStatus(dateModelWsm, intCheckValue);
        }
    }

    /* clear the attachment flag when no receipts remain*/
    private void updateClaimOrClaimItemReceiptStatus(DateModelWsm dateModelWsm, int intCheckValue) {
        if (dateModelWsm != null && dateModelWsm.getMobileId() != null && String.valueOf(dateModelWsm.getMobileId()) != null) {
            String strPk = String.valueOf(dateModelWsm.getMobileId());
            ReceiptDao receiptDao = new ReceiptDao();
            if (intCheckValue == intReceiptAtClaimLevel) {
                List<ReceiptDbm> arrReceiptObject = receiptDao.getArrListOfReceipts("claimpk", strPk, "1");
                // For example, a claim whose two receipts were both marked deleted now finds none
                // and has its attachment flag set to false.
                if (arrReceiptObject == null || arrReceiptObject.size() <= 0) {
                    ClaimDbm claimObj = new ClaimDbm();
                    claimObj.setHasAttachment(false);

                    new ClaimDbDao().manipulateClaim(claimObj, strPk, CrudOperation.UPDATE);
                }
            } else if (intCheckValue == intReceiptAtClaimItemLevel) {
                List<ReceiptDbm> arrReceiptObject = receiptDao.getArrListOfReceipts("claimitempk", strPk, "1");

                if (arrReceiptObject == null || arrReceiptObject.size() <= 0) {
                    ClaimItemDbm claimItemObj = new ClaimItemDbm();
                    claimItemObj.setHasAttachment(false);

                    new ClaimItemDbDao().manipulateClaimItem(claimItemObj, strPk, CrudOperation.UPDATE);
                }
            }
        }
    }

    /* delete the file of a receipt deleted on the server*/
    private void deleteReceiptsFromFileSystem(DateModelWsm dateModelWsm,
                                              ReceiptModelWsm wsmReceiptObj, int intCheckValue) {
        if (dateModelWsm != null && dateModelWsm.getMobileId() != null && String.valueOf(dateModelWsm.getMobileId()) != null &&
                wsmReceiptObj != null && wsmReceiptObj.getFileName() != null && wsmReceiptObj.getFileName().length() > 0 &&
                wsmReceiptObj.getDeleted() != null && wsmReceiptObj.getDeleted()) {
            ReceiptDbm receiptDao = getReceiptFromLocalDb(dateModelWsm, wsmReceiptObj, intCheckValue);
            // Rows without a stored path have no file to delete, so only the database row is
            // removed later.
            if (receiptDao != null && receiptDao.getRowId() != null &&
                    receiptDao.getReceiptPath() != null && receiptDao.getReceiptPath().length() > 0) {
                deleteReceiptFromFileSystem(receiptDao.getReceiptPath(), "1");
            }
        }
    }

    /* fetch the receipts data from database based on the suitable arguments*/
    private ReceiptDbm getReceiptFromLocalDb(DateModelWsm dateModelWsm, ReceiptModelWsm wsmReceiptObj, int intCheckValue) {
        // Finds one receipt by the level's key column and the server file name; returns null for
        // bad input or an unknown level.
        ReceiptDbDao receiptDao = new ReceiptDbDao();
        if (dateModelWsm != null && dateModelWsm.getMobileId() != null && String.valueOf(dateModelWsm.getMobileId()) != null &&
                wsmReceiptObj != null && wsmReceiptObj.getFileName() != null && wsmReceiptObj.getFileName().length() > 0) {
            if (intCheckValue == intReceiptAtClaimLevel) {
                ReceiptDbm receiptDbObj = receiptDao.getAReceipt("claimpk",
                        String.valueOf(dateModelWsm.getMobileId()), "receiptname", wsmReceiptObj.getFileName());
                return receiptDbObj;
            } else if (intCheckValue == intReceiptAtClaimItemLevel) {
                ReceiptDbm receiptDbObj = receiptDao.getAReceipt("claimitempk",
                        String.valueOf(dateModelWsm.getMobileId()), "receiptname", wsmReceiptObj.getFileName());
                return receiptDbObj;
            }
        }
        return null;
    }
}
