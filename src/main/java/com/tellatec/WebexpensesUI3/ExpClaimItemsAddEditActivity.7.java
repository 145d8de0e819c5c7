package com.tellatec.WebexpensesUI3;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import com.tellatec.WebexpensesUI3.customControls.FormListRowAutoComplete;
import com.tellatec.WebexpensesUI3.customControls.FormListRowCheckbox;
import com.tellatec.WebexpensesUI3.customControls.FormListRowDatePicker;
import com.tellatec.WebexpensesUI3.customControls.FormListRowEditText;
import com.tellatec.WebexpensesUI3.customControls.FormListRowSpinner;
import com.tellatec.WebexpensesUI3.customControls.LinearLayoutWithVisibilityEvent;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IMileageActivity;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IPerDiemActivity;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.MileageDistanceDelegate;
import com.tellatec.WebexpensesUI3.rewrite.Interfaces.IClaimItemIdActivity;
import com.tellatec.WebexpensesUI3.rewrite.cache.MasterDataSecondaryCache;
import com.tellatec.WebexpensesUI3.rewrite.dao.CategoryDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.CompanySettingsDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.NumberHandlerDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.enumidentifier.CategoryDaoEi;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.service.CO2Service;
import com.tellatec.WebexpensesUI3.rewrite.service.ClaimItemReceiptCoordinatorService;
import com.tellatec.WebexpensesUI3.rewrite.service.ClaimItemStateService;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.service.MileageService;
import com.tellatec.WebexpensesUI3.rewrite.service.OffsetMileageService;
import com.tellatec.WebexpensesUI3.rewrite.service.PerDiemService;
import com.tellatec.WebexpensesUI3.rewrite.service.TravelService;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.MileageDistance;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.PerDiemRateWsm;
import com.tellatec.WebexpensesUI3.util.PerDiemUtil;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class ExpClaimItemsAddEditActivity extends BaseActivity implements IMileageActivity, MileageDistanceDelegate, IPerDiemActivity, IClaimItemIdActivity {
    private ClaimItemStateService instanceState;
    private PerDiemService perDiemService;
    private MileageService mileage;
    private TravelService travel;
    public CO2Service co2Service;
    private ClaimItemReceiptCoordinatorService<ExpClaimItemsAddEditActivity> receiptCoordinatorService;

    private FormListRowCheckbox checkboxClientApproval;
    private FormListRowCheckbox checkboxReceipt;

    private FormListRowSpinner spinnerVendor;
    private FormListRowSpinner spinnerSubVendor;
    private FormListRowEditText editTextAmount;
    private FormListRowEditText editTextFxRate;

    private FormListRowEditText textVatAmount;
    private FormListRowEditText editExtraDetail;
    private FormListRowEditText editAdditionalDescription;
    private FormListRowAutoComplete editTravelFrom;
    private FormListRowAutoComplete editTravelTo;
    private FormListRowEditText editDescription;
    private FormListRowSpinner spinnerCountryVisited;
    private FormListRowSpinner spinnerMileageRate;
    private FormListRowEditText editMileageunits;
    private FormListRowEditText editSpendUnits;
    private FormListRowEditText editTextPerDiemUnits;
    private FormListRowDatePicker ciDatePicker;
    private FormListRowSpinner spinnerCountry;
    private FormListRowSpinner spinnerCurrency;
    private FormListRowEditText perDiemV3Breakfast;
    private FormListRowEditText perDiemV3Lunch;
    private FormListRowEditText perDiemV3Dinner;

    private FormListRowSpinner spinnerClient;
    private FormListRowSpinner spinnerSubclient;
    private FormListRowSpinner spinnerClientApprovers;
    private FormListRowSpinner spinnerClientAccountsClerk;

    private boolean isClaimAccountsClerkId;
    private boolean isClaimApproverId;

    private String claimApproverId;
    private String claimAccountsClerkId;

    private boolean isClientCostCenterEnabled;

    private LinearLayout linearLayoutVatrateView;
    private LinearLayoutWithVisibilityEvent linearLayoutMileageUnitsView;
    private LinearLayoutWithVisibilityEvent linearLayoutTravel;

    private FormListRowDatePicker perDiemV3Start;
    private FormListRowDatePicker perDiemV3End;

    private HashMap<String, String> hashMapCategoryTravelAndMileage;
    private String strDefaultAmount;
    private String strDefaultMileageunits = "0.00";
    private String strCategoryId;

    private int spendLimitExceedFlag;
    private boolean loading;
    private Boolean hasApproverBeenDefaulted;
    private Boolean hasAccountsClerkBeenDefaulted;

    /**
     * Builds a new claim item from the current form state. It also changes fields on this
     * activity: strDefaultAmount and strDefaultMileageunits are overwritten, and it can start a
     * distance calculation and mark the claim as over its limit. It returns null when any step
     * from the category onward throws, so callers must handle a null result.
     */
    @Override
    public ClaimItemDbm getClaimItem() {

        String dateof = null;

        Date ciDate = null;

        try {
            // An unset picker leaves the expense date empty. A parse failure is logged and also
            // leaves it empty instead of stopping the build.
            if (this.ciDatePicker.isSet()) {
                ciDate = this.ciDatePicker.getDate(Locale.US);
            }
        } catch (ParseException e) {
            ErrorLogger.log(e, "Claim items add / edit get claim item parse date error");
        }

        if (ciDate != null) {
            try {
                // Locale.US keeps the month abbreviation in English, whatever the device language.
                SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss", Locale.US);
                dateof = dateFormat.format(ciDate);
            } catch (Exception e) {
                ErrorLogger.log(e, "Claim items add / edit get claim item format date error");
            }
        }

        ClaimItemDbm ci = new ClaimItemDbm();

        if (dateof != null) {
            ci.setExpenseDate(dateof);
        }

        ci.setClaimPk(this.instanceState.getSelectedClaimPk());

        // An empty amount leaves the item's amount unset. A hidden field with text saves "0.00"
        // instead of what it holds.
        if (this.editTextAmount.getText().length() == 0) {
            this.strDefaultAmount = null;
        } else if (this.editTextAmount.getVisibility() == View.VISIBLE) {
            boolean verifyCatType = false;
            if (this.strCategoryId != null) {
                CategoryDao categoryDao = new CategoryDao();
                CategoryDaoEi categoryDaoEnum = new CategoryDaoEi();
                verifyCatType = categoryDao.getBoolCategoryHeader(this.strCategoryId, categoryDaoEnum.getNegateCategory(), false);
            }
            this.strDefaultAmount = this.editTextAmount.getText();
            Double amount = NumberHandlerDao.safeMoneyStringToDouble(this.strDefaultAmount, Double.valueOf(0.0d));
            // Negated categories store positive amounts as negative values
            if (verifyCatType && amount.doubleValue() > 0.0d) {
                // Only positive amounts get the sign, so "12.50" is saved as "-12.50". Zero and
                // amounts already negative are left as typed.
                this.strDefaultAmount = "-" + this.strDefaultAmount;
            }
        } else {
            this.strDefaultAmount = "0.00";
        }

        if (this.strDefaultAmount != null) {
            ci.setAmount(this.strDefaultAmount);
        }

        if (this.editExtraDetail.getVisibility() == View.VISIBLE) {
            ci.setExtraDetail(this.editExtraDetail.getText());
        } else {
            ci.setExtraDetail("");
        }

        if (this.editAdditionalDescription.getVisibility() == View.VISIBLE) {
            ci.setAdditionalDescription(this.editAdditionalDescription.getText());
        } else {
            ci.setAdditionalDescription("");
        }

        MileageDistance distance;

        if (this.linearLayoutMileageUnitsView.getVisibility() == View.VISIBLE) {
            this.strDefaultMileageunits = this.editMileageunits.getText();
            // Blank units are stored unchanged; anything else is parsed, with unparsable text
            // treated as 0, and rounded to two decimal places.
            if (!this.strDefaultMileageunits.trim().equals("")) {
                this.strDefaultMileageunits = NumberHandlerDao.roundToTwoDigits(NumberHandlerDao.safeMoneyStringToDouble(this.strDefaultMileageunits, Double.valueOf(0.0d)).doubleValue());
            }
            ci.setMileageUnits(this.strDefaultMileageunits);
            // Rate details are copied only when the rate picker is shown and a rate is selected.
            // Each id field is skipped when null.
            if (this.spinnerMileageRate.getVisibility() == View.VISIBLE && this.mileage.getSelectedMileageRate() != null) {
                if (this.mileage.getSelectedMileageRate().getMileageRateId() != null) {
                    ci.setMileagerateid(this.mileage.getSelectedMileageRate().getMileageRateId().toString());
                }
                ci.setMileageratename(this.mileage.getSelectedMileageRate().getName());
                if (this.mileage.getSelectedMileageRate().getMileageRateDurationId() != null) {
                    ci.setMileageratedurationid(this.mileage.getSelectedMileageRate().getMileageRateDurationId().toString());
                }
                if (this.mileage.getSelectedMileageRate().getUiRate() != null) {
                    ci.setMileageuirate(this.mileage.getSelectedMileageRate().getUiRate().toString());
                }
                if (this.mileage.getSelectedMileageRate().getUiRateVatable() != null) {
                    ci.setMileageuiratevatable(this.mileage.getSelectedMileageRate().getUiRateVatable().toString());
                }
            }
        }

        if (this.linearLayoutTravel.getVisibility() == View.VISIBLE) {
            // Recalculate the distance when the travel fields differ from the last calculated route
            if (!this.loading && (
                    !this.editTravelFrom.getText().equals(travel.getCurrentMileageDistance().getTravelFrom()) ||
                            !this.editTravelTo.getText().equals(travel.getCurrentMileageDistance().getTravelTo()))) {
                // A null result skips the units and amount update, but the CO2 fields are still
                // refreshed.
                distance = travel.beginDistanceCalculation();
                if (distance != null) {
                    // The result goes through the same callback used for asynchronous results
                    // before the units field is read below. The read on the next line relies on
                    // this order.
                    onAsyncDistanceComplete(distance);
                    final String mileageUnits = this.editMileageunits.getText();
                    if (mileageUnits != null && !mileageUnits.isEmpty()) {
                        ci.setMileageUnits(NumberHandlerDao.roundToTwoDigits(NumberHandlerDao.safeMoneyStringToDouble(mileageUnits, Double.valueOf(0.0d)).doubleValue()));
                        // This writes the recalculated amount back into editTextAmount. The amount
                        // is read back from that field and replaces the amount set earlier from
                        // the form.
                        mileage.updateMileageAmount(editTextAmount, mileageUnits, getSelectedCategoryId(), isCreditCardSource(), isNegativeCategory());

                        final String mileageAmount = editTextAmount.getText();
                        if (mileageAmount != null && !mileageAmount.isEmpty()) {
                            ci.setAmount(NumberHandlerDao.roundToTwoDigits(NumberHandlerDao.safeMoneyStringToDouble(mileageAmount, Double.valueOf(0.0d)).doubleValue()));
                        }
                    }
                }
                this.co2Service.handleTravelFieldsChange(editTravelFrom, editTravelTo);
            }

            // The travel service returns the item to keep, so the result must be reassigned rather
            // than discarded.
            ci = travel.copyTravelDataToClaimItem(ci);

        }

        if (this.editSpendUnits.getVisibility() == View.VISIBLE && this.editSpendUnits.getText() != null) {
            ci.setNoOfSpentUnits(this.editSpendUnits.getText().trim());
        }

        if (this.editDescription.getText() != null) {
            ci.setDescription(this.editDescription.getText());
        }

        // With the currency spinner hidden and the category flagged "true" in the travel and
        // mileage map, the base currency is used. The spinner's selection is the fallback only
        // when no base currency id exists.
        if (this.spinnerCurrency.getVisibility() == View.GONE && this.hashMapCategoryTravelAndMileage != null && this.hashMapCategoryTravelAndMileage.get(this.strCategoryId) != null && this.hashMapCategoryTravelAndMileage.get(this.strCategoryId).equalsIgnoreCase("true")) {
            if (MasterData.getBaseCurrency() == null || MasterData.getBaseCurrency().getId() == null) {
                try {
                    if (this.spinnerCurrency.getSelectedItemPosition() >= 0 && MasterDataSecondaryCache.getCurrencyNameId(this.spinnerCurrency.getSelectedItemPosition()) != null) {
                        ci.setCurrencyId(MasterDataSecondaryCache.getCurrencyNameId(this.spinnerCurrency.getSelectedItemPosition()));
                    }
                } catch (Exception e2) {
                    ErrorLogger.log(e2, "Claim items add / edit get claim item set currency ID error");
                }
            } else {
                ci.setCurrencyId(MasterData.getBaseCurrency().getId());
            }
        } else {
            try {
                if (this.spinnerCurrency.getSelectedItemPosition() >= 0 && MasterDataSecondaryCache.getCurrencyNameId(this.spinnerCurrency.getSelectedItemPosition()) != null) {
                    ci.setCurrencyId(MasterDataSecondaryCache.getCurrencyNameId(this.spinnerCurrency.getSelectedItemPosition()));
                }
            } catch (Exception e22) {
                ErrorLogger.log(e22, "Claim items add / edit get claim item set currency ID error (1)");
            }
        }

        final CompanySettingsDao companySettingsDao = new CompanySettingsDao();
        // The receipt flags are set only when the company attaches receipts per item and this item
        // has some. The receipt is then marked as not yet uploaded.
        if (companySettingsDao.isCompanyReceiptAttachmentAtClaimItemLevel() && receiptCoordinatorService.hasReceipts()) {
            ci.setReceipts("1");
            ci.setIsReceiptUploaded("0");
            Log.d("Claim Item Edit", "Receipts:1");
        }

        ci.setIsDataUploaded("0");
        ci.setType("1");
        try {
            ci.setCategoryId(getSelectedCategoryId());
            // "-1" marks the placeholder entry and is saved as null.
            if (ci.getCategoryId() != null && ci.getCategoryId().equals("-1")) {
                ci.setCategoryId(null);
            }
            if (this.spinnerClient.getSelectedItemPosition() >= 0 && MasterDataSecondaryCache.getClientNameId(this.spinnerClient.getSelectedItemPosition()) != null) {
                ci.setClientId(MasterDataSecondaryCache.getClientNameId(this.spinnerClient.getSelectedItemPosition()));
                // invalidClient is only touched when a client id is found, so with nothing
                // selected it keeps its default.
                ci.setInvalidClient(false);
            }
            if (ci.getClientId() != null && ci.getClientId().equals("-1")) {
                ci.setClientId(null);
                // A placeholder client is stored as null and flagged invalid, unlike the other
                // placeholder ids.
                ci.setInvalidClient(true);
            }
            if (this.spinnerSubclient.getVisibility() == View.VISIBLE) {
                // Sub-client ids are read only while the picker is visible. Otherwise the item
                // keeps no sub-client.
                if (this.spinnerSubclient.getSelectedItemPosition() >= 0 && MasterDataSecondaryCache.getSubClientNameId(this.spinnerSubclient.getSelectedItemPosition()) != null) {
                    ci.setSubclientId(MasterDataSecondaryCache.getSubClientNameId(this.spinnerSubclient.getSelectedItemPosition()));
                }
                if (ci.getSubclientId() != null && ci.getSubclientId().equals("-1")) {
                    ci.setSubclientId(null);
                }
            }
            if (this.isClientCostCenterEnabled && this.checkboxClientApproval.getVisibility() == View.VISIBLE) {
                if (this.checkboxClientApproval.isChecked()) {
                    ci.setClientApprovalEnabled("true");
                } else {
                    ci.setClientApprovalEnabled("false");
                }
            }
            if (this.spinnerClientApprovers.getVisibility() == View.VISIBLE) {
                // An approver taken from the claim overrides the spinner's selection.
                if (this.isClaimApproverId) {
                    ci.setApproverId(this.claimApproverId);
                } else if (this.spinnerClientApprovers.getSelectedItemPosition() >= 0 && MasterDataSecondaryCache.getClientApproverId(this.spinnerClientApprovers.getSelectedItemPosition(), this.hasApproverBeenDefaulted) != null) {
                    ci.setApproverId(MasterDataSecondaryCache.getClientApproverId(this.spinnerClientApprovers.getSelectedItemPosition(), this.hasApproverBeenDefaulted));
                }
            } else {
                // "0" is saved whenever the approver picker is hidden.
                ci.setApproverId("0");
            }
            // The accounts clerk follows the same rule as the approver: a claim-level clerk first,
            // "0" when hidden.
            if (this.spinnerClientAccountsClerk.getVisibility() == View.VISIBLE) {
                if (this.isClaimAccountsClerkId) {
                    ci.setAccountsClerkId(this.claimAccountsClerkId);
                } else if (this.spinnerClientAccountsClerk.getSelectedItemPosition() >= 0 && MasterDataSecondaryCache.getClientAccountsClerkId(this.spinnerClientAccountsClerk.getSelectedItemPosition(), this.hasAccountsClerkBeenDefaulted) != null) {
                    ci.setAccountsClerkId(MasterDataSecondaryCache.getClientAccountsClerkId(this.spinnerClientAccountsClerk.getSelectedItemPosition(), this.hasAccountsClerkBeenDefaulted));
                }
            } else {
                ci.setAccountsClerkId("0");
            }

            if (this.spinnerVendor.getSelectedItemPosition() >= 0 && MasterDataSecondaryCache.getVendorNameId(this.spinnerVendor.getSelectedItemPosition()) != null) {
                ci.setVendorId(MasterDataSecondaryCache.getVendorNameId(this.spinnerVendor.getSelectedItemPosition()));
            }
            if (ci.getVendorId() != null && ci.getVendorId().equals("-1")) {
                ci.setVendorId(null);
            }
            if (this.spinnerSubVendor.getVisibility() == View.VISIBLE) {
                if (this.spinnerSubVendor.getSelectedItemPosition() >= 0 && MasterDataSecondaryCache.getSubVendorNameId(this.spinnerSubVendor.getSelectedItemPosition()) != null) {
                    ci.setSubVendorId(MasterDataSecondaryCache.getSubVendorNameId(this.spinnerSubVendor.getSelectedItemPosition()));
                }
                if (ci.getSubVendorId() != null && ci.getSubVendorId().equals("-1")) {
                    ci.setSubVendorId(null);
                }
            }
            // Country and VAT are saved only when both the amount and the VAT rate section are
            // shown.
            if (this.editTextAmount.getVisibility() == View.VISIBLE && this.linearLayoutVatrateView.getVisibility() == View.VISIBLE) {
                if (!(this.spinnerCountry == null || this.spinnerCountry.getSelectedItemPosition() < 0 || MasterDataSecondaryCache.getCountryNameId(this.spinnerCountry.getSelectedItemPosition()) == null)) {
                    ci.setCountryId(MasterDataSecondaryCache.getCountryNameId(this.spinnerCountry.getSelectedItemPosition()));
                }
                // The VAT rate option takes precedence over the VAT amount option. When no rate is
                // found for the id, no VAT amount is saved either.
                if (isVatRateChecked()) {
                    String vat_rate_id = getVatRateId();
                    String vat_rate = null;
                    if (vat_rate_id != null) {
                        ci.setVatRateId(vat_rate_id);
                        vat_rate = getVatRate(vat_rate_id);
                    }
                    if (vat_rate != null) {
                        ci.setVatRate(vat_rate);
                        // A blank VAT amount is saved as "0.00"; otherwise the value is parsed,
                        // with unparsable text treated as 0, and rounded to two decimals.
                        if (this.textVatAmount.getText() == null || this.textVatAmount.getText().trim().length() <= 0) {
                            ci.setVatAmount("0.00");
                        } else {
                            String vat_amount = NumberHandlerDao.roundToTwoDigits(NumberHandlerDao.safeMoneyStringToDouble(this.textVatAmount.getText().trim(), Double.valueOf(0.0d)).doubleValue());
                            if (vat_amount != null && vat_amount.length() > 0) {
                                ci.setVatAmount(vat_amount);
                            }
                        }
                    }
                } else if (isVatAmountChecked()) {
                    if (this.textVatAmount.getText() == null || this.textVatAmount.getText().trim().length() <= 0) {
                        ci.setVatAmount("0.00");
                    } else {
                        String vatAmount = NumberHandlerDao.roundToTwoDigits(NumberHandlerDao.safeMoneyStringToDouble(this.textVatAmount.getText().trim(), Double.valueOf(0.0d)).doubleValue());
                        if (vatAmount != null && vatAmount.length() > 0) {
                            ci.setVatAmount(vatAmount);
                        }
                    }
                }
            }

            // Categories that are not per diem, or have per diem disabled, always get a zero rate,
            // an empty code and zero units.
            final boolean isPerDiemCategory = perDiemService.isPerDiemCategory(strCategoryId, false);
            if (isPerDiemCategory && perDiemService.isPerDiemEnabled()) {
                if (perDiemService.isPerDiemV1() || perDiemService.isPerDiemV2()) {
                    if (perDiemService.getSelectedPerDiemRate() != null) {
                        final PerDiemRateWsm selectedPerDiem = perDiemService.getSelectedPerDiemRate();
                        ci.setPerDiemId(String.valueOf(selectedPerDiem.getId()));
                        ci.setPerDiemRate(String.valueOf(selectedPerDiem.getRate()));
                        ci.setPerDiemCode(selectedPerDiem.getCode());
                    } else {
                        ci.setPerDiemRate("0.0");
                        ci.setPerDiemCode("");
                    }
                    if (editTextPerDiemUnits.getText() != null) {
                        ci.setPerDiemUnits(editTextPerDiemUnits.getText());
                    } else {
                        ci.setPerDiemUnits("0.0");
                    }
                    // The currency of the selected per diem rate replaces the one chosen in the
                    // currency section.
                    ci.setCurrencyId(perDiemService.getSelectedRateCurrencyId());
                }

                if (perDiemService.isPerDiemV2() || perDiemService.isPerDiemV3()) {
                    if (this.spinnerCountryVisited != null && this.spinnerCountryVisited.getSelectedItemPosition() >= 0 && MasterDataSecondaryCache.getCountryNameId(this.spinnerCountryVisited.getSelectedItemPosition()) != null) {
                        // For per diem V2 and V3, the visited country replaces any country set
                        // from the VAT section above.
                        ci.setCountryId(MasterDataSecondaryCache.getCountryNameId(this.spinnerCountryVisited.getSelectedItemPosition()));
                    }
                    if (perDiemService.isPerDiemV2() && this.linearLayoutVatrateView.getVisibility() == View.GONE) {
                        ci.setVatAmount("0.0");
                        ci.setVatRate("0.0");
                        // The no-VAT rate is looked up for the country just set above, so this
                        // must stay after the visited-country step.
                        ci.setVatRateId(String.valueOf(getNoVatRateId(ci.getCountryId())));
                    }
                }

                // This runs after the V1/V2 block, so for V3 the rate, code, units and currency
                // are always reset here, whatever was set earlier.
                if (perDiemService.isPerDiemV3()) {
                    ci.setPerDiemRate("0.0");
                    ci.setPerDiemCode("");
                    ci.setPerDiemUnits("0.0");
                    ci.setCurrencyId(perDiemService.getV3CurrencyId());
                    ci.setPerDiemStartTime(PerDiemUtil.dateToStringForSaving(perDiemV3Start.getDate()));
                    ci.setPerDiemEndTime(PerDiemUtil.dateToStringForSaving(perDiemV3End.getDate()));

                    if (!perDiemV3Breakfast.getText().isEmpty()) {
                        // Meal counts must be whole numbers. Text such as "1.5" makes parseInt
                        // throw, which ends in the catch below and a null result.
                        ci.setPerDiemBreakfast(Integer.parseInt(perDiemV3Breakfast.getText()));
                    }
                    if (!perDiemV3Lunch.getText().isEmpty()) {
                        ci.setPerDiemLunch(Integer.parseInt(perDiemV3Lunch.getText()));
                    }
                    if (!perDiemV3Dinner.getText().isEmpty()) {
                        ci.setPerDiemDinner(Integer.parseInt(perDiemV3Dinner.getText()));
                    }
                }
            } else {
                ci.setPerDiemRate("0.0");
                ci.setPerDiemCode("");
                ci.setPerDiemUnits("0.0");
            }

            ci.setDeletion("0");
            // When editing an existing item, the server id, modification date, attachment flag and
            // source are carried over so that saving keeps them.
            if (this.instanceState.hasSelectedClaimItemPk() && this.instanceState.hasClaimItemDbm()) {
                if (this.instanceState.getClaimItemDbmInEdit().getClaimItemId() != null) {
                    ci.setClaimItemId(this.instanceState.getClaimItemDbmInEdit().getClaimItemId());
                }
                if (this.instanceState.getClaimItemDbmInEdit().getDateModified() != null) {
                    ci.setDateModified(this.instanceState.getClaimItemDbmInEdit().getDateModified());
                }
                if (this.instanceState.getClaimItemDbmInEdit().getHasAttachment() != null) {
                    ci.setHasAttachment(this.instanceState.getClaimItemDbmInEdit().getHasAttachment());
                }
                if (this.instanceState.getClaimItemDbmInEdit().getSource() != null) {
                    ci.setSource(this.instanceState.getClaimItemDbmInEdit().getSource());
                }
            }

            // The claim itself is updated at once when the item belongs to a claim. That happens
            // before the remaining fields are set, so it stays in effect even if a later step
            // fails.
            if (this.spendLimitExceedFlag == 1) {
                ci.setLimitExceed("1");
                if (this.instanceState.isClaimAttached()) {
                    updateClaimLimitExceed(this.instanceState.getSelectedClaimPk(), "1");
                }
            }
            // The CO2 service returns the item to keep, so the result is reassigned.
            ci = co2Service.getCo2ClaimItem(ci);

            // Items built here are always drafts. With isDataUploaded "0" above, they are marked
            // as pending upload.
            ci.setDraft("1");

            if (this.instanceState.hasClaimItemDbm() && this.instanceState.getClaimItemDbmInEdit().getItemNumber() != null) {
                ci.setItemNumber(this.instanceState.getClaimItemDbmInEdit().getItemNumber());
            }

            if (this.editTextFxRate.getText() != null && this.editTextFxRate.getText().trim().length() > 0) {
                ci.setFxRate(this.editTextFxRate.getText().trim());
            }

            // The offset miles come from the current user's master data, not from the form.
            if (OffsetMileageService.shouldShowControlsEditable(this.getSelectedCategory())) {
                ci.setOffsetMileageType(this.getOffsetMileageType());
                ci.setOffsetMiles(MasterData.getUser().getOffsetMiles());
            }

            // The receipt checkbox is always saved, as "Y" or "N".
            if (this.checkboxReceipt.isChecked()) {
                ci.setReceiptAvailable("Y");
            } else {
                ci.setReceiptAvailable("N");
            }
        } catch (Exception e222) {
            ErrorLogger.log(e222, "Claim items add / edit get claim item error");
            return null;
        }
        return ci;
    }
}
