/*
 * Extends the base result with the id of the saved claim item, which is null until set.
 */
package com.tellatec.WebexpensesUI3.rewrite.wsmodels;

public class SaveResultDTO extends ResultDTOBase {
    private Long claimItemId;

    public Long getClaimItemId() {
        return claimItemId;
    }

    public void setClaimItemId(Long id) {
        claimItemId = id;
    }
}
