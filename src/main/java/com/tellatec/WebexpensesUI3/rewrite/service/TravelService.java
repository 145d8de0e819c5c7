package com.tellatec.WebexpensesUI3.rewrite.service;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.tellatec.WebexpensesUI3.BaseActivity;
import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.SubApp;
import com.tellatec.WebexpensesUI3.customListAdapter.ViaListAdapter;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.LoadAsyncMileageDistance;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.MileageDistanceDelegate;
import com.tellatec.WebexpensesUI3.rewrite.cache.MasterDataSecondaryCache;
import com.tellatec.WebexpensesUI3.rewrite.dao.NumberHandlerDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.MileageDistance;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.util.ConversionUtil;
import com.tellatec.WebexpensesUI3.util.ListUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Keeps the travel fields of a claim item form in step with a MileageDistance: the via list, the
 * stored distance, and the flags copied to and from ClaimItemDbm. All view access goes through the
 * delegate given to the constructor.
 */
public class TravelService {
   private ViaListAdapter adapterTravelVia;
   private MileageDistanceDelegate activity;
   private MileageDistance currentMileageDistance; //The distance saved in the database.
   private ListView viaListView;
   private List<String> travelViaList = new ArrayList<>();
   private boolean distanceChanged = false;
   private boolean distanceCheckFailed = false;
   private boolean travelCategorySelected = false;
   /**
    * While true, beginDistanceCalculation returns null at once. Set by beginUpdate and cleared by
    * endUpdate.
    */
   private boolean isUpdating = false;

   /**
    * Setup the travel service for the given activity.
    */
   public TravelService(MileageDistanceDelegate activity) {
      setActivity(activity);
   }

   public ViaListAdapter getAdapterTravelVia() {
      return adapterTravelVia;
   }

   public void setAdapterTravelVia(ViaListAdapter adapterTravelVia) {
      this.adapterTravelVia = adapterTravelVia;
   }

   public List<String> getTravelViaList() {
      return travelViaList;
   }

   public ListView getViaListView() {
      return viaListView;
   }

   public void setViaListView(ListView viaListView) {
      this.viaListView = viaListView;
      // Shows or hides the via wrapper straight away, so a list set before any vias exist starts
      // hidden.
      setViaListAppearance();
   }

   public void setTravelViaList(List<String> travelViaList) {
      this.travelViaList = travelViaList;
   }

   public MileageDistance getCurrentMileageDistance() {
      return currentMileageDistance;
   }

   public void setCurrentMileageDistance(MileageDistance currentMileageDistance) {
      this.currentMileageDistance = currentMileageDistance;
   }

   //Activity in this service, is the activity we are currently running the service from.
   private MileageDistanceDelegate getActivity() {
      return activity;
   }

   private void setActivity(MileageDistanceDelegate activity) {
      this.activity = activity;
   }

   public boolean isDistanceChanged() {
      return distanceChanged;
   }
   public void setDistanceChanged(boolean distanceChanged) {
      this.distanceChanged = distanceChanged;
   }
   public boolean isDistanceCheckFailed() {
      return distanceCheckFailed;
   }
   public void setDistanceCheckFailed(boolean distanceCheckFailed) {
      this.distanceCheckFailed = distanceCheckFailed;
   }
   public boolean isTravelCategorySelected() {
      return travelCategorySelected;
   }
   public void setTravelCategorySelected(boolean travelCategorySelected) {
      this.travelCategorySelected = travelCategorySelected;
   }

