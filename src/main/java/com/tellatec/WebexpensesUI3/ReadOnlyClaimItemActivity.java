/*
 * Shows one expense claim item as a read-only form, loading the item, its non-deleted attendees
 * and splits, and its claim from the local database by the primary key passed in the launching
 * intent. onCreate picks the company whose settings drive the form: the viewer's own company when
 * it owns the claim, otherwise the claimant's company, fetched through a callback. It then runs
 * four steps in a fixed order: load receipts, show or hide controls, attach listeners, and fill in
 * text. Text goes only into controls that are already visible, so layout must come before display.
 * The claim and claim item fields set during startup are reused later when a receipt permission is
 * granted.
 */
package com.tellatec.WebexpensesUI3;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tellatec.WebexpensesUI3.customControls.FormListCategoryReadOnly;
import com.tellatec.WebexpensesUI3.customControls.FormListRowActionable;
import com.tellatec.WebexpensesUI3.customControls.FormListRowTextViewReadOnly;
import com.tellatec.WebexpensesUI3.customControls.HeaderControl;
import com.tellatec.WebexpensesUI3.customListAdapter.ViaListAdapter;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncGetMapSnapshot;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncLoadFetchApprovalsReceiptsFromAmazonS3;
import com.tellatec.WebexpensesUI3.rewrite.Interfaces.IClaimItemIdActivity;
import com.tellatec.WebexpensesUI3.rewrite.dao.SplitDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.AttendeeDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimItemDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ReceiptDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.AttendeeDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.Category;
import com.tellatec.WebexpensesUI3.rewrite.models.ClaimItemWrapper;
import com.tellatec.WebexpensesUI3.rewrite.models.Company;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.models.OffsetMileage;
import com.tellatec.WebexpensesUI3.rewrite.models.OffsetMileageTypes;
import com.tellatec.WebexpensesUI3.rewrite.models.Receipt;
import com.tellatec.WebexpensesUI3.rewrite.models.TravelDetails;
import com.tellatec.WebexpensesUI3.rewrite.parcelableModels.ClaimItemPm;
import com.tellatec.WebexpensesUI3.rewrite.parcelableModels.SplitPm;
import com.tellatec.WebexpensesUI3.rewrite.service.ClaimItemReceiptCoordinatorService;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.service.OffsetMileageService;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.util.CompanySettingsUtil;
import com.tellatec.WebexpensesUI3.util.ConversionUtil;
import com.tellatec.WebexpensesUI3.util.FormatUtil;
import com.tellatec.WebexpensesUI3.util.GroupSpacerUtil;
import com.tellatec.WebexpensesUI3.util.PermissionsUtil;
import com.tellatec.WebexpensesUI3.util.SplitsUtil;
import com.tellatec.WebexpensesUI3.util.TravelDetailsParser;
import com.tellatec.WebexpensesUI3.util.UiUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ReadOnlyClaimItemActivity extends BaseActivity implements IClaimItemIdActivity {

    /**
     * Read-only category row; configureLayout gives it a policy icon that opens
     * onCategoryPolicyClick.
     */
    private FormListCategoryReadOnly categorySpinner;
    /**
     * Holds the receipts shown for this item, whether they come from the local database, from
     * remote storage or from a travel entry; also opens the full PDF receipt view after permission
     * is granted.
     */
    private ClaimItemReceiptCoordinatorService<ReadOnlyClaimItemActivity> receiptCoordinatorService;
    /**
     * Spacer views shown or hidden by GroupSpacerUtil at the end of configureLayout, according to
     * the visibility of the controls in each group.
     */
    private View spacerClientVendorProject;
    private View spacerCurrencyFx;
    private View spacerMileageAndCo2;
    private View spacerExtraAndPerUnit;
    private View spacerPerdiem;
    /**
     * Set as a side effect of getApproverClaimItem; getClaimItem and the permission callback
     * depend on it, so it stays null when the intent lacked the item key.
     */
    private ClaimItemDbm claimItem;
    private ClaimDbm claim;
    /**
     * Category of the item, resolved in configureLayout; onCategoryPolicyClick reads its policy
     * text, so the icon that calls it is only wired after this is set.
     */
    private Category category;

    private AsyncGetMapSnapshot asyncGetMapSnapshot = null;
    /**
     * Set when the storage permission for receipts is refused, so that a later grant under either
     * receipt request code retries the remote fetch.
     */
    private boolean loadReceiptsPermissionsDenied = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.read_only_claim_item);
        // The coordinator is created before anything else because loadReceipts and configureLayout
        // both add receipts to it.
        receiptCoordinatorService =  new ClaimItemReceiptCoordinatorService<>(this,false);
        ClaimItemWrapper claimItemWrapper = getClaimItemWrapper(getIntent());
        // A missing extra or a failed lookup leaves nothing to show, so the error is logged and
        // the screen closes before any view is touched.
        if (claimItemWrapper == null) {
            ErrorLogger.log(new IllegalArgumentException("Claim item is null"), "Invalid intent for read only claim item form");
            finish();
            return;
        }
        this.spacerExtraAndPerUnit = this.findViewById(R.id.spacer_extra_detail_per_unit);
        this.spacerMileageAndCo2 = this.findViewById(R.id.spacer_mileage_and_co2);
        this.spacerPerdiem = this.findViewById(R.id.spacer_perdiem);
        this.spacerCurrencyFx= this.findViewById(R.id.spacer_currency_fx);
        this.spacerClientVendorProject= this.findViewById(R.id.space_client_vendor_project);
        this.categorySpinner = (FormListCategoryReadOnly)findViewById(R.id.edit_category);
        setTitle(claimItemWrapper.getClaimItem().getItemNumber());
        claim = new ClaimDbDao().getAClaim(claimItemWrapper.getClaimItem().getClaimPk());
        // The owner id is stored as a string and parsed, so a non-numeric owner id throws
        // NumberFormatException here.
        boolean isForMyCompany = Long.parseLong(claim.getOwnerId()) == MasterData.getCompany().getId().longValue();
        if(!isForMyCompany) {
            // For another company's claim the four setup steps wait for that company's settings,
            // because visibility rules such as client, vendor and per diem options come from the
            // claimant's company, not the viewer's.
            new CompanySettingsUtil().getClaimantsCompanySettings(claim, claimItemWrapper.getClaimItem().getClaimItemId(), (claimant) -> {
                loadReceipts(claimItemWrapper.getClaimItem(), claim.getOwnerId());
                configureLayout(claimItemWrapper, (Company) claimant);
                configureListeners(claimItemWrapper);
                displayData(claimItemWrapper);
            });
        }else {
            // Same order as the callback path: configureLayout must run before displayData, since
            // setTextControl skips hidden controls.
            loadReceipts(claimItemWrapper.getClaimItem(), claim.getOwnerId());
            configureLayout(claimItemWrapper, MasterData.getCompany());
            configureListeners(claimItemWrapper);
            displayData(claimItemWrapper);
        }
    }

    /**
     * Local receipts come first, and the remote fetch runs only when none are stored. For example,
     * an item with rowId "42" and no local rows, owned by "7" with claim item id 15, fetches from
     * folder "7/15" written as "7/CI/15/".
     */
    public void loadReceipts(ClaimItemDbm claimItemDbm, String ownerId) {
        // Items with no receipt flag and no attachment skip both the database query and the remote
        // fetch.
        if (!claimItemHasReceipt(claimItemDbm))
            return;
        ReceiptDbDao dbDao = new ReceiptDbDao();
        String[] selectionArgs = new String[1];
        String projectionString = null;
        String selection = null;
        String groupBy = null;
        String having = null;
        String orderBy = null;
        String limit = null;
        selection = "claimitempk";
        selectionArgs[0] = claimItemDbm.getRowId();
        // Only the selection column and its single value are set; every other query clause is
        // null.
        List<ReceiptDbm> existingReceipts =
                dbDao.getReceipts(selection, selectionArgs[0], projectionString, groupBy, having, orderBy, limit, projectionString);

        if (existingReceipts != null && existingReceipts.size() > 0) receiptCoordinatorService.addAllReceipt(existingReceipts);
        else {
            String folderPath = ownerId + "/CI/" + claimItemDbm.getClaimItemId() +"/";
            // When this check fails, no fetch starts here; onRequestPermissionsResult starts it if
            // the storage permission is granted later.
            if (PermissionsUtil.canWriteClaimItemReceiptsToLocalStorage(this,getApplicationContext())) {
                new AsyncLoadFetchApprovalsReceiptsFromAmazonS3(() -> this, (bill) -> receiptCoordinatorService.addAllReceipt(bill), folderPath, claimItemDbm.getRowId()).execute();
            }
        }
    }

    private boolean claimItemHasReceipt(ClaimItemDbm claimItem) {
        // True only with a row id and either a receipts value of "1" in any letter case or a
        // hasAttachment flag of true; a null flag counts as false.
        return claimItem != null && claimItem.getRowId() != null && ((claimItem.getReceipts() != null && claimItem.getReceipts().equalsIgnoreCase("1")) || (claimItem.getHasAttachment() != null && claimItem.getHasAttachment()));
    }

    @Override
    protected void onDestroy() {
        // Cancels background work before the activity is torn down, so that no callback reaches a
        // destroyed screen.
        cancelAsyncTasks();
        super.onDestroy();
    }

    /**
     * Builds the header text from the claim.title custom label, falling back to the string
     * resource, and formats the item number into it; headers that are not a HeaderControl are left
     * unchanged.
     */
    private void setTitle(Integer claimItemNumber) {
        View header = (View) (this.findViewById(R.id.header));
        if (header instanceof HeaderControl) {
            CustomLabelService customLabelService = new CustomLabelService();
            String label= customLabelService.applyStringLabel("claim.title", SubApp.getApp().getString(R.string.view_claim_item_with_item_number));
            label = String.format(label, claimItemNumber);
            ((HeaderControl) header).setText(label);
        }
    }

    /**
     * Returns null when the intent is null or lacks CLAIM_ITEM_INTENT_ID; the extra is read
     * through getIntent rather than the parameter, so both must refer to the same intent.
     */
    private ClaimItemWrapper getClaimItemWrapper(Intent getExtras) {
        if(getExtras != null) {
            if (getIntent().hasExtra("CLAIM_ITEM_INTENT_ID")) {
                String claimItemPk = getIntent().getStringExtra("CLAIM_ITEM_INTENT_ID");
                return getApproverClaimItem(claimItemPk);
            }
        }
        return null;
    }

    /**
     * Loads the item, then its attendees and splits keyed by the item's row id with the filter
     * value "2", and stores the item in the claimItem field as well as returning it in the
     * wrapper.
     */
    private ClaimItemWrapper getApproverClaimItem(String claimItemPk) {

        ClaimItemDbDao claimItemDbDao = new ClaimItemDbDao();

        claimItem = claimItemDbDao.getAClaimItem(claimItemPk);

        AttendeeDbDao attendeeDbDao = new AttendeeDbDao();
        ArrayList<AttendeeDbm> attendeeList = attendeeDbDao.getArrListOfNonDeleteAttendee(claimItem.getRowId(), "2");

        SplitDao splitDao = new SplitDao();
        List<SplitPm> splitList = splitDao.getSplitPmNonDelete(claimItem.getRowId(), "2");
        return new ClaimItemWrapper(claimItem, attendeeList, splitList);
    }

    /**
     * Decides which controls are visible from the category flags, the claimant company's settings
     * and the item's own values, then updates the group spacers. It returns early when the
     * category id is not in the master data map, leaving the layout's default visibility.
     */
    private void configureLayout(ClaimItemWrapper wrapper, Company claimantCompany){
        ClaimItemDbm claimItemDbm = wrapper.getClaimItem();
        category = MasterData.getAllCategoryIdMAp().get(claimItemDbm.getCategoryId());
        if(category == null) return;

        // The policy setting is read from the viewer's company, not the claimant's; the icon shows
        // only when the category's policy text is non-blank after trimming.
        if (MasterData.getCompany().getCategoryPolicyEnabled() != null && MasterData.getCompany().getCategoryPolicyEnabled()){
            boolean categoryPolicy= category != null && category.getPolicy()!=null &&!category.getPolicy().trim().equals("");

            categorySpinner.setPolicyIconVisible(categoryPolicy);
            categorySpinner.setPolicyIconOnClick(v -> onCategoryPolicyClick());
        }
        // Client fields hide when either the company disables clients or the category hides them;
        // otherwise the sub-client row hides only when the item has no sub-client.
        if(!claimantCompany.getClientEnabled() || category.getHideClient()) {
            hideControl(R.id.edit_client);
            hideControl(R.id.edit_sub_client);
        }else {
            if(claimItemDbm.getSubclientId() == null) {
                hideControl(R.id.edit_sub_client);
            }

            // Client approval shows only with line-item approval on and approving route 2;
            // approver and accounts person also need the item's own client approval flag to
            // convert to true.
            if (claimantCompany.getLineItemApproveEnabled() && claimantCompany.getApprovingRoute() == 2) {
                showControl(R.id.edit_client_approval);
                if (ConversionUtil.toBoolean(claimItemDbm.getClientApprovalEnabled())) {
                    showControl(R.id.edit_approver);
                    showControl(R.id.edit_accounts_person);
                }
            }
        }

        if(!claimantCompany.getVendorEnabled() || category.getHideVendor()) {
            hideControl(R.id.edit_vendor);
            hideControl(R.id.edit_sub_vendor);
        }else {
            if(claimItemDbm.getSubVendorId() == null) {
                hideControl(R.id.edit_sub_vendor);
            }
        }

        // Travel-and-mileage categories always show distance and rate, and show the from, to and
        // return rows only when the travel flag is also set; plain travel categories reach the
        // else-if branch below.
        if(category.getTravelandMileage() == true) {
            if(category.getTravel()==true) {
                showControl(R.id.edit_from_location);
                showControl(R.id.edit_to_location);
                showControl(R.id.edit_return_trip);
            }
            showControl(R.id.edit_distance);
            showControl(R.id.edit_mileage_rate);

            if(claimItemDbm.getTravelDetails() != null){
                ListView destinationsList = (ListView)this.findViewById(R.id.edit_destinations_list_view);
                TravelDetails travelDetails = TravelDetailsParser.parseDestinations(claimItemDbm.getTravelDetails());
                if(travelDetails.getVias() != null && travelDetails.getVias().size() > 0) {
                    ListAdapter listAdapter = new ViaListAdapter(this, R.layout.via_list_item, travelDetails.getVias());
                    destinationsList.setAdapter(listAdapter);
                    // Posted so the list has been laid out and has a real width before the first
                    // row is measured. The height assumes every row matches row 0: three vias with
                    // a 48-pixel first row give a 144-pixel list.
                    destinationsList.post(() -> {
                        View tempView = destinationsList.getAdapter().getView(0, null, destinationsList);
                        tempView.measure(View.MeasureSpec.makeMeasureSpec(destinationsList.getWidth(), View.MeasureSpec.AT_MOST), View.MeasureSpec.UNSPECIFIED);
                        int rowHeight = tempView.getMeasuredHeight();
                        ViewGroup.LayoutParams params = destinationsList.getLayoutParams();
                        params.height = rowHeight * destinationsList.getAdapter().getCount();
                        destinationsList.setLayoutParams(params);
                        destinationsList.requestLayout();
                    });
                    showControl(R.id.edit_destinations_list_wrapper);
                    showControl(R.id.edit_destinations_list_view);
                }
            }
            // Offset rows show only when the offset service allows them for this item's offset
            // miles and category.
            if(OffsetMileageService.shouldShowControlsReadonly(claimItemDbm.getOffsetMiles(), category)) {
                showControl(R.id.edit_mileage_offset);
                showControl(R.id.edit_mileage_offset_type);
                showControl(R.id.edit_mileage_offset_total);
            }
        }else if(category.getTravel() == true) {
            showControl(R.id.edit_from_location);
            showControl(R.id.edit_to_location);
            showControl(R.id.edit_return_trip);
        }

        if(category.getCarbon() == true) {
            showControl(R.id.edit_kg_co2);
            // Distance for CO2 shows only for carbon categories that are neither car nor cycle
            // types.
            if(!category.isCarbonCar() && !category.isCarbonCycle())
                showControl(R.id.edit_co2_distance);
        }

        if(category.getPerdiem() == true) {
            int perdiemRateVersion = claimantCompany.getPerdiemRateVersion();
            // Rate version 3 shows the time and meal rows, and versions 1 and 2 show units and
            // rate. Any other version shows no per diem rows and leaves the general country row as
            // laid out.
            switch(perdiemRateVersion){

                case 3:
                    showControl(R.id.edit_per_diem_country);
                    showControl(R.id.edit_per_diem_start_time);
                    showControl(R.id.edit_per_diem_end_time);
                    showControl(R.id.edit_breakfast);
                    showControl(R.id.edit_lunch);
                    showControl(R.id.edit_dinner);
                    // Hide extra field
                    hideControl(R.id.edit_country);
                    break;

                case 1:
                case 2:
                    showControl(R.id.edit_per_diem_country);
                    showControl(R.id.edit_per_diem_units);
                    showControl(R.id.edit_per_diem_rate);
                    // Hide extra field
                    hideControl(R.id.edit_country);
                    break;
            }
        }

        if(category.getFreeText()== true) {
            showControl(R.id.edit_extra_detail);
        }

        // The extra description row needs both the company setting and an item whose source is a
        // card feed, as decided by isCreditCardSource.
        if(claimantCompany.getCcDescriptionSaveEnabled() && isCreditCardSource(claimItemDbm)) {
            showControl(R.id.edit_additional_description);
        }

        if(category.getSpendLimitPerUnit()) {
            showControl(R.id.edit_per_unit);
            // The label change must follow showControl, because changeLabel only affects visible
            // rows; a per-unit label "night" gives "No. of night".
            changeLabel(R.id.edit_per_unit, String.format("No. of %s", category.getPerUnitLabel()));
        }

        if(wrapper.getAttendeeList().size() > 0) {
            FormListRowActionable attendeeWrapper = (FormListRowActionable)findViewById(R.id.attendee_button);
            int totalAttendees = wrapper.getAttendeeList().size();
            attendeeWrapper.setLabelText("Attendees");
            // The count covers every attendee, including those skipped below for having blank
            // names. Three attendees named X, blank and Y give "(3) X, Y".
            StringBuilder stringBuilder = new StringBuilder("(" + totalAttendees + ")");

            boolean first = true;
            for (AttendeeDbm attendee : wrapper.getAttendeeList()) {
                if(attendee == null || attendee.getName() == null || attendee.getName().trim().isEmpty())
                    continue;

                // A comma goes before each name except the first kept one, and each name gets a
                // leading space.
                if (!first) stringBuilder.append(",");
                stringBuilder.append(" ");
                stringBuilder.append(attendee.getName());
                first = false;
            }
            attendeeWrapper.setText(stringBuilder.toString());
            showControl(R.id.attendee_button);
        }

        if(wrapper.getSplitList().size() > 0) {
            FormListRowActionable splitWrapper = (FormListRowActionable)findViewById(R.id.splits_button);
            splitWrapper.setLabelText("Splits");
            splitWrapper.setText(SplitsUtil.getSplitInformation(wrapper.getSplitList()));
            showControl(R.id.splits_button);
        }

        // A non-empty travel details value other than "[]" adds one extra Receipt built with true
        // to the coordinator.
        if (claimItemDbm.getTravelDetails() != null && !claimItemDbm.getTravelDetails().isEmpty() && !claimItemDbm.getTravelDetails().equals("[]"))
            receiptCoordinatorService.addReceipt( new Receipt(true));
        if (claimItemDbm.getVatRateId() == null)
            hideControl(R.id.edit_vat_rate);
            
        // Spacers are set last so they see the final visibility of the controls in each group
        // after all the show and hide calls above.
        GroupSpacerUtil.setGroupSpacerVisibility(this.spacerExtraAndPerUnit, this,
                R.id.edit_extra_detail, R.id.edit_per_unit, R.id.edit_additional_description);
        GroupSpacerUtil.setGroupSpacerVisibility(this.spacerMileageAndCo2, this,
                R.id.edit_from_location, R.id.edit_to_location, R.id.edit_return_trip,
                R.id.edit_distance, R.id.edit_mileage_rate,R.id.edit_mileage_offset_type, R.id.edit_mileage_offset,R.id.edit_mileage_offset_total,
                R.id.edit_co2_distance, R.id.edit_kg_co2);
        GroupSpacerUtil.setGroupSpacerVisibility(this.spacerPerdiem, this,
                R.id.edit_per_diem_country, R.id.edit_per_diem_units,
                R.id.edit_per_diem_rate, R.id.edit_per_diem_start_time,
                R.id.edit_per_diem_end_time, R.id.edit_breakfast,
                R.id.edit_lunch, R.id.edit_dinner);
        GroupSpacerUtil.setGroupSpacerVisibility(this.spacerCurrencyFx, this, R.id.edit_currency, R.id.edit_exchange_rate);
        GroupSpacerUtil.setGroupSpacerVisibility(this.spacerClientVendorProject, this,
                R.id.edit_client_approval,R.id.edit_client,
                R.id.edit_approver, R.id.edit_accounts_person,
                R.id.edit_vendor);
    }

    /**
     * Any non-null source other than WEB, SMS or OFF counts as a card source; a null source does
     * not.
     */
    private boolean isCreditCardSource(ClaimItemDbm claimItem){
        String source = claimItem.getSource();
        return source != null && !source.equals("WEB") && !source.equals("SMS") && !source.equals("OFF");
    }

    /**
     * Listeners are attached even when the attendee or split rows stay hidden; a hidden row simply
     * cannot be tapped.
     */
    private void configureListeners(ClaimItemWrapper wrapper) {
        View attendeeWrapperButton = findViewById(R.id.attendee_button);
        attendeeWrapperButton.setOnClickListener(getAttendeeClickListener(wrapper.getClaimItem().getRowId(), wrapper.getAttendeeList()));

        View splitWrapperButton = findViewById(R.id.splits_button);
        splitWrapperButton.setOnClickListener(getSplitsClickListener(wrapper.getClaimItem(), wrapper.getSplitList()));
    }

    /**
     * Opens the attendee list in read-only mode (flag 1), passing the item's row id and a copy of
     * the loaded attendees.
     */
    private View.OnClickListener getAttendeeClickListener(final String strSelectedClaimItemPk, final List<AttendeeDbm> attendeeList) {
        return v -> {
            //switch to another activity when clicking
            Intent intent = new Intent(getApplicationContext(), AttendeeListActivity.class);

            intent.putExtra("isAttendeeReadOnly", 1);
            intent.putExtra("strSelectedClaimItemPk",strSelectedClaimItemPk);
            intent.putParcelableArrayListExtra("AttendeeList", new ArrayList<>(attendeeList));
            startActivity(intent);
        };
    }

    private View.OnClickListener getSplitsClickListener(final ClaimItemDbm claimItem, final List<SplitPm> splitList) {
        return v -> {
            // Sorts the wrapper's own split list in place, using SplitPm's natural ordering,
            // before a sorted copy is sent to the split screen.
            Collections.sort(splitList);
            //switch to another activity when clicking
            Intent splitIntent = new Intent(getApplicationContext(), SplitActivity.class);
            splitIntent.putExtra("ClaimItemPm", getClaimItemPm(claimItem));
            splitIntent.putExtra("strSelectedClaimItemPk", claimItem.getRowId());
            splitIntent.putParcelableArrayListExtra("SplitList", new ArrayList<SplitPm>(splitList));
            startActivity(splitIntent);
        };
    }

    /**
     * Copies only the summary fields the split screen needs into a parcelable model; the expense
     * date is converted with FormatUtil.asDate.
     */
    private ClaimItemPm getClaimItemPm(ClaimItemDbm claimItem) {
        ClaimItemPm claimItemPm = new ClaimItemPm();

        claimItemPm.setCategoryName(claimItem.getCategoryName());
        claimItemPm.setDate(FormatUtil.asDate(claimItem.getExpenseDate()));
        claimItemPm.setAmount(claimItem.getAmount());
        claimItemPm.setCurrencyId(claimItem.getCurrencyId());
        claimItemPm.setCurrencyName(claimItem.getCurrencyName());
        claimItemPm.setDescription(claimItem.getDescription());

        return claimItemPm;
    }

    /**
     * Writes every field into its row, but setTextControl drops values for rows that
     * configureLayout left hidden, so unused rows stay untouched.
     */
    private void displayData(ClaimItemWrapper wrapper){
        ClaimItemDbm claimItem = wrapper.getClaimItem();
        // The offset values are computed for every item, including non-mileage categories, because
        // they are built before any visibility check.
        OffsetMileage offsetMileage = getOffsetMileage(claimItem);
        setTextControl(R.id.edit_date, claimItem.getExpenseDate());
        setTextControl(R.id.edit_amount, claimItem.getAmount());
        setTextControl(R.id.edit_description, claimItem.getDescription());
        setTextControl(R.id.edit_category, claimItem.getCategoryName());
        setTextControl(R.id.edit_extra_detail, claimItem.getExtraDetail());
        setTextControl(R.id.edit_from_location, claimItem.getTravelFrom());
        setTextControl(R.id.edit_to_location, claimItem.getTravelTo());
        setTextControl(R.id.edit_return_trip,claimItem.getTravelReturn());
        setTextControl(R.id.edit_distance, claimItem.getMileageUnits());
        setTextControl(R.id.edit_mileage_rate, formatMileageRate(claimItem));
        setTextControl(R.id.edit_mileage_offset_type, offsetMileage.getType().getName());
        setTextControl(R.id.edit_mileage_offset, formatDouble(offsetMileage.getOffset()));
        setTextControl(R.id.edit_mileage_offset_total, formatDouble(offsetMileage.getTotalAfterOffset()));
        setTextControl(R.id.edit_per_diem_start_time, claimItem.getPerDiemStartTime());
        setTextControl(R.id.edit_per_diem_end_time, claimItem.getPerDiemEndTime());
        setTextControl(R.id.edit_breakfast, claimItem.getPerDiemBreakfast());
        setTextControl(R.id.edit_lunch, claimItem.getPerDiemLunch());
        setTextControl(R.id.edit_dinner, claimItem.getPerDiemDinner());
        setTextControl(R.id.edit_per_diem_units, claimItem.getPerDiemUnits());
        setTextControl(R.id.edit_per_diem_rate, claimItem.getPerDiemRate());
        setTextControl(R.id.edit_co2_distance, claimItem.getAirDistance());
        setTextControl(R.id.edit_kg_co2, claimItem.getCarbonEmission());
        setTextControl(R.id.edit_per_unit, claimItem.getNoOfSpentUnits());
        setTextControl(R.id.edit_currency,formatCurrency(claimItem));
        setTextControl(R.id.edit_exchange_rate, claimItem.getFxRate());
        setTextControl(R.id.edit_additional_description, claimItem.getAdditionalDescription());
        setTextControl(R.id.edit_client_approval, claimItem.getClientApprovalEnabled());
        setTextControl(R.id.edit_client, claimItem.getClientName());
        setTextControl(R.id.edit_sub_client, claimItem.getSubClientName());
        setTextControl(R.id.edit_approver, claimItem.getApproverName());
        setTextControl(R.id.edit_accounts_person, claimItem.getAccountsClerkName());
        setTextControl(R.id.edit_vendor, claimItem.getVendorName());
        setTextControl(R.id.edit_sub_vendor, claimItem.getSubVendorName());
        setTextControl(R.id.edit_receipt_available, claimItem.getReceiptAvailable());
        setTextControl(R.id.edit_per_diem_country, claimItem.getCountryName());
        setTextControl(R.id.edit_country, claimItem.getCountryName());
        setTextControl(R.id.edit_vat_rate, claimItem.getVatRateName());
        setTextControl(R.id.edit_vat_amount, claimItem.getVatAmount());
    }

    /**
     * Writes only to visible read-only text rows; any other view type, a missing view or a hidden
     * row is skipped without error.
     */
    private void setTextControl(int controlID, String text){
        View control = findViewById(controlID);
        if(control instanceof FormListRowTextViewReadOnly && control.getVisibility() == View.VISIBLE)
            ((FormListRowTextViewReadOnly)control).setText(text);
    }

    private void setTextControl(int controlID, Integer value){
        // A null number shows as "0" rather than as an empty row.
        setTextControl(controlID, (value != null ? value.toString() : "0") );
    }

    private void hideControl(int controlId) {
        View control = findViewById(controlId);
        UiUtil.hideView(control);
    }

    private void showControl(int controlId) {
        View control = findViewById(controlId);
        UiUtil.showView(control);
    }

    private void changeLabel(int controlID, String title){
        View control =  findViewById(controlID);
        if(control instanceof FormListRowTextViewReadOnly && control.getVisibility() == View.VISIBLE)
            ((FormListRowTextViewReadOnly)control).setLabelText(title);
    }

    private OffsetMileage getOffsetMileage(ClaimItemDbm claimItem) {
        // A null offset type is shown as NO_OFFSET, but the service below still receives the
        // item's raw, possibly null, type.
        OffsetMileageTypes offsetMileageType = claimItem.getOffsetMileageType()!=null ? claimItem.getOffsetMileageType() : OffsetMileageTypes.NO_OFFSET;

        Double offsetValue = claimItem.getOffsetMiles();

        Category category= MasterData.getAllCategoryIdMAp().get(claimItem.getCategoryId());

        String mileageString = claimItem.getMileageUnits();
        // Mileage units are stored as text and parsed here, so the text must be a valid decimal
        // number.
        Double miles= Double.parseDouble(mileageString);
        // The total after offset comes from the offset service using the category, offset, parsed
        // miles and offset type.
        Double total= OffsetMileageService.getMileageUnitsAfterOffsetReadonly(category, offsetValue, miles, claimItem.getOffsetMileageType());

        OffsetMileage offsetMileage = new OffsetMileage(offsetMileageType, offsetValue, total);
        return offsetMileage;

    }

    /**
     * Null shows as "0.00"; any other value uses Double.toString, so 12.5 shows as "12.5", not
     * "12.50".
     */
    private String formatDouble(Double theNumber) {
        String formattedNumber = "0.00";
        if (theNumber != null)
            formattedNumber = theNumber.toString();

        return formattedNumber;
    }

    /**
     * Puts the rate in brackets before its name, so a rate of "0.45" named "Car" shows "(0.45)
     * Car".
     */
    private String formatMileageRate(ClaimItemDbm claimItem) {
        String miuRate = claimItem.getMileageuirate();
        String miuLabel = claimItem.getMileageratename();
        return String.format("(%s) %s", miuRate, miuLabel);

    }

    /**
     * With a known currency id, code "GBP" and a stored name of " Pound " give "GBP: Pound", and a
     * null name gives just "GBP"; with an unknown id only the stored name is returned.
     */
    private String formatCurrency(ClaimItemDbm claimItem) {
        HashMap currencies = MasterData.getCurrencyCode();
        String currencyId = claimItem.getCurrencyId();
        if(currencies.get(currencyId) != null) {
            if(claimItem.getCurrencyName() != null)
                return String.format("%s: %s", currencies.get(currencyId), claimItem.getCurrencyName().trim());
            else
                return (String) currencies.get(currencyId);
        }
        else
            return claimItem.getCurrencyName();
    }

    private void cancelAsyncTasks() {
        // Cancels with interruption only when a snapshot task has been stored in the field.
        if (asyncGetMapSnapshot != null)
            asyncGetMapSnapshot.cancel(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the storage and PDF receipt request codes are handled; all other codes are ignored.
        switch (requestCode) {
            case PermissionsUtil.localStorageClaimItemReceiptsCode:
            case ClaimItemReceiptCoordinatorService.PDF_RECEIPT_VIEW_PERMISSION_REQUEST_CODE:
                // Starts true only for a non-empty result, and any single refusal clears it.
                boolean allPermissionsGranted = grantResults.length > 0;
                // An empty grantResults, which Android delivers when a request is interrupted,
                // counts as not granted here.
                for(int result: grantResults)
                    if(result != PackageManager.PERMISSION_GRANTED) {
                        allPermissionsGranted = false;
                        break;
                    }
                if(allPermissionsGranted) {
                    if(requestCode == ClaimItemReceiptCoordinatorService.PDF_RECEIPT_VIEW_PERMISSION_REQUEST_CODE)
                        receiptCoordinatorService.showReceiptFullViewModal();

                    // A grant for the PDF view also retries the receipt fetch if storage was
                    // refused earlier, since both lead to the same folder fetch.
                    if(loadReceiptsPermissionsDenied || requestCode == PermissionsUtil.localStorageClaimItemReceiptsCode) {
                        loadReceiptsPermissionsDenied = false;
                        // Rebuilds the same owner/CI/claim item id path as loadReceipts from the
                        // fields set during onCreate.
                        String folderPath = claim.getOwnerId() + "/CI/" + claimItem.getClaimItemId() +"/";
                        new AsyncLoadFetchApprovalsReceiptsFromAmazonS3(() -> this, (bill) -> receiptCoordinatorService.addAllReceipt(bill), folderPath, claimItem.getRowId()).execute();
                    }
                }else if (requestCode == PermissionsUtil.localStorageClaimItemReceiptsCode){
                    loadReceiptsPermissionsDenied = true;
                    AlertDialogUtil.showDialog(this, new CustomLabelService().applyLabels(SubApp.getApp().getString(R.string.exp_ci_receipt_permission_denied_message)), null);
                }
        }
    }

    @Override
    public ClaimItemDbm getClaimItem() {
        return claimItem;
    }

    /**
     * Inflates the policy window and shows it as a dialog with its close image as the close
     * control; the policy text is set only when both the text view and the close image are found
     * in the layout.
     */
    private void onCategoryPolicyClick() {
        View view = getLayoutInflater().inflate(R.layout.category_policy_window, null);
        ImageView closeTab = (ImageView) view.findViewById(R.id.category_policy_close_btn);
        TextView categoryPolicyText = (TextView) view.findViewById(R.id.category_policy_text);

        AlertDialogUtil.showWindowDialog(view, this, closeTab);

        if (categoryPolicyText != null && closeTab != null)
            categoryPolicyText.setText(category.getPolicy());
    }
}
