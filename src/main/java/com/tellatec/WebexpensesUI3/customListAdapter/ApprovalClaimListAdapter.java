/*
 * A RecyclerView adapter for an approver's list of claims, where each row has a selection
 * checkbox. Each ClaimDbm is wrapped in a SelectableClaim that starts unselected. The selection
 * state lives in these wrappers rather than in the row views, so recycled rows restore their
 * checkbox from the wrapper. Binding fills a row from the claim's fields, the master-data currency
 * table and a claim item count read from the database. Selection changes are reported to
 * IClaimListActivity.claimSelected, an external select-all checkbox is kept in step, and row taps
 * are passed to OnClaimListener by position.
 */
package com.tellatec.WebexpensesUI3.customListAdapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.rewrite.dbdao.ClaimItemDbDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimDbm;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.models.SelectableClaim;
import com.tellatec.WebexpensesUI3.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ApprovalClaimListAdapter extends RecyclerView.Adapter<ApprovalClaimListAdapter.ViewHolder> {

    /**
     * Never null after construction, because getSelectableList returns an empty list for null
     * input.
     */
    private List<SelectableClaim> dataSet;
    private IClaimListActivity activity;
    private OnClaimListener onClaimListener;
    /**
     * A checkbox owned by the screen; this adapter only sets its checked state.
     */
    private CheckBox selectAll;

    public ApprovalClaimListAdapter(List<ClaimDbm> claims, IClaimListActivity activity,
                            OnClaimListener onClaimListener, CheckBox selectAll) {
        this.dataSet = getSelectableList(claims);
        this.activity = activity;
        this.onClaimListener = onClaimListener;
        this.selectAll = selectAll;
    }

    /**
     * Null input gives an empty list, and every claim starts unselected.
     */
    private List<SelectableClaim> getSelectableList(List<ClaimDbm> claims) {
        List<SelectableClaim> selectableList = new ArrayList<>();
        if (claims != null) {
            for (ClaimDbm claim : claims) {
                selectableList.add(new SelectableClaim(claim, false));
            }
        }

        return selectableList;
    }

    /**
     * Scans the whole list on every call; the row checkbox handler calls it up to twice per click.
     */
    public int getSelectedCount() {
        int count = 0;
        for (SelectableClaim selectableClaim : dataSet) {
            if (selectableClaim.getSelected()) {
                count += 1;
            }
        }

        return count;
    }

    /**
     * Returns the selected claims in list order, in a new list.
     */
    public List<ClaimDbm> listSelectedClaims() {
        List<ClaimDbm> selected = new ArrayList<>();
        for (SelectableClaim selectableClaim : dataSet) {
            if (selectableClaim.getSelected()) {
                selected.add(selectableClaim.getClaim());
            }
        }

        return selected;
    }

    /**
     * Passes -1 as the position to mark a bulk change. notifyDataSetChanged rebinds every row so
     * that each checkbox shows the new state.
     */
    public void selectAll(boolean select) {
        for (SelectableClaim selectableClaim : dataSet) {
            selectableClaim.setSelected(select);
        }

        notifyDataSetChanged();
        activity.claimSelected(-1, select);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Create a new view
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.approvals_claims_row, viewGroup, false);

        return new ViewHolder(view, this.onClaimListener);
    }


    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The position captured here is the one the click lambdas below pass to the activity.
        final SelectableClaim selectableClaim = dataSet.get(position);
        ClaimDbm currentClaimDbm = selectableClaim.getClaim();

        String claimStatusId = currentClaimDbm.getReportStatus();
        // "A" shows a green marker and "R" a purple one, in any letter case; any other value, or
        // null, hides the marker but keeps its space (INVISIBLE, not GONE).
        if (claimStatusId != null) {
            if (claimStatusId.equalsIgnoreCase("A")) {
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setBackgroundResource(R.drawable.green);
            } else if (claimStatusId.equalsIgnoreCase("R")) {
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setBackgroundResource(R.drawable.purple);
            } else {
                holder.status.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.status.setVisibility(View.INVISIBLE);
        }

        if (currentClaimDbm.getClaimNumber() != null) {
            // For example, claim number "1001" is shown as "ID 1001".
            holder.claimNumber.setText(String.format("ID %s", currentClaimDbm.getClaimNumber()));
            holder.claimNumber.setVisibility(View.VISIBLE);
        } else {
            holder.claimNumber.setVisibility(View.GONE);
        }

        // A claim with no total still shows "0.00".
        String expenseTotal =  "0.00";
        if (currentClaimDbm.getExpenseTotal() != null) {
            expenseTotal = currentClaimDbm.getExpenseTotal();
        }

        holder.expenseTotal.setText(expenseTotal);
        holder.expenseTotal.setVisibility(View.VISIBLE);

        // The currency code is looked up by the claim's currency id. If there is none, the base
        // currency code is used, and if that is also missing the field is hidden.
        Map currencyList = MasterData.getCurrencyCode();
        if (currencyList.get(currentClaimDbm.getCurrencyId()) != null) {
            holder.currency.setText((CharSequence) currencyList.get(currentClaimDbm.getCurrencyId()));
            holder.currency.setVisibility(View.VISIBLE);
        } else if (MasterData.getBaseCurrency() != null && MasterData.getBaseCurrency().getCurrencyCode() != null){
            holder.currency.setText(MasterData.getBaseCurrency().getCurrencyCode());
            holder.currency.setVisibility(View.VISIBLE);
        } else {
            holder.currency.setVisibility(View.GONE);
        }

        if (currentClaimDbm.getSubmittedBy() != null) {
            holder.title.setText(currentClaimDbm.getSubmittedBy());
            holder.title.setVisibility(View.VISIBLE);
        } else {

            holder.title.setVisibility(View.GONE);
        }

        if (currentClaimDbm.getName() != null) {
            holder.subTitle.setText(currentClaimDbm.getName());
            holder.subTitle.setVisibility(View.VISIBLE);
        } else {
            holder.subTitle.setVisibility(View.GONE);
        }

        if (currentClaimDbm.getDateCreated() != null) {
            holder.date.setText(activity.expDateFormat(currentClaimDbm.getDateCreated()));
            holder.date.setVisibility(View.VISIBLE);
        } else {
            holder.date.setVisibility(View.GONE);
        }

        if (currentClaimDbm.getHasAttachment()) {
            holder.receiptIndicator.setVisibility(View.VISIBLE);
            // The listener is only attached when the indicator is shown; hidden rows keep whatever
            // listener they had, but it cannot be tapped while GONE.
            holder.receiptIndicator.setOnClickListener((view) -> {
                activity.openReceiptForClaim(currentClaimDbm, position);
            });
        } else {
            holder.receiptIndicator.setVisibility(View.GONE);
        }

        String description = currentClaimDbm.getDescription();
        String notes = currentClaimDbm.getNotes();
        // The notes icon appears if either the description or the notes have non-blank text;
        // whitespace alone counts as empty.
        if ((description != null && description.trim().length() > 0) ||
                (notes != null && notes.trim().length() > 0)) {
            holder.claimNotes.setVisibility(View.VISIBLE);
        } else {
            holder.claimNotes.setVisibility(View.GONE);
        }

        boolean claimIsDraft = currentClaimDbm.getDraft() != null && currentClaimDbm.getDraft().equalsIgnoreCase("1");
        if (claimIsDraft) {
            holder.claimDraft.setVisibility(View.VISIBLE);
        } else {
            holder.claimDraft.setVisibility(View.GONE);
        }

        // Replaces null with "" on the claim object itself, so the comparison below and the split
        // in the click lambda never see null.
        if (currentClaimDbm.getOutOfPolicyDescription() == null) {
            currentClaimDbm.setOutOfPolicyDescription("");
        }

        // The exclamation icon appears when limitExceed is exactly "1" or any out-of-policy text
        // is present; otherwise a checkmark is shown.
        if ((currentClaimDbm.getLimitExceed() != null && currentClaimDbm.getLimitExceed().equals("1"))
                || (!"".equals(currentClaimDbm.getOutOfPolicyDescription()))) {
            holder.limitExceeded.setImageResource(R.drawable.exclamation);
            holder.limitExceeded.setOnClickListener((view) -> {
                // Splits on '^', skips blank pieces and joins the rest with two line separators.
                // For example, "Over limit^^No receipt" splits into 3 pieces, 2 of them are shown
                // with a blank line between, and because the raw piece count is 3 the toast uses
                // LENGTH_LONG.
                String[] strOOPdesc = currentClaimDbm.getOutOfPolicyDescription().split("\\^");
                String oopList = "";
                boolean isFirst = true;
                for (String oop : strOOPdesc) {
                    if (oop.trim().isEmpty())
                        continue;

                    if (!isFirst)
                    {
                        oopList += System.getProperty("line.separator") + System.getProperty("line.separator");
                    }

                    oopList += oop;
                    isFirst = false;
                }

                ToastUtil.showToastInfo(activity.getContext(), oopList, strOOPdesc.length >= 3 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT, "Out of Policy");
            });
        } else {
            holder.limitExceeded.setImageResource(R.drawable.checkmark);
            // A recycled holder may still carry the exclamation click listener from an earlier
            // row, so it is removed and clicks are turned off.
            holder.limitExceeded.setOnClickListener(null);
            holder.limitExceeded.setClickable(false);
        }

        // Runs a database query each time a row is bound.
        int itemCount = getClaimItemCount(currentClaimDbm.getRowId());
        if (itemCount == 0) {
            holder.itemCount.setVisibility(View.GONE);
        } else {
            String strClaimItem = "items";
            // For example, a count of 1 shows "(1 item)" and a count of 3 shows "(3 items)".
            if (itemCount == 1) {
                strClaimItem = "item";
            }

            holder.itemCount.setText(String.format("(%s %s)", itemCount, strClaimItem));
            holder.itemCount.setVisibility(View.VISIBLE);
        }

        // Restores the checkbox from the wrapper, because the holder may have shown another claim
        // before.
        holder.checkBox.setChecked(selectableClaim.getSelected());
        // An OnClickListener is used rather than a checked-change listener, so the setChecked call
        // above does not trigger it.
        holder.checkBox.setOnClickListener(v -> {
            boolean isChecked = ((CompoundButton) v).isChecked();
            // Only acts when the state really changes. The activity is told whether any claim is
            // still selected, not this row's own state.
            if (isChecked != selectableClaim.getSelected()) {
                selectableClaim.setSelected(isChecked);

                boolean selected = getSelectedCount() > 0;
                activity.claimSelected(position, selected);

                // Checking the last unchecked row ticks the select-all box.
                if (getSelectedCount() == getItemCount() && !selectAll.isChecked()) {
                    selectAll.setChecked(true);
                }
            }

            // Unchecking any row clears the select-all box.
            if (!isChecked && selectAll.isChecked()) {
                selectAll.setChecked(false);
            }
        });
    }

    /**
     * A null row id, or a null result from the query, gives 0 and hides the count.
     */
    private int getClaimItemCount(String claimRowId) {
        if (claimRowId != null) {
            ClaimItemDbDao claimItemDbDao = new ClaimItemDbDao();
            List<ClaimItemDbm> claims = claimItemDbDao.getClaimItems(claimRowId, "2");
            if (claims != null) {
                return claims.size();
            }
        }

        return 0;
    }

    /**
     * Returns null instead of throwing when the index is out of range.
     */
    public ClaimDbm get(int index) {
        if (index < 0 || index >= dataSet.size()) {
            return null;
        }

        return dataSet.get(index).getClaim();
    }

    // Return the size of your data set (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return dataSet != null ? dataSet.size() : 0;
    }

    /**
     * Rebuilding the wrappers resets every selection to false; the select-all checkbox is left as
     * it is.
     */
    public void setDataSet(List<ClaimDbm> newDtaSet) {
        this.dataSet = getSelectableList(newDtaSet);
        notifyDataSetChanged();
    }

    /**
     * Returns a new list of the underlying claims, so changes to that list do not affect the
     * adapter.
     */
    public List<ClaimDbm> getDataSet() {
        List<ClaimDbm> claims = new ArrayList<>();
        for (SelectableClaim selectableClaim : this.dataSet) {
            claims.add(selectableClaim.getClaim());
        }

        return claims;
    }


    /**
     * Caches a row's views; a tap on the row itself is passed to OnClaimListener.
     */
    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CheckBox checkBox;
        private TextView date;
        private TextView claimNumber;
        private TextView expenseTotal;
        private TextView currency;
        private TextView itemCount;
        private TextView title;
        private TextView subTitle;
        private ImageView status;
        private ImageView receiptIndicator;
        private ImageView claimNotes;
        private ImageView claimDraft; // shown when the claim is a draft
        private ImageView limitExceeded; // shown when the claim's limit is exceeded or it is out of policy
        private OnClaimListener onClaimListener;

        ViewHolder(View v, OnClaimListener onClaimListener) {
            super(v);
            this.checkBox = v.findViewById(R.id.approvals_claimitems_check);
            this.date = v.findViewById(R.id.approvals_claims_row_date);
            this.claimNumber = v.findViewById(R.id.approvals_claims_row_approvalid);
            this.expenseTotal = v.findViewById(R.id.approvals_claims_row_amount);
            this.currency = v.findViewById(R.id.approvals_claims_row_currency);
            this.itemCount = v.findViewById(R.id.approvals_claims_row_noofitems);
            this.title = v.findViewById(R.id.approvals_claims_row_title);
            this.subTitle = v.findViewById(R.id.approvals_claims_row_subtitle);
            this.status = v.findViewById(R.id.claim_view_approveacceptreject);
            this.receiptIndicator = v.findViewById(R.id.approvals_claims_receipt_attachment);
            this.claimNotes = v.findViewById(R.id.approvals_claims_notes_attachment);
            this.claimDraft = v.findViewById(R.id.approver_claim_row_draft);
            this.limitExceeded = v.findViewById(R.id.approvals_claims_limitnotexceeds);

            this.onClaimListener = onClaimListener;
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION while the adapter is updating,
            // and the listener receives that value unchanged.
            onClaimListener.onClaimClick(getAdapterPosition());
        }
    }

    public interface OnClaimListener {
        void onClaimClick(int position);
    }
}
