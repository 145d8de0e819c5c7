/*
 * Binds a list of claims into RecyclerView rows that show status, claim ID, total with base
 * currency, name, created date and indicator icons. It also keeps one selected claim, chosen
 * through each row's checkbox. Rows are inflated in onCreateViewHolder and filled in
 * onBindViewHolder, which attaches click handlers for notes, out-of-policy details and receipts.
 * Date formatting, receipt lookup, checkbox policy and selection callbacks go to the
 * IClaimListActivity host, while whole-row taps go to OnClaimClickListener. The selection is
 * stored as a claim reference in the adapter, not in the views, so it survives rebinding; delete()
 * clears it when the selected row is removed.
 */
package com.tellatec.WebexpensesUI3.customListAdapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.claimantJourney.RoutePathEnum;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.service.ClaimNotesService;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.util.ToastUtil;
import com.tellatec.WebexpensesUI3.util.UiUtil;

import java.util.List;

public class ClaimListAdapter extends RecyclerView.Adapter<ClaimListAdapter.ViewHolder> {

    /**
     * Padding handed to UiUtil.expandTouchArea so each row checkbox responds to touches outside
     * its drawn bounds.
     */
    public static final int INCREASE_TOUCH_AREA_PADDING = 40;
    private List<ClaimDbm> dataSet;
    private final IClaimListActivity activity;
    private final OnClaimClickListener onClaimClickListener;
    /**
     * The one claim currently ticked, or null. It is compared by reference, so it must be an
     * object taken from dataSet.
     */
    private ClaimDbm selectedClaim;
    private final boolean isFromHomeActivity;
    private final Activity claimListActivity;
    /**
     * Together with isFromHomeActivity and the host's showListCheckbox answer, this decides
     * whether rows show a checkbox.
     */
    private RoutePathEnum routePathEnum;


    /**
     * Nothing is selected at creation, and the list is held as given, not copied.
     */
    public ClaimListAdapter(List<ClaimDbm> myDataset, IClaimListActivity activity, OnClaimClickListener onClaimClickListener, boolean isFromHomeActivity,
                            Activity claimListActivity, RoutePathEnum routePathEnum) {
        this.dataSet = myDataset;
        this.activity = activity;
        this.onClaimClickListener = onClaimClickListener;
        this.selectedClaim = null;
        this.isFromHomeActivity = isFromHomeActivity;
        this.claimListActivity = claimListActivity;
        this.routePathEnum = routePathEnum;
    }

    /**
     * Receives whole-row taps, with the position read from the holder at tap time.
     */
    public interface OnClaimClickListener {
        void onClaimClick(int position);
    }


