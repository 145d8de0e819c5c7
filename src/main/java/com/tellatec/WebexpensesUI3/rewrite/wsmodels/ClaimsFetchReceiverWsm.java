package com.tellatec.WebexpensesUI3.rewrite.wsmodels;

import com.tellatec.WebexpensesUI3.rewrite.models.Claim;

import java.util.List;

/**
 * Response of the claims fetch: the claims come in resultList.
 */
public class ClaimsFetchReceiverWsm extends ReceiverWsm {
    private List<Claim> resultList;

    public List<Claim> getResultList() {
        return resultList;
    }
}
