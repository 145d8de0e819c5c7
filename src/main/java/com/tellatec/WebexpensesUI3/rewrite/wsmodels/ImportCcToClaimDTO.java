/*
 * Request bean naming a target claim, the credit card item ids to import into it, and an override
 * flag for header defaults. All three fields start as null, and nothing here checks them.
 */
package com.tellatec.WebexpensesUI3.rewrite.wsmodels;

import java.util.List;

public class ImportCcToClaimDTO {
    private Long claimId;
    /**
     * The list is stored as given, so duplicate ids or a null list pass through unchanged.
     */
    private List<Long> creditCardItemIds;
    /**
     * A Boolean wrapper, so an unset flag is null rather than false.
     */
    private Boolean headerDefaultsOverride;


    public Long getClaimId() {
        return claimId;
    }

    public void setClaimId(Long claimId) {
        this.claimId = claimId;
    }

    public List<Long> getCreditCardItemIds() {
        return creditCardItemIds;
    }

    public void setCreditCardItemIds(List<Long> creditCardItemIds) {
        this.creditCardItemIds = creditCardItemIds;
    }

    /**
     * Returns the wrapper as stored, so an unset flag comes back as null, and unboxing it into a
     * boolean throws.
     */
    public Boolean isHeaderDefaultsOverride() {
        return headerDefaultsOverride;
    }

    public void setHeaderDefaultsOverride(Boolean headerDefaultsOverride) {
        this.headerDefaultsOverride = headerDefaultsOverride;
    }
}
