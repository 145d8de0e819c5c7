/*
 * Binds a list of claim item records to RecyclerView rows. Each row's number, description, date,
 * category, amount, currency and status icons come from the record, from the MasterData lookup
 * maps and from the host screen reached through IClaimItemListActivity. onCreateViewHolder
 * inflates a row and wraps it in ViewHolder, which looks up the views once and forwards whole-row
 * taps to OnClaimItemListener. onBindViewHolder then fills the row and wires the receipt and edit
 * icons back to the host. setDataSet and delete change the list and redraw every row.
 */
package com.tellatec.WebexpensesUI3.customListAdapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.tellatec.WebexpensesUI3.ApprovalsReceiptsActivity;
import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.rewrite.dao.CompanySettingsDao;
import com.tellatec.WebexpensesUI3.rewrite.dbmodels.ClaimItemDbm;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.util.PermissionsUtil;
import com.tellatec.WebexpensesUI3.util.ToastUtil;

import java.util.HashMap;
import java.util.List;

public class ClaimItemListAdapter extends RecyclerView.Adapter<ClaimItemListAdapter.ViewHolder> {

    /**
     * List shared with the caller by reference, so removals made in delete also change the
     * caller's list.
     */
    private List<ClaimItemDbm> dataSet;
    /**
     * Host screen that supplies the claim record, date formatting, company settings and receipt
     * helpers, and receives the state written when a receipt icon is tapped.
     */
    private IClaimItemListActivity activity;
    /**
     * Receives taps on a whole row and is handed to each ViewHolder as it is created.
     */
    private OnClaimItemListener onClaimItemListener;

    public interface OnClaimItemListener {
        void onClaimItemClick(int position);
    }

    public ClaimItemListAdapter(List<ClaimItemDbm> dataSet, IClaimItemListActivity activity, OnClaimItemListener onClaimItemListener) {
        this.dataSet = dataSet;
        this.activity = activity;
        this.onClaimItemListener = onClaimItemListener;
    }

