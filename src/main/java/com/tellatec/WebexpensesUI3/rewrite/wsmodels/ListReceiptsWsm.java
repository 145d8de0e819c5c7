/*
 * Wraps a list of receipt models under an attachments result name.
 */
package com.tellatec.WebexpensesUI3.rewrite.wsmodels;

import java.util.ArrayList;
import java.util.List;

public class ListReceiptsWsm {

    /**
     * Starts empty, so a result with no receipts still carries an empty list rather than null,
     * unless the setter replaces it with null.
     */
    private List<ReceiptModelWsm> attachmentsResultList = new ArrayList<ReceiptModelWsm>();

    public List<ReceiptModelWsm> getAttachmentsResultList() {
        return attachmentsResultList;
    }

    public void setAttachmentsResultList(List<ReceiptModelWsm> attachmentsResultList) {
        this.attachmentsResultList = attachmentsResultList;
    }

}
