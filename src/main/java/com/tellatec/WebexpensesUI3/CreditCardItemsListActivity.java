/*
 * Shows the user's credit card items fetched from the server, lets them tick items to import into
 * a claim, and lets them open or delete a single item. Loading the list replaces both the item
 * list and the adapter. Tick state lives in modelsCheckBoxStatus, which is read as a list parallel
 * to creditCardList, in the same order. That state drives the select-all checkbox and the floating
 * import button. Opening an item fetches its claim-ready detail. That detail is then written to
 * the local database as a claim item with receipts, attendees and split lines, and handed to the
 * claim item editor.
 */
package com.tellatec.WebexpensesUI3;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.reflect.TypeToken;
import com.tellatec.WebexpensesUI3.claimantJourney.RoutePathEnum;
import com.tellatec.WebexpensesUI3.customControls.HeaderControl;
import com.tellatec.WebexpensesUI3.customListAdapter.CreditCardListAdapter;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncFetchList;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncFetchObject;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncRequestForResponse;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncTaskDelegate;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.AttendeeDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimItemDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.AttendeeDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.enums.IntentKeys;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;
import com.tellatec.WebexpensesUI3.rewrite.service.ErrorLogger;
import com.tellatec.WebexpensesUI3.rewrite.widgets.SwipeButton;
import com.tellatec.WebexpensesUI3.rewrite.widgets.SwipeHelper;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.AttendeeDTO;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.CreditCardClaimItemDTO;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.CreditCardItemDTO;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ListDTOWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.MatchingReceiptDTO;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ResultDTOBase;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.SplitItemDTO;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.util.AmazonReceiptsUtil;
import com.tellatec.WebexpensesUI3.util.BackUtil;
import com.tellatec.WebexpensesUI3.util.CrudOperation;
import com.tellatec.WebexpensesUI3.util.ImageUtil;
import com.tellatec.WebexpensesUI3.util.MemoryUtil;
import com.tellatec.WebexpensesUI3.util.ModelMapperUtil;
import com.tellatec.WebexpensesUI3.util.RecyclerViewUtil;
import com.tellatec.WebexpensesUI3.util.ToastUtil;
import com.tellatec.WebexpensesUI3.ws.WbxWebServiceType;

import java.util.ArrayList;
import java.util.List;

