/*
 * Lists the user's historic claims from the HISTORY_CLAIM_LIST service in a RecyclerView with
 * pull-to-refresh. Tapping a row opens that claim, and a swipe button unsubmits a claim whose
 * status is SUBMITTED. onCreate configures the recycler and its swipe helper, then
 * getAndDisplayHistory fetches the list, and setHistoryList stores it in claimList and builds a
 * new adapter over it. unSubmitClaim asks for confirmation and calls UNSUBMIT_CLAIM. On success it
 * removes the claim from claimList and redraws the adapter.
 */
package com.tellatec.WebexpensesUI3;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.reflect.TypeToken;
import com.tellatec.WebexpensesUI3.customControls.HeaderControl;
import com.tellatec.WebexpensesUI3.customListAdapter.HistoryClaimListAdapter;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncFetchList;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncRequestForResponse;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncTaskDelegate;
import com.tellatec.WebexpensesUI3.rewrite.enums.ClaimStatusEnum;
import com.tellatec.WebexpensesUI3.rewrite.router.ClaimHistoryRouter;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;
import com.tellatec.WebexpensesUI3.rewrite.widgets.SwipeButton;
import com.tellatec.WebexpensesUI3.rewrite.widgets.SwipeHelper;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ClaimHistoryListItemDTO;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ListDTOWsm;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ResultDTOBase;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.util.ImageUtil;
import com.tellatec.WebexpensesUI3.util.RecyclerViewUtil;
import com.tellatec.WebexpensesUI3.util.ToastUtil;
import com.tellatec.WebexpensesUI3.ws.WbxWebServiceType;

import java.util.List;

