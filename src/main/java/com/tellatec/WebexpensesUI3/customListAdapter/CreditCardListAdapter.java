/*
 * Shows imported credit card transactions as RecyclerView rows with description, date,
 * currency-prefixed amount, category and a receipt icon. Each row has a checkbox for choosing
 * items to import. Tick states live in the activity's modelsCheckBoxStatus list, one Model per
 * item, matched by position. The constructor rebuilds that list; each checkbox change updates its
 * entry and then asks the activity to refresh the import button and the select-all box. Row taps
 * go to OnCreditCardClickListener with the holder's current position.
 */
package com.tellatec.WebexpensesUI3.customListAdapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tellatec.WebexpensesUI3.CreditCardItemsListActivity;
import com.tellatec.WebexpensesUI3.Model;
import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IAsyncContextProvider;
import com.tellatec.WebexpensesUI3.rewrite.dao.CategoryDao;
import com.tellatec.WebexpensesUI3.rewrite.dao.NumberHandlerDao;
import com.tellatec.WebexpensesUI3.rewrite.models.Category;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.service.CurrencySymbolService;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.CreditCardItemDTO;
import com.tellatec.WebexpensesUI3.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CreditCardListAdapter extends RecyclerView.Adapter<CreditCardListAdapter.ViewHolder> {

    /**
     * Never null, because a null list from the caller is replaced by an empty one.
     */
    private final List<CreditCardItemDTO> creditCardItems;
    private final IAsyncContextProvider contextProvider;
    private final OnCreditCardClickListener onCreditCardClickListener;
    private final CreditCardItemsListActivity activity;

    public interface OnCreditCardClickListener {
        void onCreditCardClick(int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView title;
        private final TextView date;
        private final TextView amount;
        private final TextView category;
        private final ImageView attachment;
        private final CheckBox checkBox;
        /**
         * The item last bound to this holder, kept so code that has the holder can reach its data.
         */
        private CreditCardItemDTO creditCardItemDTO;
        private final OnCreditCardClickListener onClickListener;

        ViewHolder(View v, OnCreditCardClickListener onClickListener) {
            super(v);
            this.title = v.findViewById(R.id.credit_card_row_description);
            this.date = v.findViewById(R.id.credit_card_row_date);
            this.amount = v.findViewById(R.id.credit_card_row_amount);
            this.category = v.findViewById(R.id.credit_card_row_category);
            this.checkBox = v.findViewById(R.id.credit_card_checkbox);
            this.attachment = v.findViewById(R.id.credit_card_row_receipt_attachment);
            this.onClickListener = onClickListener;
            v.setOnClickListener(this);
        }

        public CreditCardItemDTO getCreditCardItemDTO() {
            return creditCardItemDTO;
        }

        @Override
        public void onClick(View v) {
            // Reports the current adapter position, so taps stay correct after rows move.
            onClickListener.onCreditCardClick(getAdapterPosition());
        }
    }

    public CreditCardListAdapter(OnCreditCardClickListener onCreditCardClickListener, List<CreditCardItemDTO> creditCardItems,
                                 CreditCardItemsListActivity activity, IAsyncContextProvider contextProvider) {
        this.onCreditCardClickListener = onCreditCardClickListener;
        this.contextProvider = contextProvider;

        this.creditCardItems = creditCardItems != null ? creditCardItems : new ArrayList<>();

        this.activity = activity;

        // The activity's status list is replaced with a new Model per item, keeping it the same
        // length and order as the items. A null list leaves it empty.
        this.activity.modelsCheckBoxStatus = new ArrayList<>();

        if (creditCardItems != null) {
            for (CreditCardItemDTO creditCardItemDTO : creditCardItems) {
                this.activity.modelsCheckBoxStatus.add(new Model());
            }
        }

    }

    @NonNull
    @Override
    public CreditCardListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.credit_card_items_row, parent, false);
        return new ViewHolder(v, onCreditCardClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final CreditCardItemDTO creditCardItem = creditCardItems.get(position);
        // The category is looked up by id through CategoryDao on every bind, and a null result
        // leaves the category text blank.
        final Category category = new CategoryDao().getCategoryById(String.valueOf(creditCardItem.getCategoryId()), false);
        // The item's currency id is mapped to a code through master data and then to a symbol,
        // which is put directly in front of the amount.
        String currency = CurrencySymbolService.getSymbolFromCode(MasterData.getCurrencyCode().get(creditCardItem.getExpenseCurrencyId().toString()));

        holder.title.setText((creditCardItem.getDescription() != null && !creditCardItem.getDescription().isEmpty()) ? creditCardItem.getDescription() : "");
        // The expense date is a millisecond timestamp shown in the company's date pattern.
        holder.date.setText(DateUtil.getListDateFormat(new Date(creditCardItem.getExpenseDate()), MasterData.getCompany().getDatePattern()));
        holder.amount.setText(String.format("%s%s", currency, NumberHandlerDao.roundToTwoDigits(creditCardItem.getAmount())));
        holder.category.setText((category != null && !category.toString().equals("") && !category.toString().isEmpty()) ? category.toString() : "");

        holder.creditCardItemDTO = creditCardItem;

        // The tag is set before setChecked. Any listener left on a recycled checkbox reads its
        // index from the tag, so it then acts on this row's entry rather than an old one.
        holder.checkBox.setTag(position);
        holder.checkBox.setChecked(activity.modelsCheckBoxStatus.get(position).isSelected());

        boolean showAttachment = creditCardItem.hasAttachment();
        holder.attachment.setVisibility(showAttachment ? View.VISIBLE : View.GONE);


        // The index comes from the tag, not the captured position, and the tick state is written
        // into the matching Model.
        holder.checkBox.setOnCheckedChangeListener((compoundButton, b) -> {
            Model model = activity.modelsCheckBoxStatus.get((Integer) compoundButton.getTag());
            model.setSelected(compoundButton.isChecked());

            // The Model also records the item's toString() text through setPosition.
            if (creditCardItems != null)
                model.setPosition(creditCardItems.get((Integer) compoundButton.getTag()).toString());

            // After each change, the activity recomputes the import button and the select-all box
            // from the whole status list.
            activity.handleImportCreditCardButtonEnabledState();
            activity.updateSelectAllCheckBox(activity.modelsCheckBoxStatus);

        });
    }


    @Override
    public int getItemCount() {
        return creditCardItems.size();

    }

    /**
     * Bounds-checked lookup: positions out of range return null.
     */
    public CreditCardItemDTO getPosition(int position) {

        if (position >= 0 && position < creditCardItems.size())
            return creditCardItems.get(position);
        else
            return null;
    }
}
