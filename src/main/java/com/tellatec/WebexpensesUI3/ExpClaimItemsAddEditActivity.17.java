package com.tellatec.WebexpensesUI3;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import com.tellatec.WebexpensesUI3.claimantJourney.RoutePathEnum;
import com.tellatec.WebexpensesUI3.customControls.FormListRowAutoComplete;
import com.tellatec.WebexpensesUI3.customControls.FormListRowCategory;
import com.tellatec.WebexpensesUI3.customControls.FormListRowCheckbox;
import com.tellatec.WebexpensesUI3.customControls.FormListRowDatePicker;
import com.tellatec.WebexpensesUI3.customControls.FormListRowEditText;
import com.tellatec.WebexpensesUI3.customControls.FormListRowSpinner;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IMileageActivity;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IPerDiemActivity;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.MileageDistanceDelegate;
import com.tellatec.WebexpensesUI3.rewrite.Interfaces.IClaimItemIdActivity;
import com.tellatec.WebexpensesUI3.rewrite.Interfaces.OnValidStateChange;
import com.tellatec.WebexpensesUI3.rewrite.dao.NumberHandlerDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ReceiptDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.Category;
import com.tellatec.WebexpensesUI3.rewrite.models.Country;
import com.tellatec.WebexpensesUI3.rewrite.models.Currency;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.service.CO2Service;
import com.tellatec.WebexpensesUI3.rewrite.service.ClaimItemAddEditValidationService;
import com.tellatec.WebexpensesUI3.rewrite.service.ClaimItemReceiptCoordinatorService;
import com.tellatec.WebexpensesUI3.rewrite.service.ClaimItemStateService;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.service.ValidStateNotifier;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.util.AmazonReceiptsUtil;
import com.tellatec.WebexpensesUI3.util.MemoryUtil;
import com.tellatec.WebexpensesUI3.vision.PossibleCurrency;
import java.util.HashMap;
import java.util.List;

public class ExpClaimItemsAddEditActivity extends BaseActivity implements IMileageActivity, MileageDistanceDelegate, IPerDiemActivity, IClaimItemIdActivity {

    @Override
    public ClaimItemStateService getInstanceState() {
        return instanceState;
    }

    private ClaimItemStateService instanceState;
    private FormListRowEditText editTextAmount;
    private FormListRowEditText textVatAmount;
    private FormListRowEditText editDescription;
    private FormListRowDatePicker ciDatePicker;
    private FormListRowSpinner spinnerCurrency;

    private FormListRowCategory spinnerCategory;
    private FormListRowEditText editNoOfAttendees;
    private FormListRowSpinner spinnerClient;
    private FormListRowSpinner spinnerSubclient;
    private FormListRowSpinner spinnerVendor;
    private FormListRowSpinner spinnerSubVendor;
    private FormListRowSpinner spinnerCo2Vehicle;
    private FormListRowAutoComplete editTravelFrom;
    private FormListRowAutoComplete editTravelTo;
    private FormListRowEditText editMileageunits;
    private FormListRowSpinner spinnerMileageRate;
    private FormListRowSpinner spinnerPerDiemRate;
    private FormListRowEditText editSpendUnits;
    private FormListRowEditText editTextPerDiemUnits;
    private FormListRowEditText editExtraDetail;
    private FormListRowSpinner spinnerClientApprovers;
    private FormListRowSpinner spinnerClientAccountsClerk;

    private ArrayAdapter<String> adapterCurrency;
    private CategorySpinnerAdapter adapterCategorySpinner;

    public CO2Service co2Service;

    private ClaimItemAddEditValidationService validation;
    private ValidStateNotifier validStateNotifier;
    private FormListRowCheckbox isCorporateCardCheckbox;

    private String fetchReceiptMessage;

    private ReceiptDbm receiptDbm;

    public ReceiptDbm getReceiptDbm() {
        return receiptDbm;
    }

    public void setReceiptDbm(ReceiptDbm receiptDbm) {
        this.receiptDbm = receiptDbm;
    }

    public ClaimItemReceiptCoordinatorService<ExpClaimItemsAddEditActivity> getReceiptCoordinatorService() {
        return receiptCoordinatorService;
    }

    private ClaimItemReceiptCoordinatorService<ExpClaimItemsAddEditActivity> receiptCoordinatorService;
    private RoutePathEnum routePathEnum;

