/*
 * Lists the claim item fields that draft conflict handling looks at, each tied to a fixed field
 * name and a set of per-field settings. Each constant carries flags for skipping the field in
 * conflict checks and in merging, plus the formatTwoDecimalPoints, cCReadonly and needsTrimming
 * flags, and an optional display template. A static map built once, when the enum loads, indexes
 * every constant by its lower-cased field name, so findByFieldName resolves a name regardless of
 * letter case.
 */
package com.tellatec.WebexpensesUI3.rewrite.models;

import java.util.HashMap;
import java.util.Map;

/**
 * Enum contains the claim item fields that are checked and merged in DraftClaimItem conflict resolution
 */
public enum ConflictsField {
	/**
	 * Arguments follow the constructor order: field name, skipForConflicts, skipForMerging,
	 * formatTwoDecimalPoints, cCReadonly, needsTrimming, then customField last, which differs from
	 * the order the fields are declared in below.
	 */
	CATEGORY("category", false, false, false, false, false, null),
	EXPENSE_DATE("expenseDate", false, false, false ,true,false,null),
	TRAVEL_FROM("travelFrom", false, false, false, false,false,null),
	TRAVEL_TO("travelTo", false, false, false, false,false,null),
	RETURN_JOURNEY("returnJourney", false, false, false, false,false,null),
	TRAVEL_VIA("travelVia", false, false, false, false,false,null),
	MILEAGE_UNITS("numberofMileageUnits",true, true, false,false,false,null),
	MILEAGE_RATE("mileageRateId",true, true, false,false,false,null),
	PERDIEM_UNITS("numberofPerdiemUnits",false, false, false,false,false,null),
	PERDIEM_RATE("perDiemRateRef",false, false, false,false,false,null),
	AMOUNT("amount",false, false, true,true,false,null),
	/**
	 * Sets skipForConflicts but not skipForMerging, so this field is left out of conflict checks
	 * yet still merged; VAT_RATE_ID, VAT_RATE and VAT_AMOUNT follow the same pattern.
	 */
	BASE_AMOUNT("baseAmount",true, false, true,true,false,null),
	CURRENCY("currency",false, false,false,true,false,null),
	CURRENCY_ID("currencyId",false, false, false,true,false,null),
	FX_RATE("fxRate",false, false, false,true,false,null),
	CC_FX_RATE("ccFxRate",false,false,false,true,false,null),
	AMEND_FX_RATE("amendFxRate", true,true,false,true,false,null),
	DISTANCE("actualDistance",false, false, false,false,false,null),
	AIR_DISTANCE("airDistance",false, false, false,false,false,null),
	VEHICLE_SIZE("vehicleSize",false, false, false,false,false,null),
	VEHICLE_FUEL("vehicleFuel",false, false, false,false,false,null),
	CARBON_EMISSION("carbonEmission",false, false, false,false,false,null),
	SOURCE("source",true, true, false,false,false,null),
	/**
	 * The only constant with needsTrimming set.
	 */
	DESCRIPTION("description", false, false, false,false,true,null),
	FREE_TEXT("freeText", false, false, false,false,false,null),
	ADDITIONAL_DESCRIPTION("ccAdditionalDescription",false, false, false,false,false,null),
	NUMBER_OF_SPENT_UNITS("numberofSpentUnits",false, false, false,false,false,null),
	CLIENT("clientByClient",false, false, false,false,false,null),
	SUB_CLIENT("clientBySubClient",false, false, false,false,false,null),
	CLIENT_APPROVAL("clientApprovalEnabled",false, false, false,false,false,null),
	APPROVER("userByApprover",false, false, false,false,false,null),
	ACCOUNTS_CLERK("userByAccountsClerk",false, false, false,false,false,null),
	VENDOR("vendor",false, false, false,false,false,null),
	SUB_VENDOR("vendorBySubVendor",false,false,false,false,false,null),
	RECEIPTS("receiptAvailable",false, false, false,false,false,null),
	ATTACHMENTS("hasAttachments",false,false,false,false,false,null),
	COUNTRY("country",false,false,false,false,false,null),
	VAT_RATE_ID("vatRateId",true, false,false,false,false,null),
	/**
	 * VAT_RATE and VAT_AMOUNT are the only constants with a customField template; every other
	 * constant passes null, so callers of getCustomField must handle null.
	 */
	VAT_RATE("vatRate",true, false,false,false,false,"{vatrate.title} {vatrate.rate}"),
	VAT_AMOUNT("vatAmount",true, false,true,false,false,"{vatrate.title} {claimitem.vatamount}"),
	VAT_AMOUNTVALUE("vatAmountValue",true, true,false,false,false,null),
	VAT_RATEVALUE("vatRateValue",true,true,false,false,false,null),
	PSEUDO_VAT("pseudoVAT",true, true,false,false,false,null),
	SPLIT_ITEMS("splitItems",false,false,false,false,false,null),
	ATTENDEES("attendees",false,false,false,false,false,null),
	NEGATIVE_CC_AMOUNT("negativeCCAmount",true,true,false,false,false,null),
	ITEM_NUMBER("itemNumber",true,true,false,false,false,null),
	ID("id",true,true,false,false,false,null),
	DATE_MODIFIED("dateModified",true,true,false,false,false,null),
	MULTI_RATES("multiRates",true,true,false,false,false,null),
	UNRECOVERED_VAT("unRecoveredVat",true,true,false,false,false,null),
	BILLINGAMOUNTDETAILS("billingAmountDetails",true,true,false,false,false,null),
	PERDIEM_CLAIMITEM("perdiemClaimItem",true,true,false,false,false,null),
    PERDIEM_FORM("perDiemForm",true,true,false,false,false,null);

	
	/**
	 * Must stay unique regardless of case, because the lookup map keys on its lower-cased form and
	 * a later constant with the same key would replace an earlier one.
	 */
	private final String fieldName;
	private final boolean skipForConflicts;
	private final boolean skipForMerging;
	private final boolean formatTwoDecimalPoints;
	private final boolean cCReadonly;
	private final String customField;						//format template used to display the field's value
	private final boolean needsTrimming;
	
