/*
 * Runs an add/edit screen for one split of a claim item, which holds an amount, its percentage of
 * the parent item's total, a VAT value, descriptions and a category/client/vendor classification.
 * onCreate binds views, reads intent extras and builds the spinners. It fills the fields first
 * from the parent claim item and then from the split being edited, and only then records a
 * snapshot for dirty checks. Amount, percentage and VAT are recalculated through SplitDao against
 * the parent total and vatRate, both when focus leaves a field and again on save. A valid save
 * returns a SplitPm in the result intent; leaving with changes asks for confirmation first.
 */
package com.tellatec.WebexpensesUI3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;

import com.tellatec.WebexpensesUI3.claimantJourney.JourneyKeyEnum;
import com.tellatec.WebexpensesUI3.customControls.FormListRowEditText;
import com.tellatec.WebexpensesUI3.customControls.FormListRowSpinner;
import com.tellatec.WebexpensesUI3.customControls.HeaderControl;
import com.tellatec.WebexpensesUI3.customControls.NavBarActionButtonType;
import com.tellatec.WebexpensesUI3.rewrite.Interfaces.ICategoryFilter;
import com.tellatec.WebexpensesUI3.rewrite.Interfaces.OnValidStateChange;
import com.tellatec.WebexpensesUI3.rewrite.cache.MasterDataSecondaryCache;
import com.tellatec.WebexpensesUI3.rewrite.dao.CategoryDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.CompanySettingsDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.NumberHandlerDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.SplitDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.VatRateDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.enumidentifier.VatRateDaoEi;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimItemDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.Category;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.models.MenuNavigationToken;
import com.tellatec.WebexpensesUI3.rewrite.parcelableModels.ClaimItemPm;
import com.tellatec.WebexpensesUI3.rewrite.parcelableModels.SplitPm;
import com.tellatec.WebexpensesUI3.rewrite.service.ClaimItemAddEditValidationService;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.service.ValidStateNotifier;
import com.tellatec.WebexpensesUI3.rewrite.sp.ApplicationSettingsSp;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.util.CategoryUtil;
import com.tellatec.WebexpensesUI3.util.CreditCardUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Uses BaseActivity's navBarControl, its navigation-drawer back handling and its cancellable
 * navigation listeners, all of which appear below.
 */