    private void initialiseValidStateNotifier() {
        validStateNotifier = new ValidStateNotifier();
        validStateNotifier.setStateChangeListener(new OnValidStateChange() {
            @Override
            public void valid() {

            }
            @Override
            public void invalid() {

            }
        });
        // SIP items get the approver, VAT and attendee rules even before attachment, because the
        // early return below would otherwise leave them with no rules at all.
        if(instanceState.isSip()) {
            registerValidationForProjectApprover();
            registerValidationForVatAmount();
            registerValidationForAttendees();
        }
        // The corporate card checkbox is read once, here, so ticking or clearing it later does not
        // change which rules were registered. It must already exist when this runs.
        if(instanceState.isSip() || instanceState.isAcr() || isCorporateCardChecked() || routePathEnum == RoutePathEnum.IS_CC_CLAIM_ITEM) {
            // receipt workflow items get the full validation only once attached to a claim
            if(!instanceState.isClaimAttached()) {
                return;
            }
        }
        validStateNotifier.registerView(spinnerCategory, v-> hasSpinnerSelection((FormListRowCategory) v),  "The category is mandatory");
        validStateNotifier.registerView(ciDatePicker, v->((FormListRowDatePicker)v).isSet(),  "The date is mandatory");
        // A hidden amount row with visible mileage units passes, leaving the mileage units and
        // mileage rate rules below to do the check.
        validStateNotifier.registerView(editTextAmount,  v-> {
            if(!isAmountViewVisible() && isMileageUnitsVisible()) {
                return true;
            }
            return hasText((FormListRowEditText)v);
        },  "The amount is mandatory");
        validStateNotifier.registerView(editDescription, v-> hasText((FormListRowEditText)v),  "The description is mandatory");
        validStateNotifier.registerView(editExtraDetail, v-> !isExtraDetailVisible() || hasText((FormListRowEditText)v),  "Extra detail is mandatory");
        validStateNotifier.registerView(spinnerClient, v-> hasSpinnerSelection((FormListRowSpinner) v),  "The client is mandatory");
        validStateNotifier.registerView(spinnerSubclient, v-> hasSpinnerSelection((FormListRowSpinner) v), "The sub client is mandatory");
        validStateNotifier.registerView(spinnerVendor, v-> hasSpinnerSelection((FormListRowSpinner) v),  "The vendor is mandatory");
        validStateNotifier.registerView(spinnerSubVendor, v-> hasSpinnerSelection((FormListRowSpinner) v), "The sub vendor is mandatory");

        validStateNotifier.registerView(editTravelFrom, v-> !isTravelVisible() || hasText((FormListRowEditText)v),  "From is mandatory");
        validStateNotifier.registerView(editTravelTo, v-> !isTravelVisible() || hasText((FormListRowEditText)v),  "To is mandatory");
        validStateNotifier.registerView(editMileageunits, v-> !isMileageUnitsVisible() || hasNumber((FormListRowEditText)v),  "The mileage units is mandatory");
        validStateNotifier.registerView(spinnerMileageRate, v-> !isMileageUnitsVisible() || hasSpinnerSelection((FormListRowSpinner) v),  "The mileage rate is mandatory");
        // The rate is required only while the V1 per diem layout is visible and the per diem
        // service is not V3. In every other case the row passes.
        validStateNotifier.registerView(spinnerPerDiemRate, v -> {
            if (getLinearLayoutPerDiemV1().getVisibility() == View.VISIBLE) {
                if(getPerDiemService().isPerDiemV3()){
                    return true;
                } else {
                    return hasSpinnerSelection((FormListRowSpinner) v);
                }
            }
            else return true;
        },  "The per diem rate is mandatory");
        validStateNotifier.registerView(editSpendUnits, v-> !isPerUnitVisible() || hasText((FormListRowEditText) v), "The spend units is mandatory.");
        // Same condition as the per diem rate. The value must also parse to a number above zero,
        // not just be non-empty.
        validStateNotifier.registerView(editTextPerDiemUnits, v -> {
            if (getLinearLayoutPerDiemV1().getVisibility() == View.VISIBLE) {
                if(getPerDiemService().isPerDiemV3()){
                    return true;
                } else {
                    return hasNumber((FormListRowEditText) v);
                }
            }
            else return true;
        },  "The per diem units is mandatory");
        registerValidationForProjectApprover();
        registerValidationForVatAmount();
        registerValidationForAttendees();
        // co2Service is used each time validation runs, not at registration, so it must be
        // non-null by then.
        validStateNotifier.registerView(spinnerCo2Vehicle, v-> !co2Service.isCo2Car() || hasSpinnerSelection((FormListRowSpinner) v),  "The vehicle is mandatory");
    }

