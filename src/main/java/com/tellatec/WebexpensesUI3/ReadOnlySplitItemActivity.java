/*
 * Shows one split of a claim item as a read-only form, taking the split and, optionally, its
 * parent claim item from the launching intent. onCreate fills each row from the split's fields and
 * resolves the category, client, sub-client, vendor and sub-vendor ids to names through the static
 * MasterData maps. It hides rows whose id is missing or unknown, or that the chosen category turns
 * off. The claim item is also loaded from the local database by a primary key passed in the
 * intent, and that record decides whether the additional description row stays visible.
 */
package com.tellatec.WebexpensesUI3;

import android.os.Bundle;
import android.view.View;

import com.tellatec.WebexpensesUI3.customControls.FormListRowTextViewReadOnly;
import com.tellatec.WebexpensesUI3.rewrite.dao.NumberHandlerDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.SplitDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimItemDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.Category;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.parcelableModels.ClaimItemPm;
import com.tellatec.WebexpensesUI3.rewrite.parcelableModels.SplitPm;
import com.tellatec.WebexpensesUI3.util.CreditCardUtil;
import com.tellatec.WebexpensesUI3.util.UiUtil;

public class ReadOnlySplitItemActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.read_only_split_item);

        // Without an intent or a split extra the method returns right after inflating the layout,
        // so the screen shows the bare layout with no values.
        if (getIntent() == null)
            return;

        SplitPm split = getIntent().getParcelableExtra("editSplitItem");
        if (split == null)
            return;

        FormListRowTextViewReadOnly amountControl = findViewById(R.id.si_amount);
        FormListRowTextViewReadOnly percentControl = findViewById(R.id.si_percentage);
        FormListRowTextViewReadOnly vatControl = findViewById(R.id.si_vat);
        FormListRowTextViewReadOnly descControl = findViewById(R.id.si_description);
        FormListRowTextViewReadOnly catControl = findViewById(R.id.si_category);
        FormListRowTextViewReadOnly clientControl = findViewById(R.id.si_client);
        FormListRowTextViewReadOnly subClientControl = findViewById(R.id.si_sub_client);
        FormListRowTextViewReadOnly vendorControl = findViewById(R.id.si_vendor);
        FormListRowTextViewReadOnly subVendorControl = findViewById(R.id.si_sub_vendor);
        FormListRowTextViewReadOnly additionalDescriptionControl = findViewById(R.id.si_additional_description);

        // The parent claim item is optional; when it is absent the percentage cannot be derived
        // from the amount and comes only from the split's own percentage field.
        ClaimItemPm cim = getIntent().getParcelableExtra("ClaimItemPm");

        // Amount
        if (split.getAmount() != null) {
            amountControl.setText(split.getAmount());

            // Percentage
            if (cim != null) {
                // The parent's amount string is converted to a double with 0.0 as the second
                // argument, and SplitDao combines it with the split's amount to produce a
                // percentage string; a null result leaves the percentage row untouched.
                String percentage = new SplitDao().getPercentageOfAmount(split.getAmount(), NumberHandlerDao.safeMoneyStringToDouble(cim.getAmount(), 0.0));
                if (percentage != null)
                    percentControl.setText(percentage);
            }
        }

        // Percentage
        if (split.getPercentage() != null) {
            // This runs after the derived value, so a percentage stored on the split overwrites
            // the one computed from the amounts.
            percentControl.setText(split.getPercentage());
        }

        // VAT
        if (split.getVat() != null)
            vatControl.setText(split.getVat());

        // VAT
        if (split.getVat() != null)
            vatControl.setText(split.getVat());
        else
            vatControl.setText("0.00");

        // Description
        if (split.getDescription() != null)
            descControl.setText(split.getDescription());

            // Additional Desciption
            ClaimItemDbm claimItemDbm = getClaimItemFromDb();
            if (MasterData.company.getCcDescriptionSaveEnabled() && claimItemDbm != null && claimItemDbm.getSource() != null && CreditCardUtil.isCreditCardSource(getClaimItemFromDb().getSource())) {

            } else {
                hideControl(additionalDescriptionControl);
            }

        if (split.getAdditionalDescription() != null)
            additionalDescriptionControl.setText(split.getAdditionalDescription());

        // Category
        if (split.getCategoryId() != null) {

            // The category id is looked up in the full id-to-category map; an id with no entry
            // leaves the category row empty and skips the category's hide flags.
            Category selCategory = MasterData.getAllCategoryIdMAp().get(split.getCategoryId());
            if (selCategory != null) {
                catControl.setText(selCategory.getName());

                // A category can switch off the client and vendor pairs, and each flag hides both
                // the main row and its sub row together.
                if (selCategory.getHideClient()) {
                    hideControl(clientControl);
                    hideControl(subClientControl);
                }

                if (selCategory.getHideVendor()) {
                    hideControl(vendorControl);
                    hideControl(subVendorControl);
                }
            }
        }

        // Client
        if (split.getClientId() == null) {
            hideControl(clientControl);
            hideControl(subClientControl);
        } else if (MasterData.getClientsNameId().containsKey(split.getClientId())) {
            clientControl.setText(MasterData.getClientsNameId().get(split.getClientId()));
        } else {
            hideControl(subClientControl);
        }

        // Sub Client
        if (split.getSubclientId() != null && MasterData.getSubClientsNameId().containsKey(split.getSubclientId())) {
            if (MasterData.getSubClientsNameId().containsKey(split.getSubclientId())) {
                subClientControl.setText(MasterData.getSubClientsNameId().get(split.getSubclientId()));
            }
        } else {
            hideControl(subClientControl);
        }

        // Vendor
        if (split.getVendorId() == null) {
            hideControl(vendorControl);
            hideControl(subVendorControl);
        } else if (MasterData.getVendorsNameId().containsKey(split.getVendorId())) {
            vendorControl.setText(MasterData.getVendorsNameId().get(split.getVendorId()));
        } else {
            hideControl(subVendorControl);
        }

        // Sub Vendor
        if (split.getSubVendorId() != null && MasterData.getSubVendorsNameId().containsKey(split.getSubVendorId())) {
            if (MasterData.getSubVendorsNameId().containsKey(split.getSubVendorId())) {
                subVendorControl.setText(MasterData.getSubVendorsNameId().get(split.getSubVendorId()));
            }
        } else {
            hideControl(subVendorControl);
        }
    }

    /**
     * All hiding goes through UiUtil.hideView, so this screen hides rows the same way the shared
     * helper does elsewhere.
     */
    private void hideControl(View v) {
        UiUtil.hideView(v);
    }

    /**
     * Returns a new, empty ClaimItemDbm when the intent carries no "strSelectedClaimItemPk" extra;
     * otherwise it returns whatever the DAO finds for that key, which the caller checks for null.
     */
    private ClaimItemDbm getClaimItemFromDb() {
        ClaimItemDbm claimItem = new ClaimItemDbm();
        if (getIntent() != null && getIntent().getStringExtra("strSelectedClaimItemPk") != null) {
            String strSelectedClaimItemPk = getIntent().getStringExtra("strSelectedClaimItemPk");
            claimItem = (new ClaimItemDbDao()).getAClaimItem(strSelectedClaimItemPk);
        }
        return claimItem;
    }

}
