/*
 * Maps split lines between four forms: the parcelable SplitPm, the web-service SplitItemFormWsm,
 * the database ClaimItemDbm and the ClaimItem model. All methods are static and stateless, and
 * each one builds and returns a new object. ConversionUtil handles the changes between text and
 * number types; not every field survives every mapping, so the VAT rate id is not carried from Pm
 * to Wsm, and the percentage is not stored in the Dbm. The Dbm-to-Pm path recomputes the
 * percentage from the split amount and the claim total.
 */
package com.tellatec.WebexpensesUI3.rewrite.service;

import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.ClaimItem;
import com.tellatec.WebexpensesUI3.rewrite.parcelableModels.SplitPm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.SplitItemFormWsm;
import com.tellatec.WebexpensesUI3.util.ConversionUtil;

public class SplitClaimItemConverterService {

    /**
     * Convert SplitPM into SplitItemFormWsm
     */
    public static SplitItemFormWsm convertPmToWsm(SplitPm pm) {
        // The Pm holds text values, so each id and amount is parsed through ConversionUtil; the
        // VAT rate id is not set here.
        SplitItemFormWsm wsmObject = new SplitItemFormWsm();

        // Set Id
        wsmObject.setId(ConversionUtil.toLong(pm.getId()));

        // Set Bus fields
        wsmObject.setCategoryId(ConversionUtil.toLong(pm.getCategoryId()));
        wsmObject.setAmount(ConversionUtil.toDouble(pm.getAmount()));
        wsmObject.setPercentage(ConversionUtil.toDouble(pm.getPercentage()));
        wsmObject.setDescription(pm.getDescription());
        wsmObject.setAdditionalDescription(pm.getAdditionalDescription());
        wsmObject.setClientId(ConversionUtil.toLong(pm.getClientId()));
        wsmObject.setSubClientId(ConversionUtil.toLong(pm.getSubclientId()));
        wsmObject.setVendorId(ConversionUtil.toLong(pm.getVendorId()));
        wsmObject.setSubVendorId(ConversionUtil.toLong(pm.getSubVendorId()));
        wsmObject.setVatAmount(ConversionUtil.toDouble(pm.getVat()));
        wsmObject.setSplitItemNumber(ConversionUtil.toInteger(pm.getSplitItemNumber()));

        // A split built from a Pm is always sent as live, whatever state it came from.
        wsmObject.setDeleted(false);

        return wsmObject;
    }

    /**
     * Convert SplitItemFormWsm into a ClaimItemDbm
     */
    public static ClaimItemDbm convertWsmToDbm(SplitItemFormWsm wsm) {
        ClaimItemDbm dbm = new ClaimItemDbm();
        // The reverse direction turns each number into text; the percentage has no Dbm field here
        // and is dropped.
        dbm.setClaimItemId(ConversionUtil.toString(wsm.getId()));
        dbm.setCategoryId(ConversionUtil.toString(wsm.getCategoryId()));
        dbm.setAmount(ConversionUtil.toString(wsm.getAmount()));
        dbm.setDescription(wsm.getDescription());
        dbm.setAdditionalDescription(wsm.getAdditionalDescription());

        dbm.setClientId(ConversionUtil.toString(wsm.getClientId()));
        dbm.setSubclientId(ConversionUtil.toString(wsm.getSubClientId()));
        dbm.setVendorId(ConversionUtil.toString(wsm.getVendorId()));
        dbm.setSubVendorId(ConversionUtil.toString(wsm.getSubVendorId()));
        dbm.setVatAmount(ConversionUtil.toString(wsm.getVatAmount()));
        dbm.setVatRateId(ConversionUtil.toString(wsm.getVatRateId()));
        dbm.setSplitItemNumber(String.valueOf(wsm.getSplitItemNumber()));
        // The deleted flag is stored as text in the deletion column.
        dbm.setDeletion(ConversionUtil.toString(wsm.getDeleted()));

        return dbm;
    }