public class SplitAddEditActivity extends BaseActivity {
    /**
     * Created last in onCreate by initialiseValidStateNotifier, so validateAndSave cannot run
     * before onCreate has finished.
     */
    private ValidStateNotifier validStateNotifier;
    /**
     * Result code passed to setResult with the returned split, so the caller can tell this result
     * apart from others.
     */
    protected static final int RESULT_SPLIT_ITEM = 5;
    private FormListRowEditText amount;
    private FormListRowEditText percentage;
    private FormListRowEditText vat;
    private FormListRowEditText description;
    private FormListRowEditText additionalDescription;
    private FormListRowSpinner spinnerCategory;
    private FormListRowSpinner spinnerClient;
    private FormListRowSpinner spinnerSubClient;
    private FormListRowSpinner spinnerVendor;
    private FormListRowSpinner spinnerSubVendor;
    private ArrayAdapter<String> adapterCategorySpinner;
    private ArrayAdapter<String> adapterClient;
    private ArrayAdapter<String> adapterVendor;
    private ApplicationSettingsSp objApplicationSettingsSp;
    /**
     * Parent claim item total, parsed in setClaimItem and left at 0.0 when the intent carries no
     * amount. It is the base for every amount/percentage conversion and for the VAT ceiling in
     * validateVatAmount.
     */
    private double DoubleClaimItemAmount;
    /**
     * Nullable. setClaimItem sets it from the intent and setDescriptionView replaces it from the
     * stored item, mapping null or -1 to 0.0. A category change can replace it again. While it is
     * null, setVatEditTextByPercentage leaves the VAT field alone.
     */
    private Double vatRate;
    private String selectedClaimItemPk;
    /**
     * Becomes true whenever an "isReadOnly" string extra is present, whatever its value.
     */
    private boolean isReadOnly;
    private boolean isClaimantJourney = false;
    private boolean isCreditCard = false;
    private boolean isSip = false;
    /**
     * Records whether the current category adapter was built from the filtered list.
     * setCategoryInClaimItemEdit uses it to choose which ID-to-name map to consult.
     */
    private boolean isCategoriesFiltered;
    /**
     * Dirty flag handed in by the caller. It keeps navigation guarded even when this screen has no
     * edits, and it is returned OR-ed with this screen's own dirty state.
     */
    private boolean isClaimItemDirty = false;
    /**
     * The snapshot fields below are filled by setStatusCheck and compared by getStatusCheck. They
     * are static, so they live at class level and the latest setStatusCheck call overwrites them.
     * additionalDescriptionCheck is an instance field.
     */
    private static String amountCheck;
    private static String percentCheck;
    private static String vatCheck;
    private static String descCheck;
    private String additionalDescriptionCheck;
    private static int categoryPosCheck;
    private static int clientPosCheck;
    private static int subClientPosCheck;
    private static int vendorPosCheck;
    private static int subVendorPosCheck;
    /**
     * The parent claim item's IDs and descriptions, copied in setClaimItem when present. They act
     * as the preferred selections for spinners and descriptions, and claimItemCategory is also
     * updated when a category change supplies a new VAT rate.
     */
    private String claimItemVendor;
    private String claimItemSubVendor;
    private String claimItemClient;
    private String claimItemSubClient;
    private String claimItemCategory;
    private String claimItemDescription;
    private String strAdditionalDescription;
    private ClaimItemPm objClaimItemPm;
    /**
     * Static. It is set from the split being edited, cleared in add mode, and copied onto the
     * returned SplitPm.
     */
    private static String editSplitItemNumber;
    private boolean isSplitEdit;
    /**
     * Used only to decide from the company settings and the chosen category whether the client and
     * vendor rows are shown.
     */
    private ClaimItemAddEditValidationService validation = new ClaimItemAddEditValidationService();
    /**
     * Validation messages built in applyCustomLabel. They must exist before
     * initialiseValidStateNotifier registers them.
     */
    private String amountOrPercentageMissingMessage;
    private String categoryMissingMessage;
    private String clientMissingMessage;
    private String subClientMissingMessage;
    private String vendorMissingMessage;
    private String subVendorMissingMessage;
    private String vatOutOfRangeMessage;
    private String descriptionMissingMessage;
    private ScrollView splitScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_split_add_edit);

        // Every later step reads the view fields, so binding must come first.
        declareView();
        applyCustomLabel();
        // Runs before setSpinners because setCategorySpinner offers only filtered categories when
        // isCreditCard is true. It reads the intent directly, so it does not depend on
        // setIntentExtra.
        setCreditCardStatus();
        // Sets isReadOnly, isSip and isClaimantJourney, which the category filter, the adapters
        // and the validation rules depend on.
        setIntentExtra();
        // Builds the category, client and vendor adapters. setAddSplit and populateView need
        // adapterClient and adapterVendor to turn names into positions.
        setSpinners();
        // Fills fields with the parent claim item's values. In edit mode, populateView then
        // overwrites them with the split's own values.
        setAddSplit();
        // Decides whether the description is editable. This has to happen before
        // initialiseValidStateNotifier, which requires a description only when the field is
        // enabled.
        setDescriptionView();
        populateView();
        // Taken after every field has been filled, so pre-filled values do not count as user edits
        // in isDirty.
        setStatusCheck();
        setUpListeners();

        // Read-only screens are disabled only after population, because the fields still need
        // their values.
        if (isReadOnly) {
            disableAllViews();
        }

        // Registered last so the messages from applyCustomLabel and the final enabled state of the
        // description are in place.
        initialiseValidStateNotifier();

        // Returning true lets navigation go ahead. When either dirty flag is set, it shows the
        // confirmation and returns false to hold navigation until OK resumes the token.
        addOnCancellableNavigationStartListener(token -> {
            if (!isClaimItemDirty && !isDirty()) {
                return true;
            }

            onNavigate(token);

            return false;
        });
    }

    /**
     * OK resumes the held navigation, or finishes the screen when no token was given. Cancel
     * leaves the screen open with its edits.
     */
    public void onNavigate(MenuNavigationToken token)
    {
        AlertDialogUtil.showConfirmationOkCancelDialog(SplitAddEditActivity.this, SubApp.getApp().getString(R.string.generic_lose_changes_warning), (dialogInterface, i) -> {
                if (token != null) {
                    token.resumeNavigation();
                }else {
                    finish();
                }
            });
    }

    /**
     * Read-only screens never report edits. Otherwise the result comes from comparing current
     * values with the setStatusCheck snapshot.
     */
    private boolean isDirty() {
        //If we're going read only then we're not really dirty!

        if (isReadOnly) {
            return false;
        }
        else {
            return getStatusCheck();

        }

    }

    /**
     * Classifies the stored claim item by its source. Without a primary-key extra,
     * getClaimItemFromDb supplies an empty ClaimItemDbm, and its source is what gets checked.
     */
    private void setCreditCardStatus(){
        ClaimItemDbm claimItemDbm = getClaimItemFromDb();
        isCreditCard = CreditCardUtil.isCreditCardSource(claimItemDbm.getSource());
    }

    // check if the source is from CreditCard, if its from CreditCard then
    // additionalDescription line will be editable
    // and description line will be non-editable and vice versa.
    private void setDescriptionView() {
        // The credit-card layout also requires the company's CC description save setting. An item
        // without a non-blank claim item ID always gets the default layout and keeps the vatRate
        // from setClaimItem.
        ClaimItemDbm claimItemDbm = getClaimItemFromDb();

        if (claimItemDbm != null && claimItemDbm.getClaimItemId() != null && claimItemDbm.getClaimItemId().trim().length() > 0) {
            if (MasterData.company.getCcDescriptionSaveEnabled() && CreditCardUtil.isCreditCardSource(claimItemDbm.getSource())) {
                additionalDescription.setVisibility(View.VISIBLE);
                additionalDescription.setEnabled(true);
                description.setEnabled(false);
            } else {
                additionalDescription.setVisibility(View.GONE);
                additionalDescription.setEnabled(false);
                description.setEnabled(true);
            }
            // The stored item's VAT rate replaces the one parsed from the intent. A rate that
            // cannot be parsed, or a stored -1, becomes 0.0, so vatRate is non-null from here on
            // for stored items.
            vatRate = NumberHandlerDao.safeMoneyStringToDouble(claimItemDbm.getVatRate(), null);
            if (vatRate == null || vatRate == -1) {
                vatRate = 0.0;
            }
        } else {
            additionalDescription.setVisibility(View.GONE);
            additionalDescription.setEnabled(false);
            description.setEnabled(true);
        }

    }

    /**
     * Binds the layout's controls. It also creates the settings reader that supplies the user's
     * default client, vendor and their sub-items.
     */
    private void declareView()
    {
        amount = (FormListRowEditText) findViewById(R.id.si_amount);
        percentage = (FormListRowEditText) findViewById(R.id.si_percentage);
        vat = (FormListRowEditText) findViewById(R.id.si_vat);
        description = (FormListRowEditText) findViewById(R.id.si_description);
        spinnerCategory = (FormListRowSpinner)findViewById(R.id.spinner_si_category);
        spinnerClient = (FormListRowSpinner)findViewById(R.id.spinner_si_client);
        spinnerSubClient = (FormListRowSpinner)findViewById(R.id.spinner_si_sub_client);
        spinnerVendor = (FormListRowSpinner)findViewById(R.id.spinner_si_vendor);
        spinnerSubVendor = (FormListRowSpinner)findViewById(R.id.spinner_si_sub_vendor);
        objApplicationSettingsSp  = new ApplicationSettingsSp();
        additionalDescription = findViewById(R.id.si_additional_description);
        splitScrollView =  findViewById(R.id.scrollView);
    }

    private void applyCustomLabel()
    {
        // Each message starts from a string resource, and the company's custom label for the given
        // key is applied to it.
        CustomLabelService labelService = new CustomLabelService();
        descriptionMissingMessage = labelService.applyStringLabel("claimitem.description", SubApp.getApp().getString(R.string.exp_ci_add_edit_descr_entry));
        amountOrPercentageMissingMessage = labelService.applyStringLabel("claimitem.amount", SubApp.getApp().getString(R.string.amount_or_percent_input_alert));
        categoryMissingMessage = labelService.applyStringLabel("category.title", SubApp.getApp().getString(R.string.select_category_message));
        clientMissingMessage = labelService.applyStringLabel("client.title", SubApp.getApp().getString(R.string.select_client_message));
        subClientMissingMessage = labelService.applyStringLabel("subclient.title", SubApp.getApp().getString(R.string.select_subclient_message));
        vendorMissingMessage = labelService.applyStringLabel("vendor.title", SubApp.getApp().getString(R.string.select_vendor_message));
        subVendorMissingMessage = labelService.applyStringLabel("subvendor.title", SubApp.getApp().getString(R.string.select_subvendor_message));
        vatOutOfRangeMessage = labelService.applyStringLabel("vatrate.title", SubApp.getApp().getString(R.string.validation_vat_out_of_range));
    }

    private void setUpListeners()
    {
        // Recalculate the related fields when leaving focus of each field
        amount.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                if (amount.getText() != null && amount.getText().trim().length() > 0) {
                    String amountValue = amount.getText().trim();
                    String percentageValue = getPercentageOfAmount(amountValue);
                    if (percentageValue != null) {
                        percentage.setText(percentageValue);
                        setVatEditTextByPercentage(amountValue);
                    }
                }
            }
        });

        // When percentage loses focus with text, amount is derived from it. VAT is then
        // recalculated from that derived amount, and setVatEditTextByPercentage ignores a null
        // amount.
        percentage.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                if (percentage.getText() != null && percentage.getText().trim().length() > 0) {
                    String percentageValue = percentage.getText().trim();
                    String amountValue = getAmountOfPercentage(percentageValue);
                    if (amountValue != null) {
                        amount.setText(amountValue);
                    }
                    setVatEditTextByPercentage(amountValue);
                }
            }
        });



        // Each category selection reruns the VAT-rate lookup and rebuilds the client and vendor
        // rows. Failures are logged so a bad selection does not end the activity.
        spinnerCategory.addItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                try {

                    onSelectedCategoryChanged();


                } catch (Exception e) {

                    ErrorLogger.log(e, "Error getting selected category.");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void initialiseValidStateNotifier() {
        // Both callbacks are empty. The valid state is read later through isValid and
        // getFirstInvalidView.
        validStateNotifier = new ValidStateNotifier();
        validStateNotifier.setStateChangeListener(new OnValidStateChange() {
            @Override
            public void invalid() {

            }

            @Override
            public void valid() {

            }
        });

        // Amount and percentage each need text and share one message, since either can be derived
        // from the other on save.
        validStateNotifier.registerView(amount, (control) -> hasText((FormListRowEditText) control),
                amountOrPercentageMissingMessage);

        validStateNotifier.registerView(percentage, (control) -> hasText((FormListRowEditText) control),
                amountOrPercentageMissingMessage);

        // VAT validity comes from validateVatAmount, not from the control's own text.
        validStateNotifier.registerView(vat, (control) -> validateVatAmount(), vatOutOfRangeMessage);

        // For SIP items only amount, percentage and VAT are checked; the description and every
        // spinner are skipped.
        if (!isSip) {
            // The description is required only while it is enabled. It is disabled for credit-card
            // items when additional-description saving is on.
            if (description.isEnabled()) {
                validStateNotifier.registerView(description, (control) -> hasText((FormListRowEditText) control),
                        descriptionMissingMessage);
            }

            // Spinner checks pass for hidden rows, see hasSpinnerSelection.
            validStateNotifier.registerView(spinnerCategory, (control) -> hasSpinnerSelection((FormListRowSpinner) control),
                    categoryMissingMessage);

            validStateNotifier.registerView(spinnerClient, (control) -> hasSpinnerSelection((FormListRowSpinner) control),
                    clientMissingMessage);
            validStateNotifier.registerView(spinnerSubClient, (control) -> hasSpinnerSelection((FormListRowSpinner) control),
                    subClientMissingMessage);
            validStateNotifier.registerView(spinnerVendor, (control) -> hasSpinnerSelection((FormListRowSpinner) control),
                    vendorMissingMessage);
            validStateNotifier.registerView(spinnerSubVendor, (control) -> hasSpinnerSelection((FormListRowSpinner) control),
                    subVendorMissingMessage);
        }
    }

    /**
     * Checks untrimmed length, so text made only of spaces counts as present.
     */
    private boolean hasText(FormListRowEditText control) {
        return control.getText() != null && control.getText().length() > 0;
    }

    /**
     * A spinner that is GONE or INVISIBLE always passes, and a visible one needs a selected
     * position of 0 or more. For example, a hidden client row never blocks saving.
     */
    private boolean hasSpinnerSelection(FormListRowSpinner control) {
        return control.getVisibility() != View.VISIBLE || control.getSelectedItemPosition() >= 0;
    }

    /**
     * Updates VAT first, then rebuilds the client and vendor spinners, and finally shows or hides
     * those rows for the new category.
     */
    private void onSelectedCategoryChanged() {
        String categoryId = getSelectedCategoryId();
        setPercentageOnCategoryChange(categoryId);

        setClient();
        setVendor();
        hideClientsOrVendor(categoryId);
    }

    /**
     * Rows start as GONE and become VISIBLE only when the validation service allows them for the
     * company and this category.
     */
    private void hideClientsOrVendor(String categoryId)
    {
        CategoryDao categoryDao = new CategoryDao();
        Category category = categoryDao.getCategoryById(categoryId, true);
        int clientVisibility = View.GONE;
        int vendorVisibility = View.GONE;

        if (validation.isClientVisible(MasterData.company, category)) {
            clientVisibility = View.VISIBLE;
        }

        if (validation.isVendorVisible(MasterData.company, category)) {
            vendorVisibility = View.VISIBLE;
        }

        // A row counts as valid only when it is visible and has a selected item. The enableOr
        // helpers use this flag to decide whether the sub-row may stay shown.
        boolean clientValid = clientVisibility == View.VISIBLE && spinnerClient.getSelectedItem() != null;
        enableOrDisableClientAndSubclient(clientVisibility, clientValid);

        boolean vendorValid = vendorVisibility == View.VISIBLE && spinnerVendor.getSelectedItem() != null;
        enableOrDisableVendorAndSubVendor(vendorVisibility, vendorValid);
    }


    /**
     * A new VAT rate ID is taken only when the category differs from claimItemCategory and has a
     * rate. Otherwise getVatRate returns null and vatRate, VAT and claimItemCategory stay as they
     * are. On a change, the VAT field is recalculated from the current amount. For example,
     * picking the category already recorded in claimItemCategory changes nothing.
     */
    private void setPercentageOnCategoryChange(String categoryId) {
        if (categoryId != null && !categoryId.isEmpty()) {
            // Passes isReadOnly as the second lookup argument, whereas hideClientsOrVendor passes
            // true.
            Category category = new CategoryDao().getCategoryById(categoryId, isReadOnly);
            String vatRateId = null;
            if (category != null && !category.getId().toString().equals(this.claimItemCategory) &&
                    category.getVatRate() != null) {
                vatRateId = category.getVatRate().getId().toString();
            }

            String vatRateString = getVatRate(vatRateId);
            if (vatRateString != null) {
                vatRate = NumberHandlerDao.safeMoneyStringToDouble(vatRateString, null);
                if (amount.getText() != null && amount.getText().trim().length() > 0) {
                    String amountValue = amount.getText().trim();
                    setVatEditTextByPercentage(amountValue);
                }
                this.claimItemCategory = categoryId;
            }
        }

    }


    /**
     * Returns null for a null ID and also when VatRateDaoEi has no rate list. The local variable
     * shadows the vatRate field, which is left untouched.
     */
    private String getVatRate(String vatRateId) {
        String vatRate = null;
        if (vatRateId != null) {
            VatRateDaoEi objVatRateDB = new VatRateDaoEi();
            if (objVatRateDB.getRate() != null) {
                vatRate = new VatRateDao().getStrVatRateHeader(vatRateId, objVatRateDB.getRate());
            }
        }
        return vatRate;
    }

    // Get selected category Id.
    public String getSelectedCategoryId() {
        String strSelectedCategory = null;
        try {
            if (spinnerCategory.getSelectedItem()!= null) {
                strSelectedCategory = ((Category) spinnerCategory.getSelectedItem()).getId().toString();
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex, "Split items add / edit get selected category ID error");
        }

        return strSelectedCategory;
    }

    private void populateView() {
        // Edit mode is chosen by the presence of an "editSplitItem" parcelable. Its values overlay
        // the parent item's defaults set by setAddSplit.
        if (getIntent() != null && getIntent().getParcelableExtra("editSplitItem") != null) {
            isSplitEdit = true;
            SplitPm objSplitPm = getIntent().getParcelableExtra("editSplitItem");
            setEditTextForEdit(objSplitPm);
            setSpinnersForEdit(objSplitPm);
        } else {
            // Clearing the static number keeps a number from an earlier edit off a newly added
            // split.
            editSplitItemNumber = null;
            ((HeaderControl) findViewById(R.id.header)).setText(getResources().getString(R.string.add_split_item));
        }
    }

    /**
     * Baseline for dirty checks. Text fields are stored as strings and spinners as selected
     * positions.
     */
    private void setStatusCheck() {
        amountCheck = amount.getText();
        percentCheck = percentage.getText();
        vatCheck = vat.getText();
        descCheck = description.getText();
        additionalDescriptionCheck=additionalDescription.getText();
        categoryPosCheck = spinnerCategory.getSelectedItemPosition();
        clientPosCheck = spinnerClient.getSelectedItemPosition();
        subClientPosCheck = spinnerSubClient.getSelectedItemPosition();
        subVendorPosCheck = spinnerSubVendor.getSelectedItemPosition();
        vendorPosCheck = spinnerVendor.getSelectedItemPosition();
    }

    /**
     * Returns true when any text differs or any spinner position moved. Text is compared ignoring
     * case, so changing "lunch" to "Lunch" alone does not count as an edit.
     */
    private boolean getStatusCheck() {
        boolean willNotSave = false;
        if (!amountCheck.equalsIgnoreCase(amount.getText())) {
            willNotSave = true;
        }

        if (!percentCheck.equalsIgnoreCase(percentage.getText())) {
            willNotSave = true;
        }

        if (!vatCheck.equalsIgnoreCase(vat.getText())) {
            willNotSave = true;
        }

        if (!descCheck.equalsIgnoreCase(description.getText())) {
            willNotSave = true;
        }

        if (!additionalDescriptionCheck.equalsIgnoreCase(additionalDescription.getText())) {
            willNotSave = true;
        }

        if (categoryPosCheck != spinnerCategory.getSelectedItemPosition()) {
            willNotSave = true;
        }

        if (clientPosCheck != spinnerClient.getSelectedItemPosition()) {
            willNotSave = true;
        }

        if (subClientPosCheck != spinnerSubClient.getSelectedItemPosition()) {
            willNotSave = true;
        }

        if (vendorPosCheck != spinnerVendor.getSelectedItemPosition()) {
            willNotSave = true;
        }

        if (subVendorPosCheck != spinnerSubVendor.getSelectedItemPosition()) {
            willNotSave = true;
        }

        return willNotSave;
    }

    /**
     * Called before validation so that a field still being typed in gives up focus first.
     */
    private void clearEditTextFocus() {
        amount.clearFocus();
        percentage.clearFocus();
        vat.clearFocus();
        description.clearFocus();
        additionalDescription.clearFocus();
    }

    /**
     * Validation runs on the values as typed. Afterwards the percentage takes priority: when it
     * has text the amount is overwritten from it, and only a blank percentage lets the amount
     * drive it.
     */
    private void validateAndSave() {
        validStateNotifier.checkStateWithValidation();

        if (percentage != null && percentage.getText().trim().length() > 0) {
            this.amount.setText(getAmountOfPercentage(percentage.getText()));
        } else if (amount != null && amount.getText().trim().length() > 0) {
            this.percentage.setText(getPercentageOfAmount(this.amount.getText()));
        }

        if (validStateNotifier.isValid()) {
            addOrUpdateSplit();
        } else {
            // On failure the form scrolls to the top of the first invalid control instead of
            // saving.
            View view = (View) validStateNotifier.getFirstInvalidView();
            if (view != null) {
                splitScrollView.smoothScrollTo(0, view.getTop());
            }
        }
    }

    /**
     * Client, vendor and their sub-item IDs are looked up in MasterDataSecondaryCache by spinner
     * position. This relies on each adapter listing entries in the cache's order.
     */
    private void addOrUpdateSplit() {
        String amountValue = amount.getText();
        String percentageValue = percentage.getText();
        String vatValue = vat.getText();
        String descriptionValue = description.getText();
        String additionalDescValue = additionalDescription.getText();
        // If either amount or percentage text is null, nothing is returned and the screen stays
        // open.
        if (amountValue != null && percentageValue != null) {
            SplitPm objSplit = new SplitPm();

            objSplit.setAmount(amountValue);
            objSplit.setPercentage(percentageValue);
            if (vatValue != null) {
                objSplit.setVat(vatValue);
            }
            if (descriptionValue != null){
                objSplit.setDescription(descriptionValue);
            }
            if (additionalDescValue != null){
                objSplit.setAdditionalDescription(additionalDescValue);
            }
            // An exception while reading selections is logged, and the split built so far is still
            // returned.
            try {
                objSplit.setCategoryId(getSelectedCategoryId());

                if (spinnerClient.getSelectedItemPosition() >= 0) {
                    if (MasterDataSecondaryCache.getClientNameId(spinnerClient.getSelectedItemPosition()) != null) {
                        objSplit.setClientId(MasterDataSecondaryCache.getClientNameId(spinnerClient.getSelectedItemPosition()));
                        objSplit.setInvalidClient(false);
                    }
                }

                // Sub-client and sub-vendor IDs are stored only while their rows are visible.
                // Client and vendor are read whatever their visibility.
                if (isSubClientVisible()) {
                    if (spinnerSubClient.getSelectedItemPosition() >= 0) {
                        if (MasterDataSecondaryCache.getSubClientNameId(spinnerSubClient.getSelectedItemPosition()) != null) {
                            objSplit.setSubclientId(MasterDataSecondaryCache.getSubClientNameId(spinnerSubClient.getSelectedItemPosition()));
                        }
                    }
                }

                if (spinnerVendor.getSelectedItemPosition() >= 0) {
                    if (MasterDataSecondaryCache.getVendorNameId(spinnerVendor.getSelectedItemPosition()) != null) {
                        objSplit.setVendorId(MasterDataSecondaryCache.getVendorNameId(spinnerVendor.getSelectedItemPosition()));
                    }
                }

                if (isSubVendorVisible()) {
                    if (spinnerSubVendor.getSelectedItemPosition() >= 0) {
                        if (MasterDataSecondaryCache.getSubVendorNameId(spinnerSubVendor.getSelectedItemPosition()) != null) {
                            objSplit.setSubVendorId(MasterDataSecondaryCache.getSubVendorNameId(spinnerSubVendor.getSelectedItemPosition()));

                        }
                    }
                }

                // Keeping the edited split's number lets the caller match the result to the
                // existing split.
                if (editSplitItemNumber != null) {
                    objSplit.setSplitItemNumber(editSplitItemNumber);
                }
            } catch (NumberFormatException ex) {
                ErrorLogger.log(ex, "Split add / edit number format error");
            } catch (Exception ex) {
                ErrorLogger.log(ex, "Split add / edit update error");
            }

            Intent returnIntent = new Intent();
            returnIntent.putExtra("splitItem", objSplit);
            // The list position is echoed back only in edit mode and only when the caller supplied
            // a non-negative position.
            if (isSplitEdit) {
                if (getIntent() != null && getIntent().getIntExtra("splitItemPosition", -1) >= 0) {
                    returnIntent.putExtra("splitItemPosition", getIntent().getIntExtra("splitItemPosition", 0));
                }
            }
            // Reports the caller's incoming flag combined with this screen's own edits.
            returnIntent.putExtra("isClaimItemDirty", isClaimItemDirty || isDirty());
            setResult(RESULT_SPLIT_ITEM, returnIntent);
            finish();
        }
    }

    /**
     * Amount is set first and drives a derived percentage and VAT. A stored percentage or VAT then
     * overwrites the derived one, so saved values win over computed ones.
     */
    private void setEditTextForEdit(SplitPm objSplitPm) {
        if (objSplitPm != null) {
            editSplitItemNumber = objSplitPm.getSplitItemNumber();
            // If both amount and percentage are found then calc vat by percentage
            if (objSplitPm.getAmount() != null) {
                amount.setText(objSplitPm.getAmount());
                String percentageValue = getPercentageOfAmount(objSplitPm.getAmount());
                if (percentageValue != null) {
                    percentage.setText(percentageValue);
                    setVatEditTextByPercentage(objSplitPm.getAmount());
                }
            }
            if (objSplitPm.getPercentage() != null) {
                percentage.setText(objSplitPm.getPercentage());
            }

            if (objSplitPm.getVat() != null) {
                vat.setText(objSplitPm.getVat());
            }
            if(objSplitPm.getDescription()!= null){
                description.setText(objSplitPm.getDescription());
            }
            if(objSplitPm.getAdditionalDescription()!=null){
                additionalDescription.setText(objSplitPm.getAdditionalDescription());
            }
        }
    }

    /**
     * Needs both an amount and a rate. A null or blank result leaves the existing VAT text in
     * place.
     */
    private void setVatEditTextByPercentage(String amountValue) {
        if (amountValue != null && vatRate!= null ) {
            String vatValue = getVatAmountOfPercentage(amountValue);
            if (vatValue != null && vatValue.trim().length() > 0) {
                vat.setText(vatValue);
            }
        }
    }

    /**
     * Selections are restored only for rows already visible. Names are mapped to adapter positions
     * through the MasterData name maps.
     */
    private void setSpinnersForEdit(SplitPm objSplitPm) {

        InputMethodManager inputManager;
        if (objSplitPm != null) {
            try {
                // Category --
                if (objSplitPm.getCategoryId() != null) {
                    setCategoryInClaimItemEdit(objSplitPm.getCategoryId());
                } else if (isSip) {
                    spinnerCategory.setSelection(0);
                }

                // Client ---
                if (isClientVisible()) {
                    String clientId = objSplitPm.getClientId() != null ? objSplitPm.getClientId() : null;
                    if (clientId != null && !clientId.equals("")) {
                        HashMap<String, String> clientsNameIdHashMap = MasterData.getClientsNameId();

                        // An invalid client selects the last entry, which is the blank item that
                        // setClientSpinner appends to the client list.
                        if (objSplitPm.isInvalidClient()) {
                            spinnerClient.setSelection(spinnerClient.getCount() - 1);
                        } else if (clientsNameIdHashMap.get(clientId) != null) {
                            spinnerClient.setSelection(adapterClient.getPosition(clientsNameIdHashMap.get(clientId)));
                        }
                    }
                    // Sub-Client---
                    String subClientId = objSplitPm.getSubclientId() != null ? objSplitPm.getSubclientId() : null;
                    //Preventing  spinner update of subclient if record is viewed  and subclient is not present in master data or the component flag is disabled
                    if (subClientId != null && !subClientId.equals("") && (!isReadOnly || (objSplitPm.getSubclientName() == null || objSplitPm.getSubclientName().isEmpty())) ) {
                        // Editable screens always rebuild the sub-client list from the cache for
                        // the split's client, and so do read-only screens whose split has no
                        // stored sub-client name.
                        HashMap<String, String> subClientsNameIdHashMap = MasterData.getSubClientsNameId();

                        String[] subClientsNameId = MasterDataSecondaryCache.getSubClientNames(clientId);
                        if (subClientsNameId != null) {
                            ArrayAdapter<String> adapterSubClient = new ArrayAdapter<>(this, R.layout.list_item, subClientsNameId);
                            // Re-fetches the same view before swapping its adapter.
                            spinnerSubClient = (FormListRowSpinner) findViewById(R.id.spinner_si_sub_client);
                            spinnerSubClient.setAdapter(adapterSubClient);
                            adapterSubClient.notifyDataSetChanged();

                            if (subClientsNameIdHashMap.get(subClientId) != null) {
                                spinnerSubClient.setSelection(adapterSubClient.getPosition(subClientsNameIdHashMap.get(subClientId)));
                                inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputManager.hideSoftInputFromWindow(spinnerSubClient.getWindowToken(), 0); //hiding the keypad
                            }
                        }

                    }
                    else if ((subClientId != null && !subClientId.isEmpty()) && ((objSplitPm.getSubclientName() != null && !objSplitPm.getSubclientName().isEmpty())) && isReadOnly) {
                        String[] subClientNamesListCustom = {objSplitPm.getSubclientName()};
                        ArrayAdapter<String> adapterSubClient = new ArrayAdapter<>(this, R.layout.list_item, subClientNamesListCustom);
                        spinnerSubClient = (FormListRowSpinner) findViewById(R.id.spinner_si_sub_client);
                        spinnerSubClient.setAdapter(adapterSubClient);
                        adapterSubClient.notifyDataSetChanged();

                        spinnerSubClient.setSelection(0);
                        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(spinnerSubClient.getWindowToken(), 0); //hiding the keypad
                    }
                }
                // Vendor---
                if (isVendorVisible()) {
                    // Vendor restore mirrors the client branch, except that there is no
                    // invalid-vendor case.
                    String vendorId = objSplitPm.getVendorId() != null ? objSplitPm.getVendorId() : null;
                    if (vendorId != null && !vendorId.equals("")) {
                        HashMap<String, String> vendorsNameIdHashMap = MasterData.getVendorsNameId();
                        if (vendorsNameIdHashMap.get(vendorId) != null) {
                            spinnerVendor.setSelection(adapterVendor.getPosition(vendorsNameIdHashMap.get(vendorId)));
                        }
                    }
                    // Sub-Vendor---
                    String subVendorId = objSplitPm.getSubVendorId() != null ? objSplitPm.getSubVendorId() : null;
                    //Preventing  spinner update of subvendor if record is viewed  and subvendor is not present in master data  or the component flag is disabled
                    if (subVendorId != null && !subVendorId.equals("")  && (!isReadOnly || (objSplitPm.getSubVendorName()== null || objSplitPm.getSubVendorName().isEmpty()))) {
                        // Same rule as the sub-client branch: the cache list is used unless the
                        // screen is read-only and a stored sub-vendor name exists.
                        HashMap<String, String> subVendorsNameIdHashMap = MasterData.getSubVendorsNameId();

                        String[] subVendorsNameId = MasterDataSecondaryCache.getSubVendorNames(vendorId);
                        if (subVendorsNameId != null) {
                            ArrayAdapter<String> adapterSubVendor = new ArrayAdapter<>(this, R.layout.list_item, subVendorsNameId);
                            spinnerSubVendor = (FormListRowSpinner) findViewById(R.id.spinner_si_sub_vendor);
                            spinnerSubVendor.setAdapter(adapterSubVendor);
                            adapterSubVendor.notifyDataSetChanged();

                            if (subVendorsNameIdHashMap.get(subVendorId) != null) {
                                spinnerSubVendor.setSelection(adapterSubVendor.getPosition(subVendorsNameIdHashMap.get(subVendorId)));
                                inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputManager.hideSoftInputFromWindow(spinnerSubVendor.getWindowToken(), 0); //hiding the keypad
                            }
                        }
                    }
                    else if(isReadOnly && (subVendorId != null && !subVendorId.isEmpty() ) && (objSplitPm.getSubVendorName() != null && !objSplitPm.getSubVendorName().isEmpty())) {
                        String[] subVendorNamesListCustom = {objSplitPm.getSubVendorName()};

                        ArrayAdapter<String> adapterSubVendor = new ArrayAdapter<>(this, R.layout.list_item, subVendorNamesListCustom);
                        spinnerSubVendor = (FormListRowSpinner) findViewById(R.id.spinner_si_sub_vendor);
                        spinnerSubVendor.setAdapter(adapterSubVendor);
                        adapterSubVendor.notifyDataSetChanged();

                        spinnerSubVendor.setSelection(0);
                        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(spinnerSubVendor.getWindowToken(), 0); //hiding the keypad

                    }
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex, "Split add / edit set spinners error");
            }

        }
    }

    // Populates the fields from the claim item passed in the intent
    private void setAddSplit() {
        try {
            // setClaimItem copies the parent item's values into the claimItem fields used in the
            // rest of this method.
            if (getIntent() != null && getIntent().getParcelableExtra("ClaimItemPm") != null) {
                objClaimItemPm = getIntent().getParcelableExtra("ClaimItemPm");
                setClaimItem();
            }

            if (claimItemDescription != null) {
                description.setText(claimItemDescription);
            }

            if (strAdditionalDescription != null) {
                additionalDescription.setText(strAdditionalDescription);
            }

            // Set Category in SplitItem edit..
            if (claimItemCategory != null) {
                // Selects the parent item's category, which also rebuilds the category adapter and
                // sets client/vendor visibility.
                setCategoryInClaimItemEdit(claimItemCategory);
            }

            // Client ---
            if (isClientVisible()) {
                String strClient = claimItemClient != null ? claimItemClient : null;
                if (strClient != null && !strClient.equals("")) {
                    HashMap<String, String> clientsNameIdHashMap = MasterData.getClientsNameId();
                    if (clientsNameIdHashMap.get(strClient) != null) {
                        spinnerClient.setSelection(adapterClient.getPosition(clientsNameIdHashMap.get(strClient)));
                    }
                }
                // Sub-Client---
                String strSubClient = claimItemSubClient != null ? claimItemSubClient : null;
                if (strSubClient != null && !strSubClient.equals("")) {
                    HashMap<String, String> subClientsNameIdHashMap = MasterData.getSubClientsNameId();

                    // The sub-client list is keyed by the parent item's client ID, even when that
                    // client could not be selected above.
                    String[] subClientsNameId = MasterDataSecondaryCache.getSubClientNames(strClient);
                    if (subClientsNameId != null) {
                        ArrayAdapter<String> adapterSubClient = new ArrayAdapter<>(this, R.layout.list_item, subClientsNameId);
                        spinnerSubClient = (FormListRowSpinner) findViewById(R.id.spinner_si_sub_client);
                        spinnerSubClient.setAdapter(adapterSubClient);
                        adapterSubClient.notifyDataSetChanged();

                        if (subClientsNameIdHashMap.get(strSubClient) != null) {
                            spinnerSubClient.setSelection(adapterSubClient.getPosition(subClientsNameIdHashMap.get(strSubClient)));
                            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(spinnerSubClient.getWindowToken(), 0); //hiding the keypad
                        }
                    }
                }


            }

            // Vendor---
            if (isVendorVisible()) {
                String strVendor = claimItemVendor != null ? claimItemVendor : null;
                if (strVendor != null && !strVendor.equals("")) {
                    HashMap<String, String> vendorsNameIdHashMap = MasterData.getVendorsNameId();
                    if (vendorsNameIdHashMap.get(strVendor) != null) {
                        spinnerVendor.setSelection(adapterVendor.getPosition(vendorsNameIdHashMap.get(strVendor)));
                    }
                }
                // Sub-Vendor---
                String strSubVendor = claimItemSubVendor != null ? claimItemSubVendor : null;
                if (strSubVendor != null && !strSubVendor.equals("")) {
                    HashMap<String, String> subVendorsNameIdHashMap = MasterData.getSubVendorsNameId();

                    // The sub-vendor list is keyed by the parent item's vendor ID.
                    String[] subVendorsNameId = MasterDataSecondaryCache.getSubVendorNames(strVendor);
                    if (subVendorsNameId != null) {
                        ArrayAdapter<String> adapterSubVendor = new ArrayAdapter<>(this, R.layout.list_item, subVendorsNameId);
                        spinnerSubVendor = (FormListRowSpinner) findViewById(R.id.spinner_si_sub_vendor);
                        spinnerSubVendor.setAdapter(adapterSubVendor);
                        adapterSubVendor.notifyDataSetChanged();

                        if (subVendorsNameIdHashMap.get(strSubVendor) != null) {
                            spinnerSubVendor.setSelection(adapterSubVendor.getPosition(subVendorsNameIdHashMap.get(strSubVendor)));
                            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(spinnerSubVendor.getWindowToken(), 0); //hiding the keypad
                        }
                    }
                }
            }

        } catch (Exception ex) {
            ErrorLogger.log(ex, "Split add / edit add split error");
        }
    }

    /**
     * For a non-null ID, setChangeableStatusOfCategory first swaps in the filtered adapter, which
     * makes isCategoriesFiltered true, so the filtered map is the one consulted. An ID with no
     * entry in the map leaves the selection unchanged.
     */
    private void setCategoryInClaimItemEdit(String expenseElementId) {
        String objCategoryString;
        String objCategoryFilteredString;
        setChangeableStatusOfCategory(expenseElementId);

        //Get Categories position Hash Map and set it on Spinner
        HashMap<String, String> categoriesPositionIdHashMap = MasterData.getCategoriesPositionId();
        HashMap<String, String> categoriesFilteredPositionIdHashMap = MasterData.getCategoriesFilteredPositionId();
        if (!isCategoriesFiltered && categoriesPositionIdHashMap != null && categoriesPositionIdHashMap.get(expenseElementId) != null) {
            objCategoryString = categoriesPositionIdHashMap.get(expenseElementId);
            spinnerCategory.setSelection(adapterCategorySpinner.getPosition(objCategoryString));
        } else if(isCategoriesFiltered && categoriesFilteredPositionIdHashMap != null && categoriesFilteredPositionIdHashMap.get(expenseElementId) != null){
            objCategoryFilteredString =  categoriesFilteredPositionIdHashMap.get(expenseElementId);
            spinnerCategory.setSelection(adapterCategorySpinner.getPosition(objCategoryFilteredString));
        }
        // hide or view clients and vendor
        hideClientsOrVendor(expenseElementId);
    }

    /**
     * Replaces the category adapter with the filtered list whatever the credit-card status. A null
     * ID keeps the current adapter.
     */
    private void setChangeableStatusOfCategory(String expenseElementId) {
        if (expenseElementId != null) {
            setCategorySpinnerWithFilteredCategories(getCategoryFilter());
            spinnerCategory.setAdapter(adapterCategorySpinner);
        }
    }

    private void setSpinners() {
        //Spinner Category
        setCategorySpinner();

        //Spinner Client
        setClient();

        //Spinner Vendor
        setVendor();
    }

    /**
     * The filter depends only on the credit-card, claimant-journey and SIP flags.
     */
    private ICategoryFilter getCategoryFilter() {
        return CategoryUtil.getCategoryFilter(isCreditCard, isClaimantJourney, isSip);
    }

    /**
     * Non-credit-card items start with every category; credit-card items start with the filtered
     * list.
     */
    private void setCategorySpinner() {
        if (!isCreditCard) {
            setCategorySpinnerWithAllCategories();
        } else {
            ICategoryFilter categoryFilter = getCategoryFilter();
            setCategorySpinnerWithFilteredCategories(categoryFilter);
        }

        spinnerCategory.setAdapter(adapterCategorySpinner);
    }

    /**
     * The fourth adapter argument reflects the filtered state, and read-only mode is passed
     * through to the adapter.
     */
    private void setCategorySpinnerWithAllCategories() {
        String[] categoryPositions = MasterData.getCategoryPositions();
        isCategoriesFiltered = false;
        adapterCategorySpinner = new CategorySpinnerAdapter(this, R.layout.category_spinner_list, categoryPositions, false, isReadOnly);
    }

    private void setCategorySpinnerWithFilteredCategories(ICategoryFilter categoryFilter) {
        String[] categoryPositionsFiltered = MasterData.getCategoryPositionsFiltered(categoryFilter);
        isCategoriesFiltered = true;
        adapterCategorySpinner = new CategorySpinnerAdapter(this, R.layout.category_spinner_list, categoryPositionsFiltered, true, isReadOnly);
    }

    /**
     * Builds the client adapter and default selection first, then attaches the listener that
     * refreshes sub-clients.
     */
    private void setClient() {
        // Spinner Client
        setClientSpinner();
        // Spinner client select listener
        setOnClientSelection();
    }

    /**
     * Each client selection hides the keyboard and rebuilds the sub-client list for the chosen
     * position.
     */
    private void setOnClientSelection() {
        // Spinner element selection listener
        spinnerClient.addItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // On selecting a spinner subclient item set it on the sub-client spinner
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(spinnerClient.getWindowToken(), 0); //hiding the keyboard
                setSubclient(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Maps the client position to its ID through the cache and loads that client's sub-client
     * names. A lookup failure is logged and hides the row.
     */
    private void setSubclient(int position) {
        String[] subClientsNameId = null;
        try {
            subClientsNameId = MasterDataSecondaryCache.getSubClientNames(MasterDataSecondaryCache.getClientNameId(position));
        } catch (Exception ex) {
            ErrorLogger.log(ex, "Split add / edit set sub-client error");
        }

        if (subClientsNameId != null) {
            ArrayAdapter<String> adapterSubClient = new ArrayAdapter<>(this, R.layout.list_item, subClientsNameId);
            if (adapterSubClient.getCount() == 0) {
                enableOrDisableSubClient(View.GONE);
            } else if (adapterSubClient.getCount() > 0) {
                spinnerSubClient = (FormListRowSpinner) findViewById(R.id.spinner_si_sub_client);
                spinnerSubClient.setAdapter(adapterSubClient);
                String defaultSubClient = objApplicationSettingsSp.getSubClient();
                // Restoring a selection needs the user's default sub-client to be in the name map.
                // When it is, the parent item's sub-client is preferred over the default.
                if (defaultSubClient != null || claimItemSubClient != null) {
                    HashMap<String, String> subClientsNameIdHashMap = MasterData.getSubClientsNameId();
                    if (subClientsNameIdHashMap != null && subClientsNameIdHashMap.get(defaultSubClient) != null) {
                        spinnerSubClient.setSelection(adapterSubClient.getPosition(subClientsNameIdHashMap.get(claimItemSubClient != null ? claimItemSubClient : defaultSubClient)));
                    }
                }
                enableOrDisableSubClient(View.VISIBLE);
            } else {
                enableOrDisableSubClient(View.GONE);
            }
        } else {
            enableOrDisableSubClient(View.GONE);
        }
    }

    /**
     * Changes only visibility; the enabled state is untouched.
     */
    private void enableOrDisableSubClient(int visibility) {
        spinnerSubClient.setVisibility(visibility);
    }

    /**
     * The row is shown only when client names exist and the company has clients enabled. A blank
     * entry is appended at the end of the list; setSpinnersForEdit uses it for invalid clients.
     */
    private void setClientSpinner() {
        CompanySettingsDao clientDao = new CompanySettingsDao();

        String[] clientsNameId = MasterData.getClientNames();

        if (clientsNameId != null && clientDao.isCompanyClientEnabled()) {
            List<String> listClient = new ArrayList<>(Arrays.asList(MasterData.getClientNames()));
            listClient.add("");
            clientsNameId = new String[listClient.size()];
            clientsNameId = listClient.toArray(clientsNameId);

            adapterClient = new ArrayAdapter<>(this, R.layout.list_item, clientsNameId);

            if (adapterClient.getCount() == 0) {
                enableOrDisableClientAndSubclient(View.GONE, false);
            } else {
                spinnerClient.setAdapter(adapterClient);
                String defaultClient = objApplicationSettingsSp.getClient();
                HashMap<String, String> clientsNameIdHashMap = MasterData.getClientsNameId();

                // With neither a user default nor a parent-item client, the company's default
                // client is selected. Otherwise the user default must be in the map, and the
                // parent item's client is then preferred over it.
                if (defaultClient == null && this.claimItemClient == null) {
                    String defaultCompanyClient = clientDao.getDefaultClientId();
                    if (defaultCompanyClient != null && clientsNameIdHashMap != null &&
                            clientsNameIdHashMap.get(defaultCompanyClient) != null) {
                        if (clientsNameIdHashMap.get(defaultCompanyClient) != null) {
                            spinnerClient.setSelection(adapterClient.getPosition(clientsNameIdHashMap.get(defaultCompanyClient)));
                        }
                    }
                } else if (clientsNameIdHashMap != null && clientsNameIdHashMap.get(defaultClient) != null) {
                    spinnerClient.setSelection(adapterClient.getPosition(clientsNameIdHashMap.get(claimItemClient != null ? claimItemClient : defaultClient)));
                }

            }
            // The sub-client row stays hidden unless both the client and the sub-client spinner
            // already have a selected item.
            boolean hasSelection = spinnerClient.getSelectedItem() != null;
            enableOrDisableClientAndSubclient(View.VISIBLE, hasSelection);
        } else {
            boolean hasSelection = spinnerClient.getSelectedItem() != null;
            enableOrDisableClientAndSubclient(View.GONE, hasSelection);
        }
    }

    /**
     * The sub-client row is shown only when hasSelection holds and it already has a selected item,
     * so a visible client row can still leave it hidden.
     */
    private void enableOrDisableClientAndSubclient(int visibility, boolean hasSelection) {
        spinnerClient.setVisibility(visibility);
        hasSelection = hasSelection && spinnerSubClient.getSelectedItem() != null;
        enableOrDisableSubClient(hasSelection ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds the vendor adapter and default selection, then attaches the listener that refreshes
     * sub-vendors.
     */
    private void setVendor() {
        //Spinner Vendor
        setVendorSpinner();
        //Spinner Vendor select listener
        setOnVendorSelection();
    }

    /**
     * Shown only when vendor names exist and the company has vendors enabled. Unlike the client
     * list, no blank entry is appended.
     */
    private void setVendorSpinner() {
        CompanySettingsDao clientDao = new CompanySettingsDao();

        if (MasterData.getVendorNames() != null && clientDao.isCompanyVendorEnabled()) {
            adapterVendor = new ArrayAdapter<>(this, R.layout.list_item, MasterData.getVendorNames());
            if (adapterVendor.getCount() == 0) {
                enableOrDisableVendorAndSubVendor(View.GONE, false);
            } else {
                spinnerVendor.setAdapter(adapterVendor);
                String defaultVendor = objApplicationSettingsSp.getVendor();
                HashMap<String, String> vendorsNameIdHashMap = MasterData.getVendorsNameId();
                // Selection uses the same precedence as clients: company default when nothing else
                // is set, otherwise the parent item's vendor ahead of the user default, provided
                // the user default is in the map.
                if (defaultVendor == null && this.claimItemVendor == null) {
                    String defaultCompanyVendor = clientDao.getDefaultVendorId();
                    if (defaultCompanyVendor != null && vendorsNameIdHashMap != null &&
                            vendorsNameIdHashMap.get(defaultCompanyVendor) != null) {
                        if (vendorsNameIdHashMap.get(defaultCompanyVendor) != null) {
                            spinnerVendor.setSelection(adapterVendor.getPosition(vendorsNameIdHashMap.get(defaultCompanyVendor)));
                        }
                    }
                } else if (vendorsNameIdHashMap != null && vendorsNameIdHashMap.get(defaultVendor) != null) {
                    spinnerVendor.setSelection(adapterVendor.getPosition(vendorsNameIdHashMap.get(claimItemVendor != null ? claimItemVendor : defaultVendor)));
                }
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    inputManager.hideSoftInputFromWindow(spinnerVendor.getWindowToken(), 0); //hiding the keyboard
                }

            }

            boolean hasSelection = spinnerVendor.getSelectedItem() != null;
            enableOrDisableVendorAndSubVendor(View.VISIBLE, hasSelection);
        } else {
            enableOrDisableVendorAndSubVendor(View.GONE, false);
        }
    }

    /**
     * Each vendor selection hides the keyboard when the input service is available and rebuilds
     * the sub-vendor list.
     */
    private void setOnVendorSelection() {
        // spinner element selection listener
        spinnerVendor.addItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // On selecting a spinner subvendor item set it the sub-vendor spinner
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    inputManager.hideSoftInputFromWindow(spinnerVendor.getWindowToken(), 0);//hiding the keyboard
                }
                setSubVendor(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Maps the vendor position to its ID through the cache and loads that vendor's sub-vendor
     * names. A lookup failure is logged and hides the row.
     */
    private void setSubVendor(int position) {
        String[] subVendorsNameId = null;
        try {
            subVendorsNameId = MasterDataSecondaryCache.getSubVendorNames(MasterDataSecondaryCache.getVendorNameId(position));
        } catch (Exception ex) {
            ErrorLogger.log(ex, "Split add / edit set sub-vendor error");
        }

        if (subVendorsNameId != null) {
            ArrayAdapter<String> adapterSubVendor = new ArrayAdapter<>(this, R.layout.list_item, subVendorsNameId);
            if (adapterSubVendor.getCount() == 0) {
                enableOrDisableSubVendor(View.GONE);
            } else if (adapterSubVendor.getCount() > 0) {
                spinnerSubVendor = (FormListRowSpinner) findViewById(R.id.spinner_si_sub_vendor);
                spinnerSubVendor.setAdapter(adapterSubVendor);
                String defaultSubVendor = objApplicationSettingsSp.getSubVendor();
                // Restoring needs the user's default sub-vendor in the name map, and then the
                // parent item's sub-vendor is preferred over the default.
                if (defaultSubVendor != null || claimItemSubVendor != null) {
                    HashMap<String, String> subVendorsNameIdHashMap = MasterData.getSubVendorsNameId();
                    if (subVendorsNameIdHashMap != null && subVendorsNameIdHashMap.get(defaultSubVendor) != null) {
                        spinnerSubVendor.setSelection(adapterSubVendor.getPosition(subVendorsNameIdHashMap.get(claimItemSubVendor != null ? claimItemSubVendor : defaultSubVendor)));
                    }
                }
                enableOrDisableSubVendor(View.VISIBLE);
            } else {
                enableOrDisableSubVendor(View.GONE);
            }
        } else {
            enableOrDisableSubVendor(View.GONE);
        }
    }

    /**
     * The sub-vendor row can only stay visible if it already was. This helper can hide it but
     * never shows it; showing happens in setSubVendor.
     */
    private void enableOrDisableVendorAndSubVendor(int visibility, boolean hasSelection) {
        spinnerVendor.setVisibility(visibility);
        hasSelection = hasSelection && isSubVendorVisible();
        enableOrDisableSubVendor(hasSelection ? View.VISIBLE : View.GONE);
    }

    /**
     * Changes only visibility; the enabled state is untouched.
     */
    private void enableOrDisableSubVendor(int visibility) {
        spinnerSubVendor.setVisibility(visibility);
    }

    /**
     * Converts an amount to a percentage of the parent total in SplitDao. Callers treat a null
     * result as "no percentage".
     */
    private String getPercentageOfAmount(String amount) {
        return new SplitDao().getPercentageOfAmount(amount, DoubleClaimItemAmount);
    }

    /**
     * Without a primary-key extra this returns a new, empty ClaimItemDbm. Otherwise it records the
     * key and reads the item again on each call.
     */
    private ClaimItemDbm getClaimItemFromDb() {
        ClaimItemDbm claimItemDbm = new ClaimItemDbm();
        if (getIntent() != null && getIntent().getStringExtra("strSelectedClaimItemPk") != null) {
            selectedClaimItemPk = getIntent().getStringExtra("strSelectedClaimItemPk");
            claimItemDbm = new ClaimItemDbDao().getAClaimItem(selectedClaimItemPk);
        }
        return claimItemDbm;
    }


    /**
     * Converts a percentage into an amount of the parent total, the reverse of
     * getPercentageOfAmount.
     */
    private String getAmountOfPercentage(String percentageValue) {
        return new SplitDao().getAmountOfPercentage(percentageValue, DoubleClaimItemAmount);

    }

    /**
     * Computes VAT for an amount using the current vatRate.
     */
    private String getVatAmountOfPercentage(String amountValue) {
        return new SplitDao().getVatAmountOfPercentage(amountValue, vatRate);

    }

    /**
     * Missing extras keep their defaults: not read-only, not claimant journey, not SIP and not
     * dirty.
     */
    private void setIntentExtra() {
        Intent intent = getIntent();

        if (intent != null) {
            if (intent.getStringExtra("strSelectedClaimItemPk") != null) {
                selectedClaimItemPk = intent.getStringExtra("strSelectedClaimItemPk");
            }
            if (intent.getStringExtra("isReadOnly") != null) {
                isReadOnly = true;
            }
            isClaimantJourney = intent.getBooleanExtra(JourneyKeyEnum.CLAIMANT_JOURNEY.getKey(), false);

            isSip = intent.getBooleanExtra("isSip", false);
            isClaimItemDirty = intent.getBooleanExtra("isClaimItemDirty", false);
        }
    }

    /**
     * Only non-null values are copied, so any field the parent item lacks keeps its earlier value.
     * The amount falls back to 0.0, but vatRate falls back to null and may stay null.
     */
    private void setClaimItem() {
        if (objClaimItemPm != null) {
            if (objClaimItemPm.getAmount() != null) {
                DoubleClaimItemAmount = NumberHandlerDao.safeMoneyStringToDouble(objClaimItemPm.getAmount(), 0.0);
            }

            if (objClaimItemPm.getCategory() != null) {
                claimItemCategory = objClaimItemPm.getCategory();
            }
            if (objClaimItemPm.getClient() != null) {
                claimItemClient = objClaimItemPm.getClient();
            }
            if (objClaimItemPm.getSubclient() != null) {
                claimItemSubClient = objClaimItemPm.getSubclient();
            }

            if (objClaimItemPm.getVendor() != null) {
                claimItemVendor = objClaimItemPm.getVendor();
            }

            if (objClaimItemPm.getSubVendor() != null) {
                claimItemSubVendor = objClaimItemPm.getSubVendor();
            }

            if (objClaimItemPm.getDescription() != null) {
                claimItemDescription = objClaimItemPm.getDescription();
            }

            if (objClaimItemPm.getAdditionalDescription() != null) {
                strAdditionalDescription = objClaimItemPm.getAdditionalDescription();
            }

            //get default vatRate
            vatRate= NumberHandlerDao.safeMoneyStringToDouble(objClaimItemPm.getVatRate(),null);
        }
    }

    /**
     * Disables every input and the confirm button, so a read-only screen cannot save.
     */
    private void disableAllViews() {
        amount.setEnabled(false);
        description.setEnabled(false);
        additionalDescription.setEnabled(false);
        percentage.setEnabled(false);
        vat.setEnabled(false);
        spinnerCategory.setEnabled(false);
        spinnerClient.setEnabled(false);
        spinnerSubClient.setEnabled(false);
        spinnerVendor.setEnabled(false);
        spinnerSubVendor.setEnabled(false);
        navBarControl.enableActionButton(false);
    }

    /**
     * The dialog cannot be dismissed by touching outside it. OK closes the screen without
     * returning a split, and Cancel just closes the dialog.
     */
    private void displayAlertDialogOnBackPressed(String MessageString) {
        final AlertDialog.Builder alert = AlertDialogUtil.build(SplitAddEditActivity.this);
        alert.setMessage(MessageString);
        alert.setCancelable(false);

        alert.setPositiveButton("OK", (dialog, which) -> finish());

        alert.setNegativeButton("Cancel", (dialog, which) -> {
            //do nothing
        });
        alert.show();
    }

    // A positive VAT amount must not exceed half of the claim item amount
    private boolean validateVatAmount() {
        // Returns true without checking when amount or VAT is disabled or the VAT is blank. Zero
        // and negative VAT always pass.
        if (amount.isEnabled() && vat.isEnabled() && vat != null && vat.getText().trim().length() > 0) {
            Double vatAmountValue = NumberHandlerDao.safeMoneyStringToDouble(vat.getText(), 0.0);
            // Compares against the parent total, not the split amount.
            Double amountValue = NumberHandlerDao.safeMoneyStringToDouble(String.valueOf(DoubleClaimItemAmount), 0.0);

            if (vatAmountValue > 0) {
                // A positive VAT fails when the amount snapshot taken at load time was empty,
                // whatever the amount field holds now.
                if (amountCheck == null || amountCheck.isEmpty()) {
                    return false;
                }
                // The ceiling is half the parent total. With a total of 120.00, a VAT of 60.00
                // passes and 60.01 fails; with a total of 0, any positive VAT fails.
                if (amountValue == 0.0 || vatAmountValue > (amountValue / 2)) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        boolean handleBack = handleBackPressOnNavigationDrawer(); //handleBack is false if navigation drawer is open, so close it, and return

        // When the drawer was open, this press only closes it. Only this screen's own edits are
        // checked here; the incoming isClaimItemDirty flag is not.
        if (handleBack) {
            if (isDirty()) {
                displayAlertDialogOnBackPressed(SubApp.getApp().getString(R.string.split_items_will_not_save));
            } else {
                super.onBackPressed();
            }
        }
    }


    /**
     * These helpers treat only VISIBLE as visible, so an INVISIBLE row counts as hidden.
     */
    private boolean isClientVisible() {
        return spinnerClient.getVisibility() == View.VISIBLE;
    }

    private boolean isSubClientVisible() {
        return spinnerSubClient.getVisibility() == View.VISIBLE;
    }

    private boolean isVendorVisible() {
        return spinnerVendor.getVisibility() == View.VISIBLE;
    }

    private boolean isSubVendorVisible() {
        return spinnerSubVendor.getVisibility() == View.VISIBLE;
    }

    @Override
    protected void setupNavigationBar() {
        super.setupNavigationBar();
        // The confirm button runs the save path; disableAllViews turns it off for read-only
        // screens.
        navBarControl.configureActionButton(NavBarActionButtonType.CONFIRM, v -> saveClick(v));
        navBarControl.enableActionButton(true);
    }

    private void saveClick(View view)
    {
        // Focus is dropped before validateAndSave reads the fields.
        clearEditTextFocus();
        validateAndSave();
    }

}
