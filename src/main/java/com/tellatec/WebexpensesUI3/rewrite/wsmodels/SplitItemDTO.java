package com.tellatec.WebexpensesUI3.rewrite.wsmodels;

/**
 * Split line of a credit card item. Besides getId, ModelMapper reads these getters by name to
 * fill the local split row (ClaimItemDbm), so each getter name matches a ClaimItemDbm setter.
 */
public class SplitItemDTO {
    private Long id;
    private Long categoryId;
    private Double amount;
    private String description;
    private String additionalDescription;
    private Long clientId;
    private Long vendorId;
    private Long subVendorId;
    private Long vatRateId;
    private Double vatAmount;
    private Integer splitItemNumber;

    public Long getId() {
        return id;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public Double getAmount() {
        return amount;
    }

    public String getDescription() {
        return description;
    }

    public String getAdditionalDescription() {
        return additionalDescription;
    }

    public Long getClientId() {
        return clientId;
    }

    public Long getVendorId() {
        return vendorId;
    }

    public Long getSubVendorId() {
        return subVendorId;
    }

    public Long getVatRateId() {
        return vatRateId;
    }

    public Double getVatAmount() {
        return vatAmount;
    }

    public Integer getSplitItemNumber() {
        return splitItemNumber;
    }
}
