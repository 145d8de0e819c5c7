/*
 * Shows the items of one historic claim in a pull-to-refresh list. The items come either from a
 * serialized Claim passed under "claim" or from the HISTORY_CLAIM_ITEMS web service, called with
 * the CLAIM_ID extra. loadData picks the source and fills the claimItems field, and setListData
 * binds that field to a new adapter and stops the spinner. Missing extras and failed first loads
 * leave the screen through onBackPressed, which uses the launch extras to decide where the user
 * goes next.
 */
package com.tellatec.WebexpensesUI3;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.reflect.TypeToken;
import com.tellatec.WebexpensesUI3.customControls.HeaderControl;
import com.tellatec.WebexpensesUI3.customListAdapter.HistoryClaimItemListAdapter;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncFetchList;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncTaskDelegate;
import com.tellatec.WebexpensesUI3.rewrite.models.Claim;
import com.tellatec.WebexpensesUI3.rewrite.models.ClaimItem;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ClaimHistoryListClaimItemDTO;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ListDTOWsm;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.util.ToastUtil;
import com.tellatec.WebexpensesUI3.ws.WbxWebServiceType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HistoryClaimItemsActivity extends BaseActivity {
    private ListView claimItemsList;
    private SwipeRefreshLayout pullToRefresh;
    private Claim claim;
    private List<ClaimHistoryListClaimItemDTO> claimItems;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_claim_items);
        Bundle extras = getIntent().getExtras();
        // The guard passes when at least one source of items exists. A CLAIM_ID of -1 is read as
        // absent, because -1 is also the default used here. When the guard fails, pressing OK on
        // the dialog goes through this class's onBackPressed routing rather than simply finishing.
        if (extras == null || (extras.getSerializable("claim") == null && extras.getLong("CLAIM_ID", -1) == -1)) {
            AlertDialogUtil.showDialog(this, "There was a problem loading the historic claim view. Clicking ok will reload the home screen", (dialog, which) -> HistoryClaimItemsActivity.this.onBackPressed());
        } else {

            // claim is null when only CLAIM_ID was supplied. The header then falls back to the
            // CLAIM_NAME extra, and loadData takes the network path.
            claim = (Claim) extras.getSerializable("claim");
            claimItemsList = (ListView) findViewById(R.id.activity_exp_claimitems_listview);
            pullToRefresh = (SwipeRefreshLayout) findViewById(R.id.pullToRefresh);

            // Set view title
            ((HeaderControl) findViewById(R.id.header)).setText(claim != null ? claim.getName() : extras.getString("CLAIM_NAME"));

            // The first load runs before the refresh listener is attached, and every later pull
            // calls loadData with refresh set to true.
            loadData(false);

            // Pull to refresh
            pullToRefresh.setOnRefreshListener(() -> {
                // Trigger data refresh
                loadData(true);
            });
        }
    }

    /**
     * A local claim is used on the first load. On a refresh it is used only when there is no
     * CLAIM_ID, and in that case nothing is reloaded. A CLAIM_ID triggers a fetch, and with
     * neither source the spinner is simply stopped. Example: claim present, CLAIM_ID 42 and
     * refresh true skips the first branch, so items are fetched from the server.
     */
    private void loadData(boolean refresh) {
        long claimId = getIntent().getLongExtra("CLAIM_ID", -1);
        if (claim != null && (!refresh || claimId == -1)) {
            if (refresh) {
                // The local Claim cannot change, so a refresh without an id only has to stop the
                // spinner.
                pullToRefresh.setRefreshing(false);
            } else {
                claimItems = new ArrayList<>();
                if (claim.getClaimItems() != null) {
                    for (ClaimItem item : claim.getClaimItems()) {
                        ClaimHistoryListClaimItemDTO dto = new ClaimHistoryListClaimItemDTO();
                        // The item id must be numeric text, or Long.parseLong throws. The amount
                        // and the currency id are parsed only when they are non-null, and
                        // otherwise stay null in the row.
                        dto.setId(Long.parseLong(item.getId()));
                        dto.setAmount(item.getAmount() != null ? Double.parseDouble(item.getAmount()) : null);
                        dto.setDescription(item.getDescription());
                        dto.setCategoryId(item.getCategory() != null ? item.getCategory().getId() : null);
                        dto.setCurrencyId(item.getCurrency() != null && item.getCurrency().getId() != null ? Long.parseLong(item.getCurrency().getId()) : null);
                        dto.setExpenseDateString(item.getExpenseDate());
                        dto.setItemNumber(item.getItemNumber());
                        dto.setSplitItemNumber(item.getSplitItemNumber());
                        claimItems.add(dto);
                    }
                    // Rows are sorted by item number and then by split item number, with nulls
                    // first at each level. Example: (2,null), (1,3), (1,null) becomes (1,null),
                    // (1,3), (2,null).
                    Collections.sort(claimItems, (first, second) -> {
                        if (first == null || first.getItemNumber() == null) {
                            return (second == null || second.getItemNumber() == null) ? 0 : -1;
                        }
                        if (second == null || second.getItemNumber() == null) {
                            return 1;
                        }
                        if (first.getItemNumber().equals(second.getItemNumber())) {
                            if (first.getSplitItemNumber() == null) {
                                return second.getSplitItemNumber() == null ? 0 : -1;
                            }
                            if (second.getSplitItemNumber() == null) {
                                return 1;
                            }
                            return first.getSplitItemNumber().compareTo(second.getSplitItemNumber());
                        }
                        return first.getItemNumber().compareTo(second.getItemNumber());
                    });
                }
                // This also runs when the claim has no items, which binds an empty list.
                setListData();
            }
        } else if (claimId != -1) {
            // Without a connection the spinner is stopped and nothing is fetched. On a first load
            // this leaves the list without an adapter.
            if (!checkInternetConnection(true)) {
                pullToRefresh.setRefreshing(false);
                return;
            }
            CustomLabelService customLabelService = new CustomLabelService();
            (new AsyncFetchList<>(() -> HistoryClaimItemsActivity.this, new AsyncTaskDelegate<String, ListDTOWsm<ClaimHistoryListClaimItemDTO>>() {
                @Override
                public void onAsyncTaskFail(String message) {
                    // A failed first load leaves the screen. A failed refresh keeps the rows
                    // already shown and uses the refresh-specific message.
                    pullToRefresh.setRefreshing(false);
                    ToastUtil.showToast(HistoryClaimItemsActivity.this, customLabelService.applyLabels(getResources().getString(refresh ? R.string.history_claim_items_load_error_refresh : R.string.history_claim_items_load_error)), Toast.LENGTH_LONG);
                    if (!refresh) {
                        HistoryClaimItemsActivity.this.onBackPressed();
                    }
                }

                @Override
                public void onAsyncTaskSuccess(ListDTOWsm<ClaimHistoryListClaimItemDTO> listDTO) {
                    // A null response, or one not marked ok, is handled exactly like a transport
                    // failure.
                    if (listDTO == null || !listDTO.isOk()) {
                        pullToRefresh.setRefreshing(false);
                        ToastUtil.showToast(HistoryClaimItemsActivity.this, customLabelService.applyLabels(getResources().getString(refresh ? R.string.history_claim_items_load_error_refresh : R.string.history_claim_items_load_error)), Toast.LENGTH_LONG);
                        if (!refresh) {
                            HistoryClaimItemsActivity.this.onBackPressed();
                        }
                    } else {
                        // Rows from the server are shown in the order they arrive; the sort above
                        // is applied only to local items.
                        claimItems = listDTO.getList();
                        setListData();
                    }
                }
            }, WbxWebServiceType.HISTORY_CLAIM_ITEMS, (new CustomLabelService()).applyStringLabel("claim.receipts", SubApp.getApp().getString(R.string.SIP_FETCHING_DATA)), new TypeToken<ListDTOWsm<ClaimHistoryListClaimItemDTO>>() {
            })).execute(String.valueOf(claimId));
        } else {
            pullToRefresh.setRefreshing(false);
        }
    }

    /**
     * A new adapter is built on every call instead of updating the old one. Both load paths end
     * here, so this is where the spinner stops after a successful load.
     */
    private void setListData() {
        HistoryClaimItemListAdapter adapter = new HistoryClaimItemListAdapter(claimItems, () -> HistoryClaimItemsActivity.this);
        claimItemsList.setCacheColorHint(Color.TRANSPARENT);
        claimItemsList.setAdapter(adapter);
        pullToRefresh.setRefreshing(false);
    }

    @Override
    public void onBackPressed() {
        // When the screen was opened from the claim history list, back just closes it. Otherwise
        // the two notification flags, both true when absent, choose whether the home screen or the
        // messages screen is started before closing. If isNotification is false and the origin is
        // not CLAIM_HISTORY, the press does nothing.
        String origin = getIntent().getStringExtra("INTENT_ORIGIN");
        if (origin != null && origin.equals("CLAIM_HISTORY")) {
            super.onBackPressed();
        } else if (getIntent().getBooleanExtra("isNotification", true)) {
            if (getIntent().getBooleanExtra("isFromPushNotification", true)) {
                Intent homeIntent = new Intent(this, HomeActivity.class);
                startActivity(homeIntent);
                super.onBackPressed();
            } else {
                Intent messagesIntent = new Intent(this, MessagesScreenActivity.class);
                startActivity(messagesIntent);
                super.onBackPressed();
            }
        }
    }
}
