package com.tellatec.WebexpensesUI3.rewrite.wsmodels;

import java.util.List;
import java.util.Map;

/**
 * Response of a receipt upload: the stored receipts in resultList, and in results the new
 * "claimDateModified" and "claimItemDateModified" when the upload changed them.
 */
public class ListViewModelReceiptsWsm extends MessageAlertBaseWsm {
    private List<ReceiptModelWsm> resultList;
    private Map<String, String> results;

    public List<ReceiptModelWsm> getResultList() {
        return resultList;
    }

    public Map<String, String> getResults() {
        return results;
    }
}