   /**
    * According to the current state, check to see if we have fetched the distance or should fetch it again, or
    * should do neither.
    *
    * @return The mileage distance we should display
    */
   public MileageDistance beginDistanceCalculation() {
      // Guards run in turn, and each returns null, meaning nothing to display. Only the two
      // empty-input cases also reset the shown units to zero.
      if (isUpdating) {
         return null;
      }
      //If the travel category isn't selected then we don't really need to check
      //If the activity is loading then we do not need to perform this process
      if (!isTravelCategorySelected() || getActivity().isLoading()) {
         return null;
      }

      if (!BaseActivity.checkInternetConnection()) {
         return null;
      }

      //Also we exit if travel isn't supported
      if (!getActivity().isMileageCategory() || !MasterDataSecondaryCache.isDistanceVerification()) {
         return null ;
      }

      //Check if the Travel from and to has been entered
      if (getActivity().getEditTravelFrom() == null || getActivity().getEditTravelTo() == null ||
            getActivity().getEditTravelFrom().length() == 0 || getActivity().getEditTravelTo().length() == 0) {
         //Update the mileage on the view to 0.0
         updateMileageOnView(0.0);
         return null ;
      }

      //Check if we have a 'current' mileage distance object. Required to do anything
      if (getCurrentMileageDistance() == null)
      {
         //Update the mileage on the view to 0.0
         updateMileageOnView(0.0);
         return null ;
      }

      // Built from the units currently typed, so a figure the user edited takes part in the equals
      // comparison below.
      MileageDistance currentMileageDistanceFromView =
            getMileageDistanceFromView(getActivity().getEditTextMileageUnits().getText().toString());
      MileageDistance newMileageDistance = currentMileageDistanceFromView;
      //If the view has changed, re-fetch the distance information.
      if (isMileageCriteriaChanged(currentMileageDistanceFromView)) {
         try {
            // get() blocks this thread until the task finishes, so the caller receives the fetched
            // result directly. On either exception the distance built from the view is returned
            // unchanged.
            newMileageDistance = new LoadAsyncMileageDistance(activity).execute(
                  currentMileageDistanceFromView).get();
         } catch (ExecutionException e) {
            ErrorLogger.log(e, "Travel Service beginDistanceCalculation");
         } catch (InterruptedException e) {
            ErrorLogger.log(e, "Travel Service beginDistanceCalculation");
         }
      }
      return newMileageDistance;
   }

   /**
    * Compares the typed units with the stored units, counting unparsable text as 0.0. Does nothing
    * when no distance is stored.
    */
   public void updateUnitsDistanceChanged() {
      Double mileageUnits =
            NumberHandlerDao.safeMoneyStringToDouble(getActivity().getEditTextMileageUnits().getText().toString(), 0.0);

      if (getCurrentMileageDistance() != null) {
         setDistanceChanged(!mileageUnits.equals(getCurrentMileageDistance().getNumberofMileageUnits()));
      }
   }

   /**
    * Get a mileage distance object from the values currently entered into the view
    *
    * @param amount amount to be set on the mileage distance.
    * @return a Mileage distance object representing form criteria
    */
   public MileageDistance getMileageDistanceFromView(String amount) {
      MileageDistance mileageDistance = new MileageDistance();

      mileageDistance.setTravelFrom(getActivity().getEditTravelFrom().getText());
      mileageDistance.setTravelTo(getActivity().getEditTravelTo().getText());
      //copy the list so later changes to the via list don't affect this object
      mileageDistance.setTravelVia(new ArrayList<>(travelViaList));
      mileageDistance.setClaimId(ConversionUtil.toLong(getActivity().getInstanceState().getClaimDbm().getClaimId()));
      // Text that cannot be parsed gives 0.0 units.
      mileageDistance.setNumberofMileageUnits(NumberHandlerDao.safeMoneyStringToDouble(amount, 0.0));

      return mileageDistance;
   }

   /**
    * Return true of the MileageDistance parameter is not equal to the stored currentMileageDistance object
    * @param newMileageDistance the new mileage distance
    * @return true if the two distances are different, false if they are the same.
    */
   private boolean isMileageCriteriaChanged(MileageDistance newMileageDistance) {
      return !getCurrentMileageDistance().equals(newMileageDistance);
   }

   public void updateMileageOnView(Double value)
   {
      getActivity().getLocale();

      // The same rounded string is both shown and passed on, so the amount and CO2 figures derive
      // from exactly what the user sees.
      String roundedAmount = NumberHandlerDao.roundToTwoDigits(value);
      getActivity().getEditTextMileageUnits().setText(roundedAmount);
      getActivity().getMileageService().updateMileageAmount(getActivity().getEditTextAmount(), roundedAmount,
            getActivity().getSelectedCategoryId(), getActivity().isCreditCardSource(),
            getActivity().isNegativeCategory());

      // The CO2 service may be absent.
      if (getActivity().getCo2Service() != null) {
         getActivity().getCo2Service().handleMileageUnitsChange();
      }
   }

