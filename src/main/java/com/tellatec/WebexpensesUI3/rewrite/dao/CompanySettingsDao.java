/*
 * Read-only view of the company settings held in MasterData. Every method fetches
 * MasterData.getCompany() afresh, so results follow whatever company object is loaded at call
 * time, and nothing is cached here. Boolean settings are true only when a company is loaded and
 * the flag is non-null and set, and id and text getters return null in the same missing cases. A
 * few checks are static so callers can use them without an instance, and
 * isCompanyFeatureRestricted combines several flags into one verdict that also logs the first
 * blocking feature.
 */
package com.tellatec.WebexpensesUI3.rewrite.dao;

import android.util.Log;

import com.tellatec.WebexpensesUI3.rewrite.models.Company;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.ws.Constants;

public class CompanySettingsDao {

    public CompanySettingsDao() {
        super();
    }

    /**
     * True when receipts may be attached at either level. The claim-level flag is checked first,
     * then the claim-item-level flag; if both are null or false the result is false.
     */
    public boolean isCompanyReceiptAttachmentEnabled() {
        if (MasterData.getCompany() != null
                && MasterData.getCompany().getAttachmentsAtClaim() != null
                && MasterData.getCompany().getAttachmentsAtClaim() == true) {
            return true;
        }

        if (MasterData.getCompany() != null
                && MasterData.getCompany().getAttachmentsAtClaimItem() != null
                && MasterData.getCompany().getAttachmentsAtClaimItem() == true) {
            return true;
        }
        return false;
    }

    /**
     * Unlike isCompanyReceiptAttachmentEnabled, this looks only at the claim-level flag and
     * ignores the item-level one.
     */
    public boolean isCompanyReceiptAttachmentAtClaimLevel() {
        if (MasterData.getCompany() != null
                && MasterData.getCompany().getAttachmentsAtClaim() != null
                && MasterData.getCompany().getAttachmentsAtClaim()) {
            return true;
        }
        return false;
    }

    /**
     * DbRootHandlerDao calls this during claim deletion to decide whether the receipts filed under
     * each claim item must also be removed.
     */
    public boolean isCompanyReceiptAttachmentAtClaimItemLevel() {
        if (MasterData.getCompany() != null
                && MasterData.getCompany().getAttachmentsAtClaimItem() != null
                && MasterData.getCompany().getAttachmentsAtClaimItem()) {
            return true;
        }
        return false;
    }

    public boolean isCompanyDistanceVerificationEnabled() {
        if (MasterData.getCompany() != null
                && MasterData.getCompany().getDistanceVerification() != null
                && MasterData.getCompany().getDistanceVerification()) {
            return true;
        }
        return false;
    }

    /**
     * This is a separate flag from isCompanyDistanceVerificationEnabled and does not consult it,
     * so callers that need both must check each one.
     */
    public boolean isCompanyLockDistanceVerificationEnabled() {
        if (MasterData.getCompany() != null
                && MasterData.getCompany().getLockDistanceVerification() != null
                && MasterData.getCompany().getLockDistanceVerification()) {
            return true;
        }
        return false;
    }

    public boolean isCompanyClientEnabled() {
        if (MasterData.getCompany() != null
                && MasterData.getCompany().getClientEnabled() != null
                && MasterData.getCompany().getClientEnabled()) {
            return true;
        }
        return false;
    }

    public boolean isCompanyVendorEnabled() {
        if (MasterData.getCompany() != null
                && MasterData.getCompany().getVendorEnabled() != null
                && MasterData.getCompany().getVendorEnabled()) {
            return true;
        }
        return false;
    }


    /**
     * Anything other than Constants.DISTANCEUNITTYPE_KM counts as miles, including unrecognised
     * values. Only a missing company or a null unit type gives false.
     */
    public boolean isCompanyDistanceUnitTypeMile() {
        if (MasterData.getCompany() != null
                && MasterData.getCompany().getDistanceUnitType() != null) {
            return !MasterData.getCompany().getDistanceUnitType()
                    .equals(Constants.DISTANCEUNITTYPE_KM);
        }
        return false;
    }

    public boolean isCompanySplitItemEnabled() {
        if (MasterData.getCompany() != null
                && MasterData.getCompany().getSplitItemEnabled() != null
                && MasterData.getCompany().getSplitItemEnabled()) {
            return true;
        }
        return false;
    }

    public boolean isCompanyCascadeVatRateEnabled() {
        if (MasterData.getCompany() != null
                && MasterData.getCompany().getCascadeVatRate() != null
                && MasterData.getCompany().getCascadeVatRate()) {
            return true;
        }
        return false;
    }

