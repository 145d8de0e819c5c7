package com.tellatec.WebexpensesUI3;

import android.content.Intent;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.View;
import androidx.core.widget.NestedScrollView;
import com.tellatec.WebexpensesUI3.claimantJourney.JourneyKeyEnum;
import com.tellatec.WebexpensesUI3.customControls.FormListRowAutoComplete;
import com.tellatec.WebexpensesUI3.customControls.FormListRowEditText;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IMileageActivity;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IPerDiemActivity;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.MileageDistanceDelegate;
import com.tellatec.WebexpensesUI3.rewrite.Interfaces.IClaimItemIdActivity;
import com.tellatec.WebexpensesUI3.rewrite.dao.ClaimDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.NumberHandlerDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimItemDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ReceiptDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.AttendeeDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.models.Receipt;
import com.tellatec.WebexpensesUI3.rewrite.parcelableModels.SplitPm;
import com.tellatec.WebexpensesUI3.rewrite.service.ClaimItemReceiptCoordinatorService;
import com.tellatec.WebexpensesUI3.rewrite.service.ClaimItemStateService;
import com.tellatec.WebexpensesUI3.rewrite.service.MileageService;
import com.tellatec.WebexpensesUI3.rewrite.service.TravelService;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ClaimItemFormWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.MileageDistance;
import com.tellatec.WebexpensesUI3.util.CrudOperation;
import com.tellatec.WebexpensesUI3.util.ImageUtil;
import com.tellatec.WebexpensesUI3.util.MemoryUtil;
import com.tellatec.WebexpensesUI3.util.ReceiptSourceType;
import com.tellatec.WebexpensesUI3.util.ReceiptUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ExpClaimItemsAddEditActivity extends BaseActivity implements IMileageActivity, MileageDistanceDelegate, IPerDiemActivity, IClaimItemIdActivity {

    /**
     * Tax is always calculated, except for private mileage under V5, where the company setting
     * decides.
     */
    private boolean wantTaxCalculation() {
        if (mileage.isMileageV5() && isPrivateMileage()) {
            // return the value from settings of company (if this is true
            // then calculate the tax)
            return MasterData.getCompany().getTaxOnPrivateMileage();
        }
        return true;
    }

    private FormListRowEditText editMileageunits;
    private Double bingMapsMileageUnits;
    private TravelService travel;
    private MileageService mileage;
    private ClaimItemStateService instanceState;
    private String travelDetails;
    private List<SplitPm> listSplit;

    private List<AttendeeDbm> listAttendee;
    private long longClaimItemInsertedId;
    private FormListRowEditText editTextPerDiemUnits;

    private FormListRowEditText editTextAmount;
    /**
     * Receipt DbObject
     **/
    private ReceiptDbm receiptDbm;

    private FormListRowAutoComplete editTravelFrom, editTravelTo;
    private String strDefaultAmount;
    private ClaimDbm objClaimDbmHolderClaimantJourney;
    public int setDetailsForEditClaimItem;
    private NestedScrollView scrollview;
    private ClaimItemReceiptCoordinatorService<ExpClaimItemsAddEditActivity> receiptCoordinatorService;

    private void updateClaimLimitExceed(String firstValue, String secondValue) {
        new ClaimDao().updateClaimLimitExceed(firstValue, secondValue);
    }

    private void resetClaimLimitExceed(String firstValue, String secondValue) {
        new ClaimDao().resetClaimLimitExceed(firstValue, secondValue);
    }

    // subtract the stored amount of this claim item (in claim currency) from the claim total
    private void updateClaimAmount() {
        ClaimItemDbm claimItem = getClaimItemFromDb();
        Double claimAmount = getDoubleOfClaimAmount();
        if (claimItem != null && claimItem.getAmount() != null && claimItem.getFxRate() != null) {
            Double itemAmount = NumberHandlerDao.safeMoneyStringToDouble(claimItem.getAmount(), 0.0);
            Double fxRate = NumberHandlerDao.safeMoneyStringToDouble(claimItem.getFxRate(), 1.0);
            // The stored item amount is in item currency, so dividing by its rate gives claim
            // currency. For example, a total of 150.00 and an item of 100.00 at rate 2.0 leave
            // 100.00. A rate that fails to parse counts as 1.0 and an amount that fails to parse
            // counts as 0.0.
            claimAmount = claimAmount - itemAmount / fxRate;
        }
        // Only the expense total is set on this object, and the claim row is matched by the
        // selected claim pk.
        ClaimDbm claim = new ClaimDbm();
        claim.setExpenseTotal(String.valueOf(claimAmount));
        new ClaimDbDao().manipulateClaim(claim, instanceState.getSelectedClaimPk(), CrudOperation.UPDATE);
    }

    private void deleteClaimItem() {
        new ClaimItemDbDao().pickCRUDAction(null, instanceState.getSelectedClaimItemPk(), CrudOperation.DELETE);
    }

    // add the default amount converted by the given rate to the claim total
    private void calculateAndStoreClaimAmount(Double fxRate) {
        Double claimAmount = getDoubleOfClaimAmount();
        String defaultAmount = this.strDefaultAmount;
        // With no default amount the claim total is left unchanged.
        if (defaultAmount != null) {
            Double amount = NumberHandlerDao.safeMoneyStringToDouble(defaultAmount.trim(), 0.0);
            // A null or zero rate is treated as 1.0 so the division cannot be by zero. For
            // example, "50.00" at rate 2.0 adds 25.00 to the total.
            Double rate = fxRate == null || fxRate.doubleValue() == 0.0 ? Double.valueOf(1.0) : fxRate;
            storeClaimAmountInDb((claimAmount == null ? 0.0 : claimAmount) + amount / rate);
        }
    }

    private void storeClaimAmountInDb(Double amount) {
        ClaimDbm claim = new ClaimDbm();
        claim.setExpenseTotal(String.valueOf(amount));
        new ClaimDbDao().manipulateClaim(claim, instanceState.getSelectedClaimPk(), CrudOperation.UPDATE);
    }

    private Double getDoubleOfClaimAmount() {
        Double defaultValue = 0.0;
        ClaimDbm claim = getClaimFromDb();
        return claim != null && claim.getExpenseTotal() != null
                ? NumberHandlerDao.safeMoneyStringToDouble(claim.getExpenseTotal(), defaultValue) : defaultValue;
    }

    private ClaimDbm getClaimFromDb() {
        // The claim is read only when the launching intent carries "strSelectedClaimPk". Otherwise
        // this returns null and the claim total counts as 0.0.
        return getIntent() != null && getIntent().getStringExtra("strSelectedClaimPk") != null
                ? new ClaimDbDao().getAClaim(instanceState.getSelectedClaimPk()) : null;
    }

    private ClaimItemDbm getClaimItemFromDb() {
        // This returns an empty item rather than null when the intent has no
        // "strSelectedClaimItemPk".
        ClaimItemDbm emptyItem = new ClaimItemDbm();
        return getIntent() != null && getIntent().getStringExtra("strSelectedClaimItemPk") != null
                ? new ClaimItemDbDao().getAClaimItem(instanceState.getSelectedClaimItemPk()) : emptyItem;
    }

    // detach local receipts from the selected claim item
    private void updateReceipts() {
        ReceiptDbm receipt = new ReceiptDbm();
        // Only LOCAL receipts whose claimitempk equals the selected item pk are matched. Their pk
        // is set to an empty string and their uploaded flag to null.
        receipt.setClaimItemPk("");
        receipt.setReceiptUploaded(null);
        new ReceiptDbDao().manipulateReceipt(receipt, null, CrudOperation.UPDATE, "claimitempk",
                instanceState.getSelectedClaimItemPk(), "resourceroottype", ReceiptSourceType.LOCAL.getValue());
    }

    // move web receipts of the selected claim item to the inserted claim item
    private void updateAmazonReceipts() {
        ReceiptDbm receipt = new ReceiptDbm();
        // longClaimItemInsertedId must already hold the new item's id before this runs, or the
        // receipts are pointed at a stale id.
        receipt.setClaimItemPk(String.valueOf(longClaimItemInsertedId));
        new ReceiptDbDao().manipulateReceipt(receipt, null, CrudOperation.UPDATE, "claimitempk",
                instanceState.getSelectedClaimItemPk(), "resourceroottype", ReceiptSourceType.WEB.getValue());
    }

    /**
     * Each attached receipt is handled in one of three ways. A receipt not yet stored is saved as
     * a new image. A stored WEB receipt is updated by row id. A stored LOCAL receipt is updated by
     * its receipt path. Stored receipts with any other or null root type are left as they are.
     */
    private void saveClaimItemReceipts() {
        if (receiptCoordinatorService.hasReceipts()) {
            ReceiptDbDao dao = new ReceiptDbDao();
            for (Receipt receipt : receiptCoordinatorService.getAttachedReceipts()) {
                ReceiptDbm attachedDbm = receipt.getReceiptDbm();
                if (attachedDbm.getRowId() == null) {
                    // not stored yet
                    if (attachedDbm.getResourceRootType() != null
                            && attachedDbm.getResourceRootType().name().equals("WEB")) {
                        ReceiptUtil.saveCloudImage(attachedDbm, false, longClaimItemInsertedId);
                        continue;
                    }
                    // A non-null message from the gallery save is shown to the user and the loop
                    // carries on.
                    String message = ReceiptUtil.saveGalleryImage(attachedDbm.getReceiptPath(), false,
                            longClaimItemInsertedId, attachedDbm);
                    if (message != null) {
                        toast(message);
                    }
                    continue;
                }
                if (attachedDbm.getRowId() != null && attachedDbm.getResourceRootType() != null
                        && attachedDbm.getResourceRootType() == ReceiptSourceType.WEB) {
                    // An id of 0 or less means no item was inserted, so the receipt keeps its
                    // current claim item pk.
                    if (longClaimItemInsertedId > 0L) {
                        attachedDbm.setClaimItemPk(String.valueOf(longClaimItemInsertedId));
                    }
                    dao.manipulateReceipt(attachedDbm, attachedDbm.getRowId(), CrudOperation.UPDATE, null, null, null,
                            null);
                    continue;
                }
                if (attachedDbm.getResourceRootType() != null
                        && attachedDbm.getResourceRootType() == ReceiptSourceType.LOCAL) {
                    // A new object is used, so the update carries only the draft flag and, when
                    // the id is known, the claim item pk.
                    ReceiptDbm updateDbm = new ReceiptDbm();
                    updateDbm.setDraft(attachedDbm.isDraft());
                    if (longClaimItemInsertedId > 0L) {
                        updateDbm.setClaimItemPk(String.valueOf(longClaimItemInsertedId));
                    }
                    dao.manipulateReceipt(updateDbm, null, CrudOperation.UPDATE, "receiptpath",
                            attachedDbm.getReceiptPath(), null, null);
                }
            }
        }
    }

    private long updateClaim() {
        ClaimDbm claim = new ClaimDbm();
        claim.setDraft("1");
        return new ClaimDbDao().manipulateClaim(claim, instanceState.getSelectedClaimPk(), CrudOperation.UPDATE);
    }

    private void attachReceiptToClaimItem(Intent intent, ArrayList<ReceiptDbm> receipts) {
        if (receipts != null && receipts.size() > 0) {
            for (ReceiptDbm receipt : receipts) {
                receiptCoordinatorService.addReceipt(receipt);
            }
            // This scroll runs only when at least one receipt was added.
            scrollview.scrollTo(0, 0);
        }
        // a single receipt with auto edit is opened in the full image screen
        if (intent.getExtras() != null && intent.getExtras().getBoolean("auto_edit") && receipts != null
                && receipts.size() == 1) {
            MemoryUtil.add("receipt_to_edit", receipts.get(0));
            startActivity(new Intent(getApplicationContext(), FullImageActivity.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1 -> {
                if (resultCode == 11) {
                    Log.d("Claim items add / edit", "Receipts to ExpClaimItemsAddEdit onactivity result ");
                    attachReceiptToClaimItem(data, MemoryUtil.get("receipt_selected", ArrayList.class));
                } else if (resultCode == 202) {
                    // The returned claim item is applied to the form before its receipts are
                    // attached.
                    applyClaimItemToForm((ClaimItemFormWsm) data.getParcelableExtra("UpdatedClaimItem"));
                    attachReceiptToClaimItem(data, MemoryUtil.get("receipt_selected", ArrayList.class));
                }
            }
            case 5 -> {
                // claim header returned: save the claim item against it
                if (resultCode == 5) {
                    objClaimDbmHolderClaimantJourney = (ClaimDbm) data.getSerializableExtra("claimHeaderDetails");
                    // The selected claim pk must be set before saveClaimItem, because the claim
                    // updates read it from instanceState.
                    instanceState.setSelectedClaimPk(objClaimDbmHolderClaimantJourney != null ? objClaimDbmHolderClaimantJourney.getRowId() : null);
                    saveClaimItem();
                }
            }
        }

        // Bing Mileage - start
        if (requestCode == 12 || requestCode == 5) {
            if (resultCode == RESULT_OK) {
                // If any one of these seven extras is missing, the whole mileage result is
                // ignored.
                if (intentExtraContainsAllKeys(data, new String[]{"from", "to", "distance",
                        "travelDetails", "routeModified", "vias", "unAlteredPathDistance"})) {
                    String from = data.getExtras().getString("from");
                    String to = data.getExtras().getString("to");
                    String distance = data.getExtras().getString("distance");
                    String travelDetails = data.getExtras().getString("travelDetails");
                    boolean routeModified = data.getExtras().getBoolean("routeModified", false);
                    String[] vias = data.getExtras().getStringArray("vias");
                    String unAlteredDistance = data.getExtras().getString("unAlteredPathDistance");

                    // A null distance counts as 0. A non-numeric distance makes parseDouble throw.
                    travel.updateCurrentMileageDistance(from, to,
                            vias != null ? Arrays.asList(vias) : new ArrayList<>(),
                            getClaimId(),
                            distance != null ? Double.parseDouble(distance) : 0d);

                    MileageDistance mdist = travel.getCurrentMileageDistance();

                    // The literal text "null" is treated the same as an absent value.
                    bingMapsMileageUnits = (unAlteredDistance != null
                            && !unAlteredDistance.trim().equals("null"))
                            ? Double.parseDouble(unAlteredDistance) : null;

                    //If Via Selected
                    Double num_Units;
                    // When vias are present, the return mileage is never used, even on a return
                    // journey.
                    if (vias == null || vias.length == 0) {
                        //If Return Reset, else normal
                        if (travel.getIsReturnJourney()) {
                            num_Units = mdist.getReturnMileage();
                        } else {
                            num_Units = mdist.getNumberofMileageUnits();
                        }
                    } else {
                        num_Units = mdist.getNumberofMileageUnits();
                    }

                    // endUpdate is in finally so that it still runs if a view update throws.
                    try {
                        travel.beginUpdate();
                        //Paths
                        editTravelFrom.setText(from);
                        editTravelTo.setText(to);

                        //Units
                        travel.updateMileageOnView(num_Units);

                        // The old vias are cleared first so the returned list replaces them rather
                        // than adding to them.
                        travel.clearVia();
                        travel.addTravelVias(vias);

                        // This writes the field, which the local variable of the same name hides.
                        this.travelDetails = travelDetails;

                        toggleMileageWarningIndicator(routeModified);
                    } finally {
                        travel.endUpdate(false);
                    }
                }
            }
        }
        // Bing Mileage - end

        switch (requestCode) {
            // Result 11 adds the single staged receipt. Result 102 adds every staged gallery
            // receipt.
            case 101, 102 -> {
                if (resultCode == 11) {
                    ReceiptDbm receipt = MemoryUtil.get(JourneyKeyEnum.RECEIPT_DBM.getKey(), ReceiptDbm.class);
                    ImageUtil.rotateAndScaleReceiptDbmFile(receipt);
                    receiptCoordinatorService.addReceipt(receipt);
                }
                if (resultCode == 102) {
                    for (String key : MemoryUtil.getGalleryKeylist()) {
                        ReceiptDbm receipt = MemoryUtil.get(key, ReceiptDbm.class);
                        ImageUtil.rotateAndScaleReceiptDbmFile(receipt);
                        receiptCoordinatorService.addReceipt(receipt);
                    }
                }
                // MemoryUtil is cleared for any result code, and only after the staged receipts
                // have been read.
                MemoryUtil.clearMemory();
            }
            case 3 -> {
                if (resultCode == 3) {
                    listAttendee = data.getParcelableArrayListExtra("AttendeeList");
                    initiateAttendeeView();
                }
            }
            case 4 -> {
                if (resultCode == 4) {
                    listSplit = data.getParcelableArrayListExtra("SplitList");
                    initiateSplitViewCount();
                }
            }
            case 125723 -> {
                if (resultCode == RESULT_OK) {
                    String via = data.getStringExtra("via");
                    // Each via result adds one via to the current list.
                    travel.addTravelVia(via);
                }
            }
        }
    }

    /**
     * This returns false for a null intent, for no extras or for null keys. An empty key array
     * gives true.
     */
    private boolean intentExtraContainsAllKeys(Intent intent, String[] keys) {
        if (intent == null ||
                intent.getExtras() == null ||
                keys == null) {
            return false;
        }

        for (String key : keys) {
            if (!intent.getExtras().containsKey(key)) {
                return false;
            }
        }

        return true;
    }

    //scroll attached receipt view
    private void scrollToRecentAttachment() {
        if (getIntent() != null) {
            int intExtra = getIntent().getIntExtra("starter", -1);
            // Only starter 3 scrolls to the latest attachment.
            if (intExtra == 3) {
                scrollToRecentAttachedReceipt();
            }
        }
    }

    private void scrollToRecentAttachedReceipt() {
        // The scroll is posted so it runs after the pending layout, once the new receipt views are
        // measured.
        scrollview.post(() -> scrollview.fullScroll(View.FOCUS_DOWN));
    }

    private void amountDecimalPointRestriction() {

        // accepts digits, minus sign and decimal point
        final DigitsKeyListener digitsKeyListener = DigitsKeyListener.getInstance("0123456789-.");
        /** here using digit key listener to restrict other then above text**/
        editTextAmount.setFilters(new InputFilter[]{new DigitsKeyListener(false, true) {
            // Up to 12 integer digits and 2 decimal digits are allowed.
            int beforeDecimal = 12, afterDecimal = 2;

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // finalString is the text as it would be after the edit: dest with the range from
                // dstart to dend replaced by source.
                String finalString = "";
                String spanned_text = dest.toString();
                String old_text = dest.toString();
                if (old_text == null || old_text.isEmpty()) {
                    finalString = source.toString();
                } else {
                    String part1 = "";
                    String part2 = "";
                    String inputType = source.toString();
                    if (dstart > 0) {
                        part1 = old_text.substring(0, dstart);
                    }
                    if (dend < old_text.length()) {
                        part2 = old_text.substring(dend);
                    }
                    finalString = part1 + inputType + part2;
                }
                // A lone minus sign is always accepted, so the user can start a negative amount.
                if (finalString.equals("-")) {
                    return source;
                }
                // A minus sign is refused if the text already has one or if it is not inserted at
                // position 0.
                if (source.toString().contains("-")) {
                    if (dest.toString().contains("-")) {
                        return "";
                    }

                    int p = dest.toString().indexOf("-");
                    int p2 = dest.toString().lastIndexOf("-");

                    if (p != p2) {
                        return "";
                    }
                    if (dstart > 0) {
                        return "";
                    }
                    int j = dest.toString().indexOf("-");
                    if (j > 0) {
                        return "";
                    }
                }

                // setDetailsForEditClaimItem lets exactly one filter call through unchecked and
                // then resets it. The flag is shared by all three filters, so whichever filter
                // runs first consumes it.
                if (setDetailsForEditClaimItem == 1) {
                    setDetailsForEditClaimItem = 0;
                    return finalString;
                }
                // A lone "." is replaced by "0.".
                if (finalString.equals(".")) {
                    return "0.";
                }
                if (!finalString.contains(".")) {
                    // Without a dot the length counts every character. For example, "123456789012"
                    // plus "3" gives 13 characters and the input is refused.
                    if (finalString.length() > beforeDecimal) {
                        return "";
                    }
                } else {
                    // This uses the view's current cursor, not dstart, to decide which side of the
                    // dot the edit falls on.
                    int currentCursorPosition = editTextAmount.getSelectionStart();
                    int dotPosition = 0;
                    if (!spanned_text.contains(".")) {
                        dotPosition = finalString.indexOf(".");
                    } else {
                        dotPosition = spanned_text.indexOf(".");
                    }
                    // When the edit is at or before the dot, the integer part must stay under 12
                    // digits. A "." is still accepted when the integer part is full.
                    if (currentCursorPosition <= dotPosition) {
                        String beforeDotValue = "";
                        if (spanned_text.length() - 1 >= dotPosition) {
                            beforeDotValue = spanned_text.substring(0, dotPosition);
                        } else {
                            beforeDotValue = finalString.substring(0, dotPosition);
                        }
                        if (beforeDotValue.length() < beforeDecimal) {
                            return source;
                        } else {
                            if (source.toString().equalsIgnoreCase(".")) return source;
                            return "";
                        }
                    } else {
                        String afterDotValue = finalString.substring(finalString.indexOf(".") + 1);
                        // For example, "12.34" plus "5" gives "12.345". That has 3 decimal digits,
                        // so the input is refused.
                        if (afterDotValue.length() > afterDecimal) {
                            return "";
                        } else {
                            return digitsKeyListener.filter(source, start, end, dest, dstart, dend);
                        }
                    }
                }
                return digitsKeyListener.filter(source, start, end, dest, dstart, dend);
            }
        }});
    }

    private void mileageUnitsDecimalPointRestriction() {
        editMileageunits.setFilters(new InputFilter[]{new DigitsKeyListener(false, true) {
            // Up to 5 integer digits and 2 decimal digits are allowed.
            int beforeDecimal = 5, afterDecimal = 2;

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String spanned_text = editMileageunits.getText();
                String FinalString = "";
                // A single character is checked as if appended to the current text, whatever the
                // cursor position. Longer input, such as a paste or a setText, is checked on its
                // own. For example, "12345" plus "6" gives 6 integer digits and the input is
                // refused.
                if (source.length() == 1) {
                    FinalString = editMileageunits.getText() + source.toString();
                } else {
                    FinalString = source.toString();
                }
                if (setDetailsForEditClaimItem == 1) {
                    setDetailsForEditClaimItem = 0;
                    return FinalString;
                }
                if (FinalString.equals(".")) {
                    return "0.";
                }
                if (!FinalString.contains(".")) {
                    if (FinalString.length() > beforeDecimal) {
                        return "";
                    }
                } else {
                    int currentCursorPosition = editMileageunits.getSelectionStart();
                    int dotPosition = 0;
                    if (!spanned_text.contains(".")) {
                        dotPosition = FinalString.indexOf(".");
                    } else {
                        dotPosition = spanned_text.indexOf(".");
                    }
                    if (currentCursorPosition <= dotPosition) {
                        String beforeDotValue = "";
                        if (spanned_text.length() - 1 >= dotPosition) {
                            beforeDotValue = spanned_text.substring(0, dotPosition);
                        } else {
                            beforeDotValue = FinalString.substring(0, dotPosition);
                        }
                        if (beforeDotValue.length() < beforeDecimal) {
                            return source;
                        } else {
                            if (source.toString().equalsIgnoreCase(".")) return source;
                            return "";
                        }
                    } else {
                        String afterDotValue = FinalString.substring(FinalString.indexOf(".") + 1);
                        if (afterDotValue.length() > afterDecimal) {
                            return "";
                        }
                    }

                }
                return super.filter(source, start, end, dest, dstart, dend);

            }

        }});
    }

    private void perDiemUnitDecimalPointRestriction() {
        editTextPerDiemUnits.setFilters(new InputFilter[]{new DigitsKeyListener(false, true) {
            // Up to 10 integer digits and 2 decimal digits are allowed.
            int beforeDecimal = 10, afterDecimal = 2;

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String spanned_text = editTextPerDiemUnits.getText();
                // The input is always checked as if appended to the current text, whatever its
                // length or the cursor position.
                String FinalString = editTextPerDiemUnits.getText() + source.toString();
                if (setDetailsForEditClaimItem == 1) {
                    setDetailsForEditClaimItem = 0;
                    return FinalString;
                }
                if (FinalString.equals(".")) {
                    return "0.";
                }
                if (!FinalString.contains(".")) {
                    if (FinalString.length() > beforeDecimal) {
                        return "";
                    }
                } else {
                    int currentCursorPosition = editTextPerDiemUnits.getSelectionStart();
                    int dotPosition = 0;
                    if (!spanned_text.contains(".")) {
                        dotPosition = FinalString.indexOf(".");
                    } else {
                        dotPosition = spanned_text.indexOf(".");
                    }
                    if (currentCursorPosition <= dotPosition) {
                        String beforeDotValue = "";
                        if (spanned_text.length() - 1 >= dotPosition) {
                            beforeDotValue = spanned_text.substring(0, dotPosition);
                        } else {
                            beforeDotValue = FinalString.substring(0, dotPosition);
                        }
                        if (beforeDotValue.length() < beforeDecimal) {
                            return source;
                        } else {
                            if (source.toString().equalsIgnoreCase(".")) return source;
                            return "";
                        }
                    } else {
                        String afterDotValue = FinalString.substring(FinalString.indexOf(".") + 1);
                        if (afterDotValue.length() > afterDecimal) {
                            return "";
                        }
                    }
                }
                return super.filter(source, start, end, dest, dstart, dend);
            }
        }});
    }

}
