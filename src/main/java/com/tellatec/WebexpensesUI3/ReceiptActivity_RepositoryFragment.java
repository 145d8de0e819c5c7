/*
 * Lists receipts inside the hosting ReceiptsActivity1, merging receipts fetched from the cloud
 * with local draft receipts. init must run before the view is created, because every call to the
 * activity goes through the stored provider. onCreateView hands the fragment's empty-list text and
 * recycler view to the activity, then either starts the asynchronous cloud load or asks the
 * activity to render its current list. The load callback merges the drafts, drops receipts already
 * attached elsewhere, prepares each receipt and stores the result in the activity's receiptList
 * before calling setView.
 */
package com.tellatec.WebexpensesUI3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.AsyncOfReceiptsFromAmazon;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IAsyncContextActivityProvider;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ReceiptDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ReceiptDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.Receipt;
import com.tellatec.WebexpensesUI3.rewrite.service.CustomLabelService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ReceiptActivity_RepositoryFragment extends Fragment {

	/**
	 * Supplies the activity for every call on it; its activity must be a ReceiptsActivity1, or the
	 * cast in getReceiptsActivity1 fails.
	 */
	private IAsyncContextActivityProvider asyncContextProvider;
    /**
     * When true, onCreateView starts a cloud load; when false, the activity renders the list it
     * already holds.
     */
    private boolean doRefresh;

    //Hade de receipts som e kopplad till en ClaimItem eller Split item som inte ska hamna här
    private Set<String> ciAlreadySelectedReceiptGuids;

    private TextView receipts_nolisttext;

    /**
     * Kept so that cancelAsyncLoad can stop the load that is in progress.
     */
    private AsyncOfReceiptsFromAmazon receiptsFromAmazon;

    public ReceiptActivity_RepositoryFragment() {
	}

    private ReceiptsActivity1 getReceiptsActivity1() { return (ReceiptsActivity1) asyncContextProvider.getActivity(); }
	
	/**
	 * Must be called before the fragment's view is created; the no-argument constructor leaves
	 * these fields null.
	 */
	public void init(final IAsyncContextActivityProvider asyncContextProvider, final boolean doRefresh, final Set<String> ciAlreadySelectedReceiptGuids) {
        this.asyncContextProvider = asyncContextProvider;
        this.doRefresh = doRefresh;
        this.ciAlreadySelectedReceiptGuids = ciAlreadySelectedReceiptGuids;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Setting the content view from the layout file
		View rootView = inflater.inflate(R.layout.activity_receipt_fragment3,
				container, false);

        // The activity is given these views before any load starts, so the load callback and
        // setView can draw into them.
        receipts_nolisttext = rootView.findViewById(R.id.receipts_nolisttext);
        getReceiptsActivity1().setReceipts_nolisttext( receipts_nolisttext );

        getReceiptsActivity1().setReceiptsRecyclerView((RecyclerView) rootView.findViewById(R.id.receipts_grid_view));

        applyCustomLabel();

        // When offline, only the alert is shown: no load starts and setView is not called, but
        // swipe handling is still attached below.
        if (BaseActivity.checkInternetConnection()) {
            if (doRefresh) {
                fetchCloudReceipts();
            } else {
                getReceiptsActivity1().setView();
            }
        } else {
            BaseActivity.displayAlertForAbsenceOfInternetConnection();
        }

        getReceiptsActivity1().configureSwipe(getReceiptsActivity1().receiptsRecyclerView);

		return rootView;
	}

    private void applyCustomLabel() {
        CustomLabelService service = new CustomLabelService();
        service.applyTextLabel("claim.receipts", receipts_nolisttext);
    }

    /**
     * Converts each draft row from the local database into a Receipt model; an empty table gives
     * an empty list.
     */
    private List<Receipt> fetchLocal() {
        List<ReceiptDbm> receiptDbms = new ReceiptDbDao().getDraftReceipts();
        List<Receipt> receiptPms = new ArrayList<>();
        for (ReceiptDbm receiptDbm : receiptDbms) {
            receiptPms.add(new Receipt(receiptDbm));
        }
        return receiptPms;
	}

    private void fetchCloudReceipts() {

        // The first lambda supplies the activity to the task, and the second is the callback that
        // receives the list fetched from the cloud.
        receiptsFromAmazon = new AsyncOfReceiptsFromAmazon(() -> getReceiptsActivity1(), receiptListFromCloud -> {

            // Receipts från Molnet

            // Fetch Local Receipts
            if (!getReceiptsActivity1().isFromExpense) {

                List<Receipt> localReceipts = fetchLocal();

                if (localReceipts != null && !localReceipts.isEmpty()) {

                    // Drafts are appended to the cloud list, on a first load and on a refresh
                    // alike, so they are filtered and instantiated with it and replace the old
                    // list together.
                    receiptListFromCloud.addAll(localReceipts);

                }
            }

            // Check size of the receipt list
            if (receiptListFromCloud != null && receiptListFromCloud.size() > 0) {
                // If now list is replacing the old list clean up the old list first
                if (getReceiptsActivity1().receiptList != null && getReceiptsActivity1().receiptList.size() > 0) {
                    // The old list is emptied and the adapter notified before the new list object
                    // replaces it, so the adapter does not keep showing stale rows.
                    getReceiptsActivity1().receiptList.clear();
                    getReceiptsActivity1().receiptListAdapter.notifyDataSetChanged();
                }

                // Filters by GUID; for example, with the set {A} and receipts with GUIDs A, B and
                // none, the result keeps B and the receipt with no GUID, because receipts lacking
                // a GUID are always kept.
                if (ciAlreadySelectedReceiptGuids != null) {
                    List<Receipt> notSelectedReceipts = new ArrayList<Receipt>();
                    for (Receipt r : receiptListFromCloud) {
                        if (r.getGuid() != null) {
                            if (!ciAlreadySelectedReceiptGuids.contains(r.getGuid()))
                                notSelectedReceipts.add(r);
                        } else {
                            notSelectedReceipts.add(r);
                        }
                    }
                    receiptListFromCloud = notSelectedReceipts;
                }

                // extract some data from the receipt
                for (Receipt receipt : receiptListFromCloud) {
                    // Each kept receipt is prepared with this fragment's context before the list
                    // is handed to the activity.
                    receipt.instantiateReceipt(getContext());
                }

                getReceiptsActivity1().receiptList = receiptListFromCloud;

                if (getReceiptsActivity1().receiptList != null) {
                    getReceiptsActivity1().setView();
                }
            } else {
                // An empty result clears any earlier list, and setView then runs on the empty
                // data.
                if (getReceiptsActivity1().receiptList != null) {
                    getReceiptsActivity1().receiptList.clear();
                }
                
                getReceiptsActivity1().setView();
            }
        });
        receiptsFromAmazon.execute();
    }

    /**
     * Does nothing if no load was started; otherwise it cancels the task with permission to
     * interrupt it.
     */
    public void cancelAsyncLoad() {
        if (receiptsFromAmazon != null)
            receiptsFromAmazon.cancel(true);
    }


}
