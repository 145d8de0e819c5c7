/*
 * Shows the splits of one expense claim item, lets the user add, edit or swipe-delete them, and
 * returns the edited list to the calling screen. The claim item, its existing splits and mode
 * flags arrive as intent extras, which onCreate reads before building the list. Splits are edited
 * in SplitAddEditActivity or ReadOnlySplitItemActivity, and their results come back through
 * onActivityResult. Leaving through back or the confirm button runs validateAndDone, which checks
 * that split amounts and VAT add up to the claim item's, may offer to move an amount surplus onto
 * the last split, and then sets the result and finishes. isClaimItemDirty decides whether
 * navigating away first asks to discard changes.
 */
package com.tellatec.WebexpensesUI3;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellatec.WebexpensesUI3.claimantJourney.JourneyKeyEnum;
import com.tellatec.WebexpensesUI3.customControls.NavBarActionButtonType;
import com.tellatec.WebexpensesUI3.customListAdapter.SplitListAdapter;
import com.tellatec.WebexpensesUI3.rewrite.dao.NumberHandlerDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.SplitDao;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.models.MenuNavigationToken;
import com.tellatec.WebexpensesUI3.rewrite.parcelableModels.ClaimItemPm;
import com.tellatec.WebexpensesUI3.rewrite.parcelableModels.SplitPm;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;
import com.tellatec.WebexpensesUI3.rewrite.widgets.SwipeButton;
import com.tellatec.WebexpensesUI3.rewrite.widgets.SwipeHelper;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.util.ImageUtil;
import com.tellatec.WebexpensesUI3.util.RecyclerViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SplitActivity extends BaseActivity implements SplitListAdapter.OnSplitListener {

    /**
     * REQUEST_SPLIT_ITEM and RESULT_SPLIT_ITEM share the value 5, and onActivityResult accepts a
     * split result only when both match. RESULT_TO_SPLIT is the code this screen returns to its
     * own caller.
     */
    protected static final int REQUEST_SPLIT_ITEM = 5;
    protected static final int RESULT_SPLIT_ITEM = 5;
    protected static final int RESULT_TO_SPLIT = 4;

    /**
     * setReadOnly makes this true unless the intent carries an isReadOnly extra, so a caller that
     * passes nothing gets a read-only screen.
     */
    private boolean isReadOnly;
    private RecyclerView splitRecyclerView;
    private SplitListAdapter listAdapter;

    private TextView noSplitsView;

    private String strSelectedClaimItemPk;
    private ClaimItemPm claimItemPm;
    private String currencyCode;
    private String vatLabel;
    private String splitSurplusPrefixMessage;
    private String vatDifferPrefix;
    private String vatDifferSuffix;
    /**
     * Parsed from the claim item in setClaimItem, with 0.0 when parsing fails. validateAndDone
     * compares the rounded split totals against this amount and the VAT amount below.
     */
    private double claimItemAmount;
    private double claimItemVatAmount;
    /**
     * The claim item's VAT rate, used only to pre-fill VAT on the automatically created splits.
     */
    private double vatRate;
    /**
     * These claim item fields are copied in setClaimItem and stamped onto every split built by
     * getSplitClaimItem. Any that stay null are left unset on the split.
     */
    private String strClaimItemDescription;
    private String strClaimItemAdditionalDescription;
    private String strClaimItemCategory;
    private String strClaimItemClient;
    private String strClaimItemSubClient;
    private String strClaimItemVendor;
    private String strClaimItemSubVendor;
    private SplitDao splitDao = new SplitDao();
    private boolean isClaimantJourney;
    private boolean isSip;
    /**
     * True means there are unsaved changes, so the navigation listener asks before leaving. It is
     * set from the incoming intent, from a child screen's result and on each deletion, and it is
     * forwarded to child screens.
     */
    private boolean isClaimItemDirty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Check to see if view should be read only
        setReadOnly(getIntent());
        setContentView(R.layout.activity_split_list);

        // initialiseSplitList must run before setClaimItemView, because it loads the claim item
        // and sets currencyCode and the labels used by the header and the adapter.
        initialiseSplitList();
        setClaimItemView();

        // Configure the split list for edit/read-only
        setSplitListEditable();

        // In edit mode an empty list triggers the offer to create two 50% splits. In that case the
        // dialog's buttons set the list visibility instead of this code.
        if (!isReadOnly) {
            if (listAdapter.getItemCount() == 0) {
                displayAlertDialogForAutoSplit();
            } else {
                applySplitListVisibility();
            }
        }
        else
        {
            applySplitListVisibility();
        }

        // Returning false cancels the pending navigation and passes the token to onNavigate, which
        // resumes it only after the user confirms losing changes. Returning true lets navigation
        // proceed at once.
        addOnCancellableNavigationStartListener(token -> {
            if (isClaimItemDirty) {
                onNavigate(token);
                return false;
            } else {
                return true;
            }
        });
    }

    public void onNavigate(MenuNavigationToken token) {
        String msg = SubApp.getApp().getString(R.string.generic_lose_changes_warning);
        AlertDialogUtil.showConfirmationOkCancelDialog(this, msg, (dialog, l) -> {
            // With no token there is nothing to resume, so confirming closes the screen instead.
            if (token != null) {
                token.resumeNavigation();
            } else {
                finish();
            }
        });
    }

    /**
     * Ascertain whether we are entering in Read-Only mode or not
     *
     * @param intent This is the intent of the current activity
     **/
    private void setReadOnly(Intent intent) {
        Bundle extras = intent.getExtras();
        isReadOnly = true;
        if (extras != null && extras.containsKey("isReadOnly"))
            isReadOnly = intent.getBooleanExtra("isReadOnly", false);
    }

    /**
     * Initialise and setup split list
     **/
    private void initialiseSplitList() {
        ArrayList<SplitPm> serviceSplitPms = null;
        Intent intent = getIntent();
        if (intent != null) {
            // Loading the claim item runs setClaimItem at once, filling amounts, ids and
            // currencyCode before the adapter below is built with that currency.
            if (intent.getParcelableExtra("ClaimItemPm") != null)
            {
                claimItemPm = intent.getParcelableExtra("ClaimItemPm");
                setClaimItem();
            }
            if (intent.getParcelableArrayListExtra("SplitList") != null) {
                serviceSplitPms = intent.getParcelableArrayListExtra("SplitList");
            }
            if (intent.getStringExtra("strSelectedClaimItemPk") != null) {
                strSelectedClaimItemPk = intent.getStringExtra("strSelectedClaimItemPk");
            }
            isClaimantJourney = intent.getBooleanExtra(JourneyKeyEnum.CLAIMANT_JOURNEY.getKey(), false);
            isSip = intent.getBooleanExtra("isSip", false);
            isClaimItemDirty = intent.getBooleanExtra("isClaimItemDirty", false);
        }

        // A missing SplitList extra becomes an empty list, so the adapter and later getDataSet
        // calls always have a list to add to.
        if (serviceSplitPms == null) {
            serviceSplitPms = new ArrayList<>();
        }
        // Labels must be resolved before the adapter is constructed, because the adapter takes
        // vatLabel.
        applyCustomLabel();
        listAdapter = new SplitListAdapter(serviceSplitPms, currencyCode, vatLabel, this);

        // setup recycler
        splitRecyclerView = findViewById(R.id.split_recycler_view);
        splitRecyclerView.setHasFixedSize(true);
        splitRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        splitRecyclerView.setAdapter(listAdapter);

        // setup recyclerview divider
        RecyclerViewUtil.addDivider(this, splitRecyclerView);
        RecyclerViewUtil.addFooter(this, splitRecyclerView);

        // setup swipe controls
        configureSwipe(splitRecyclerView);

        noSplitsView = findViewById(R.id.split_nolisttext);
    }

    private void configureSwipe(RecyclerView recycleView) {
        // The helper attaches to the recycler when constructed, so no reference to it is kept.
        // Each row gets one delete button on its right side, which reports the row position to
        // deleteClick. allowSwipe blocks swiping while read-only, so deletion can only happen in
        // edit mode.
        new SwipeHelper(this, recycleView, ImageUtil.getIntrinsicWidth(R.drawable.ic_delete, 4), 4) {
            @Override
            public void instantiateSwipeButton(RecyclerView.ViewHolder viewHolder, List<SwipeButton> buffer, List<SwipeButton> rightButtons) {

                rightButtons.add(new SwipeButton(SplitActivity.this, R.drawable.ic_delete,
                        Color.parseColor("#FF595A"),
                        pos -> deleteClick(pos)
                ));

            }

            @Override
            public boolean allowSwipe(RecyclerView.ViewHolder viewHolder) {
                return !isReadOnly;
            }
        };
    }

    /**
     * Setup custom labels
     **/
    private void applyCustomLabel() {

        CustomLabelService clService = new CustomLabelService();
        // Each message takes its default text from string resources and is passed through
        // CustomLabelService under the given label key. Both VAT messages use the vatrate.title
        // key.
        splitSurplusPrefixMessage = clService.applyStringLabel("claimitem.amount", SubApp.getApp().getString(R.string.split_percent_surplus_prefix_alert));
        vatDifferPrefix = clService.applyStringLabel("vatrate.title", SubApp.getApp().getString(R.string.split_vat_differ_prefix_alert));
        vatDifferSuffix = clService.applyStringLabel("vatrate.title", SubApp.getApp().getString(R.string.split_vat_differ_suffix_alert));
        // The fallback text for the VAT column label is the key itself wrapped in braces,
        // "{vatrate.title}".
        vatLabel = clService.applyStringLabel("vatrate.title", String.format("{%s}", "vatrate.title"));
    }

    /**
     * Populate non-editable fields from the ClaimItemPm
     **/
    private void setClaimItemView() {
        // Without a claim item this does nothing, leaving the header views and vatRate at their
        // defaults.
        if (claimItemPm != null) {

            TextView tvClaimDate = findViewById(R.id.exp_claimitems_row_date);
            tvClaimDate.setText(claimItemPm.getDate());

            TextView tvClaimCategory = findViewById(R.id.exp_claimitems_row_category);
            String category = claimItemPm.getCategory();
            // A category id is shown by its master-data name, and the view is hidden when the id
            // is unknown. With no id, the item's own category name is used if present.
            if (category != null) {
                HashMap<String, String> categories = MasterData.getCategoriesNameId();
                if (categories.get(category) != null) {
                    tvClaimCategory.setText(categories.get(category));
                } else {
                    tvClaimCategory.setVisibility(View.GONE);
                }
            } else {
                if (claimItemPm.getCategoryName() != null) {
                    tvClaimCategory.setText(claimItemPm.getCategoryName());
                }
            }

            TextView tvClaimAmount = findViewById(R.id.exp_claimitems_row_amount);
            tvClaimAmount.setText(claimItemPm.getAmount());

            TextView tvClaimCurrency = findViewById(R.id.exp_claimitems_row_currency);
            tvClaimCurrency.setText(currencyCode);

            TextView tvClaimDesription = findViewById(R.id.exp_claimitems_row_description);
            // The additional description is shown when it is non-empty; otherwise the plain
            // description is shown.
            if (claimItemPm.getAdditionalDescription() != null && !claimItemPm.getAdditionalDescription().isEmpty()) {
                tvClaimDesription.setText(claimItemPm.getAdditionalDescription());
            } else {
                tvClaimDesription.setText(claimItemPm.getDescription());
            }


            // From the claim item
            vatRate = NumberHandlerDao.safeMoneyStringToDouble(claimItemPm.getVatRate(), 0.0);
        }
    }

    /**
     * Check if view is editable or read only and handle accordingly
     **/
    private void setSplitListEditable() {
        // In read-only mode the recycler itself ignores clicks. Edit mode also enables the confirm
        // button.
        if (isReadOnly) {
            splitRecyclerView.setClickable(false);
        } else {
            splitRecyclerView.setClickable(true);
            enableActionButton();
        }
    }


    /**
     * Sums each split's amount and VAT, skipping null entries and blank strings and reading
     * unparsable text as 0.0. Both sums are rounded to two decimals so floating-point error does
     * not create a false mismatch. An empty list is saved straight away.
     */
    private void validateAndDone() {

        double dTotalSplitItemAmount = 0.0;
        double dTotalSplitItemVat = 0.0;
        if (listAdapter.getItemCount() > 0) {
            List<SplitPm> splitList = listAdapter.getDataSet();
            for (SplitPm splitEntry : splitList) {
                if (splitEntry != null) {
                    if (splitEntry.getAmount() != null && splitEntry.getAmount().trim().length() > 0) {
                        dTotalSplitItemAmount += NumberHandlerDao.safeMoneyStringToDouble(splitEntry.getAmount(), 0.0);
                    }
                    if (splitEntry.getVat() != null && splitEntry.getVat().trim().length() > 0) {
                        dTotalSplitItemVat += NumberHandlerDao.safeMoneyStringToDouble(splitEntry.getVat(), 0.0);
                    }
                }
            }

            dTotalSplitItemAmount = NumberHandlerDao.round(dTotalSplitItemAmount, 2);
            dTotalSplitItemVat = NumberHandlerDao.round(dTotalSplitItemVat, 2);

            // An amount mismatch is handled before VAT: the user is offered to add the difference
            // to the last split. For example, a claim of 100.00 with splits of 33.33, 33.33 and
            // 33.33 sums to 99.99, giving a surplus of 0.01. A negative surplus reduces the last
            // split. If the surplus cannot be formatted, nothing happens and the screen stays
            // open.
            if (claimItemAmount != dTotalSplitItemAmount) {
                double dSurplusToAdd = claimItemAmount - dTotalSplitItemAmount;
                String strSurplusToAdd = splitDao.roundToTwoDigits(dSurplusToAdd);
                if (strSurplusToAdd != null) {
                    String surplusMsg = String.format("%s %s %s", splitSurplusPrefixMessage, strSurplusToAdd, SubApp.getApp().getString(R.string.split_percent_surplus_suffix_alert));
                    displayAlertDialogForSurplusAmount(surplusMsg, NumberHandlerDao.round(dSurplusToAdd, 2));
                }
            } else {
                // Once the amounts match, a non-zero VAT total that differs from the claim item's
                // goes to vatAmountDiffer. A VAT total of 0.0 is saved without comparison, so
                // splits carrying no VAT pass even when the claim item has VAT.
                if (dTotalSplitItemVat > 0.0 && claimItemVatAmount != dTotalSplitItemVat) {
                    if (claimItemVatAmount != dTotalSplitItemVat) {
                        vatAmountDiffer(claimItemVatAmount, dTotalSplitItemVat);
                    }
                } else {
                    if (claimItemAmount == dTotalSplitItemAmount) {
                        if (dTotalSplitItemVat > 0.0 && dTotalSplitItemVat != claimItemVatAmount) {
                            if (claimItemVatAmount != dTotalSplitItemVat) {
                                vatAmountDiffer(claimItemVatAmount, dTotalSplitItemVat);
                            }
                        } else {
                            saveSplitAndBackToClaimItem();
                        }
                    }
                }
            }
        } else {
            saveSplitAndBackToClaimItem();
        }
    }

    /**
     * Computes the VAT gap as claim VAT minus split VAT; for example, 20.00 against 19.98 gives
     * 0.02. When the company's getUpdateFirstSplitItemVat setting is on, the gap is accepted
     * without a prompt and the list is saved; otherwise the user must confirm. A zero gap or a
     * null formatted value returns with the screen still open.
     */
    private void vatAmountDiffer(double dClaimItemVatAmount, double dTotalSplitItemVat) {
        if (dClaimItemVatAmount > 0.0 || dTotalSplitItemVat > 0.0) {
            double dSurplusVat = dClaimItemVatAmount - dTotalSplitItemVat;
            String strSurplusVat = splitDao.roundToTwoDigits(dSurplusVat);

            if (strSurplusVat != null) {
                if (dSurplusVat != 0.0) {
                    if (!MasterData.getCompany().getUpdateFirstSplitItemVat()) {
                        String vatMsg = String.format("%s %s %s", vatDifferPrefix, strSurplusVat, vatDifferSuffix);
                        displayAlertDialogForVatAmountDifference(vatMsg);
                    } else {
                        saveSplitAndBackToClaimItem();
                    }
                }
            }
        }
    }

    /**
     * The split list is attached only when it is non-empty, so after all splits are deleted the
     * caller gets no SplitList extra. The list is passed through SplitDao.getArrayListOfSplit
     * before sending, and RESULT_TO_SPLIT is the result code.
     */
    private void saveSplitAndBackToClaimItem() {

        Intent intent = new Intent();
        if (listAdapter.getDataSet().size() > 0) {
            List<SplitPm> splitPmList = listAdapter.getDataSet();
            List<SplitPm> pmList = getArrayListOfSplitPm(splitPmList);
            intent.putParcelableArrayListExtra("SplitList", (ArrayList) pmList);
        }

        setResult(RESULT_TO_SPLIT, intent);
        finish();
    }

    private List<SplitPm> getArrayListOfSplitPm(List<SplitPm> pmList) {
        return splitDao.getArrayListOfSplit(pmList);
    }

    /**
     * Alert for VAT Differ
     */
    private void displayAlertDialogForVatAmountDifference(String vatMessage) {
        // The dialog cannot be dismissed without a choice: OK saves despite the VAT gap, and
        // Cancel keeps the screen open for editing.
        AlertDialog.Builder alertDialogBuilder = AlertDialogUtil.build(this);
        alertDialogBuilder.setMessage(vatMessage);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("OK", (dialog, which) -> saveSplitAndBackToClaimItem());
        alertDialogBuilder.setNegativeButton("Cancel", (dialog, which) -> {

        });
        alertDialogBuilder.show();
    }

    /**
     * Display Surplus percentage option alert
     */
    private void displayAlertDialogForSurplusAmount(String surplusAmount, double surplusAmountRound) {
        AlertDialog.Builder alertDialogBuilder = AlertDialogUtil.build(this);
        alertDialogBuilder.setMessage(surplusAmount);
        alertDialogBuilder.setCancelable(false);
        // OK adjusts the last split and then runs validateAndDone again. That run checks any
        // remaining VAT mismatch next, and can finish the screen in the same tap when everything
        // tallies.
        alertDialogBuilder.setPositiveButton("OK", (dialog, which) -> {
            automaticTallyCalculation(surplusAmountRound);
            validateAndDone();
        });
        alertDialogBuilder.setNegativeButton("Cancel", (dialog, which) -> {
            // do nothing
        });
        alertDialogBuilder.show();
    }

    /**
     * Offered in edit mode when the screen opens with no splits. OK adds two pre-filled splits if
     * the list is still empty, and either button then sets the visibility of the empty-state text
     * or the list.
     */
    private void displayAlertDialogForAutoSplit() {
        AlertDialog.Builder alertDialogBuilder = AlertDialogUtil.build(this);
        alertDialogBuilder.setMessage(SubApp.getApp().getString(R.string.auto_split_alert));
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("OK", (dialog, which) -> {
            if (listAdapter.getItemCount() == 0) {
                for (int i = 0 ; i < 2 ; i++) {
                    listAdapter.getDataSet().add(getSplitClaimItem());
                }
            }
            listAdapter.notifyDataSetChanged();
            applySplitListVisibility();
        });
        alertDialogBuilder.setNegativeButton("Cancel", (dialog, which) -> applySplitListVisibility());
        alertDialogBuilder.show();
    }

    /**
     * Adds the surplus, which may be negative, to the last split's amount and rounds half-down to
     * two decimals; for example, 33.33 + 0.01 gives 33.34. Only the amount changes, while
     * percentage and VAT stay as they were. If the last split has no percentage or its amount
     * converts to null, nothing changes and the surplus prompt returns on the next validation.
     */
    private void automaticTallyCalculation(double dSurplusToAdd) {
        if (listAdapter.getItemCount() > 0) {
            SplitPm splitPm = listAdapter.getDataSet().get(listAdapter.getDataSet().size() - 1);
            if (splitPm != null && splitPm.getPercentage() != null) {
                Double dAmount = NumberHandlerDao.safeMoneyStringToDouble(splitPm.getAmount(), null);
                if (dAmount != null) {
                    dAmount = dAmount + dSurplusToAdd;
                    splitPm.setAmount(NumberHandlerDao.roundHalfDownToTwoDecimalPlaces(dAmount));
                    listAdapter.getDataSet().set(listAdapter.getDataSet().size() - 1, splitPm);
                    listAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Builds a new split that copies the claim item's category, client, sub-client, vendor,
     * sub-vendor and description fields.
     */
    private SplitPm getSplitClaimItem() {
        SplitPm splitPm = new SplitPm();

        // Pre-fill half of the claim item amount for the default splits
        if (listAdapter.getItemCount() < 2) {
            String strAmount = getHalfOfAmount();
            if (strAmount != null) {
                splitPm.setAmount(strAmount);
            }
            String strVat = getVatAmountOfPercentage(strAmount);
            if (strVat != null) {
                splitPm.setVat(strVat);
            }
            splitPm.setPercentage("50.00");
        }

        if (strClaimItemCategory != null) {
            splitPm.setCategoryId(strClaimItemCategory);
        }
        if (strClaimItemClient != null) {
            splitPm.setClientId(strClaimItemClient);
        }
        if (strClaimItemSubClient != null) {
            splitPm.setSubclientId(strClaimItemSubClient);
        }
        if (strClaimItemVendor != null) {
            splitPm.setVendorId(strClaimItemVendor);
        }
        if (strClaimItemSubVendor != null) {
            splitPm.setSubVendorId(strClaimItemSubVendor);
        }
        if (strClaimItemDescription != null) {
            splitPm.setDescription(strClaimItemDescription);
        }
        if (strClaimItemAdditionalDescription != null) {
            splitPm.setAdditionalDescription(strClaimItemAdditionalDescription);
        }

        return splitPm;
    }

    /**
     * Copies the claim item's values into the fields used by validation and by new splits. A null
     * getter leaves the field at its previous value.
     */
    private void setClaimItem() {
        if (claimItemPm != null) {
            if (claimItemPm.getAmount() != null)
                claimItemAmount = NumberHandlerDao.safeMoneyStringToDouble(claimItemPm.getAmount(), 0.0);
            if (claimItemPm.getVat() != null)
                claimItemVatAmount = NumberHandlerDao.safeMoneyStringToDouble(claimItemPm.getVat(), 0.0);

            if (claimItemPm.getCategory() != null)
                strClaimItemCategory = claimItemPm.getCategory();

            if (claimItemPm.getClient() != null)
                strClaimItemClient = claimItemPm.getClient();
            if (claimItemPm.getSubclient() != null)
                strClaimItemSubClient = claimItemPm.getSubclient();
            if (claimItemPm.getVendor() != null)
                strClaimItemVendor = claimItemPm.getVendor();
            if (claimItemPm.getSubVendor() != null)
                strClaimItemSubVendor = claimItemPm.getSubVendor();
            if (claimItemPm.getDescription() != null)
                strClaimItemDescription = claimItemPm.getDescription();
            if (claimItemPm.getAdditionalDescription() != null)
                strClaimItemAdditionalDescription = claimItemPm.getAdditionalDescription();

            // currencyCode comes from the master-data code for the item's currency id, else from
            // the item's currency name, else it is an empty string. With no currency id it stays
            // null.
            if (claimItemPm.getCurrencyId() != null) {
                String strClaimItemCurrencyId = claimItemPm.getCurrencyId();
                HashMap<String, String> currencies = MasterData.getCurrencyCode();
                if (currencies.get(strClaimItemCurrencyId) != null) {
                    currencyCode = currencies.get(strClaimItemCurrencyId);
                } else {
                    if (claimItemPm.getCurrencyName() != null) {
                        currencyCode = claimItemPm.getCurrencyName();
                    } else {
                        currencyCode = "";
                    }
                }
            }
        }
    }


    /**
     * Handle when list is visible or not
     **/
    private void applySplitListVisibility() {
        if (listAdapter.getItemCount() > 0) {
            noSplitsView.setVisibility(View.GONE);
            splitRecyclerView.setVisibility(View.VISIBLE);
        } else {
            noSplitsView.setVisibility(View.VISIBLE);
            splitRecyclerView.setVisibility(View.GONE);
        }
    }


    /**
     * Get the vat amount for the given value using the claim item vat rate
     *
     * @param selectedPercent String value in string format
     * @return String Vat value, in string format
     **/
    private String getVatAmountOfPercentage(String selectedPercent) {
        // getSplitClaimItem passes the split's amount string here, and SplitDao applies vatRate to
        // it.
        return splitDao.getVatAmountOfPercentage(selectedPercent, vatRate);
    }

    /**
     * Get half of the currently set claim item amount
     *
     * @return String half of the amount in string format
     **/
    private String getHalfOfAmount() {
        // Asks SplitDao for "50" percent of claimItemAmount, returned as text.
        return splitDao.getAmountOfPercentage("50", claimItemAmount);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only split results from the child screens are handled. A non-negative splitItemPosition
        // replaces that row; otherwise the returned split is appended, which is the case for
        // addSplitClick since it sends no position. The child's dirty flag replaces the local one
        // only when the result contains it.
        if (requestCode == REQUEST_SPLIT_ITEM && resultCode == RESULT_SPLIT_ITEM) {
            int itemPosition = -1;
            if (data.getIntExtra("splitItemPosition", -1) >= 0) {
                itemPosition = data.getIntExtra("splitItemPosition", -1);
            }
            isClaimItemDirty = data.getBooleanExtra("isClaimItemDirty", isClaimItemDirty);
            SplitPm dataResult = data.getParcelableExtra("splitItem");
            if (itemPosition >= 0) {
                listAdapter.getDataSet().set(itemPosition, dataResult);
            } else {
                listAdapter.getDataSet().add(dataResult);
            }
            listAdapter.notifyDataSetChanged();
            applySplitListVisibility();
        }
    }

    @Override
    public void onBackPressed() {
        // When the base class returns false, the back press stops here.
        if (!handleBackPressOnNavigationDrawer()) {
            return;
        }
        // In edit mode the list must pass validation, which may show a dialog instead of
        // finishing. In read-only mode the screen closes directly.
        if (!isReadOnly) {
            validateAndDone();
        } else {
            finish();
        }
    }

     @Override
     protected void setupNavigationBar() {
        super.setupNavigationBar();
        // Only edit mode gets the confirm button, which runs the same validation as back, and the
        // floating add button.
        if (!isReadOnly) {
            navBarControl.configureActionButton(
                    NavBarActionButtonType.CONFIRM, this::backToClaimItem);
            enableActionButton();
            navBarControl.configureFloatingButton(
                    SubApp.getApp().getString(R.string.add_split_item), this::addSplitClick);
            navBarControl.enableFloatingButton(true);
        }
    }

    /**
     * Navbar Click handler for done to Claim Item
     */
    private void backToClaimItem(View view) {
        validateAndDone();
    }

    /**
     * Enable the Done button in actionbar
     **/
    private void enableActionButton() {
        navBarControl.enableActionButton(true);
    }

    /**
     * Navbar click handler on Add Item button
     **/
    private void addSplitClick(View view) {
        if (!isReadOnly) {
            // Opens the add screen with the claim item and the context flags. No split or position
            // is sent, so onActivityResult appends the returned split.
            Intent intent = new Intent(getApplicationContext(), SplitAddEditActivity.class);
            intent.putExtra("ClaimItemPm", claimItemPm);
            if (strSelectedClaimItemPk != null)
                intent.putExtra("strSelectedClaimItemPk", strSelectedClaimItemPk);

            if (isReadOnly) {
                intent.putExtra("isReadOnly", "true");
            }

            if (isSip) {
                intent.putExtra("isSip", true);
            }
            if (isClaimItemDirty) {
                intent.putExtra("isClaimItemDirty", true);
            }
            startActivityForResult(intent, REQUEST_SPLIT_ITEM);
        } else {
            toast("Cannot add split item.");
        }
    }


    /**
     * Handle Delete split item
     **/
    private void deleteClick(int position) {
        // Marks the item dirty, so leaving now asks before discarding the deletion.
        listAdapter.delete(position);
        isClaimItemDirty = true;
        applySplitListVisibility();
    }

    @Override
    public void onSplitClick(int position) {
        // Positions outside the list and null entries are ignored. Read-only mode opens the
        // view-only screen. The split and its position are sent so the edited split comes back to
        // the same row.
        if (position >= 0 && listAdapter.getItemCount() > 0 && position < listAdapter.getItemCount()) {
            if (listAdapter.getDataSet().get(position) != null) {
                Intent intent;
                if (isReadOnly) {
                    intent = new Intent(getApplicationContext(), ReadOnlySplitItemActivity.class);
                } else {
                    intent = new Intent(getApplicationContext(), SplitAddEditActivity.class);
                }
                intent.putExtra("ClaimItemPm", claimItemPm);
                if (strSelectedClaimItemPk != null)
                    intent.putExtra("strSelectedClaimItemPk", strSelectedClaimItemPk);

                if (isReadOnly) {
                    intent.putExtra("isReadOnly", "true");
                }

                if (isClaimantJourney) {
                    intent.putExtra(JourneyKeyEnum.CLAIMANT_JOURNEY.getKey(), true);
                }

                if (isSip) {
                    intent.putExtra("isSip", true);
                }
                if (isClaimItemDirty) {
                    intent.putExtra("isClaimItemDirty", true);
                }
                intent.putExtra("editSplitItem", listAdapter.getDataSet().get(position));
                intent.putExtra("splitItemPosition", position);
                startActivityForResult(intent, REQUEST_SPLIT_ITEM);
            }
        }
    }
}
