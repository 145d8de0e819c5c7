/*
 * Holds one company's settings as a serializable bean: on/off feature flags, integer settings,
 * display texts, two currency references, default client and vendor references, a country and a
 * link to a parent company. Each field has a plain getter and setter with no validation or side
 * effects, except three getters that turn a null flag into false. Flags declared with "= false"
 * start false, and the other object fields start null until a setter runs, so callers must handle
 * null before unboxing them. No field is derived from another, so setters may be called in any
 * order.
 */
package com.tellatec.WebexpensesUI3.rewrite.models;

import com.tellatec.WebexpensesUI3.util.BoolUtil;

import java.io.Serializable;

/**
 * Implements Serializable without declaring a serialVersionUID, so the JVM computes one from the
 * class shape; adding, removing or retyping a field changes it, and serialized copies made before
 * such a change no longer deserialize into the new class.
 */
public class Company implements Serializable  {
	private Long id;
	/**
	 * Starts false rather than null, so a new instance reports false here; only an explicit setter
	 * call with null makes this getter return null.
	 */
	private Boolean accountsEditAllEnabled = false;
	/**
	 * Nullable Integer with no default; its getter returns null until setApprovingRoute is called.
	 */
	private Integer approvingRoute;
	private Boolean approverEditEnabled = false;
	private Boolean autoApproval = false;
	/**
	 * Unlike blockCategoryReceipt on the next line, this flag has no initializer, so it stays null
	 * until set and its getter passes that null straight through.
	 */
	private Boolean blockCategoryExceedLimit;
	private Boolean blockCategoryReceipt = false;
	private Boolean egonZedner = false;
	/**
	 * Independent of currencyByBaseCurrency: each has its own setter and neither is copied from
	 * the other, so the two can hold different currencies or either can be null.
	 */
	private Currency currencyByDefaultCurrency;
	private Integer distanceUnitType;
	private Client defaultClient;
	private Vendor defaultVendor;
	private String dutyCareStatement;
	private Boolean invoiceProcessingEnabled = false;

	private Boolean isbtCompany = false;

	/**
	 * Backs two accessor pairs, getIsFreeVersion/setIsFreeVersion and
	 * getFreeVersion/setFreeVersion; both read and write this one field, so a value set through
	 * either is seen by both getters.
	 */
	private Boolean isFreeVersion = false;
	/**
	 * Also backs two accessor pairs (getIsPrivateVehicle and getPrivateVehicle with their
	 * setters), and unlike isFreeVersion it has no initializer, so both getters return null on a
	 * new instance.
	 */
	private Boolean isPrivateVehicle;
	private Boolean issageCompany = false;
	private String privateVehicleText;
	private String companyVehicleText;
	/**
	 * Left nullable here; getClientEnabled maps null to false, so through the getter an unset flag
	 * and an explicit false look the same.
	 */
	private Boolean clientEnabled;
	private Boolean vendorEnabled;
	private Boolean cascadeVatRate;
	private Boolean lineItemApproveEnabled = false;
	private Boolean multiApproverEnabled = false;
	private Boolean offlineClient = false;
	private Boolean offsetMileageDeductionEnabled = false;
	private Boolean pettyCashEnabled = false;
	private String textDisplay;
	private Boolean taxOnPrivateMileage;
	/**
	 * Holds another Company object of this same class; nothing in this class prevents it from
	 * pointing back at this instance, so code that walks the chain of parents cannot rely on the
	 * chain ending.
	 */
	private Company parentCompany;
	private Boolean splitItemEnabled;
	private Boolean vatOnMileage = false;
	private Boolean vehicleDutyofCareEnabled;
	private Boolean duplicateCheckEnabled;
	private Boolean distanceVerification;
	private Boolean lockDistanceVerification;
	private Boolean attachmentsAtClaimItem;
	private Boolean attachmentsAtClaim;
	private Integer mileageRateVersion;
	private Boolean costCenterSelectionEnabled;
	private Boolean ccDescriptionSaveEnabled;
	private Integer perdiemRateVersion;
	private Boolean yodleeEnabled = false;
	private Boolean ccEnabled = false;
	/**
	 * Set separately from defaultClient; changing one never touches the other.
	 */
	private Client defaultSubClient;
	private Vendor defaultSubVendor;
	private Boolean approverAccountSelectionEnabled;
	private Boolean updateFirstSplitItemVat = false;
	private Boolean multiCompany = false;
	private Boolean restrictClaimToPaymentType = false;
	private String datePattern;
	private Boolean distanceCalculationType;
	private Country country;
	/**
	 * Kept apart from defaultOffsetMileageTypeOrdinal: both start at SINGLE_TRIP, but each setter
	 * changes only its own field, so after a call to one of them the enum and the int can
	 * disagree.
	 */
	private OffsetMileageTypes defaultOffsetMileageType = OffsetMileageTypes.SINGLE_TRIP;
	private Currency currencyByBaseCurrency;
	private Boolean carbonEnabled;
	private Boolean mileageInputsEnabled;
	private Boolean categoryPolicyEnabled;
	/**
	 * Holds the enum position as a plain int computed once at construction; if the constants of
	 * OffsetMileageTypes are reordered, a stored number will refer to a different type.
	 */
	private int defaultOffsetMileageTypeOrdinal = OffsetMileageTypes.SINGLE_TRIP.ordinal();
	private Boolean importCcEnabled;