    private void registerValidationForProjectApprover() {
        validStateNotifier.registerView(spinnerClientApprovers, v-> !isLineItemApproverVisible() || hasSpinnerSelection((FormListRowSpinner) v),  "The approver is mandatory");
        validStateNotifier.registerView(spinnerClientAccountsClerk, v-> !isLineItemAccountsVisible() || hasSpinnerSelection((FormListRowSpinner) v),  "The accounts clerk is mandatory");
    }

    private void registerValidationForVatAmount() {
        // The message is built once, at registration, from the custom label for "vatrate.title". A
        // label change made later is not picked up by this rule.
        validStateNotifier.registerView(textVatAmount, v-> validation.validateVatAmount(this),  new CustomLabelService().applyStringLabel("vatrate.title", SubApp.getApp().getString(R.string.validation_vat_out_of_range)));
    }

    private void registerValidationForAttendees() {
        // Visibility is checked when the rule runs, so attendees are required only while the row
        // is shown.
        validStateNotifier.registerView(editNoOfAttendees, v-> editNoOfAttendees.getVisibility() != View.VISIBLE || hasText((FormListRowEditText)v),  new CustomLabelService().applyStringLabel("attendee.name", SubApp.getApp().getString(R.string.no_of_attendee_alert)));
    }

    /**
     * Unlike hasNumber, nothing is trimmed, so text made only of spaces counts as present.
     */
    private boolean hasText(FormListRowEditText edit) {
        String editValue = edit.getText();
        return editValue != null && editValue.length() > 0;
    }

    /**
     * Trims the text and parses it with 0.00 as the fallback. Anything not above zero fails: "0"
     * and "-3" return false, "12.5" returns true.
     */
    private boolean hasNumber(FormListRowEditText edit) {
        String editValue = edit.getText();
        if (editValue != null && editValue.length() > 0) {
            double numberValue = NumberHandlerDao.safeMoneyStringToDouble(editValue.trim(), 0.00);
            if(numberValue > 0.00) {
                return true;
            }
        }
        return false;
    }

    /**
     * A spinner that is not visible always counts as selected. Only a visible spinner with a
     * position below zero fails.
     */
    private boolean hasSpinnerSelection(FormListRowSpinner spinner) {
        if(spinner.getVisibility() == View.VISIBLE) {
            int position = spinner.getSelectedItemPosition();
            if (position < 0) {
                return false;
            }
        }
        return true;
    }

    public boolean isCorporateCardChecked() {
        return isCorporateCardCheckbox.isChecked();
    }