   public boolean getIsReturnJourney() {
      // False when the screen has no return checkbox.
      return getActivity().getCheckBoxTravelReturn() != null && getActivity().getCheckBoxTravelReturn().isChecked();
   }

   public void updateCurrentMileageDistance(String travelFrom, String travelTo, List<String> travelVia, Long claimId, Double numberOfMileageUnits) {
      // Does nothing until a stored distance exists; copyClaimItemToTravelData creates one.
      if (getCurrentMileageDistance() == null) {
         return;
      }

      getCurrentMileageDistance().setTravelFrom(travelFrom);
      getCurrentMileageDistance().setTravelTo(travelTo);
      getCurrentMileageDistance().setTravelVia(travelVia);
      getCurrentMileageDistance().setClaimId(claimId);
      getCurrentMileageDistance().setNumberofMileageUnits(numberOfMileageUnits);
   }

   public void addTravelVia(String viaLocation){
      travelViaList.add(viaLocation);
      travelViaUpdated();
   }

   public void addTravelVias(String[] viaLocation){
      travelViaList.addAll(Arrays.asList(viaLocation));
      travelViaUpdated();
   }

   private void travelViaUpdated(){
      // While the activity is loading, only the wrapper visibility is updated. There is no list
      // refresh, height change, fetch or checkbox change.
      if(!activity.isLoading()) {
         getAdapterTravelVia().notifyDataSetChanged();
         setViaViewHightBasedOnChildren();
         beginDistanceCalculation();
         // A return journey cannot have via points. Any via unticks and locks the checkbox; an
         // empty list unlocks it but leaves it unticked.
         if(travelViaList.size() != 0) {
            getActivity().getCheckBoxTravelReturn().setChecked(false);
            getActivity().getCheckBoxTravelReturn().setEnabled(false);
         } else {
            getActivity().getCheckBoxTravelReturn().setEnabled(true);
         }
      }
      setViaListAppearance();
   }

   /**
    * Change the appearance of the view list based on its state. Currently this just affects the visibility.
    * If the usage of this method is extended to done more appearance changes please rename this method.
    */
   private void setViaListAppearance()
   {
      if (activity.getGetViewTravelViaWrapper() == null)
         return;

      if (getAdapterTravelVia() == null || getAdapterTravelVia().getCount() <= 0) {
         activity.getGetViewTravelViaWrapper().setVisibility(View.GONE);
      } else {
         activity.getGetViewTravelViaWrapper().setVisibility(View.VISIBLE);
      }
   }

   public void clearVia() {
      //We only want to clear the via list IF distance verification is on.
      if (MasterData.getCompany() != null
            && MasterData.getCompany().getDistanceVerification() != null
            && !MasterData.getCompany().getDistanceVerification()) {
         return;
      }

      if (getTravelViaList() != null && getAdapterTravelVia() != null) {
         //Remove all via items from the list
         getAdapterTravelVia().clear();
      }
      // Runs even when nothing was cleared, so height, fetch and checkbox state are refreshed
      // anyway.
      travelViaUpdated();
   }

   //Dynamically set the hight of the listViewTravelVia.
   public void setViaViewHightBasedOnChildren() {
      // Sizes the via list tall enough to show every row without scrolling its own content.
      ListAdapter listAdapter = getActivity().getListViewTravelVia().getAdapter();
      if (listAdapter == null) {
         return;
      }

      // Rows are measured no wider than the list's current width, so wrapping text gives taller
      // rows. Before layout that width is 0.
      final int desiredWidth = View.MeasureSpec.makeMeasureSpec(getActivity().getListViewTravelVia().getWidth(), View.MeasureSpec.AT_MOST);
      int totalHeight = 0;
      View view = null;
      for (int i = 0; i < listAdapter.getCount(); i++) {
         view = listAdapter.getView(i, null, getActivity().getListViewTravelVia());
         view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
         totalHeight += view.getMeasuredHeight();
      }
      ViewGroup.LayoutParams params = getActivity().getListViewTravelVia().getLayoutParams();
      // Rows plus the dividers between them. For example, three 48px rows with a 2px divider give
      // 144 + 2*2 = 148px.
      params.height = totalHeight + (getActivity().getListViewTravelVia().getDividerHeight() * (listAdapter.getCount() - 1));
      getActivity().getListViewTravelVia().setLayoutParams(params);
      getActivity().getListViewTravelVia().requestLayout();
   }