public class CreditCardItemsListActivity extends BaseActivity {
    private RecyclerView creditCardRecyclerView;
    /**
     * Items from the last successful load. It is null until the first load returns, and
     * setSelectAllVisibility treats null the same as empty.
     */
    List<CreditCardItemDTO> creditCardList;
    CreditCardListAdapter adapter;
    private SwipeRefreshLayout pullToRefresh;
    /**
     * Tick state per row, filled outside this class. getSelectedCcItemIds reads it by position
     * against creditCardList, so both lists must stay the same length and order.
     */
    public List<Model> modelsCheckBoxStatus;
    private CheckBox selectAll;
    /**
     * Read from the launching intent and used only by onBackPressed.
     */
    private RoutePathEnum routePathEnum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.credit_card_items_list);

        HeaderControl header = findViewById(R.id.header);
        header.setText(getResources().getString(R.string.credit_card_list_title));
        creditCardRecyclerView = (RecyclerView) findViewById(R.id.credit_card_items_recycler);

        // The recycler view must be configured before the load starts, because setCreditCardList
        // attaches the adapter to it when the load returns.
        configureRecyclerView();

        pullToRefresh = findViewById(R.id.pullToRefresh);
        CreditCardItemsListActivity activity = this;
        pullToRefresh.setOnRefreshListener(activity::getCreditCardItems);

        selectAll = findViewById(R.id.credit_card_select_all_checkbox);

        getCreditCardItems();

        setSelectAllClickListener();
        // At this point the list is still null, so the no-items message shows and the select-all
        // row stays hidden until the load succeeds and calls this again.
        setSelectAllVisibility();

        routePathEnum = RoutePathEnum.fromIntent(getIntent());
    }

    /**
     * Clicking select-all first ticks every unticked row. It unticks all rows only if every row
     * was already ticked. For example, with three rows and one unticked, all three end up ticked
     * and the box is checked. With all three ticked, all are cleared and the box is unchecked.
     * With an empty list, the box ends up unchecked.
     */
    private void setSelectAllClickListener() {
        if (selectAll != null) {
            selectAll.setOnClickListener(v -> {
                List<Model> modelsCheckBox;
                modelsCheckBox = modelsCheckBoxStatus;
                boolean allSelected = true;

                for (Model model : modelsCheckBoxStatus) {
                    if (!model.isSelected()) {
                        model.setSelected(true);
                        allSelected = false;
                    }
                }

                if (allSelected) {
                    for (Model modelCheckBox : modelsCheckBox) {
                        modelCheckBox.setSelected(false);
                    }
                }

                selectAll.setChecked(!allSelected);
                adapter.notifyDataSetChanged();
            });
        }
    }

    /**
     * Checks the box only when the list is non-empty and every row is ticked. A single unticked
     * row stops the scan early.
     */
    public void updateSelectAllCheckBox(List<Model> modelsCheckBox) {
        boolean allSelected;

        if (modelsCheckBox.size() > 0) {
            allSelected = true;
            for (Model modelCheckBox : modelsCheckBox) {
                if (!modelCheckBox.isSelected()) {
                    allSelected = false;
                    break;
                }
            }
        } else {
            allSelected = false;
        }

        selectAll.setChecked(allSelected);
    }

    /**
     * The import button is enabled as soon as one ticked row is found. It stays disabled for a
     * null or empty list, or when nothing is ticked.
     */
    public void handleImportCreditCardButtonEnabledState() {
        if (modelsCheckBoxStatus == null || modelsCheckBoxStatus.size() <= 0) {
            navBarControl.enableFloatingButton(false);
            return;
        }

        for (Model modelCheckBox : modelsCheckBoxStatus) {
            if (modelCheckBox.isSelected()) {
                navBarControl.enableFloatingButton(true);
                return;
            }
        }

        navBarControl.enableFloatingButton(false);
    }


    /**
     * The action button starts disabled. The floating button carries the create-claim-item label
     * and runs the import.
     */
    @Override
    protected void setupNavigationBar() {
        super.setupNavigationBar();
        navBarControl.enableActionButton(false);
        CreditCardItemsListActivity activity = this;
        navBarControl.configureFloatingButton(
                SubApp.getApp().getString(R.string.SIP_CREATE_CI_TITLE),
                activity::importToClaimClick);
    }


    /**
     * Turns ticked rows into server ids. It finds each row's position in modelsCheckBoxStatus with
     * indexOf and reads the item at that same position in creditCardList. For example, if rows 0
     * and 2 are ticked, the ids of items 0 and 2 are returned, in list order.
     */
    private Long[] getSelectedCcItemIds(){
        List<Long> selectedIds = new ArrayList<>();

        for (Model model : modelsCheckBoxStatus) {
            if (model.isSelected())
                selectedIds.add(creditCardList.get(modelsCheckBoxStatus.indexOf(model)).getId());
        }

        return selectedIds.toArray(new Long[0]);
    }


    /**
     * When company-level credit card import is off, the user is sent to pick an existing claim
     * from the claims list. Otherwise the user goes straight to claim creation. Both screens get
     * the IMPORT_CC_ITEM route and the selected id array.
     */
    private void importToClaimClick(View view){
        Intent intent;

        if (!MasterData.getCompany().getImportCcEnabled()){
            intent = new Intent(getApplicationContext(), ExpClaimsListActivity.class);
        }
        else {
            intent = new Intent(getApplicationContext(), ExpClaimAddEditActivity.class);
        }

        RoutePathEnum.IMPORT_CC_ITEM.toIntentExtra(intent);
        IntentKeys.CC_IMPORT_ID_LIST.toIntent(intent, getSelectedCcItemIds());
        startActivity(intent);

    }


    /**
     * Offline, it only stops the pull-to-refresh spinner. Both callbacks clear the spinner too, so
     * a pull always ends visibly. On failure the current list is left unchanged.
     */
    private void getCreditCardItems() {
        if (!checkInternetConnection(true)) {
            pullToRefresh.setRefreshing(false);
            return;
        }
        AsyncFetchList<CreditCardItemDTO> creditCardItemAsyncList = new AsyncFetchList<>(
                () -> this,
                new AsyncTaskDelegate<String, ListDTOWsm<CreditCardItemDTO>>() {
                    @Override
                    public void onAsyncTaskFail(String result) {
                        pullToRefresh.setRefreshing(false);
                        ToastUtil.showToast(CreditCardItemsListActivity.this,
                                new CustomLabelService().applyLabels(getResources().getString(R.string.credit_card_load_error)), Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onAsyncTaskSuccess(ListDTOWsm<CreditCardItemDTO> result) {
                        pullToRefresh.setRefreshing(false);
                        setCreditCardList(result);
                        // Re-evaluated after every load, so an empty result swaps the select-all
                        // row for the no-items message.
                        setSelectAllVisibility();
                    }
                },
                WbxWebServiceType.CREDIT_CARD_ITEMS,
                SubApp.getApp().getString(R.string.credit_card_items_loading),
                new TypeToken<ListDTOWsm<CreditCardItemDTO>>() {
                });

        creditCardItemAsyncList.execute();
    }

    private void configureRecyclerView() {
        creditCardRecyclerView.setHasFixedSize(true);
        creditCardRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        RecyclerViewUtil.addDivider(this, creditCardRecyclerView);
        RecyclerViewUtil.addFooter(this, creditCardRecyclerView);

        configureSwipe(creditCardRecyclerView);
    }

    /**
     * Builds a new adapter for each load. The row-click callback checks the position against the
     * list captured from this load before doing anything.
     */
    private void setCreditCardList(ListDTOWsm<CreditCardItemDTO> creditCardItemsListDTO) {
        creditCardList = creditCardItemsListDTO.getList();
        if (creditCardRecyclerView != null) {
            adapter = new CreditCardListAdapter(position -> {
                if (position >= 0 && creditCardItemsListDTO.getList() != null && creditCardItemsListDTO.getList().size() > position && creditCardItemsListDTO.getList().get(position) != null) {
                    if (!checkInternetConnection(true)) {
                        return;
                    }

                    // The id from this item selects which item the CREDIT_CARD_EDIT request
                    // fetches.
                    CreditCardItemDTO dto = creditCardList.get(position);
                    AsyncFetchObject<CreditCardClaimItemDTO> creditCardItemDataAsyncObject = new AsyncFetchObject<>(() -> this, new AsyncTaskDelegate<String, CreditCardClaimItemDTO>() {
                        @Override
                        public void onAsyncTaskFail(String s) {
                            ToastUtil.showToast(CreditCardItemsListActivity.this,
                                    new CustomLabelService().applyLabels(getResources().getString(R.string.credit_card_load_error)), Toast.LENGTH_LONG);
                        }

                        @Override
                        public void onAsyncTaskSuccess(CreditCardClaimItemDTO creditCardClaimItemDTO) {
                            // A null detail is ignored, so nothing opens.
                            if (creditCardClaimItemDTO == null) {
                                return;
                            }
                            // Any exception while writing to the local database or building the
                            // intent is logged instead of crashing. In that case the editor is not
                            // opened.
                            try{
                                getCreditCardItemsData(creditCardClaimItemDTO);
                            } catch (Exception e) {
                                ErrorLogger.log(e, "Failed to load credit card items");
                            }
                        }
                    }, WbxWebServiceType.CREDIT_CARD_EDIT, SubApp.getApp().getString(R.string.credit_card_items_loading), new TypeToken<CreditCardClaimItemDTO>() {
                    });
                    creditCardItemDataAsyncObject.execute(String.valueOf(dto.getId()));
                }
            }, creditCardList, this, () -> this);
            creditCardRecyclerView.setAdapter(adapter);
        }
    }

    /**
     * Creates the local records the claim item editor expects. The parent claim item is inserted
     * first, because its generated row id is the parent key for attachments, attendees and split
     * lines.
     */
    final void getCreditCardItemsData(CreditCardClaimItemDTO incomingDTO) {

        ClaimItemDbm claim = ModelMapperUtil.getMapper().map(incomingDTO, ClaimItemDbm.class);
        claim.setExtraDetail(incomingDTO.getFreeText());

        // Spent units are stored as text and left unset when the server sends none.
        if (incomingDTO.getNumberofSpentUnits() != null) {
            claim.setNoOfSpentUnits(incomingDTO.getNumberofSpentUnits().toString());
        }

        ClaimItemDbDao claimItemDbDao = new ClaimItemDbDao();

        // Saving Bytes and Path of Receipt in AppDB
        AmazonReceiptsUtil amazonUtil = new AmazonReceiptsUtil();

        long appDbId = claimItemDbDao.manipulateClaimItem(claim,null, CrudOperation.CREATE);
        // These values are set after the insert, on the object that travels to the editor through
        // the intent.
        claim.setRowId(String.valueOf(appDbId));
        claim.setClaimItemId(String.valueOf(incomingDTO.getClaimItemId()));
        claim.setCreditCardItemId(incomingDTO.getId());

        Intent intent = new Intent(getApplicationContext(), ExpClaimItemsAddEditActivity.class);

        // A matched receipt is saved without a parent row id. The editor can find it only through
        // the key passed in the intent.
        if(incomingDTO.getMatchedReceipt() != null && incomingDTO.getMatchedReceipt().getGuid() != null)  {

            String fileName  =  incomingDTO.getMatchedReceipt().getFileName();
            String clientLastModifiedDate = String.valueOf(incomingDTO.getDateModified());

            long appDbReceiptId = amazonUtil.saveReceiptInfoDb(null,
                    imagePath,
                    fileName,
                    "ClaimItem",
                    clientLastModifiedDate,
                    "1",
                    null,
                    incomingDTO.getMatchedReceipt());

            // A negative result from saveReceiptInfoDb means nothing was saved, so no key is
            // passed and the editor gets no matched receipt.
            if(appDbReceiptId > -1) {
                // Image Bytes for Matched Receipt Saved Successfully.
                IntentKeys.CC_MATCHED_RECEIPT_PK.toIntent(intent, appDbReceiptId);
            }
        }

        // Unlike attendees and split lines, this loop has no null check, so the detail must carry
        // an attached-receipt list, even an empty one.
        for (MatchingReceiptDTO DTO : incomingDTO.getAttachedReceipts())  {

            String receiptFullUrl = DTO.getFullURL();

            // When there is no full URL, the file name is used as the location instead.
            if(receiptFullUrl == null) {
                receiptFullUrl = DTO.getFileName();
            }

            // Receipts without a file name are skipped entirely. The saved receipts are linked to
            // the new claim item row.
            if(DTO.getFileName() != null)  {

                String fileName  =  DTO.getFileName();
                String clientLastModifiedDate = String.valueOf(incomingDTO.getDateModified());

                amazonUtil.saveReceiptInfoDb(claim.getRowId(),
                        receiptFullUrl,
                        fileName,
                        "ClaimItem",
                        clientLastModifiedDate,
                        "1",
                        null,
                        DTO);
            }
        }

        // Passing Additional Notes to Claim Item Add Activity
        if(incomingDTO.getCcAdditionalDescription() != null && !incomingDTO.getCcAdditionalDescription().isEmpty()) {
            claim.setAdditionalDescription(incomingDTO.getCcAdditionalDescription());
        }


        // Each attendee is stored against the new claim item's row id, using the server id as text
        // and a fixed "1" flag.
        if(incomingDTO.getAttendeeList() != null && incomingDTO.getAttendeeList().size() > 0) {
            AttendeeDbDao attendeeDbDao = new AttendeeDbDao();

            for (AttendeeDTO attendeeDTO : incomingDTO.getAttendeeList()) {
                AttendeeDbm attendeeDbm = new AttendeeDbm(
                        attendeeDTO.getId().toString(),
                        attendeeDTO.getName(),
                        attendeeDTO.getJobTitle(),
                        attendeeDTO.getNotes(),
                        appDbId + "",
                        "1");
                attendeeDbDao.manipulateAttendee(attendeeDbm, null, CrudOperation.CREATE);
            }
        }

        // Passing Sub Line Items
        if(incomingDTO.getSplitItemList()!= null && incomingDTO.getSplitItemList().size() > 0) {

            // Each split line becomes a child claim item row. It points to the parent through
            // appDbId and is marked with type "1" and split "0".
            for (SplitItemDTO splitItemDTO : incomingDTO.getSplitItemList()) {

                ClaimItemDbm claimItemSub = ModelMapperUtil.getMapper().map(splitItemDTO, ClaimItemDbm.class);

                claimItemSub.setClaimItemId(splitItemDTO.getId().toString());
                claimItemSub.setParentClaimItemPk(String.valueOf(appDbId));
                claimItemSub.setType("1");
                claimItemSub.setSplit("0");
                claimItemDbDao.manipulateClaimItem(claimItemSub, null, CrudOperation.CREATE);
            }
        }

        // The flag is set both in MemoryUtil and on the intent, so the editor treats the item as a
        // credit card claim item whichever source it checks.
        MemoryUtil.add(RoutePathEnum.IS_CC_CLAIM_ITEM.name(), true);

        IntentKeys.CC_ITEM.toIntent(intent, claim);
        RoutePathEnum.IS_CC_CLAIM_ITEM.toIntentExtra(intent);

        startActivity(intent);
    }


    /**
     * Enables the action button when at least one row is ticked. An empty list leaves it disabled.
     */
    public void enableActionButton(List<Model> modelsCheckBox) {
        boolean enabled = false;
        for (Model modelCheckBox : modelsCheckBox) {
            if (modelCheckBox.isSelected()) {
                enabled = true;
                break;
            }
        }

        navBarControl.enableActionButton(enabled);

    }

    /**
     * Does nothing for an out-of-range position or an empty slot, or when offline. The item is
     * captured before the dialog opens, so the request uses the item at the swiped position even
     * if the list changes while the dialog is open.
     */
    private void deleteCreditCard(int position) {
        if (position < 0 || creditCardList == null || creditCardList.size() <= position || creditCardList.get(position) == null) {
            return;
        }
        if (!checkInternetConnection(true)) {
            return;
        }
        CreditCardItemDTO dto = creditCardList.get(position);
        // The server request starts only when the user confirms. Cancelling leaves the item in
        // place.
        AlertDialogUtil.showConfirmationOkCancelDialog(this, getResources().getString(R.string.credit_card_item_delete_confirm), (dialog, which) -> {
            AsyncRequestForResponse<ResultDTOBase> creditCardDeleteRequest = new AsyncRequestForResponse<>(() -> this, new AsyncTaskDelegate<String, ResultDTOBase>() {
                @Override
                public void onAsyncTaskFail(String s) {
                    ToastUtil.showToast(CreditCardItemsListActivity.this, getResources().getString(R.string.credit_card_item_delete_error), Toast.LENGTH_LONG);
                }

                @Override
                public void onAsyncTaskSuccess(ResultDTOBase result) {
                    if (result.isOk()) {
                        ToastUtil.showToast(CreditCardItemsListActivity.this, getResources().getString(R.string.credit_card_item_delete_success), Toast.LENGTH_LONG);
                        // The item is removed by object rather than by position, so a shifted list
                        // still loses the right entry. The adapter then redraws.
                        creditCardList.remove(dto);
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.showToast(CreditCardItemsListActivity.this, getResources().getString(R.string.credit_card_item_delete_error), Toast.LENGTH_LONG);
                    }
                }
            }, WbxWebServiceType.DELETE_CREDIT_CARD_ITEM, new TypeToken<ResultDTOBase>() {
            });

            creditCardDeleteRequest.execute(dto.getId());
        });
    }

    /**
     * Exactly one of the two views is shown. A null or empty list hides the select-all row and
     * shows the no-items message, and a non-empty list does the reverse. If either view is missing
     * from the layout, nothing changes.
     */
    private void setSelectAllVisibility() {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.credit_card_select_all);
        TextView noCreditCardMessage = (TextView) findViewById(R.id.no_credit_card_items);
        if (layout != null && noCreditCardMessage != null) {
            layout.setVisibility(creditCardList == null || creditCardList.size() == 0 ? View.GONE : View.VISIBLE);
            noCreditCardMessage.setVisibility(creditCardList != null && creditCardList.size() != 0 ? View.GONE : View.VISIBLE);
        }
    }

    private void configureSwipe(RecyclerView recyclerView) {
        // The swipe-to-delete button is added only when the user is allowed to delete credit card
        // items. Otherwise rows cannot be swiped.
        if (MasterData.getUser().isDeleteCcItemEnabled()) {
            SwipeHelper swipeHelper = new SwipeHelper(this, recyclerView, ImageUtil.getIntrinsicWidth(R.drawable.ic_delete, 4), 4) {
                @Override
                public void instantiateSwipeButton(RecyclerView.ViewHolder viewHolder, List<SwipeButton> buffer, List<SwipeButton> underlayButtons) {
                    underlayButtons.add(new SwipeButton(CreditCardItemsListActivity.this, R.drawable.ic_delete, Color.parseColor("#FF595A"), CreditCardItemsListActivity.this::deleteCreditCard));
                }

                @Override
                public boolean allowSwipe(RecyclerView.ViewHolder viewHolder) {
                    // Only rows whose holder carries a credit card item can be swiped.
                    return ((CreditCardListAdapter.ViewHolder) viewHolder).getCreditCardItemDTO() != null;
                }
            };
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // After the normal back handling, an activity opened without a route also returns the user
        // to the home screen.
        if (routePathEnum == RoutePathEnum.NOT_SET)
            BackUtil.backToHome(this);
    }
}
