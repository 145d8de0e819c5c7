/*
 * Lists expense splits, each row showing a category, an amount with the adapter's currency code, a
 * percentage, and a VAT line with the given label. Clicks on a row are passed to OnSplitListener
 * as the adapter position. The adapter keeps the caller's list by reference. delete changes that
 * same list and getDataSet returns it, so the caller sees removals.
 */
package com.tellatec.WebexpensesUI3.customListAdapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.parcelableModels.SplitPm;

import java.util.HashMap;
import java.util.List;

public class SplitListAdapter extends RecyclerView.Adapter<SplitListAdapter.ViewHolder> {
    private List<SplitPm> dataSet;

    private OnSplitListener onSplitListener;

    private String currencyCode;
    private String vatLabel;

    public SplitListAdapter(List<SplitPm> dataSet, String currencyCode,
                            String vatLabel, OnSplitListener onSplitListener) {
        this.dataSet = dataSet;
        this.currencyCode = currencyCode;
        this.vatLabel = vatLabel;
        this.onSplitListener = onSplitListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflate the custom layout
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.split_row, parent, false);

        // return a new holder instance
        return new ViewHolder(view, onSplitListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Get the current split
        SplitPm splitPm = dataSet.get(position);

        // category
        String categoryid = splitPm.getCategoryId();
        // The name from the master data map, looked up by id, takes priority. The split's own
        // category name is the fallback, and the row is hidden (GONE) if neither exists.
        if (categoryid != null) {
            HashMap<String, String> hashMap = MasterData.getCategoriesNameId();
            if (hashMap.get(categoryid) != null) {
                holder.category.setText(hashMap.get(categoryid));
                holder.category.setVisibility(View.VISIBLE);
            } else if (splitPm.getCategoryName() != null) {
                // category name
                holder.category.setText(splitPm.getCategoryName());
                holder.category.setVisibility(View.VISIBLE);
            } else {
                holder.category.setVisibility(View.GONE);
            }
        } else {
            holder.category.setVisibility(View.GONE);
        }
        // category end

        // amount
        if (splitPm.getAmount() != null) {
            // For example, currency "GBP" and amount 12.50 render as "GBP 12.50". A missing amount
            // uses INVISIBLE, so the column keeps its space.
            String amountString = String.format("%s %s", currencyCode, splitPm.getAmount());
            holder.amount.setText(amountString);
            holder.amount.setVisibility(View.VISIBLE);
        } else {
            holder.amount.setVisibility(View.INVISIBLE);
        }
        // amount end

        // Percentage
        if (splitPm.getPercentage() != null) {
            // The doubled percent sign prints a literal "%", so 25 renders as "25%".
            String percentageString = String.format("%s%%", splitPm.getPercentage());
            holder.percentage.setText(percentageString);
            holder.percentage.setVisibility(View.VISIBLE);
        } else {
            holder.percentage.setVisibility(View.INVISIBLE);
        }
        // Percentage end

        String vat = splitPm.getVat() != null ? splitPm.getVat() : "0.00";

        String vatLabelText = String.format("%s %s", vatLabel, vat);
        holder.vat.setText(vatLabelText);
    }

    @Override
    public int getItemCount() {
        if (this.dataSet != null) {
            return dataSet.size();
        } else {
            return 0;
        }
    }

    /**
     * Get the data set associated with the adapter
     *
     * @return Data set
     */
    public List<SplitPm> getDataSet() {
        // This is the live list, not a copy, so changes made through it show on the next refresh.
        return dataSet;
    }

    /**
     * Delete a split item from the data set
     *
     * @param position Index of the split in the adapter
     */
    public void delete(int position) {
        if (this.dataSet == null) {
            return;
        }

        // Removes by index. A full refresh follows so later rows rebind with their shifted
        // positions.
        this.dataSet.remove(position);

        this.notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView category;

        private TextView amount;

        private TextView percentage;

        private TextView vat;

        private OnSplitListener onSplitListener;

        ViewHolder(View itemView, OnSplitListener onSplitListener) {
            super(itemView);

            // Look up the text views
            category = itemView.findViewById(R.id.tv_row_category);
            amount = itemView.findViewById(R.id.tv_row_amount);
            percentage = itemView.findViewById(R.id.tv_row_percentage);
            vat = itemView.findViewById(R.id.tv_row_vat);

            this.onSplitListener = onSplitListener;

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes the holder's current adapter position, which can be RecyclerView.NO_POSITION
            // while the row is unbound.
            onSplitListener.onSplitClick(getAdapterPosition());
        }
    }

    /* Listener to get the onClick event on the list */
    public interface OnSplitListener {
        void onSplitClick(int position);
    }
}
