package com.tellatec.WebexpensesUI3;
import android.content.Context;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;
import com.tellatec.WebexpensesUI3.claimantJourney.RoutePathEnum;
import com.tellatec.WebexpensesUI3.customControls.FormListRowCategory;
import com.tellatec.WebexpensesUI3.customControls.FormListRowEditText;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IAsyncContextProvider;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IMileageActivity;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IPerDiemActivity;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.LoadAsyncOfClaimEditFetcher;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.MileageDistanceDelegate;
import com.tellatec.WebexpensesUI3.rewrite.Interfaces.IClaimItemIdActivity;
import com.tellatec.WebexpensesUI3.rewrite.ManipulateDataInWeb.ClaimItemSdiwDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.CategoryDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.ClaimDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.CompanySettingsDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.NumberHandlerDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.SplitDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.enumidentifier.CategoryDaoEi;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.AttendeeDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimItemDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.AttendeeDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.Category;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.parcelableModels.SplitPm;
import com.tellatec.WebexpensesUI3.rewrite.service.ClaimItemReceiptCoordinatorService;
import com.tellatec.WebexpensesUI3.rewrite.service.ClaimItemStateService;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.service.MileageService;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.util.CrudOperation;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ExpClaimItemsAddEditActivity extends BaseActivity implements IMileageActivity, MileageDistanceDelegate, IPerDiemActivity, IClaimItemIdActivity {

    private FormListRowCategory spinnerCategory;
    private FormListRowEditText editTextFxRate;
    private FormListRowEditText editTextAmount;
    private String strDefaultAmount;
    private FormListRowEditText editDescription;
    private FormListRowEditText editExtraDetail;
    private String spendLimitExceededCannotSave;
    private String enterAmountMessage;
    private String extraDetailMessage;
    private MileageService mileage;
    private FormListRowEditText editSpendUnits;
    private ClaimDbm objClaimDbmHolderClaimantJourney;
    private List<AttendeeDbm> listAttendee;
    private List<SplitPm> listSplit;
    private long longClaimItemInsertedId;
    private boolean isSaveToReceipts;
    private boolean isFromDashboardClaimItem;
    private ClaimItemStateService instanceState;

    private ClaimItemReceiptCoordinatorService<ExpClaimItemsAddEditActivity> receiptCoordinatorService;
    /**
     * The dialog cannot be cancelled, so the only way out is OK, which puts focus and the soft
     * keyboard on the amount field.
     */
    public void displayAlertForAmount(){
        AlertDialog.Builder builder = AlertDialogUtil.build(ExpClaimItemsAddEditActivity.this);
        builder.setCancelable(false);
        builder.setMessage(enterAmountMessage);
        builder.setPositiveButton("OK", (arg0, arg1) -> {
            editTextAmount.requestTextFocus();
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editTextAmount, InputMethodManager.SHOW_IMPLICIT);
        });
        builder.show();
    }

    /**
     * The dialog cannot be cancelled, so the only way out is OK, which puts focus and the soft
     * keyboard on the extra detail field.
     */
    public void displayAlertForExtraDetail(){
        AlertDialog.Builder builder = AlertDialogUtil.build(ExpClaimItemsAddEditActivity.this);
        builder.setCancelable(false);
        builder.setMessage(extraDetailMessage);
        builder.setPositiveButton("OK", (arg0, arg1) -> {
            editExtraDetail.requestFocus();
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editExtraDetail, InputMethodManager.SHOW_IMPLICIT);
        });
        builder.show();
    }


    private boolean isBlockCategoryExceedLimit() {

        CompanySettingsDao companySettingsDao = new CompanySettingsDao();

        return companySettingsDao.isCompanyBlockCategoryExceedLimitEnabled();
    }



    public boolean isSpendLimitExceeded(){
        String categoryPk = getSelectedCategoryId();
        boolean isSpendLimitPerUnit = getSpendLimitPerUnitCategorySettings(categoryPk);
        return isSpendLimitExceeded(categoryPk, isSpendLimitPerUnit);
    }

    /**
     * Returns null when nothing is selected or the ID cannot be read. Spend limit checks then
     * treat the item as having no category and never report a limit.
     */
    @Override
    public String getSelectedCategoryId() {
        String id = null;
        try{
            if(spinnerCategory.getSelectedItem() != null){
                id = ((Category) spinnerCategory.getSelectedItem()).getId().toString();
            }
        } catch (Exception ex){
            ErrorLogger.log(ex, "Claim items add / edit get selected category ID error");
        }
        return id;
    }

    public Category getSelectedCategory() {
        return (spinnerCategory.getSelectedItem() != null)? ((Category) spinnerCategory.getSelectedItem()): null;
    }

    /**
     * Converts the entered amount to the base currency before comparing it with the category
     * limit. For example, an amount of 120 at an FX rate of 1.2 gives 100. With a per-unit limit
     * of 30 and 3 units, the limit becomes 90, so the limit is exceeded. An unparseable amount
     * counts as 0 and an unparseable rate as 1.
     */
    private boolean isSpendLimitExceeded(String categoryPk, boolean isSpendLimitPerUnit) {
        boolean isSpendLimitExceed = false;
        if(categoryPk != null && editTextAmount.getText() != null && editTextFxRate.getText() != null){
            String amount = editTextAmount.getText().trim();
            String fxRate = editTextFxRate.getText().trim();
            if(amount.length() > 0 && fxRate.length() > 0) {
                double amountDbl = NumberHandlerDao.safeMoneyStringToDouble(amount, 0.0);
                double fxRateDbl = NumberHandlerDao.safeMoneyStringToDouble(fxRate, 1.0);
                double amountToCompareDbl = amountDbl / fxRateDbl;
                double spendLimitDbl = getSpendLimitAmount(categoryPk);
                if(isSpendLimitPerUnit) {
                    String units = editSpendUnits.getText().trim();
                    double unitsDbl = NumberHandlerDao.safeMoneyStringToDouble(units, 0.0);
                    // Zero or unparseable units leave the limit at its single-unit value instead
                    // of reducing it to 0.
                    if(unitsDbl != 0.0) {
                        spendLimitDbl = spendLimitDbl * unitsDbl;
                    }
                }
                // A limit of 0 or less, including a category with no stored limit, never counts as
                // exceeded.
                isSpendLimitExceed = spendLimitDbl > 0.0 && amountToCompareDbl > spendLimitDbl;
                // Spend limits do not apply to corporate card items
                if(isCorporateCardChecked()){
                    isSpendLimitExceed = false;
                }
            }
        }
        return isSpendLimitExceed;
    }

    /**
     * A missing category or a missing stored limit becomes 0.0, which means no limit applies.
     */
    private Double getSpendLimitAmount(String categoryPk) {
        Double spendLimit = null;
        if(categoryPk != null){
            CategoryDao categoryDao = new CategoryDao();
            spendLimit = categoryDao.getSpendLimitAmountByCategoryId(categoryPk, false);
        }
        if(spendLimit == null){
            spendLimit = 0.0;
        }
        return spendLimit;
    }

    /**
     * Without a category this is always false, so the limit is never multiplied by units.
     */
    private boolean getSpendLimitPerUnitCategorySettings(String categoryPk) {
        boolean isSpendLimitPerUnit = false;
        if(categoryPk != null){
            CategoryDao categoryDao = new CategoryDao();
            CategoryDaoEi eiCategoryDao = new CategoryDaoEi();
            Boolean bool = categoryDao.getBoolCategoryHeader(categoryPk, eiCategoryDao.getSpendLimitPerUnit(), false);
            isSpendLimitPerUnit = bool;
        }
        return isSpendLimitPerUnit;
    }


    public void displayAlertDialog(String message){
        AlertDialog.Builder builder = AlertDialogUtil.build(ExpClaimItemsAddEditActivity.this);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton("OK", (arg0, arg1) -> {
        });
        builder.show();
    }

    /**
     * A null message shows nothing and saves nothing. OK still refuses to save when the company
     * blocks categories that exceed their limit. Otherwise OK takes the normal save path: a
     * claimant journey without an attached claim fetches the claim header first, a non-SIP save
     * that is not to receipts saves the claim item, and everything else is saved as a receipt
     * item. Cancel returns focus and the keyboard to the description field.
     */
    public void displaySpendLimitAlertOkOrCancel(String message) {
        if(message != null) {
            AlertDialog.Builder builder = AlertDialogUtil.build(ExpClaimItemsAddEditActivity.this);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton("OK", (arg0, arg1) -> {
                if (isBlockCategoryExceedLimit()) {
                    AlertDialogUtil.showDialog(this, spendLimitExceededCannotSave, null);
                } else {
                    if (instanceState.isClaimantJourney() && !isSaveToReceipts && !instanceState.isClaimAttached()) {
                        getClaimHeaderDetailsForClaimItem();
                    } else if (!instanceState.isSip() && !isSaveToReceipts) {
                        saveClaimItem();
                    } else {
                        //Save to receipt
                        saveReceiptItem();
                    }
                }
            });
            builder.setNegativeButton("Cancel", (arg0, arg1) -> {
                editDescription.requestTextFocus();
                InputMethodManager systemService = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (systemService != null) {
                    systemService.showSoftInput(editDescription.getTextControl(), InputMethodManager.SHOW_IMPLICIT);
                }
            });
            // A failure to show the dialog is logged instead of propagating.
            try{
                builder.show();
            } catch (Exception ex){
                ErrorLogger.log(ex, "Claim items add / edit spend limit show alert dialog box error");
            }
        }
    }

    /**
     * On edit, the old claim item is deleted and a fresh row is inserted, so the item gets a new
     * local pk. Attendees, splits and receipts are re-linked to that new pk. The selected item pk
     * is only switched to the new ID after all of them are saved and just before the web upload.
     */
    private void saveClaimItem() {
        if(instanceState.hasSelectedClaimItemPk()){
            updateClaimAmount();
            deleteClaimItem();
            // reset limit exceed
            resetClaimLimitExceed(instanceState.getSelectedClaimPk(), "1");
            if(instanceState.hasClaimItemDbm()) {
                if (instanceState.getClaimItemDbmInEdit().getReceipts() != null
                        && instanceState.getClaimItemDbmInEdit().getReceipts().equalsIgnoreCase("1")) {
                    updateReceipts();
                }
            }
        }
        try {
            ClaimItemDbm objClaimItemDbm = getClaimItem();
            if(objClaimItemDbm != null) {
                // Mileage items always store an FX rate of 1.00, whatever the rate field holds.
                if(editTextFxRate.getText() != null && editTextFxRate.getText().trim().length() > 0 && !isMileageCategory()) {
                    objClaimItemDbm.setFxRate(editTextFxRate.getText().trim());
                    Double fxRateDbl = NumberHandlerDao.safeMoneyStringToDouble(editTextFxRate.getText().trim(), null);
                    calculateAndStoreClaimAmount(fxRateDbl);
                } else {
                    objClaimItemDbm.setFxRate("1.00");
                    // With no rate and no default amount, no claim amount is recalculated.
                    if(strDefaultAmount != null && strDefaultAmount.trim().length() > 0) {
                        calculateAndStoreClaimAmount(1.0);
                    }
                }
                objClaimItemDbm.setFirstReceiptAdded(receiptCoordinatorService.hasReceipts());
                objClaimItemDbm.setBingMileageUnits(bingMapsMileageUnits == null? null: String.valueOf(bingMapsMileageUnits));
                ClaimItemDbDao objClaimItemDbDaoForInsert = new ClaimItemDbDao();
                // Every later step uses this ID to link child rows, so it has to be assigned
                // before them.
                longClaimItemInsertedId = objClaimItemDbDaoForInsert.manipulateClaimItem(objClaimItemDbm, null, CrudOperation.CREATE);
                Log.d("Claim Item Edit", "Claim Item pk " + longClaimItemInsertedId);
                //update claim
               updateClaim();
                CompanySettingsDao companySettingsDao = new CompanySettingsDao();
                // Receipts are attached here only when the company keeps receipts at claim item
                // level.
                if(companySettingsDao.isCompanyReceiptAttachmentAtClaimItemLevel() && receiptCoordinatorService.hasReceipts()){
                    saveClaimItemReceipts();
                }
                if(companySettingsDao.isCompanyReceiptAttachmentAtClaimItemLevel() && instanceState.hasClaimItemDbm()) {
                    updateAmazonReceipts();
                }
                // FOR ATTENDEES
                saveAttendees();
                // FOR SPLIT
                handleSplit(objClaimItemDbm, listSplit);
                instanceState.setSelectedClaimItemPk(String.valueOf(longClaimItemInsertedId));
                saveClaimItemInWeb(objClaimItemDbm);
            }
        } catch (Exception e) {
            // A failure at any step is only logged. Steps already written to the local database
            // are not rolled back, and the web upload is skipped.
            ErrorLogger.log(e, "Claim items add / edit save claim item error");
        }
    }

    private void handleSplit(ClaimItemDbm claimItem, List<SplitPm> splitPms) {
        SplitDao splitDao = new SplitDao();
        listSplit = splitDao.getArrListOfSplitPmAfterSplitCalculationByPercentage(claimItem, splitPms);
        updateFirstSplitWithCorrectedAmount(claimItem);
        saveSplit(claimItem);
    }


    /**
     * Splitting by percentage rounds each split's VAT separately, so the total can drift from the
     * item's VAT. The whole difference goes onto the first split. For example, an item VAT of
     * 10.00 split three ways at 3.33 each sums to 9.99, so the first split becomes 3.34. This only
     * runs when the company setting for updating the first split's VAT is on.
     */
    private void updateFirstSplitWithCorrectedAmount(ClaimItemDbm claimItem) {
        if(listSplit != null && listSplit.size() > 0 && claimItem != null && MasterData.getCompany().getUpdateFirstSplitItemVat()) {
            Double sumSplitVat = 0.0;
            for(SplitPm split : listSplit){
                if(split != null) {
                    Double vat = NumberHandlerDao.safeMoneyStringToDouble(split.getVat(), 0.0);
                    sumSplitVat += vat;
                }
            }
            // Check: if sumSplitVat is different with claim item vat
            Double claimItemVat = NumberHandlerDao.safeMoneyStringToDouble(claimItem.getVatAmount(), 0.0);
            // The comparison is exact, so any nonzero difference, however small, is moved onto the
            // first split.
            if(!sumSplitVat.equals(claimItemVat)) {
                // get first split
                SplitPm splitPm = listSplit.get(0);
                Double splitPmVat = NumberHandlerDao.safeMoneyStringToDouble(splitPm.getVat(), 0.0);
                Double adjustedVat = (claimItemVat - sumSplitVat) + splitPmVat;
                splitPm.setVat(NumberHandlerDao.roundToTwoDigits(adjustedVat));
                listSplit.set(0, splitPm);
            }
        }
    }

    /**
     * Stale splits are removed first. Each remaining split is then written as a child of the newly
     * inserted claim item: rows with an existing row ID are updated and the others are created.
     * The VAT rate always comes from the parent item, not from the split.
     */
    private void saveSplit(ClaimItemDbm claimItem) {
        updateSplitClaimItems();
        if(listSplit != null && listSplit.size() > 0) {
            ClaimItemDbDao dbDao = new ClaimItemDbDao();
            String claimItemPk = String.valueOf(longClaimItemInsertedId);
            for(SplitPm split : listSplit) {
                if(split != null) {
                    ClaimItemDbm splitClaimItem = new ClaimItemDbm();
                    splitClaimItem.setParentClaimItemPk(claimItemPk);
                    splitClaimItem.setType("1");
                    splitClaimItem.setSplit("0");
                    if(split.getAmount() != null){
                        splitClaimItem.setAmount(split.getAmount());
                    }
                    if(split.getVat() != null){
                        splitClaimItem.setVatAmount(split.getVat());
                    }
                    if(split.getDescription() != null){
                        splitClaimItem.setDescription(split.getDescription());
                    }
                    if(split.getAdditionalDescription() != null){
                        splitClaimItem.setAdditionalDescription(split.getAdditionalDescription());
                    }
                    if(split.getCategoryId() != null){
                        splitClaimItem.setCategoryId(split.getCategoryId());
                    }
                    if(split.getClientId() != null){
                        splitClaimItem.setClientId(split.getClientId());
                    }
                    if(split.getSubclientId() != null){
                        splitClaimItem.setSubclientId(split.getSubclientId());
                    }
                    if(split.getVendorId() != null){
                        splitClaimItem.setVendorId(split.getVendorId());
                    }
                    if(split.getSubVendorId() != null){
                        splitClaimItem.setSubVendorId(split.getSubVendorId());
                    }
                    if(split.getSplitItemNumber() != null){
                        splitClaimItem.setSplitItemNumber(split.getSplitItemNumber());
                    }
                    if(split.getParentClaimItemId() != null){
                        splitClaimItem.setParentClaimItemId(split.getParentClaimItemId());
                    }
                    if(claimItem != null && claimItem.getVatRateId() != null) {
                        splitClaimItem.setVatRateId(claimItem.getVatRateId());
                    }
                    splitClaimItem.setInvalidClient(split.isInvalidClient());
                    if(split.getRowId() != null) {
                        dbDao.manipulateClaimItem(splitClaimItem, split.getRowId(), CrudOperation.UPDATE);
                    } else {
                        dbDao.manipulateClaimItem(splitClaimItem, null, CrudOperation.CREATE);
                    }
                }
            }
        }
    }

    /**
     * Each attendee is re-pointed at the newly inserted claim item pk, because on edit the old
     * item is deleted and a new one is created. Rows with an existing row ID are updated and the
     * others are created.
     */
    private void saveAttendees() {
        updateAttendees();
        if(listAttendee != null && listAttendee.size() > 0) {
            String claimItemPk = String.valueOf(longClaimItemInsertedId);
            for(AttendeeDbm attendee : listAttendee) {
                if(attendee != null) {
                    attendee.setClaimItemPk(claimItemPk);
                    attendee.setType("1");
                    if(attendee.getRowId() != null) {
                        attendeeDbDao.manipulateAttendee(attendee, attendee.getRowId(), CrudOperation.UPDATE);
                    } else {
                        attendeeDbDao.manipulateAttendee(attendee, null, CrudOperation.CREATE);
                    }
                }
            }
        }
    }

    private final AttendeeDbDao attendeeDbDao;

    /**
     * Reconciles the stored attendees against the edited list. Rows the user removed are
     * soft-deleted with a deletion flag if they already have a server attendee ID. Rows without an
     * ID are deleted outright. This needs longClaimItemInsertedId to be set already, so it must
     * run after the claim item insert.
     */
    private void updateAttendees() {
        if(instanceState.hasSelectedClaimItemPk()){
            ArrayList<AttendeeDbm> attendees = getAttendeeFromDb();
            if(attendees != null && attendees.size() > 0){
                String claimItemPk = String.valueOf(longClaimItemInsertedId);
                for(AttendeeDbm attendee : attendees) {
                    if (attendee != null && attendee.getRowId() != null) {
                        if (!isAttendeeExistAfterEdit(attendee.getRowId())) {
                            if(attendee.getAttendeeId() != null){
                                AttendeeDbm delAttendee = new AttendeeDbm();
                                delAttendee.setClaimItemPk(claimItemPk);
                                delAttendee.setDeletion("1");
                                attendeeDbDao.manipulateAttendee(delAttendee, attendee.getRowId(), CrudOperation.UPDATE);
                            } else {
                                attendeeDbDao.pickCRUDAction(null, attendee.getRowId(), CrudOperation.DELETE, null, null);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Does the same reconciliation as updateAttendees, but for split child items, keyed by row ID
     * against listSplit.
     */
    private void updateSplitClaimItems() {
        if(instanceState.hasSelectedClaimItemPk()){
            List<ClaimItemDbm> listSpiltClaimItem = getSplitFromDb();
            if(listSpiltClaimItem != null && listSpiltClaimItem.size() > 0){
                String claimItemPk = String.valueOf(longClaimItemInsertedId);
                ClaimItemDbDao dao = new ClaimItemDbDao();
                for(ClaimItemDbm spiltClaimItem : listSpiltClaimItem) {
                    if (spiltClaimItem != null && spiltClaimItem.getRowId() != null) {
                        if (!isSplitClaimItemExistAfterEdit(spiltClaimItem.getRowId())) {
                            if(spiltClaimItem.getClaimItemId() != null){
                                ClaimItemDbm delClaimItem = new ClaimItemDbm();
                                delClaimItem.setParentClaimItemPk(claimItemPk);
                                delClaimItem.setDeletion("1");
                                dao.manipulateClaimItem(delClaimItem, spiltClaimItem.getRowId(), CrudOperation.UPDATE);
                            } else {
                                dao.pickCRUDAction(null, spiltClaimItem.getRowId(), CrudOperation.DELETE);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Row IDs are compared case-insensitively, and null entries in the list are skipped.
     */
    private boolean isAttendeeExistAfterEdit(String attendeePk) {
        if(attendeePk != null && listAttendee != null && listAttendee.size() > 0){
            Iterator<AttendeeDbm> iterator = listAttendee.iterator();
            while(iterator.hasNext()){
                AttendeeDbm attendee = iterator.next();
                if(attendee != null && attendee.getRowId() != null && attendee.getRowId().equalsIgnoreCase(attendeePk)){
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Row IDs are compared case-insensitively, and null entries in the list are skipped.
     */
    private boolean isSplitClaimItemExistAfterEdit(String splitClaimItemPk) {
        if(splitClaimItemPk != null && listSplit != null && listSplit.size() > 0){
            Iterator<SplitPm> iterator = listSplit.iterator();
            while(iterator.hasNext()){
                SplitPm spiltClaimItem = iterator.next();
                if(spiltClaimItem != null && spiltClaimItem.getRowId() != null && spiltClaimItem.getRowId().equalsIgnoreCase(splitClaimItemPk)){
                    return true;
                }
            }
        }
        return false;
    }

    private boolean requireClaimRefreshAfterSave() {
        // Decides whether the claim has to be fetched again from the web after saving.
        return isPrivateMileage() ||
                (mileage.isMileageV5() && mileage.isMileageCategory(getSelectedCategoryId())) ||
                !instanceState.hasSelectedClaimItemPk() ||
                receiptCoordinatorService.hasReceipts();
    }

    /**
     * Returns null when no refresh is needed, when the claim is not a web claim, or when the claim
     * is not in the local database.
     */
    private LoadAsyncOfClaimEditFetcher getRefreshClaimFetcher() {
        if (requireClaimRefreshAfterSave()) {
            ClaimDao claimDao = new ClaimDao();
            if (claimDao.isWebClaim(instanceState.getSelectedClaimPk())) {
                ClaimDbm objClaimDbm = claimDao.getAClaimFromLocalDb(instanceState.getSelectedClaimPk());
                if (objClaimDbm != null) {
                    return new LoadAsyncOfClaimEditFetcher(
                            objClaimDbm,
                            (IAsyncContextProvider) this::getApplicationContext,
                            "1",
                            instanceState.isClaimantJourney(),
                            false,
                            false,
                            RoutePathEnum.NOT_SET);
                }
            }
        }
        return null;
    }

    /**
     * Offline, the item stays saved locally only and the screen closes straight away. Online, the
     * upload runs asynchronously. The claimant journey flag passed to the upload is true only when
     * no claim record is held.
     */
    public void saveClaimItemInWeb(ClaimItemDbm objClaimItemDbm) {
        if(BaseActivity.checkInternetConnection()) {
            ClaimItemSdiwDao dao = new ClaimItemSdiwDao(
                    instanceState.getSelectedClaimPk(),
                    instanceState.getSelectedClaimItemPk(),
                    objClaimItemDbm,
                    String.valueOf(longClaimItemInsertedId),
                    instanceState.isClaimantJourney() && !instanceState.hasClaimDbm()
            );
            ClaimItemSdiwDao.LoadAsyncOfClaimItemSdiwDao load = dao.new LoadAsyncOfClaimItemSdiwDao(
                this,
                getRefreshClaimFetcher(), isFromDashboardClaimItem);
            load.execute();
            // This fetch runs alongside the upload started above, not after it.
            if (instanceState.isClaimantJourney() && !instanceState.isClaimAttached()) {
                // Fetch the updated claim for the claimant journey
                new LoadAsyncOfClaimEditFetcher(
                        objClaimDbmHolderClaimantJourney,
                        (IAsyncContextProvider) this::getApplicationContext,
                        "1",
                        instanceState.isClaimantJourney(),
                        false,
                        false,
                        RoutePathEnum.NOT_SET).execute();
            }
        } else {
            finish();
        }
    }


    private Double bingMapsMileageUnits;

}
