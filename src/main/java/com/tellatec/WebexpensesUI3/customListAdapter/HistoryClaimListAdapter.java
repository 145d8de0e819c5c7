/*
 * Shows a list of past claims, one row each with name, claim number, created date, total with the
 * base-currency symbol, status text and icon, plus a notes icon when the claim has a description
 * or notes. The adapter keeps the caller's list and reads it by position in onBindViewHolder.
 * Tapping a row reports its adapter position to OnClaimClickListener. Tapping the notes icon opens
 * a dialog through the async context provider. Each bound ViewHolder also keeps the claim it is
 * showing.
 */
package com.tellatec.WebexpensesUI3.customListAdapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IAsyncContextProvider;
import com.tellatec.WebexpensesUI3.rewrite.dao.ClaimStatusDao;
import com.tellatec.WebexpensesUI3.rewrite.enums.ClaimStatusEnum;
import com.tellatec.WebexpensesUI3.rewrite.models.MasterData;
import com.tellatec.WebexpensesUI3.rewrite.service.ClaimNotesService;
import com.tellatec.WebexpensesUI3.rewrite.service.CurrencySymbolService;
import com.tellatec.WebexpensesUI3.rewrite.wsmodels.ClaimHistoryListItemDTO;
import com.tellatec.WebexpensesUI3.util.AlertDialogUtil;
import com.tellatec.WebexpensesUI3.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Getter;

public class HistoryClaimListAdapter extends RecyclerView.Adapter<HistoryClaimListAdapter.ViewHolder> {

    private final IAsyncContextProvider contextProvider;
    private final List<ClaimHistoryListItemDTO> claims;
    private final HistoryClaimListAdapter.OnClaimClickListener onClaimClickListener;
    private final ClaimStatusDao claimStatusDao;
    /**
     * Resolved once, when the adapter is built, from the base currency code in MasterData, so
     * every row uses that symbol and a later base-currency change only appears in a new adapter.
     */
    private final String currencySymbol = CurrencySymbolService.getSymbolFromCode(MasterData.getBaseCurrency().getCurrencyCode());


    public HistoryClaimListAdapter(OnClaimClickListener onClaimClickListener, List<ClaimHistoryListItemDTO> claims, IAsyncContextProvider contextProvider) {
        this.onClaimClickListener = onClaimClickListener;
        this.claimStatusDao = new ClaimStatusDao();
        this.contextProvider = contextProvider;
        // A null list becomes an empty one, so getItemCount returns 0. A non-null list is kept as
        // given, not copied, so the caller's later changes show once the adapter is notified.
        this.claims = (claims == null) ? new ArrayList<>() : claims;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hostry_claim_list_row, parent, false);
        return new ViewHolder(view, onClaimClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        ClaimHistoryListItemDTO claim = claims.get(i);

        viewHolder.title.setText(claim.getName());
        viewHolder.claimNumber.setText(String.format("(%s)", claim.getClaimNumber()));
        // getDateCreated is treated as epoch milliseconds and formatted with the company's date
        // pattern.
        viewHolder.date.setText(DateUtil.getListDateFormat(new Date(claim.getDateCreated()), MasterData.getCompany().getDatePattern()));
        // Symbol and total are joined with no space and the total printed by its own string form,
        // e.g. symbol "$" and a total printing as 12.5 give "$12.5".
        viewHolder.amount.setText(String.format("%s%s", currencySymbol, claim.getExpenseTotal()));

        // The status is turned into an Integer and mapped to the enum, which supplies both the key
        // that ClaimStatusDao turns into the status text and the drawable for the icon.
        ClaimStatusEnum statusEnum = ClaimStatusEnum.valueOf(Integer.valueOf(claim.getStatus()));
        viewHolder.statusText.setText(claimStatusDao.getStrClaimStatus(statusEnum.getStatusKey()));
        viewHolder.statusIcon.setImageResource(statusEnum.getDrawableId());
        final String claimDescription = claim.getDescription();
        final String notes = claim.getNotes();

        // The icon is shown when either field has non-whitespace text. A description of only
        // spaces with empty notes therefore hides it.
        if ((claimDescription != null && claimDescription.trim().length() > 0) || (notes != null && notes.trim().length() > 0)) {
            viewHolder.notesIcon.setVisibility(View.VISIBLE);
            viewHolder.notesIcon.setOnClickListener((view) -> {

                // The dialog text is built from the captured description or notes at tap time,
                // through ClaimNotesService, and shown in the provider's current context.
                ClaimNotesService service = new ClaimNotesService();
                // Description takes precedence; notes are used only when description is null or
                // blank, so whitespace-only description falls back to notes.
                String claimNote = (claimDescription == null || claimDescription.trim().isEmpty()) ? notes : claimDescription;
                AlertDialogUtil.showDialog(contextProvider.getContext(), service.getClaimNotes(claimNote).toString(), null);
            });
        } else {
            // Holders are recycled, so hiding the icon here stops one left visible by an earlier
            // claim from appearing on a row with nothing to show.
            viewHolder.notesIcon.setVisibility(View.GONE);
        }

        // Stored so code holding the ViewHolder can read the bound claim through its Lombok
        // getter.
        viewHolder.claimHistoryListItemDTO = claim;

    }

    @Override
    public int getItemCount() {
        return claims.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView title, claimNumber, date, amount, statusText;
        private final ImageView statusIcon, notesIcon;
        private final HistoryClaimListAdapter.OnClaimClickListener onClickListener;

        @Getter
        private ClaimHistoryListItemDTO claimHistoryListItemDTO;

        ViewHolder(@NonNull View itemView, HistoryClaimListAdapter.OnClaimClickListener onClickListener) {
            super(itemView);
            title =  itemView.findViewById(R.id.claimant_claim_title);
            claimNumber =  itemView.findViewById(R.id.claim_number);
            date =  itemView.findViewById(R.id.date);
            amount =  itemView.findViewById(R.id.amount);
            statusIcon = itemView.findViewById(R.id.status_icon);
            statusText = itemView.findViewById(R.id.status_text);
            notesIcon = itemView.findViewById(R.id.notes_icon);


            this.onClickListener = onClickListener;
            itemView.setOnClickListener(this);

        }


        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the row's position at click time, which can be
            // RecyclerView.NO_POSITION while the row is being removed or laid out.
            onClickListener.onClaimClick(getAdapterPosition());
        }
    }

    /**
     * The listener gets only a position, which the caller maps back to its own claims list.
     */
    public interface OnClaimClickListener {
        void onClaimClick(int position);
    }
}