	public Integer getDistanceUnitType() {
		return distanceUnitType;
	}

	public void setDistanceUnitType(Integer distanceUnitType) {
		this.distanceUnitType = distanceUnitType;
	}

	public Boolean getAttachmentsAtClaim() {
		return attachmentsAtClaim;
	}

	public void setAttachmentsAtClaim(Boolean attachmentsAtClaim) {
		this.attachmentsAtClaim = attachmentsAtClaim;
	}

	public Boolean getAttachmentsAtClaimItem() {
		return attachmentsAtClaimItem;
	}

	public void setAttachmentsAtClaimItem(Boolean attachmentsAtClaimItem) {
		this.attachmentsAtClaimItem = attachmentsAtClaimItem;
	}

	public Boolean getLockDistanceVerification() {
		return lockDistanceVerification;
	}

	public void setLockDistanceVerification(Boolean lockDistanceVerification) {
		this.lockDistanceVerification = lockDistanceVerification;
	}

	public Boolean getDistanceVerification() {
		return distanceVerification;
	}

	public void setDistanceVerification(Boolean distanceVerification) {
		this.distanceVerification = distanceVerification;
	}

	/**
	 * @return the client flag, or false when it is not set
	 */
	public Boolean getClientEnabled() {
		// Returns a Boolean that is never null, so callers can unbox it in a condition directly;
		// the field itself is left null, so a later setter call still sees it as unset.
		return clientEnabled != null ? clientEnabled : false;
	}

	public void setClientEnabled(Boolean clientEnabledFlag) {
		this.clientEnabled = clientEnabledFlag;
	}

	/**
	 * @return the vendor flag, or false when it is not set
	 */
	public Boolean getVendorEnabled() {
		// Same null-to-false rule as getClientEnabled, applied to the vendor flag.
		return vendorEnabled != null ? vendorEnabled : false;
	}

	public void setVendorEnabled(Boolean vendorEnabledFlag) {
		this.vendorEnabled = vendorEnabledFlag;
	}

	public Boolean getBlockCategoryExceedLimit() {
		// Returns the field as is, which is null on a new instance; unboxing it in an if statement
		// throws NullPointerException until setBlockCategoryExceedLimit has been called with a
		// non-null value.
		return blockCategoryExceedLimit;
	}

	public void setBlockCategoryExceedLimit(Boolean blockCategoryExceedFlag) {
		this.blockCategoryExceedLimit = blockCategoryExceedFlag;
	}

	public Currency getCurrencyByDefaultCurrency() {
		return currencyByDefaultCurrency;
	}

	public void setCurrencyByDefaultCurrency(Currency currencyHome) {
		this.currencyByDefaultCurrency = currencyHome;
	}

	public Currency getCurrencyByBaseCurrency() {
		return currencyByBaseCurrency;
	}

	/**
	 * Changes only the base currency; currencyByDefaultCurrency keeps whatever it held.
	 */
	public void setCurrencyByBaseCurrency(Currency currencyHome) {
		this.currencyByBaseCurrency = currencyHome;
	}

	public Boolean getCascadeVatRate() {
		return cascadeVatRate;
	}

	public void setCascadeVatRate(Boolean cascadeVatRateFlag) {
		this.cascadeVatRate = cascadeVatRateFlag;
	}

	public Company getParentCompany() {
		return parentCompany;
	}