    public boolean isCompanyBlockCategoryExceedLimitEnabled() {
        if (MasterData.getCompany() != null
                && MasterData.getCompany().getBlockCategoryExceedLimit() != null
                && MasterData.getCompany().getBlockCategoryExceedLimit()) {
            return true;
        }
        return false;
    }

    /**
     * Static, unlike most flags here, so it reads MasterData directly without an instance; it
     * follows the same rule of treating null as false.
     */
    public static boolean isLineItemApproveEnabled() {
        if (MasterData.getCompany() != null
                && MasterData.getCompany().getLineItemApproveEnabled() != null
                && MasterData.getCompany().getLineItemApproveEnabled()) {
            return true;
        }
        return false;
    }

    // common method start
    public String getParentCompanyId() {
        // The parent id is converted with toString(), so a non-null id always yields its text
        // form; a missing company, parent or parent id gives null.
        if (MasterData.getCompany() != null
                && MasterData.getCompany().getParentCompany() != null
                && MasterData.getCompany().getParentCompany().getId() != null)
            return MasterData.getCompany().getParentCompany().getId()
                    .toString();
        return null;
    }

    public String getCompanyId() {
        if (MasterData.getCompany() != null
                && MasterData.getCompany().getId() != null)
            return MasterData.getCompany().getId().toString();
        return null;
    }

    /**
     * Returns the default client's id string unchanged. The sub-client, vendor and sub-vendor
     * getters below follow the same pattern, each giving null when the company or that default
     * entity is absent.
     */
    public String getDefaultClientId() {
        if (MasterData.getCompany() != null
                && MasterData.getCompany().getDefaultClient() != null
                && MasterData.getCompany().getDefaultClient().getId() != null)
            return MasterData.getCompany().getDefaultClient().getId();
        return null;
    }

    public String getDefaultSubClientId() {
        if (MasterData.getCompany() != null
                && MasterData.getCompany().getDefaultSubClient() != null
                && MasterData.getCompany().getDefaultSubClient().getId() != null)
            return MasterData.getCompany().getDefaultSubClient().getId();
        return null;
    }

    public String getDefaultVendorId() {
        if (MasterData.getCompany() != null
                && MasterData.getCompany().getDefaultVendor() != null
                && MasterData.getCompany().getDefaultVendor().getId() != null)
            return MasterData.getCompany().getDefaultVendor().getId();
        return null;
    }

    public String getDefaultSubVendorId() {
        if (MasterData.getCompany() != null
                && MasterData.getCompany().getDefaultSubVendor() != null
                && MasterData.getCompany().getDefaultSubVendor().getId() != null)
            return MasterData.getCompany().getDefaultSubVendor().getId();
        return null;
    }

    /**
     * The else-if chain stops at the first set flag in the order shown, so only one reason is
     * logged even when several features are on. For example, a company with both invoice
     * processing and petty cash enabled logs only the invoice processing message. With no company
     * loaded the result is false, and the returned Boolean is never null.
     */
    public Boolean isCompanyFeatureRestricted() {
        Boolean isCompanyFeatureRestricted = false;
        if (MasterData.getCompany() != null) {
            Company cmpny = MasterData.getCompany();

            if (cmpny.getEgonZedner() != null && cmpny.getEgonZedner()) {
                isCompanyFeatureRestricted = true;
                Log.d(CompanySettingsDao.class.toString(),
                        "Company feature egno zedner is not compatible with mobile");
            } else if (cmpny.getInvoiceProcessingEnabled() != null
                    && cmpny.getInvoiceProcessingEnabled()) {
                isCompanyFeatureRestricted = true;
                Log.d(CompanySettingsDao.class.toString(),
                        "Company feature invoice processing is not compatible with mobile");
            } else if (cmpny.getIsbtCompany() != null
                    && cmpny.getIsbtCompany()) {
                isCompanyFeatureRestricted = true;
                Log.d(CompanySettingsDao.class.toString(),
                        "Company feature isbt is not compatible with mobile");
            } else if (cmpny.getIsFreeVersion() != null
                    && cmpny.getIsFreeVersion()) {
                isCompanyFeatureRestricted = true;
                Log.d(CompanySettingsDao.class.toString(),
                        "Company feature free version is not compatible with mobile");
            } else if (cmpny.getIssageCompany() != null
                    && cmpny.getIssageCompany()) {
                isCompanyFeatureRestricted = true;
                Log.d(CompanySettingsDao.class.toString(),
                        "Company feature issage is not compatible with mobile");
            } else if (cmpny.getOfflineClient() != null
                    && cmpny.getOfflineClient()) {
                isCompanyFeatureRestricted = true;
                Log.d(CompanySettingsDao.class.toString(),
                        "Company feature offline client is not compatible with mobile");
            } else if (cmpny.getPettyCashEnabled() != null
                    && cmpny.getPettyCashEnabled()) {
                isCompanyFeatureRestricted = true;
                Log.d(CompanySettingsDao.class.toString(),
                        "Company feature petty cash is not compatible with mobile");
            }
        }

        return isCompanyFeatureRestricted;
    }