public class HistoryClaimListActivity extends BaseActivity {
    private SwipeRefreshLayout pullToRefresh;
    private RecyclerView claimRecyclerView;
    /**
     * Both fields are replaced on each successful fetch and stay null until the first one.
     * unSubmitClaim reads both of them.
     */
    HistoryClaimListAdapter adapter;
    List<ClaimHistoryListItemDTO> claimList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_claim_list);

        ((HeaderControl) findViewById(R.id.header)).setText(getResources().getString(R.string.history_claim_list_title));

        claimRecyclerView = (RecyclerView) findViewById(R.id.claims_recycler_view);
        configureRecyclerView();
        pullToRefresh = (SwipeRefreshLayout) findViewById(R.id.pullToRefresh);
        // The initial load and every pull-to-refresh call the same method, so a refresh re-fetches
        // the whole list.
        getAndDisplayHistory();
        pullToRefresh.setOnRefreshListener(() -> getAndDisplayHistory());


    }

    protected void setupNavigationBar() {
        super.setupNavigationBar();
        // The navigation bar's action button is switched off on this screen.
        navBarControl.enableActionButton(false);
    }

    private void getAndDisplayHistory() {

        // Without a connection the spinner stops and any list already shown stays as it is.
        if (!checkInternetConnection(true)) {
            pullToRefresh.setRefreshing(false);
            return;
        }

        (new AsyncFetchList<>(() -> HistoryClaimListActivity.this, new AsyncTaskDelegate<String, ListDTOWsm<ClaimHistoryListItemDTO>>() {

            @Override
            public void onAsyncTaskSuccess(ListDTOWsm<ClaimHistoryListItemDTO> listDTO) {
                pullToRefresh.setRefreshing(false);
                // The spinner is stopped before the rows are bound. The response is passed on
                // without a null or isOk check.
                setHistoryList(listDTO);
            }

            @Override
            public void onAsyncTaskFail(String message) {
                pullToRefresh.setRefreshing(false);
                // A failed fetch shows a message and leaves the previous list and adapter in
                // place.
                ToastUtil.showToast(HistoryClaimListActivity.this, new CustomLabelService().applyLabels(getResources().getString(R.string.history_claim_load_error)), Toast.LENGTH_LONG);
            }
        }, WbxWebServiceType.HISTORY_CLAIM_LIST, (new CustomLabelService()).applyStringLabel("claim.receipts", SubApp.getApp().getString(R.string.SIP_FETCHING_DATA)), new TypeToken<ListDTOWsm<ClaimHistoryListItemDTO>>() {
        })).execute();
    }

    private void configureRecyclerView() {
        // setHasFixedSize tells the RecyclerView that content changes do not alter its own size,
        // so layout passes can be skipped.
        claimRecyclerView.setHasFixedSize(true);
        claimRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        RecyclerViewUtil.addDivider(this, claimRecyclerView);
        RecyclerViewUtil.addFooter(this, claimRecyclerView);
        configureSwipe(claimRecyclerView);
    }

    private void setHistoryList(final ListDTOWsm<ClaimHistoryListItemDTO> listDTO) {
        claimList = listDTO.getList();
        adapter = new HistoryClaimListAdapter(position -> {
            // The tap handler checks the position against the list held by the response it was
            // built with. Example: a tap at position 5 of a 5-element list returns without
            // navigating. A null row is ignored in the same way.
            if ((position < 0) || (listDTO.getList() == null) || (listDTO.getList().size() <= position) || (listDTO.getList().get(position) == null)) {
                return;
            }
            if (!checkInternetConnection(true)) {
                return;
            }
            ClaimHistoryListItemDTO claim = listDTO.getList().get(position);
            // The historic claim is opened by its id and name, so the router gets everything it
            // needs without a serialized Claim.
            ClaimHistoryRouter.navigateToHistoricClaim(HistoryClaimListActivity.this, claim.getId(), claim.getName());
        }, claimList, () -> HistoryClaimListActivity.this);
        claimRecyclerView.setAdapter(adapter);
    }

    private void unSubmitClaim(final int position) {
        // The allowSwipe rule is checked again here. A claim is unsubmitted only if it is still
        // SUBMITTED and its row still exists at this position.
        if ((position < 0) || (claimList == null) || (claimList.size() <= position) || (claimList.get(position) == null)
                || (claimList.get(position).getStatus() != ClaimStatusEnum.SUBMITTED.getStatus())) {
            return;
        }
        if (!checkInternetConnection(true)) {
            return;
        }
        // The claim object is captured before the dialog opens. The later removal goes by object,
        // not by position, so it still hits the right row if positions shift while the dialog or
        // the request is pending.
        ClaimHistoryListItemDTO claim = claimList.get(position);
        CustomLabelService service = new CustomLabelService();
        AlertDialogUtil.showConfirmationOkCancelDialog(HistoryClaimListActivity.this, service.applyLabels(getResources().getString(R.string.history_claim_unsubmit_confirm)),
                (dialog, which) -> {
                    (new AsyncRequestForResponse<>(() -> HistoryClaimListActivity.this, new AsyncTaskDelegate<String, ResultDTOBase>() {
                        @Override
                        public void onAsyncTaskFail(String message) {
                            ToastUtil.showToast(HistoryClaimListActivity.this, service.applyLabels(getResources().getString(R.string.history_claim_unsubmit_error, claim.getName())), Toast.LENGTH_LONG);
                        }

                        @Override
                        public void onAsyncTaskSuccess(ResultDTOBase result) {
                            if (result.isOk()) {
                                ToastUtil.showToast(HistoryClaimListActivity.this, service.applyLabels(getResources().getString(R.string.history_claim_unsubmit_success, claim.getName())), Toast.LENGTH_LONG);
                                // After a successful unsubmit, the row of the unsubmitted claim is
                                // removed and the whole adapter redrawn. A rejected request leaves
                                // the list unchanged.
                                claimList.remove(claim);
                                // notifyDataSetChanged redraws every row, because only the list
                                // content changed and no position-specific notification is sent.
                                adapter.notifyDataSetChanged();
                            } else {
                                ToastUtil.showToast(HistoryClaimListActivity.this, service.applyLabels(getResources().getString(R.string.history_claim_unsubmit_error, claim.getName())), Toast.LENGTH_LONG);
                            }
                        }
                    }, WbxWebServiceType.UNSUBMIT_CLAIM, new TypeToken<ResultDTOBase>() {
                    })).execute(claim.getId());

                });

    }

    private void configureSwipe(RecyclerView recyclerView) {
        // Rows can be swiped only when their bound DTO has SUBMITTED status. The unsubmit button's
        // width is taken from the size of the ic_un_submit drawable.
        new SwipeHelper(HistoryClaimListActivity.this, recyclerView, ImageUtil.getIntrinsicWidth(R.drawable.ic_un_submit, 4), 4) {
            @Override
            public boolean allowSwipe(RecyclerView.ViewHolder viewHolder) {
                HistoryClaimListAdapter.ViewHolder holder = (HistoryClaimListAdapter.ViewHolder) viewHolder;
                return holder.getClaimHistoryListItemDTO() != null && holder.getClaimHistoryListItemDTO().getStatus() == ClaimStatusEnum.SUBMITTED.getStatus();
            }

            @Override
            public void instantiateSwipeButton(RecyclerView.ViewHolder viewHolder, List<SwipeButton> buffer, List<SwipeButton> buffer2) {
                // The single unsubmit button goes into the second buffer and the first buffer
                // stays empty. The button reports the row position, which unSubmitClaim validates.
                buffer2.add(new SwipeButton(HistoryClaimListActivity.this, R.drawable.ic_un_submit, Color.parseColor("#FF595A"),
                        position -> unSubmitClaim(position)));
            }
        };
    }
}