    /**
     * Every holder gets the same listener, so a row tap reports the holder's current adapter
     * position rather than a position fixed when the holder was created.
     */
    @Override
    public ClaimItemListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflate the custom layout
        View contactView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.claimant_claim_claimitems_row, parent, false);

        // Return a new holder instance
        ClaimItemListAdapter.ViewHolder viewHolder = new ClaimItemListAdapter.ViewHolder(contactView, onClaimItemListener);
        return viewHolder;
    }

    /**
     * Row views are reused, so each visibility, image and click listener below is set in both
     * branches of its check; otherwise a reused row would keep state from the item it showed
     * before.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Get the data model based on position
        final ClaimItemDbm dbm = dataSet.get(position);

        // A missing item number hides the label with INVISIBLE, so the row keeps its space. The
        // label is made visible again in the other branch.
        if (dbm.getItemNumber() == null) {
            holder.itemNumber.setVisibility(View.INVISIBLE);
        } else {
            holder.itemNumber.setVisibility(View.VISIBLE);
            holder.itemNumber.setText(String.format("%s", dbm.getItemNumber().toString()));
        }

        // An empty additional description counts as missing, so "" falls back to the base
        // description.
        if (dbm.getAdditionalDescription() != null && dbm.getAdditionalDescription().length() > 0) {
            holder.description.setText(dbm.getAdditionalDescription());

        } else {
            holder.description.setText(dbm.getDescription());
        }

        // Items with no expense date show the claim's creation date instead, formatted the same
        // way by the host.
        String expDate = dbm.getExpenseDate();  //row date
        if (expDate == null)
            expDate = activity.getClaimDbm().getDateCreated();

        holder.date.setText(activity.expDateFormat(expDate)); //row date


        String categoryId = dbm.getCategoryId();
        String cname = null;
        String currencyId = dbm.getCurrencyId();

        // A category id that is not in the master map hides the label with INVISIBLE, so the row
        // keeps its space; a null id is passed straight to HashMap.get.
        HashMap<String, String> categoryMap = MasterData.getCategoriesNameId();
        if (categoryMap.get(categoryId) != null) {
            cname = categoryMap.get(categoryId);
            holder.category.setVisibility(View.VISIBLE);
            holder.category.setText(cname);
        } else {
            holder.category.setVisibility(View.INVISIBLE);
        }


        holder.expenseTotal.setText(dbm.getAmount()); //row total amount
        // An unknown currency id clears the text so that a reused row does not show the previous
        // item's currency.
        HashMap<String, String> currMast = MasterData.getCurrencyCode();
        if (currMast.get(currencyId) != null) {
            String currString = currMast.get(currencyId);
            holder.currency.setText(currString); //row currency
        } else {
            holder.currency.setText("");
        }


        // Only drafts (draft equal to "1" in any case) show the draft icon. Among drafts, a sync
        // error count of 1 or more shows the failed-upload icon, unless the limit flag is "1", in
        // which case the exclamation icon is shown instead. For example, draft "1", syncError 2
        // and limit "0" show the failed-upload icon. Non-drafts hide both icons.
        if (dbm.getDraft() != null && dbm.getDraft().equalsIgnoreCase("1")) {
            holder.claimItemDraft.setVisibility(View.VISIBLE);
            if (dbm.getSyncError() != null && dbm.getSyncError() >= 1) {
                if (dbm.getLimitExceed() != null && dbm.getLimitExceed().equals("1")) {
                    holder.failedUpload.setVisibility(View.GONE);
                    holder.limitExceeded.setImageResource(R.drawable.exclamation);
                } else {
                    holder.failedUpload.setVisibility(View.VISIBLE);
                }
            } else {
                holder.failedUpload.setVisibility(View.GONE);
            }
        } else {
            holder.claimItemDraft.setVisibility(View.GONE);
            holder.failedUpload.setVisibility(View.GONE);
        }

        // Null is replaced by "" on the record itself, so the check below and the click handler
        // can call equals and split without null checks.
        if (dbm.getOutOfPolicyDescription() == null)
            dbm.setOutOfPolicyDescription("");

        //exp_claimitems_row_limitnotexceeds
        if ((dbm.getLimitExceed() != null && dbm.getLimitExceed().equals("1")) || !dbm.getOutOfPolicyDescription().equals("")) {
            // The warning icon shows when the limit flag is "1" or when there is any out-of-policy
            // text. Otherwise the checkmark is shown and the listener is removed, so a reused row
            // cannot keep the old handler.
            holder.limitExceeded.setImageResource(R.drawable.exclamation);
            holder.limitExceeded.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String oopText = dbm.getOutOfPolicyDescription();
                    // Out-of-policy messages are joined with '^'. Blank pieces are dropped and the
                    // rest are separated by an empty line. For example, "Over limit^^No receipt"
                    // shows "Over limit", then an empty line, then "No receipt".
                    String[] oopSplitedText = oopText.split("\\^");
                    boolean isSingleLine = true;
                    StringBuilder sb = new StringBuilder();
                    boolean first = true;
                    for (String oopItem : oopSplitedText) {
                        if (!oopItem.trim().isEmpty()) {
                            if (!first) {
                                sb.append(System.getProperty("line.separator"));
                                sb.append(System.getProperty("line.separator"));
                            }
                            first = false;
                            sb.append(oopItem);
                        }
                    }
                    // The length counts split pieces, blank ones included. The example above has
                    // three pieces, so it gets the long toast even though only two messages show.
                    if (oopSplitedText.length >= 3)
                        isSingleLine = false;

                    activity.getApplicationContext().setTheme(R.style.Theme_Webexpenses);
                    ToastUtil.showToastInfo(activity.getApplicationContext(), sb.toString(), isSingleLine ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG, "Information");
                }
            });
        } else {
            holder.limitExceeded.setImageResource(R.drawable.checkmark);
            holder.limitExceeded.setOnClickListener(null);
            holder.limitExceeded.setClickable(false);
        }


        // The receipt icon shows only when the company attaches receipts per claim item and either
        // the record flags an attachment or the host reports one for this row id.
        if (activity.getCompanySettingsDao().isCompanyReceiptAttachmentAtClaimItemLevel()) {
            if ((dbm.getHasAttachment() != null && dbm.getHasAttachment()) ||
                    activity.isClaimOrItemHasReceiptAttachment(dbm.getRowId(), true)) {
                holder.receiptIndicator.setVisibility(View.VISIBLE);
            } else {
                holder.receiptIndicator.setVisibility(View.GONE);
            }
        } else {
            holder.receiptIndicator.setVisibility(View.GONE);
        }


        holder.receiptIndicator.setOnClickListener(v -> {
            // Host state is written before navigation: the bound position, the row key and the
            // storage path. The path is companyId/CI/claimItemId/, or null when either id is
            // missing; for example, company 42 and item 7 give "42/CI/7/".
            activity.setNetConnectionAvailability();

            activity.setIntAppClaimItemPosition(position);

            String claimPk = dbm.getRowId();
            activity.setClaimOrClaimItemPk(claimPk);

            CompanySettingsDao companySettingsDao = activity.getCompanySettingsDao();

            String companyId = null;
            if (companySettingsDao.getCompanyId() != null) {
                companyId = companySettingsDao.getCompanyId();
            }

            String claimItemId = dbm.getClaimItemId();

            if (companyId != null && claimItemId != null) {
                activity.setReceiptPathInAmazonS3(companyId + "/CI/" + claimItemId + "/");
            } else {
                activity.setReceiptPathInAmazonS3(null);
            }
            activity.setClaimOrClaimItemIdForReceiptsView(claimItemId);

            // When approvalsNavigationDecision returns true for this key, the receipts screen
            // opens with the key, role "1", position, level and item id as extras. Otherwise
            // receipts are fetched only when the host reports a connection and the local storage
            // write permission check passes.
            if (activity.getAmazonReceiptsUtil().approvalsNavigationDecision(activity.getClaimOrClaimItemPk(), "ClaimItem", "1")) {
                Intent receiptIntent = new Intent(activity.getApplicationContext(), ApprovalsReceiptsActivity.class);
                receiptIntent.putExtra("receiptId", activity.getClaimOrClaimItemPk());
                receiptIntent.putExtra("strUserRole", "1");
                receiptIntent.putExtra("claimPosition", position);
                receiptIntent.putExtra("receiptAttachmentLevel", "ClaimItem");
                receiptIntent.putExtra("claimOrClaimItemId", claimItemId);
                activity.startActivity(receiptIntent);
            } else if (activity.getNetConnection() && PermissionsUtil.canWriteClaimItemReceiptsToLocalStorage(activity.getActivityInstance(), activity.getApplicationContext())) {
                activity.FetchReceiptsPermissionsGranted(false);
            }
        });


        // The edit icon passes the position captured at bind time, unlike row taps, which read the
        // holder's current position.
        holder.claimItemEdit.setOnClickListener(v -> activity.claimItemClicked(position));

    }

    /**
     * Looks up every row view once, so binding does not search the layout again, and sends taps on
     * the whole row to the shared listener.
     */
    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView date;
        private final TextView category;
        private final TextView expenseTotal;
        private final TextView currency;
        private final TextView description;
        private final TextView itemNumber;
        private final ImageView claimItemEdit;
        private final ImageView claimItemDraft;
        private final ImageView receiptIndicator;
        private final ImageView limitExceeded;
        private final ImageView failedUpload;

        private final OnClaimItemListener onClaimItemListener;

        ViewHolder(View view, OnClaimItemListener onClaimItemListener) {
            // Stores the itemView in a public final member variable that can be used
            // to access the context from any ViewHolder instance.
            super(view);

            date = (TextView) view.findViewById(R.id.exp_claimitems_row_date);
            category = (TextView) view.findViewById(R.id.exp_claimitems_row_category);
            expenseTotal = (TextView) view.findViewById(R.id.exp_claimitems_row_amount);
            currency = (TextView) view.findViewById(R.id.exp_claimitems_row_currency);
            description = (TextView) view.findViewById(R.id.exp_claimitems_row_description);
            itemNumber = (TextView) view.findViewById(R.id.text_item_number);
            claimItemEdit = (ImageView) view.findViewById(R.id.exp_claimitems_row_edit);
            claimItemDraft = (ImageView) view.findViewById(R.id.exp_claimitems_row_draft_image);
            receiptIndicator = (ImageView) view.findViewById(R.id.exp_claimitems_row_receipt_attachment);
            limitExceeded = (ImageView) view.findViewById(R.id.exp_claimitems_row_limitnotexceeds);
            failedUpload = (ImageView) view.findViewById(R.id.exp_claimitems_row_failed_upload);

            this.onClaimItemListener = onClaimItemListener;
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the adapter is being
            // updated, and that value is passed on unchanged.
            onClaimItemListener.onClaimItemClick(getAdapterPosition());
        }
    }

    /**
     * Returns null for out-of-range positions instead of throwing; for example, -1 or size() both
     * give null.
     */
    public ClaimItemDbm get(int posititon) {
        return posititon >= 0 && posititon < dataSet.size() ? dataSet.get(posititon) : null;
    }

    // Return the size of your data set (invoked by the layout manager)
    public int getItemCount() {
        // A null list reports zero rows, so onBindViewHolder is never asked for one.
        return dataSet != null ? dataSet.size() : 0;
    }

    /**
     * Replaces the list reference and redraws all rows; no item-level change notifications are
     * sent.
     */
    public void setDataSet(List<ClaimItemDbm> dataSet) {
        this.dataSet = dataSet;
        notifyDataSetChanged();
    }

    /**
     * A null list is ignored, but an out-of-range position still throws from List.remove.
     * Redrawing every row rebinds the listeners, so positions captured at bind time shift with the
     * removal.
     */
    public void delete(int position) {
        if (dataSet == null)
            return;
        dataSet.remove(position);
        notifyDataSetChanged();
    }

}