    // common method end

    // verify settings start
    public Boolean isVehicleDutyofCareEnabled() {
        // Returned as a Boolean but never null: a missing company or flag maps to false, and
        // isPrivateVehicle below follows the same rule.
        if (MasterData.getCompany() != null
                && MasterData.getCompany().getVehicleDutyofCareEnabled() != null
                && MasterData.getCompany().getVehicleDutyofCareEnabled()) {
            return true;
        }
        return false;
    }

    public Boolean isPrivateVehicle() {
        if (MasterData.getCompany() != null
                && MasterData.getCompany().getIsPrivateVehicle() != null
                && MasterData.getCompany().getIsPrivateVehicle()) {
            return true;
        }
        return false;
    }

    /**
     * The private vehicle label, the company vehicle label and the display text are passed through
     * unchanged, with null when the company or the text is missing.
     */
    public String getPrivateVehicleText() {
        if (MasterData.getCompany() != null
                && MasterData.getCompany().getPrivateVehicleText() != null) {
            return MasterData.getCompany().getPrivateVehicleText();

        }
        return null;
    }

    public String getCompanyVehicleText() {
        if (MasterData.getCompany() != null
                && MasterData.getCompany().getCompanyVehicleText() != null) {
            return MasterData.getCompany().getCompanyVehicleText();

        }
        return null;
    }

    public String getTextDisplay() {
        if (MasterData.getCompany() != null
                && MasterData.getCompany().getTextDisplay() != null) {
            return MasterData.getCompany().getTextDisplay();

        }
        return null;
    }

    /**
     * Falls back to 0 when the route is missing, so callers can compare the result directly
     * against route numbers such as 2 and 3 used below.
     */
    public int getApprovingRoute() {

        int intApprovingRoute = 0;

        if (MasterData.getCompany() != null
                && MasterData.getCompany().getApprovingRoute() != null) {
            intApprovingRoute = MasterData.getCompany().getApprovingRoute().intValue();
        }
        return intApprovingRoute;
    }

    // approving route 3: approvers with matrix
    public static boolean isClientApproverEnabled() {
        int intApprovingRoute = 0;

        if (MasterData.getCompany() != null
                && MasterData.getCompany().getApprovingRoute() != null) {
            intApprovingRoute = MasterData.getCompany().getApprovingRoute().intValue();
        }

        // Only route 3 enables client approvers; a missing company or route leaves the value at 0
        // and gives false.
        if (intApprovingRoute == 3) {
            return true;
        } else {
            return false;
        }
    }

    // approving route 2: cost center reallocation
    public static boolean isClientCostCenterEnabled() {
        int intApprovingRoute = 0;

        if (MasterData.getCompany() != null
                && MasterData.getCompany().getApprovingRoute() != null) {
            intApprovingRoute = MasterData.getCompany().getApprovingRoute().intValue();
        }

        // Only route 2 counts here. Because one route number cannot be both 2 and 3, at most one
        // of isClientCostCenterEnabled and isClientApproverEnabled is true at a time.
        if (intApprovingRoute == 2) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the duty of care statement as stored, or null when the company or the statement is
     * missing.
     */
    public String getDutyOfCareText() {
        if (MasterData.getCompany() != null
                && MasterData.getCompany().getDutyCareStatement() != null) {
            return MasterData.getCompany().getDutyCareStatement();
        }
        return null;
    }

    /**
     * Returns the stored flag itself once it is known to be non-null, and false when the company
     * or the flag is missing.
     */
    public boolean isCcEnabled() {
        if (MasterData.getCompany() != null
                && MasterData.getCompany().getCcEnabled() != null) {
            return MasterData.getCompany().getCcEnabled();
        }
        return false;
    }

    /**
     * Returns false when no company is loaded; otherwise it returns the company's mileage-inputs
     * value as is.
     */
    public static boolean isMileageInputsEnabled() {
        if (MasterData.getCompany() != null) {
            return MasterData.getCompany().getMileageInputsEnabled();
        }

        return false;
    }

}