    @NonNull
    @Override
    public ClaimListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.claimant_claims_row, parent, false);
        return new ViewHolder(v, onClaimClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Every view's visibility is set in both branches on each bind because holders are
        // recycled and would otherwise keep a previous claim's state.
        final ClaimDbm claim = dataSet.get(position);
        final boolean isDraft, hasSyncError;

        // Both flags are read null-safely: a draft is the string "1" in any case, and a sync error
        // is any count of 1 or more.
        isDraft = claim.getDraft() != null && claim.getDraft().equalsIgnoreCase("1");
        hasSyncError = claim.getSyncError() != null && claim.getSyncError() >= 1;

        // Drafts never show a status icon. Other claims show one only for status codes "1", "5"
        // and "6", which pick the open, reject and accounts-reject drawables; any other or null
        // code hides it.
        if (!isDraft) {
            if (claim.getClaimStatus() != null) {
                holder.status.setVisibility(View.VISIBLE);
                if (claim.getClaimStatus().equalsIgnoreCase("1"))
                    holder.status.setImageResource(R.drawable.status_open);
                else if (claim.getClaimStatus().equalsIgnoreCase("5"))
                    holder.status.setImageResource(R.drawable.status_reject);
                else if (claim.getClaimStatus().equalsIgnoreCase("6"))
                    holder.status.setImageResource(R.drawable.status_reject_accounts);
                else
                    holder.status.setVisibility(View.GONE);
            } else {
                holder.status.setVisibility(View.GONE);
            }
        } else {
            holder.status.setVisibility(View.GONE);
        }
        if (claim.getClaimNumber() != null) {
            holder.claimNumber.setText(String.format("ID %s", claim.getClaimNumber()));
            holder.claimNumber.setVisibility(View.VISIBLE);
        } else
            holder.claimNumber.setVisibility(View.GONE);
        // A null total falls back to "0.00" so the amount column is never blank.
        holder.expenseTotal.setText(claim.getExpenseTotal() != null ? claim.getExpenseTotal() : "0.00");
        holder.expenseTotal.setVisibility(View.VISIBLE);
        // The code comes from shared master data, so every row shows the same base currency rather
        // than a per-claim one.
        if (MasterData.getBaseCurrency() != null && MasterData.getBaseCurrency().getCurrencyCode() != null) {
            holder.currency.setText(MasterData.getBaseCurrency().getCurrencyCode());
            holder.currency.setVisibility(View.VISIBLE);
        } else
            holder.currency.setVisibility(View.GONE);
        if (claim.getName() != null) {
            holder.title.setText(claim.getName());
            holder.title.setVisibility(View.VISIBLE);
        } else
            holder.title.setVisibility(View.GONE);
        if (claim.getDateCreated() != null) {
            holder.date.setText(activity.expDateFormat(claim.getDateCreated()));
            holder.date.setVisibility(View.VISIBLE);
        } else
            holder.date.setVisibility(View.GONE);
        final boolean hasReceipt = activity.isReceiptAttached(claim);
        holder.receiptIndicator.setVisibility(hasReceipt ? View.VISIBLE : View.GONE);
        final String description = claim.getDescription();

        final String notes = claim.getNotes();

        // The notes icon appears when either the description or the notes holds non-blank text.
        if ((description != null && description.trim().length() > 0) || (notes != null && notes.trim().length() > 0)) {
            // claim has notes
            holder.claimNotes.setVisibility(View.VISIBLE);
            holder.claimNotes.setOnClickListener(v -> {
                ClaimNotesService claimNotesService = new ClaimNotesService();

                // The description takes precedence. Notes are shown only when the description is
                // null or blank.
                String notesToDisplay = (description == null || description.trim().isEmpty()) ? notes : description;
                // The dialog shows the text ClaimNotesService builds from the chosen string.
                AlertDialogUtil.showDialog(claimListActivity, claimNotesService.getClaimNotes(notesToDisplay).toString(), null);
            });

        } else
            holder.claimNotes.setVisibility(View.GONE);

        if (isDraft) {
            holder.claimDraft.setVisibility(View.VISIBLE);
            holder.failedUpload.setVisibility(hasSyncError ? View.VISIBLE : View.GONE);
        } else {
            holder.claimDraft.setVisibility(View.GONE);
            holder.failedUpload.setVisibility(View.GONE);
        }

        // A null out-of-policy text is replaced on the claim itself with an empty string, so the
        // equality check and the split in the click handler never meet null.
        if (claim.getOutOfPolicyDescription() == null) {
            claim.setOutOfPolicyDescription("");
        }

        // The warning icon appears when the limit flag is "1" or there is any out-of-policy text;
        // either one alone is enough.
        if ((claim.getLimitExceed() != null && claim.getLimitExceed().equals("1")) || !claim.getOutOfPolicyDescription().equals("")) {
            holder.limitExceeded.setImageResource(R.drawable.exclamation);
            holder.limitExceeded.setOnClickListener(v -> {
                // Messages are joined by '^'. Blank pieces are skipped and the rest are separated
                // by two line separators, so "A^^B" splits into three pieces and shows A, a blank
                // line, then B.
                String[] list = claim.getOutOfPolicyDescription().split("\\^");
                StringBuilder message = new StringBuilder();

                boolean isFirstItem = true;
                for (String item : list) {
                    if (!item.trim().isEmpty()) {
                        if (!isFirstItem) {
                            message.append(System.getProperty("line.separator"));
                            message.append(System.getProperty("line.separator"));
                        }
                        isFirstItem = false;
                        message.append(item);
                    }
                }
                // The duration counts all split pieces, blank ones included, so "A^^B" gives a
                // long toast. String.split drops trailing empty pieces, so "A^B^" has two pieces
                // and gives a short one.
                int infoDuration = list.length >= 3 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
                ToastUtil.showToastInfo(activity.getContext(), message.toString(), infoDuration, "Out of Policy");
            });
        } else {
            holder.limitExceeded.setImageResource(R.drawable.checkmark);
            // The handler is removed because a recycled holder may still carry one that would show
            // another claim's messages.
            holder.limitExceeded.setOnClickListener(null);
            holder.limitExceeded.setClickable(false);
        }

        holder.receiptIndicator.setOnClickListener(v -> {
            activity.openReceiptForClaim(claim, position);
        });

        holder.itemCount.setVisibility(View.GONE);

        // The checkbox is hidden only when the host does not ask for it and the list is opened
        // from the home screen or on the IMPORT_CC_ITEM route.
        boolean hideCheckbox = !activity.showListCheckbox() &&
                (isFromHomeActivity || routePathEnum == RoutePathEnum.IMPORT_CC_ITEM);

        if (hideCheckbox) {
            holder.checkBox.setVisibility(View.GONE);
        } else {
            // The ticked state is redrawn from selectedClaim, matched by reference, rather than
            // kept by the view.
            holder.checkBox.setChecked(selectedClaim != null && selectedClaim == claim);
            UiUtil.expandTouchArea((View) holder.checkBox.getParent(), holder.checkBox, INCREASE_TOUCH_AREA_PADDING);
            holder.checkBox.setOnClickListener(v -> {
                // Ticking a claim unticks the previous one. The old row's position is looked up,
                // the selection cleared and that row rebound so its box redraws unticked; then the
                // new claim is stored.
                if (((CompoundButton) v).isChecked()) {
                    // clear previous selection
                    if (selectedClaim != null) {
                        int previousSelectedPos = getSelectedClaimPosition(selectedClaim);
                        selectedClaim = null;
                        notifyItemChanged(previousSelectedPos);
                    }
                    selectedClaim = claim;
                } else {
                    selectedClaim = null;
                }
                // The host gets the bound position and whether any claim is selected after the
                // change, so unticking reports false.
                activity.claimSelected(position, selectedClaim != null);
            });
        }
    }

    /**
     * Searches linearly by reference identity, not equals(), and returns -1 when the claim is not
     * in the current list.
     */
    private int getSelectedClaimPosition(ClaimDbm claimToSearch) {
        int cursor = 0;
        for (ClaimDbm claim : dataSet) {
            if (claim == claimToSearch)
                return cursor;
            cursor++;
        }
        return -1;
    }

    public ClaimDbm getSelected() {
        return selectedClaim;
    }

    /**
     * Positions out of range, negative ones included, return null instead of throwing.
     */
    public ClaimDbm get(int position) {
        if (position >= 0 && position < dataSet.size())
            return dataSet.get(position);
        else
            return null;
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown.
        return dataSet != null ? dataSet.size() : 0;
    }

    /**
     * Replaces the list and redraws every row. selectedClaim is left unchanged.
     */
    public void setDataSet(List<ClaimDbm> myDataset) {
        this.dataSet = myDataset;
        notifyDataSetChanged();
    }

    /**
     * A null list makes this a no-op. Otherwise the position must be a valid index, since
     * List.remove throws on one out of range.
     */
    public void delete(int position) {
        if (dataSet == null)
            return;

        // If the removed row holds the selection, the selection is cleared and the host is told,
        // with the row's position, before the row goes.
        if (selectedClaim != null) {
            if (position == getSelectedClaimPosition(selectedClaim)) {
                selectedClaim = null;
                activity.claimSelected(position, false);
            }
        }

        dataSet.remove(position);
        // A full refresh rebinds every row, so the positions captured by the receipt and checkbox
        // handlers match the shifted list again.
        notifyDataSetChanged();
    }

    // Provide a reference to the views for each data item
    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CheckBox checkBox;
        private TextView date, claimNumber, expenseTotal, currency, itemCount, title;
        private ImageView status, receiptIndicator, claimNotes, claimDraft, failedUpload, limitExceeded;
        private OnClaimClickListener onClaimClickListener;

        /**
         * Looks up each row view once and makes the whole row clickable.
         */
        ViewHolder(View v, OnClaimClickListener onClaimClickListener) {
            super(v);
            this.checkBox = v.findViewById(R.id.claimant_claim_check);
            this.date = v.findViewById(R.id.claimant_claim_row_date);
            this.claimNumber = v.findViewById(R.id.claimant_claim_row_approvalid);
            this.expenseTotal = v.findViewById(R.id.claimant_claim_row_amount);
            this.currency = v.findViewById(R.id.claimant_claim_row_currency);
            this.itemCount = v.findViewById(R.id.claimant_claim_row_noofitems);
            this.title = v.findViewById(R.id.claimant_claim_title);
            this.status = v.findViewById(R.id.image_status);
            this.receiptIndicator = (ImageView) v.findViewById(R.id.claimant_claim_receipt_attachment);
            this.claimNotes = (ImageView) v.findViewById(R.id.claimant_claim_notes_attachment);
            this.claimDraft = (ImageView) v.findViewById(R.id.claimant_claim_row_draft);
            this.failedUpload = (ImageView) v.findViewById(R.id.claimant_claim_row_upload_failed);
            this.limitExceeded = (ImageView) v.findViewById(R.id.claimant_claim_row_limitnotexceeds);
            this.onClaimClickListener = onClaimClickListener;
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Uses the holder's current adapter position rather than the bind-time one, so it
            // stays correct after rows shift.
            onClaimClickListener.onClaimClick(getAdapterPosition());
        }
    }

}