    /**
     * Convert a claimItem into a SplitItemFormWsm
     */
    public static SplitItemFormWsm convertClaimItemToWsm(ClaimItem claimItem) {
        // Each nested object is null-checked before its id is read, so a missing category, client,
        // vendor or VAT rate gives a null id; the category id is used without conversion, and the
        // additional description comes from the CC additional description.
        SplitItemFormWsm wsm = new SplitItemFormWsm();
        wsm.setId(ConversionUtil.toLong(claimItem.getId()));
        wsm.setCategoryId(claimItem.getCategory() != null ? claimItem.getCategory().getId() : null);
        wsm.setAmount(ConversionUtil.toDouble(claimItem.getAmount()));
        wsm.setDescription(claimItem.getDescription());
        wsm.setAdditionalDescription(claimItem.getCcAdditionalDescription());

        wsm.setClientId(claimItem.getClientByClient() != null ? ConversionUtil.toLong(claimItem.getClientByClient().getId()) : null);
        wsm.setSubClientId(claimItem.getClientBySubClient() != null ? ConversionUtil.toLong(claimItem.getClientBySubClient().getId()) : null);
        wsm.setVendorId(claimItem.getVendor() != null ? ConversionUtil.toLong(claimItem.getVendor().getId()) : null);
        wsm.setSubVendorId(claimItem.getVendorBySubVendor() != null ? ConversionUtil.toLong(claimItem.getVendorBySubVendor().getId()) : null);
        wsm.setVatAmount(ConversionUtil.toDouble(claimItem.getVatAmount()));
        wsm.setVatRateId(claimItem.getVatRateId() != null ? claimItem.getVatRateId().getId() : null);
        wsm.setSplitItemNumber(claimItem.getSplitItemNumber());
        wsm.setDeleted(claimItem.getDeleted());

        return wsm;
    }

    /**
     * Convert a dbm into a pm
     */
    public static SplitPm convertDbmToPm(ClaimItemDbm dbm, Double totalClaimItemAmount) {
        // Copies the Dbm's text fields directly, including display names the Wsm lacks; only the
        // percentage is derived.
        SplitPm model = new SplitPm();
        model.setId(dbm.getClaimItemId());
        model.setAmount(dbm.getAmount());
        model.setVat(dbm.getVatAmount());
        model.setClientId(dbm.getClientId());
        model.setSubclientId(dbm.getSubclientId());
        model.setSubclientName(dbm.getSubClientName());
        model.setVendorId(dbm.getVendorId());
        model.setSubVendorId(dbm.getSubVendorId());
        model.setSubVendorName(dbm.getSubVendorName());
        model.setDescription(dbm.getDescription());
        model.setAdditionalDescription(dbm.getAdditionalDescription());
        model.setCategoryId(dbm.getCategoryId());
        model.setCategoryName(dbm.getCategoryName());
        model.setSplitItemNumber(dbm.getSplitItemNumber());
        model.setPrivateMileage(dbm.getPrivateMileage());
        model.setParentClaimItemId(dbm.getParentClaimItemId());
        model.setRowId(dbm.getRowId());
        // Example: amount "25" on a total of 100.0 gives 25.0, then stored as text through
        // ConversionUtil.
        model.setPercentage(ConversionUtil.toString(calculatePercent(ConversionUtil.toDouble(dbm.getAmount()), totalClaimItemAmount)));
        return model;
    }

    /*
     * Clone a SplitItemFormWsm object
     */
    public static SplitItemFormWsm cloneWsm(SplitItemFormWsm wsm) {
        // Field-by-field copy into a new object, so changing the clone's fields leaves the
        // original untouched.
        SplitItemFormWsm wsmClone = new SplitItemFormWsm();
        wsmClone.setId(wsm.getId());
        wsmClone.setCategoryId(wsm.getCategoryId());
        wsmClone.setAmount(wsm.getAmount());
        wsmClone.setPercentage(wsm.getPercentage());
        wsmClone.setDescription(wsm.getDescription());
        wsmClone.setAdditionalDescription(wsm.getAdditionalDescription());
        wsmClone.setClientId(wsm.getClientId());
        wsmClone.setSubClientId(wsm.getSubClientId());
        wsmClone.setVendorId(wsm.getVendorId());
        wsmClone.setSubVendorId(wsm.getSubVendorId());
        wsmClone.setVatAmount(wsm.getVatAmount());
        wsmClone.setVatRateId(wsm.getVatRateId());

        wsmClone.setSplitItemNumber(wsm.getSplitItemNumber());

        wsmClone.setDeleted(wsm.getDeleted());

        return wsmClone;
    }

    /**
     * Returns 0 when either value is null or the total is zero, avoiding a division by zero; for
     * example, 30 of 120 gives 25.0.
     */
    private static Double calculatePercent(Double splitTotal, Double totalClaimItemAmount) {
        if (splitTotal == null || totalClaimItemAmount == null) {
            return 0.0D;
        }

        return totalClaimItemAmount != 0 ? splitTotal / totalClaimItemAmount * 100 : 0D;
    }
}