	/**
	 * Lower-cases the argument before looking it up, so "VATRATE" and "vatRate" both return
	 * VAT_RATE; a name with no constant gives null, and a null argument throws
	 * NullPointerException from toLowerCase.
	 */
	public static ConflictsField findByFieldName(String fieldName) {
		return fieldOrders.get(fieldName.toLowerCase());
	}
	
	/**
	 * Enum constants are created before this static field is initialized, so the map is still null
	 * while the constructors run and they cannot use it.
	 */
	private static final Map<String, ConflictsField> fieldOrders = new HashMap<String, ConflictsField>();

	static {
		// This block must stay after the map's declaration, because static initializers run in
		// source order and an earlier loop would call put on a null map.
		for (final ConflictsField val : values()) {
			fieldOrders.put(val.getFieldName().toLowerCase(), val);
		}
	}
	
	/**
	 * Stores each argument as given without any checks; customField may be null.
	 */
	private ConflictsField(String fieldName, boolean skipForConflicts, boolean skipForMerging,boolean formatTwoDecimalPoints,boolean cCReadonly,boolean needsTrimming,String customField) {
		this.fieldName=fieldName;
		this.skipForConflicts=skipForConflicts;
		this.skipForMerging=skipForMerging;
		this.formatTwoDecimalPoints=formatTwoDecimalPoints;
		this.cCReadonly=cCReadonly;
		this.customField=customField;
		this.needsTrimming = needsTrimming;
	}

	public String getCustomField() {
		return this.customField;
	}
	
	public String getFieldName() {
		return fieldName;
	}

	public boolean isSkipForConflicts() {
		return skipForConflicts;
	}

	public boolean isFormatTwoDecimalPoints() {
		return formatTwoDecimalPoints;
	}
	
	public boolean iscCReadonly() {
		return cCReadonly;
	}

	public boolean isSkipForMerging() {
		return skipForMerging;
	}

	public boolean isNeedsTrimming() {
		return needsTrimming;
	}
}
