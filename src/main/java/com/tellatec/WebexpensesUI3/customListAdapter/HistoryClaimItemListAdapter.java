/*
 * Displays the items of a claim from history in a ListView, one row per item with item number,
 * description, category, currency-prefixed amount and expense date. Rows follow the view-holder
 * pattern: a newly inflated row has its text views found once and stored in its tag, and reuses
 * read them back. Category names, currency codes and the company date pattern come from shared
 * master data.
 */
package com.tellatec.WebexpensesUI3.customListAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IAsyncContextProvider;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.service.CurrencySymbolService;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ClaimHistoryListClaimItemDTO;
import com.tellatec.WebexpensesUI3.util.DateUtil;
import com.tellatec.WebexpensesUI3.util.FormatUtil;

import java.util.Date;
import java.util.List;

public class HistoryClaimItemListAdapter extends BaseAdapter {

    private final List<ClaimHistoryListClaimItemDTO> claimItems;
    /**
     * Supplies the Context used to get the layout inflater when a new row is needed.
     */
    private final IAsyncContextProvider contextProvider;

    /**
     * Caches a row's text views so findViewById runs only when the row is first inflated.
     */
    private class ViewHolder {
        TextView itemNumber;
        TextView description;
        TextView category;
        TextView amount;
        TextView date;
    }

    public HistoryClaimItemListAdapter(List<ClaimHistoryListClaimItemDTO> claimItems, IAsyncContextProvider contextProvider) {
        this.claimItems = claimItems;
        this.contextProvider = contextProvider;

    }

    @Override
    public int getCount() {
        return claimItems.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    /******CALLED WHEN ADAPTER IS CREATED AND DISPLAY DATA IN LISTVIEW ROW**********/
    @Override
    public View getView(final int position, View convertItemRowView, ViewGroup parent) {
        ClaimHistoryListClaimItemDTO displayData = claimItems.get(position);
        ViewHolder holder;

        // A null convert view means there is no row to reuse, so one is inflated and its holder
        // stored in the tag; otherwise the holder is read back from the tag.
        if (convertItemRowView == null) {
            LayoutInflater vi = (LayoutInflater) contextProvider.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertItemRowView = vi.inflate(R.layout.history_claim_items_row, parent,
                    false);
            holder = new HistoryClaimItemListAdapter.ViewHolder();

            holder.itemNumber = convertItemRowView.findViewById(R.id.text_item_number);
            holder.description = convertItemRowView
                    .findViewById(R.id.exp_claimitems_row_description);
            holder.date = (TextView) convertItemRowView
                    .findViewById(R.id.exp_claimitems_row_date);

            holder.amount = (TextView) convertItemRowView
                    .findViewById(R.id.exp_claimitems_row_amount);
            holder.category = (TextView) convertItemRowView
                    .findViewById(R.id.exp_claimitems_row_category);
            convertItemRowView.setTag(holder);
        } else {
            holder = (HistoryClaimItemListAdapter.ViewHolder) convertItemRowView.getTag();
        }

        // Category ids are looked up as strings in the master-data name map. An unknown or null id
        // hides the text with INVISIBLE, which keeps its space in the layout.
        if (displayData.getCategoryId() != null && MasterData.getAllCategoriesNameId().containsKey(displayData.getCategoryId().toString())) {
            holder.category.setText(MasterData.getAllCategoriesNameId().get(displayData.getCategoryId().toString()));
            holder.category.setVisibility(View.VISIBLE);
        } else {
            holder.category.setVisibility(View.INVISIBLE);
        }

        // The millisecond date is used first. If it is missing, the date string is reformatted
        // with the company pattern, and with neither the field is hidden but keeps its space.
        if (displayData.getExpenseDate() != null) {
            holder.date.setText(DateUtil.getListDateFormat(new Date(displayData.getExpenseDate()), MasterData.getCompany().getDatePattern()));
            holder.date.setVisibility(View.VISIBLE);
        } else {
            final String outputDate = displayData.getExpenseDateString();
            if (outputDate != null) {
                holder.date.setText(FormatUtil.asListDate(MasterData.getCompany().getDatePattern(), outputDate));
                holder.date.setVisibility(View.VISIBLE);
            } else {
                holder.date.setVisibility(View.INVISIBLE);
            }
        }


        // With no currency id the amount gets no symbol. The amount follows the symbol with two
        // decimals, so 12.5 prints as 12.50.
        String currency = displayData.getCurrencyId() != null ? CurrencySymbolService.getSymbolFromCode(MasterData.getCurrencyCode()
                .get(displayData.getCurrencyId().toString())) : "";
        holder.amount.setText(String.format("%s%.2f", currency, displayData.getAmount()));
        holder.description.setText(displayData.getDescription());

        // A null item number hides the field entirely. A split item gets its split number after a
        // dot, so item 3, split 2 reads "3.2".
        if (displayData.getItemNumber() == null) {
            holder.itemNumber.setVisibility(View.GONE);
        } else {
            String itemNumber = displayData.getItemNumber().toString();
            if (displayData.getSplitItemNumber() != null) {
                //split item
                itemNumber += "." + displayData.getSplitItemNumber();
            }
            holder.itemNumber.setText(itemNumber);
            holder.itemNumber.setVisibility(View.VISIBLE);
        }

        return convertItemRowView;
    }

    @Override
    public long getItemId(int position) {
        // The row's position serves as its id.
        return position;
    }

}