    public void backToHomeFromReceiptWorkflow(Activity activity) {
        // SIP items return to the receipts list and all others go home. NEW_TASK with CLEAR_TASK
        // empties the back stack, so Back cannot reopen this form.
        Intent intent = instanceState.isSip() ? new Intent(activity, ReceiptsActivity1.class) : new Intent(activity, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // This extra is set for both destinations.
        intent.putExtra("receiptSavedForCC", true);
        activity.startActivity(intent);
        activity.finish();
    }

    private Long predictedCurrencyId;
    /**
     * The spinner is set only when the currency of the stored "countryCode" country is among the
     * possible currencies. Otherwise the selection and predictedCurrencyId are left unchanged.
     */
    public void setCurrencyFromPossibleCurrencies(List<PossibleCurrency> possibleCurrencies) {
        String countryISOCode = (String) MemoryUtil.get("countryCode", String.class);
        if(countryISOCode != null && !countryISOCode.isEmpty()) {
            Long countryID = ((Country) MasterData.getCountriesByISOCode().get(countryISOCode)).getId();
            if (countryID != null) {
                Country recordCountry = (Country) MasterData.getCountriesById().get(countryID);
                if (recordCountry != null) {
                    Long currencyID = recordCountry.getCurrencyId();
                    if (currencyID != null) {
                        Currency recordCurrency = (Currency) MasterData.getCurrenciesById().get(currencyID);
                        if (recordCurrency != null) {
                            String countryCurrencyISOCode = recordCurrency.getCurrencyCode();
                            for (PossibleCurrency possibleCurrency : possibleCurrencies) {
                                // The first match sets the spinner and refreshes the FX rate, and
                                // the loop stops. Codes are compared without regard to case.
                                if (possibleCurrency.getCurrencyCode().equalsIgnoreCase(countryCurrencyISOCode)) {
                                    HashMap<String,String> masterSpinnerCurrencyNameId = MasterData.getCurrenciesNameId();
                                    predictedCurrencyId = currencyID;
                                    // The name map is keyed by the currency id as a string. The
                                    // adapter is then searched by that name to find the position.
                                    spinnerCurrency.setSelection(adapterCurrency.getPosition(masterSpinnerCurrencyNameId.get(predictedCurrencyId.toString())));
                                    callFxRate();
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * categoryId is unboxed by Long.toString, so it must not be null. An id with no name in the
     * map leaves the category unchanged.
     */
    public void setCategoryFromPrediction(Long categoryId){
        HashMap<String, String> masterSpinnerCategoryPosId = MasterData.getCategoriesPositionId();
        String categoryName = masterSpinnerCategoryPosId.get(Long.toString(categoryId));
        if(categoryName != null && !categoryName.isEmpty()){
            int categorySpinnerPosition = adapterCategorySpinner.getPosition(categoryName);
            this.spinnerCategory.setSelection(categorySpinnerPosition);
        }
    }

    private void onCategoryPolicyClick(){
        LayoutInflater inflaterCategoryPolicy = this.getLayoutInflater();
        View categoryPolicyWindow = inflaterCategoryPolicy.inflate(R.layout.category_policy_window,null);
        ImageView categoryPolicyWindowCloseBtn = (ImageView) categoryPolicyWindow.findViewById(R.id.category_policy_close_btn);

        TextView categoryPolicyText = (TextView) categoryPolicyWindow.findViewById(R.id.category_policy_text);
        Category selectedCategoryItem = (Category) spinnerCategory.getSelectedItem();

        // The dialog is shown first and filled in afterwards. The policy text is set only when
        // both the text view and the close button were found in the layout.
        AlertDialogUtil.showWindowDialog(categoryPolicyWindow, this, categoryPolicyWindowCloseBtn);

        if(categoryPolicyText != null && categoryPolicyWindowCloseBtn != null){
            categoryPolicyText.setText(selectedCategoryItem.getPolicy());
        }
    }

    public ValidStateNotifier getValidStateNotifier(){
        return this.validStateNotifier;
    }

    public Activity getActivity(){
        return this;
    }

    /**
     * This screen always reports false.
     */
    public boolean isApprover(){
        return false;
    }

    /**
     * Downloads the receipts for the selected claim item while a non-cancelable progress dialog
     * shows fetchReceiptMessage.
     */
    private class LoadFetchApprovalsReceiptsFromAmazonS3 extends AsyncTask<String, String, Void> {

        private final ProgressDialog dialog = AlertDialogUtil.CreateProgressDialog(ExpClaimItemsAddEditActivity.this);
        private String strReceiptPathInAmazonS3 = null;
        boolean boolFetchApprovalsReceiptsFromAmazonS3 = false;

        public LoadFetchApprovalsReceiptsFromAmazonS3(String strReceiptPathInAmazonS3) {
            this.strReceiptPathInAmazonS3 = strReceiptPathInAmazonS3;
        }

        @Override
        protected void onPreExecute() {
            // Keeps the screen on so the device does not sleep during the download. onPostExecute
            // clears the flag.
            ExpClaimItemsAddEditActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            this.dialog.setMessage(fetchReceiptMessage);
            this.dialog.setCancelable(false);
            // A failure to show the dialog is logged, and the fetch still goes ahead.
            try {
                this.dialog.show();
            }
            catch (Exception e) {
                ErrorLogger.log(e, "Claim items add / edit fetch show dialog box error");
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                AmazonReceiptsUtil amazonReceiptsUtil = new AmazonReceiptsUtil();
                boolFetchApprovalsReceiptsFromAmazonS3 = amazonReceiptsUtil.fetchReceiptsServer(strReceiptPathInAmazonS3, instanceState.getSelectedClaimItemPk(), "ClaimItem", "1");
            } catch (Exception e) {
                ErrorLogger.log(e, "Claim items add / edit fetch receipts error");
                boolFetchApprovalsReceiptsFromAmazonS3 = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void unused) {
            // The screen flag is cleared whether or not the fetch succeeded.
            ExpClaimItemsAddEditActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Dismiss the progress dialogue box after the work is done
            if (dialog.isShowing()) {
                try {
                    dialog.dismiss();
                }
                catch (Exception e) {
                    ErrorLogger.log(e, "Claim items add / edit fetch dismiss dialog box error");
                }
            }
            // Only after a successful fetch are the receipts read back from the local database by
            // claim item pk, handed to the coordinator, and the form state reloaded. On failure
            // nothing is added and no message is shown.
            if (boolFetchApprovalsReceiptsFromAmazonS3) {
                ReceiptDbDao receiptDbDao = new ReceiptDbDao();
                List<ReceiptDbm> r = receiptDbDao.getReceipts("claimitempk",instanceState.getSelectedClaimItemPk(),
                        null, null, null, null, null, null );
                ExpClaimItemsAddEditActivity.this.receiptCoordinatorService.addAllReceipt(r);
                expensesEntryStateLoader();
            }
        }
    }

}
