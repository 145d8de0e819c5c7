/*
 * Holds the mileage settings and the chosen mileage rate for a claim-item edit screen, and turns a
 * typed distance into a money amount. The constructors copy the company's rate version and
 * VAT-on-mileage flag from MasterData, and the setters can override them. fetchMileageRates starts
 * an asynchronous rate lookup for mileage categories. Once a rate has been set with
 * setSelectedMileageRate, updateMileageAmount and getVatOnMileageVatableAmount multiply the
 * distance left after OffsetMileageService's deduction by that rate. Both read the selected
 * category and offset type from the activity, so they need the constructor that takes an activity.
 */
package com.tellatec.WebexpensesUI3.rewrite.service;

import android.view.View;

import com.tellatec.WebexpensesUI3.ExpClaimItemsAddEditActivity;
import com.tellatec.WebexpensesUI3.customControls.FormListRowEditText;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IMileageActivity;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.LoadAsyncMileageRate;
import com.tellatec.WebexpensesUI3.rewrite.dao.NumberHandlerDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.Category;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.MileageRateClaimItemWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.MileageRateWsm;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MileageService {

    private Integer mileageVersion;
    private boolean vatOnMileage;
    private boolean mileageEnabled;

    private List<MileageRateWsm> mileageRates;
    private MileageRateWsm selectedMileageRate;
    /**
     * Maps each category id to the text of its travel-and-mileage flag. It is loaded from
     * MasterData on first use and kept for the life of this service.
     */
    private HashMap<String,String> categoryTravelAndMileage;
    private ExpClaimItemsAddEditActivity activity;

    public MileageService(ExpClaimItemsAddEditActivity activity) {
        mileageVersion = MasterData.getCompany().getMileageRateVersion();
        vatOnMileage = MasterData.getCompany().getVatOnMileage();
        // Mileage starts enabled and is only turned off through setMileageEnabled.
        mileageEnabled = true;
        this.activity = activity;
    }

    public MileageService(){
        mileageVersion = MasterData.getCompany().getMileageRateVersion();
        vatOnMileage = MasterData.getCompany().getVatOnMileage();
        mileageEnabled = true;
    }

    public void setMileageEnabled(boolean mileageEnabled) {
        this.mileageEnabled = mileageEnabled;
    }

    public void setVatOnMileage(boolean vatOnMileage) {
        this.vatOnMileage = vatOnMileage;
    }

    public void setMileageVersion(Integer mileageVersion) {
        this.mileageVersion = mileageVersion;
    }

    public boolean isMileageEnabled() {
        return mileageEnabled;
    }

    public boolean isMileageV3() {
        return mileageVersion.equals(3);
    }
    public boolean isMileageV5() {
        return mileageVersion.equals(5);
    }

    private boolean isVatOnMileage() {
        return vatOnMileage;
    }

    public List<MileageRateWsm> getMileageRates() {
        // Returns a fresh empty list when no rates have been set, so anything added to that list
        // is not kept.
        return (mileageRates == null ? new ArrayList<MileageRateWsm>() : mileageRates);
    }

    public void setMileageRates(List<MileageRateWsm> mileageRates) {
        this.mileageRates = mileageRates;
    }


    public MileageRateWsm getSelectedMileageRate() {
        return selectedMileageRate;
    }

    public void setSelectedMileageRate(MileageRateWsm selectedMileageRate) {
        this.selectedMileageRate = selectedMileageRate;
    }

    private HashMap<String, String> getCategoryTravelAndMileage() {
        if (this.categoryTravelAndMileage == null) {
            this.categoryTravelAndMileage = MasterData.getAllCategoriesTravelAndMileageCheck();
        }
        return categoryTravelAndMileage;
    }

    /**
     * True only for a non-null id whose cached flag equals "true", ignoring case. Ids missing from
     * the map, or with any other value, do not count as mileage.
     */
    public boolean isMileageCategory(String categoryId) {
        return categoryId != null
                && getCategoryTravelAndMileage().get(categoryId) != null
                && getCategoryTravelAndMileage().get(categoryId).equalsIgnoreCase("true");
    }

    /**
     * Does nothing for non-mileage categories. The claim id and owner are filled only if the claim
     * exists in the local database. The claim item id and date are filled only if the activity
     * currently has a claim item, so without one the date is not sent either. The async task gets
     * the activity as its callback target, and nothing is returned here.
     */
    public void fetchMileageRates(String selectedCategoryId, String claimId, IMileageActivity mileageActivity, Date selectedDate){
        if(isMileageCategory(selectedCategoryId)) {
            MileageRateClaimItemWsm miClaimItemWsm = new MileageRateClaimItemWsm();
            miClaimItemWsm.setCategoryId(selectedCategoryId);
            ClaimItemDbm claimItem = mileageActivity.getClaimItem();
            ClaimDbDao claimDbDao = new ClaimDbDao();
            ClaimDbm claimDbm = claimDbDao.getAClaim(claimId);
            if(claimDbm != null){
                miClaimItemWsm.setClaimId(claimDbm.getClaimId());
                miClaimItemWsm.setClaimOwnerId(claimDbm.getOwnerId());
            }
            if(claimItem != null) {
                miClaimItemWsm.setClaimItemId(claimItem.getClaimItemId());
                miClaimItemWsm.setDate(selectedDate);
            }
            LoadAsyncMileageRate mileageRateCall = new LoadAsyncMileageRate(mileageActivity, miClaimItemWsm);
            mileageRateCall.execute();
        }
    }


    /**
     * Skips everything, including the offset-layout visibility update at the end, when the
     * category is not mileage, the item is private, or the activity is still loading.
     */
    public void updateMileageAmount(FormListRowEditText formListMileage,
                                    String txtMileage,
                                    String categoryId,
                                    boolean markedAsPrivate,
                                    boolean negateMileage) {

        if (!isMileageCategory(categoryId) || markedAsPrivate || activity.isLoading())
        {
            return;
        }

        String txtMiUiAmount= "";
        String formListMiUiString = "";
        Category category = activity.getSelectedCategory();
        boolean shouldShowControlsEditable = OffsetMileageService.shouldShowControlsEditable(category);

        boolean needToChange = false;
        // An amount is computed only when a rate with a UI rate is selected and text was given.
        // Otherwise the field is left as it is.
        if(selectedMileageRate != null
                && selectedMileageRate.getUiRate() != null
                && !(txtMileage == null)){

            Double mileageUnits = NumberHandlerDao.safeMoneyStringToDouble(txtMileage, 0.0);
            // For example, 25 units typed with an offset of 5 on a single trip leave 20 units. At
            // a UI rate of 0.45 that gives 9.00, or -9.00 when negateMileage is set.
            mileageUnits = OffsetMileageService.getMileageUnitsAfterOffsetEditable(category, mileageUnits, activity.getOffsetMileageType());
            Double miUiAmount = mileageUnits * selectedMileageRate.getUiRate();
            // Miles do not have negative, so when it is a negative mileage, just convert
            // all to negative here
            if(negateMileage){
                miUiAmount = -miUiAmount;
            }

            // The existing field value and the new amount are both rounded half-up to two places
            // before comparing, so 9 and 9.00 match and the field is not rewritten.
            formListMiUiString = NumberHandlerDao.roundHalfUpToTwoDecimalPlaces(NumberHandlerDao.safeMoneyStringToDouble(formListMileage.getText(), 0.0));
            txtMiUiAmount = NumberHandlerDao.roundHalfUpToTwoDecimalPlaces(miUiAmount);
            activity.setTotalUnitsAfterMileageOffset(NumberHandlerDao.roundHalfUpToTwoDecimalPlaces(mileageUnits));

            // A blank field is always filled, even when its parsed default of zero equals the new
            // amount.
            if(!txtMiUiAmount.equals(formListMiUiString) || formListMileage.getText().trim().isEmpty()){

                needToChange = true;

            }
            else {
                txtMiUiAmount = "";
            }

        }

        if(needToChange) {

            formListMileage.setText(txtMiUiAmount);
            // The VAT amount is set from the same rounded string as the field.
            activity.setVatAmount(txtMiUiAmount);

        }

        activity.getLayoutOffsetMileage().setVisibility(shouldShowControlsEditable ? View.VISIBLE : View.GONE);

    }

    /**
     * Returns the distance after offset times the vatable UI rate when VAT on mileage is on, the
     * category is mileage, a vatable rate is selected and the text is not blank. In every other
     * case the passed amount comes back unchanged. For example, 20 units with no offset at a
     * vatable rate of 0.10 give 2.0. Unlike updateMileageAmount, this result is neither rounded
     * nor negated.
     */
    public Double getVatOnMileageVatableAmount(double amount, String selectedCategoryId, String txtMileage) {

        if (isVatOnMileage() && isMileageCategory(selectedCategoryId)){
            if (selectedMileageRate != null && selectedMileageRate.getUiRateVatable() != null &&
                    txtMileage != null && !txtMileage.trim().equalsIgnoreCase("")) {

                Double mileageUnits = NumberHandlerDao.safeMoneyStringToDouble(txtMileage, 0.0);
                Category category = activity.getSelectedCategory();
                Double mileageUnitsAfterOffsetEditable = OffsetMileageService.getMileageUnitsAfterOffsetEditable(category, mileageUnits, activity.getOffsetMileageType());
                return mileageUnitsAfterOffsetEditable * selectedMileageRate.getUiRateVatable();

            }
        }
        return amount;
    }
}
