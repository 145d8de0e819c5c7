/*
 * Carries descriptive metadata about one receipt, identified by a guid, with plain getters and
 * setters and no logic of its own.
 */
package com.tellatec.WebexpensesUI3.rewrite.wsmodels;

public class ReceiptMetaDataModelWsm {
    private String guid;
    private String paymentMethod;
    private String receiptDescription;
    /**
     * The boxed types here and on the flag below mean an unset id or flag stays null, which a
     * caller can tell apart from 0 or false.
     */
    private Long draftClaimItemId;
    private Boolean hasSIPInformation;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getReceiptDescription() {
        return receiptDescription;
    }

    public void setReceiptDescription(String receiptDescription) {
        this.receiptDescription = receiptDescription;
    }

    public Long getDraftClaimItemId() {
        return draftClaimItemId;
    }

    public void setDraftClaimItemId(Long draftClaimItemId) {
        this.draftClaimItemId = draftClaimItemId;
    }

    public Boolean getHasSIPInformation() {
        return hasSIPInformation;
    }

    public void setHasSIPInformation(Boolean hasSIPInformation) {
        this.hasSIPInformation = hasSIPInformation;
    }
}