   /**
    * Whitespace-only text counts as missing. The dialog cannot be cancelled, so OK is the only
    * exit; it refocuses the field and asks for the keyboard. show() does not wait, so true is
    * returned while the dialog is still open.
    */
   public boolean isTravelFromMissing() {
      //Ensure travel from isn't null
      if (getActivity().getEditTravelFrom().getText() != null && getActivity().getEditTravelFrom().getText().trim().length() != 0)
         //Normal Business as usual, exit function.
         return false;

      //If the travel from location was empty then we should display an error message.
      AlertDialog.Builder builder = AlertDialogUtil.build((Activity) getActivity());
      builder.setCancelable(false);
      builder.setMessage(SubApp.getApp().getString(R.string.travel_from_missing));
      builder.setPositiveButton("OK", (thisDialog, which) -> {
         //Return focus to the text field.
         getActivity().getEditTravelFrom().requestFocus();
         InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE) ;
         imm.showSoftInput(getActivity().getEditTravelFrom(), InputMethodManager.SHOW_IMPLICIT) ;
      });
      builder.show();

      //travel from was null or empty
      return true;
   }

   /**
    * Same rules as isTravelFromMissing, applied to the destination field.
    */
   public boolean isTravelToMissing() {
      //A now required field was left blank, so kick up a meaningful message for the user.
      //Ensure travel to isn't null
      if (getActivity().getEditTravelTo().getText() != null && getActivity().getEditTravelTo().getText().trim().length() != 0)
         //Normal Business as usual, exit function.
         return false;

      //If the travel to location was empty then we should display an error message.
      AlertDialog.Builder builder = AlertDialogUtil.build((Activity) getActivity());
      builder.setCancelable(false);
      builder.setMessage(SubApp.getApp().getString(R.string.travel_to_missing));
      builder.setPositiveButton("OK", (thisDialog, which) -> {
         //Return focus to the text field.
         getActivity().getEditTravelTo().requestFocus();
         InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE) ;
         imm.showSoftInput(getActivity().getEditTravelTo(), InputMethodManager.SHOW_IMPLICIT) ;
      });
      builder.show();

      //travel to was null or empty, do not allow to continue.
      return true;
   }

   public void displayDistanceCalculationError(MileageDistance mileageDistance) {
      // Only the first error is shown. A null, absent or empty error list shows nothing.
      if (mileageDistance == null || mileageDistance.getErrors() == null || mileageDistance.getErrors().size() <= 0) {
         return;
      }

      AlertDialog.Builder builder = AlertDialogUtil.build((Activity) getActivity());
      builder.setCancelable(false);
      builder.setMessage((CharSequence) mileageDistance.getErrors().get(0));
      builder.setPositiveButton("OK", (dialog, which) -> {
      });
      builder.show();
   }

   /**
    * Fields whose text is null are left as they are on the item. Via points are joined with ';',
    * the separator copyClaimItemToTravelData splits on.
    */
   public ClaimItemDbm copyTravelDataToClaimItem(ClaimItemDbm claimItem) {
      if (getActivity().getEditTravelFrom().getText() != null)
         claimItem.setTravelFrom(getActivity().getEditTravelFrom().getText());

      if (getActivity().getEditTravelTo().getText() != null)
         claimItem.setTravelTo(getActivity().getEditTravelTo().getText());

      // Stored as "true" or "false"; the reader accepts only exactly "true".
      claimItem.setTravelReturn(Boolean.toString(getActivity().getCheckBoxTravelReturn().isChecked()));

      claimItem.setTravelVia(ListUtil.toSeparatedString(travelViaList, ";", true));

      if (getActivity().getTravelDetails() != null)
         claimItem.setTravelDetails(getActivity().getTravelDetails());

      claimItem.setDistanceChanged(Boolean.toString(isDistanceChanged()));

      // The actual distance is written only when the last check did not fail; otherwise the item
      // keeps its previous value.
      if (!isDistanceCheckFailed() && getCurrentMileageDistance() != null && getCurrentMileageDistance().getNumberofMileageUnits() != null)
         claimItem.setActualDistance(getCurrentMileageDistance().getNumberofMileageUnits().toString());

      return claimItem;
   }

   /**
    * Fills the form from a saved item and rebuilds the stored distance that the next fetch is
    * compared against.
    */
   public void copyClaimItemToTravelData(ClaimItemDbm claimItem) {
      boolean isReturnJourney = false;

      //Create a new empty mileage distance for building purposes.
      MileageDistance cachedMileageDistance = new MileageDistance();

      if (claimItem.getTravelFrom() != null) {
         getActivity().getEditTravelFrom().setText(claimItem.getTravelFrom());
         cachedMileageDistance.setTravelFrom(claimItem.getTravelFrom());
      } else {
         getActivity().getEditTravelFrom().setText("");
         cachedMileageDistance.setTravelFrom("");
      }

      if (claimItem.getTravelTo() != null) {
         getActivity().getEditTravelTo().setText(claimItem.getTravelTo());
         cachedMileageDistance.setTravelTo(claimItem.getTravelTo());
      } else {
         getActivity().getEditTravelTo().setText("");
         cachedMileageDistance.setTravelTo("");
      }

      getTravelViaList().clear();
      if (claimItem.getTravelVia() != null && claimItem.getTravelVia().length() > 0) {
         // "A;B" gives two vias. String.split drops trailing empty pieces, so "A;" gives one.
         getTravelViaList().addAll(Arrays.asList(claimItem.getTravelVia().split(";")));
         cachedMileageDistance.setTravelVia(new ArrayList<>(getTravelViaList()));
         //If via exists then the return checkbox is disabled.  It can only be ticked by deleting all via
         //locations.
         getActivity().getCheckBoxTravelReturn().setEnabled(false);
      }

      //isReturnJourney is only true if there aren't any via points
      if (claimItem.getTravelReturn() != null && claimItem.getTravelReturn().equals("true") && (cachedMileageDistance.getTravelVia() == null || cachedMileageDistance.getTravelVia().size() == 0))
         isReturnJourney = true;

      if (claimItem.getMileageUnits() != null && !claimItem.getMileageUnits().trim().equals("")) {
         // Throws NumberFormatException for non-numeric text.
         double mileageUnits = Double.parseDouble(claimItem.getMileageUnits());
         if (isReturnJourney) {
            // For a return journey the stored units are halved, so 24.0 becomes 12.0; 0 stays 0.
            cachedMileageDistance.setNumberofMileageUnits((mileageUnits != 0 ? (mileageUnits / 2) : 0));
         } else {
            cachedMileageDistance.setNumberofMileageUnits(mileageUnits);
         }
      }

      //Only bother setting this boolean if we couldn't store the NumberofMileageUnits in the Travel Distance object.
      if (cachedMileageDistance.getNumberofMileageUnits() == null) {
         if (claimItem.getDistanceChanged() != null && !claimItem.getDistanceChanged().trim().equals(""))
            setDistanceChanged(Boolean.parseBoolean(claimItem.getDistanceChanged()));
      }
      if (claimItem.getDistanceChanged() != null && !claimItem.getDistanceChanged().trim().equals(""))
         setDistanceChanged(Boolean.parseBoolean(claimItem.getDistanceChanged()));

      // Replaces the stored distance as a whole, so fields left unset on the item stay unset in
      // it.
      setCurrentMileageDistance(cachedMileageDistance);
      getActivity().getCheckBoxTravelReturn().setChecked(isReturnJourney);
      if (claimItem.getTravelDetails() != null)
         getActivity().setTravelDetails(claimItem.getTravelDetails());
      else
         getActivity().setTravelDetails("[]");
   }

   /**
    * Pair with endUpdate. Fields changed in between cause no fetch, and endUpdate(true) runs a
    * single one.
    */
   public void beginUpdate() {
      isUpdating = true;
   }

   public void endUpdate(boolean fetchDistance) {
      isUpdating = false;

      if (fetchDistance) {
         beginDistanceCalculation();
      }
   }
}