	/**
	 * Takes the parent Company object itself, not an identifier; passing null removes the link.
	 */
	public void setParentCompany(Company parent_id) {
		this.parentCompany = parent_id;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Client getDefaultClient() {
		return defaultClient;
	}

	public void setDefaultClient(Client defaultClient) {
		this.defaultClient = defaultClient;
	}

	public Vendor getDefaultVendor() {
		return defaultVendor;
	}

	public void setDefaultVendor(Vendor defaultVendor) {
		this.defaultVendor = defaultVendor;
	}

	public Boolean getApproverEditEnabled() {
		return approverEditEnabled;
	}

	public void setApproverEditEnabled(Boolean approverEditEnabled) {
		this.approverEditEnabled = approverEditEnabled;
	}

	public Boolean getAutoApproval() {
		return autoApproval;
	}

	public void setAutoApproval(Boolean autoApproval) {
		this.autoApproval = autoApproval;
	}

	public Boolean getBlockCategoryReceipt() {
		return blockCategoryReceipt;
	}

	public void setBlockCategoryReceipt(Boolean blockCategoryReceipt) {
		this.blockCategoryReceipt = blockCategoryReceipt;
	}

	public Boolean getEgonZedner() {
		return egonZedner;
	}

	public void setEgonZedner(Boolean egonZedner) {
		this.egonZedner = egonZedner;
	}

	public Boolean getInvoiceProcessingEnabled() {
		return invoiceProcessingEnabled;
	}

	public void setInvoiceProcessingEnabled(Boolean invoiceProcessingEnabled) {
		this.invoiceProcessingEnabled = invoiceProcessingEnabled;
	}

	public Boolean getIsbtCompany() {
		return isbtCompany;
	}

	public void setIsbtCompany(Boolean isbtCompany) {
		this.isbtCompany = isbtCompany;
	}

	public Boolean getIsFreeVersion() {
		return isFreeVersion;
	}

	public void setIsFreeVersion(Boolean isFreeVersion) {
		this.isFreeVersion = isFreeVersion;
	}

	public Boolean getIssageCompany() {
		return issageCompany;
	}

	public void setIssageCompany(Boolean issageCompany) {
		this.issageCompany = issageCompany;
	}

	public Boolean getLineItemApproveEnabled() {
		return lineItemApproveEnabled;
	}

	public void setLineItemApproveEnabled(Boolean lineItemApproveEnabled) {
		this.lineItemApproveEnabled = lineItemApproveEnabled;
	}

	public Boolean getMultiApproverEnabled() {
		return multiApproverEnabled;
	}

	public void setMultiApproverEnabled(Boolean multipleApproverEnabled) {
		this.multiApproverEnabled = multipleApproverEnabled;
	}

	public Boolean getOfflineClient() {
		return offlineClient;
	}

	public void setOfflineClient(Boolean offlineClient) {
		this.offlineClient = offlineClient;
	}

	/**
	 * @return true only when the flag is set and true
	 */
	public boolean getOffsetMileageDeductionEnabled() {
        // Returns a primitive boolean, unlike the Boolean getters around it, so callers need no
        // null check before using it in a condition.
        return BoolUtil.isTrue(offsetMileageDeductionEnabled);
	}

	/**
	 * Accepts null; the field then holds null, but the getter above still reports false.
	 */
	public void setOffsetMileageDeductionEnabled(Boolean offsetMileageDeductionEnabled) {
		this.offsetMileageDeductionEnabled = offsetMileageDeductionEnabled;
	}

	public Boolean getPettyCashEnabled() {
		return pettyCashEnabled;
	}

	public void setPettyCashEnabled(Boolean pettyCashEnabled) {
		this.pettyCashEnabled = pettyCashEnabled;
	}

	public Boolean getVatOnMileage() {
		return vatOnMileage;
	}

	public void setVatOnMileage(Boolean vatOnMileage) {
		this.vatOnMileage = vatOnMileage;
	}

	public Boolean getVehicleDutyofCareEnabled() {
		return vehicleDutyofCareEnabled;
	}

	public void setVehicleDutyofCareEnabled(Boolean vehicleDutyofCareEnabled) {
		this.vehicleDutyofCareEnabled = vehicleDutyofCareEnabled;
	}

	public Boolean getIsPrivateVehicle() {
		return isPrivateVehicle;
	}

	public void setIsPrivateVehicle(Boolean isPrivateVehicle) {
		this.isPrivateVehicle = isPrivateVehicle;
	}

	public String getPrivateVehicleText() {
		return privateVehicleText;
	}

	public void setPrivateVehicleText(String privateVehicleText) {
		this.privateVehicleText = privateVehicleText;
	}

	public String getCompanyVehicleText() {
		return companyVehicleText;
	}

	public void setCompanyVehicleText(String companyVehicleText) {
		this.companyVehicleText = companyVehicleText;
	}

	public Boolean getSplitItemEnabled() {
		return splitItemEnabled;
	}

	public void setSplitItemEnabled(Boolean splitItemEnabled) {
		this.splitItemEnabled = splitItemEnabled;
	}

	public String getTextDisplay() {
		return textDisplay;
	}

	public void setTextDisplay(String textDisplay) {
		this.textDisplay = textDisplay;
	}

	public Boolean getDuplicateCheckEnabled() {
		return duplicateCheckEnabled;
	}

	public void setDuplicateCheckEnabled(Boolean duplicateCheckEnabled) {
		this.duplicateCheckEnabled = duplicateCheckEnabled;
	}

	public Boolean getAccountsEditAllEnabled() {
		return accountsEditAllEnabled;
	}

	public void setAccountsEditAllEnabled(Boolean accountsEditAllEnabled) {
		this.accountsEditAllEnabled = accountsEditAllEnabled;
	}

	public Integer getApprovingRoute() {
		return approvingRoute;
	}

	public void setApprovingRoute(Integer approvingRoute) {
		this.approvingRoute = approvingRoute;
	}

	public String getDutyCareStatement() {
		return dutyCareStatement;
	}

	public void setDutyCareStatement(String dutyCareStatement) {
		this.dutyCareStatement = dutyCareStatement;
	}

	/**
	 * Reads the same field as getIsFreeVersion, so the two always return the same value.
	 */
	public Boolean getFreeVersion() {
		return isFreeVersion;
	}

	/**
	 * Writes the same field as setIsFreeVersion; whichever of the two is called last decides the
	 * value.
	 */
	public void setFreeVersion(Boolean isFreeVersion) {
		this.isFreeVersion = isFreeVersion;
	}

	/**
	 * Reads the same field as getIsPrivateVehicle, including its null default.
	 */
	public Boolean getPrivateVehicle() {
		return isPrivateVehicle;
	}

	/**
	 * Writes the same field as setIsPrivateVehicle; the later call of the two wins.
	 */
	public void setPrivateVehicle(Boolean isPrivateVehicle) {
		this.isPrivateVehicle = isPrivateVehicle;
	}

	public Integer getMileageRateVersion() {
		return this.mileageRateVersion;
	}

	public void setMileageRateVersion(Integer mileageRateVersion) {
		this.mileageRateVersion = mileageRateVersion;
	}

	public Boolean getCostCenterSelectionEnabled() {
		return costCenterSelectionEnabled;
	}

	public void setCostCenterSelectionEnabled(Boolean costCenterSelectionEnabled) {
		this.costCenterSelectionEnabled = costCenterSelectionEnabled;
	}

	public Boolean getCcDescriptionSaveEnabled() {
		return ccDescriptionSaveEnabled;
	}

	public void setCcDescriptionSaveEnabled(Boolean ccDescriptionSave) {
		this.ccDescriptionSaveEnabled = ccDescriptionSave;
	}

	/**
	 * @return Flag that indicates whether tax needs to be calculated on private mileage
	 */
	public Boolean getTaxOnPrivateMileage() {
		// Returns null until the setter runs, because this flag has no initializer and the getter
		// does not map null to false.
		return taxOnPrivateMileage;
	}

	/**
	 * @param taxOnPrivateMileageFlag Flag that indicates whether tax needs to be calculated on private mileage
	 */
	public void setTaxOnPrivateMileage(Boolean taxOnPrivateMileageFlag) {
		this.taxOnPrivateMileage = taxOnPrivateMileageFlag;
	}

	public Integer getPerdiemRateVersion() {
		return perdiemRateVersion;
	}

	public void setPerdiemRateVersion(Integer perdiemRateVersionFlag) {
		this.perdiemRateVersion = perdiemRateVersionFlag;
	}

	public Boolean getYodleeEnabled() {
		return this.yodleeEnabled;
	}

	public void setYodleeEnabled(Boolean yodleeEnabled) {
		this.yodleeEnabled = yodleeEnabled;
	}

	public Boolean getCcEnabled() {
		return ccEnabled;
	}

	public void setCcEnabled(Boolean ccEnabled) {
		this.ccEnabled = ccEnabled;
	}

	public Client getDefaultSubClient() {
		return this.defaultSubClient;
	}

	public void setDefaultSubClient(Client defaultSubClient) {
		this.defaultSubClient = defaultSubClient;
	}

	public Vendor getDefaultSubVendor() {
		return this.defaultSubVendor;
	}

	public void setDefaultSubVendor(Vendor defaultSubVendor) {
		this.defaultSubVendor = defaultSubVendor;
	}

	public Boolean getApproverAccountSelectionEnabled() {
		return this.approverAccountSelectionEnabled;
	}

	public void setApproverAccountSelectionEnabled(Boolean approverAccountSelectionEnabled) {
		this.approverAccountSelectionEnabled = approverAccountSelectionEnabled;
	}

	public Boolean getUpdateFirstSplitItemVat() {
		return updateFirstSplitItemVat;
	}

	public void setUpdateFirstSplitItemVat(Boolean updateFirstSplitItemVat) {
		this.updateFirstSplitItemVat = updateFirstSplitItemVat;
	}

	public Boolean getMultiCompany() {
		return multiCompany;
	}

	public void setMultiCompany(Boolean multiCompanyFlag) {
		this.multiCompany = multiCompanyFlag;
	}

	public Boolean getRestrictClaimToPaymentType() {
		return restrictClaimToPaymentType;
	}

	public void setRestrictClaimToPaymentType(Boolean restrictClaimToPaymentType) {
		this.restrictClaimToPaymentType = restrictClaimToPaymentType;
	}

	public String getDatePattern() {
		return datePattern;
	}

	public void setDatePattern(String datePattern) {
		this.datePattern = datePattern;
	}

	public Boolean getDistanceCalculationType() {
		return distanceCalculationType;
	}

	public void setDistanceCalculationType(Boolean distanceCalculationType) {
		this.distanceCalculationType = distanceCalculationType;
	}

	/**
	 * On a new instance this returns SINGLE_TRIP; after setDefaultOffsetMileageType it returns the
	 * value passed, which may be null, and it never looks at defaultOffsetMileageTypeOrdinal.
	 */
	public OffsetMileageTypes getDefaultOffsetMileageType() {
		return defaultOffsetMileageType;
	}

	public void setDefaultOffsetMileageType(OffsetMileageTypes defaultOffsetMileageType) {
		this.defaultOffsetMileageType = defaultOffsetMileageType;
	}

	/**
	 * Returns the stored int as is; it is not computed from getDefaultOffsetMileageType, so it
	 * matches that enum only when callers set both fields together.
	 */
	public int getDefaultOffsetMileageTypeOrdinal() {
		return defaultOffsetMileageTypeOrdinal;
	}

	/**
	 * Stores any int without a range check, so a value outside the ordinal range of
	 * OffsetMileageTypes is kept as given.
	 */
	public void setDefaultOffsetMileageTypeOrdinal(int defaultOffsetMileageTypeOrdinal) {
		this.defaultOffsetMileageTypeOrdinal = defaultOffsetMileageTypeOrdinal;
	}

	public Boolean getCarbonEnabled() {
		return carbonEnabled;
	}

	public void setCarbonEnabled(Boolean carbonEnabled) {
		this.carbonEnabled = carbonEnabled;
	}

	public Boolean getMileageInputsEnabled() {
		return mileageInputsEnabled;
	}

	public void setMileageInputsEnabled(Boolean mileageInputsEnabled) {
		this.mileageInputsEnabled = mileageInputsEnabled;
	}

	public Country getCountry() {
		return country;
	}

	public void setCountry(Country country) {
		this.country = country;
	}

	public Boolean getCategoryPolicyEnabled() {
		return categoryPolicyEnabled;
	}

	public void setCategoryPolicyEnabled(Boolean categoryPolicyEnabled) {
		this.categoryPolicyEnabled = categoryPolicyEnabled;
	}

	public Boolean getImportCcEnabled() {
		return this.importCcEnabled;
	}

	public void setImportCcEnabled(Boolean importCcEnabled) {
		this.importCcEnabled = importCcEnabled;
	}
}
